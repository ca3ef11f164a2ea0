/*
 * Reads a workshop card with a fixed sequence of operations. It reads identification,
 * certificates, a record-based calibration file and activity files, then writes two zero bytes to
 * file 0x0509. File 0x0501 supplies appType and six factors. File 0x0520 supplies the holder names
 * and card number and is sent to the reader output in block form. isRussianCard probes the card
 * for file 0xC200. Success is reported once all operations finish.
 */
package app.reader;

import app.file.FileOperation;
import app.file.RecordFile;
import app.file.TransferFile;
import app.file.WriteFileCommand;
import bytes.CodePageStrings;
import card.securemsg.CardException;
import codec.ByteUtil;

public class WorkshopCard extends CardBase {

	public WorkshopCard(CardBase card) {
		super(card);
	}

	protected void defineFiles() {
		files.add(new TransferFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 10, 0, 0, 1, true));
		files.add(new TransferFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 194, 0, 0, 0, false));
		files.add(new TransferFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 194, 0, 0, 0, false));
		files.add(new TransferFile(0x0520, "ANNEX1B_IDENTIFICATION", 0xD3, 0, 0, 0, true));
		files.add(new TransferFile(0x0509, "ANNEX1B_LAST_CARD_DOWNLOAD", 2, 0, 0, 0, true));
		// Unlike the transfer files, the calibration data is handled by a record-based operation.
		files.add(new RecordFile(0x050A, "ANNEX1B_CALIBRATION", true));
		files.add(new TransferFile(0x0502, "ANNEX1B_EVENT_DATA", 0, 1, 0x90, 0, true));
		files.add(new TransferFile(0x0503, "ANNEX1B_FAULT_DATA", 0, 2, 0x30, 0, true));
		files.add(new TransferFile(0x0504, "ANNEX1B_DRIVER_ACTIVITY", 4, 6, 1, 0, true));
		files.add(new TransferFile(0x0505, "ANNEX1B_VEHICLE_USED", 2, 3, 0x1F, 0, true));
		files.add(new TransferFile(0x0506, "ANNEX1B_PLACE_DATA", 1, 4, 10, 0, true));
		files.add(new TransferFile(0x0507, "ANNEX1B_CURRENT_USSAGE", 0x13, 0, 0, 0, true));
		files.add(new TransferFile(0x0508, "ANNEX1B_CONTROL_ACTIVITIES", 0x2E, 0, 0, 0, true));
		files.add(new TransferFile(0x0522, "ANNEX1B_SPECIFIC_CONDITION", 0x0A, 0, 0, 0, true));
		
		byte[] data = new byte[2];
		data[0] = 0x00;
		data[1] = 0x00;
		// Added last, so the zero bytes are written to file 0x0509 only after that file and all
		// others have been read.
		FileOperation op = new WriteFileCommand(0x0509, "ANNEX1B_UPDATING_CALIBRATION_SINCE_LAST_DOWNLOAD", 0x00, data);
		files.add(op);
	}

	// the card counts as Russian when file 0xC200 can be selected
	public static boolean isRussianCard(CardBase card) throws CardException {
		boolean russian;
		try {
			// Any CardException from the selection counts as "not Russian" and is not passed on.
			card.getApdu().selectFile((byte) 2, (byte) 12, 0xC200);
			russian = true;
		} catch(CardException e) {
			russian = false;
		}
		
		return russian;
	}

	public void handleFile(int fileId, byte[] data) {
		switch(fileId) {
		case 0x0501:
			appType = data[0];
			setFactor(1, ByteUtil.toUnsignedInt(data[3]));
			setFactor(2, ByteUtil.toUnsignedInt(data[4]));
			setFactor(6, ByteUtil.bytesToInt(data, 5, 2));
			setFactor(3, ByteUtil.bytesToInt(data, 7, 2));
			setFactor(4, ByteUtil.toUnsignedInt(data[9]));
			// Same layout as the driver card plus factor 5 from byte 10, so this branch needs at
			// least 11 bytes of data.
			setFactor(5, ByteUtil.toUnsignedInt(data[10]));
			break;

		case 0x0520:
			// The names sit at 138 and 174 instead of the driver card's 66 and 102. The byte
			// before each range is again passed as the fourth argument.
			setHolderSurname(CodePageStrings.decodeStringRange(data, 138, 35, data[137]));
			setHolderFirstName(CodePageStrings.decodeStringRange(data, 174, 35, data[173]));
			setCardNumber(ByteUtil.readString(data, 1, 16, true));
			// Writes the stored CardFile for 0x0520 as a serialized block: a 5-byte header, the
			// data, and the hash section if one is set.
			writeFile(getFile(fileId).toBytes(getDataFid(), getHashFid()));
			break;
		}
	}

	protected void onFilesRead() {
		showState("", ReaderState.STATE_FINISHED_OK);
	}
}
