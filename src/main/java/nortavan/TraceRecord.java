/*
 * Decodes one fixed 65-byte trace record into six fields in order: a 4-byte timestamp, 2-byte
 * sequence, 13-byte label, 2-byte index, 4-byte duration and 40 bytes of raw payload. parse runs a
 * state machine whose state indexes STATE_SIZES both for how many bytes to read and for how far to
 * advance, and it returns the offset just past the record. Values from the latest call stay in the
 * fields for the getters.
 */
package nortavan;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class TraceRecord {

    private static final int STATE_TIMESTAMP = 0;
    private static final int STATE_SEQUENCE = 1;
    private static final int STATE_LABEL = 2;
    private static final int STATE_INDEX = 3;
    private static final int STATE_DURATION = 4;
    private static final int STATE_RAW = 5;
    private static final int STATE_END = 6;

    /**
     * Equals the sum of STATE_SIZES, 4 + 2 + 13 + 2 + 4 + 40 = 65, so the two must change
     * together.
     */
    private static final int RECORD_SIZE = 65;

    private static final int[] STATE_SIZES = {4, 2, 13, 2, 4, 40,};

    private long timestamp = 0;
    private int sequence = 0;
    private String label = "";
    private int index = 0;
    private long duration = 0;
    /**
     * Allocated once per instance at 40 bytes; each parse overwrites this buffer in place rather
     * than replacing it.
     */
    private byte[] rawData = new byte[STATE_SIZES[STATE_RAW]];

    public int parse(byte[] data, int start) throws TachoParseException {
        int oldState = STATE_TIMESTAMP;
        int state = STATE_TIMESTAMP;
        int position = start;
        int stateLoops = 1;

        if (data == null || (data.length - start) < RECORD_SIZE) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        // Each pass reads the field for the current state, then advances by that field's size
        // through oldState, because by then state already names the next field.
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
                    state = STATE_SEQUENCE;
                    break;

                case STATE_SEQUENCE:
                    // parse sequence - 2 Byte
                    sequence = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_LABEL;
                    break;

                case STATE_LABEL:
                    // parse label - 13 Bytes
                    label = ByteUtils.readString(data, position, STATE_SIZES[state]);
                    state = STATE_INDEX;
                    break;

                case STATE_INDEX:
                    // parse index - 2 Bytes
                    index = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_DURATION;
                    break;

                case STATE_DURATION:
                    // parse duration - 4 Bytes
                    duration = ByteUtils.readLong(data, position, STATE_SIZES[state]);
                    state = STATE_RAW;
                    break;

                case STATE_RAW:
                    // parse raw data - 40 Bytes
                    System.arraycopy(data, position, rawData, 0, STATE_SIZES[state]);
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

    public int getSequence() {
        return sequence;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the internal buffer itself, so a caller that writes into it changes this record's
     * data.
     */
    public byte[] getRawData() {
        return rawData;
    }
}
