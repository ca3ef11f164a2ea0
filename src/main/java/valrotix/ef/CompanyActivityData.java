/*
 * Parses a company activity file: a 2-byte tag checked against 0x050D plus one more byte, a 2-byte
 * length, a 2-byte activity total, then 46-byte records each parsed by CalibrationRecord. Records
 * are gathered in a TreeSet, so activities ends up ordered by activity time and then by position
 * in the file. The loop stops at the end of the data or at maxRecords, and the whole data length
 * must then have been consumed or parsing fails.
 */
package valrotix.ef;

import app.parse.BaseParser;
import bytes.ByteUtils;
import records2.CalibrationRecord;
import records2.CalibrationRecordView;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Logger;
import parse.errors.TachoParseException;

/**
 * This class contains the parser for the ef_company_activity_data file of the tacho card 
 * Linked to card file via valrotix/file/DownloadedCardFile.java
 * */
public class CompanyActivityData extends BaseParser {

    private static final String className = CompanyActivityData.class.getName();

    private Logger logger = Logger.getLogger(CompanyActivityData.className);

    private static final int headerTag = 0x050D;

    private static final int stateCount = 2;

    private static final int stateLength = 3;

    private static final int stateDone = 4;

    /**
     * Bytes advanced after each state: 3 for the tag and the byte after it, 2 for length, 2 for
     * the total, 46 per record; the header 3 + 2 + 2 equals minLength 7.
     */
    private static final int[] stateLengths = { stateLength, stateCount, 2, 46 };

    /** Minimum length of the data */
    private static final int minLength = 7;

    /** Size of a record */
    private static final int recordLength = 46;

    public int recordCount = 0;

    public int activityTotal = 0;

    protected int maxRecords = 0;

    /**
     * Stays empty until a parse succeeds; a failed parse throws before the reassignment, leaving
     * the previous array in place.
     */
    CalibrationRecordView[] activities = new CalibrationRecordView[0];

    /**
     * EfCompanyActivityData constructor
     */
    public CompanyActivityData(int maxActivityRecords) {
	logger.entering(className, "EfCompanyActivityData");
	maxRecords = maxActivityRecords;
	logger.exiting(className, "EfCompanyActivityData");
    }

    /**
     * @return the activities
     */
    public CalibrationRecordView[] getActivities() {
	return activities;
    }

    /**
     * @param idx record index
     * @return specific activity
     */
    public CalibrationRecordView getActivity(int idx) {
	return activities[idx];
    }

    /**
     * @return the total activities in card
     */
    public int getActivityTotal() {
	return activityTotal;
    }

    /**
     * @return the activities list count
     */
    public int getActivityCount() {
	int retVal = activities.length;
	return retVal;
    }

    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException {
	int state = 0;
	int oldstate = 0;
	int position = parseposition;
	boolean error = false;

	// check size of data
	if ((data.length - minLength) % recordLength > maxRecords) {
	    throw new TachoParseException("DATASIZE_MISMATCH");
	}

	TreeSet tempCompanyActivityData = new TreeSet();
	int index = 0;
	// parse data
	while ((state != stateDone) && (!error)) {
	    oldstate = state;
	    switch (state) {
	    case 0:
		tag = ByteUtils.readInt(data, position, 2);
		if (tag != headerTag) {
		    error = true;
		}
		state = 1;
		break;
	    case 1:
		length = ByteUtils.readInt(data, position, 2);

		// Bytes after the 7-byte header must split into whole 46-byte records: 99 bytes leave 92 =
		// 2 × 46, while 100 bytes leave a remainder of 1 and set error.
		if ((data.length - minLength) % recordLength != 0) {
		    error = true;
		}
		state = 2;
		break;

	    case 2:
		// Stored as read from the file; it is not compared with the number of records parsed.
		activityTotal = ByteUtils.readInt(data, position, stateLengths[state]);
		state = 3;
		break;

	    case 3:
		// The running index gives each record its file order, which breaks ties between equal
		// activity times in the TreeSet.
		CalibrationRecord companyActivityRecord = new CalibrationRecord(index++);
		companyActivityRecord.parse(data, position, position + recordLength);

		tempCompanyActivityData.add(companyActivityRecord);

		// position is still the start of the current record, so position + 46 is its end; with 99
		// bytes the record at 53 ends at 99 and stops the loop. Reaching maxRecords also stops it,
		// and at least one record is always parsed.
		if ((position + recordLength < data.length) && (tempCompanyActivityData.size() < maxRecords)) {
		    state = 3;
		} else {
		    state = 4;
		}
		break;
	    default:
		break;
	    }

	    position = position + stateLengths[oldstate];
	}

	// Both the error flag and an early stop at maxRecords show up here, since either leaves
	// position short of data.length.
	if (position != data.length) {
	    tempCompanyActivityData.clear();
	    throw new TachoParseException("DATASIZE_MISMATCH");
	}

	// copy data into final location
	activities = new CalibrationRecordView[tempCompanyActivityData.size()];
	// Iteration follows the TreeSet order, so activities[0] holds the earliest activity time.
	Iterator it = tempCompanyActivityData.iterator();
	int i = 0;
	while (it.hasNext()) {
	    activities[i] = (CalibrationRecordView) it.next();
	    i++;
	}

	return position;
    }
}
