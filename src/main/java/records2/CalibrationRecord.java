package records2;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import java.util.logging.Logger;
import parse.errors.TachoParseException;

/**
 * Defines a single record of the company activity data file
 */
public class CalibrationRecord implements CalibrationRecordView, Comparable {
    private static final String className = CalibrationRecord.class.getName();

    private Logger logger = Logger.getLogger(CalibrationRecord.className);

    /**
     * Record size, which must equal the sum of dataLengths: 1+4+1+1+16+1+14+4+4 = 46.
     */
    private static final int recordLength = 46;

    private static final int stateActivityType = 0;

    private static final int stateActivityTime = 1;

    private static final int stateCardType = 2;

    private static final int stateIssuingState = 3;

    private static final int stateCardNumber = 4;

    private static final int stateVrnNation = 5;

    private static final int stateVrn = 6;

    private static final int statePeriodBegin = 7;

    private static final int statePeriodEnd = 8;

    private static final int stateEnd = 9;

    /** Type of activity */
    int activityType = 0;

    /** Timestamp of activity */
    long activityTime = 0;

    /** Card type */
    int cardType = 0;

    /** Country id of owner */
    int issuingMemberState = 0;

    /** Card number */
    String cardNumber = "";

    /** Country id of vrn owner */
    int vrnNation = 0;

    /** Codepage of vrn string */
    byte vrnCodepage = 0;

    /** Vehicle registration number */
    String vrn = "";

    /** Download of start period */
    long downloadPeriodBegin = 0;

    /** Download of end period */
    long downloadPeriodEnd = 0;

    /** Order of records in original file */
    int recordIndex = 0;

    /** Lengths of the data elements */
    int[] dataLengths = { 1, 4, 1, 1, 16, 1, 14, 4, 4 };

    /**
     * Creates an instance of CompanyActivityRecord
     */
    public CalibrationRecord(int index) {
	logger.entering(className, "CalibrationRecord");
	// Breaks ties between equal activity times so TreeSet keeps both records.
	recordIndex = index;
	logger.exiting(className, "CalibrationRecord");
    }

    /**
     * Compares two company activity records.
     * 
     * activityTime is used first, then the order of the original file is used.
     * 
     * @param companyActivityRecord
     *            Record to compare with
     * @return before = -1, after = 1
     */
    public int compareRecords(CalibrationRecord companyActivityRecord) {
	// Returns 0 only for the same record, so TreeSet treats no two distinct records as equal
	// and drops none as duplicates.
	int retVal = 0;

	if (this.activityTime < companyActivityRecord.activityTime) {
	    retVal = -1;
	} else if (this.activityTime > companyActivityRecord.activityTime) {
	    retVal = 1;
	} else {
	    // if activityTime is equal, the record that comes first in the
	    // original file is before
	    if (this == companyActivityRecord) {
		retVal = 0;
	    } else if (this.recordIndex < companyActivityRecord.recordIndex) {
		retVal = -1;
	    } else {
		retVal = 1;
	    }
	}

	return retVal;
    }

    /**
     * @return the issuingMemberState
     */
    @Override
    public int getIssuingMemberState() {
	return issuingMemberState;
    }

    /**
     * @return the cardNumber
     */
    @Override
    public String getCardNumber() {
	return cardNumber;
    }

    /**
     * @return the cardType
     */
    @Override
    public int getCardType() {
	return cardType;
    }

    /**
     * @return the activityTime
     */
    @Override
    public long getActivityTime() {
	return activityTime;
    }

    /**
     * @return the activityType
     */
    @Override
    public int getActivityType() {
	return activityType;
    }

    /**
     * @return the dataLengths
     */
    public int[] getDataLengths() {
	// Returns the live array, so changes by the caller affect later parses.
	return dataLengths;
    }

    /**
     * @return the downloadPeriodBegin
     */
    @Override
    public long getDownloadPeriodBegin() {
	return downloadPeriodBegin;
    }

    /**
     * @return the downloadPeriodEnd
     */
    @Override
    public long getDownloadPeriodEnd() {
	return downloadPeriodEnd;
    }

    /**
     * @return the vrn
     */
    @Override
    public String getVrn() {
	return vrn;
    }

    /**
     * @return the vrnCodepage
     */
    @Override
    public byte getVrnCodepage() {
	return vrnCodepage;
    }

    /**
     * @return the vrnNation
     */
    @Override
    public int getVrnNation() {
	return vrnNation;
    }

