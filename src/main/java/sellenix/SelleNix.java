package sellenix;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

/**
 * One 485-byte record: one flag byte, a four-byte timestamp and 480 one-byte values.
 */
public class SelleNix
{
    // constants for states
    // numbers preceded by STATE_ declare the next group of fields to be read
    // from the source block
    private static final int STATE_FLAGS = 0;
    private static final int STATE_TIMESTAMP = 1;
    private static final int STATE_VALUES = 2;
    private static final int STATE_END = 3;

    private static final int RECORD_LENGTH = 485;

    // the expected sizes for reading the corresponding numbers of fields in
    // a state
    private static final int[] RECORD_SIZES =
    {
        1, 4, 480
    };

    // contents
    private int flags = 0;
    private long timestamp = 0;
    /**
     * 8 * 60 = 480 slots, matching the 480 bytes read in the values state.
     */
    private int[] values = new int[8 * 60];

    /**
     * Parst den Block.
     *
     * @param   data die zu parsenden Daten
     * @param   start Startposition in data
     * @return  die Position hinter den geparsten Daten
     */
    public int parse(byte[] data, int start) throws TachoParseException
    {
        int state = STATE_FLAGS;
        int oldState = state;
        int position = start;
        int stateLoops = 1;

        // Requires all 485 bytes from start before reading any field.
        if ((data == null) || ((data.length - start) < RECORD_LENGTH))
            throw new TachoParseException("DATASIZE_MISMATCH");

        while ((state != STATE_END) && (position < data.length))
        {
            oldState = state;

            if ((position + (stateLoops * RECORD_SIZES[state])) > data.length)
                throw new TachoParseException("DATASIZE_MISMATCH");

            switch (state)
            {
                case STATE_FLAGS:
                    flags = ByteUtils.unsignedByte(data[position]);
                    state = STATE_TIMESTAMP;
                    break;

                case STATE_TIMESTAMP:
                    // The timestamp is read as four bytes by ByteUtils.readLong.
                    timestamp = ByteUtils.readLong(data, position, RECORD_SIZES[state]);
                    state = STATE_VALUES;
                    break;

                case STATE_VALUES:

                    // Each value byte is stored as an unsigned int, 0 to 255.
                    for (int i = 0; i < RECORD_SIZES[state]; i++)
                        values[i] = ByteUtils.unsignedByte(data[position + i]);

                    state = STATE_END;
                    break;

                default:
                    break;
            }

            position += RECORD_SIZES[oldState];
        }

        return position;
    }

    public int getFlags()
    {
        return flags;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Returns the internal array itself, so changes by the caller alter this record.
     */
    public int[] getValues()
    {
        return values;
    }

    public int getValue(int idx)
    {
        return values[idx];
    }
}
