package ixtanex;

import bytes.ByteUtils;
import calibration6.ActivityRecord;
import parse.errors.TachoParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.TreeSet;
import records.Timed;
import app.parse.BaseParser;

public class ActivityFile extends BaseParser {
	/** Tag of this EF */
	protected int fileId = 0x0000;
	
	protected int fileLength = 0x0000;
	
	/** Length of the file including header (without checksum) */
	private static final int INITIAL_DATA_LENGTH = 0x0005;
	private int dataLength = INITIAL_DATA_LENGTH;
	
    /** Tag for the elementary file */
    private static final int FILE_TAG = 0x0522;

    /** STATES */
    private static final int STATE_STEPS_COUNT = 2;
    private static final int STATE_END      = 3;

        /** Steps between states (define how many bytes to read) */
    private static final int[] STATE_STEPS = {3,STATE_STEPS_COUNT,5/*RECORD*/,0/*STATE_END*/};

    /** Link to the ActivityRecords */
    protected Timed[] records;

    /** Number of records to use */
    protected int recordCount = 56;

    /**
     * Constructor used to init the array
     */
    public ActivityFile(int noOfRecords) {
        this.recordCount = noOfRecords;
        // For example, 56 records give 56 * 5 + 5 = 285 bytes.
        this.dataLength = noOfRecords * 5 + 5/*HEADER*/;
    }
	
	public static final ActivityFile create(int noOfRecords) {
		ActivityFile ixtaNex = new ActivityFile(noOfRecords);
        return ixtaNex;
    }
	
	@Override
	public int getTag() {
		return this.fileId;
	}
	
	@Override
	public int getLength() {
		return this.fileLength;
	}
	
	@Override
	public int parse(byte[] data, int parseposition)
        throws TachoParseException
    {
        if((data == null) || (data.length < dataLength)) {
            throw new TachoParseException ("DATASIZE_MISMATCH");
        }

        boolean error = false;
        int state = 0;
        int oldstate = state;
        int position = parseposition;
        boolean checksum = false;

        /** Dynamic stateloops */
        int stateLoops = this.recordCount;

		// Initialize record array!!
		this.records =  new Timed[stateLoops];

        while((state != STATE_END) && (!error)) {
            oldstate = state;
            switch(state) {
                case 0:
        		this.fileId = ByteUtils.readInt(data, position, 2);
        		if((this.fileId != FILE_TAG))
        		    error = true;
        		if (data[position+2] == 0x01)
        		    checksum = true;
        		state = 1;
        		break;
                case 1:
                case 0xFE:
        		this.fileLength = ByteUtils.readInt(data, position, STATE_STEPS[1]);
                // Without the checksum flag, dataLength keeps the value set by the constructor.
                if (checksum)
        			dataLength = 133;
        		if((this.fileLength+5) != dataLength)
        		    error = true;
                if (checksum)
                	state = 0xFD;
                else
                	state = 2;
                break;
                case 2:
					// Decrement line counter
					if (stateLoops != 0) {
						// The slot index runs from 0 up to recordCount - 1; after the checksum
						// branch, slots stay null.
						records[(this.recordCount - stateLoops)] = new ActivityRecord();
						((ActivityRecord)records[(this.recordCount - stateLoops)]).parse(data, position);
						stateLoops--;
					}
					else {
						oldstate = STATE_END;
					}
					if(stateLoops == 0)
						state = STATE_END;
					break;
        	case 0xFD:
                // checksum is not verified, skip the data
        			position += this.fileLength;
        			oldstate = STATE_END;
        			state = STATE_END;
        			break;
                default:
                    break;
            }
            position += STATE_STEPS[oldstate];
        }
        
        if (error)
            throw new TachoParseException ("HEADER_MISMATCH");
        return position;
    }

    /**
     * Get all the parsed records
     */
    public Timed[] getRecords() {
        ArrayList tempList = new ArrayList();
        // Only non null entries
        for(int i=0;i<this.records.length;i++) {
            // Null slots left by a short or skipped parse are dropped.
            if(records[i] != null)
                tempList.add(records[i]);
        }
        // Put the records into the retVal
        Timed[] retVal = new Timed[tempList.size()];
        for(int i=0;i<retVal.length;i++) {
            retVal[i] = (Timed)tempList.get(i);
        }
        return retVal;
    }

