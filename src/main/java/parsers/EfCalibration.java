package parsers;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import ixtanex.BaseFile;

import java.util.logging.Logger;

/**
 * Parser for the 0x0520 record. Unlike the other parsers it does not throw: a wrong file id or
 * length only stops the state loop, and the fields parsed so far keep their values.
 */
public class EfCalibration extends BaseFile {
  private static final String CLASS_NAME = EfCalibration.class.getName();
  private Logger logger = Logger.getLogger(CLASS_NAME);
  /**
   * The total of STATE_SIZES is 3+2+1+16+36+4+4+4+36+36+4+2 = 148, so the length field must read
   * 143.
   */
  private static final int RECORD_LENGTH = 0x94; // 'Filelength: 148'
  /**
   * the file id
   */
  private static final int FILE_ID = 0x0520;
  /**
   * state which parses the card issuing member state
   */
  private static final int STATE_MEMBER_STATE = 2;
  /**
   * state which parses the owner identification and its indices
   */
  private static final int STATE_OWNER_ID = 3;
  /**
   * state which parses the issuing authority name
   */
  private static final int STATE_ISSUER = 4;
  /**
   * State which parses the issue date
   */
  private static final int STATE_ISSUE_DATE = 5;
  /**
   * State which parses the validity begin
   */
  private static final int STATE_VALIDITY = 6;
  /**
   * state which parses the expiry date
   */
  private static final int STATE_EXPIRY = 7;
  /**
   * state which parses the holder surname
   */
  private static final int STATE_HOLDER_SURNAME = 8;
  /**
   * state which parses the holder first name
   */
  private static final int STATE_FIRST_NAME = 9;
  /**
   * state which parses the card holder number
   */
  private static final int STATE_HOLDER_BIRTH_DATE = 10;
  /**
   * state which parses the preferred language
   */
  private static final int STATE_LANGUAGE = 11;
  /**
   * the final state
   */
  private static final int FINAL_STATE = 255;
  /**
   * the bytes each state consumes.
   */
  private static final int[] STATE_SIZES = {
      3, // fid
      2, // Listenlänge
      1, // Karten-issuing-mitgliedstaat
      16, // Inhaber-id
     // 13 Eigentümeridentifizierung + Kartenlaufindex + Ersatzindex + Verlängerungsindex
      4 +32, // Ausstellungsbehörde mit Codepage
      4, // Ausgabedatum
      4, // Gültigkeitsbeginn
      4, // Gültigkeitsende
      4 +32, // Nachname
      4 +32, // Vorname
      4, // Karteninhabernummer
      2 // BevorzugteLanguage
  };

  /*
  * Identifikationsdaten
  */
  int cardIssuingMemberState = 0;
  /**
   * These defaults remain visible through the getters whenever parsing stops early.
   */
  String ownerIdentification = "";
  char cardConsecutiveIndex = ' ';
  char cardReplacementIndex = ' ';
  char cardRenewalIndex = ' ';
  byte issuingAuthorityNameCp = 0x00;
  String issuingAuthorityName = "";
  long issueDate = 0L;
  long validityBegin = 0L;
  long expiryDate = 0L;
  byte holderSurNameCp = 0x00;
  String holderSurName = "";
  byte holderFirstNameCp = 0x00;
  String holderFirstName = "";
  long cardHolderBirthDate = 0;
  String holderPreferredLanguage = "";


  public static final EfCalibration create() {
    EfCalibration eIdentification = new EfCalibration();
    return eIdentification;
  }