    /**
     * Parses one record from data, starting at parseposition.
     * 
     * @param parseposition start of the record
     * @param end end of the available data
     * @throws TachoParseException if less than a record is available
     */
    public void parse(byte[] data, int parseposition, int end) throws TachoParseException {
	logger.entering(className, "parseData");
	int state = 0;
	int oldstate = 0;
	int position = parseposition;

	if (parseposition + recordLength > end) {
	    throw new TachoParseException("TO_LESS_DATA");
	}

	while (state != stateEnd) {
	    oldstate = state;
	    switch (state) {

	    case stateActivityType:
		// Single-byte fields are read unsigned, giving 0 to 255.
		activityType = (int) ByteUtils.unsignedByte(data[position]);
		state = stateActivityTime;
		break;

	    case stateActivityTime:
		activityTime = (long) ByteUtils.readLong(data, position, dataLengths[state]);
		state = stateCardType;
		break;

	    case stateCardType:
		cardType = (int) ByteUtils.unsignedByte(data[position]);
		state = stateIssuingState;
		break;

	    case stateIssuingState:
		issuingMemberState = (int) ByteUtils.unsignedByte(data[position]);
		state = stateCardNumber;
		break;

	    case stateCardNumber:
		cardNumber = ByteUtils.readString(data, position, dataLengths[state]);
		state = stateVrnNation;
		break;

	    case stateVrnNation:
		vrnNation = (int) ByteUtils.unsignedByte(data[position]);
		state = stateVrn;
		break;

	    case stateVrn:
		vrnCodepage = data[position];
		// The first byte picks the codepage used to decode the remaining 13 bytes.
		vrn = CodePageStrings.decodeStringRange(data, position + 1, dataLengths[state] - 1, vrnCodepage);
		state = statePeriodBegin;
		break;

	    case statePeriodBegin:
		downloadPeriodBegin = (long) ByteUtils.readLong(data, position, dataLengths[state]);
		state = statePeriodEnd;
		break;

	    case statePeriodEnd:
		downloadPeriodEnd = (long) ByteUtils.readLong(data, position, dataLengths[state]);
		state = stateEnd;
		break;

	    case stateEnd:
		break;

	    default:
		throw new TachoParseException("INTERNAL_PARSING_ERROR");
	    }

	    // Advances by the length of the field just read.
	    position = position + dataLengths[oldstate];
	}
	logger.exiting(className, "parseData");
    }

    /**
     * @param cardIssuingMemberState
     *            the cardIssuingMemberState to set
     */
    public void setIssuingMemberState(int cardIssuingMemberState) {
	this.issuingMemberState = cardIssuingMemberState;
    }

    /**
     * @param cardNumber
     *            the cardNumber to set
     */
    public void setCardNumber(String cardNumber) {
	this.cardNumber = cardNumber;
    }

    /**
     * @param cardType
     *            the cardType to set
     */
    public void setCardType(int cardType) {
	this.cardType = cardType;
    }

    /**
     * @param companyActivityTime
     *            the companyActivityTime to set
     */
    public void setActivityTime(long companyActivityTime) {
	this.activityTime = companyActivityTime;
    }

    /**
     * @param companyActivityType
     *            the companyActivityType to set
     */
    public void setActivityType(int companyActivityType) {
	this.activityType = companyActivityType;
    }

    /**
     * @param datalen
     *            the dataLengths to set
     */
    public void setDataLengths(int[] datalen) {
	// Stores the array as given; its lengths must still total the 46 bytes that parse checks.
	this.dataLengths = datalen;
    }

    /**
     * @param downloadPeriodBegin
     *            the downloadPeriodBegin to set
     */
    public void setDownloadPeriodBegin(long downloadPeriodBegin) {
	this.downloadPeriodBegin = downloadPeriodBegin;
    }

    /**
     * @param downloadPeriodEnd
     *            the downloadPeriodEnd to set
     */
    public void setDownloadPeriodEnd(long downloadPeriodEnd) {
	this.downloadPeriodEnd = downloadPeriodEnd;
    }

    /**
     * @param vrn
     *            the vrn to set
     */
    public void setVrn(String vrn) {
	this.vrn = vrn;
    }

    /**
     * @param vrnCodepage
     *            the vrnCodepage to set
     */
    public void setVrnCodepage(byte vrnCodepage) {
	this.vrnCodepage = vrnCodepage;
    }

    /**
     * @param vrnNation
     *            the vrnNation to set
     */
    public void setVrnNation(int vrnNation) {
	this.vrnNation = vrnNation;
    }

    @Override
    public int compareTo(Object companyRecord) {
	// Throws ClassCastException for any other type; ordering is by activity time, then record
	// index.
	return this.compareRecords((CalibrationRecord) companyRecord);
    }

}
