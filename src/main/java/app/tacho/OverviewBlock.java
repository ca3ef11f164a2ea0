/*
 * Parses the overview response of a download into fields held by the TachoFile superclass: a SID
 * and TREP header, a length-prefixed certificate and signature, vehicle and card identification,
 * company locks, control activities and a trailer read by readData. parseOverview checks the
 * minimum size and starts parseBlock at state 0; parseBlock reads one field per state at position
 * and then adds stateLengths[exState]. States that move position themselves either have width 0 or
 * set exState to 25, whose width is 0, so no bytes are counted twice. On success the consumed
 * bytes are kept in rawData and parsed is set.
 */
package app.tacho;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;

import java.util.ArrayList;

/**
 * Overview block of a valrotix download, parsed by a state machine in which each state reads one
 * field and stateLengths gives the bytes it consumes.
 */
public class OverviewBlock extends app.tacho.TachoFile {

    /// TREP der Antwort
    private static final int overviewTrep = 0x81;
    /// laengenbloecke der Zustaende
    private int[] stateLengths = {0x01, 0x01, 0x00, 0x00, 0x11, 0x01, 0x01, 0x0D, 0x04, 0x04, 0x04, 0x01, 0x04, 0x01, 0x01, 0x0E, 0x01, 0x01, 0x01, 0x23, 0x01, 0x62, 0x01, 0x1F, 0x66, 0x00};
    /// minimum amount of data expected
    private static final int minDataLength = 0xED;

    /**
     * Standardconstructor.
     */
    public OverviewBlock(boolean isEUTacho) {
        super(isEUTacho);
    }


    /**
     * Constructur zum Assemblieren eines OverviewBlocks aus einzelnen Werten.
     */
    public OverviewBlock(String vin, int vrnCodepage, String vrn, long currentDateTime, long minDownloadablePeriod, long maxDownloadablePeriod,
                         long downloadingTime, boolean isEUTacho) {
        super(vin, vrnCodepage, vrn, currentDateTime, minDownloadablePeriod, maxDownloadablePeriod, downloadingTime, isEUTacho);
    }

	/**
	 * Entry method for parsing an OverviewBlock for a DTCO.
	 * @param data byte array containing data to parse
	 * @param start first byte to parse, final byte determined by parser
	 * @return parsing position in byte array data
	 */
	@Override
	public int parseOverview(byte[] data, int start) throws TachoParseException {
        // Checked against the whole array length, not the bytes after start; parseBlock still
        // bounds each field against the end of the array.
        if(data == null || data.length < minDataLength) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        return parseBlock(data, start, 0);
    }

    /**
     * Parses the block with a state machine, beginning at the given state.
     * @param data byte array containing data to parse
     * @param start first byte to parse, final byte determined by parser
     * @param state first state of the parser
     * @return parsing position in byte array data
     */
    @Override
    public int parseBlock(byte[] data, int start, int state) throws TachoParseException {
        // States that advance position themselves overwrite this with 25 so the end-of-loop
        // advance adds nothing.
        int exState = state;
        int position = start;
        int retVal = 0;
        int length = 0;
        int items = 0;

        // Cleared first so that any exception thrown below leaves the block marked unparsed.
        parsed = false;

        // state machine loop
        while((state != 25) && (position < data.length)) {
            // mark the state
            exState = state;

            // Requires the listed width for the state about to run; for state 21 this is one whole
            // company lock (98 bytes), for state 23 one control activity (31 bytes) and for state
            // 24 it is 102 bytes.
            if(position+stateLengths[state] > data.length) {
                throw new TachoParseException("DATASIZE_MISMATCH");
            }

            switch (state) {
                // overallSID
                case 0:
                    // 0x76 is below 0x80, so the signed byte can be compared directly.
                    if (data[position] != 0x76) {
                        throw new TachoParseException("WRONG_SID_FOR_OVERVIEWBLOCK");
                    }
                    state = 1;
                    break;

                // overallTREP
                case 1:
                    // 0x81 is above 0x7F, so the byte is made unsigned first; as a signed byte it
                    // would be -127 and never equal the constant.
                    int trep = ByteUtils.unsignedByte(data[position]);
                    if (trep != overviewTrep) {
                        throw new TachoParseException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                    }
                    state = 2;
                    break;

                case 2:
                    if (position + 2 > data.length) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }
                    // Two-byte length prefix; the check below keeps the copy inside the array,
                    // e.g. a length of 194 needs 196 bytes from position and moves position by
                    // 196, while stateLengths[2] adds nothing.
                    certificateLength = ByteUtils.readInt(data, position, 2);
                    if (certificateLength < 0 || certificateLength > data.length - position - 2) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }
                    certificate = new byte[certificateLength];
                    System.arraycopy(data, position + 2, certificate, 0, certificateLength);
                    // increase by certificate length and its two length bytes
                    position += certificateLength + 2;
                    state = 3;
                    break;

                case 3:
                    if (position + 2 > data.length) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }
                    // Same layout as the certificate: a two-byte length followed by that many
                    // bytes.
                    signatureLength = ByteUtils.readInt(data, position, 2);
                    if (signatureLength < 0 || signatureLength > data.length - position - 2) {
                        throw new TachoParseException("DATASIZE_MISMATCH");
                    }
                    signature = new byte[signatureLength];
                    System.arraycopy(data, position + 2, signature, 0, signatureLength);
                    // increase by signature length and its two length bytes
                    position += signatureLength + 2;
                    state = 4;
                    break;

                case 4:
                    // 17 bytes decoded with the platform default charset, not trimmed.
                    vin = new String(data, position, stateLengths[state]);
                    state = 5;
                    break;

