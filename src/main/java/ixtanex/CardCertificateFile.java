/*
 * Reads a fixed 199-byte certificate block made of a two-byte tag plus one further byte, a
 * two-byte length and 194 data bytes, which are copied into a buffer the object keeps. Each step
 * advances by the fieldLengths entry of the state just handled, so a complete parse returns
 * parseposition + 199.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class CardCertificateFile extends BaseParser
{
    byte[] cardCertificateData = new byte[194]; // Data

    private static final int fileTag = 0xc100;
    private static final int fileLength = 199;
    private static final int tagLength = 2;

    private static final int fieldLengths[] = { 3, tagLength, 194 };

    protected CardCertificateFile()
    {		
    }

    public static final CardCertificateFile create()
    {
        CardCertificateFile efCardCertificate = new CardCertificateFile();
        return efCardCertificate;
    }

    //	 Parse the file
    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException		
    {
        boolean error = false;

        // Only the total array size is checked here; the bytes remaining after parseposition are
        // not.
        if(data == null || data.length < fileLength)
        {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        int state = 0; int oldstate = state; int position = parseposition;

        // A wrong tag or length ends the loop without an exception. parse then returns
        // parseposition + 3 or parseposition + 5, and the caller has to tell this apart from a
        // full read.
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
                        // The length field must be 194, the size of the data part.
                        if((length + 5) != fileLength) { error = true; }            	            
                        state = 2;

                        break;
                    }

                    case 2:						
                    {
                        // Copies into the preset buffer; getRawData returns that same
                        // array.
                        System.arraycopy(data, position, cardCertificateData, 0, 194); 
                        state = 255;

                        break;
                    }	            
                }

                position += fieldLengths[oldstate];
        }

        return position;
    }

    public byte[] getRawData() 
    {
        return cardCertificateData;
    }

}
