package app.vu.records;

import bytes.ByteUtils;

import view.StringFieldView;

import parse.errors.TachoParseException;

/**
 * Model of a Place Record: <br>
 * Entry Time of a Daily Work Period.
 */
public class PlaceRecord implements StringFieldView {

  // -- constants
  private static final int SIZE = 28;
  /**
   * Field lengths in state order; they add up to SIZE, 28.
   */
  private static final int[] LAYOUT = {
    1,  // card type
    1,  // member state
    16, // full card number
    4,  // entry time
    1,  // entry type daily work period
    1,  // daily work period country
    1,  // daily work period region 
    3,  // vehicle odometer value
    0   // finish
  };

  private static final int STATE_CARD_TYPE = 0;
  private static final int STATE_CARD_ISSUING_STATE = 1;
  private static final int STATE_CARD_NUMBER = 2;
  private static final int STATE_ENTRY_TIME = 3;
  private static final int STATE_ENTRY_TYPE = 4;
  private static final int STATE_COUNTRY = 5;
  private static final int STATE_REGION = 6;
  private static final int STATE_ODOMETER = 7;
  private static final int STATE_END = 8;

  // -- fields
  private int cardType = 0;
  private int cardIssuingMemberState = 0;
  private String fullCardNumber = "";
  private long entryTime = 0;
  private int entryType = 0;
  private int dailyWorkPeriodCountry = 0;
  private int dailyWorkPeriodRegion = 0;
  private long vehicleOdometerValue = 0;

  // -- constructors
  /**
   * Default constructor
   */
  public PlaceRecord() {
    super();
  }

  // -- implementation
  public int parse(byte[] data, int offset) throws TachoParseException {
    int state = 0;
    int oldState = state;

    int pos = offset;

    // Checks the room left after offset, so a late offset cannot read past the end.
    if (data != null && data.length - offset >= SIZE) {

      while ((state != STATE_END) && (pos < data.length)) {
        oldState = state;
        switch (state) {
          case (STATE_CARD_TYPE):
            cardType = ByteUtils.unsignedByte(data[pos]);
            state = STATE_CARD_ISSUING_STATE;
            break;
          case (STATE_CARD_ISSUING_STATE):
            cardIssuingMemberState = ByteUtils.unsignedByte(data[pos]);
            state = STATE_CARD_NUMBER;
            break;
          case (STATE_CARD_NUMBER):
            // Uses the platform default charset, then trims padding spaces.
            fullCardNumber = new String(data, pos, LAYOUT[STATE_CARD_NUMBER]).trim();
            state = STATE_ENTRY_TIME;
            break;
          case (STATE_ENTRY_TIME):
            entryTime = ByteUtils.readLong(data, pos, LAYOUT[STATE_ENTRY_TIME]);
            state = STATE_ENTRY_TYPE;
            break;
          case (STATE_ENTRY_TYPE):
            entryType = ByteUtils.unsignedByte(data[pos]);
            state = STATE_COUNTRY;
            break;
          case (STATE_COUNTRY):
            dailyWorkPeriodCountry = ByteUtils.unsignedByte(data[pos]);
            state = STATE_REGION;
            break;
          case (STATE_REGION):
            dailyWorkPeriodRegion = ByteUtils.unsignedByte(data[pos]);
            state = STATE_ODOMETER;
            break;
          case (STATE_ODOMETER):
            // STATE_END has length 0 in LAYOUT, so the last advance adds nothing; the return value
            // is offset + 28.
            vehicleOdometerValue = ByteUtils.readLong(data, pos, LAYOUT[STATE_ODOMETER]);
            state = STATE_END;
            break;
        }
        // advance by the length of the state just handled
        pos += LAYOUT[oldState];
      } // while states

    } // datasize check
    else {
      throw new TachoParseException("DATASIZE_MISMATCH");
    }
    //
    return pos;
  }

  @Override
  public int getCardType() {
    return cardType;
  }

  /**
   * Sets the 'cardType' property
   *
   * @param cardType the card type
   */
  public void setCardType(int cardType) {
    this.cardType = cardType;
  }

  @Override
  public int getCardIssuingMemberState() {
    return cardIssuingMemberState;
  }

  /**
   * Sets the 'cardIssuingMemberState' property
   *
   * @param cardIssuingMemberstate the member state identifier
   */
  public void setCardIssuingMemberState(int cardIssuingMemberstate) {
    this.cardIssuingMemberState = cardIssuingMemberstate;
  }

  @Override
  public String getFullCardNumber() {
    return fullCardNumber;
  }

  /**
   * Sets the 'fullCardNumber' property
   *
   * @param fullCardIdentification the card number
   */
  public void setFullCardNumber(String fullCardIdentification) {
    this.fullCardNumber = fullCardIdentification;
  }

  @Override
  public long getEntryTime() {
    return entryTime;
  }

  /**
   * Sets the 'entryTime' property
   *
   * @param entryTime entry time
   */
  public void setEntryTime(long entryTime) {
    this.entryTime = entryTime;
  }

  @Override
  public int getEntryType() {
    return entryType;
  }

  /**
   * Sets the 'entryTypeDailyWorkPeriod' property
   *
   * @param entryTypeDailyWorkPeriod entry type
   */
  public void setEntryType(int entryTypeDailyWorkPeriod) {
    this.entryType = entryTypeDailyWorkPeriod;
  }

  @Override
  public int getDailyWorkPeriodCountry() {
    return dailyWorkPeriodCountry;
  }

  /**
   * Sets the 'dailyWorkPeriodCountry' property
   *
   * @param dailyWorkPeriodCountry country flag
   */
  public void setDailyWorkPeriodCountry(int dailyWorkPeriodCountry) {
    this.dailyWorkPeriodCountry = dailyWorkPeriodCountry;
  }

  @Override
  public int getDailyWorkPeriodRegion() {
    return dailyWorkPeriodRegion;
  }

  /**
   * Sets the 'dailyWorkPeriodRegion' property
   *
   * @param dailyWorkPeriodRegion region idnetifier
   */
  public void setDailyWorkPeriodRegion(int dailyWorkPeriodRegion) {
    this.dailyWorkPeriodRegion = dailyWorkPeriodRegion;
  }

  @Override
  public long getVehicleOdometerValue() {
    return vehicleOdometerValue;
  }

  /**
   * Sets the 'vehicleOdometerValue' property
   *
   * @param vehicleOdometerValue the odometer value
   */
  public void setVehicleOdometerValue(long vehicleOdometerValue) {
    this.vehicleOdometerValue = vehicleOdometerValue;
  }

  // first 13 characters of the card number, 14 for card type 1
  @Override
  public String getCardIdentification() {
    String retVal = "";
    int addOn = 0;
    if (cardType == 1) {
      addOn = 1;
    }
    if (getFullCardNumber().length() >= 13 + addOn) {
      retVal = getFullCardNumber().substring(0, 13 + addOn);
    }
    return retVal;
  }

  @Override
  public String getFullCardNumberOrEmpty() {
    String retVal = "";

    // Checks for null because the setter accepts a null card number.
    if (fullCardNumber != null) {
      retVal = fullCardNumber;
    }
    return retVal;

  }

}
