/*
 * Describes a workshop card that needs a PIN before its files are read. The constructor rebuilds
 * the base card around a DownloadApdu and turns the PIN into the first file operation. defineFiles
 * lists the files read after it, certificate files without a hash and data files with one.
 * getDownloadFileName builds the output name from the current UTC time, the holder's names and the
 * card number.
 */
package app.reader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.file.CyclicCalibrationFile;
import app.file.HashedFile;
import app.file.PinVerify;

public class PinCard extends WorkshopCard {

	/**
	 * Always 8 bytes; a PIN of up to 8 characters is copied in and the rest padded. A PIN longer
	 * than 8 characters is rejected.
	 */
	byte[] pinBytes = new byte[8];
	
	public PinCard(CardBase card, char[] pin) {
		super(new CardBase(card, new DownloadApdu(card.getCard())));
		if(pin != null) {
			// PIN bytes, padded to 8 bytes with 0xFF
			int i = 0;
			// Checked before copying so an over-long PIN cannot overrun the array; each char keeps
			// only its low 8 bits when cast.
			if(pin.length > pinBytes.length)
				throw new IllegalArgumentException("PIN longer than 8 characters");
			for(i = 0; i < pin.length; i++) {
				pinBytes[i] = (byte) pin[i];
			}
			for(;i < 8; i++) {
				pinBytes[i] = (byte)0xFF;
			}
			// Fills slot 0, which defineFiles leaves null, so PIN verification is the first entry
			// in the list.
			files.set(0, new PinVerify(pinBytes));
		} else {
			// Without a PIN the list is emptied, leaving no file operations.
			files.clear();
		}
		
	}
	@Override
	protected void defineFiles() {
		// Placeholder for the PIN verification the constructor puts at index 0.
		files.add(null);
		// Offset 1: reading starts at card byte 1 and the buffer goes to appendData at 1.
		files.add(new HashedFile(0x501, "ANNEX1B_APPLICATION_IDENTIFICATION", 10, 0, 0, 1, true));
		files.add(new HashedFile(0xC200, "ANNEX1B_CARD_CERTIFICATE", 1000, 0, 0, 0, false));
		files.add(new HashedFile(0xC201, "ANNEX1B_KEY_IDENTIFICATORS", 16, 0, 0, 0, false));
				files.add(new HashedFile(0xC203, "ANNEX1B_TEMPORARY_CERT", 1024, 0, 0, 0, false));
		files.add(new HashedFile(0xC204, "ANNEX1B_CERT_REQUEST", 1024, 0, 0, 0, false));
		files.add(new HashedFile(0xC205, "ANNEX1B_VU_CERT", 2048, 0, 0, 0, false));
				files.add(new HashedFile(0xC207, "ANNEX1B_VU_CERT_REQUEST", 1024, 0, 0, 0, false));
		files.add(new HashedFile(0xC208, "ANNEX1B_CA_CERTIFICATE_GOST", 1000, 0, 0, 0, false));
		files.add(new HashedFile(0x520, "ANNEX1B_IDENTIFICATION", 211, 0, 0, 0, true));
		files.add(new HashedFile(0x509, "ANNEX1B_LAST_CARD_DOWNLOAD", 2, 0, 0, 0, true));
		// The calibration file is read as cyclic records rather than as one block.
		files.add(new CyclicCalibrationFile(0x50A, "ANNEX1B_CALIBRATION", true));
		// This entry and the four after it are sized from counts for factor keys 1, 2, 6, 3 and 4;
		// the rest have fixed sizes.
		files.add(new HashedFile(0x502, "ANNEX1B_EVENT_DATA", 0, 1, 144, 0, true));
		files.add(new HashedFile(0x503, "ANNEX1B_FAULT_DATA", 0, 2, 48, 0, true));
		files.add(new HashedFile(0x504, "ANNEX1B_DRIVER_ACTIVITY", 4, 6, 1, 0, true));
		files.add(new HashedFile(0x505, "ANNEX1B_VEHICLE_USED", 2, 3, 31, 0, true));
		files.add(new HashedFile(0x506, "ANNEX1B_PLACE_DATA", 1, 4, 10, 0, true));
		files.add(new HashedFile(0x507, "ANNEX1B_CURRENT_USSAGE", 19, 0, 0, 0, true));
		files.add(new HashedFile(0x508, "ANNEX1B_CONTROL_ACTIVITIES", 46, 0, 0, 0, true));
		files.add(new HashedFile(0x522, "ANNEX1B_SPECIFIC_CONDITION", 10, 0, 0, 0, true));
		files.add(new HashedFile(0xC206, "ANNEX1B_ARCHIVE_REQUESTS", 14, 0, 0, 0, false));
	}
	
	@Override
	public String getDownloadFileName(){
		// Name form is C_, the UTC time as yyyyMMdd_HHmm, an underscore, initial plus trimmed
		// surname, an underscore, the card number prefix and .ddd; first name A… and surname B
		// give …_AB_….
		DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String retVal = "C_";
		retVal += df.format(new Date(System.currentTimeMillis())) + "_";
		// The initial is skipped for an empty first name; cardNumber needs at least 14 characters
		// or substring throws.
		if(holderFirstName.length() >= 1)
			retVal += holderFirstName.charAt(0);
		retVal += holderSurname.trim() + "_" + cardNumber.substring(0, 14).trim() + ".ddd";
		return retVal;
	}
	
	@Override
	public byte getDataFid() {
		return 0x00;
	}

	@Override
	public byte getHashFid() {
		return (byte) 0x81;
	}
}
