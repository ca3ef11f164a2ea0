/*
 * Reads a cyclic record file made of a three-byte header and fixed 105-byte records, whose count
 * comes from factor key 5. Records are visited from the newest index in the header, wrapping
 * round. Each one goes into its own slot of the buffer, and the first ones visited are also handed
 * to writeFileAt. The header is then read again through the chunk loop, and storing, the optional
 * hash and handleFile follow as in HashedFile.
 */
package app.file;

import app.reader.ApduCommand;
import app.reader.CardFile;
import app.reader.CardInterface;
import app.reader.ReaderState;
import card.securemsg.CardException;
import codec.ByteUtil;

public class RecordFile extends TransferFile {

	public RecordFile(int fileId, String fileName, boolean calcHash) {
		// Fixed to a 3-byte header, count key 5, 105-byte records and zero offset, so the buffer
		// holds 3 + 105 × count bytes.
		super(fileId, fileName, 3,5,105,0,calcHash);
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
        
        data = apdu.readBinaryFully(0, 3);
        System.arraycopy(data, 0, retVal, 0, 3);
        int newestRecord = data[2]&0xFF;
        // The first two header bytes give the number of records in use; the third gives the newest
        // record's index.
        int totalNumber = ByteUtil.bytesToInt(data, 0, 2);
        
        // records are read from the newest one backwards
        int pos = newestRecord;
        int calibration = totalNumber;
		for(int i=0;i<dataIf.getFactor(factorId); i++)
        {
			// Record pos lies after the header at 3 + pos × 105 and is copied to the same place in
			// retVal, so pos must stay below the count.
			data = apdu.readBinaryFully(length + pos*factor, factor);
        System.arraycopy(data, 0, retVal, length + pos*factor, factor);
        // Only the first totalNumber records visited are passed on, numbered from totalNumber down
        // to 1.
        if	(i < totalNumber)
        {
        	dataIf.writeFileAt(data, calibration);
        }
        pos--;
        // Wraps to the last slot: with a count of 4 and newest record 1, records are read in the
        // order 1, 0, 3, 2.
        if(pos < 0) pos = dataIf.getFactor(factorId)-1;
        calibration--;
        }
        
		// length is 3 here, so this loop re-reads only the header in a single chunk.
		while (countingOffset < length) {
                if ( countingOffset + chunkLength > length ) {
                    chunkLength = length - countingOffset;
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
                    apdu.sendRequest();         // send request for hash
                    data    = apdu.fetchResponse();   // receive hash signature
                    fileData.setHash(data);
            }

            dataIf.handleFile(fileId, fileData.getData());
	
	}

}
