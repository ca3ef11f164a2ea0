package calibration6;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import records.Metered;

/**
 * PlaceRecord class. Parses a binary data in a byte array into serial card
 * structure.
 */
public class PlaceRecord implements Metered {

	/**
	 * Compared with the whole array length, not with the bytes after start; when fewer than 10
	 * bytes follow start, the loop below stops at the array end instead.
	 */
	private static final int MIN_DATA_LENGTH = 10;
	/**
	 * The widths sum to 4+1+1+1+3 = 10 = MIN_DATA_LENGTH. The order is a 4-byte value, three
	 * single bytes, then a 3-byte counter.
	 */
	private static final int[] stateLengths = { 4, 1, 1, 1, 3, 0 };
	/**
	 * The state numbers double as indexes into stateLengths. The fields lie at offsets 0-3, 4, 5,
	 * 6 and 7-9 from start.
	 */
	private static final int STATE_TIMESTAMP = 0;
	private static final int STATE_FIRST = 1;
	private static final int STATE_SECOND = 2;
	private static final int STATE_THIRD = 3;
	private static final int STATE_LONG = 4;
	private static final int STATE_END = 5;

	private long timestamp = 0;
	private int remaining = 0;
	private int capacity = 0;
	private int used = 0;
	private long counter = 0;

	// ------------------------------------------------------------------------
	/**
	 * Parses a binary data in a byte array into serial card structure.
	 * 
	 * @param byte
	 *            [] data - binary data
	 * @param int
	 *            start - parsing start position
	 * @return int - position of next parsable item
	 * @throws TachoParseException
	 */
	public int parse(byte[] data, int start) throws TachoParseException {
		// Each pass reads the field for the current state at position, then moves position on by
		// that field's width.
		int state = STATE_TIMESTAMP;
		int oldState = state;
		int position = start;

		// check
		if ((data == null) || (data.length < MIN_DATA_LENGTH))
			throw new TachoParseException("DATASIZE_MISMATCH");

		// parse
		while ((state != STATE_END) && (position < data.length)) {
			// Kept because state already names the next field when position is advanced.
			oldState = state;
			switch (state) {
			case STATE_TIMESTAMP:
				timestamp = ByteUtils.readLong(data, position,
						stateLengths[STATE_TIMESTAMP]);
				state = STATE_FIRST;
				break;
			case STATE_FIRST:
				// Each single byte is read unsigned, so the three byte fields range 0 to 255.
				remaining = ByteUtils.unsignedByte(data[position]);
				state = STATE_SECOND;
				break;
			case STATE_SECOND:
				capacity = ByteUtils.unsignedByte(data[position]);
				state = STATE_THIRD;
				break;
			case STATE_THIRD:
				used = ByteUtils.unsignedByte(data[position]);
				state = STATE_LONG;
				break;
			case STATE_LONG:
				// The counter is read from 3 bytes.
				counter = ByteUtils.readLong(data, position,
						stateLengths[STATE_LONG]);
				state = STATE_END;
				break;
			}
			// A full parse returns start + 10. The loop stops early if the array ends.
			position += stateLengths[oldState];
		}
		return position;
	}

	// -----------------------------
	@Override
	public long getEntryTime() {
		// getLimit exposes the leading 4-byte value, and getTotal exposes the 3-byte counter.
		return timestamp;
	}

	// -----------------------------
	@Override
	public int getEntryTypeDailyWorkPeriod() {
		// The byte at offset 4.
		return remaining;
	}

	// -----------------------------
	@Override
	public int getDailyWorkPeriodCountry() {
		// The byte at offset 5.
		return capacity;
	}

	// -----------------------------
	@Override
	public int getDailyWorkPeriodRegion() {
		// The byte at offset 6.
		return used;
	}

	// -----------------------------
	@Override
	public long getVehicleOdometerValue() {
		// The value read from the 3 bytes at offsets 7 to 9.
		return counter;
	}
}
// -----------------------------------------------------------------------------
