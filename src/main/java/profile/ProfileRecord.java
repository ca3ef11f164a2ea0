package profile;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

/**
 * Parser for the revolution profile record.
 */
public class ProfileRecord {
	/**
	 * State 0 reads the 18-byte head: SID, TREP and a 16-byte text.
	 */
	private static final int NO_FIELD = 0;
	private static final int STATE_1 = 1;
	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;
	private static final int STATE_4 = 4;
	private static final int STATE_5 = 5;
	private static final int STATE_6 = 6;
	private static final int STATE_7 = 7;
	private static final int STATE_8 = 8;
	private static final int STATE_9 = 9;
	private static final int STATE_10 = 10;
	private static final int STATE_11 = 11;
	private static final int STATE_12 = 12;
	private static final int STATE_13 = 13;
	private static final int STATE_14 = 14;
	private static final int STATE_15 = 15;
	private static final int STATE_16 = 16;
	private static final int STATE_17 = 17;
	private static final int STATE_18 = 18;
	private static final int STATE_19 = 19;
	/**
	 * The lengths add up to 18 + 4 + 4 + 16 * 2 = 58, which matches MIN_DATA_LENGTH and the 58
	 * used per record by OverviewBlockParser.
	 */
	private static final int[] STATE_LENGTHS = { 18, 4, 4, 2, 2, 2, 2, 2, 2, 2,
			2, 2, 2, 2, 2, 2, 2, 2, 2, 0 };
	/**
	 * Unlike the overview block, this check counts only the bytes from start onward.
	 */
	private static final int MIN_DATA_LENGTH = 58;

	// fields
	int sid = 0XFF;
	int trep = 0XFF;
	String text = "";
	long fieldLongA = 0;
	long fieldLongB = 0;
	int fieldJ = 0;
	int fieldI = 0;
	int fieldH = 0;
	int fieldG = 0;
	int fieldF = 0;
	int fieldD = 0;
	int fieldC = 0;
	int fieldB = 0;
	int fieldLong = 0;
	int fieldS = 0;
	int fieldR = 0;
	int fieldP = 0;
	int fieldO = 0;
	int fieldM = 0;
	int fieldL = 0;
	int fieldK = 0;

	/**
	 * Parse method.
	 * 
	 * @param data
	 *            the dump
	 * @param start
	 *            the position in the dump where the record starts
	 * @return the position after the record
	 * @throws TachoParseException
	 *             if there is not enough data for the record
	 */
	public int parseRecord(byte[] data, int start) throws TachoParseException {

		// States run 0 to 18 in a fixed order; STATE_19 ends the loop and has length 0.
		int state = 0;
		int oldState = state;
		int position = start;

		// if data packet too small then throw exception
		if (data == null || data.length - start < MIN_DATA_LENGTH) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}

		// loop for each field until final state
		while (state != STATE_19) {
			// Check position inside bounds
			if (position >= data.length) {
				break;
			}
			oldState = state;

			switch (state) {
			case 0:
				sid = ByteUtils.byteToInt(data[position]);
				trep = ByteUtils.byteToInt(data[position + 1]);
				// The text starts after the SID and TREP bytes and fills the rest of the 18-byte
				// head.
				text = ByteUtils.readString(data, position + 2,
						STATE_LENGTHS[state] - 2);
				state = STATE_1;
				break;
			case STATE_1:
				fieldLongA = ByteUtils.readLong(data, position,
						STATE_LENGTHS[state]);
				state = STATE_2;
				break;
			case STATE_2:
				fieldLongB = ByteUtils.readLong(data, position,
						STATE_LENGTHS[state]);
				state = STATE_3;
				break;
			case STATE_3:
				fieldJ = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_4;
				break;
			case STATE_4:
				fieldI = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_5;
				break;
			case STATE_5:
				fieldH = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_6;
				break;
			case STATE_6:
				fieldG = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_7;
				break;
			case STATE_7:
				fieldF = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_8;
				break;
			case STATE_8:
				fieldD = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_9;
				break;
			case STATE_9:
				fieldC = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_10;
				break;
			case STATE_10:
				fieldB = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_11;
				break;
			case STATE_11:
				// Despite its name, this field is read as a two-byte int.
				fieldLong = ByteUtils.readInt(data, position,
						STATE_LENGTHS[state]);
				state = STATE_12;
				break;
			case STATE_12:
				fieldS = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_13;
				break;
			case STATE_13:
				fieldR = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_14;
				break;
			case STATE_14:
				fieldP = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_15;
				break;
			case STATE_15:
				fieldO = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_16;
				break;
			case STATE_16:
				fieldM = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_17;
				break;
			case STATE_17:
				fieldL = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_18;
				break;
			case STATE_18:
				fieldK = ByteUtils.readInt(data, position, STATE_LENGTHS[state]);
				state = STATE_19;

				break;
			}
			// increment position with length of the field just handled
			position += STATE_LENGTHS[oldState];
		}
		// After a full parse this is start + 58.
		return position;
	}

	public String getText() {
		return text;
	}

	public int getSid() {
		return sid;
	}

	public int getTrep() {
		return trep;
	}

	/**
	 * @return the fieldLongA
	 */
	public long getTimestamp() {
		return fieldLongA;
	}

	/**
	 * @return the fieldLongB
	 */
	public long getFieldLongB() {
		return fieldLongB;
	}

	/**
	 * @return the fieldJ
	 */
	public int getFieldJ() {
		return fieldJ;
	}

	/**
	 * @return the fieldI
	 */
	public int getFieldI() {
		return fieldI;
	}

	/**
	 * @return the fieldH
	 */
	public int getFieldH() {
		return fieldH;
	}

	/**
	 * @return the fieldG
	 */
	public int getFieldG() {
		return fieldG;
	}

	/**
	 * @return the fieldF
	 */
	public int getFieldF() {
		return fieldF;
	}

	/**
	 * @return the fieldD
	 */
	public int getFieldD() {
		return fieldD;
	}

	/**
	 * @return the fieldC
	 */
	public int getFieldC() {
		return fieldC;
	}

	/**
	 * @return the fieldB
	 */
	public int getFieldB() {
		return fieldB;
	}

	/**
	 * @return the fieldLong
	 */
	public int getFieldLong() {
		return fieldLong;
	}

	/**
	 * @return the fieldS
	 */
	public int getFieldS() {
		return fieldS;
	}

	/**
	 * @return the fieldR
	 */
	public int getFieldR() {
		return fieldR;
	}

	/**
	 * @return the fieldP
	 */
	public int getFieldP() {
		return fieldP;
	}

	/**
	 * @return the fieldO
	 */
	public int getFieldO() {
		return fieldO;
	}

	/**
	 * @return the fieldM
	 */
	public int getFieldM() {
		return fieldM;
	}

	/**
	 * @return the fieldL
	 */
	public int getFieldL() {
		return fieldL;
	}

	/**
	 * @return the fieldK
	 */
	public int getFieldK() {
		return fieldK;
	}

}
