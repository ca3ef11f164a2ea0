/*
 * Reads a fixed-layout elementary file: a 2-byte tag and a flag byte, a 2-byte length, a 4-byte
 * timestamp, a 1-byte sequence and a 14-byte text field whose first byte picks the code page for
 * the other 13. parse runs the states in order and moves position by STATE_STEPS[oldstate] after
 * each one, so the state table and the byte layout must stay aligned. When the flag byte is 0x01,
 * the body is skipped instead of decoded. The decoded values stay in fields that the getters
 * return.
 */
package ixtanex;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;
import app.parse.BaseParser;

public class IxtaNex extends BaseParser {
    /** Tag of this EF */
    protected int fileId = 0x0000;

    protected int fileLength = 0x0000;

    /** Length of the file including header (without checksum) */
    private static final int HEADER_LENGTH
                    = 0x0018;
    /**
     * parse updates dataLength, and the next call's size check uses it. After a flagged file, the
     * instance needs at least 133 bytes until an unflagged parse or setDataLength resets it.
     */
    private int dataLength = HEADER_LENGTH;
    
    /** Tag for the elementary file */
    private static final int FILE_TAG = 0x0507;

    /** STATES */
    private static final int STATE_TIMESTAMP = 2;
    private static final int STATE_SEQUENCE  = 3;
    private static final int STATE_TEXT      = 4;
    private static final int STATE_END       = 5;
    
    /** Steps between states (define how many bytes to read) */
    private static final int[] STATE_STEPS = {3,2,4,1,0x0E,0/*STATE_END*/};
    
    /** Values */
    private long timestamp = 0;
    private int  sequence  = 0;
    private String text    = "";
    private int textKey = 0;

	public static final IxtaNex create() {
		IxtaNex ixtaNex = new IxtaNex();
        return ixtaNex;
    }
	
	@Override
	public int getTag() {
		return this.fileId;
	}
	
	@Override
	public int getLength() {
		return this.fileLength;
	}
	
    /** Main parse method of IxtaNex */
    @Override
    public int parse(byte[] data, int parseposition)
        throws TachoParseException
    {
        if((data == null) || (data.length < dataLength)) {
            throw new TachoParseException ("DATASIZE_MISMATCH");
        }

        boolean error = false;
        int state = 0;
        int oldstate = state;
        int position = parseposition;
        boolean checksum = false;

        while((state != STATE_END) && (!error))
        {
            oldstate = state;
            switch(state)
            {
                case 0:
                	this.fileId = ByteUtils.readInt(data, position, 2);
                	if((this.fileId != FILE_TAG))
                	    error = true;
                	// The byte after the 2-byte tag marks the flagged layout, whose body is
                	// skipped in state 0xFD.
                	if (data[position+2] == 0x01)
                	    checksum = true;
                	state = 1;
                	break;
                case 1:
                case 0xFE:
                	this.fileLength = ByteUtils.readInt(data, position, STATE_STEPS[1]);
                	if (checksum)
                	    dataLength = 133;
                	else
                	    dataLength = HEADER_LENGTH;
                	// Unflagged, fileLength must be 19 (24 - 5); flagged, it must be 128 (133 -
                	// 5).
                	if((this.fileLength+5) != dataLength)
                	    error = true;
                    if (checksum)
                        state = 0xFD;
                    else
                        state = STATE_TIMESTAMP;
                    break;
                case STATE_TIMESTAMP:
                	// Only 4 bytes are read into the long.
                	this.timestamp = ByteUtils.readLong(data, position, STATE_STEPS[state]);
                	state = STATE_SEQUENCE;
                	break;
                case STATE_SEQUENCE:
                	this.sequence = ByteUtils.unsignedByte(data[position]);
                	state = STATE_TEXT;
                	break;
                case STATE_TEXT:
                		this.textKey = ByteUtils.unsignedByte(data[position]);
                		// STATE_STEPS[4] - 1 = 13 text bytes follow the key byte, and the key is
                		// passed as the code page.
                		this.text = CodePageStrings.decodeStringRange(data, position + 1, STATE_STEPS[state]-1, (byte)this.textKey);
                		state = STATE_END;
                	break;
                case 0xFD:
                    position += this.fileLength;
                    // fileLength has already been added, so setting oldstate to STATE_END makes
                    // the shared step add 0.
                    oldstate = STATE_END;
                    state = STATE_END;
                    break;
                default:
                	break;
            }
            position += STATE_STEPS[oldstate];
        }
        
        // On a tag or length mismatch, the loop stops and the method returns the position reached
        // without throwing. timestamp, sequence and text then keep their earlier values.
        return position;
    }
    
    public void setFileId(int fid) {
        this.fileId = fid;
    }

    public void setFileLength(int len) {
        this.fileLength = len;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int DATALEN) {
        this.dataLength = DATALEN;
    }

    public long getTimestamp() {
    	return timestamp;
    }

    public int getSequence() {
    	return sequence;
    }

    public String getText() {
    	return text;
    }
}