  /**
   * Parst eine Eigentümeridentifizierung (EF) Datei und extrahiert die Werte an den Byte-Positionen der einzelnen Felder.
   *
   * @param data  Byte Array, von denen die Daten analysiert werden sollen.
   * @param parseposition Start-position in den Daten.
   * @return die Byte Position nach den geparsten Daten.
   */
  @Override
  public final int parse(byte[] data, int parseposition){
    boolean error = false;
    int state = 0;
    int oldstate = state;
    int len = 0;
    int fid = 0;
    int position = parseposition;

    // There is no null or length check here. The buffer must hold 148 bytes from parseposition, or
    // the reads fail with an array index exception.
    while (state != FINAL_STATE && !error) {
      oldstate = state;
      switch (state) {
        case 0:
          fid = ByteUtils.readInt(data, position, 2);
          if (fid != FILE_ID) {
            error = true;
          }
          state = 1;
          break;

        case 1:
          len = ByteUtils.readInt(data, position, 2);
          // A mismatch still adds this state's 2 bytes before the loop ends, so the returned
          // position is parseposition + 5.
          if (len + 5 != RECORD_LENGTH) {
            error = true;
          }
          state = STATE_MEMBER_STATE;
          break;

        // Herausgeberstaat
        case STATE_MEMBER_STATE:
          cardIssuingMemberState = ByteUtils.unsignedByte(data[position]);
          state = STATE_OWNER_ID;
          break;

        case STATE_OWNER_ID:
          ownerIdentification = ByteUtils.readString(data, position, 13,false);
          // The three index characters follow the 13-byte identification directly, so the 16 bytes
          // of this state split as 13+1+1+1.
          cardConsecutiveIndex = (char)data[position + 13];
          cardReplacementIndex = (char)data[position + 14];
          cardRenewalIndex     = (char)data[position + 15];
          state = STATE_ISSUER;
          break;

        case STATE_ISSUER:
          issuingAuthorityNameCp       =  data[position];
          // The first byte is the code page and the remaining 35 bytes are text. STATE_SIZES[4] is
          // reused for the surname and first name because those entries are also 36.
          issuingAuthorityName  = CodePageStrings.decodeStringRange(data, position + 1, STATE_SIZES[4] - 1, issuingAuthorityNameCp);
          // The authority name has leading spaces removed and is then trimmed at both ends. The
          // surname is stored untrimmed, and the first name only loses its leading spaces.
          issuingAuthorityName  = removeLeadingSpaces(issuingAuthorityName).trim();
          state = STATE_ISSUE_DATE;
          break;

        case STATE_ISSUE_DATE:
          issueDate = ByteUtils.readLong(data, position, STATE_SIZES[state]);
          state = STATE_VALIDITY;
          break;

        case STATE_VALIDITY:
          validityBegin = ByteUtils.readLong(data, position, STATE_SIZES[state]);
          state = STATE_EXPIRY;
          break;

        case STATE_EXPIRY:
          expiryDate   = ByteUtils.readLong(data, position, STATE_SIZES[state]);
          state = STATE_HOLDER_SURNAME;
          break;

        // Nachname des Karteninhabers
        case STATE_HOLDER_SURNAME:
          holderSurNameCp = data[position];
          // The raw surname, with its leading spaces, is kept so that getHolderSurName(false) can
          // return it unchanged.
          holderSurName  = CodePageStrings.decodeStringRange(data, position + 1, STATE_SIZES[4] - 1, holderSurNameCp);
          state = STATE_FIRST_NAME;
          break;

        case STATE_FIRST_NAME:
          holderFirstNameCp = data[position];
          holderFirstName  = CodePageStrings.decodeStringRange(data, position + 1, STATE_SIZES[4] - 1, holderFirstNameCp);
          holderFirstName  = removeLeadingSpaces(holderFirstName);
          state = STATE_HOLDER_BIRTH_DATE;
          break;

        case STATE_HOLDER_BIRTH_DATE:
          cardHolderBirthDate = ByteUtils.readLong(data, position, STATE_SIZES[state]);
          state = STATE_LANGUAGE;
          break;

        case STATE_LANGUAGE:
          holderPreferredLanguage  = ByteUtils.readFixedString(data, position, 2);
          state = FINAL_STATE;
          break;

      }
      // Each step advances by the size of the state just handled. A field added in the middle
      // therefore shifts every later offset and the 148-byte total.
      position += STATE_SIZES[oldstate];
    }
    // Logging runs even when parsing stopped early, so it can show defaults next to partly filled
    // fields.
    logRecord();
    return position;

  }

  private void logRecord() {
    logger.entering(CLASS_NAME, "printOut");
    logger.finest("\n**************** Calibration record ****************\n");
    logger.finest("cardIssuingMemberState" + cardIssuingMemberState);
    logger.finest("ownerIdentification" + ownerIdentification);
    logger.finest("cardConsecutiveIndx"+cardConsecutiveIndex);
    logger.finest("cardReplacementIndex"+ cardReplacementIndex);
    logger.finest("cardRenewalIndex"+cardRenewalIndex);
    logger.finest("cardIssuingAuthorityNameCP" + issuingAuthorityNameCp);
    logger.finest("cardIssuingAuthorityName"+ issuingAuthorityName);
    logger.finest("cardIssueDate"+ issueDate);
    logger.finest("cardValidityBegin" + validityBegin);
    logger.finest("cardExpiryDate" + expiryDate);
    logger.finest("cardHolderSurNameCP" + holderSurNameCp);
    logger.finest("cardHolderSurName" + holderSurName);
    logger.finest("cardHolderFirstNameCP" + holderFirstNameCp);
    logger.finest("cardHolderFirstName" + holderFirstName);
    logger.finest("cardHolderPreferredLanguage" + holderPreferredLanguage);
    logger.exiting(CLASS_NAME, "printOut");
  }

