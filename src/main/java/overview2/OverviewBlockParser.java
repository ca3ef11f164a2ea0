/*
 * Reads an overview block out of a byte dump with a state machine. Each state checks or reads one
 * field at the current position, and then the position moves on by that state's entry in
 * STATE_LENGTHS. The block starts with the identifier 0x76 and the value 19, then fifteen two-byte
 * values, then a two-byte count of 58-byte records. Each record is handed to
 * ProfileRecord.parseRecord and kept in a list. At the end the consumed bytes go into the
 * inherited rawData, and the inherited parsed flag is set.
 */
package overview2;

import parse.errors.TachoParseException;
import tacho.base.TachoBlock;
import bytes.ByteUtils;
import profile.ProfileRecord;

import java.util.ArrayList;

/**
 * Parser for the overview block.
 */
public class OverviewBlockParser extends TachoBlock {

    /**
     * This is compared with the whole array length, not with the bytes after start. The fixed part
     * of the block alone is 34 bytes (1 + 1 + 15 × 2 + 2), so data that passes this check can
     * still run out before the count is read.
     */
    private static final int MIN_DATA_LENGTH = 17;
    private static final int SID_OVERVIEW = 0x76;
    private static final int FINAL_STATE = 19;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    private static final int STATE_5 = 5;
    private static final int STATE_6 = 6;
    private static final int STATE_7 = 7;
    private static final int STATE_8 = 8;
    private static final int STATE_9 = 9;
    private static final int STATE_10 = 10;
    private static final int STATE_11 = 11;
    private static final int STATE_12 = 12;
    private static final int STATE_13 = 13;
    private static final int STATE_14 = 14;
    private static final int STATE_15 = 15;
    private static final int STATE_16 = 16;
    private static final int STATE_17 = 17;
    private static final int STATE_18 = 18;
    private static final int STATE_19 = 19;

    // The length of the fields for each state.
    private static final int[] STATE_LENGTHS = { 1, 1, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 58, 0 };

    private int reserved = 0;
    /**
     * Fields N to O hold the fifteen two-byte values in the order they appear in the block, N
     * first. They keep their previous value, initially 0, if the data ends before their state.
     */
    private int valueN = 0;
    private int valueM = 0;
    private int valueL = 0;
    private int valueK = 0;
    private int valueJ = 0;
    private int valueI = 0;
    private int valueH = 0;
    private int valueF = 0;
    private int valueE = 0;
    private int valueT = 0;
    private int valueS = 0;
    private int valueR = 0;
    private int valueQ = 0;
    private int valueP = 0;
    private int valueO = 0;
    /**
     * This is a raw list of ProfileRecord objects that is only ever appended to. A second
     * parseOverview call on the same instance adds its records after those of the first.
     */
    private ArrayList revolutionProfiles = new ArrayList();

    /**
     * Constructor only passes data up and sets fields to defaults.
     * 
     * @param isEUTacho
     *            passed to the base block
     */
    public OverviewBlockParser(boolean isEUTacho) {
        super(isEUTacho);
    }

