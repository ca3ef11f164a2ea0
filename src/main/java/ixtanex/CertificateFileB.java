/*
 * Reads a 1029-byte certificate block with tag 0xc204, made of the tag plus one further byte, a
 * two-byte length and 1024 data bytes copied into the object's buffer. A complete parse returns
 * parseposition + 1029.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class CertificateFileB extends BaseParser
{
	private static final int dataLength = 1024;
    /**
     * The 1024 data bytes plus the 5 bytes of the tag step and the length field.
     */
    private static final int totalLength = 1029;
    
    byte[] certificateData = new byte[dataLength]; // Data

    private static final int fileTag = 0xc204;
    private static final int tagLength = 2;

    private static final int fieldLengths[] = { 3, tagLength, dataLength };

    protected CertificateFileB()
    {		
    }

    public static final CertificateFileB create()
    {
        CertificateFileB efCertificate = new CertificateFileB();
        return efCertificate;
    }

    //	 Parse the file
    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException
    {
        boolean error = false;
        
        // Compares only data.length with the block size; the start offset is not taken into
        // account.
        if(data == null || data.length < totalLength)
        {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }
        
        int state = 0; int oldstate = state; int position = parseposition;
        
        // A mismatch in tag or length ends the loop without throwing, and parse returns
        // parseposition + 3 or parseposition + 5.
        while((state != 255) && !error)
        {
            oldstate = state;
            
            switch(state)
            {
                case 0:
                {  
                    tag = ByteUtils.readInt(data, position, tagLength);
                    if(tag != fileTag) { error = true; }            	            
                    state = 1;

                    break;
                }

                case 1: 
                { 
                    length = ByteUtils.readInt(data, position, tagLength);
                    // The length field must be 1024.
                    if((length + 5) != totalLength) { error = true; }            	            
                    state = 2;

                    break;
                }

                case 2:						
                {
                    System.arraycopy(data, position, certificateData, 0, dataLength); 
                    state = 255;

                    break;
                }	            
            }
            
            position += fieldLengths[oldstate];
        }

        return position;
    }

    public byte[] getCertificateData() 
    {
        // Returns the object's own buffer, which the next parse overwrites in place.
        return certificateData;
    }

}
