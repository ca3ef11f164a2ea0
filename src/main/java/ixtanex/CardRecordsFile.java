package ixtanex;

import bytes.ByteUtils;
import calibration6.VehicleRecord;
import parse.errors.TachoParseException;
import records.Described;
import app.parse.BaseParser;

public class CardRecordsFile extends BaseParser {
    /** Tag of this EF */
    protected int fileId = 0x0000;

    protected int fileLength = 0x0000;

    /** Length of the file including header (without checksum) */
    private static final int INITIAL_DATA_LENGTH = 0x0245;
    private int dataLength = INITIAL_DATA_LENGTH;

    /** Tag for the elementary file */
    private static final int FILE_TAG = 0x0503;

    /** STATES */
    private static final int STATE_TAG      = 2;
    private static final int STATE_END      = 3;

    private int recordCount = 0;

    /** Steps between states (define how many bytes to read) */
    private static final int[] STATE_STEPS = {3,2,24,0/*STATE_END*/};

    /**
     * Parsed records
     */
    private Described[] records;

    /**
     * Creates an instance and sets the record count from the multiplier
     * @param multiplier Number of record pairs to hold
     * @return CardRecordsFile instance
     */
    public static final CardRecordsFile create(int multiplier) {
        CardRecordsFile ixtaNex = new CardRecordsFile();
        ixtaNex.setRecordCount(multiplier);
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

        /** Dynamic stateloops */
        int stateLoops = recordCount * 2;

        // Initialize record array!!
        this.records =  new Described[stateLoops];

        while((state != STATE_END) && (!error))
        {
            oldstate = state;
            switch(state)
            {
                case 0:
                        this.fileId = ByteUtils.readInt(data, position, 2);
                        if((this.fileId != FILE_TAG))
                            error = true;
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
                            dataLength = (2 * recordCount * STATE_STEPS[2] + 5/*HEADER*/);
                        if((this.fileLength+5) != dataLength)
                            error = true;
                        if (checksum)
                            state = 0xFD;
                        else
                            state = STATE_TAG;
                        break;
                case STATE_TAG:
                        // Decrement line counter
                        if (stateLoops != 0) {
                            // The slot index counts up from 0 as stateLoops counts down.
                            records[(2 * recordCount - stateLoops)] = new VehicleRecord();
                            ((VehicleRecord)records[(2 * recordCount - stateLoops)]).parse(data, position);
                            stateLoops--;
                        }
                        else {
                            // With a count of 0 the loop ends here with a 0 step, leaving the
                            // records array empty.
                            oldstate = STATE_END;
                        }
                        if(stateLoops == 0)
                            state = STATE_END;
                        break;
                case 0xFD:
                        // checksum is not verified, skip the data
                        position += this.fileLength;
                        oldstate = STATE_END;
                        state = STATE_END;
                        break;
                default:
                    break;
            }
            position += STATE_STEPS[oldstate];
        }
        
        return position;
    }

    private void setRecordCount(int multiplier) {
        this.recordCount = multiplier;
        // Before parsing, the size check compares the buffer with the full byte size of the
        // records plus the header.
        this.dataLength = (2 * multiplier * STATE_STEPS[2] + 5/*HEADER*/);
    }

    public Described[] getFaults() {
        return this.records;
    }

}
