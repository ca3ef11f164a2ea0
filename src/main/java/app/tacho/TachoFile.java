/*
 * Parses a tachograph overview block from a byte array. The block holds a SID byte, a TREP byte, a
 * 194-byte certificate and a 194-byte signature, vehicle identity fields, download period values,
 * the downloading card's data and a controller name. After those come a counted list of
 * CompanyLock records, a counted list of DetailBlock control activities, and a tail read by the
 * inherited readData. parseOverview checks the array size and starts parseBlock, a state machine
 * whose current state is also the index into BLOCK_SIZES. Only when the state machine reaches
 * STATE_END are the consumed bytes copied into the inherited rawData field and parsed set.
 * getCompanyLockRanges later combines the sorted locks with filler entries so that they cover the
 * downloadable period.
 */
package app.tacho;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tacho.base.TachoBlock;
import parse.errors.TachoParseException;
import bytes.ByteUtils;
import bytes.CodePageStrings;

/**
 * Parser for the overview block
 */
public class TachoFile extends TachoBlock {

	/**
	 * The parse fails unless the first byte of the block equals this value.
	 */
	protected static final int SID_OVERVIEW = 0x76; // Block identifier
	/** Block has a TREP */
	protected static final int STATE_TREP = 1;
	protected static final int SIZE_CARD_BLOCK = 129;
	protected static final int STATE_CERTIFICATE = 2;
	protected static final int STATE_CERTIFICATE_SIGNATURE = 3;
	protected static final int STATE_VIN = 4;
	protected static final int STATE_NATION_CODE = 5;
	protected static final int STATE_VRN_CODEPAGE = 6;
	protected static final int STATE_VRN = 7;
	protected static final int STATE_CURRENT_TIME = 8;
	protected static final int STATE_MIN_DOWNLOAD = 9;
	protected static final int STATE_MAX_DOWNLOAD = 10;
	protected static final int STATE_ACTIVITY_COUNT = 11;
	protected static final int STATE_DOWNLOADING_TIME = 12;
	protected static final int STATE_CARD_SLOT = 13;
	protected static final int STATE_CARD_STATUS = 14;
	protected static final int STATE_CARD_NUMBER = 15;
	protected static final int STATE_ISSUE_FLAG = 16;
	protected static final int STATE_RENEWAL_FLAG = 17;
	protected static final int STATE_CONTROLLER_CODEPAGE = 18;
	protected static final int STATE_CONTROLLER_NAME = 19;
	protected static final int STATE_LOCK_COUNT = 20;
	protected static final int STATE_LOCKS = 21;
	protected static final int STATE_CONTROL_COUNT = 22;
	protected static final int STATE_CONTROLS = 23;
	protected static final int STATE_TAIL = 24;
	protected static final int STATE_END = 25;

	/**
	 * Indexed by the STATE_ constants, with index 0 for the SID byte. The locks and controls
	 * entries are the size of one item, and the lock entry must match CompanyLock.BLOCK_SIZE.
	 */
	protected int[] BLOCK_SIZES = { 1, // SID_OVERVIEW
			1, // TREP
			194, // c of s
			194, // sign c of s
			17, // vin no
			1, // nation code
			1, // vrn codepage
			13, // vrn
			4, // cur date time
			4, // min dl period
			4, // max dl period
			1, // vu activity count
			4, // vu downloading time of day
			1, // card slot number
			1, // card status
			14, // card number
			1, // card issue flag
			1, // renewal flag
			1, // controller name codepage
			35, // controller name
			1, // no. of company locks
			98, // companyLocks block
			1, // no. of control activities
			31, // control activities
			128, // details block
			0 // end dummy
	};

	/**
	 * Minimum length of the whole array that parseOverview accepts.
	 */
	protected static final int OVERVIEW_SIZE = 621;

	protected int certificateLength = 0;
	protected byte[] certificate = new byte[0];
	protected byte[] signature = new byte[0];
	protected int signatureLength = 0;

