package tacho.overview;

import parse.errors.TachoParseException;
import tacho.base.TachoBlock;
import bytes.ByteUtils;

/**
 * Parses a seven-day speed recording: SID, TREP, 2-byte count, then that many 64-byte speed
 * blocks (begin time + 60 one-second speeds, as in the detailed speed block).
 */
public class VuOverviewParser extends TachoBlock {
    /**
     * The minimum is SID, TREP and the 2-byte count: 1 + 1 + 2 = 4 bytes.
     */
    private static final int MIN_SIZE = 4;

    private static final int SID_OVERVIEW = 0x76;
    private static final int TREP_SEVEN_DAY_SPEED = 0x19;

    private static final int LENGTH_SIZE = 2;

    private static final int STATE_LOOP = 3;
    private static final int STATE_END = 4;
    /**
     * Bytes consumed by each state; the loop state advances 64 per speed block.
     */
    private static final int[] STATE_STEPS = {1, 1, LENGTH_SIZE, 64, 0};

    public VuOverviewParser(boolean isEUTacho) {
        super(isEUTacho);
    }

    public int parseSpeedBlocks(byte[] data, int start) throws TachoParseException {
        int oldState = 0;
        int state = 0;
        int position = start;
        int stateLoops = 1;
        parsed = false;

        if (data == null || (data.length - start) < MIN_SIZE) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        // If the last block ends exactly at data.length, the loop exits before reaching STATE_END,
        // and the result is the same.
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
                    if (data[position] != TREP_SEVEN_DAY_SPEED) {
                        throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                    }
                    state = 2;
                    break;
                case 2:
                    stateLoops = ByteUtils.readInt(data, position, LENGTH_SIZE);
                    state = STATE_LOOP;
                    break;
                // Example: with 3 blocks starting at position 100, the check needs 100 + 3 * 64 =
                // 292 bytes. Later passes repeat the check with the reduced count and the advanced
                // position.
                case STATE_LOOP:
                    // All remaining blocks must fit before the position moves on.
                    if ((position + (stateLoops * STATE_STEPS[state])) > data.length) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }
                    // A count of 0 ends the loop without consuming bytes, because oldState set to
                    // STATE_END makes the step added below 0.
                    if (stateLoops == 0) {
                        state = STATE_END;
                        oldState = STATE_END;
                    } else {
                        stateLoops--;
                    }
                    break;
            }
            position += STATE_STEPS[oldState];
        }

        // rawData holds a copy of exactly the bytes consumed, from start up to the returned
        // position.
        rawData = new byte[position - start];
        System.arraycopy(data, start, rawData, 0, position - start);

        parsed = true;
        return position;
    }
}
