/*
 * Decodes one 31-byte fault record of ten fields from a byte array at a given offset,
 * independently of BaseRecord. parse steps through the states in order and reads
 * STATE_SIZES[state] bytes at each. Single bytes go through ByteUtils.unsignedByte, start and end
 * times are read as 4-byte longs, and the description is a 16-byte text in the platform default
 * charset, trimmed. The getters return the stored values.
 */
package app.tacho.records;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class FaultRecord {


				/**
				 * The field order in the data follows these state numbers, not the order of the
				 * field declarations below; for instance, faultRecordPurpose is read at state 7,
				 * after the status byte.
				 */
				protected final static int STATE_FAULT_TYPE = 0;
				protected final static int STATE_FAULT_SEVERITY = 1;
				protected final static int STATE_FAULT_START = 2;
				protected final static int STATE_FAULT_END = 3;
				protected final static int STATE_FAULT_NUMBER = 4;
				protected final static int STATE_FAULT_RECORD_NUMBER = 5;
				protected final static int STATE_FAULT_STATUS = 6;
				protected final static int STATE_FAULT_RECORD_PURPOSE = 7;
				protected final static int STATE_FAULT_DESCRIPTION = 8;
				private final static int STATE_FAULT_TRAILER = 9;
				protected final static int STATE_END = 10;

				/**
				 * Sum of STATE_SIZES (1+1+4+4+1+1+1+1+16+1 = 31); parse compares the whole array
				 * length with it, not the bytes after start.
				 */
				protected final static int RECORD_SIZE = 31;
				protected final static int[] STATE_SIZES = {1, 1, 4, 4, 1, 1, 1, 1, 16, 1, 0};

				protected int faultType = 0;
				protected int faultSeverity = 0;
				protected long faultStart = 0;
				protected long faultEnd = 0;
				protected int faultRecordPurpose = 0;
				protected int faultNumber = 0;
				protected int faultRecordNumber = 0;
				protected int faultStatus = 0;
				protected String faultDescription = "";
				private int faultTrailer = 0;

				/**
				 * Returns start + 31 when the record fits; if the array ends partway, the loop
				 * stops before the first field that would overrun, later fields keep their
				 * previous values, and the position reached is returned.
				 */
				public int parse(byte[] data, int start) throws TachoParseException {
					int state = 0;
		int oldState = state;
		int position = start;

		if (data == null || data.length < RECORD_SIZE) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}
		while ((state != STATE_END) && (position + STATE_SIZES[state] <= data.length)) {
			oldState = state;
			switch (state) {
			case STATE_FAULT_TYPE:
				faultType = ByteUtils.unsignedByte(data[position]);
				state++;
				break;
				case STATE_FAULT_SEVERITY:
					faultSeverity = ByteUtils.unsignedByte(data[position]);
					state++;
					break;
				case STATE_FAULT_START:
					// Reads 4 bytes into a long; faultEnd uses the same width.
					faultStart = ByteUtils.readLong(data, position, STATE_SIZES[state]);
					state++;
					break;
				case STATE_FAULT_END:
					faultEnd = ByteUtils.readLong(data, position, STATE_SIZES[state]);
					state++;
					break;
				case STATE_FAULT_NUMBER:
					faultNumber = ByteUtils.unsignedByte(data[position]);
					state++;
					break;
				case STATE_FAULT_RECORD_NUMBER:
					faultRecordNumber = ByteUtils.unsignedByte(data[position]);
					state++;
					break;
				case STATE_FAULT_STATUS:
					faultStatus = ByteUtils.unsignedByte(data[position]);
					state++;
					break;
				case STATE_FAULT_RECORD_PURPOSE:
					faultRecordPurpose = ByteUtils.unsignedByte(data[position]);
					state++;
					break;
				case STATE_FAULT_DESCRIPTION:
					faultDescription = new String(data, position, STATE_SIZES[state]).trim();
					state++;
					break;
				case STATE_FAULT_TRAILER:
					// The final byte is kept only for getFaultTrailer.
					faultTrailer = ByteUtils.unsignedByte(data[position]);
					state++;
					break;

			} // switch
			// oldState still names the field just read, so position moves past it by that field's
			// width.
			position += STATE_SIZES[oldState];
		} // while
		return position;
		}

		public int getFaultType() {
			return faultType;
		}

		public int getFaultSeverity() {
			return faultSeverity;
		}

		public long getFaultStart() {
			return faultStart;
		}

		public long getFaultEnd() {
			return faultEnd;
		}

		public int getFaultRecordPurpose() {
			return faultRecordPurpose;
		}

		public int getFaultStatus() {
			return faultStatus;
		}

		public String getFaultDescription() {
			return faultDescription;
		}

		public int getFaultNumber() {
			return faultNumber;
		}

		public int getFaultRecordNumber() {
			return faultRecordNumber;
		}

		public int getFaultTrailer() {
			return faultTrailer;
		}



}
