/*
 * Decodes a 216-byte calibration record: the tag and length header, a nation byte, a 13-character
 * owner identifier with three index characters, three 36-byte names, three four-byte timestamps,
 * two more 36-byte names and a two-character language code. Each 36-byte name is one code-page
 * byte plus 35 bytes of text. parse runs a state machine in which each state reads one block at
 * position, then moves ahead by that state's blockLengths entry. The decoded values go into
 * package-private fields, are written to the logger at finest level, and are exposed through
 * getters. getCardIdentifier and getIssuingMemberStateName derive values from the stored fields.
 */
package calibration5;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import ixtanex.BaseFile;

import java.util.logging.Logger;

/**
 * CalibrationRecord
 */
public class CalibrationRecord extends BaseFile {
	private static final String className = CalibrationRecord.class.getName();
	private Logger logger = Logger.getLogger(className);
	
	/**
	 * The header's length field must equal this minus 5, that is 211.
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
	 * Bytes consumed per state, indexed by state number. They sum to 216, matching RECORD_LENGTH,
	 * and the tag state moves ahead 3 bytes while reading only 2.
	 */
	private static final int[] blockLengths = {3, 2, 1, 16, 36, 4, 4, 4, 36, 36, 36, 36, 2};
	
	/**
	 * Holds 52 entries, indices 0 through 51, which is why nationNameOf indexes it only for values
	 * below 0x34.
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

	public static final CalibrationRecord create() {
		CalibrationRecord eIdentification = new CalibrationRecord();
		return eIdentification;
	}
	
	/**
	 * No exception is raised here. A wrong tag or length sets the error flag and the loop stops
	 * after that state, but the record is still logged. The returned position is then
	 * parseposition + 3 after a bad tag or + 5 after a bad length, instead of + 216.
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
				ownerIdentification = ByteUtils.readString(data, position, 13);
				// Each index byte is cast straight to char, so a byte 0x31 becomes '1'. These
				// three bytes follow the 13 identifier bytes inside the same 16-byte block.
				consecutiveIndex = (char)(data[position+13]);
				replacementIndex = (char)data[position+14];
				renewalIndex = (char)data[position+15];
				state = STATE_CONSECUTIVE;
				break;

			case STATE_CONSECUTIVE: // 1+35 bytes
				// This step fills the issuing authority name: one code-page byte, then
				// blockLengths[STATE_CONSECUTIVE] - 1 = 35 bytes decoded with that code page.
				issuingAuthorityNameCodePage = data[position];
				issuingAuthorityName = CodePageStrings.decodeStringRange(data, position+1, blockLengths[STATE_CONSECUTIVE]-1, issuingAuthorityNameCodePage);
				// trimTrailing is inherited, not defined here; the extra trim() then also strips
				// leading and trailing whitespace.
				issuingAuthorityName = trimTrailing(issuingAuthorityName).trim();
				state = STATE_REPLACEMENT;
				break;

			case STATE_REPLACEMENT: // 4 bytes
				// The four-byte value is multiplied by 1000L in long arithmetic, so a raw 60 is
				// stored as 60000.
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
				// The text length is taken from the STATE_CONSECUTIVE entry, 36 - 1 = 35. It
				// matches this block's own entry, so the layout holds only while all these 36-byte
				// entries stay equal.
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
				// The last 2 bytes are read as a plain string, without a code-page byte or
				// decoding.
				holderPreferredLanguage = ByteUtils.readString(data, position, 2);
				state = STATE_END;
				break;

			case STATE_END:
				break;
			}
			// Moves ahead by the block of oldstate, the state just handled, because state already
			// names the next block.
			position += blockLengths[oldstate];
		}
		logRecord();
		return position;
	}
	
	/**
	 * Logs each decoded field at finest level between entering and exiting calls tagged printOut.
	 * Labels and values are joined with no separator, so an issuing state of 13 logs as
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

	public int getIssuingMemberState() {
		return this.issuingMemberState;
	}

	public String getIssuingMemberStateName() {
		return nationNameOf(issuingMemberState);
	}

	public String getOwnerIdentification() {
		return ownerIdentification;
	}

	public char getConsecutiveIndex() {
		return consecutiveIndex;
	}

	public char getReplacementIndex() {
		return replacementIndex;
	}

	public char getRenewalIndex() {
		return renewalIndex;
	}

	public String getIssuingAuthorityName() {
		return issuingAuthorityName;
	}

	public long getIssueDate() {
		return issueDate;
	}

	public long getValidityBegin() {
		return validityBegin;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public String getWorkshopName() {
		return workshopName;
	}

	public String getWorkshopAddress() {
		return workshopAddress;
	}

	public String getHolderSurName() {
		return holderSurName;
	}

	public String getHolderFirstName() {
		return holderFirstName;
	}

	public String getHolderPreferredLanguage() {
		return holderPreferredLanguage;
	}

	public String getCardIdentifier() {
		// Joins the identifier with the three index characters: owner ABC with indexes '0', '1',
		// '2' gives ABC012. Because a String is on the left, the chars are appended as text rather
		// than added as numbers.
		return ownerIdentification+consecutiveIndex+replacementIndex+renewalIndex;
	}
	
	/**
	 * Values 0 to 51 index nationNames. From 0x34 upward, only 0xfd, 0xfe and 0xff have fixed
	 * codes and every other value becomes UNK, so 0x34 gives UNK and 0xff gives WLD.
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

	/**
	 * The stored code page is a byte widened with its sign to int, so a byte 0x80 is returned as
	 * -128.
	 */
	public int getHolderFirstNameCodePage() {
		return this.holderFirstNameCodePage;
	}

	public int getHolderSurNameCodePage() {
		return this.holderSurNameCodePage;
	}

	public int getIssuingAuthorityNameCodePage() {
		return this.issuingAuthorityNameCodePage;
	}
}