	protected String vin = "";
	protected int nationCode = 0x20;
	protected int vrnCodepage = 0;
	protected String vrn = "";
	protected long currentDateTime = 0;
	protected long minDownloadablePeriod = 0;
	protected long maxDownloadablePeriod = 0;
	protected int activityCount = 0;
	protected long downloadingTime = 0;
	protected int cardSlotNumber = 0;
	protected int cardStatus = 0;
	protected String cardNumber = "";
	protected char cardIssueFlag = ' ';
	protected char cardRenewalFlag = ' ';
	protected String controllerName = "";
	protected int controllerNameCodepage = 0;
	protected int lockCount = 0;
	/**
	 * Stays null until parseBlock reaches the lock count, so getCompanyLockArray and
	 * getCompanyLockRanges throw NullPointerException on an object that was never parsed that far.
	 */
	protected ArrayList companyLocks;
	protected int controlCount = 0;

	protected boolean signatureEmpty = false;

	/**
	 * Sized from the control count during parsing and null before that.
	 */
	protected DetailBlock[] controlActivities;

	public TachoFile(boolean isEUTacho) {
		super(isEUTacho);
	}

	public TachoFile(String vin, int vrnCodepage, String vrn,
			long currentDateTime, long minDownloadablePeriod,
			long maxDownloadablePeriod, long downloadingTime, boolean isEUTacho) {

		super(isEUTacho);

		this.vin = vin;
		this.vrnCodepage = vrnCodepage;
		this.vrn = vrn;
		this.currentDateTime = currentDateTime;
		this.minDownloadablePeriod = minDownloadablePeriod;
		this.maxDownloadablePeriod = maxDownloadablePeriod;
		this.downloadingTime = downloadingTime;
	}

