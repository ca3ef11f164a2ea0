/*
 * Reads a fixed-size elementary file (a 2-byte tag, one more header byte, a 2-byte length and a
 * 0xC2-byte body) and keeps the body as raw bytes. parse runs states 0, 1 and 2 in order and adds
 * STATE_STEPS[oldstate] to the position after each one. A tag or length mismatch ends the loop
 * without throwing, and only a full pass copies the body into certificateBytes.
 */
package ixtanex;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import app.parse.BaseParser;

public class CertificateFile extends BaseParser {
    byte[] certificateBytes = new byte[0xC2];

    /** Tag for the elementary file */
    private static final int FILE_TAG = 0xC108;

    /**
     * Header plus body is 3 + 2 + 0xC2 = 0xC7 bytes, which is the sum of STATE_STEPS.
     */
    private static final int FILE_LENGTH = 0x00C7;

    /** STATES */
    private static final int STATE_TAG    = 2;

    /** Steps between states (define how many bytes to read) */
    private static final int[] STATE_STEPS = {3,2,0xC2};

    /**
     * Constructor is protected... use the create() method
     */
    protected CertificateFile() {}

    /**
     * Create a new instance of this EF (Factory)
     */
    public static final CertificateFile create() {
    	CertificateFile efCertificate = new CertificateFile();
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
                	// The stored length does not count the 5 header bytes, so a valid file carries
                	// 0xC2 here.
                	if((length+5) != FILE_LENGTH)
                	    error = true;
                	state = 2;
                	break;
                case 2:
                	System.arraycopy(data, position, certificateBytes, 0, 0xC2);
                	state = 0xFF;
                	break;
                default:
                    break;
            }
            // The step is taken from the state just handled, so position tracks the bytes
            // consumed. A full pass returns parseposition + 0xC7.
            position += STATE_STEPS[oldstate];
        }

        return position;
    }

    /**
     * Returns the field array itself, so changes made by callers show in this instance. It stays
     * zero-filled until a full parse copies the body in.
     */
    public byte[] getCertificateBytes() {
    	return certificateBytes;
    }

}
