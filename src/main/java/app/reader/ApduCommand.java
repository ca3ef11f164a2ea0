/*
 * Wraps a secure channel over a Transceiver and adds two fixed commands. sendRequest transmits one
 * command and discards the reply. fetchResponse transmits another command and returns the data
 * bytes of the response.
 */
package app.reader;

import card.securemsg.CardException;
import card.securemsg.CommandApdu;
import card.securemsg.ResponseApdu;
import card.securemsg.SecureChannel;
import card.securemsg.Transceiver;

public class ApduCommand extends SecureChannel {
	
	public ApduCommand(Transceiver sendRequestIF) {
		super(sendRequestIF);
	}
	
	protected byte[] getMasterKey() {
		return null;
	}

	public void sendRequest() throws CardException {
		CommandApdu request = new CommandApdu(-128, 0x2A, -112, 0x00);
		transmit(request);
	}
	
	public byte[] fetchResponse() throws CardException {
		CommandApdu request = new CommandApdu(0x00, 0x2A, -98, -102, 0x80);
		ResponseApdu response = transmit(request);
		byte[] ret = response.getData();
		return ret;
	}
}
