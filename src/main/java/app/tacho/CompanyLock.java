/*
 * Parses a 98-byte company lock record with a state machine whose current state is also the index
 * into FIELD_SIZES. The record holds lock-in and lock-out times, a company name and an address
 * each preceded by a codepage byte, a member state code, a card type, a card number and two
 * single-character card fields. The fields are exposed through OverviewAccessor getters, several
 * of which return lock fields under other names. Locks order by lock-in time, and TachoFile sorts
 * its lock list with that order. The three-argument constructor builds records that carry only a
 * name and the two times.
 */
package app.tacho;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import tacho.api.OverviewAccessor;
import parse.errors.TachoParseException;
import bytes.ByteUtils;
import bytes.CodePageStrings;

public class CompanyLock implements Comparable, OverviewAccessor {
	private static final String LOGGER_NAME = CompanyLock.class.getName();
	private Logger logger = Logger.getLogger(LOGGER_NAME);

	/**
	 * Equals the sum of FIELD_SIZES: 4 + 4 + 1 + 35 + 1 + 35 + 1 + 1 + 14 + 1 + 1 = 98.
	 */
	private static final int BLOCK_SIZE = 98;

	private static final int STATE_LOCK_IN = 0;
	private static final int STATE_LOCK_OUT = 1;
	private static final int STATE_CODEPAGE_NAME = 2;
	private static final int STATE_NAME = 3;
	private static final int STATE_CODEPAGE_ADDRESS = 4;
	private static final int STATE_ADDRESS = 5;
	private static final int STATE_MEMBER_STATE = 6;
	private static final int STATE_CARD_TYPE = 7;
	private static final int STATE_CARD_NUMBER = 8;
	private static final int STATE_CARD_ISSUE = 9;
	private static final int STATE_CARD_RENEWAL = 10;
	private static final int STATE_END = 11;

	/**
	 * Indexed by the STATE_ constants, so each entry must stay in the same position as its state;
	 * the final 0 belongs to STATE_END.
	 */
	private static final int[] FIELD_SIZES = { 4, // lock-In
			4, // lock-out
			1, // companyNameCodepage
			35, // companyName
			1, // companyAddressCodepage
			35, // companyAddress
			1, // memberStateCode
			1, // vu type cardType
			14, // vu type cardNumber
			1, // vu type cardIssueNumber
			1, // vu type cardRenewalIndex
			0 //end dummy
	};

	/**
	 * printLock multiplies both times by 1000 before building a Date, so they are treated as
	 * seconds.
	 */
	long lockInTime = 0;
	long lockOutTime = 0;
	int companyNameCodepage = 0;
	String companyName = "";
	int companyAddressCodepage = 0;
	String companyAddress = "";

	private int memberStateCode = 0;
	private int cardType = 0;
	private String cardNumber = "";
	private char cardIssueNumber = ' ';
	private char cardRenewalIndex = ' ';

	public CompanyLock() {

	}

	public CompanyLock(String companyName, long lockInTime, long lockOutTime) {
		this.companyName = companyName;
		this.lockInTime = lockInTime;
		this.lockOutTime = lockOutTime;
	}

	@Override
	public int parse(byte[] rawData, int pos) throws TachoParseException {
		int state = STATE_LOCK_IN;
		int oldState = state;
		// counter holds the absolute offset of the field being read and starts at pos, not at
		// zero.
		int counter = pos;

		// The length check covers the whole array, not the range from pos onward.
		if (rawData == null || rawData.length < BLOCK_SIZE) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}

