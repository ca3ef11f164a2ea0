/*
 * Decodes one fixed 58-byte record: two single bytes and a 16-byte label, two 4-byte values, then
 * sixteen 2-byte values. parse steps through the states in order. Each state reads its field at
 * the current position, and the position then advances by that state's entry in STATE_SIZES. The
 * results go into package-visible fields that the getters return unchanged. The whole length is
 * checked once up front, so the individual steps do no bounds checks of their own.
 */
package profilerecord;

import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class SpeedProfileRecord
{
    // constants for states
    // numbers preceded by STATE_ declare the next group of fields to be read
    // from the source block
    private static final int STATE_HEADER = 0;
    private static final int STATE_LONG_1 = 1;
    private static final int STATE_LONG_2 = 2;
    private static final int STATE_INT_3 = 3;
    private static final int STATE_INT_4 = 4;
    private static final int STATE_INT_5 = 5;
    private static final int STATE_INT_6 = 6;
    private static final int STATE_INT_7 = 7;
    private static final int STATE_INT_8 = 8;
    private static final int STATE_INT_9 = 9;
    private static final int STATE_INT_10 = 10;
    private static final int STATE_INT_11 = 11;
    private static final int STATE_INT_12 = 12;
    private static final int STATE_INT_13 = 13;
    private static final int STATE_INT_14 = 14;
    private static final int STATE_INT_15 = 15;
    private static final int STATE_INT_16 = 16;
    private static final int STATE_INT_17 = 17;
    private static final int STATE_INT_18 = 18;
    /**
     * STATE_END must directly follow STATE_INT_18, since every step moves on by simply
     * incrementing state.
     */
    private static final int STATE_END = 19;
    /**
     * Indexed by state number; the entries sum to RECORD_LENGTH: 18 + 4 + 4 + 16 × 2 = 58.
     */
    private static final int[] STATE_SIZES =
    {
        // two unsigned bytes followed by the label
        18,
        // long Value 1
        4,
        // long Value 2
        4,
        // int Value 3
        2,
        // int Value 4 to int Value 18
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        // end state
        0
    };
    /**
     * Must equal the 58-byte record step in SpeedProfileBlock's STATE_SIZES, because that block
     * advances by its own table, not by the value parse returns.
     */
    private static final int RECORD_LENGTH = 58;

    // contents
    String label = "";
    /**
     * Both stay 0xff (255) until parse stores the header bytes; before parse, label stays empty
     * and all numbers stay 0.
     */
    int firstByte = 0xff;
    int secondByte = 0xff;
    /**
     * Offsets within the record: longValue1 at 18, longValue2 at 22, and intValueN at 26 + 2 × (N
     * − 3). So intValue3 sits at 26, and intValue18 sits at 56 and ends at 58.
     */
    long longValue1 = 0;
    long longValue2 = 0;
    int intValue3 = 0;
    int intValue4 = 0;
    int intValue5 = 0;
    int intValue6 = 0;
    int intValue7 = 0;
    int intValue8 = 0;
    int intValue9 = 0;
    int intValue10 = 0;
    int intValue11 = 0;
    int intValue12 = 0;
    int intValue13 = 0;
    int intValue14 = 0;
    int intValue15 = 0;
    int intValue16 = 0;
    int intValue17 = 0;
    int intValue18 = 0;

    /**
     * Parst den Block.
     *
     * @param   data die zu parsenden Daten
     * @param   start Startposition in data
     * @return  die Position hinter den geparsten Daten
     */
    public int parse(byte[] data, int start)
            throws TachoParseException
    {
        int state = STATE_HEADER;
        int oldState = state;
        int position = start;

        // This single check covers every later read: with at least 58 bytes after start, no step
        // can run past the array.
        if ((data == null) || ((data.length - start) < RECORD_LENGTH))
            throw new TachoParseException("DATASIZE_MISMATCH");

        // Because at least 58 bytes remain, position can reach data.length only after the last
        // field, so in practice the loop ends through STATE_END.
        while ((state != STATE_END) && (position < data.length))
        {
            // Kept so that, after the switch has moved state on, position advances by the size of
            // the state just handled.
            oldState = state;

            switch (state)
            {
                case STATE_HEADER:
                    // Both header bytes become unsigned values from 0 to 255; the label is read
                    // from the remaining 16 header bytes, starting at offset 2.
                    firstByte = ByteUtils.unsignedByte(data[position]);
                    secondByte = ByteUtils.unsignedByte(data[position + 1]);
                    label = ByteUtils.readString(data, position + 2, STATE_SIZES[state] - 2);
                    state++;
                    break;

                case STATE_LONG_1:
                    // Both long steps read 4 bytes each through ByteUtils.readLong, at offsets 18
                    // and 22.
                    longValue1 = ByteUtils.readLong(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_LONG_2:
                    longValue2 = ByteUtils.readLong(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_3:
                    // Each of the sixteen int steps reads 2 bytes through ByteUtils.readInt, and
                    // the shared step advances position by 2.
                    intValue3 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_4:
                    intValue4 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_5:
                    intValue5 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_6:
                    intValue6 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_7:
                    intValue7 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_8:
                    intValue8 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_9:
                    intValue9 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_10:
                    intValue10 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_11:
                    intValue11 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_12:
                    intValue12 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_13:
                    intValue13 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_14:
                    intValue14 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_15:
                    intValue15 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_16:
                    intValue16 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_17:
                    intValue17 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                case STATE_INT_18:
                    // Last field, covering bytes 56 and 57. state becomes STATE_END, so the loop
                    // stops with position at start + 58.
                    intValue18 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state++;
                    break;

                default:
                    break;
            }
            position += STATE_SIZES[oldState];
        }

        // On a normal return this is always start + 58.
        return position;
    }

    public String getLabel()
    {
        return label;
    }

    public int getFirstByte()
    {
        return firstByte;
    }

    public int getSecondByte()
    {
        return secondByte;
    }

    /**
     * Returns longValue1, the 4-byte value read at record offset 18.
     */
    public long getStartTime()
    {
        return longValue1;
    }

    public long getLongValue2()
    {
        return longValue2;
    }

    public int getIntValue3()
    {
        return intValue3;
    }

    public int getIntValue4()
    {
        return intValue4;
    }

    public int getIntValue5()
    {
        return intValue5;
    }

    public int getIntValue6()
    {
        return intValue6;
    }

    public int getIntValue7()
    {
        return intValue7;
    }

    public int getIntValue8()
    {
        return intValue8;
    }

    public int getIntValue9()
    {
        return intValue9;
    }

    public int getIntValue10()
    {
        return intValue10;
    }

    public int getIntValue11()
    {
        return intValue11;
    }

    public int getIntValue12()
    {
        return intValue12;
    }

    public int getIntValue13()
    {
        return intValue13;
    }

    public int getIntValue14()
    {
        return intValue14;
    }

    public int getIntValue15()
    {
        return intValue15;
    }

    public int getIntValue16()
    {
        return intValue16;
    }

    public int getIntValue17()
    {
        return intValue17;
    }

    public int getIntValue18()
    {
        return intValue18;
    }
}