    /**
     * Get all the records for the given date
     * @param timeValue Time in seconds (UTC) within the wanted day
     * @return Array of records, empty if no records found
     */
    public Timed[] getRecordsForDay(long timeValue) {
    	Calendar calStartTime = new GregorianCalendar();
        calStartTime.setTimeZone(TimeZone.getTimeZone("UTC"));
    	// Timestamps are in seconds, while Calendar works in milliseconds.
    	calStartTime.setTimeInMillis(timeValue*1000);

    	// set clock to zero to get equality regarding the day, month and year
    	calStartTime.set(calStartTime.get(Calendar.YEAR), calStartTime.get(Calendar.MONTH),
    		calStartTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

 		// Calculate and set enddate to the last second of the same day
 		Calendar calEndTime = (Calendar)calStartTime.clone();
 		// The end is 23:59:59 and the comparison below is strict, so records in the day's last
 		// second are excluded.
 		calEndTime.set(calEndTime.get(Calendar.YEAR), calEndTime.get(Calendar.MONTH),
    		calEndTime.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        long startTime = calStartTime.getTime().getTime() / 1000;
        long endTime = calEndTime.getTime().getTime() / 1000;

        ArrayList placeRecords = new ArrayList();
        for(int i=0;i<this.records.length;i++) {
            if((records[i] != null)&&(records[i].getTimestamp() >= startTime)&&(records[i].getTimestamp() < endTime))
                placeRecords.add(records[i]);
        }
        // Put the records into the retVal
        Timed[] retVal = new Timed[placeRecords.size()];
        for(int i=0;i<placeRecords.size();i++) {
            retVal[i] = (Timed)placeRecords.get(i);
        }
        return retVal;
    }

    /**
     * Get a collection for all the days, having a record stored for this month
     * @param month Calendar set to a date in the wanted month
     * @return Collection of GregorianCalendar objects, set to the start of each day (UTC)
     */
    public Collection getRecordDates(Calendar month) {
    	Collection retVal = new TreeSet();

    	// Calculate borders
    	long calStartValue = 0;
    	long calEndValue = Long.MAX_VALUE;

    	Calendar cal = new GregorianCalendar();
    	cal.setTimeZone(TimeZone.getTimeZone("UTC"));
    	cal.setTimeInMillis(month.getTimeInMillis());
    	cal.set(Calendar.DAY_OF_MONTH, 1);
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	// The start is midnight of the first day; the end is the last millisecond of the last day.
    	calStartValue = cal.getTime().getTime();

    	cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    	cal.set(Calendar.HOUR_OF_DAY, 23);
    	cal.set(Calendar.MINUTE, 59);
    	cal.set(Calendar.SECOND, 59);
    	cal.set(Calendar.MILLISECOND, 999);
    	calEndValue = cal.getTime().getTime();

    	for(int i=0;i<this.records.length;i++) {

			long timeReal = 0;
			if(records[i] != null)
            	timeReal = records[i].getTimestamp() * 1000;

			// Null slots give 0 and are skipped unless the month range includes the epoch.
			if((timeReal >= calStartValue)&&(timeReal <= calEndValue)) {
				cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Truncates to UTC midnight, since each day is exactly 86400000 ms in UTC; equal
				// days then collapse in the TreeSet.
				cal.setTimeInMillis(alignToInterval(timeReal, 86400000L));
                retVal.add(cal);
			}
		}

    	return retVal;
    }

    /**
     * Get dates of month ends, in which there are activity records
     */
    public Collection getMonthEndDates() {

    	Hashtable monthGroups = new Hashtable();

    	for(int i=0; i < this.records.length; i++) {

			long timeReal = 0;
			if(records[i] != null)
            	timeReal = records[i].getTimestamp() * 1000;

			if(timeReal != 0) {
	    		Calendar cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(alignToInterval(timeReal, 86400000L));
				cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				// The key is the year and 0-based month, so each month keeps only the last
				// calendar put for it.
				monthGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH), cal);
			}
		}

		Collection retVal = new TreeSet();

		retVal.addAll(monthGroups.values());

    	return retVal;
    }

    // Round down to a multiple of offset
    private long alignToInterval (long timeValue, long offset) {
        // For example, 90000000 with an offset of 86400000 gives 86400000. A negative value rounds
        // toward zero.
        return timeValue - (timeValue % offset);
    }
}
