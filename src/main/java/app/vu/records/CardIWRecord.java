package app.vu.records;

import bytes.CodePageStrings;
import bytes.ByteUtils;

import view.DescriptorView;

import parse.errors.TachoParseException;

/**
 * Model of a VuCardIwRecord object.
 * <p>
 */
public class CardIWRecord implements Comparable, DescriptorView {
  // -- constants
  private static final int SIZE = 129;
  private static final int[] LAYOUT = {
    1,  // cardHolderSurnameCP
    35, // cardHolderSurname
    1,  // cardHolderFirstNamesCP
    35, // cardHolderFirstNames
    1,  // card type
    1,  // member state
    16, // card number
    4,  // expiry date
    4,  // insertion date
    3,  // vehicle odometer value at insertion
    1,  // card slot number
    4,  // withdrawal date
    3,  // vehicle odometer value at withdrawal
    1,  // see VuCardiIWData
    1,  // see VuCardiIWData
    13, // see VuCardiIWData
    4,  // see VuCardiIWData
    1,  // manual input flag
    0   // finish
  };

  private static final int STATE_SURNAME_CP = 0;
  private static final int STATE_SURNAME = 1;
  private static final int STATE_FIRST_NAMES_CP = 2;
  private static final int STATE_FIRST_NAMES = 3;
  private static final int STATE_CARD_TYPE = 4;
  private static final int STATE_CARD_ISSUING_STATE = 5;
  private static final int STATE_CARD_NUMBER = 6;
  private static final int STATE_EXPIRY_DATE = 7;
  private static final int STATE_INSERTION_DATE = 8;
  private static final int STATE_ODOMETER_INSERTION = 9;
  private static final int STATE_SLOT_NUMBER = 10;
  private static final int STATE_WITHDRAWAL_TIME = 11;
  private static final int STATE_ODOMETER_WITHDRAWAL = 12;
  private static final int STATE_PREV_NATION = 13;
  private static final int STATE_PREV_REG_NUM_CP = 14;
  private static final int STATE_PREV_REG_NUM = 15;
  private static final int STATE_PREV_WITHDRAWAL = 16;
  private static final int STATE_MANUAL_FLAG = 17;
  private static final int STATE_END = 18;

  // -- fields
  private int surnameCodePage = 0;
  private String cardHolderSurname = "";
  private int firstNamesCodePage = 0;
  private String cardHolderFirstNames = "";
  private int cardType = 0;
  private int cardIssuingMemberState = 0;
  private String cardNumber = "";
  private long cardExpiryDate = 0;
  private long cardInsertionDate = 0;
  private int vehicleOdometerAtInsertion = 0;
  private int cardSlotNumber = 0;
  private long cardWithdrawalTime = 0;
  private int vehicleOdometerAtWithdrawal = 0;
  private int prevVehicleRegistrationNation = 0;
  private int prevVehicleRegistrationNumberCP = 0;
  private String prevVehicleRegistrationNumber = "";
  private long prevCardWithdrawalTime = 0;
  private int manualInputFlag = 0;

  // -- constructors

  /**
   * Default constructor
   */
  public CardIWRecord() {
    super();
  }

