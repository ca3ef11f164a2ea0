package app.highres;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import sellenix.SelleNix;
import tacho.base.TachoBlock;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Parses a block tagged SID 0x76 / TREP 0x12: a one-byte record count followed by that many
 * 485-byte HighResRecords, keyed by timestamp.
 */
public class HighResBlock extends TachoBlock
{
    private static final int BLOCK_LENGTH = 486;
    private static final int SID_VALUE = 0x76;
    private static final int TREP_VALUE = 0x12;

    // contents
    /** Anzahl der Datensätze */
    private int recordCount = 0;
    /** HighResRecords */
    private Hashtable records = new Hashtable();

    // constants for states
    // numbers preceded by STATE_ declare the next field to be read from the source block
    private static final int STATE_READ_COUNT           = 2;
    private static final int STATE_RECORDS              = 3;
    private static final int STATE_END                  = 4;

    /**
     * Indexed by state number; each entry is the byte width consumed when leaving that state, so
     * the order must match the state constants.
     */
    private static final int[] STATE_SIZES =
    {
        // SID + TREP
        1, 1,
        // RecordCount
        1,
        // Records - 1 * 485 bytes
        485,
        // end
        0
    };

    public HighResBlock(boolean isEUTacho)
    {
    	super(isEUTacho);
    }

    /**
     * Liefert den SelleNix mit dem übergebenen Timestamp (long-Format).
     * 
     * @param   timestamp die Zeit, zu der der SelleNix gesucht wird
     * @return  den SelleNix
     */
    public SelleNix getRecord(long timestamp)
    {
        // Records are keyed by boxed timestamp, so a lookup must use a Long with the same value as
        // the parsed timestamp.
        SelleNix retVal = (SelleNix) records.get(new Long(timestamp));
        // An unknown timestamp yields a fresh empty record, never null, so callers cannot tell a
        // miss from a record with default contents.
        if (retVal == null)
        	retVal = new SelleNix();
        return retVal;
    }

    /**
     * Liefert alle HighResRecords als Array.
     * 
     * @return  alle HighResRecords als Array
     */
    public SelleNix[] getRecords()
    {
        // Order of the returned array follows Hashtable iteration, not the order the records
        // appeared in the data.
        SelleNix[] retVal = new SelleNix[records.size()];

        int i = 0;
        for (Iterator iterator = records.values().iterator(); iterator.hasNext(); i++)
            retVal[i] = (SelleNix) iterator.next();

        return retVal;
    }

    /**
     * Liefert die Anzahl der Records.
     * 
     * @return  die Anzahl der Records
     */
    public int getRecordCount()
    {
        return recordCount;
    }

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
        // States 0 and 1 check SID and TREP; the named STATE_ constants start at 2 because of
        // them.
        int state = 0;
        int oldState = state;
        int position = start;
        int stateLoops = 1;
        parsed = false;

        // Requires a full 486-byte block from start even when the count byte announces fewer
        // records.
        if ((data == null) || ((data.length - start) < BLOCK_LENGTH))
            throw new TachoParseException("DATASIZE_MISMATCH");

        while ((state != STATE_END) && (position < data.length))
        {
            oldState = state;

            // stateLoops stays 1 until the count is read, so before that this checks only the
            // current field's width.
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
                    state = STATE_READ_COUNT;
                    break;
                case STATE_READ_COUNT:
                    // stateLoops becomes the count; with one byte it is at most 255 records, for
                    // example 3 records need 3 * 485 = 1455 bytes.
                    stateLoops = ByteUtils.readInt(data, position, 1);
                    recordCount = stateLoops;
                    state++;
                    break;
                case STATE_RECORDS:
                    // Rechecks that all remaining records fit, measured from the current record
                    // position.
                    if ((position + (stateLoops * STATE_SIZES[state])) > data.length)
                        throw new TachoParseException("DATASIZE_MISMATCH");

                    // Setting oldState to STATE_END makes the position advance by 0, so the end
                    // adds no bytes.
                    if (stateLoops == 0)
                        state = oldState = STATE_END;

                    if (stateLoops != 0)
                    {
                        SelleNix highResSpeedRecord = new SelleNix();
                        highResSpeedRecord.parse(data, position);
                        // Two records with the same timestamp overwrite each other, so
                        // records.size() may be smaller than recordCount.
                        records.put(new Long(highResSpeedRecord.getTimestamp()),
                            highResSpeedRecord);
                        stateLoops--;
                    }
                    break;

                default:
                    break;
            }
            // Advances by the width of the state just handled, not of the next state.
            position += STATE_SIZES[oldState];
        }

        // Keeps a copy of exactly the bytes consumed, from start up to the returned position.
        rawData = new byte[position - start];
        System.arraycopy(data, start, rawData, 0, position - start);
        parsed = true;

        return position;
    }
}
