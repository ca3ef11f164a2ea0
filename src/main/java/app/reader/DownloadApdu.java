/*
 * Sends the same two commands as ApduCommand. The one difference is that the now-final
 * fetchResponse passes 0x40 instead of 0x80 as its last argument.
 */
package app.reader;

import card.securemsg.CardException;
import card.securemsg.CommandApdu;
import card.securemsg.ResponseApdu;
import card.securemsg.Transceiver;

public class DownloadApdu extends ApduCommand {
	
	public DownloadApdu(Transceiver sendRequestIF) {
		super(sendRequestIF);
	}

	public void sendRequest() throws CardException {
		CommandApdu request = new CommandApdu(-128, 0x2A, -112, 0);
		transmit(request);
	}
	
	public final byte[] fetchResponse() throws CardException {
		CommandApdu request = new CommandApdu(0, 0x2A, -98, -102, 0x40);
		ResponseApdu response = transmit(request);
		byte[] ret = response.getData();
		return ret;
	}
}