  /**
   * Holds the member state of the card issuer
   *
   * @return the card issuer's member state number.
   */
  public int getCardIssuingMemberState() {
    return cardIssuingMemberState;
  }

  /**
   * getOwnerIdentification
   *
   * @return the owner identification of the card
   */
  public String getOwnerIdentification() {
    return this.ownerIdentification;
  }

  /**
   * getCardConsecutiveIndex  Identification. "Kartenlaufindex"
   *
   * @return card consecutive index
   */
  public char getCardConsecutiveIndex() {
    return cardConsecutiveIndex;
  }

  /**
   * getCardReplacementIndex  Identification. "Ersatzindex"
   *
   * @return card replacement index
   */
  public char getCardReplacementIndex() {
    return cardReplacementIndex;
  }

  /**
   * getCardRenewalIndex  Identification. "Verlängerungsindex"
   *
   * @return card renewal index
   */
  public char getCardRenewalIndex() {
    return cardRenewalIndex;
  }

  /**
   * Name der ausstellenden Behörde, ohne führende und folgende Leerzeichen.
   *
   * @return The card Issuing Authority Name from the data file
   */
  public String getIssuingAuthorityName() {
    return this.issuingAuthorityName;
  }

  /**
   * cardIssueDate.
   *
   * @return The date the card was issued
   */
  public long getIssueDate() {
    return this.issueDate;
  }

  /**
   * cardValidityBegin.
   *
   * @return The date the card becomes valid
   */
  public long getValidityBegin() {
    return this.validityBegin;
  }

  /**
   * cardExpiryDate.
   *
   * @return The date the card expires
   */
  public long getExpiryDate() {
    return this.expiryDate;
  }

  /**
   * cardHolderBirthDate.
   *
   * @return The card holder's birth date on the card
   */
  public long getCardHolderBirthDate() {
    return this.cardHolderBirthDate;
  }

  /**
   * cardHolderSurName without leading spaces.
   *
   * @return The surname of the holder
   */
  public String getHolderSurNameTrimmed() {
    return getHolderSurName(true);
  }

  /**
   * cardHolderSurName.
   *
   * @param removePreLeadingSpaces Should pre leading spaces be removed?
   * @return The surname of the holder
   */
  public String getHolderSurName(boolean removePreLeadingSpaces) {
    String retVal = null;
    if (removePreLeadingSpaces) {
      // Trimming happens at read time. The stored value stays raw, and each call builds the
      // trimmed form again.
      retVal = removeLeadingSpaces(this.holderSurName);
    } else {
      retVal = this.holderSurName;
    }

    return retVal;
  }

  /**
   * cardHolderFirstName.
   *
   * @return The first name of the holder
   */
  public String getHolderFirstName() {
    return this.holderFirstName;
  }

  /**
   * cardHolderPreferredLanguage.
   *
   * @return The preferred language of the holder
   *
   */
  public String getHolderPreferredLanguage() {
    return this.holderPreferredLanguage;
  }

  /**
   * Retrieves the card identifier built from the owner identification and its indices
   *
   * @return The card identifier
   */
  public String getCardIdentifier() {
    // Concatenating the 13-character identification with the three index characters gives a
    // 16-character identifier when parsing completed. Otherwise it is the empty string followed by
    // three spaces.
    return ownerIdentification + cardConsecutiveIndex + cardReplacementIndex + cardRenewalIndex;
  }

  /**
   * cardHolderFirstNameCp.
   *
   * @return The code page of the holder's first name
   */
  public int getHolderFirstNameCp() {
    return holderFirstNameCp;
  }

  /**
   * cardHolderSurNameCp.
   *
   * @return The code page of the holder's surname
   */
  public int getHolderSurNameCp() {
    return holderSurNameCp;
  }

  /**
   * cardIssuingAuthorityNameCp.
   *
   * @return The code page of the card issuing authority name
   */
  public int getIssuingAuthorityNameCp() {
    return issuingAuthorityNameCp;
  }

}
