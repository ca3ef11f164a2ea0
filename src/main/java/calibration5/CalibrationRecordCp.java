/*
 * Decodes the same 216-byte calibration record layout as CalibrationRecord, but as a BaseParser
 * that also implements RecordFields, so the values are served under generic accessor names. parse
 * walks a state machine in which each state reads one block at position, then moves ahead by its
 * blockLengths entry. The tag must be 0x0520 and the length 211; a mismatch only stops the loop,
 * it does not throw. The decoded fields are logged at finest level, and the RecordFields getters
 * shown each return one stored field or, for getValue, a concatenation.
 */
package calibration5;

import app.parse.BaseParser;
import bytes.ByteUtils;
import bytes.CodePageStrings;
import valrotix.api.RecordFields;

import java.util.logging.Logger;

/**
 * CalibrationRecordCp
 */
public class CalibrationRecordCp extends BaseParser  implements RecordFields {
	private static final String className = CalibrationRecordCp.class.getName();
	private Logger logger = Logger.getLogger(className);
	
	/**
	 * The length field inside the record must equal this minus 5, that is 211.
	 */
	private static final int RECORD_LENGTH = 216; // Length including Tag and Length-field 
	private static final int FILE_ID = 0x0520;
	
	private static final int STATE_TAG = 0;
	private static final int STATE_LENGTH = 1;
	private static final int STATE_ISSUING_NATION = 2; // 1 byte
	private static final int STATE_OWNER = 3; // 13+3 bytes
	private static final int STATE_CONSECUTIVE = 4; // 1+35 bytes
	private static final int STATE_REPLACEMENT = 5; // 4 bytes
	private static final int STATE_RENEWAL = 6; // 4 bytes
	private static final int STATE_ISSUING_AUTHORITY = 7; // 4 bytes
	private static final int STATE_ISSUE_DATE = 8; // 1+35 bytes
	private static final int STATE_VALIDITY = 9; // 1+35 bytes
	private static final int STATE_EXPIRY = 10; // 1+35 bytes
	private static final int STATE_WORKSHOP = 11; // 1+35 bytes
	private static final int STATE_HOLDER = 12;// 2 bytes
	private static final int STATE_END = 255;
	
	/**
	 * Bytes consumed per state, indexed by state number. They sum to 216, and the tag state moves
	 * ahead 3 bytes though it reads 2.
	 */
	private static final int[] blockLengths = {3, 2, 1, 16, 36, 4, 4, 4, 36, 36, 36, 36, 2};
	
	/**
	 * Holds 52 entries, indices 0 to 51, matching the 0x34 bound in nationNameOf.
	 */
	private String[] nationNames = {"","A","AL","AND","ARM","AZ","B","BG","BIH","BY","CH","CY","CZ","D","DK","E","EST","F","FIN","FL","FR","UK","GE","GR","H","HR","I","IRL","IS","KZ","L","LT","LV","M","MC","MD","MK","N","NL","P","PL","RO","RSM","RUS","S","SK","SLO","TM","TR","UA","V","YU"};
	
	int issuingMemberState = 0;
	String ownerIdentification = "";
	char consecutiveIndex = ' ';
	char replacementIndex = ' ';
	char renewalIndex = ' ';
	byte issuingAuthorityNameCodePage = 0;
	String issuingAuthorityName = "";
	long issueDate = 0L;
	long validityBegin = 0L;
	long expiryDate = 0L;
	byte workshopNameCodePage = 0;
	String workshopName = "";
	byte workshopAddressCodePage = 0;
	String workshopAddress = "";
	byte holderSurNameCodePage = 0;
	String holderSurName = "";
	byte holderFirstNameCodePage = 0;
	String holderFirstName = "";
	String holderPreferredLanguage = "";

	public static final CalibrationRecordCp create() {
		CalibrationRecordCp eIdentification = new CalibrationRecordCp();
		return eIdentification;
	}
	
