/*
 * Reads a company card. The fixed operation order is application identification, both
 * certificates, then activity data. From file 0x0501 it keeps appType and stores factor 8 from the
 * two bytes at offset 3. It reports success once all operations finish. The surname is fixed to a
 * label that then appears in getDownloadFileName.
 */
package app.reader;

import app.file.TransferFile;
import codec.ByteUtil;

public class CompanyCard extends CardBase {

	public CompanyCard(CardBase card) {
		super(card);
		setHolderFirstName("");
		setHolderSurname("Company card");
	}

	protected void defineFiles() {
		files.add(new TransferFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 0x04, 0, 0, 1, true));
		files.add(new TransferFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 0xC2, 0, 0, 0, false));
		files.add(new TransferFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 0xC2, 0, 0, 0, false));
		files.add(new TransferFile(0x050D, "ANNEX1B_COMPANY_ACTIVITY_DATA", 2, 8, 0x2E, 0, true));
	}

	public void handleFile(int fileId, byte[] data) {
		switch(fileId) {
		case 0x0501:
			appType = data[0];
			setFactor(8, ByteUtil.bytesToInt(data, 3, 2));
			break;
		}
	}

	protected void onFilesRead() {
		showState("", ReaderState.STATE_FINISHED_OK);
	}
}
