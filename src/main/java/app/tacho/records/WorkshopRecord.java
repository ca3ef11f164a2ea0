/*
 * Decodes one 98-byte workshop record of nine fields from a byte array at a given offset. parse
 * runs a state machine in field order: two 4-byte integers, a type byte, a 35-byte name, a status
 * byte, a 35-byte address, two single bytes and a 16-byte card number. Each of the two 35-byte
 * texts is decoded by CodePageStrings with the byte read just before it as the code-page argument,
 * so the type byte must be read before the name and the status byte before the address. The
 * getters and setWorkshopName read and replace the stored values.
 */
package app.tacho.records;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;

public class WorkshopRecord {

		/**
		 * Equals the sum of STATE_SIZES: 4+4+1+35+1+35+1+1+16.
		 */
		private final static int RECORD_SIZE = 98;


		private final static int STATE_TIMESTAMP_LOW = 0;
		private final static int STATE_TIMESTAMP_HIGH = STATE_TIMESTAMP_LOW + 1;
		private final static int STATE_RECORD_TYPE = STATE_TIMESTAMP_HIGH + 1;
		private final static int STATE_WORKSHOP_NAME = STATE_RECORD_TYPE + 1;
		private final static int STATE_RECORD_STATUS = STATE_WORKSHOP_NAME + 1;
		private final static int STATE_WORKSHOP_ADDRESS = STATE_RECORD_STATUS + 1;
		private final static int STATE_SEQUENCE_NUMBER = STATE_WORKSHOP_ADDRESS + 1; 
		private final static int STATE_RECORD_PURPOSE = STATE_SEQUENCE_NUMBER + 1;
		private final static int STATE_CARD_NUMBER = STATE_RECORD_PURPOSE + 1;
		private final static int STATE_END = STATE_CARD_NUMBER + 1;
		
		// 2 x 4 bytes Zeitstempel, 1 byte record type, 35 Name, 1 byte record
		// status, 35 Wadresse, 1 byte seqno, 1 byte record purpose,
		// 16 card number
		private final static int[] STATE_SIZES = { 4, 4, 1, 35, 1, 35, 1, 1, 16,
		0 };

		private long timeStampLow = 0;
		private long timeStampHigh = 0;
		private int recordType = 0;
		private String workshopName = "";
		private int recordStatus = 0;
		private String workshopAddress = "";
		private int sequenceNumber = 0;
		private String cardNumber = "";
		private int recordPurpose = 0; 

		/**
		 * @return the recordPurpose
		 */
		public int getRecordPurpose() {
			return recordPurpose;
		}

		/**
		 * @return the sequenceNumber
		 */
		public int getSequenceNumber() {
			return sequenceNumber;
		}

		/**
		 * @return the cardNumber
		 */
		public String getCardNumber() {
			return cardNumber;
		}

		/**
		 * @return the timeStampHigh
		 */
		public long getTimeStampHigh() {
			return timeStampHigh;
		}

		/**
		 * @return the timeStampLow
		 */
		public long getTimeStampLow() {
			return timeStampLow;
		}

		/**
		 * @return the workshopAddress
		 */
		public String getWorkshopAddress() {
			return workshopAddress;
		}

		/**
		 * @return the recordStatus
		 */
		public int getRecordStatus() {
			return recordStatus;
		}

		/**
		 * @return the workshopName
		 */
		public String getWorkshopName() {
			return workshopName;
		}

		/**
		 * @return the recordType
		 */
		public int getRecordType() {
			return recordType;
		}

		/**
		 * Returns start + 98; a null array fails at data.length with a NullPointerException rather
		 * than a TachoParseException.
		 */
		public int parse(byte[] data, int start) throws TachoParseException {
			int state = 0;
			int oldstate = state;
			int position = start;

			// Example: start 10 needs at least 108 bytes, so a 107-byte array throws here; because
			// this covers the whole record, the loop below does no bounds checks.
			if ((start + RECORD_SIZE) > data.length) {
				throw new TachoParseException("TO_LESS_DATA");
			}

			while (state != STATE_END) {
				oldstate = state;
				switch (state) {
					case STATE_TIMESTAMP_LOW:
						timeStampLow = ByteUtils
								.readInt(data, position, STATE_SIZES[0]);
						state++;
						break;
					case STATE_TIMESTAMP_HIGH:
						// Reads 4 bytes, the width given by STATE_SIZES[0], which equals this
						// state's own entry.
						timeStampHigh = ByteUtils.readInt(
								data, position, STATE_SIZES[0]);
						state = STATE_RECORD_TYPE;
						break;
					case STATE_RECORD_TYPE:
						recordType = ByteUtils
								.unsignedByte(data[position]);
						state = STATE_WORKSHOP_NAME;
						break;
					case STATE_WORKSHOP_NAME:
						try {
							// The type byte just read, cast to byte, is the code-page argument;
							// any exception from decoding or trimming is replaced by a
							// TachoParseException that does not carry the cause.
							workshopName = CodePageStrings.decodeStringRange(data, position, 
									STATE_SIZES[STATE_WORKSHOP_NAME], (byte) recordType);
							// Trailing whitespace is removed first, then trim also strips leading
							// spaces and control characters.
							workshopName = ByteUtils
									.trimTrailingWhitespace(workshopName)
									.trim();
							state = STATE_RECORD_STATUS;
						} catch (Exception e) {
							throw new TachoParseException("DTCO_PARSING_ERR_CP");
						}
						break;
					case STATE_RECORD_STATUS:
						recordStatus = ByteUtils.unsignedByte(data[position]);
						state = STATE_WORKSHOP_ADDRESS;
						break;
					case STATE_WORKSHOP_ADDRESS:
						try {
							// Uses recordStatus from the previous state as the code-page argument,
							// the same way the name uses recordType.
							workshopAddress = CodePageStrings.decodeStringRange(data, position, 
									STATE_SIZES[STATE_WORKSHOP_ADDRESS], (byte) recordStatus);
							workshopAddress = ByteUtils
									.trimTrailingWhitespace(workshopAddress)
									.trim();
							state = STATE_SEQUENCE_NUMBER;
						} catch (Exception e) {
							throw new TachoParseException("DTCO_PARSING_ERR_CP");
					}
						break;
					case STATE_SEQUENCE_NUMBER:
						sequenceNumber = ByteUtils.unsignedByte(data[position]);
						state = STATE_RECORD_PURPOSE;
						break;
					case STATE_RECORD_PURPOSE:
						recordPurpose = ByteUtils.unsignedByte(data[position]);
						state = STATE_CARD_NUMBER;
						break;
					
					case STATE_CARD_NUMBER:
						// Built with the platform default charset and trimmed, without
						// CodePageStrings.
						cardNumber = new String(data, position,
								STATE_SIZES[STATE_CARD_NUMBER]).trim();
						state = STATE_END;
						break;
					case STATE_END:
						break;
					// Any state number outside the defined set raises an internal error instead of
					// looping.
					default:
						throw new TachoParseException("INTERNAL_PARSING_ERROR");
				}
				// Advances by the width of the state just handled, so after the card number
				// position is start + 98.
				position += STATE_SIZES[oldstate];
			}

			return position;
		}

		/**
		 * @param workshopName the workshopName to set
		 */
		public void setWorkshopName(String workshopName) {
			this.workshopName = workshopName;
		}

	

}
