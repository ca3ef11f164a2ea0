/*
 * Decodes one fixed-layout record of sixteen fields, 82 bytes in total, from a byte array at a
 * given offset. parse walks the field states in order, reads STATE_SIZES[state] bytes at each,
 * stores the value in a protected field and advances position by that width, and the getters then
 * return the stored values. Single bytes go through ByteUtils.unsignedByte and the two 4-byte
 * fields through readLong. The four 16-byte texts are built with the platform default charset and
 * trimmed. Subclasses reuse the STATE_* constants and fields, either as they are or with their own
 * layout table.
 */
package app.tacho.records;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class BaseRecord {

	// 1 byte Eventzähler, 1 byte event recno, 4 bytes event time Stamp, 4 bytes
	// Distanz, 1 byte event status, 1 byte event to time, 16 Beschreibung text,
	// 1 Fahrzeuig reg w NAtion, 1 bytes event type, 16 byte vehicle reg.,
	// 1 Event No, 1 End Time, 16 Label String, 1 Duration, 1 Record Purpose,
	// 16 Details String
	protected final static int STATE_EVENT_COUNTER = 0;
	/**
	 * Each state number equals its index in STATE_SIZES, so reordering these constants requires
	 * reordering the table.
	 */
	protected final static int STATE_EVENT_RECORD_NUMBER = STATE_EVENT_COUNTER + 1;
	protected final static int STATE_EVENT_TIME_STAMP = STATE_EVENT_RECORD_NUMBER + 1;
	protected final static int STATE_EVENT_DISTANCE = STATE_EVENT_TIME_STAMP + 1;
	protected final static int STATE_EVENT_STATUS = STATE_EVENT_DISTANCE + 1;
	protected final static int STATE_EVENT_BEGIN_TIME = STATE_EVENT_STATUS + 1;
	protected final static int STATE_EVENT_DESCRIPTION = STATE_EVENT_BEGIN_TIME + 1;

	protected final static int STATE_EVENT_VEHICLE_REGISTRATION = STATE_EVENT_DESCRIPTION + 1;
	protected final static int STATE_EVENT_TYPE = STATE_EVENT_VEHICLE_REGISTRATION + 1;
	protected final static int STATE_VEHICLE_REGISTRATION = STATE_EVENT_TYPE + 1;
	protected final static int STATE_EVENT_NUMBER = STATE_VEHICLE_REGISTRATION + 1;
	protected final static int STATE_EVENT_END_TIME = STATE_EVENT_NUMBER + 1;
	protected final static int STATE_EVENT_LABEL = STATE_EVENT_END_TIME + 1;
	protected final static int STATE_EVENT_DURATION = STATE_EVENT_LABEL + 1;
	protected final static int STATE_EVENT_RECORD_PURPOSE = STATE_EVENT_DURATION + 1;
	protected final static int STATE_EVENT_DETAIL = STATE_EVENT_RECORD_PURPOSE + 1;
	protected final static int STATE_END = STATE_EVENT_DETAIL + 1;

	/**
	 * Total of the sixteen field widths in STATE_SIZES (1+1+4+4+1+1+16+1+1+16+1+1+16+1+1+16 = 82);
	 * parse compares the whole array length against it.
	 */
	protected final static int RECORD_SIZE = 82;
	protected final static int[] STATE_SIZES = { 1, 1, 4, 4, 1, 1, 16, 1, 1,
			16,	1, 1, 16, 1, 1, 16, 0 };

	/**
	 * Each field keeps its previous value, initially these defaults, if parse stops before
	 * reaching it.
	 */
	protected int eventCounter = 0;
	protected int eventRecordNumber = 0;
	protected long eventTimeStamp = 0;
	protected long eventDistance = 0;
	protected int eventStatus = 0;
	protected int eventBeginTime = 0;
	protected String eventDescription = "";

	protected int eventVehicleRegistration = 0;
	protected int eventType = 0;
	protected String vehicleRegistration = "";
	protected int eventNumber = 0;
	protected int eventEndTime = 0;
	protected String eventLabel= "";
	protected int eventDuration = 0;
	protected int eventRecordPurpose = 0;
	protected String eventDetail = "";

	/**
	 * @return the eventType
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * @return the eventRecordPurpose
	 */
	public int getEventRecordPurpose() {
		return eventRecordPurpose;
	}

	/**
	 * @return the eventBeginTime
	 */
	public int getEventBeginTime() {
		return eventBeginTime;
	}

	/**
	 * @return the eventEndTime
	 */
	public int getEventEndTime() {
		return eventEndTime;
	}

	/**
	 * @return the eventVehicleRegistration
	 */
	public int getEventVehicleRegistration() {
		return eventVehicleRegistration;
	}

	/**
	 * @return the eventDuration
	 */
	public int getEventDuration() {
		return eventDuration;
	}

	/**
	 * @return the eventStatus
	 */
	public int getEventStatus() {
		return eventStatus;
	}

	/**
	 * @return the eventNumber
	 */
	public int getEventNumber() {
		return eventNumber;
	}

	/**
	 * @return the eventTimeStamp
	 */
	public long getEventTimeStamp() {
		return eventTimeStamp;
	}

	/**
	 * @return the eventDistance
	 */
	public long getEventDistance() {
		return eventDistance;
	}

	/**
	 * @return the eventRecordNumber
	 */
	public int getEventRecordNumber() {
		return eventRecordNumber;
	}

	/**
	 * @return the eventCounter
	 */
	public int getEventCounter() {
		return eventCounter;
	}

	/**
	 * @return the vehicleRegistration
	 */
	public String getVehicleRegistration() {
		return vehicleRegistration;
	}

	/**
	 * @return the eventDetail
	 */
	public String getEventDetail() {
		return eventDetail;
	}

	/**
	 * @return the eventDescription
	 */
	public String getEventDescription() {
		return eventDescription;
	}

	/**
	 * @return the eventLabel
	 */
	public String getEventLabel() {
		return eventLabel;
	}

	/**
	 * Returns the offset just past the last field read, which is start + 82 when the whole record
	 * fits; for example, start 100 in a 182-byte array returns 182.
	 */
	public int parse(byte[] data, int start) throws TachoParseException {
		int state = 0;
		int oldState = state;
		int position = start;

		// Checks the whole array length, not the bytes after start; a short tail is handled by the
		// loop condition instead.
		if (data == null || data.length < RECORD_SIZE) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}
		// The loop stops before any field that would run past the array, so that field and all
		// later ones keep their old values, and the position reached is returned.
		while ((state != STATE_END) && (position + STATE_SIZES[state] <= data.length)) {
			oldState = state;
			switch (state) {
			case STATE_EVENT_COUNTER:
				eventCounter = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
			case STATE_EVENT_RECORD_NUMBER:
				eventRecordNumber = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
			case STATE_EVENT_TIME_STAMP:
				// Timestamp and distance are 4 bytes each, read into longs.
				eventTimeStamp = ByteUtils.readLong(data, position, STATE_SIZES[state]);
				state++;
				break;
			case STATE_EVENT_DISTANCE:
				eventDistance = ByteUtils.readLong(data, position, STATE_SIZES[state]);
				state++;
				break;
			case STATE_EVENT_STATUS:
				eventStatus = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
			case STATE_EVENT_BEGIN_TIME:
				eventBeginTime = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
			case STATE_EVENT_DESCRIPTION:
				// new String uses the platform default charset, and trim strips leading and
				// trailing spaces and control characters, so a field of only spaces or NUL bytes
				// becomes an empty string.
				eventDescription = new String(data, position, STATE_SIZES[state]).trim();
				state++;
				break;

			case STATE_EVENT_VEHICLE_REGISTRATION:
				eventVehicleRegistration = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
			case STATE_EVENT_TYPE:
				eventType = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
			case STATE_VEHICLE_REGISTRATION:
				vehicleRegistration = new String(data, position, STATE_SIZES[state]).trim();
				state++;
				break;
			case STATE_EVENT_NUMBER:
				eventNumber = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
			case STATE_EVENT_END_TIME:
				eventEndTime = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
			case STATE_EVENT_LABEL:
				eventLabel = new String(data, position, STATE_SIZES[state]).trim();
				state++;
				break;
			case STATE_EVENT_DURATION:
				eventDuration = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
				case STATE_EVENT_RECORD_PURPOSE:
					eventRecordPurpose = ByteUtils.unsignedByte(data[position]);
					state++;
				break;
				case STATE_EVENT_DETAIL:
					eventDetail = new String(data, position, STATE_SIZES[state]).trim();
					state++;
				break;

			} // switch
			// Advances by the width of the state just handled; oldState is needed because state
			// has already been incremented.
			position += STATE_SIZES[oldState];
		} // while
		return position;
	}

}