    /**
     * Parses the data of the overview block. Stops after the last revolution
     * profile record of this block or at the end of the data.
     * 
     * @param data
     *            the dump
     * @param start
     *            the position in the dump where the block starts
     * @return the position for the next parsing attempt
     * @throws TachoParseException
     *             if the data is too short or the block identifiers don't
     *             match
     */
    public int parseOverview(byte[] data, int start) throws TachoParseException {
        // state selects the field at position. oldState keeps the state just handled, so the step
        // at the loop's end uses that field's length and not the next field's.
        int state = 0;
        int oldState = state;
        int position = start;
        // This is replaced by the count read in state 17 before state 18 uses it.
        int stateLoops = 1;

        // parsed is cleared first, so a call that throws leaves the block marked unparsed.
        parsed = false;

        if (data == null || data.length < MIN_DATA_LENGTH) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        // loop for each field until final state
        while (state != FINAL_STATE) {
            // Check position inside bounds
            if (position >= data.length) {
                // Running out of data ends parsing without an error. The bytes read so far are
                // still copied and the block is still marked parsed.
                break;
            }
            oldState = state;
            switch (state) {
            case 0:
                // 0x76 is 118, which lies inside the signed byte range, so comparing the signed
                // byte directly works.
                if (data[position] != SID_OVERVIEW) {
                    throw new TachoParseException("WRONG_SID_FOR_OVERVIEWBLOCK");
                }
                state = 1;
                break;
            case 1:
                if (data[position] != 19) {
                    throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                }
                state = STATE_2;
                break;
            case STATE_2:
                // Each value field is two bytes long, taken from STATE_LENGTHS at indices 2 to 17.
                valueN = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_3;
                break;
            case STATE_3:
                valueM = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_4;
                break;
            case STATE_4:
                valueL = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_5;
                break;
            case STATE_5:
                valueK = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_6;
                break;
            case STATE_6:
                valueJ = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_7;
                break;
            case STATE_7:
                valueI = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_8;
                break;
            case STATE_8:
                valueH = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_9;
                break;
            case STATE_9:
                valueF = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_10;
                break;
            case STATE_10:
                valueE = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_11;
                break;
            case STATE_11:
                valueT = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_12;
                break;
            case STATE_12:
                valueS = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_13;
                break;
            case STATE_13:
                valueR = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_14;
                break;
            case STATE_14:
                valueQ = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_15;
                break;
            case STATE_15:
                valueP = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_16;
                break;
            case STATE_16:
                valueO = ByteUtils.readInt(data, position,
                        STATE_LENGTHS[state]);
                state = STATE_17;
                break;
            case STATE_17:
                // initialize loop variable
                stateLoops = ByteUtils.readInt(data, position, 2);
                state = STATE_18;
                break;
            case STATE_18:
                // This is checked on every pass against the records still left, so all remaining
                // records must fit before the next one is parsed. With 2 left at position p, this
                // needs p + 116 ≤ data.length, which also gives ProfileRecord.parseRecord the 58
                // bytes it requires.
                if (position + stateLoops * STATE_LENGTHS[state] > data.length) {
                    throw new TachoParseException("DATASIZE_MISMATCH");
                }
                // A count of zero ends parsing at once. Setting oldState as well makes the step
                // below add STATE_LENGTHS[19], which is 0, so position stays right after the last
                // byte consumed.
                if (stateLoops == 0) {
                    state = FINAL_STATE;
                    // suppress increment of position
                    oldState = FINAL_STATE;
                }
                if (stateLoops != 0) {
                    // State stays 18 for each record, and the position returned by parseRecord is
                    // ignored. The loop step instead adds 58, which matches what parseRecord
                    // consumes (18 + 4 + 4 + 16 × 2). Example: a count of 2 at p parses records at
                    // p and p + 58 and returns p + 116.
                    ProfileRecord revolutionProfileRecord = new ProfileRecord();
                    revolutionProfileRecord.parseRecord(data, position);
                    revolutionProfiles.add(revolutionProfileRecord);
                    stateLoops--;
                }
                break;
            }
            // increment position with length of the field just handled
            position += STATE_LENGTHS[oldState];
        }
        // rawData receives exactly the bytes from start up to the returned position.
        rawData = new byte[position - start];
        System.arraycopy(data, start, rawData, 0, position - start);
        parsed = true;
        return position;
    }

    /**
     * 
     * @return the value N from the overview block
     */
    public int getValueN() {
        return valueN;
    }

    public int getValueM() {
        return valueM;
    }

    public int getValueL() {
        return valueL;
    }

    public int getValueK() {
        return valueK;
    }

    public int getValueJ() {
        return valueJ;
    }

    public int getValueI() {
        return valueI;
    }

    public int getValueH() {
        return valueH;
    }

    public int getValueF() {
        return valueF;
    }

    public int getValueE() {
        return valueE;
    }

    public int getValueT() {
        return valueT;
    }

    public int getValueS() {
        return valueS;
    }

    public int getValueR() {
        return valueR;
    }

    public int getValueQ() {
        return valueQ;
    }

    public int getValueP() {
        return valueP;
    }

    public int getValueO() {
        return valueO;
    }

    public int getReserved() {
        return reserved;
    }

    public ProfileRecord[] getRevolutionProfiles() {
        // Builds a new array on each call, in parse order, holding the same record objects as the
        // list. It is empty before parsing or when the count was zero.
        ProfileRecord[] retVal = new ProfileRecord[revolutionProfiles.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (ProfileRecord) revolutionProfiles.get(i);
        }
        return retVal;
    }

}
