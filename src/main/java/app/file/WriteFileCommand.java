/*
 * Writes a given byte array into a card file: execute reports the writing state, selects the file
 * by its identifier and issues updateBinary at the stored offset. Unlike the read operations, it
 * passes fileName to showState even when it is null.
 */
package app.file;

import app.reader.ApduCommand;
import app.reader.CardInterface;
import app.reader.ReaderState;
import card.securemsg.CardException;

public class WriteFileCommand extends FileOperation {

	private int fileId;
	private int offset;
	private byte[] data;
	private String fileName;
	
	public WriteFileCommand(int fileId, String fileName,int offset, byte[] data) {
		this.fileId = fileId;
		this.offset = offset;
		this.data = data;
		this.fileName = fileName;
	}
	
	@Override
	public void execute(CardInterface dataIf) throws CardException {
		ApduCommand apdu = dataIf.getApdu();
		dataIf.showState(fileName, ReaderState.STATE_WRITING);
		apdu.selectFile((byte) 0x02, (byte) 0x0C, fileId);
		apdu.updateBinary(offset, data);
	}

}
