/*
 * Reads a block made of a one-byte 0x76 identifier, a one-byte 0x11 type, fifteen one-byte header
 * values, a two-byte record count, and that many 58-byte records, each decoded by
 * SpeedProfileRecord. parseRecords runs a state machine whose state number indexes STATE_SIZES, so
 * each pass reads one field and then advances the position by that field's size. The header values
 * and records are kept in fields for the getters. The consumed bytes are copied into the inherited
 * rawData.
 */
package app.profile;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import profilerecord.SpeedProfileRecord;
import tacho.base.TachoBlock;

import java.util.ArrayList;

public class SpeedProfileBlock extends TachoBlock
{
    /**
     * Compared against the whole array length, not against the bytes after start; the per-state
     * bounds check inside the loop is what stops reads past the end.
     */
    private static final int MIN_LENGTH = 17;
    /**
     * SID_VALUE and TREP_VALUE must be the first and second bytes at start; a mismatch in either
     * throws before any header value is stored.
     */
    private static final int SID_VALUE = 0x76;
    private static final int TREP_VALUE = 0x11;

    // contents
    private int reservedByte = 0;
    /**
     * value2 to value16 hold the header bytes at offsets 2 to 16 after start, one byte each, so
     * valueN comes from offset N.
     */
    private int value2 = 0;
    private int value3 = 0;
    private int value4 = 0;
    private int value5 = 0;
    private int value6 = 0;
    private int value7 = 0;
    private int value8 = 0;
    private int value9 = 0;
    private int value10 = 0;
    private int value11 = 0;
    private int value12 = 0;
    private int value13 = 0;
    private int value14 = 0;
    private int value15 = 0;
    private int value16 = 0;

    /**
     * parseRecords fills this in parse order and never clears it, so a second call on the same
     * instance appends to the records from the first call.
     */
    private ArrayList records = new ArrayList();

    // constants for states
    // numbers preceded by STATE_ declare the next field to be read from the source block
    private static final int STATE_FIELD_1 = 2;
    private static final int STATE_FIELD_2 = 3;
    private static final int STATE_FIELD_3 = 4;
    private static final int STATE_FIELD_4 = 5;
    private static final int STATE_FIELD_5 = 6;
    private static final int STATE_FIELD_6 = 7;
    private static final int STATE_FIELD_7 = 8;
    private static final int STATE_FIELD_8 = 9;
    private static final int STATE_FIELD_9 = 10;
    private static final int STATE_FIELD_10 = 11;
    private static final int STATE_FIELD_11 = 12;
    private static final int STATE_FIELD_12 = 13;
    private static final int STATE_FIELD_13 = 14;
    private static final int STATE_FIELD_14 = 15;
    private static final int STATE_FIELD_15 = 16;
    /**
     * States 2 to 16 map one to one onto value2 to value16; the count follows at state 17, the
     * record loop at 18, and state 19 ends the loop.
     */
    private static final int STATE_RECORD_COUNT = 17;
    private static final int STATE_RECORDS = 18;
    private static final int STATE_END = 19;

    /**
     * Indexed by state number, so the order must match the STATE_ constants: 19 header bytes in
     * all (1+1+15+2) come before the first record. The 58 must equal SpeedProfileRecord's length,
     * because the loop advances by this entry and ignores the record parser's return value.
     */
    private static final int[] STATE_SIZES =
    {
        // SID + TREP
        1, 1,
        // value2
        1,
        // one byte for each of value3 to value16
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        // record count
        2,
        // records
        58,
        // end state
        0
    };

    public SpeedProfileBlock(boolean isEUTacho)
    {
    	super(isEUTacho);
    }

