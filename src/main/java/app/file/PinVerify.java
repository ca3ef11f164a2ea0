/*
 * Wraps one PIN check: execute sends the stored payload through verifyPin with both parameter
 * bytes set to zero.
 */
package app.file;

import app.reader.ApduCommand;
import app.reader.CardInterface;
import card.securemsg.CardException;
import card.securemsg.PinException;

public class PinVerify extends FileOperation {

	/**
	 * Held by reference, so later changes to the caller's array change what is sent.
	 */
	protected byte[] payload;
	
	public PinVerify(byte[] data) {
		this.payload = data;
	}
	
	
	@Override
	public void execute(CardInterface dataIf) throws CardException, PinException {
		ApduCommand apdu = dataIf.getApdu();
		apdu.verifyPin((byte)0x00,(byte)0x00,payload);
	}

}
