/*
 * Selects the card application by name, sending a fixed six-byte identifier with parameters 0x04
 * and 0x0C through selectWithData.
 */
package app.file;

import app.reader.ApduCommand;
import app.reader.CardInterface;
import card.securemsg.CardException;

public class TachoAidSelect extends FileOperation {

	@Override
	public void execute(CardInterface dataIf) throws CardException {
		ApduCommand apdu = dataIf.getApdu();
		apdu.selectWithData((byte)0x04, (byte)0x0C, new byte[] {(byte)0xFF, 0x54, 0x41, 0x43,0x48, 0x4F});

	}

}