		// The loop also stops when the array runs out; parse then returns an offset short of pos +
		// 98, which TachoFile rejects.
		while ((state != STATE_END) && (counter < rawData.length)) {
			oldState = state;

			switch (state) {
			case STATE_LOCK_IN:
				lockInTime = ByteUtils.readLong(rawData, counter,
						FIELD_SIZES[STATE_LOCK_IN]);

				state = STATE_LOCK_OUT;

				break;
			case STATE_LOCK_OUT:
				lockOutTime = ByteUtils.readLong(rawData, counter,
						FIELD_SIZES[STATE_LOCK_OUT]);

				state = STATE_CODEPAGE_NAME;

				break;
			case STATE_CODEPAGE_NAME:
				companyNameCodepage = ByteUtils.unsignedByte(rawData[counter]);

				state = STATE_NAME;

				break;
			case STATE_NAME:
				try {
					companyName = CodePageStrings.decodeStringRange(rawData,
							counter, FIELD_SIZES[STATE_NAME],
							(byte) companyNameCodepage);
					// Trailing whitespace and NUL padding are stripped first, then trim removes
					// leading and trailing whitespace.
					companyName = trimTrailingWhitespace(companyName).trim();
					state = STATE_CODEPAGE_ADDRESS;
				} catch (Exception e) {
					// Any exception from decoding is reported as the same codepage parse error,
					// and the name keeps its previous value.
					throw new TachoParseException("DTCO_PARSING_ERR_CP");
				}
				break;

			case STATE_CODEPAGE_ADDRESS:
				companyAddressCodepage = ByteUtils
						.unsignedByte(rawData[counter]);

				state = STATE_ADDRESS;

				break;
			case STATE_ADDRESS:
				try {
					companyAddress = CodePageStrings.decodeStringRange(rawData,
							counter, FIELD_SIZES[STATE_ADDRESS],
							(byte) companyAddressCodepage);
					companyAddress = trimTrailingWhitespace(companyAddress)
							.trim();
					state = STATE_MEMBER_STATE;
				} catch (Exception e) {
					throw new TachoParseException("DTCO_PARSING_ERR_CP");
				}

				break;
			case STATE_MEMBER_STATE:
				memberStateCode = ByteUtils.unsignedByte(rawData[counter]);
				state = STATE_CARD_TYPE;
				break;
			case STATE_CARD_TYPE:
				cardType = ByteUtils.unsignedByte(rawData[counter]);
				state = STATE_CARD_NUMBER;
				break;
			case STATE_CARD_NUMBER:
				// This String constructor decodes with the platform default charset, not with a
				// codepage byte.
				cardNumber = new String(rawData, counter,
						FIELD_SIZES[STATE_CARD_NUMBER]).trim();
				state = STATE_CARD_ISSUE;
				break;
			case STATE_CARD_ISSUE:
				cardIssueNumber = (char) rawData[counter];
				state = STATE_CARD_RENEWAL;
				break;
			case STATE_CARD_RENEWAL:
				cardRenewalIndex = (char) rawData[counter];
				state = STATE_END;
				break;

			default:
				break;
			}

			// Advances by the size of the field that was just read. With pos 0 the offsets run 0,
			// 4, 8, 9, 44, 45, 80, 81, 82, 96, 97 and end at 98.
			counter += FIELD_SIZES[oldState];
		}

		printLock();

		// On a full parse this is pos + 98.
		return counter;
	}

	/**
	 * Logs at FINEST only; the two times are shown in the JVM default time zone.
	 */
	private void printLock() {
		logger
				.finest("********************* START COMPANY LOCK ************************");

		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		logger.finest("Lock-In: " + sdf.format(new Date(lockInTime * 1000)));

		logger.finest("Lock-Out: " + sdf.format(new Date(lockOutTime * 1000)));

		logger.finest("companyName: " + companyName);

		logger.finest("companyAddress: " + companyAddress);

		logger
				.finest("********************** END COMPANY LOCK *************************");
	}

	/**
	 * The OverviewAccessor getters below map interface names onto this record's fields: this one
	 * returns the member state code, and the next ones return the card type, card number, card
	 * issue number and card renewal index.
	 */
	@Override
	public int getSlotIndex() {
		return memberStateCode;
	}

	@Override
	public int getVrnCodepage() {
		return cardType;
	}

	@Override
	public String getCountryCode() {
		return cardNumber;
	}

	@Override
	public char getVrnType() {
		return cardIssueNumber;
	}

	@Override
	public char getNationCode() {
		return cardRenewalIndex;
	}

	@Override
	public String getVehicleName() {
		// Joins the card number with the issue and renewal characters, so "1234" with '0' and '1'
		// gives "123401".
		StringBuffer strBuf = new StringBuffer();

		strBuf.append(cardNumber);
		strBuf.append(cardIssueNumber);
		strBuf.append(cardRenewalIndex);

		return strBuf.toString();
	}

	@Override
	public String getRegistrationText() {
		return companyName;
	}

	@Override
	public long getDownloadStart() {
		return lockInTime;
	}

	@Override
	public long getDownloadEnd() {
		return lockOutTime;
	}

	@Override
	public String getRegistrationNumber() {
		return companyAddress;
	}

	/**
	 * getDownloadStart returns the other lock's lockInTime, so both sides compare lock-in times
	 * and lock-out times are ignored.
	 */
	public int compareLockTime(CompanyLock obj) {
		int retVal = -1;

		if (this.lockInTime < obj.getDownloadStart()) {
			retVal = -1;
		} else if (this.lockInTime == obj.getDownloadStart()) {
			retVal = 0;
		} else {
			retVal = 1;
		}

		return retVal;
	}

	/**
	 * Scans back from the end over whitespace and NUL characters, so "ACME\0\0 " becomes "ACME";
	 * an empty or all-padding string becomes "".
	 */
	protected String trimTrailingWhitespace(String text) {
		int end = text.length();

		while (end > 0
				&& (Character.isWhitespace(text.charAt(end - 1)) || text
						.charAt(end - 1) == '\0')) {
			end--;
		}

		return text.substring(0, end);
	}

	/**
	 * This getter and the next one return the name codepage and the address codepage.
	 */
	@Override
	public int getControlActivityCount() {
		return companyNameCodepage;
	}

	@Override
	public int getCompanyLockCount() {
		return companyAddressCodepage;
	}

	@Override
	public String getVin() {
		return cardNumber;
	}

	/**
	 * A non-CompanyLock argument throws ClassCastException from the cast.
	 */
	@Override
	public int compareTo(Object other) {
		return compareLockTime((CompanyLock) other);
	}
}
