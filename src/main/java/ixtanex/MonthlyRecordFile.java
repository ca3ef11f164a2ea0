package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import calibration6.MonthlyRecord;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.TreeSet;
import records.Indexed;
import parse.errors.TachoParseException;

/**
 * Parses a tagged file of 31-byte monthly records.
 */
public class MonthlyRecordFile extends BaseParser {
	
	protected int tag4 = 0;
	protected int length4 = 0;
	private static final int BASE_SIZE = 2611;	
	private int expectedSize = BASE_SIZE;
	private static final int TAG_ID = 1285;
	
	private static final int STATE_CHECK = 2;
	private static final int STATE_RECORDS = 3;
	private static final int STATE_END = 4;

	private int recordCount = 0;	
	
	/**
	 * Step sizes per state: tag 3, length 2, check 2, one record 31, end 0.
	 */
	private static final int[] stateOffsets = new int[] { 3, 2, 2, 31, 0 };

	Indexed[] records;
	
	public static final MonthlyRecordFile create(int multiplier) {
		
		MonthlyRecordFile ixtaNex = new MonthlyRecordFile();
		
		ixtaNex.setRecordCount(multiplier);
		
		return ixtaNex;
		
	}	

	@Override
	public int getTag() {
		
		return tag4;
		
	}
	
	@Override
	public int getLength() {
		
		return length4;
		
	}
	
	@Override
	public int parse(byte[] data, int parseposition) throws TachoParseException {
		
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
		
		records = new Indexed[stateLoops];
		
		while(state != STATE_END && !error) {
			
			oldstate = state;
			
			switch(state) {
				case(STATE_CHECK): {
					
					state = STATE_RECORDS;
					
					break;
				}
				case(STATE_RECORDS): {

					if(stateLoops != 0) {
						
						records[recordCount - stateLoops] = new MonthlyRecord();
						
						( (MonthlyRecord) records[recordCount - stateLoops] ).parse(data, position);
						
						stateLoops --;
						
					} else {
						
						oldstate = STATE_END;
						
					}
					
					if(stateLoops == 0)
						
						state = STATE_END;
					
					break;
				}				
				case(0): {
					
					tag4 = ByteUtils.readInt(data, position, 2);
					
					if(tag4 != TAG_ID)
						
						error = true;
					
					int checksumMarker			=	data[ position + 2 ];
					
					if(checksumMarker == 0x01)
						
						checksum = true;
					
					state = 1;
					
					break;
				}
				case (1):
				case (0xfe): {
					
					length4 = ByteUtils.readInt(data, position, 2);
					
					if(checksum)
						
						expectedSize = 133;
					
					else
						
						expectedSize = recordCount * stateOffsets[STATE_RECORDS] + 5 + 2;
					
					if( (length4 + 5) != expectedSize)
						
						error = true;
					
					if(checksum)
						
						state = 0xfd;
					
					else
						
						state = STATE_CHECK;
					
					break;
				}
				case (0xfd): {
					
					records = new Indexed[0];
					
					position += length4;
					
					oldstate = STATE_END;
					
					state = STATE_END;
					
					break;
				}
				default: break;
				
			}
			
			// Advances by the size of the state just handled; STATE_CHECK skips 2 bytes.
			position = position + stateOffsets[oldstate];
			
		}
		
		return position;
		
	}
	
	private void setRecordCount(int multiplier) {
		
		recordCount = multiplier;
		
		// For example a multiplier of 2 needs at least 68 bytes before parsing starts.
		expectedSize = 6 + 31 * multiplier;
		
	}
	
	public Indexed[] getVehicleRecords() {
		
		return records;
		
	}
	
	public Collection getDaysInMonth(Calendar month) {
		
		Collection retVal = new TreeSet();
		
		long calStartValue=0,calEndValue=Long.MAX_VALUE;
		
		/*
		 * Determine start and end timestamps for this month
		 * 
		 */
		
		Calendar cal = new GregorianCalendar();
		
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
		
		cal.set(
				Calendar.DATE,
				1
				);
		
		calStartValue = cal.getTime().getTime();
		
		cal.set(
				Calendar.DATE,
				cal.getActualMaximum(Calendar.DATE)
				);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		
		// The month end is the last millisecond of the last day of the month.
		calEndValue = cal.getTime().getTime();		
		
		
		/*
		 * Iterate the array of records to find which belongs to this month
		 * the timestamp in records and the cal we are iterating over are
		 * based in UTC.
		 * 
		 */
		
		for(int i=0;i<records.length;i++) {
			
			/*
			 * Here the line records[i].getVehicleFirstUse() will return the Timestamp
			 * value of the record created time loaded in the parsing process,
			 * and it will use UTC
			 * 
			 */
			
			long timeReal = records[i].getVehicleFirstUse() * 1000L;
			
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
				// Each Calendar keeps the record's exact time, so two records on one day give two
				// entries.
				cal.setTimeInMillis(timeReal);
				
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
			
			long timeReal = records[i].getVehicleFirstUse() * 1000L;
			
			// Records with a zero time are not skipped here, so they count as a month at the
			// epoch.
			Calendar cal = new GregorianCalendar();
			
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			
			cal.set(
					Calendar.DATE,
					cal.getActualMaximum(Calendar.DATE)
					);
			
			monthGroups.put(Integer.toString(cal.get(Calendar.YEAR))
					+"/"
					+cal.get(Calendar.MONTH), cal);
			
		}
		
		Collection retVal = new TreeSet();
		
		retVal.addAll(monthGroups.values());
		
		return retVal;
		
	}
	
}