  public int parse(byte[] data, int offset)
      throws TachoParseException {
    int state = 0;
    int oldState = state;

    int pos = offset;
    if (data != null && data.length - offset >= SIZE) {

      while ((state != STATE_END) && (pos < data.length)) {
        oldState = state;

        switch (state) {
          case (STATE_SURNAME_CP):
            surnameCodePage = ByteUtils.unsignedByte(data[pos]);
            state = STATE_SURNAME;
            break;
          case (STATE_SURNAME):
            cardHolderSurname = readString(data, pos, STATE_SURNAME, surnameCodePage);
            state = STATE_FIRST_NAMES_CP;
            break;
          case (STATE_FIRST_NAMES_CP):
            firstNamesCodePage = ByteUtils.unsignedByte(data[pos]);
            state = STATE_FIRST_NAMES;
            break;
          case (STATE_FIRST_NAMES):
            cardHolderFirstNames =
                readString(data, pos, STATE_FIRST_NAMES, firstNamesCodePage);
            state = STATE_CARD_TYPE;
            break;
          case (STATE_CARD_TYPE):
            cardType = ByteUtils.unsignedByte(data[pos]);
            state = STATE_CARD_ISSUING_STATE;
            break;
          case (STATE_CARD_ISSUING_STATE):
            cardIssuingMemberState = ByteUtils.unsignedByte(data[pos]);
            state = STATE_CARD_NUMBER;
            break;
          case (STATE_CARD_NUMBER):
            cardNumber = new String(data, pos, LAYOUT[STATE_CARD_NUMBER]).trim();
            state = STATE_EXPIRY_DATE;
            break;
          case (STATE_EXPIRY_DATE):
            cardExpiryDate = ByteUtils.readLong(data, pos, LAYOUT[STATE_EXPIRY_DATE]);
            state = STATE_INSERTION_DATE;
            break;
          case (STATE_INSERTION_DATE):
            cardInsertionDate = ByteUtils.readLong(data, pos, LAYOUT[STATE_INSERTION_DATE]);
            state = STATE_ODOMETER_INSERTION;
            break;
          case (STATE_ODOMETER_INSERTION):
            vehicleOdometerAtInsertion = ByteUtils.readInt(data, pos, LAYOUT[STATE_ODOMETER_INSERTION]);
            state = STATE_SLOT_NUMBER;
            break;
          case (STATE_SLOT_NUMBER):
            cardSlotNumber = ByteUtils.unsignedByte(data[pos]);
            state = STATE_WITHDRAWAL_TIME;
            break;
          case (STATE_WITHDRAWAL_TIME):
            cardWithdrawalTime = ByteUtils.readLong(data, pos, LAYOUT[STATE_WITHDRAWAL_TIME]);
            state = STATE_ODOMETER_WITHDRAWAL;
            break;
          case (STATE_ODOMETER_WITHDRAWAL):
            vehicleOdometerAtWithdrawal = ByteUtils.readInt(data, pos, LAYOUT[STATE_ODOMETER_INSERTION]);
            state = STATE_PREV_NATION;
            break;
          case (STATE_PREV_NATION):
            prevVehicleRegistrationNation = ByteUtils.unsignedByte(data[pos]);
            state = STATE_PREV_REG_NUM_CP;
            break;
          case (STATE_PREV_REG_NUM_CP):
            prevVehicleRegistrationNumberCP = ByteUtils.unsignedByte(data[pos]);
            state = STATE_PREV_REG_NUM;
            break;
          case (STATE_PREV_REG_NUM):
            prevVehicleRegistrationNumber =
                readString(data, pos, STATE_PREV_REG_NUM, prevVehicleRegistrationNumberCP);
            state = STATE_PREV_WITHDRAWAL;
            break;
          case (STATE_PREV_WITHDRAWAL):
            prevCardWithdrawalTime = ByteUtils.readLong(data, pos, LAYOUT[STATE_PREV_WITHDRAWAL]);
            state = STATE_MANUAL_FLAG;
            break;
          case (STATE_MANUAL_FLAG):
            manualInputFlag = ByteUtils.unsignedByte(data[pos]);
            state = STATE_END;
            break;
        }
        // advance by the length of the state just handled
        pos += LAYOUT[oldState];
      } // while states

    } // dataSize check

    else {
      throw new TachoParseException("DATASIZE_MISMATCH");
    }
    return pos;
  }

  protected String readString(byte[] data, int offset, int lengthId, int codepage)
      throws TachoParseException {
    String retVal;
    try {
      retVal = CodePageStrings.decodeStringRange(data, offset, LAYOUT[lengthId], (byte) codepage);
      retVal = trimTrailingNulls(retVal).trim();
    } catch (Exception ex) {
      throw new TachoParseException("DTCO_PARSING_ERR_CP");
    }
    return retVal;
  }

  protected String trimTrailingNulls(String value) {
    int len = value.length();
    int st = 0;
    while ((st < len) && ((Character.isWhitespace(value.charAt(len - 1)) || (value.charAt(len - 1) == '\u0000')))) {
      len--;
    }
    return value.substring(0, len);
  }

  @Override
  public int getSurnameCodePage() {
    return surnameCodePage;
  }

  /**
   * Sets the 'cardHolderSurnameCP' property
   *
   * @param cardHolderSurNameCP
   */
  public void setSurnameCodePage(int cardHolderSurNameCP) {
    this.surnameCodePage = cardHolderSurNameCP;
  }

