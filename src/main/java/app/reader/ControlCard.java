/*
 * Reads a control card. The fixed operation order is application identification, both
 * certificates, then control activities. From file 0x0501 it keeps appType and stores factor 7
 * from the two bytes at offset 3. It reports success once all operations finish. The surname label
 * ends up in getDownloadFileName.
 */
package app.reader;

import app.file.TransferFile;
import codec.ByteUtil;

public class ControlCard extends CardBase {

	public ControlCard(CardBase card) {
		super(card);
		setHolderFirstName("");
		setHolderSurname("Authority card");	
	}

	protected void defineFiles() {
		files.add(new TransferFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 0x04, 0, 0, 1, true));
		files.add(new TransferFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 0xC2, 0, 0, 0, false));
		files.add(new TransferFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 0xC2, 0, 0, 0, false));
		files.add(new TransferFile(0x050C, "ANNEX1B_CONTROL_ACTIVITIES", 2, 7, 0x2E, 0, true));
	}

	public void handleFile(int fileId, byte[] data) {
		switch(fileId) {
		case 0x0501:
			appType = data[0];
			setFactor(7, ByteUtil.bytesToInt(data, 3, 2));
			break;
		}
	}
	
	protected void onFilesRead() {
		showState("", ReaderState.STATE_FINISHED_OK);
	}
}
