/*
 * Parses one events-and-faults block from a byte array using a state machine. The first two bytes
 * must match SID_EVENTS_FAULTS and TREP_EVENTS_FAULTS. After them come four count-prefixed lists
 * of fixed-size records (DetailedRecord, EventRecord, FaultRecord, WorkshopRecord), with two
 * 4-byte values and one 1-byte value between the second and third lists, and a final state passes
 * the remainder to the inherited readData. Parsed values stay in instance fields for the getters,
 * and the consumed bytes are copied into rawData. List getters return an empty array for any list
 * that parse has not reached.
 */
package app.tacho.events;

import tacho.base.TachoBlock;
import app.tacho.records.DetailedRecord;
import app.tacho.records.EventRecord;
import app.tacho.records.FaultRecord;
import app.tacho.records.WorkshopRecord;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class EventsAndFaultsBlock extends TachoBlock {


	/**
	 * parse rejects any array shorter than this, measured over the whole array rather than from
	 * start.
	 */
	private final static int MIN_DATA_SIZE = 141;
	private static final int SID_EVENTS_FAULTS = 0x76; // 118
	private static final int TREP_EVENTS_FAULTS = 0x03; // 3

	/**
	 * State numbers index stateSizes: 0 is the SID byte, 1 the TREP byte, 2 the first count byte,
	 * and each list state after a count state reads one record per pass.
	 */
	private static final int STATE_COUNT_FIELD = 2;
	private static final int STATE_RECORD_SIZE = STATE_COUNT_FIELD + 1;
	private static final int STATE_FOUR = STATE_RECORD_SIZE + 1;
	private static final int STATE_FIVE = STATE_FOUR + 1;
	private static final int STATE_SIX = STATE_FIVE + 1;
	private static final int STATE_SEVEN = STATE_SIX + 1;
	private static final int STATE_EIGHT = STATE_SEVEN + 1;
	private static final int STATE_NINE = STATE_EIGHT + 1;
	private static final int STATE_TEN = STATE_NINE + 1;
	private static final int STATE_ELEVEN = STATE_TEN + 1;
	private static final int STATE_TWELVE = STATE_ELEVEN + 1;
	private static final int STATE_THIRTEEN = STATE_TWELVE + 1;
	private static final int STATE_END = STATE_THIRTEEN + 1;

	// Byte size per state; record states hold the size of a single record
	private final static int [] SIZE_TABLE_EU = { 1, 1, 1, 82, 1, 83, 4, 4, 1, 1, 31, 1, 98, 128, 0 };
	/**
	 * Entry 13 never moves position: STATE_THIRTEEN advances by readData's return value and then
	 * by the zero-sized STATE_END entry.
	 */
	private final static int [] SIZE_TABLE_NON_EU = { 1, 1, 1, 82, 1, 83, 4, 4, 1, 1, 31, 1, 98, 128, 0 };
	
	/**
	 * Per-instance size table chosen in the constructor from the EU flag; parse reads widths only
	 * from here.
	 */
	private int [] stateSizes;
	private int detailedRecordCount = 0;
	private int eventRecordCount = 0;
	/**
	 * Read from 4 bytes each in states six and seven.
	 */
	private long vuTimeAdjustment = 0;
	private long vuTimeAdjustmentOffset = 0;
	/**
	 * Taken from the 1-byte field in state eight; it does not size faultRecords.
	 */
	private int faultRecordCount = 0;
	/**
	 * Holds the count byte from state nine, which sizes faultRecords and is returned by
	 * getOverspeedingCount.
	 */
	private int workshopRecordCount = 0;
	/**
	 * Count byte from state eleven; it sizes workshopRecords and must lie in 0..6.
	 */
	private int timeAdjustmentCount = 0;

	private DetailedRecord[] detailedRecords;
	private EventRecord[] eventRecords;
	private FaultRecord[] faultRecords;
	private WorkshopRecord[] workshopRecords;

	/**
	 * Selects the size table by the EU flag, which is also passed to the superclass.
	 */
	public EventsAndFaultsBlock(boolean isEUTacho) {
		super(isEUTacho);
		if (isEUTacho) {
			stateSizes = copyIntArray(SIZE_TABLE_EU);
		} else {
			stateSizes = copyIntArray(SIZE_TABLE_NON_EU);
		}
	}

	/**
	 * Only valueId 0x0B is range-checked: it throws unless value is 0 through 6, so a count of 7
	 * fails and other ids pass untouched.
	 */
	private void checkTimeAdjustment(int valueId, long value) throws TachoParseException {
		if (valueId == 0x0B) {
			if (value < 0 || value > 6) {
				throw new TachoParseException("VALUE_NOOFVUTIMEADJ_OUT_OF_RANGE");
			}
		}
	}

	public long getVuTimeAdjustmentOffset() {
		return vuTimeAdjustmentOffset;
	}

	public long getVuTimeAdjustment() {
		return vuTimeAdjustment;
	}
	
	public int getFaultRecordCount() {
		return faultRecordCount;		
	}

	/**
	 * Returns the state-nine count byte, the same value that sized faultRecords.
	 */
	public int getOverspeedingCount() {
		return workshopRecordCount;
	}

	/**
	 * Returns the parsed array itself, or a new empty array if parse never allocated the event
	 * list; the other list getters follow the same pattern.
	 */
	public EventRecord[] getEventRecords() {
		EventRecord[] retVal;
		if (eventRecords != null) {
			retVal = eventRecords;
		} else {
			retVal = new EventRecord[0];
		}
		return retVal;
	}

	public DetailedRecord[] getDetailedRecords() {
		DetailedRecord[] retVal;
		if (detailedRecords != null) {
			retVal = detailedRecords;
		} else {
			retVal = new DetailedRecord[0];
		}
		return retVal;
	}
	
	public FaultRecord[] getFaultRecords() {
		FaultRecord[] retVal;
		if (faultRecords != null) {
			retVal = faultRecords;
		} else {
			retVal = new FaultRecord[0];
		}
		return retVal;
	}

	public WorkshopRecord[] getWorkshopRecords() {
		WorkshopRecord[] retVal;
		if (workshopRecords != null) {
			retVal = workshopRecords;
		} else {
			retVal = new WorkshopRecord[0];
		}
		return retVal;
	}

	/**
	 * Returns the absolute offset just past the block; on success rawData holds the bytes from
	 * start up to that offset and parsed is true.
	 */
	public int parse(byte[] data, int start) throws TachoParseException {

		int state = 0;
		int oldState = state;
		int position = start;
		// Multiplier for the bounds check: 1 for the header bytes, the remaining record count
		// inside a list state, and reset to 1 after the event list so states six to eight check
		// their own width.
		int stateLoops = 1;
		// Cleared first so a parse that throws leaves the block marked unparsed.
		parsed = false;
		
		if (data == null || data.length < MIN_DATA_SIZE) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}

		// Stops at STATE_END or when position reaches the end of the array, whichever comes first.
		while ((state != STATE_END) && (position < data.length)) {
			oldState = state;
			// Example: with 3 detailed records left at position 10, this needs 10 + 3 × 82 = 256
			// bytes, or it throws before any of them is read.
			if ((position + stateLoops * stateSizes[state]) > data.length) {
				throw new TachoParseException("DATASIZE_MISMATCH");
			}
			switch (state) {
				case 0:
					if (data[position] != SID_EVENTS_FAULTS) {
						throw new TachoParseException("WRONG_SID_FOR_EVENTS_AND_FAULTS_BLOCK");
					}
					state++;
					break;
				case 1:
					if (data[position] != TREP_EVENTS_FAULTS) {
						throw new TachoParseException("WRONG_TREP_FOR_EVENTS_AND_FAULTS_BLOCK");
					}
					state++;
					break;
				case STATE_COUNT_FIELD:
					// The one-byte count becomes both the array length and the loop counter for
					// STATE_RECORD_SIZE.
					stateLoops = ByteUtils.readInt(data, position,
							1);
					detailedRecordCount = stateLoops;
					detailedRecords = new DetailedRecord[detailedRecordCount];
					state++;
					break;
				case STATE_RECORD_SIZE:
					if (stateLoops != 0) {
						// Index count minus stateLoops fills the array in order: with a count of
						// 3, stateLoops 3, 2, 1 gives indexes 0, 1, 2.
						detailedRecords[detailedRecordCount - stateLoops] = new DetailedRecord();
						detailedRecords[detailedRecordCount - stateLoops]
								.parse(data, position);
						// The record's own return value is not used; position moves by
						// stateSizes[STATE_RECORD_SIZE], 82 bytes per record, at the bottom of the
						// loop.
						stateLoops--;
					} else {
						// Empty list: pointing oldState at STATE_END makes the position step zero,
						// so no bytes are consumed for records.
						oldState = STATE_END;
					}
					if (stateLoops == 0) {
						state = STATE_FOUR;
					}
					break;
				case STATE_FOUR:
					stateLoops = ByteUtils.readInt(data, position,
							1);
					eventRecordCount = stateLoops;
					eventRecords = new EventRecord[eventRecordCount];
					state++;
					break;
				case STATE_FIVE:
					if (stateLoops != 0) {
						eventRecords[eventRecordCount - stateLoops] = new EventRecord();
						eventRecords[eventRecordCount - stateLoops]
								.parse(data, position);
						stateLoops--;
					} else {
						oldState = STATE_END;
					}
					if (stateLoops == 0) {
						// Restores the multiplier so the bounds checks for the fixed-width fields
						// in states six to eight use their own size.
						stateLoops = 1;
						state = STATE_SIX;
					}
					break;
				case STATE_SIX:
					vuTimeAdjustment = ByteUtils
							.readLong(data, position, stateSizes[state]);
					state++;
					break;
				case STATE_SEVEN:
					vuTimeAdjustmentOffset = ByteUtils
							.readLong(data, position, stateSizes[state]);
					state++;
					break;
				case STATE_EIGHT:
					// This 1-byte value is only stored; the list that follows takes its length
					// from the next byte.
					faultRecordCount = ByteUtils
							.readInt(data, position, stateSizes[state]);
					state++;
					break;
				case STATE_NINE:
					stateLoops = ByteUtils
							.readInt(data, position, 1);
					workshopRecordCount = stateLoops;
					faultRecords = new FaultRecord[workshopRecordCount];
					state++;
					break;
				case STATE_TEN:
					if (stateLoops != 0) {
						faultRecords[workshopRecordCount - stateLoops] = new FaultRecord();
						faultRecords[workshopRecordCount - stateLoops]
								.parse(data, position);
						stateLoops--;
					} else {
						oldState = STATE_END;
					}
					if (stateLoops == 0) {
						state = STATE_ELEVEN;
					}
					break;
				case STATE_ELEVEN:
					stateLoops = ByteUtils
							.readInt(data, position, 1);
					timeAdjustmentCount = stateLoops;
					// The array is allocated before checkTimeAdjustment runs, so an out-of-range
					// count throws only after workshopRecords has been replaced.
					workshopRecords = new WorkshopRecord[timeAdjustmentCount];
					checkTimeAdjustment(0x0B, stateLoops);
					state++;
					break;
				case STATE_TWELVE:
					if (stateLoops != 0) {
						workshopRecords[timeAdjustmentCount - stateLoops] = new WorkshopRecord();
						workshopRecords[timeAdjustmentCount - stateLoops]
								.parse(data, position);
						stateLoops--;
					} else {
						oldState = STATE_END;
					}
					if (stateLoops == 0) {
						state = STATE_THIRTEEN;
					}
					break;
				case STATE_THIRTEEN:
					// readData's returned length is added here; the step at the bottom of the loop
					// then adds stateSizes[STATE_END], which is 0.
					position += readData(data, position, euTacho);
					oldState = STATE_END;
					state = STATE_END;
					break;

			} // switch
			position += stateSizes[oldState];
		} // while
		// Copies exactly the consumed range, from start up to the returned position.
		rawData = new byte[position - start];
		System.arraycopy(data, start, rawData, 0, (position - start));
		parsed = true;
		return position;
	}


}
