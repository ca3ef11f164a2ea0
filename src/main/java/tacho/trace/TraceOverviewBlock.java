/*
 * Parses a trace overview block whose SID must be 0x76 and TREP 0x15. It reads the count into both
 * the loop counter and traceCount, then decodes each 65-byte entry with TraceRecord. As in the
 * other overview parsers, the state value doubles as an index into STATE_STEPS, rawData receives
 * the bytes walked, and parsed becomes true only if nothing threw.
 */
package tacho.trace;

import nortavan.TraceRecord;
import parse.errors.TachoParseException;
import tacho.base.TachoBlock;
import bytes.ByteUtils;

import java.util.ArrayList;

/**
 * Parses a trace overview: SID, TREP, 2-byte count, then that many 65-byte NortaVan.
 */
public class TraceOverviewBlock extends TachoBlock {

    /**
     * SID, TREP and the 2-byte count must all be present.
     */
    private static final int MIN_SIZE = 4;
    private static final int SID_OVERVIEW = 0x76;

    private static final int TREP_TRACES = 0x15;

    private static final int LENGTH_SIZE = 2;

    private static final int STATE_LOOP = 3;
    private static final int STATE_END = 4;
    /**
     * The 65 here must match the record size TraceRecord expects, since position advances by it
     * per entry.
     */
    private static final int[] STATE_STEPS = {1, 1, LENGTH_SIZE, 65, 0};

    private int traceCount = 0;
    /**
     * Package-private and replaceable through setNortaVan; parse appends to whichever list is held
     * at the time.
     */
    ArrayList nortaVan = new ArrayList();

    public TraceOverviewBlock(boolean isEUTacho) {
        super(isEUTacho); // call super
    }

    public int parse(byte[] data, int start) throws TachoParseException {
        int oldState = 0;
        int state = 0;
        int position = start;
        int stateLoops = 1;
        parsed = false;

        if (data == null || (data.length - start) < MIN_SIZE) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        while ((state != STATE_END) && (position < data.length)) {
            oldState = state;
            switch (state) {
                case 0:
                    if (data[position] != SID_OVERVIEW) {
                        throw new TachoParseException(
                                "WRONG_SID_FOR_OVERVIEWBLOCK");
                    }
                    state = 1;
                    break;

                case 1:
                    if (data[position] != TREP_TRACES) {
                        throw new TachoParseException(
                                "WRONG_TREP_FOR_OVERVIEWBLOCK");
                    }
                    state = 2;
                    break;

                case 2:
                    stateLoops = ByteUtils.readInt(data, position, LENGTH_SIZE);
                    // traceCount keeps the declared count even if the loop ends early or records
                    // are replaced through setNortaVan.
                    traceCount = stateLoops;
                    state = 3;
                    break;

                case STATE_LOOP:
                    // A count of 2 at position 4 needs 4 + 130 bytes before the first trace is
                    // read.
                    if ((position + (stateLoops * STATE_STEPS[state])) > data.length) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }
                    if (stateLoops == 0) {
                        state = STATE_END;
                        // A zero step here keeps position at the end of the last trace instead of
                        // moving past it.
                        oldState = STATE_END;
                    }
                    if (stateLoops != 0) {
                        TraceRecord traceRecord = new TraceRecord();
                        // TraceRecord.parse throws TachoParseException if fewer than 65 bytes
                        // remain; its returned offset is unused here.
                        traceRecord.parse(data, position);
                        nortaVan.add(traceRecord);
                        stateLoops--;
                    }
                    break;
            }
            position += STATE_STEPS[oldState];
        }

        // store raw data
        rawData = new byte[position - start];
        // rawData holds exactly the bytes walked, so for one trace it is 4 + 65 = 69 bytes long.
        System.arraycopy(data, start, rawData, 0, position - start);

        // now, object is parsed for sure
        parsed = true;
        return position;
    }

    public int getTraceCount() {
        return traceCount;
    }

    public TraceRecord[] getNortaVan() {
        // Builds a fresh array on each call, but its elements are the same TraceRecord objects
        // held in the list.
        TraceRecord[] retVal = new TraceRecord[nortaVan.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (TraceRecord) nortaVan.get(i);
        }
        return retVal;
    }

    /**
     * Replaces the parsed list as given; getNortaVan casts each element to TraceRecord.
     */
    public void setNortaVan(ArrayList nortaVan) {
        // Stores the caller's list itself, not a copy, so later edits to that list show up in
        // getNortaVan.
        this.nortaVan = nortaVan;
    }
}
