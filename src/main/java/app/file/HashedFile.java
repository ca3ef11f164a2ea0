/*
 * Reads one card file like TransferFile but sends the hash request only after all data has been
 * read. It selects the file and fills a buffer of the fixed length plus factor times the count
 * reported for factorId, in chunks of at most MAX_CHUNK bytes. It then stores the buffer in the
 * CardFile. If calcHash is set, it sends the request, fetches the response and stores it as the
 * hash, and finally passes the stored data to handleFile.
 */
package app.file;

import app.reader.ApduCommand;
import app.reader.CardFile;
import app.reader.CardInterface;
import app.reader.ReaderState;
import card.securemsg.CardException;

public class HashedFile extends TransferFile {

	public HashedFile(int fileId, String fileName, int len, int factorId,
			int factor, int offset, boolean calcHash) {
		super(fileId, fileName, len, factorId, factor, offset, calcHash);
	}

	@Override
	public void execute(CardInterface dataIf) throws CardException {
		CardFile fileData = dataIf.getFile(fileId);
		if(fileName != null)
			dataIf.showState(fileName, ReaderState.STATE_READING_FILE);
        ApduCommand apdu = dataIf.getApdu();
    byte[]       retVal  = new byte[ computeSize(dataIf.getFactor(factorId)) ];

    apdu.selectFile((byte) 0x02, (byte) 0x0C, fileId);
    
		int         chunkLength;
    int         countingOffset = 0;
    byte[]      data;
    chunkLength = MAX_CHUNK;
    
    int len = computeSize(dataIf.getFactor(factorId));
		while (countingOffset < len) {
            // Only the last chunk shrinks: a 1000-byte file is read as 255, 255, 255 and 235
            // bytes.
            if ( countingOffset + chunkLength > len ) {
                chunkLength = len - countingOffset;
            }
            data = apdu.readBinaryFully(countingOffset + offset, chunkLength);
        System.arraycopy(data, 0, retVal, countingOffset, chunkLength);
        
            countingOffset += chunkLength;
        }

        // A nonzero offset hands the buffer to appendData at that offset instead of replacing the
        // stored data with setData.
        if ( offset != 0 ) {
            fileData.appendData( retVal, offset );
        }
		else
		{
            fileData.setData(retVal);
        }
        
        if( calcHash ) {
            apdu.sendRequest();         // send request for hash
            data    = apdu.fetchResponse();   // receive hash signature
            fileData.setHash(data);
        }
        
        dataIf.handleFile(fileId, fileData.getData());
	}

	

}