	/**
	 * On a wrong tag or length, the loop ends after that state and the record is still logged. The
	 * returned position is then parseposition + 3 or + 5 rather than + 216, and fields not yet
	 * reached keep their earlier values.
	 */
	@Override
	public final int parse(byte[] data, int parseposition) {
		boolean error = false; // error flag
		int state = STATE_TAG;
		int oldstate = state;
		int fid = 0;
		int len = 0;
		int position = parseposition;
		while (state != STATE_END && !error) {
			oldstate = state;
			switch (state) {
			case STATE_TAG:
				fid = ByteUtils.readInt(data, position, 2);
				if (fid != FILE_ID) {
					error = true;
				}
				state = STATE_LENGTH;
				break;

			case STATE_LENGTH: // 2 bytes
				len = ByteUtils.readInt(data, position, 2);
				if (len+5 != RECORD_LENGTH) {
					error = true;
				}
				state = STATE_ISSUING_NATION;
				break;

			case STATE_ISSUING_NATION: // 1 byte
				issuingMemberState = ByteUtils.unsignedByte(data[position]);
				state = STATE_OWNER;
				break;

			case STATE_OWNER: // 13 bytes
				// Unlike CalibrationRecord, this read passes an extra false to readString. The
				// three bytes after the 13 identifier bytes are cast to char one by one, so 0x31
				// becomes '1'.
				ownerIdentification = ByteUtils.readString(data, position, 13, false);
				consecutiveIndex = (char)(data[position+13]);
				replacementIndex = (char)data[position+14];
				renewalIndex = (char)data[position+15];
				state = STATE_CONSECUTIVE;
				break;

			case STATE_CONSECUTIVE: // 1+35 bytes
				// This step fills the issuing authority name: a code-page byte, then 36 - 1 = 35
				// bytes decoded with it and trimmed at both ends.
				issuingAuthorityNameCodePage = data[position];
				issuingAuthorityName = CodePageStrings.decodeStringRange(data, position+1, blockLengths[STATE_CONSECUTIVE]-1, issuingAuthorityNameCodePage);
				issuingAuthorityName = trimTrailing(issuingAuthorityName).trim();
				state = STATE_REPLACEMENT;
				break;

			case STATE_REPLACEMENT: // 4 bytes
				// Each timestamp is the four-byte value times 1000L, so a raw 60 is stored as
				// 60000.
				issueDate = ByteUtils.readLong(data, position, 4)*1000L;
				state = STATE_RENEWAL;
				break;

			case STATE_RENEWAL: // 4 bytes
				validityBegin = ByteUtils.readLong(data, position, 4)*1000L;
				state = STATE_ISSUING_AUTHORITY;
				break;

			case STATE_ISSUING_AUTHORITY: // 4 bytes
				expiryDate = ByteUtils.readLong(data, position, 4)*1000L;
				state = STATE_ISSUE_DATE;
				break;

			case STATE_ISSUE_DATE: // 1+35 bytes
				workshopNameCodePage = data[position];
				// All name lengths are taken from the STATE_CONSECUTIVE entry, 35 bytes. This
				// equals the own block's 36 minus the code-page byte only while those entries stay
				// equal.
				workshopName = CodePageStrings.decodeStringRange(data, position+1, blockLengths[STATE_CONSECUTIVE]-1, workshopNameCodePage);
				workshopName = trimTrailing(workshopName).trim();
				state = STATE_VALIDITY;
				break;

			case STATE_VALIDITY: // 1+35 bytes
				workshopAddressCodePage = data[position];
				workshopAddress = CodePageStrings.decodeStringRange(data, position+1, blockLengths[STATE_CONSECUTIVE]-1, workshopAddressCodePage);
				workshopAddress = trimTrailing(workshopAddress).trim();
				state = STATE_EXPIRY;
				break;

			case STATE_EXPIRY: // 1+35 bytes
				holderSurNameCodePage = data[position];
				holderSurName = CodePageStrings.decodeStringRange(data, position+1, blockLengths[STATE_CONSECUTIVE]-1, holderSurNameCodePage);
				holderSurName = trimTrailing(holderSurName).trim();
				state = STATE_WORKSHOP;
				break;

			case STATE_WORKSHOP: // 1+35 bytes
				holderFirstNameCodePage = data[position];
				holderFirstName = CodePageStrings.decodeStringRange(data, position+1, blockLengths[STATE_CONSECUTIVE]-1, holderFirstNameCodePage);
				holderFirstName = trimTrailing(holderFirstName).trim();
				state = STATE_HOLDER;
				break;

			case STATE_HOLDER: // 2 bytes
				// The final 2 bytes are read as a plain string without a code page.
				holderPreferredLanguage = ByteUtils.readString(data, position, 2);
				state = STATE_END;
				break;

			case STATE_END:
				break;
			}
			// Uses oldstate because state has already moved to the next block.
			position += blockLengths[oldstate];
		}
		logRecord();
		return position;
	}
	
	/**
	 * Labels and values are concatenated with no separator, so an issuing state of 13 logs as
	 * cardIssuingMemberState13.
	 */
	private void logRecord() {
		logger.entering(className,"printOut");
		logger.finest("\n**************** Calibration record ****************\n");
		logger.finest("cardIssuingMemberState"+issuingMemberState);
		logger.finest("ownerIdentification"+ownerIdentification);
		logger.finest("cardConsecutiveIndx"+consecutiveIndex);
		logger.finest("cardReplacementIndex"+replacementIndex);
		logger.finest("cardRenewalIndex"+renewalIndex);
		logger.finest("cardIssuingAuthorityNameCP"+issuingAuthorityNameCodePage);
		logger.finest("cardIssuingAuthorityName"+issuingAuthorityName);
		logger.finest("cardIssueDate"+issueDate);
		logger.finest("cardValidityBegin"+validityBegin);
		logger.finest("cardExpiryDate"+expiryDate);
		logger.finest("workshopNameCP"+workshopNameCodePage);
		logger.finest("workshopName"+workshopName);
		logger.finest("workshopAddressCP"+workshopAddressCodePage);
		logger.finest("workshopAddress"+workshopAddress);
		logger.finest("cardHolderSurNameCP"+holderSurNameCodePage);
		logger.finest("cardHolderSurName"+holderSurName);
		logger.finest("cardHolderFirstNameCP"+holderFirstNameCodePage);
		logger.finest("cardHolderFirstName"+holderFirstName);
		logger.finest("cardHolderPreferredLanguage"+holderPreferredLanguage);
		logger.exiting(className,"printOut");
	}

