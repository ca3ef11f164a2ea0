/*
 * Reads one five-byte record, a flag byte followed by a four-byte timestamp, with a two-state
 * machine, and answers closed, open and unlocked queries from the low and high nibbles of the flag
 * byte.
 */
package record;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class TachoRecord {
    protected static final int stateInit  = 0x00;
    protected static final int stateType  = 0x01;
    protected static final int stateDone  = 0x02;
    protected static final int stateUnused = 0x05;

    /**
     * Widths for stateInit and stateType only; reaching stateDone ends the loop before its index
     * would be read.
     */
    protected static final int[] stateLengths =
    {
            0x01,
            0x04
    };
    protected int flags = 0;
    protected long timestamp = 0;

    public int parse(byte[] data, int start) throws TachoParseException {

        int state = stateInit;
        int exState = state;
        int position = start;

        // Stays 1, so the bounds check below compares position against a single field width.
        int items = 1;

        // Five bytes must remain after start: one flag byte plus the four-byte timestamp.
        if (data == null || data.length - start < 5) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        while((state != stateDone) && (position < data.length)) {
            exState = state;

            if(position+items*stateLengths[exState] > data.length) {
                throw new TachoParseException("DATASIZE_MISMATCH");
            }

            switch (state) {
                case stateInit:
                    flags = ByteUtils.unsignedByte(data[position]);
                    state = stateType;
                    break;

                case stateType:
                    timestamp = ByteUtils.readLong(data, position, stateLengths[exState]);
                    state = stateDone;
                    break;
            }

            position += stateLengths[exState];
        }

        // total length of parsed data
        return position;
    }

    public boolean isClosed() {
        // Low nibble 0 means closed and 1 means open; e.g. flags 0x21 is open, and with high
        // nibble 2 it is not unlocked.
        return ((flags & 0x0F) == 0x00);
    }

    public boolean isOpen() {
        return ((flags & 0x0F) == 0x01);
    }

    public boolean isUnlocked() {
        return ((flags & 0xF0) == 0x00);
    }

    public long getTimestamp() {
        return timestamp;
    }
}
