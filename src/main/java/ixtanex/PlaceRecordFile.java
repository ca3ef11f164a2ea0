package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import calibration6.PlaceRecord;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.TreeSet;
import records.Metered;
import parse.errors.TachoParseException;

/**
 * Parses a tagged elementary file of recordCount fixed-size place records, driven by a state
 * machine whose step sizes come from stateOffsets.
 */
public class PlaceRecordFile extends BaseParser {
	
	protected int tag2 = 0;
	protected int length2 = 0;
	private static final int BASE_SIZE = 846;	
	private int expectedSize = BASE_SIZE;
	private static final int TAG_ID = 1286;
	
	private static final int STATE_CHECK = 2;
	private static final int STATE_RECORDS = 3;
	private static final int STATE_END = 4;
	
	private int recordCount = 0;
	
	/**
	 * Bytes consumed after each state, indexed by state: tag 3, length 2, check 1, one record 10,
	 * end 0.
	 */
	private static final int[] stateOffsets = new int[] { 3, 2, 1, 10, 0 };
	
	protected Metered[] records;


	public static final PlaceRecordFile create(int multiplier) {
		
		PlaceRecordFile ixtaNex = new PlaceRecordFile();
		
		ixtaNex.setRecordCount(multiplier);
		
		return ixtaNex;
		
	}
	

	@Override
	public int getTag() {
		
		return tag2;
		
	}
	
	@Override
	public int getLength() {
		
		return length2;
		
	}
	
	@Override
	public int parse(byte[] data, int parseposition) throws TachoParseException {
		
		// expectedSize here is still the value set by create, 6 + 10 * multiplier, or BASE_SIZE if
		// create was not used.
		if(data == null || data.length < expectedSize)
			
			throw new TachoParseException("DATASIZE_MISMATCH");
		
		int position = parseposition;		
		
		int state = 0;
		int oldstate = state;
		
		boolean error = false;
		
		boolean checksum = false;
		
		int stateLoops = recordCount;
		
		/*
		 * Build the array to hold the records
		 * using the multiplier (recordCount)
		 */		
		
		records = new Metered[stateLoops];
		
		while(state != STATE_END && !error) {
			
			oldstate = state;
			
			switch(state) {
				case(STATE_CHECK): {
					
					state = STATE_RECORDS;
					
					break;
				}
				case(STATE_RECORDS): {
					
					if(stateLoops != 0) {
						
						// The index counts up from 0 as stateLoops counts down, so records fill in
						// file order.
						records[recordCount - stateLoops] = new PlaceRecord();
						
						( (PlaceRecord) records[recordCount - stateLoops] ).parse(data, position);
						
						stateLoops --;
						
					} else {
						
						// With no records left, the position is advanced by the end offset of 0
						// instead of a record's 10.
						oldstate = STATE_END;
						
					}
					
					if(stateLoops == 0)
						
						state = STATE_END;
					
					break;
				}				
				case(0): {
					
					tag2 = ByteUtils.readInt(data, position, 2);
					
					if(tag2 != TAG_ID)
						
						error = true;
					
					// A marker byte of 0x01 right after the tag switches parsing to the checksum
					// branch, which skips the payload.
					int checksumMarker			=	data[ position + 2 ];
					
					if(checksumMarker == 0x01)
						
						checksum = true;
					
					state = 1;
					
					break;
				}
				case (1):
				case (0xfe): {
					
					length2 = ByteUtils.readInt(data, position, 2);
					
					if(checksum)
						
						expectedSize = 133;
					
					else
						
						expectedSize = recordCount * stateOffsets[STATE_RECORDS] + 5 + 1;
					
					
					if( (length2 + 5) != expectedSize)
						
						error = true;
					
					if (checksum)
						
						state = 0xfd;
					
					else
						
						state = STATE_CHECK;
					
					break;
				}
				case (0xfd): {
					
					// Skips the whole checksum payload; oldstate is set to STATE_END so the loop
					// adds nothing more.
					position += length2;
					
					oldstate = STATE_END;
					
					state = STATE_END;
					
					break;
				}
				default: break;
				
			}
			
			// Advances by the size of the state just handled, not the state chosen next.
			position = position + stateOffsets[oldstate];
			
			if(error)
				
				throw new TachoParseException("TAG_OR_LENGTH_MISMATCH");
			
		}
		
		return position;		
		
	}
	
	private void setRecordCount(int multiplier) {
		
		recordCount = multiplier;
		
		// For example a multiplier of 4 needs at least 46 bytes before parsing starts.
		expectedSize = 6 + 10 * multiplier;
		
	}
	
	public Metered[] getRecords() {
		
		return this.records;
		
	}
	
	
	/**
	 * Get records for the day described in timeValue
	 * 
	 * time value is the date we need to find records for, in seconds.
	 * 
	 */
	
	
	
