/*
 * Reads a fixed-size elementary file (a 2-byte tag, one more header byte, a 2-byte length and a
 * 0x07E8-byte body) and copies the body into certificateData. parse steps through states 0, 1 and
 * 2 and adds STATE_STEPS[oldstate] to the position after each one. A tag or length mismatch ends
 * the loop without throwing and leaves certificateData as it was.
 */
package ixtanex;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import app.parse.BaseParser;

public class RootCertificateFile extends BaseParser {
    private static final int STATE_LENGTH_CHECK = 0x07E8;
	/**
	 * Header plus body is 3 + 2 + 0x07E8 = 0x07ED bytes.
	 */
	private static final int FILE_LENGTH = 0x07ED;

	byte[] certificateData = new byte[STATE_LENGTH_CHECK];
    /** Tag for the elementary file */
    private static final int FILE_TAG = 0xC205;

    /** STATES */
    private static final int STATE_TAG    = 2;

    /** Steps between states (define how many bytes to read) */
    private static final int[] STATE_STEPS = {3,2,STATE_LENGTH_CHECK};

    /**
     * Constructor is protected... use the create() method
     */
    protected RootCertificateFile() {}

    /**
     * Create a new instance of this EF (Factory)
     */
    public static final RootCertificateFile create() {
    	RootCertificateFile efCertificate = new RootCertificateFile();
        return efCertificate;
    }

    /** Main parse method of IxtaNex */
    @Override
    public int parse(byte[] data, int parseposition)
        throws TachoParseException
    {
        boolean error = false;
        if((data == null) || (data.length < FILE_LENGTH)) {
            throw new TachoParseException ("DATASIZE_MISMATCH");
        }

        int state = 0;
        int oldstate = state;
        int position = parseposition;

        while((state != 0xFF) && (!error))
        {
            oldstate = state;
            switch(state)
            {
                case 0:
                	tag = ByteUtils.readInt(data, position, STATE_TAG);
                	if((tag != FILE_TAG))
                	    error = true;
                	state = 1;
                	break;
                case 1:
                	length = ByteUtils.readInt(data, position, STATE_STEPS[1]);
                	// The 5 header bytes are not counted, so a valid length field is 0x07E8.
                	if((length+5) != FILE_LENGTH)
                	    error = true;
                	state = 2;
                	break;
                case 2:
                	System.arraycopy(data, position, certificateData, 0, STATE_LENGTH_CHECK);
                	state = 0xFF;
                	break;
                default:
                    break;
            }
            // A full pass returns parseposition + 0x07ED.
            position += STATE_STEPS[oldstate];
        }

        return position;
    }

    /**
     * Returns the held array itself, zero-filled until a full parse copies the body in.
     */
    public byte[] getCertificateData() {
    	return this.certificateData;
    }

}