  @Override
  public String getLastName() {
    String retVal = "";
    if (cardHolderSurname != null) {
      retVal = cardHolderSurname;
    }
    return retVal;
  }

  /**
   * Sets the 'cardHolderSurName' property
   *
   * @param cardHolderSurName
   */
  public void setCardHolderSurname(String cardHolderSurName) {
    if (cardHolderSurName != null) {
      this.cardHolderSurname = cardHolderSurName;
    } else {
      this.cardHolderSurname = "";
    }
  }

  @Override
  public int getFirstNamesCodePage() {
    return firstNamesCodePage;
  }

  /**
   * Sets the 'cardHolderFirstNamesCP' property
   *
   * @param cardHolderFirstNamesCP
   */
  public void setFirstNamesCodePage(int cardHolderFirstNamesCP) {
    this.firstNamesCodePage = cardHolderFirstNamesCP;
  }

  @Override
  public String getFirstName() {
    String retVal = "";
    if (cardHolderFirstNames != null) {
      retVal = cardHolderFirstNames;
    }
    return retVal;
  }

  /**
   * Sets the 'cardHolderFirstNames' property
   *
   * @param cardHolderFirstNames the name string
   */
  public void setCardHolderFirstNames(String cardHolderFirstNames) {
    if (cardHolderFirstNames != null) {
      this.cardHolderFirstNames = cardHolderFirstNames;
    } else {
      this.cardHolderFirstNames = "";
    }
  }

  @Override
  public String getCardNumber() {
    String retVal = "";
    if (cardNumber != null) {
      retVal = cardNumber;
    }
    return retVal;
  }

  /**
   * Sets the 'fullCardNumber' property
   *
   * @param fullCardIdentification The card number ...
   */
  public void setCardNumber(String fullCardIdentification) {
    if (fullCardIdentification != null) {
      this.cardNumber = fullCardIdentification;
    } else {
      this.cardNumber = "";
    }
  }

  @Override
  public long getCardExpiryDate() {
    return cardExpiryDate;
  }

  /**
   * Sets the 'cardExpiryDate' property
   *
   * @param cardExpiryDate
   */
  public void setCardExpiryDate(long cardExpiryDate) {
    this.cardExpiryDate = cardExpiryDate;
  }

  @Override
  public long getInsertionTime() {
    return cardInsertionDate;
  }

  /**
   * Sets the 'cardInsertionDate' property
   *
   * @param cardInsertionDate
   */
  public void setCardInsertionDate(long cardInsertionDate) {
    this.cardInsertionDate = cardInsertionDate;
  }

  @Override
  public int getVehicleOdometerAtInsertion() {
    return vehicleOdometerAtInsertion;
  }

  /**
   * Sets the 'vehicleOdometerValueAtInsertion' property
   *
   * @param vehicleOdometerValueAtInsertion
   */
  public void setVehicleOdometerAtInsertion(int vehicleOdometerValueAtInsertion) {
    this.vehicleOdometerAtInsertion = vehicleOdometerValueAtInsertion;
  }

  @Override
  public int getSlotNumber() {
    return cardSlotNumber;
  }

  /**
   * Sets the 'cardSlotNumber' property
   *
   * @param cardSlotNumber
   */
  public void setCardSlotNumber(int cardSlotNumber) {
    this.cardSlotNumber = cardSlotNumber;
  }

  @Override
  public long getWithdrawalTime() {
    return cardWithdrawalTime;
  }

  /**
   * Sets the 'cardWithdrawalTime' property
   *
   * @param cardWithdrawalTime
   */
  public void setCardWithdrawalTime(long cardWithdrawalTime) {
    this.cardWithdrawalTime = cardWithdrawalTime;
  }

  @Override
  public int getVehicleOdometerAtWithdrawal() {
    return vehicleOdometerAtWithdrawal;
  }

  /**
   * Sets the 'vehicleOdometerValueAtWithdrawal' property
   *
   * @param vehicleOdometerValueAtWithdrawal
   */
  public void setVehicleOdometerAtWithdrawal(int vehicleOdometerValueAtWithdrawal) {
    this.vehicleOdometerAtWithdrawal = vehicleOdometerValueAtWithdrawal;
  }

