package parsers;

import bytes.ByteUtils;
import ixtanex.IxtaNexBase;
import parse.errors.TachoParseException;

/**
 * EfApplicationIdentification Parser (0x0501)
 * Holds data on the card application.
 *
 */
public class EfApplicationIdentification extends IxtaNexBase {
  /**
   * the card type
   */
  private int cardType = 0;
  /**
   * the card structure version
   */
  private int cardStructureVersion = 0;
  /**
   * the number of events per type
   */
  private int noOfEventsPerType = 0;
  /**
   * the number of faults per type
   */
  private int noOfFaultsPerType = 0;
  /**
   * the activity structure length
   */
  private int activityStructureLength = 0;
  /**
   * the number of card vehicle records
   */
  private int noOfCardVehicleRecords = 0;
  /**
   * the number of card place records
   */
  private int noOfCardPlaceRecords = 0;
  /**
   * The file id
   */
  private static final int FILE_ID = 0x0501;
  /**
   * the record length
   */
  private int recordLength = 0x0f;
  /**
   * state which parses version
   */
  private static final int STATE_VERSION_CHECK = 2;
  /**
   * state which parses the card structure version
   */
  private static final int STATE_STRUCTURE_VERSION = 3;
  /**
   * State which parses the number of events per type
   */
  private static final int STATE_EVENTS_PER_TYPE = 4;
  /**
   * state which parses the number of faults per type
   */
  private static final int STATE_FAULTS_PER_TYPE = 5;
  /**
   * state which parses the activity structure length
   */
  private static final int STATE_ACTIVITY_LENGTH = 6;
  /**
   * state which parses the number of card vehicle records
   */
  private static final int STATE_VEHICLE_RECORDS = 7;
  /**
   * state which parses the number of card place records
   */
  private static final int STATE_PLACE_RECORDS = 8;
  /**
   * The final state
   */
  private static final int FINAL_STATE = 9;
  /**
   * the number of bytes consumed in each state
   */
  private static final int[] STATE_SIZES = {3,
      2,
      1, 2, 1, 1, 2, 2, 1, 0};

  /**
   * hide constructor use factory method if necessary
   */
  private EfApplicationIdentification() {
  }

  /**
   * factory method creates an instance of EfApplicationIdentification
   *
   * @return a new instance
   */
  public static final EfApplicationIdentification create() {
    EfApplicationIdentification efApplicationIdentification = new EfApplicationIdentification();
    return efApplicationIdentification;
  }

  /**
   * parse a ef application file
   */
  @Override
  public int parse(byte[] data, int parseposition)
      throws TachoParseException {
    boolean error = false;

    // The bytes left after parseposition are checked against 15. A later
    // switch to 133 is not checked against the array length again.
    if (data == null || data.length - parseposition < recordLength) {
      throw new TachoParseException("DATASIZE_MISMATCH");
    }

    int state = 0;
    int oldstate = state;
    int position = parseposition;
    boolean checksum = false;

    // On a tag or length mismatch the loop ends after that state. No exception is thrown, and the
    // returned position only covers the bytes consumed up to that point.
    while (state != FINAL_STATE && !error) {
      oldstate = state;
      switch (state) {
        case 0:
          tag = ByteUtils.readInt(data, position, 2);
          if (tag != FILE_ID) {
            error = true;
          }
          // A 1 in the byte after the tag selects the 133-byte checksum form, whose body is
          // skipped without filling any fields.
          if (data[position + 2] == 1)
            checksum = true;
          state = 1;
          break;
        case 1:
        case 254:
          length = ByteUtils.readInt(data, position, 2);
          if (checksum) {
            recordLength = 133;
          } else {
            recordLength = 15;
          }
          // The plain form requires length 10: the body fields take 1+2+1+1+2+2+1 = 10 bytes, plus
          // 3+2 for tag and length gives 15. The checksum form requires length 128, giving 133.
          if (length + 5 != recordLength) {
            error = true;
          }

          if (checksum) {
            state = 253;
          } else {
            state = STATE_VERSION_CHECK;
          }

          break;
        case STATE_VERSION_CHECK:
          cardType = ByteUtils.unsignedByte(data[position]);
          state = STATE_STRUCTURE_VERSION;
          break;
        case STATE_STRUCTURE_VERSION:
          // STATE_SIZES is indexed by state number, so a new field needs both a state constant and
          // a size entry at the matching index.
          cardStructureVersion = ByteUtils.readInt(data, position, STATE_SIZES[state]);
          state = STATE_EVENTS_PER_TYPE;
          break;
        case STATE_EVENTS_PER_TYPE:
          noOfEventsPerType = ByteUtils.unsignedByte(data[position]);
          state = STATE_FAULTS_PER_TYPE;
          break;
        case STATE_FAULTS_PER_TYPE:
          noOfFaultsPerType = ByteUtils.unsignedByte(data[position]);
          state = STATE_ACTIVITY_LENGTH;
          break;
        case STATE_ACTIVITY_LENGTH:
          // At this point oldstate equals state, so STATE_SIZES[oldstate] is the 2-byte date
          // width.
          activityStructureLength = ByteUtils.readInt(data, position, STATE_SIZES[oldstate]);
          state = STATE_VEHICLE_RECORDS;
          break;
        case STATE_VEHICLE_RECORDS:
          noOfCardVehicleRecords = ByteUtils.readInt(data, position, STATE_SIZES[oldstate]);
          state = STATE_PLACE_RECORDS;
          break;
        case STATE_PLACE_RECORDS:
          noOfCardPlaceRecords = ByteUtils.unsignedByte(data[position]);
          state = FINAL_STATE;
          break;
        case 253:
          position += length;
          state = FINAL_STATE;
          // The skip has already moved position by length, so routing through FINAL_STATE makes
          // the size step below add 0.
          oldstate = FINAL_STATE;
          break;
      }
      // The size is looked up with the state that was just handled, not the next one, because
      // state has already been switched.
      position += STATE_SIZES[oldstate];
    }
    return position;
  }

  /**
   * retrieves the card type of the record
   *
   * @return The card type
   */
  @Override
  public int getCardType() {
    return cardType;
  }

  /**
   * Funktion um die Version der Kartenstruktur abzurufen
   *
   * @return card structure version
   */
  public int getCardStructureVersion() {
    return cardStructureVersion;
  }

  /**
   * Funktion um die Anzahl der Ereignisse je Typ zu bekommen
   *
   * @return number of events per type
   */
  public int getNoOfEventsPerType() {
    return noOfEventsPerType;
  }

  /**
   * Funktion um die Anzahl der Stoerungen je Typ abzurufen
   *
   * @return number of faults per type
   */
  public int getNoOfFaultsPerType() {
    return noOfFaultsPerType;
  }

  /**
   * Funktion, um die Laenge der Taetigkeitsdatenstruktur abzurufen.
   *
   * @return activity structure length
   */
  public int getActivityStructureLength() {
    return activityStructureLength;
  }

  /**
   * Funktion, um die Anzahl der Fahrzeugdatensaetze abzurufen
   *
   * @return number of card vehicle records
   */
  public int getNoOfCardVehicleRecords() {
    return noOfCardVehicleRecords;
  }

  /**
   * Funktion, um die Anzahl der Ortsdatensaetze zu bekommen
   *
   * @return number of card place records
   */
  public int getNoOfCardPlaceRecords() {
    return noOfCardPlaceRecords;
  }
}
