package calibration6;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;
import records.Indexed;

/**
 * MonthlyRecord class. Parses a binary data in a byte array into card holder
 * records structure.
 */
public class MonthlyRecord implements Indexed {

	/**
	 * States follow the field order in the data, and each state's width sits at the same index in
	 * stateLengths.
	 */
	protected static final int STATE_CODE = 0;
	protected static final int STATE_NUMBER = 1;
	protected static final int STATE_START = 2;
	protected static final int STATE_END = 3;
	protected static final int STATE_TYPE = 4;
	protected static final int STATE_NAME = 5;
	protected static final int STATE_HEX = 6;
	protected static final int STATE_DONE = 7;

	protected static final int MIN_DATA_LENGTH = 31;

	/**
	 * The widths sum to 3+3+4+4+1+14+2 = 31 = MIN_DATA_LENGTH. The array length is checked against
	 * this before parsing.
	 */
	protected static final int[] stateLengths = { 3, 3, 4, 4, 1, 14, 2, 0 };

	/**
	 * Fields keep their previous values, or these defaults, for any state a parse does not reach.
	 */
	protected int code = 0;

    protected int number = 0;

    protected long startTime = 0;

    protected long endTime = 0;

    protected int type = 0;

    protected String name = "";

    protected int nameLength = 0;

    protected String hexCode = "";

	// -------------------------------------------------------------------------
    /**
     * Parses a binary data in a byte array into card holder records structure. 
     * @param   byte[]
     * @param   int start
     * @return  int
     * @throws  TachoParseException
     */
    public int parse(byte[] data, int start) throws TachoParseException {

		// The size check counts the whole array rather than the bytes after start, so with start >
		// 0 the loop can end before STATE_DONE.
		int state = STATE_CODE;
		int oldState = state;
		int position = start;

		// check
		if ((data == null) || (data.length < MIN_DATA_LENGTH))
			throw new TachoParseException("DATASIZE_MISMATCH");

		// parse
		while ((state != STATE_DONE) && (position < data.length)) {
			// The switch advances state, so the width added below comes from the state just
			// handled.
			oldState = state;
			switch (state) {
			case STATE_CODE:
				// code and number are each read from 3 bytes.
				code = ByteUtils.readInt(data, position, stateLengths[state]);
				state = STATE_NUMBER;
				break;
			case STATE_NUMBER:
				number = ByteUtils.readInt(data, position, stateLengths[state]);
				state = STATE_START;
				break;
			case STATE_START:
				// Start and end times are 4-byte values read into longs.
				startTime = ByteUtils.readLong(data, position, stateLengths[state]);
				state = STATE_END;
				break;
			case STATE_END:
				endTime = ByteUtils.readLong(data, position, stateLengths[state]);
				state = STATE_TYPE;
				break;
			case STATE_TYPE:
				type = ByteUtils.unsignedByte(data[position]);
				state = STATE_NAME;
				break;
			case STATE_NAME:
				// nameLength holds that first byte as 0-255, and the byte cast hands the raw value
				// back.
				nameLength = ByteUtils.unsignedByte(data[position]);
				// The first byte of the 14-byte field is passed as the code-page argument, and the
				// remaining 13 bytes are decoded as text.
				name = CodePageStrings.decodeStringRange(data, position + 1,
						stateLengths[state] - 1, (byte) nameLength);
				state = STATE_HEX;
				break;
			case STATE_HEX:
				// Two bytes become four characters.
				hexCode = toHex(data, position, stateLengths[STATE_HEX]);
				state = STATE_DONE;
				break;
			}
			position += stateLengths[oldState];
		}
		// A full parse returns start + 31, the offset just past this record.
		return position;
	}

	// -------------------------------------------------------------------------
    /**
     * Writes each nibble of the given bytes as a character offset from '0'.
     * @param   byte[] data
     * @param   int position
     * @param   int len
     * @return  String
     */
    private String toHex(byte[] data, int position, int len) {
		// The output has two characters per byte, 2 * len in all.
		StringBuffer retVal = new StringBuffer();
		int i;
		for (i = 0; i < len; i++) {
			// Each nibble is added to '0'. Values 0-9 give digits and 10-15 give ':' through '?',
			// so byte 0x4A yields "4:".
			retVal.append((char) (((data[position + i] & 0xF0) >> 4) + '0'));
			retVal.append((char) ((data[position + i] & 0x0F) + '0'));
		}
		return retVal.toString();
	}

    // ------------------------------
    @Override
	public int getVehicleOdometerBegin() {
		// The Indexed getters map code, number, startTime, endTime, type, name and hexCode, in
		// that order.
		return code;
	}

    // ------------------------------
    @Override
	public int getVehicleOdometerEnd() {
		return number;
	}

    // ------------------------------
    @Override
	public long getVehicleFirstUse() {
		return startTime;
	}

    // ------------------------------
    @Override
	public long getVehicleLastUse() {
		return endTime;
	}

    // ------------------------------
    @Override
	public int getRegistrationNation() {
		return type;
	}

    // ------------------------------
    @Override
	public String getVehicleRegistrationNumber() {
		return name;
	}

    // ------------------------------
    @Override
	public String getVuDataBlockCounter() {
		return hexCode;
	}

}
// -----------------------------------------------------------------------------