  @Override
  public int getPrevVehicleRegistrationNation() {
    return prevVehicleRegistrationNation;
  }

  /**
   * Sets the 'prevVehicleInfoVehicleRegistrationNation' property
   *
   * @param prevVehicleInfoVehicleRegistrationNation
   */
  public void setPrevVehicleRegistrationNation(int prevVehicleInfoVehicleRegistrationNation) {
    this.prevVehicleRegistrationNation = prevVehicleInfoVehicleRegistrationNation;
  }

  @Override
  public int getPrevVehicleRegistrationNumberCP() {
    return prevVehicleRegistrationNumberCP;
  }

  /**
   * Sets the 'prevVehicleInfoVvehicleRegistrationNumberCP' property
   *
   * @param prevVehicleInfoVvehicleRegistrationNumberCP
   */
  public void setPrevVehicleRegistrationNumberCP(int prevVehicleInfoVvehicleRegistrationNumberCP) {
    this.prevVehicleRegistrationNumberCP = prevVehicleInfoVvehicleRegistrationNumberCP;
  }

  @Override
  public String getPrevVehicleRegistrationNumber() {
    return prevVehicleRegistrationNumber;
  }

  /**
   * Sets the 'prevVehicleInfoVvehicleRegistrationNumber' property
   *
   * @param prevVehicleInfoVvehicleRegistrationNumber
   */
  public void setPrevVehicleRegistrationNumber(String prevVehicleInfoVvehicleRegistrationNumber) {
    this.prevVehicleRegistrationNumber = prevVehicleInfoVvehicleRegistrationNumber;
  }

  @Override
  public long getPrevCardWithdrawalTime() {
    return prevCardWithdrawalTime;
  }

  /**
   * Sets the 'prevVehicleInfoVcardWithdrawalTime' property
   *
   * @param prevVehicleInfoVcardWithdrawalTime
   */
  public void setPrevCardWithdrawalTime(long prevVehicleInfoVcardWithdrawalTime) {
    this.prevCardWithdrawalTime = prevVehicleInfoVcardWithdrawalTime;
  }

  @Override
  public int getManualInputFlag() {
    return manualInputFlag;
  }

  @Override
  public boolean isSlotZero() {
    return !(cardSlotNumber != 0);
  }

  @Override
  public boolean isSlotOne() {
    return (cardSlotNumber == 1);
  }

  @Override
  public boolean isManualInput() {
    return (manualInputFlag == 1);
  }

  /**
   * Sets the 'manualInputFlag' property
   *
   * @param manualInputFlag
   */
  public void setManualInputFlag(int manualInputFlag) {
    this.manualInputFlag = manualInputFlag;
  }

  @Override
  public int getCardType() {
    return cardType;
  }

  /**
   * Sets the 'cardType' property
   *
   * @param cardType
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
   * @param CardIssuingMemberstate
   */
  public void setCardIssuingMemberState(int CardIssuingMemberstate) {
    this.cardIssuingMemberState = CardIssuingMemberstate;
  }

  @Override
  public String getFullCardNumber() {
    return cardNumber;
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
  public String getCharacter16() {
    String retVal = "";
    if (getFullCardNumber().length() >= 16) {
      retVal = getFullCardNumber().substring(15, 16);
    }
    return retVal;
  }

  @Override
  public String getCharacter15() {
    String retVal = "";
    if (getFullCardNumber().length() >= 15) {
      retVal = getFullCardNumber().substring(14, 15);
    }
    return retVal;

  }

  @Override
  public String getCharacter14() {
    String retVal = "";
    if (!(cardType == 1)) {
      if (getFullCardNumber().length() >= 14) {
        retVal = getFullCardNumber().substring(13, 14);
      }
    }
    return retVal;

  }

  public int compareInsertionDate(CardIWRecord obj) {
    int retVal = 0;
    long objCardInsertionDate = obj.cardInsertionDate;
    if (objCardInsertionDate < cardInsertionDate) {
      retVal = -1;
    } else if (objCardInsertionDate > cardInsertionDate) {
      retVal = 1;
    } else {
      retVal = 0;
    }
    return retVal;
  }

  @Override
  public int compareTo(Object x0) {
    return compareInsertionDate((CardIWRecord) x0);
  }
}
