/*
 * Parses an input-state overview: a 0x76 SID byte, a 0x16 TREP byte, a 2-byte count, then that
 * many 9-byte records that TimestampRecord decodes into a list. A state machine walks these parts,
 * and its state also indexes STATE_STEPS for how far to advance. The bytes covered are then copied
 * into rawData, and parsed is set only after that.
 */
package tacho.inputstate;

import app.valrotix.codec.TimestampRecord;
import parse.errors.TachoParseException;
import tacho.base.TachoBlock;
import bytes.ByteUtils;

import java.util.ArrayList;

public class InputStateOverviewBlock extends TachoBlock {
    private static final int MIN_SIZE = 4;

    private static final int SID_OVERVIEW = 0x76;
    private static final int TREP_INPUT_STATES = 0x16;

    private static final int LENGTH_SIZE = 2;

    private static final int STATE_LOOP = 3;
    private static final int STATE_END = 4;
    private static final int[] STATE_STEPS = {1, 1, LENGTH_SIZE, 9, 0};

    // holds TimestampRecords
    private ArrayList inputStateRecords = new ArrayList();

    public InputStateOverviewBlock(boolean isEUTacho) {
        super(isEUTacho); // call super
    }

    public int parse(byte[] data, int start) throws TachoParseException {
        int oldState = 0;
        int state = 0;
        int position = start;
        int stateLoops = 1;
        // Cleared first, so a parse that throws leaves the block marked as not loaded.
        parsed = false;

        if (data == null || (data.length - start) < MIN_SIZE) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        // The loop can also end on reaching the end of data. For example, with a count of 2 and
        // exactly 4 + 18 bytes, it stops after the second record and skips the zero-count pass.
        while ((state != STATE_END) && (position < data.length)) {
            oldState = state;
            switch (state) {
                case 0:
                    if (data[position] != SID_OVERVIEW) {
                        throw new TachoParseException("WRONG_SID_FOR_OVERVIEWBLOCK");
                    }
                    state = 1;
                    break;
                case 1:
                    if (data[position] != TREP_INPUT_STATES) {
                        throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                    }
                    state = 2;
                    break;
                case 2:
                    stateLoops = ByteUtils.readInt(data, position, LENGTH_SIZE);
                    state = 3;
                    break;
                case STATE_LOOP:
                    // This checks that all remaining records fit, not just the next one: with 3
                    // records left at position 4, it needs 4 + 27 bytes.
                    if ((position + (stateLoops * STATE_STEPS[state])) > data.length) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }
                    if (stateLoops == 0) {
                        state = STATE_END;
                        // Setting oldState to STATE_END makes the step 0, so position does not
                        // move past the last record.
                        oldState = STATE_END;
                    }
                    if (stateLoops != 0) {
                        TimestampRecord additionalInputStateRecord = new TimestampRecord();
                        // The offset that parse returns is ignored, and position moves by the
                        // fixed 9-byte step instead. The list is never cleared, so parsing twice
                        // appends to the earlier records.
                        additionalInputStateRecord.parse(data, position);
                        inputStateRecords.add(additionalInputStateRecord);
                        stateLoops--;
                    }
                    break;
            }
            position += STATE_STEPS[oldState];
        }

        // store raw data
        rawData = new byte[position - start];
        System.arraycopy(data, start, rawData, 0, position - start);

        // now, object is parsed for sure
        parsed = true;
        return position;
    }

    public TimestampRecord[] getInputStateRecords() {
        TimestampRecord[] retVal = new TimestampRecord[inputStateRecords.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (TimestampRecord) inputStateRecords.get(i);
        }
        return retVal;
    }
}
