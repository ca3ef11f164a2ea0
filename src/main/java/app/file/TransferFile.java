/*
 * Reads one card file whose size is a fixed length plus factor times a count the interface reports
 * for factorId. execute selects the file and, when calcHash is set, sends the hash request before
 * reading. It reads the content in chunks of up to MAX_CHUNK bytes and stores it in the CardFile.
 * It then fetches the hash response and passes the stored data to handleFile. Subclasses reuse the
 * fields and computeSize but reorder or extend these steps.
 */
package app.file;

import app.reader.ApduCommand;
import app.reader.CardFile;
import app.reader.CardInterface;
import app.reader.ReaderState;
import card.securemsg.CardException;

public class TransferFile extends FileOperation {

	/**
	 * Largest byte count requested in one readBinaryFully call.
	 */
	protected static final int MAX_CHUNK = 255;
	protected int fileId;
	/**
	 * Fixed part of the file size in bytes.
	 */
	protected int length;
	/**
	 * Key passed to getFactor for the record count; with factor 0 the count drops out and the size
	 * is just length.
	 */
	protected int factorId;
	protected int factor;
	/**
	 * Added to every card read position and passed to appendData; 0 means the buffer replaces the
	 * stored data.
	 */
	protected int offset;
	protected boolean calcHash;
	protected String fileName;
	
	public TransferFile(int fileId, String fileName, int len, int factorId, int factor, int offset, boolean calcHash) {
		super();
		this.fileId = fileId;
		this.length = len;
		this.factorId = factorId;
		this.factor = factor;
		this.offset = offset;
		this.calcHash = calcHash;
		this.fileName = fileName;
	}

	protected int computeSize(int factorValue) {
		// For example, length 0, factor 144 and a reported count of 12 give 1728 bytes.
		return length + factor*factorValue;
	}
	protected int getHashLength() {
		// 128 bytes when a hash is requested, otherwise none.
		return calcHash ? 128 : 0;
	}
	@Override
	public void execute(CardInterface dataIf) throws CardException {
		CardFile fileData = dataIf.getFile(fileId);
		if(fileName != null)
			dataIf.showState(fileName, ReaderState.STATE_READING_FILE);
        ApduCommand apdu = dataIf.getApdu();
        byte[]       retVal  = new byte[ computeSize(dataIf.getFactor(factorId)) ];

        apdu.selectFile((byte) 0x02, (byte) 0x0C, fileId);
        
        // The request goes out before the reads, and its response is fetched only after all chunks
        // are stored.
        if( calcHash ) {
            apdu.sendRequest();         // send request for hash
        }
		int         chunkLength;
        int         countingOffset = 0;
        byte[]      data;
        chunkLength = MAX_CHUNK;
        
        int len = computeSize(dataIf.getFactor(factorId));
		while (countingOffset < len) {
                if ( countingOffset + chunkLength > len ) {
                    chunkLength = len - countingOffset;
                }
                data = apdu.readBinaryFully(countingOffset + offset, chunkLength);
            System.arraycopy(data, 0, retVal, countingOffset, chunkLength);
            
                countingOffset += chunkLength;
            }

            if ( offset != 0 ) {
                fileData.appendData( retVal, offset );
            }
			else
			{
                fileData.setData(retVal);
            }
        
            if( calcHash ) {
                    data    = apdu.fetchResponse();   // receive hash signature
                    fileData.setHash(data);
            }

            dataIf.handleFile(fileId, fileData.getData());
	}

	

}