                case 5:
                    nationCode = ByteUtils.unsignedByte(data[position]);
                    state = 6;
                    break;

                case 6:
                    vrnCodepage = ByteUtils.unsignedByte(data[position]);
                    state = 7;
                    break;

                case 7:
                    try {
                        // The 13 bytes are decoded with the code page byte read in state 6, so
                        // states 6 and 7 must stay in this order; any decoding failure becomes a
                        // TachoParseException.
                        vrn = CodePageStrings.decodeStringRange(data, position, stateLengths[state], (byte) vrnCodepage);
                    } catch(Exception e) {
                        throw new TachoParseException("DTCO_PARSING_ERR_CP");
                    }
                    state = 8;
                    break;

                case 8:
                    currentDateTime = ByteUtils.readLong(data, position, stateLengths[state]);
                    state = 9;
                    break;

                case 9:
                    minDownloadablePeriod = ByteUtils.readLong(data, position, stateLengths[state]);
                    state = 10;
                    break;

                case 10:
                    // Reads with stateLengths[9]; that entry and stateLengths[10] are both 4, so
                    // the read width matches the advance, as also holds for stateLengths[state -
                    // 3] in state 12.
                    maxDownloadablePeriod = ByteUtils.readLong(data, position, stateLengths[state - 1]);
                    state = 11;
                    break;

                case 11:
                    activityCount = ByteUtils.unsignedByte(data[position]);
                    state = 12;
                    break;

                case 12:
                    downloadingTime = ByteUtils.readLong(data, position, stateLengths[state - 3]);
                    state = 13;
                    break;

                case 13:
                    cardSlotNumber = ByteUtils.unsignedByte(data[position]);
                    state = 14;
                    break;

                case 14:
                    cardStatus = ByteUtils.unsignedByte(data[position]);
                    state = 15;
                    break;

                case 15:
                    cardNumber = new String(data, position, stateLengths[state]).trim();
                    state = 16;
                    break;

                case 16:
                    cardIssueFlag = (char) data[position];
                    state = 17;
                    break;

                case 17:
                    cardRenewalFlag = (char) data[position];
                    state = 18;
                    break;

                case 18:
                    controllerNameCodepage = ByteUtils.unsignedByte(data[position]);
                    state = 19;
                    break;

                case 19:
                    try {
                        // 35 bytes decoded with the code page from state 18, then passed through
                        // trimTrailing and trim.
                        controllerName =
                                CodePageStrings.decodeStringRange(
                                        data, position, stateLengths[state], (byte) controllerNameCodepage);
                        controllerName = trimTrailing(controllerName).trim();
                    } catch(Exception e) {
                        throw new TachoParseException("DTCO_PARSING_ERR_CP");
                    }
                    state = 20;
                    break;

                case 20:
                    // items counts the company locks still to read and is carried into state 21;
                    // the list is recreated on every parse.
                    items = (ByteUtils.unsignedByte(data[position]));
                    lockCount = items;
                    companyLocks = new ArrayList<>();
                    state = 21;
                    break;

                // State 21 repeats once per lock: each pass builds a CompanyLock, lets it parse
                // from position and requires exactly 98 bytes to be consumed. With a count of 0
                // the single pass reads nothing and moves straight to state 22.
                case 21:
                    if (items != 0) {
                        items -= 1;
                        CompanyLock companyLock = new CompanyLock();
                        companyLocks.add(companyLock);
                        retVal = companyLock.parse(data, position);
                        length = retVal - position;
                        if (length != stateLengths[state]) {
                            throw new TachoParseException("ERROR_PARSING_COMPANY_LOCK");
                        }
                        position = retVal;
                    }
                    // position was already moved by the record parser
                    exState = 25;
                    // if no more items, switch state.
                    if (items == 0) {
                        state = 22;
                    }
                    break;

                case 22:
                    items = (ByteUtils.unsignedByte(data[position]));
                    checkValueRange(state, items);
                    controlCount = items;
                    controlActivities = new DetailBlock[controlCount];
                    state = 23;
                    break;

                case 23:
                    if (items != 0) {
                        items -= 1;
                        // Slots fill from the end: with 3 activities the first record in the data
                        // goes to index 2, the next to 1 and the last to 0, so the array runs in
                        // reverse data order.
                        this.controlActivities[items] = new DetailBlock();
                        retVal = controlActivities[items].parse(data, position);
                        length = retVal - position;
                        // Each DetailBlock must consume exactly 31 bytes (0x1F).
                        if (length != stateLengths[state]) {
                            throw new TachoParseException("ERROR_PARSING_CONTROL_ACTIVITIES");
                        }
                        position = retVal;
                        exState = 25;
                    }
                    // Also reached with a control count of 0, where no record is read and the pass
                    // only switches to state 24.
                    if (items == 0) {
                        exState = 25;
                        state = 24;
                        items = 1;
                    }
                    break;

                case 24:
                    // readData returns the trailer size it consumed.
                    position += readData(data, position, euTacho);
                    // Width 0, so the size returned by readData is not added a second time.
                    exState = 25;
                    state = 25;
                    break;
            }

            position += stateLengths[exState];
        }

        // Running out of data before the trailer state finished leaves state below 25 and is
        // reported as a size error.
        if(state != 25) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        // now that we have all data, we can create a byte array with exactly the data needed,
        // including the overallSID and trep byte
        rawData = new byte[position-start];
        // rawData starts at start, so it holds the SID and TREP bytes together with everything
        // after them.
        System.arraycopy(data, start, rawData, 0, position-start);

        parsed = true;

        // total length of parsed data
        return position;
    }
}
