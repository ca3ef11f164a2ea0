/*
 * Parses a response made of SID 0x76, TREP 0x14, a two-byte record count and that many five-byte
 * TachoRecord entries, collecting the records in a list and keeping the consumed bytes in rawData.
 * parseRecords walks a state machine whose widths come from stateLengths; getRecords returns the
 * collected records as a typed array.
 */
package tacho.list;

import tacho.base.TachoBlock;
import bytes.ByteUtils;
import parse.errors.TachoParseException;
import record.TachoRecord;

import java.util.ArrayList;

public class RecordListBlock extends TachoBlock {

    /**
     * Only the SID and TREP bytes must lie after start before parsing begins; the records are
     * bounded later in the records state.
     */
    private static final int headerLength = 2;
    private static final int sidByte = 0x76;
    private static final int trepByte = 0x14;

    private static final int countLength = 2;
    private static final int stateRecords = 0x03;
    private static final int stateEnd = 0x04;

    /**
     * Widths for SID, TREP, count, one record and end; the record width 5 equals what
     * TachoRecord.parse consumes.
     */
    private static final int[] stateLengths =
    {
            0x01,
            0x01,
            0x02,
            0x05,
            0x00,
    };
    /**
     * Created once with the object and only appended to by parseRecords, so repeated calls add to
     * the same list.
     */
    private ArrayList records = new ArrayList<>();

    public RecordListBlock(boolean isEUTacho) {
        super(isEUTacho);
    }

    /**
     * Parses the list of records following the header.
     * @param data byte array containing data to parse
     * @param start first byte to parse, final byte determined by parser
     * @return parsing position in byte array data
     */
    public int parseRecords(byte[] data, int start) throws TachoParseException {
        int state = 0;
        int exState = state;
        int position = start;

        int items = 1;


        parsed = false;

        if (data == null || data.length - start < headerLength) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }


        while ((state != stateEnd) && (position < data.length)) {
            exState = state;

            switch (state) {
                // overallSID
                case 0:
                    if (data[position] != sidByte) {
                        throw new TachoParseException("WRONG_SID_FOR_OVERVIEWBLOCK");
                    }
                    state = 1;
                    break;

                // overallTREP
                case 1:
                    if (data[position] != trepByte) {
                        throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                    }

                    state = 2;
                    break;

                case 2:
                    items = (ByteUtils.readInt(data, position, stateLengths[exState]));
                    state = stateRecords;
                    break;

                case stateRecords:
                    // Checks that all remaining records fit before parsing the next one; e.g. with
                    // 3 records left at position p, the array must reach p + 15.
                    if (position + items * stateLengths[state] > data.length) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }

                    // Once the count is used up, exState is set to stateEnd so this last pass adds
                    // width 0. If the data ends right after the last record, the loop exits before
                    // this pass and the returned position is the same.
                    if (items == 0) {
                        state = stateEnd;
                        exState = state;
                    }
                    if (items != 0) {
                        TachoRecord additionalInputStateRecord = new TachoRecord();
                        // The returned position is not used; position advances by the fixed width
                        // 5 below.
                        additionalInputStateRecord.parse(data, position);
                        records.add(additionalInputStateRecord);
                        items -= 1;
                    }
                    break;
            }

            // Example: a count of 3 puts records at start + 4, + 9 and + 14, and parsing returns
            // start + 19.
            position += stateLengths[exState];
        }

        // now that we have all data, we can create a byte array with exactly the data needed,
        // including the overallSID and trep byte
        rawData = new byte[position - start];
        System.arraycopy(data, start, rawData, 0, position - start);

        parsed = true;

        // total length of parsed data
        return position;
    }

    public TachoRecord[] getRecords() {
        // Copies in parse order, casting each element of the untyped list.
        TachoRecord[] retVal = new TachoRecord[records.size()];
        for (int i = 0; i < retVal.length; ++i) {
            retVal[i] = (TachoRecord) records.get(i);
        }
        return retVal;
    }
}
