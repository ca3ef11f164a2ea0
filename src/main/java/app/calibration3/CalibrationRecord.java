/*
 * Decodes one fixed 46-byte record into typed fields and exposes them through
 * CalibrationRecordInfo. parseRecord runs a state machine in which each state reads one field at
 * the current position and then advances by that field's entry in fieldSizes, so the state order
 * and fieldSizes must stay aligned. Records sort by timestamp and then by the index given at
 * construction, which keeps parse order among records with equal timestamps.
 */
package app.calibration3;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;

import java.util.logging.Logger;

public class CalibrationRecord implements CalibrationRecordInfo, Comparable{

    private static final String className = CalibrationRecord.class.getName();
    private Logger logger = Logger.getLogger(className);
	
	/**
	 * Equals the sum of fieldSizes: 1+4+1+1+16+1+14+4+4 = 46.
	 */
	private static final int RECORD_SIZE = 46;
	
	/**
	 * Each state value doubles as the index of its field in fieldSizes.
	 */
	private static final int STATE_RECORD_TYPE = 0;
	private static final int STATE_TIMESTAMP = 1;
	private static final int STATE_SLOT = 2;
	private static final int STATE_FLAG = 3;
	private static final int STATE_DEVICE_NAME = 4;
	private static final int STATE_STATUS = 5;
	private static final int STATE_TEXT = 6;
	private static final int STATE_START = 7;
	private static final int STATE_END = 8;

	private static final int STATE_DONE = 9;
	
	int recordType = 0;
	long timestamp = 0;
	int slotIndex = 0;
	int flag = 0;
	String deviceName = "";
	int status = 0;
	byte textType = 0;
	String text = "";
	long startValue = 0;
	long endValue=0;
	/**
	 * Tie-breaker for records with equal timestamps; set only by the constructor.
	 */
	int index = 0;
	
	int[] fieldSizes = {1, 4, 1, 1, 16, 1, 14, 4, 4};
	
	/** Creates a new instance of CalibrationRecord */
	public CalibrationRecord(int index) {
		logger.entering(className,"CalibrationRecord");
		this.index = index;
		logger.exiting(className,"CalibrationRecord");
	}
	
	/**
	 * Orders by timestamp, then by index: two records both at timestamp 100 with indexes 2 and 5
	 * give -1 for the first against the second.
	 */
	public int compareRecords(CalibrationRecord companyActivityRecord) {
		int retVal = 0;
		if (this.timestamp < companyActivityRecord.timestamp) retVal = -1;
		else if (this.timestamp > companyActivityRecord.timestamp) retVal = 1;
		else { if(this.index < companyActivityRecord.index) retVal = -1; else retVal=1;}
		
		return retVal;		
	}
 
	@Override
	public int getFlag() {
		return flag;
	}

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public int getSlotIndex() {
		return slotIndex;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int getRecordType() {
		return recordType;
	}

	public int[] getFieldSizes() {
		return fieldSizes;
	}
	
	@Override
	public long getStartValue() {
		return startValue;
	}

	@Override
	public long getEndValue() {
		return endValue;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public byte getTextType() {
		return textType;
	}

	@Override
	public int getStatus() {
		return status;
	}
	
	public void parseRecord(byte[] data, int start, int end) throws TachoParseException {
		logger.entering(className,"parseData");
		
		int state = 0;
		int oldstate=state;
		int position = start;
				
		// Needs 46 bytes between start and end; with start 0 the fields begin at offsets 0, 1, 5,
		// 6, 7, 23, 24, 38 and 42, and the last one ends at 46.
		if(start + RECORD_SIZE > end) throw new TachoParseException("TO_LESS_DATA");            
	                
		while((state != STATE_DONE)) {           	
			oldstate = state;
			switch(state) {
				case STATE_RECORD_TYPE:
					recordType = ByteUtils.unsignedByte(data[position]);
					state = STATE_TIMESTAMP;
					break;
				case STATE_TIMESTAMP:
					timestamp = ByteUtils.readLong(data, position, fieldSizes[state]);
					state = STATE_SLOT;
					break;
				case STATE_SLOT:
					slotIndex = ByteUtils.unsignedByte(data[position]);
					state = STATE_FLAG;
					break;
				case STATE_FLAG:
					flag = ByteUtils.unsignedByte(data[position]);
					state = STATE_DEVICE_NAME;
					break;
				case STATE_DEVICE_NAME:
					deviceName = ByteUtils.readString(data, position, fieldSizes[state]);
					state = STATE_STATUS;
					break;
				case STATE_STATUS:
					status = ByteUtils.unsignedByte(data[position]);
					state = STATE_TEXT;
					break;
				case STATE_TEXT:
					// The first byte of the 14-byte text field is a code-page selector, kept raw,
					// so only the remaining 13 bytes are decoded as text.
					textType = data[position]; 
					text = CodePageStrings.decodeStringRange(data, position + 1, fieldSizes[state]-1, textType);
					state = STATE_START;
					break;
				case STATE_START:
					startValue = ByteUtils.readLong(data, position, fieldSizes[state]);
					state = STATE_END;
					break;
				case STATE_END:
					endValue = ByteUtils.readLong(data, position, fieldSizes[state]);
					state = STATE_DONE;
					break;
				case STATE_DONE:
					break;
				default:
					throw new TachoParseException("INTERNAL_PARSING_ERROR");
			}
			// Advances by the size of the field just read, using oldstate because state already
			// names the next field.
			position += fieldSizes[oldstate];
		}
		
		logger.exiting(className,"parseData");
	}

	@Override
	public int compareTo(Object other) {
		// Throws ClassCastException when other is not a CalibrationRecord.
		return compareRecords((CalibrationRecord)other);
	}
}
