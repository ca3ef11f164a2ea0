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
   * the version
   */
  private int version = 0;
  /**
   * application id
   */
  private int applicationId = 0;
  /**
   * application sequence counter
   */
  private int applicationSequence = 0;
  /**
   * the application type
   */
  private int applicationType = 0;
  /**
   * the application start date
   */
  private int startDate = 0;
  /**
   * the application end date
   */
  private int endDate = 0;
  /**
   * the application status
   */
  private int applicationStatus = 0;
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
   * state which parses application id
   */
  private static final int STATE_APP_ID = 3;
  /**
   * State which parses application sequence number
   */
  private static final int STATE_SEQUENCE = 4;
  /**
   * state which parses application type
   */
  private static final int STATE_TYPE = 5;
  /**
   * state which parses start date
   */
  private static final int STATE_START_DATE = 6;
  /**
   * state which parses end date
   */
  private static final int STATE_END_DATE = 7;
  /**
   * state which parses application status
   */
  private static final int STATE_STATUS = 8;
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
          version = ByteUtils.unsignedByte(data[position]);
          state = STATE_APP_ID;
          break;
        case STATE_APP_ID:
          // STATE_SIZES is indexed by state number, so a new field needs both a state constant and
          // a size entry at the matching index.
          applicationId = ByteUtils.readInt(data, position, STATE_SIZES[state]);
          state = STATE_SEQUENCE;
          break;
        case STATE_SEQUENCE:
          applicationSequence = ByteUtils.unsignedByte(data[position]);
          state = STATE_TYPE;
          break;
        case STATE_TYPE:
          applicationType = ByteUtils.unsignedByte(data[position]);
          state = STATE_START_DATE;
          break;
        case STATE_START_DATE:
          // At this point oldstate equals state, so STATE_SIZES[oldstate] is the 2-byte date
          // width.
          startDate = ByteUtils.readInt(data, position, STATE_SIZES[oldstate]);
          state = STATE_END_DATE;
          break;
        case STATE_END_DATE:
          endDate = ByteUtils.readInt(data, position, STATE_SIZES[oldstate]);
          state = STATE_STATUS;
          break;
        case STATE_STATUS:
          applicationStatus = ByteUtils.unsignedByte(data[position]);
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
   * retrieves the version of the record
   *
   * @return The version
   */
  @Override
  public int getCardType() {
    // The byte parsed as "version" is the first body byte, the card type.
    return version;
  }

  /**
   * Funktion um die Anwendungs-ID abzurufen
   *
   * @return application id
   */
  public int getApplicationId() {
    return applicationId;
  }

  /**
   * Funktion um Anwendungs Sequenz-Anzahl zu bekommen
   *
   * @return applicationsequence
   */
  public int getApplicationSequence() {
    return applicationSequence;
  }

  /**
   * Funktion um den Anwendungstyp abzurufen
   *
   * @return application type
   */
  public int getApplicationType() {
    return applicationType;
  }

  /**
   * Funktion, um das Startdatum der Anwendung abzurufen.
   *
   * @return start date
   */
  public int getStartDate() {
    return startDate;
  }

  /**
   * Funktion, um das Anwendungs-Enddatum abzurufen
   *
   * @return End date
   */
  public int getEndDate() {
    return endDate;
  }

  /**
   * Funktion, um den Anwendungsstatus zu bekommen
   *
   * @return Anwendungs-Status
   */
  public int getApplicationStatus() {
    return applicationStatus;
  }
}