	/**
	 * Return issuing member state code.
	 * @return country code
	 */
	@Override
	public int getType() {
		return issuingMemberState;
	}

	/**
	 * Delegates to nationNameOf, so a code of 0x34 or above yields EC, EUR, WLD or UNK instead of
	 * a table entry.
	 */
	public String getIssuingMemberStateName() {
		return nationNameOf(issuingMemberState);
	}
	
	/**
	 * Return owner identifier
	 * @return owner identifier
	 */
	public String getOwnerIdentification() {
		return ownerIdentification;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getKind()
	 */
	@Override
	public char getKind() {
		// Returns the replacement index, the byte at offset 14 of the 16-byte owner block, cast to
		// char.
		return replacementIndex;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getFlag()
	 */
	@Override
	public char getFlag() {
		// Returns the renewal index, the last byte of the 16-byte owner block.
		return renewalIndex;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getDescription()
	 */
	@Override
	public String getDescription() {
		// Returns the issuing authority name after code-page decoding and trimming.
		return issuingAuthorityName;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getSize()
	 */
	@Override
	public long getSize() {
		// Returns the first of the three timestamps, already multiplied by 1000 during parse.
		return issueDate;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getOffset()
	 */
	@Override
	public long getOffset() {
		// Returns the second timestamp, stored as its raw value times 1000.
		return validityBegin;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getTimestamp()
	 */
	@Override
	public long getTimestamp() {
		// Returns the third timestamp, stored as its raw value times 1000.
		return expiryDate;
	}

	/**
	 * Return workshop name.
	 * @return workshop name
	 */
	public String getWorkshopAddress() {
		// Returns the field filled in the STATE_ISSUE_DATE step.
		return workshopName;
	}

	/**
	 * Return consecutive identifier 
	 * @return consecutive identifier
	 */
	public char getConsecutiveIndex() {
		return consecutiveIndex;
	}

	/**
	 * Return workshop address.
	 * @return workshop address
	 */
	public String getLogRecord() {
		// Returns the field filled in the STATE_VALIDITY step.
		return workshopAddress;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getLabel()
	 */
	@Override
	public String getLabel() {
		// Returns the text decoded in the STATE_EXPIRY step with its own code page.
		return holderSurName;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getName()
	 */
	@Override
	public String getName() {
		// Returns the text decoded in the STATE_WORKSHOP step.
		return holderFirstName;
	}
	
	/**
	 * Return language preference code.
	 * @return code
	 */
	@Override
	public String getCode() {
		return holderPreferredLanguage;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getValue()
	 */
	@Override
	public String getValue() {
		// Owner ABC with indexes '0', '1', '2' gives ABC012; the String on the left makes each
		// char append as text.
		return ownerIdentification+consecutiveIndex+replacementIndex+renewalIndex;
	}
	
	/**
	 * Values 0 to 51 index nationNames; at 0x34 and above, only 0xfd, 0xfe and 0xff have codes,
	 * and every other value gives UNK.
	 */
	private String nationNameOf(int nationnumeric) {
		String vrnNation = "";
		if(nationnumeric >= 0x34) {
			if(nationnumeric == 0xfd) {
				vrnNation = "EC";
			} else if(nationnumeric == 0xfe) {
				vrnNation = "EUR";
			} else if(nationnumeric == 0xff) {
				vrnNation = "WLD";
			} else {
				vrnNation = "UNK";
			}
		} else {
			vrnNation = nationNames[nationnumeric];
		}
		return vrnNation;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getCount()
	 */
	@Override
	public int getCount() {
		// Returns a code-page byte widened with its sign, so 0x80 comes back as -128.
		return this.holderFirstNameCodePage;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getIndex()
	 */
	@Override
	public int getIndex() {
		// Returns the code page read in the STATE_EXPIRY step, sign-extended from its byte.
		return this.holderSurNameCodePage;
	}

	/*
	 * (non-Javadoc)
	 * @see valrotix.api.RecordFields#getLevel()
	 */
	@Override
	public int getLevel() {
		// Returns the code page read in the STATE_CONSECUTIVE step, sign-extended from its byte.
		return this.issuingAuthorityNameCodePage;
	}

}
