package calibration6;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;
import records.Described;

/**
 * Parses one 24-byte block: a 1-byte kind, two 4-byte values, a 1-byte flag and a 14-byte text
 * field whose first byte is the code page.
 */
public class VehicleRecord implements Described {

	/**
	 * The state numbers double as indexes into stateLengths. Offsets from start are: kind 0, first
	 * value 1-4, second value 5-8, flag 9, code page 10, text 11-23.
	 */
	protected static final int STATE_KIND = 0;

	protected static final int STATE_FIRST_VALUE = 1;

	protected static final int STATE_SECOND_VALUE = 2;

	protected static final int STATE_FLAG = 3;

	protected static final int STATE_TEXT = 4;

	protected static final int STATE_END = 5;

	protected static final int BLOCK_SIZE = 24;

	/**
	 * The widths sum to 1+4+4+1+14 = 24 = BLOCK_SIZE.
	 */
	protected static final int[] stateLengths = { 1, 4, 4, 1, 14, 0 };

	protected int kind = 0;

	protected long startTime = 0;

	protected long endTime = 0;

	protected int flag = 0;

	protected int textEncoding = 0;

	/**
	 * Stays "" until a parse reaches the text state.
	 */
	protected String text = "";

	// -------------------------------------------------------------------------
	public int parse(byte[] data, int start)
			throws TachoParseException {

		// Only the array length is checked against BLOCK_SIZE, not the bytes after start; a short
		// tail ends the loop at the array end.
		int state = STATE_KIND;
		int oldState = state;
		int position = start;

		// check
		if ((data == null) || (data.length < BLOCK_SIZE))
			throw new TachoParseException("DATASIZE_MISMATCH");

		// parse
		while ((state != STATE_END) && (position < data.length)) {
			// Saved because state already points to the next field when position is advanced.
			oldState = state;
			switch (state) {
			case STATE_KIND:
				kind = ByteUtils.unsignedByte(data[position]);
				state = STATE_FIRST_VALUE;
				break;
			case STATE_FIRST_VALUE:
				startTime = ByteUtils.readLong(data, position,
						stateLengths[state]);
				state = STATE_SECOND_VALUE;
				break;
			case STATE_SECOND_VALUE:
				endTime = ByteUtils.readLong(data, position,
						stateLengths[state]);
				state = STATE_FLAG;
				break;
			case STATE_FLAG:
				flag = ByteUtils.unsignedByte(data[position]);
				state = STATE_TEXT;
				break;
			case STATE_TEXT:
				// Kept as 0 to 255 and cast back to byte for the decoder.
				textEncoding = ByteUtils.unsignedByte(data[position]);
				// Decodes the 13 bytes after the code-page byte.
				text = CodePageStrings.decodeStringRange(data, position + 1,
						stateLengths[state] - 1, (byte) textEncoding);
				state = STATE_END;
				break;
			}
			// Advances by the width of the state just handled. A full parse returns start + 24,
			// and less if the array ends first.
			position += stateLengths[oldState];
		}
		return position;
	}

	/**
	 * getEventFaultType returns kind and getVehicleRegistrationNation returns flag.
	 */
	@Override
	public int getEventFaultType() {
		return kind;
	}
	@Override
	public long getStartTime() {
		return startTime;
	}
	@Override
	public long getEndTime() {
		return endTime;
	}
	@Override
	public int getVehicleRegistrationNation() {
		return flag;
	}
	@Override
	public String getVehicleRegistrationNumber() {
		return text;
	}

}
