/*
 * Parses a fixed 16-byte record into a card type, a sequence number and six further small
 * integers, which callers read through the getters. parse runs a state machine: each state reads
 * one block at the current position, then moves ahead by that state's entry in blockLengths. It
 * checks the leading tag against 0x0501 and the length field against 11. It throws
 * TachoParseException on either mismatch, and also when the input is null or not exactly 16 bytes
 * long.
 */
package calibration5;

import bytes.ByteUtils;
import ixtanex.IxtaNexBase;
import parse.errors.TachoParseException;

public class ApplicationIdentification extends IxtaNexBase {
	private static final int STATE_TAG = 0;
	private static final int STATE_LENGTH = 1;
	private static final int STATE_CARD_TYPE = 2; // 1 byte
	private static final int STATE_SEQUENCE = 3; // 2 bytes
	private static final int STATE_FIELD_5 = 4; // 1 byte
	private static final int STATE_FIELD_6 = 5; // 1 byte
	private static final int STATE_FIELD_7 = 6; // 2 bytes
	private static final int STATE_FIELD_8 = 7; // 2 bytes
	private static final int STATE_FIELD_9 = 8; // 1 byte
	private static final int STATE_FIELD_10 = 9; // 1 byte
	private static final int STATE_END = 255;
	/**
	 * Indexed by cardType; getCardTypeName maps any value at or above the array length to the
	 * final entry.
	 */
	private static final String[] cardTypeNames = {"RESERVED", "DRIVER_CARDD", "WORKSHOP_CARD", "CONTROL_CARD", "COMPANY_CARD", "MANUFACTURING_CARD", "VEHICLE_UNIT", "MOTION_SENSOR", "RFU"};

	private static final int FILE_ID = 0x0501;
	private static final int RECORD_LENGTH = 16; // Length including Tag and Length-field 

	private int cardType = 0;
	private int sequenceNumber = 0;
	private int field5 = 0;
	private int field6 = 0;
	private int field7 = 0;
	private int field8 = 0;
	private int field9 = 0;
	private int field10 = 0;
	
	/**
	 * Bytes consumed per state, indexed by state number. The tag state moves ahead 3 bytes though
	 * it reads only 2, and the entries sum to 16, so a full parse returns parseposition + 16.
	 */
	private static final int[] blockLengths = {3,2,1,2,1,1,2,2,1,1};
	
	public static final ApplicationIdentification create() {
		ApplicationIdentification efApplicationIdentification = new ApplicationIdentification();
  		return efApplicationIdentification;
	}
	
	/**
	 * Return card type
	 * @return card type
	 */
	@Override
	public int getCardType() {
		return cardType;
	}
	
	/**
	 * Example: cardType 2 gives WORKSHOP_CARD, while cardType 12 is past index 8 and gives RFU.
	 */
	public String getCardTypeName() {
		if(cardType >= cardTypeNames.length) {
			return cardTypeNames[cardTypeNames.length-1];
		}
		return cardTypeNames[cardType];
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}
	
	public int getField5() {
		return field5;
	}
	
	public int getField6() {
		return field6;
	}
	
	public int getField7() {
		return field7;
	}

	public int getField8() {
		return field8;
	}

	public int getField9() {
		return field9;
	}
	
	public int getField10() {
		return field10;
	}

	/**
	 * The loop stops after the state that set the error flag. A bad tag or length therefore leaves
	 * all later fields at their previous values before PARSE_ERROR is thrown.
	 */
	@Override
	public int parse(byte[] data, int parseposition) throws TachoParseException {
		if(data != null && data.length == 16) {
			boolean error = false; // error flag
			int state = STATE_TAG;
			int oldstate = state;
			int position = parseposition;
			while (state != STATE_END && !error) {
				oldstate = state;
				switch (state) {
				case STATE_TAG:
					tag = ByteUtils.readInt(data, position, 2);
					if (tag != FILE_ID) {
						error = true;
					}
					state = STATE_LENGTH;
					break;

				case STATE_LENGTH: // 2 bytes
					length = ByteUtils.readInt(data, position, 2);
					// The length field counts the bytes after the 5-byte header, so 16 - 5 = 11 is
					// the only accepted value.
					if (length+5 != RECORD_LENGTH) {
						error = true;
					}
					state = STATE_CARD_TYPE;
					break;

				case STATE_CARD_TYPE: // 1 byte
					cardType = ByteUtils.unsignedByte(data[position]);
					state = STATE_SEQUENCE;
					break;

				case STATE_SEQUENCE: // 2 bytes
					sequenceNumber = ByteUtils.readInt(data, position, 2);
					state = STATE_FIELD_5;
					break;

				case STATE_FIELD_5: // 1 byte
					field5 = ByteUtils.unsignedByte(data[position]);
					state = STATE_FIELD_6;
					break;

				case STATE_FIELD_6: // 1 byte
					field6 = ByteUtils.unsignedByte(data[position]);
					state = STATE_FIELD_7;
					break;

				case STATE_FIELD_7: // 2 bytes
					field7 = ByteUtils.readInt(data, position, 2);
					state = STATE_FIELD_8;
					break;

				case STATE_FIELD_8: // 2 bytes
					field8 = ByteUtils.readInt(data, position, 2);
					state = STATE_FIELD_9;
					break;

				case STATE_FIELD_9: // 1 byte
					field9 = ByteUtils.unsignedByte(data[position]);
					state = STATE_FIELD_10;
					break;

				case STATE_FIELD_10: // 1 byte
					field10 = ByteUtils.unsignedByte(data[position]);
					state = STATE_END;
					break;

				case STATE_END:
					break;
				}
				// oldstate is used because state already names the next block; adding the length
				// of the block just handled puts position at the next block's start.
				position+=blockLengths[oldstate];
			}
			if (error) {
				throw new TachoParseException("PARSE_ERROR");
			}
			return position;
		} else {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}
	}
	
}
