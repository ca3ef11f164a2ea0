/*
 * Extends the base record with a seventeenth one-byte field, the similar-events number, for an
 * 83-byte layout. The class declares its own STATE_SIZES, RECORD_SIZE and STATE_END, which hide
 * the BaseRecord ones inside this class. It overrides parse with a copy of the base loop plus one
 * extra state, so these hidden constants are the ones used. The first sixteen fields reuse the
 * inherited STATE_* numbers and fields.
 */
package app.tacho.records;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class EventRecord extends BaseRecord {

			/**
			 * Takes the index after STATE_EVENT_DETAIL, which is 16, so STATE_END here is 17.
			 */
			private static final int STATE_SIMILAR_EVENTS_NUMBER = STATE_EVENT_DETAIL + 1;
			private static final int STATE_END = STATE_SIMILAR_EVENTS_NUMBER + 1;

			// Size 82 + 1 (d. similar records no)
			protected final static int[] STATE_SIZES = {1, 1, 4, 4, 1, 1, 16, 1, 1, 16,
					1, 1, 16, 1, 1, 16, 1, 0};
			/**
			 * Hides BaseRecord.RECORD_SIZE; BaseRecord's own parse still sees 82.
			 */
			protected final static int RECORD_SIZE = 83;


			public int similarEventsNumber = 0;

			/**
			 * @return the similarEventsNumber
			 */
			public int getSimilarEventsNumber() {
				return similarEventsNumber;
			}

			/**
			 * @param similarEventsNumber the similarEventsNumber to set
			 */
			public void setSimilarEventsNumber(int similarEventsNumber) {
				this.similarEventsNumber = similarEventsNumber;
			}

			/**
			 * Returns start + 83: the size check below guarantees 83 bytes after start, so the
			 * loop always reaches STATE_END with every field read.
			 */
			@Override
	public int parse(byte[] data, int start) throws TachoParseException {
		int state = 0;
		int oldState = state;
		int position = start;

		// The bytes remaining from the offset are checked against RECORD_SIZE.
		if (data == null || data.length - start < RECORD_SIZE) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}
		// Unlike the base loop, this only tests that position is inside the array; the up-front
		// check is what keeps each field read in bounds.
		while ((state != STATE_END) && (position < data.length)) {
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
				case STATE_SIMILAR_EVENTS_NUMBER:
					similarEventsNumber = ByteUtils.unsignedByte(data[position]);
					state++;
				break;

			} // switch
			// Steps by the width from this class's table, so the similar-events state adds its
			// single byte.
			position += STATE_SIZES[oldState];
		} // while
		return position;
	}

		}
