/*
 * Parses a stop overview: a 0x76 SID byte, a 0x18 TREP byte, a 2-byte count, then that many 8-byte
 * VehicleStopRecord entries collected in a list. The state value picks both the action and the
 * advance from STATE_STEPS. Once the walk finishes, the consumed span is copied into rawData and
 * parsed is set; getVehicleStopRecords returns the list as a typed array.
 */
package tacho.stops;

import evneto.VehicleStopRecord;
import parse.errors.TachoParseException;
import tacho.base.TachoBlock;
import bytes.ByteUtils;

import java.util.ArrayList;

public class StopOverviewBlock extends TachoBlock {
    private static final int MIN_SIZE = 4;

    private static final int SID_OVERVIEW = 0x76;
    private static final int TREP_STOPS = 0x18;

    private static final int LENGTH_SIZE = 2;

    private static final int STATE_LOOP = 3;
    private static final int STATE_END = 4;
    /**
     * Step widths per state: 1 for SID, 1 for TREP, 2 for the count, 8 per stop, and 0 for the end
     * state so the final pass leaves position unchanged.
     */
    private static final int[] STATE_STEPS = {1, 1, LENGTH_SIZE, 8, 0};

    private ArrayList vehicleStopRecords = new ArrayList();

    public StopOverviewBlock(boolean isEUTacho) {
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
                        throw new TachoParseException("WRONG_SID_FOR_OVERVIEWBLOCK");
                    }
                    state = 1;
                    break;
                case 1:
                    if (data[position] != TREP_STOPS) {
                        throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                    }
                    state = 2;
                    break;
                case 2:
                    stateLoops = ByteUtils.readInt(data, position, LENGTH_SIZE);
                    state = 3;
                    break;
                case STATE_LOOP:
                    // The whole remaining run must fit: with 2 stops left at position 12, the data
                    // must hold at least 12 + 16 = 28 bytes.
                    if ((position + (stateLoops * STATE_STEPS[state])) > data.length) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }
                    if (stateLoops == 0) {
                        state = STATE_END;
                        // Forcing oldState to STATE_END gives a step of 0, so the returned
                        // position ends right after the last stop.
                        oldState = STATE_END;
                    }
                    if (stateLoops != 0) {
                        VehicleStopRecord addionalDataAtVehicleStopRecord = new VehicleStopRecord();
                        // The record's own size check is already met by the check above; its
                        // returned offset is unused, and the fixed step of 8 advances position
                        // instead.
                        addionalDataAtVehicleStopRecord.parse(data, position);
                        vehicleStopRecords.add(addionalDataAtVehicleStopRecord);
                        stateLoops--;
                    }
                    break;
            }
            position += STATE_STEPS[oldState];
        }

        // store raw data
        rawData = new byte[position - start];
        // rawData spans the SID, TREP, count and 8 bytes per stop, for example 4 + 3 × 8 = 28
        // bytes for three stops.
        System.arraycopy(data, start, rawData, 0, position - start);

        // now, object is parsed for sure
        parsed = true;
        return position;
    }

    public VehicleStopRecord[] getVehicleStopRecords() {
        VehicleStopRecord[] retVal = new VehicleStopRecord[vehicleStopRecords.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (VehicleStopRecord) vehicleStopRecords.get(i);
        }
        return retVal;
    }
}
