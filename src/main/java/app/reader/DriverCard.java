/*
 * Reads a driver card. Operations run in a fixed order: identification and certificates first,
 * then identity and activity files, and last a write of the current time to file 0x050E. File
 * 0x0501 supplies appType and five factors. File 0x0520 supplies the holder names and card number,
 * and its raw bytes go to the reader output. Success is reported once all operations finish.
 */
package app.reader;

import app.file.TransferFile;
import app.file.WriteFileCommand;
import bytes.CodePageStrings;
import codec.ByteUtil;

public class DriverCard extends CardBase {

	public DriverCard(CardBase card) {
		super(card);
	}

	protected void defineFiles() {
		files.add(new TransferFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 0x09, 0, 0, 1, true));
		files.add(new TransferFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 0xC2, 0, 0, 0, false));
		files.add(new TransferFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 0xC2, 0, 0, 0, false));
		files.add(new TransferFile(0x0520, "ANNEX1B_IDENTIFICATION", 0x8F, 0, 0, 0, true));
		files.add(new TransferFile(0x050E, "ANNEX1B_LAST_CARD_DOWNLOAD", 0x04, 0, 0, 0, true));
		files.add(new TransferFile(0x0521, "ANNEX1B_DRIVING_LICENSE", 0x35, 0, 0, 0, true));
		files.add(new TransferFile(0x0502, "ANNEX1B_EVENT_DATA", 0, 1, 0x90, 0, true));
		files.add(new TransferFile(0x0503, "ANNEX1B_FAULT_DATA", 0, 2, 0x30, 0, true));
		files.add(new TransferFile(0x0504, "ANNEX1B_DRIVER_ACTIVITY", 4, 6, 1, 0, true));
		files.add(new TransferFile(0x0505, "ANNEX1B_VEHICLE_USED", 2, 3, 0x1F, 0, true));
		files.add(new TransferFile(0x0506, "ANNEX1B_PLACE_DATA", 1, 4, 10, 0, true));
		files.add(new TransferFile(0x0507, "ANNEX1B_CURRENT_USSAGE", 0x13, 0, 0, 0, true));
		files.add(new TransferFile(0x0508, "ANNEX1B_CONTROL_ACTIVITIES", 0x2E, 0, 0, 0, true));
		files.add(new TransferFile(0x0522, "ANNEX1B_SPECIFIC_CONDITION", 0x118, 0, 0, 0, true));
		
		// current time in seconds, big-endian
		byte[] data = new byte[4];
		// The time is taken when defineFiles runs during construction, not when the write
		// operation executes.
		long time = System.currentTimeMillis() / 1000;
		// The int mask sign-extends to a long with the upper bits set, but the byte cast keeps
		// only bits 24 to 31, so this is still the top byte of the low 32 bits.
		data[0] = (byte) ((time & 0xFF000000) >> 24);
		data[1] = (byte) ((time & 0xFF0000) >> 16);
		data[2] = (byte) ((time & 0xFF00) >> 8);
		data[3] = (byte) (time & 0xFF);
		// Added last, so the write runs only after every read has succeeded.
		files.add(new WriteFileCommand(0x050E, "ANNEX1B_UPDATING_LAST_DOWNLOAD_DATE", 0x00, data));
	}

	public void handleFile(int fileId, byte[] data) {
		switch(fileId) {
		case 0x0501:
			appType = data[0];
			// Factors 1, 2 and 4 are single unsigned bytes, and factors 6 and 3 are two-byte
			// values at offsets 5 and 7. Reading data[9] needs at least 10 bytes.
			setFactor(1, ByteUtil.toUnsignedInt(data[3]));
			setFactor(2, ByteUtil.toUnsignedInt(data[4]));
			setFactor(6, ByteUtil.bytesToInt(data, 5, 2));
			setFactor(3, ByteUtil.bytesToInt(data, 7, 2));
			setFactor(4, ByteUtil.toUnsignedInt(data[9]));
			break;

		case 0x0520:
			// Each name is decoded from a 35-byte range, with the byte just before the range
			// passed as the fourth argument.
			setHolderSurname(CodePageStrings.decodeStringRange(data, 66, 35, data[65]));
			setHolderFirstName(CodePageStrings.decodeStringRange(data, 102, 35, data[101]));
			setCardNumber(ByteUtil.readString(data, 1, 16, true));
			// The raw identification bytes are written without a header, unlike WorkshopCard,
			// which writes the serialized block.
			writeFile(data);
			break;
		
		} // switch
	}

	protected void onFilesRead() {
		showState("", ReaderState.STATE_FINISHED_OK);
	}
}
