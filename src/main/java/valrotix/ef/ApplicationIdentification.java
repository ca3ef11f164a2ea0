/*
 * Parses an application identification file with a state machine: a 2-byte tag checked against
 * 0x0501 plus a checksum flag byte, a 2-byte length, then a one-byte value, a 2-byte generation
 * and a 2-byte serial number. Each pass advances position by the stateLengths entry of the state
 * just handled. A mismatch sets error, which ends the loop, and a single TachoParseException is
 * thrown afterwards. DownloadedCardFile reads getSerialNumber as the record cap for company
 * activity parsing.
 */
package valrotix.ef;

import bytes.ByteUtils;
import ixtanex.IxtaNexBase;
import parse.errors.TachoParseException;

/**
 * 
 * Contains the parser for the ef_application_identification file
 */
public class ApplicationIdentification extends IxtaNexBase {

    private int memberState = 0;

    private int generation = 0;

    private int serialNumber = 0;

    private static final int headerTag = 0x0501;

    private int minSize = 10;

    private static final int stateId = 2;

    private static final int stateLength = 3;

    private static final int stateGeneration = 4;

    private static final int stateFinal = 5;

    /**
     * Indexed by the state just handled: 3 bytes for tag plus flag, 2 for length, 1 for the first
     * body byte, 2 each for generation and serial number; they sum to 10, the minSize without a
     * checksum.
     */
    private static final int[] stateLengths = { 3, 2, 1, 2, 2 };

    /**
     * EfApplicationIdentification constructor
     */
    private ApplicationIdentification() {
    }

    /**
     * Instance creator
     */
    public static final ApplicationIdentification create() {
	ApplicationIdentification efApplicationIdentification = new ApplicationIdentification();
	return efApplicationIdentification;
    }

    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException {
	int state = 0;
	int oldstate = 0;
	int position = parseposition;
	boolean error = false;
	boolean checksum = false;

	if ((data == null) || (data.length < minSize)) {
	    throw new TachoParseException("DATASIZE_MISMATCH");
	}

	while ((state != 5) && (!error)) {
	    oldstate = state;

	    switch (state) {
	    case 0:
		tag = ByteUtils.readInt(data, position, 2);
		if (tag != headerTag) {
		    error = true;
		}
		// read whether tag has checksum in order to process it later
		if (data[position + 2] == 0x01) {
		    checksum = true;
		}
		state = 1;
		break;

	    case 1:
	    case 0xfe:
		length = ByteUtils.readInt(data, position, 2);

		// correct data size check
		if (checksum) {
		    minSize = 133;
		}

		// The 5 covers tag, flag and length bytes, so without a checksum the length must be 5 (5 +
		// 5 = 10) and with one it must be 128 (128 + 5 = 133).
		if ((length + 5) != minSize) {
		    error = true;
		}

		if (checksum) {
		    state = 0xfd;
		} else {
		    state = 2;
		}
		break;
	    case 2:
		memberState = ByteUtils.unsignedByte(data[position]);
		state = 3;
		break;

	    case 3:
		generation = ByteUtils.readInt(data, position, stateLengths[state]);
		state = 4;
		break;

	    case 4:
		serialNumber = ByteUtils.readInt(data, position, stateLengths[state]);
		state = 5;
		break;
	    // The continue keeps the usual stateLengths step from being added on top of the skipped
	    // length, giving parseposition + 133; in this path the body fields are not read and keep
	    // their 0 defaults.
	    case 0xfd:
		// The checksum is skipped, not validated.
		position = position + length;
		state = 5;
		continue;
	    default:
		break;
	    }

	    position = position + stateLengths[oldstate];
	}
	if (error) {
	    throw new TachoParseException("DATA_MISMATCH");
	}
	// Offset just past the parsed file: parseposition + 10, or + 133 with a checksum.
	return position;
    }

    /**
     * @return the memberState
     */
    @Override
    public int getCardType() {
	// The first body byte, held in memberState, is the card type.
	return memberState;
    }

    /**
     * @return generation
     */
    public int getGeneration() {
	return generation;
    }

    /**
     * @return serial number
     */
    public int getSerialNumber() {
	return serialNumber;
    }
}