    /**
     * Parst die <CODE>SpeedProfileRecords</CODE>-Section des Blocks.
     *
     * @param   data die zu parsenden Daten
     * @param   start Startposition in data
     * @return  die Position hinter den geparsten Daten
     */
    public int parseRecords(byte[] data, int start)
            throws TachoParseException
    {
        int state = 0;
        int oldState = state;
        int position = start;
        // Multiplier for the bounds check: 1 for every header field, then the number of records
        // still to read once the count is known.
        int stateLoops = 1;
        // Reset first, so a parse aborted by an exception leaves the block marked as not parsed.
        parsed = false;

        if ((data == null) || (data.length < MIN_LENGTH))
            throw new TachoParseException("DATASIZE_MISMATCH");

        // Stops at STATE_END, or when position reaches the array end; the second case is judged by
        // the check after the loop.
        while ((state != STATE_END) && (position < data.length))
        {
            // Remembers the state whose field is being read, because the switch moves state on
            // before position is advanced by that field's size.
            oldState = state;

            // Before the count is read, this checks one field. In STATE_RECORDS it checks that all
            // remaining records fit: for example, 3 left at position p need p + 174 ≤ data.length.
            if ((position + (stateLoops * STATE_SIZES[state])) > data.length)
                throw new TachoParseException("DATASIZE_MISMATCH");

            switch (state)
            {
                case 0:

                    if (data[position] != (byte) SID_VALUE)
                        throw new TachoParseException("WRONG_SID_FOR_OVERVIEWBLOCK");

                    state++;
                    break;

                case 1:

                    if (data[position] != (byte) TREP_VALUE)
                        throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");

                    state = STATE_FIELD_1;
                    break;

                // Each value step reads its single byte via ByteUtils.readInt, with the size taken
                // from STATE_SIZES, and moves to the next field in fixed order.
                case STATE_FIELD_1:
                    value2 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_2;
                    break;

                case STATE_FIELD_2:
                    value3 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_3;
                    break;

                case STATE_FIELD_3:
                    value4 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_4;
                    break;

                case STATE_FIELD_4:
                    value5 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_5;
                    break;

                case STATE_FIELD_5:
                    value6 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_6;
                    break;

                case STATE_FIELD_6:
                    value7 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_7;
                    break;

                case STATE_FIELD_7:
                    value8 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_8;
                    break;

                case STATE_FIELD_8:
                    value9 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_9;
                    break;

                case STATE_FIELD_9:
                    value10 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_10;
                    break;

                case STATE_FIELD_10:
                    value11 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_11;
                    break;

                case STATE_FIELD_11:
                    value12 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_12;
                    break;

                case STATE_FIELD_12:
                    value13 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_13;
                    break;

                case STATE_FIELD_13:
                    value14 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_14;
                    break;

                case STATE_FIELD_14:
                    value15 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_FIELD_15;
                    break;

                case STATE_FIELD_15:
                    value16 = ByteUtils.readInt(data, position, STATE_SIZES[state]);
                    state = STATE_RECORD_COUNT;
                    break;

                case STATE_RECORD_COUNT:
                    // The count is two bytes. A count of 0 is allowed and leads straight to
                    // STATE_END on the next pass, without reading any record.
                    stateLoops = ByteUtils.readInt(data, position, 2);
                    state = STATE_RECORDS;
                    break;

                case STATE_RECORDS:

                    if ((position + (stateLoops * STATE_SIZES[state])) > data.length)
                        throw new TachoParseException("DATASIZE_MISMATCH");

                    // Setting oldState as well makes the step below add STATE_SIZES[STATE_END],
                    // which is 0, so position stays just past the last record.
                    if (stateLoops == 0)
                        state = oldState = STATE_END;

                    // state stays STATE_RECORDS, so each pass parses one record at position, and
                    // the shared step below moves position on by 58.
                    if (stateLoops != 0)
                    {
                        SpeedProfileRecord speedProfileRecord = new SpeedProfileRecord();
                        speedProfileRecord.parse(data, position);
                        records.add(speedProfileRecord);
                        stateLoops--;
                    }
                    break;

                default:
                    break;
            }
            position += STATE_SIZES[oldState];
        }

        // Accepts ending in STATE_END, or in STATE_RECORDS with no records left; the latter
        // happens when the last record ends exactly at data.length. Any earlier stop means the
        // array was too short. For example, with start 0, count 2 and length 135, records sit at
        // 19 and 77, the loop leaves at 135 with 0 left, and 135 is returned.
        if ((state != STATE_END) && ((state != STATE_RECORDS) || (stateLoops != 0)))
            throw new TachoParseException("DATASIZE_MISMATCH");

        // Keeps a copy of exactly the bytes consumed, from start up to the returned position.
        rawData = new byte[position - start];
        System.arraycopy(data, start, rawData, 0, position - start);
        parsed = true;

        return position;
    }

    public int getValue2()
    {
        return value2;
    }

    public int getValue3()
    {
        return value3;
    }

    public int getValue4()
    {
        return value4;
    }

    public int getValue5()
    {
        return value5;
    }

    public int getValue6()
    {
        return value6;
    }

    public int getValue7()
    {
        return value7;
    }

    public int getValue8()
    {
        return value8;
    }

    public int getValue9()
    {
        return value9;
    }

    public int getValue10()
    {
        return value10;
    }

    public int getValue11()
    {
        return value11;
    }

    public int getValue12()
    {
        return value12;
    }

    public int getValue13()
    {
        return value13;
    }

    public int getValue14()
    {
        return value14;
    }

    public int getValue15()
    {
        return value15;
    }

    public int getValue16()
    {
        return value16;
    }

    public int getReservedByte()
    {
        return reservedByte;
    }

    /**
     * Copies the list into a new array in parse order, so replacing an element of the returned
     * array does not change the block's list.
     */
    public SpeedProfileRecord[] getRecords()
    {
        SpeedProfileRecord[] retVal = new SpeedProfileRecord[records.size()];

        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (SpeedProfileRecord) records.get(i);

        return retVal;
    }
}
