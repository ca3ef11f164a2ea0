package calibration6;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import records.Timed;

/**
 * Parses 5 bytes: a 4-byte total followed by a 1-byte status.
 */
public class ActivityRecord implements Timed {

	protected static final int STATE_TOTAL = 0;

	protected static final int STATE_STATUS = 1;

	protected static final int STATE_END = 2;

	protected static final int MIN_DATA_LENGTH = 5;

	/**
	 * Widths are indexed by state: 4 + 1 = 5 = MIN_DATA_LENGTH, and STATE_END adds nothing.
	 */
	protected static final int[] stateLengths = { 4, 1, 0 };

	protected long totalValue = 0;

	protected int status = 0;

	// -------------------------------------------------------------------------
	public int parse(byte[] data, int start)
			throws TachoParseException {

		int state = STATE_TOTAL;
		// Needed because the switch moves state on before position is advanced by the width just
		// read.
		int oldState = state;
		int position = start;

		// check
		if ((data == null) || (data.length < MIN_DATA_LENGTH))
			throw new TachoParseException("DATASIZE_MISMATCH");

		// parse
		while ((state != STATE_END) && (position < data.length)) {
			oldState = state;
			switch (state) {
			case STATE_TOTAL:
				totalValue = ByteUtils.readLong(data, position, stateLengths[state]);
				state = STATE_STATUS;
				break;
			case STATE_STATUS:
				// Read unsigned, so status runs from 0 to 255.
				status = ByteUtils.unsignedByte(data[position]);
				state = STATE_END;
				break;
			}
			// A full parse returns start + 5. The loop stops early if the array ends.
			position += stateLengths[oldState];
		}
		return position;
	}

	/**
	 * getSequence returns the status byte, and getTimestamp returns the 4-byte total.
	 */
	@Override
	public int getSequence() {
		return status;
	}

	@Override
	public long getTimestamp() {
		return totalValue;
	}

}