	/**
	 * 
	 * @param timeValue (timestamp value for day of interest in seconds since the epoch)
	 * @return the records whose time lies within that UTC day
	 */
	public Metered[] getRecordsForDay(long timeValue) {
		
		/*
		 * Create start and end Calendar controls
		 */
		Calendar calStartTime = new GregorianCalendar();
		calStartTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The record times are in seconds, so this converts them to milliseconds for Calendar.
		calStartTime.setTimeInMillis(timeValue * 1000);
		calStartTime.set(
				calStartTime.get(Calendar.YEAR),
				calStartTime.get(Calendar.MONTH),
				calStartTime.get(Calendar.DATE),
				0,
				0,
				0);
		Calendar calEndTime = (Calendar) calStartTime.clone();
		calEndTime.set(
				calEndTime.get(Calendar.YEAR),
				calEndTime.get(Calendar.MONTH),
				calEndTime.get(Calendar.DATE),
				23,
				59,
				59);
		
		/*
		 * Convert back to seconds
		 */
		
		long startTime	=	calStartTime.getTime().getTime() / 1000;
		long endTime	=	calEndTime.getTime().getTime() / 1000;
		
		ArrayList placeRecords = new ArrayList();
		
		for(int i=0;i<records.length;i++) {
			
			// The end bound is 23:59:59 and exclusive, so a record stamped exactly at that second
			// is not returned.
			if(records[i].getEntryTime() >= startTime
					&&
					records[i].getEntryTime() < endTime)
				
				placeRecords.add(records[i]);
			
		}
		
		Metered[] retVal = new Metered[placeRecords.size()];
		
		for(int i=0;i<placeRecords.size();i++)
			
			retVal[i] = (Metered) placeRecords.get(i);
		
		return retVal;
		
	}
	
	/**
	 * 
	 * @param month a time within the month of interest
	 * @return the UTC days of that month that have records
	 */

	public Collection getDaysInMonth(Calendar month) {
		
		Collection retVal = new TreeSet();
		
		long calStartValue=0,calEndValue=Long.MAX_VALUE;
		
		/*
		 * Determine start and end timestamps for this month
		 * 
		 */
		
		Calendar cal = new GregorianCalendar();
		
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(month.getTimeInMillis());
		
		cal.set(
				Calendar.DATE,
				1
				);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		calStartValue = cal.getTime().getTime();
		
		cal.set(
				Calendar.DATE,
				cal.getActualMaximum(Calendar.DATE)
				);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		
		calEndValue = cal.getTime().getTime();		
		
		
		/*
		 * Iterate the array of records to find which belongs to this month
		 * the timestamp in records and the cal we are iterating over are
		 * based in UTC.
		 * 
		 */
		
		for(int i=0;i<records.length;i++) {
			
			/*
			 * Here the line records[i].getEntryTime() will return the Timestamp
			 * value of the record created time loaded in the parsing process,
			 * and it will use UTC
			 * 
			 */
			
			long timeReal = records[i].getEntryTime() * 1000L;
			
			/*
			 * The idea here is simple:
			 * 
			 * Check if the real time of this record lies between the start
			 * and the end timestamp (both inclusive). We know that all leading
			 * numbers are UTC
			 * 
			 */
			
			if(timeReal >= calStartValue && timeReal <= calEndValue) {
				
				cal = new GregorianCalendar();
				
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Rounding down to a multiple of 86400000 ms gives midnight UTC of the record's day.
				cal.setTimeInMillis(alignToOffset(timeReal, 86400000L));
				
				retVal.add(cal);
				
			}
			
		}
		
		return retVal;
		
	}
	
	public Collection getMonths() {
		
		Hashtable monthGroups = new Hashtable();
		
		for(int i=0;i<records.length;i++) {
			
			/*
			 * The idea here is to transform the timestamp values into Calendar
			 * entities. This will give the advantage of acceding month and day
			 * values. 
			 */
			
			/*
			 * The record timestamp is in seconds, Calendar expects
			 * milliseconds, so it is multiplied by 1000.
			 */

			long timeReal = records[i].getEntryTime() * 1000L;
			
			// Records with a zero time are skipped so they do not show up as a month at the epoch.
			if(timeReal != 0) {
			
				Calendar cal = new GregorianCalendar();
				
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(alignToOffset(timeReal, 86400));
				
				cal.set(
						Calendar.DATE,
						cal.getActualMaximum(Calendar.DATE)
						);
				
				// Each month is stored under a "year/month" key, so many records in one month
				// leave one entry, set to its last day.
				monthGroups.put(Integer.toString(cal.get(Calendar.YEAR))
						+"/"
						+cal.get(Calendar.MONTH), cal);
			
			}
			
		}
		
		/*
		 * We need to sort the months values, otherwise the return
		 * will be a pseudo random order
		 */
		
		Collection retVal = new TreeSet();
		
		// The TreeSet sorts the Calendars by time.
		retVal.addAll(monthGroups.values());

	
		return retVal;
		
	}
	
	private long alignToOffset(long timeValue, long offset) {
		
		return (timeValue - (timeValue % offset));
		
	}
	
}
