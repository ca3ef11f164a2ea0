package summary;

import parse.errors.TachoParseException;
import tacho.base.TachoBlock;

/**
 * 
 * Parser for the summary block. Checks for appropriate length and viable
 * content, but does not know what to do with the data contained.
 */
public class SummaryBlockParser extends TachoBlock {

    /**
     * SID summary block
     */
    private static final int SID_SUMMARY = 0x76;
    /**
     * TREP summary.
     */
    private static final int TREP_SUMMARY = 0x06;
    /**
     * final state
     */
    private static final int FINAL_STATE = 3;
    // The length of the fields for each state.
    private final int[] stateLengths = { 1, 1, 1 };
    /**
     * With a minimum of one byte, the bounds check inside the loop catches data that ends before
     * the TREP byte.
     */
    private int minLength = 1;

    public SummaryBlockParser(boolean isEUTacho) {
        super(isEUTacho);
    }

    /**
     * Parses the summary block.
     * 
     * @param data
     *            the dump
     * @param start
     *            the position in the dump
     * @return position to continue the parsing somewhere else
     * @throws TachoParseException
     *             Exception if there is not enough data or if the data doesn't
     *             make sense so parsing stopped some where
     */
    public int parseSummary(byte[] data, int start) throws TachoParseException {
        int state = 0;
        int oldState = state;
        int position = start;

        parsed = false;

        // if data packet too small then throw exception
        if (data == null || data.length < minLength) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        // loop for each field until final state
        while (state != FINAL_STATE) {
            // Check position inside bounds
            if (position >= data.length) {
                throw new TachoParseException("DATASIZE_MISMATCH");
            }
            oldState = state;

            // Check for exceeding datalength of the field
            if (position + stateLengths[state] > data.length) {
                throw new TachoParseException("DATASIZE_MISMATCH");
            }
            switch (state) {
            case 0:
                if (data[position] != SID_SUMMARY) {
                    // The SID and TREP error messages name the overview block, even though this is
                    // the summary parser.
                    throw new TachoParseException("WRONG_SID_FOR_OVERVIEWBLOCK");
                }
                state = 1;
                break;
            case 1:
                if (data[position] != TREP_SUMMARY) {
                    throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                }
                // A valid block is exactly two bytes, so on success the returned position is start
                // + 2.
                state = FINAL_STATE;
                break;
            }
            // increment position with length of the field just handled
            position += stateLengths[oldState];
        }
        rawData = new byte[position - start];
        System.arraycopy(data, start, rawData, 0, position - start);
        parsed = true;
        return position;
    }
}
