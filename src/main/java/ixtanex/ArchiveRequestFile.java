package ixtanex;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import app.parse.BaseParser;

public class ArchiveRequestFile extends BaseParser {
    /** Tag for the elementary file */
    private static final int FILE_TAG = 0xC206;

    /** Length of the elementary file data */
    private static final int DATA_LENGTH = 0x0E;

    /** Length of the elementary file total */
    private static final int FILE_LENGTH = 0x13;

    /** Storage for data */
    byte[] archiveRequestData = new byte[DATA_LENGTH];

    /** STATES */
    private static final int STATE_TAG    = 2;

    /** Steps between states (define how many bytes to read) */
    private static final int[] STATE_STEPS = {3,2,DATA_LENGTH};

    /**
     * Constructor is protected... use the create() method
     */
    protected ArchiveRequestFile() {}

    /**
     * Create a new instance of this EF (Factory)
     */
    public static final ArchiveRequestFile create() {
    	ArchiveRequestFile efArchiveRequest = new ArchiveRequestFile();
        return efArchiveRequest;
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

        // read all data into this.archiveRequestData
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
                    // A mismatch only sets the error flag, so the method returns the position
                    // after the header and archiveRequestData keeps its previous contents.
                    if((length+5) != FILE_LENGTH)
                        error = true;
                    state = 2;
                    break;
                case 2:
                    System.arraycopy(data, position, archiveRequestData, 0, DATA_LENGTH);
                    state = 0xFF;
                    break;
                default: break;
            }
            position += STATE_STEPS[oldstate];
        }

        return position;
    }

    public byte[] getArchiveRequestData() {
    	return this.archiveRequestData;
    }

}
