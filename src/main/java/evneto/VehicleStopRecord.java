/*
 * Decodes one fixed 8-byte record from a byte array: a 4-byte timestamp followed by a 4-byte
 * distance, read by a small state machine that handles one field per pass. parse fills both fields
 * and returns the offset just past the record, so a caller can walk records laid end to end. The
 * getters report the values from the most recent call.
 */
package evneto;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class VehicleStopRecord {
    protected static final int STATE_TIMESTAMP = 0;
    protected static final int STATE_DISTANCE = 1;
    protected static final int STATE_END = 2;

    protected static final int RECORD_SIZE = 8;
    protected static final int[] STATE_SIZES = {4, 4};

    protected long timestamp = 0;
    protected float distance = 0;

    public int parse(byte[] data, int start) throws TachoParseException {
        int oldState = STATE_TIMESTAMP;
        int state = STATE_TIMESTAMP;
        int position = start;
        int stateLoops = 1;

        // This check covers the whole record up front, so the per-field size check inside the loop
        // cannot fail once this one passes.
        if (data == null || (data.length - start) < RECORD_SIZE) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        while ((state != STATE_END) && (position < data.length)) {
            oldState = state;

            // check if data is available
            if ((position + (stateLoops * STATE_SIZES[state])) > data.length) {
                throw new TachoParseException("DATASIZE_MISMATCH");
            }

            switch (state) {
                case STATE_TIMESTAMP:
                    // parse timestamp - 4 Byte
                    timestamp = ByteUtils.readLong(data, position, STATE_SIZES[state]);
                    state = STATE_DISTANCE;
                    break;
                case STATE_DISTANCE:
                    // parse distance - 4 Byte, stored in units of 5 m
                    long distance5m = ByteUtils.readLong(data, position, STATE_SIZES[state]);
                    // Dividing the raw count by 200 turns 5 m steps into thousands of metres; a
                    // raw 400 (2000 m) gives 2.0.
                    distance = (float) distance5m / 200f;
                    state = STATE_END;
                    break;
            }

            position += STATE_SIZES[oldState];
        }

        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getDistance() {
        return distance;
    }
}