	/**
	 * Accepts 0 to 20 for the lock and control counts and throws otherwise; other ids pass
	 * unchecked. parseBlock calls it for the control count.
	 */
	protected void checkValueRange(int valueId, long value)
			throws TachoParseException {
		switch (valueId) {
		case STATE_LOCK_COUNT:
			if (value < 0 || value > 20) {
				throw new TachoParseException(
						"VALUE_NOOFCOMPANYLOCKS_OUT_OF_RANGE");
			}

			break;

		case STATE_CONTROL_COUNT:
			if (value < 0 || value > 20) {
				throw new TachoParseException("VALUE_NOOFCONTROLS_OUT_OF_RANGE");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * creates a list of complete coverage for a whole tachofile
	 */
	public CompanyLock[] getCompanyLockRanges() {
		// Sorts the locks by lock-in time, which also reorders the list that getCompanyLockArray
		// copies. Walking from the minimum to the maximum period, it adds a nameless filler before
		// a lock when the lock starts more than 60000 after the current start, then adds the lock
		// and moves start to its lock-out value. Example: period 1000 to 500000 with one lock
		// 200000 to 300000 gives filler 1000 to 199999, the lock, and filler 300000 to 500000.
		// Locks reached once start has passed end are left out.
		CompanyLock companyLock = null;
		CompanyLock companyLockNew = null;
		List completeRangeList = new ArrayList();
		long start = getMinDownloadablePeriod();
		long end = getMaxDownloadablePeriod();
		Collections.sort(companyLocks); // sort
		int i = 0;

		while (start < end && i < companyLocks.size()) {
			companyLock = (CompanyLock) companyLocks.get(i);

			if (start + 60000 < companyLock.getDownloadStart()) {
				companyLockNew = new CompanyLock("", start, companyLock
						.getDownloadStart() - 1);
				completeRangeList.add(companyLockNew);
			}

			start = companyLock.getDownloadEnd();
			completeRangeList.add(companyLock);
			i++;
		}

		try {
			if (start < end) {
				companyLockNew = new CompanyLock("", start, end);
				completeRangeList.add(companyLockNew);
			}
			CompanyLock[] completeRange = new CompanyLock[completeRangeList
					.size()];
			for (i = 0; i < completeRangeList.size(); i++) {
				completeRange[i] = (CompanyLock) completeRangeList.get(i);
			}
			return completeRange;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * Returns the byte read in the card status state.
	 */
	public int getDownloadingCardIssuingMemberState() {
		return cardStatus;
	}

	public char getCardRenewalFlag() {
		return cardRenewalFlag;
	}

	public char getCardIssueFlag() {
		return cardIssueFlag;
	}

	/**
	 * Returns the byte read in the activity count state.
	 */
	public int getCardSlotsStatus() {
		return activityCount;
	}

	/**
	 * Returns the byte read in the card slot state.
	 */
	public int getDownloadingCardType() {
		return cardSlotNumber;
	}

	/**
	 * Copies the list references in their current order, which is sorted by lock-in time once
	 * getCompanyLockRanges has run.
	 */
	public CompanyLock[] getCompanyLockArray() {
		CompanyLock[] compLocks = new CompanyLock[companyLocks.size()];

		for (int i = 0; i < compLocks.length; i++) {
			compLocks[i] = (CompanyLock) companyLocks.get(i);
		}

		return compLocks;
	}

	public String getDownloadingCompanyName() {
		return controllerName;
	}

	public DetailBlock[] getControlActivities() {
		return controlActivities;
	}

	public long getCurrentDateTime() {
		return currentDateTime;
	}

	public long getDownloadingTime() {
		return downloadingTime;
	}

	public long getMaxDownloadablePeriod() {
		return maxDownloadablePeriod;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public int getCertificateLength() {
		return certificateLength;
	}

	public long getMinDownloadablePeriod() {
		return minDownloadablePeriod;
	}

	public int getLockCount() {
		return lockCount;
	}

	public int getControlCount() {
		return controlCount;
	}

	@Override
	public byte[] getMainData() {
		return mainData;
	}

	public String getVin() {
		return getVin(true);
	}

	/**
	 * With true, the inherited trimTrailing is applied and then trim; with false, the 17-character
	 * string is returned as decoded.
	 */
	public String getVin(boolean removeEndingWhitspaces) {
		String retVal = "";

		if (removeEndingWhitspaces) {
			retVal = trimTrailing(vin).trim();
		} else {
			retVal = vin;
		}

		return retVal;
	}

	public String getVrn() {
		return getVrn(true);
	}

	public String getVrn(boolean removeEndingWhitspaces) {
		String retVal = "";

		if (removeEndingWhitspaces) {
			retVal = trimTrailing(vrn).trim();
		} else {
			retVal = vrn;
		}

		return retVal;
	}

	public int getVrnCodepage() {
		return vrnCodepage;
	}

	public int getNationCode() {
		return nationCode;
	}

	public byte[] getSignature() {
		return signature;
	}

	public int getSignatureLength() {
		return signatureLength;
	}

	public boolean isSignatureEmpty() {
		return signatureEmpty;
	}

	/**
	 * Parses the overview block starting at pos.
	 */
	public int parseOverview(byte[] rawData, int pos)
			throws TachoParseException {

		// The length is checked against the whole array regardless of pos, and parsing starts in
		// state 0, the SID byte.
		if (rawData == null || rawData.length < OVERVIEW_SIZE) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}

		return parseBlock(rawData, pos, 0);
	}

	/**
	 * True only when all 194 bytes of both the certificate and the signature are zero. It indexes
	 * both arrays, so it must run after both have been filled.
	 */
	private boolean checkSignatureEmpty() {
		boolean ret = true;

		for (int i = 0; i < 194; i++) {
			if (this.certificate[i] != 0 || this.signature[i] != 0) {
				ret = false;

				break;
			}
		}

		return ret;
	}

	/**
	 * Walks the overview one field at a time. Each pass reads the field for state and then moves
	 * counter by BLOCK_SIZES[oldState]. States that move the counter themselves set oldState to
	 * STATE_END, whose size is 0. Afterwards the bytes consumed are copied to the rawData field.
	 */
	protected int parseBlock(byte[] rawData, int pos, int state)
			throws TachoParseException {
		int oldState = state;
		int counter = pos;
		int loops = 0;
		int tmp = 0;
		// Cleared first so that a parse that throws leaves parsed false.
		parsed = false;

		while (state != STATE_END && counter < rawData.length) {
			oldState = state;

			// Every field is bounds-checked before it is read. The lock and control states check
			// one item's size here.
			if (counter + BLOCK_SIZES[state] > rawData.length) {
				throw new TachoParseException("DATASIZE_MISMATCH");
			}

			switch (state) {
			case 0:

				if (rawData[counter] != SID_OVERVIEW) {
					throw new TachoParseException("WRONG_SID_FOR_OVERVIEWBLOCK");
				}

				state = STATE_TREP;

				break;

			case STATE_TREP:
				// The TREP byte must equal 1, which is the value of STATE_TREP itself.
				if ((tmp = ByteUtils.unsignedByte(rawData[counter])) != STATE_TREP)

				{
					throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");
				}

				state = STATE_CERTIFICATE;

				break;

			case STATE_CERTIFICATE:
				certificateLength = BLOCK_SIZES[STATE_CERTIFICATE];
				certificate = new byte[BLOCK_SIZES[STATE_CERTIFICATE]];
				System.arraycopy(rawData, counter, certificate, 0,
						BLOCK_SIZES[STATE_CERTIFICATE]);

				state = STATE_CERTIFICATE_SIGNATURE;

				break;

			case STATE_CERTIFICATE_SIGNATURE:
				signatureLength = BLOCK_SIZES[STATE_CERTIFICATE_SIGNATURE];
				signature = new byte[BLOCK_SIZES[STATE_CERTIFICATE_SIGNATURE]];
				System.arraycopy(rawData, counter, signature, 0,
						BLOCK_SIZES[STATE_CERTIFICATE_SIGNATURE]);
				// Runs here because the certificate was copied in the previous state and the
				// signature has only just been filled.
				this.signatureEmpty = checkSignatureEmpty();

				state = STATE_VIN;

				break;

			case STATE_VIN:
				// Decoded with the platform default charset and kept untrimmed; getVin trims on
				// request.
				vin = new String(rawData, counter, BLOCK_SIZES[STATE_VIN]);
				state = STATE_NATION_CODE;

				break;

			case STATE_NATION_CODE:
				this.nationCode = ByteUtils.unsignedByte(rawData[counter]);
				state = STATE_VRN_CODEPAGE;

				break;

			case STATE_VRN_CODEPAGE:
				this.vrnCodepage = ByteUtils.unsignedByte(rawData[counter]);
				state = STATE_VRN;

				break;

			case STATE_VRN:
				try {
					vrn = CodePageStrings.decodeStringRange(rawData,
							counter, BLOCK_SIZES[STATE_VRN],
							(byte) this.vrnCodepage);
				} catch (Exception e) {
					throw new TachoParseException("DTCO_PARSING_ERR_CP");
				}

				state = STATE_CURRENT_TIME;

				break;

			case STATE_CURRENT_TIME:
				currentDateTime = ByteUtils.readLong(rawData, counter,
						BLOCK_SIZES[STATE_CURRENT_TIME]);
				state = STATE_MIN_DOWNLOAD;

				break;

			case STATE_MIN_DOWNLOAD:
				minDownloadablePeriod = ByteUtils.readLong(rawData, counter,
						BLOCK_SIZES[STATE_MIN_DOWNLOAD]);
				state = STATE_MAX_DOWNLOAD;

				break;

			case STATE_MAX_DOWNLOAD:
				maxDownloadablePeriod = ByteUtils.readLong(rawData, counter,
						BLOCK_SIZES[STATE_MIN_DOWNLOAD]);
				state = STATE_ACTIVITY_COUNT;

				break;

			case STATE_ACTIVITY_COUNT:
				activityCount = ByteUtils.unsignedByte(rawData[counter]);
				state = STATE_DOWNLOADING_TIME;

				break;

			case STATE_DOWNLOADING_TIME:
				downloadingTime = ByteUtils.readLong(rawData, counter,
						BLOCK_SIZES[STATE_MIN_DOWNLOAD]);
				state = STATE_CARD_SLOT;

				break;

			case STATE_CARD_SLOT:
				cardSlotNumber = ByteUtils.unsignedByte(rawData[counter]);
				state = STATE_CARD_STATUS;

				break;

			case STATE_CARD_STATUS:
				cardStatus = ByteUtils.unsignedByte(rawData[counter]);
				state = STATE_CARD_NUMBER;

				break;

			case STATE_CARD_NUMBER:
				cardNumber = new String(rawData, counter,
						BLOCK_SIZES[STATE_CARD_NUMBER]).trim();
				state = STATE_ISSUE_FLAG;

				break;

			case STATE_ISSUE_FLAG:
				cardIssueFlag = (char) rawData[counter];
				state = STATE_RENEWAL_FLAG;

				break;

			case STATE_RENEWAL_FLAG:
				cardRenewalFlag = (char) rawData[counter];
				state = STATE_CONTROLLER_CODEPAGE;

				break;

			case STATE_CONTROLLER_CODEPAGE:
				this.controllerNameCodepage = ByteUtils
						.unsignedByte(rawData[counter]);
				state = STATE_CONTROLLER_NAME;

				break;

			case STATE_CONTROLLER_NAME:
				try {
					controllerName = CodePageStrings.decodeStringRange(
							rawData, counter, BLOCK_SIZES[STATE_CONTROLLER_NAME],
							(byte) this.controllerNameCodepage);
					controllerName = trimTrailing(controllerName).trim();
				} catch (Exception e) {
					throw new TachoParseException("DTCO_PARSING_ERR_CP");
				}

				state = STATE_LOCK_COUNT;

				break;

			case STATE_LOCK_COUNT:
				// The count is an unsigned byte from 0 to 255 and sets how many STATE_LOCKS passes
				// follow.
				loops = ByteUtils.unsignedByte(rawData[counter]);

				this.lockCount = loops;
				companyLocks = new ArrayList();

				state = STATE_LOCKS;

				break;

			case STATE_LOCKS:
				// one company lock per pass; the lock parser advances the counter itself
				if (loops != 0) {
					CompanyLock companyLock = null;

					loops--;

					companyLock = new CompanyLock();

					this.companyLocks.add(companyLock);

					tmp = companyLock.parse(rawData, counter);

					// Each lock must consume exactly 98 bytes. CompanyLock.parse returns less when
					// the array ends early, and that raises this error.
					if ((tmp - counter) != BLOCK_SIZES[STATE_LOCKS]) {
						throw new TachoParseException(
								"ERROR_PARSING_COMPANY_LOCK");
					}

					counter = tmp;

					if (loops == 0) {
						state = STATE_CONTROL_COUNT;
					}
				}

				// counter has already moved past the lock, so the size added at the bottom of the
				// loop must be 0. This also covers a count of zero, which moves straight to the
				// control count without consuming any bytes.
				oldState = STATE_END;

				if (loops == 0) {
					state = STATE_CONTROL_COUNT;
				}

				break;

			case STATE_CONTROL_COUNT:
				loops = ByteUtils.unsignedByte(rawData[counter]);

				// Counts above 20 abort the parse before the array is created.
				checkValueRange(state, loops);

				this.controlCount = loops;
				controlActivities = new DetailBlock[this.controlCount];

				state = STATE_CONTROLS;

				break;

			case STATE_CONTROLS:
				// one control activity per pass, stored from the end of the array
				if (loops != 0) {
					loops--;

					// With a count of 3, the first activity in the data goes to index 2 and the
					// last to index 0.
					this.controlActivities[loops] = new DetailBlock();
					tmp = this.controlActivities[loops].parse(rawData, counter);

					// Each control activity must consume exactly 31 bytes.
					if ((tmp - counter) != BLOCK_SIZES[STATE_CONTROLS]) {
						throw new TachoParseException(
								"ERROR_PARSING_CONTROL_ACTIVITIES");
					}

					counter = tmp;

					oldState = STATE_END;
				}

				// Also taken when the control count is 0. The state moves to the tail without
				// advancing counter.
				if (loops == 0) {
					oldState = STATE_END;
					state = STATE_TAIL;
					loops = 1;
				}

				break;

			case STATE_TAIL:
				// readData returns the number of bytes it consumed. It receives the euTacho flag
				// given to the constructor.
				counter += readData(rawData, counter, euTacho);

				oldState = STATE_END;
				state = STATE_END;

				break;

			default:
				break;
			}

			counter += BLOCK_SIZES[oldState];
		}

		// Reached when the array ends before the tail has been read.
		if (state != STATE_END) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}

		// Keeps only the bytes from pos to the end of the tail.
		this.rawData = new byte[counter - pos];
		System.arraycopy(rawData, pos, this.rawData, 0, counter - pos);

		parsed = true;

		// Returns the offset just past the block, so a caller can continue parsing from there.
		return counter;
	}
}
