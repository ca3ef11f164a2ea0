package app.valrotix.codec;

import record.TachoRecord;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

/*
 * This is a Timestamp record within a valrotix data file. It is self parsing 
 * and needs a tacho record specific byte stream in order to parse the current 
 * status of the record within the file.
 */
public class TimestampRecord extends TachoRecord
{
	// States for state-machine
	protected static final int STATE_START = 0;
	/**
	 * The state values double as indexes into FIELD_SIZES, so they must stay consecutive from zero
	 * in field order.
	 */
	protected static final int STATE_FIRST = STATE_START+1;
	protected static final int STATE_SECOND = STATE_START+2;
	protected static final int STATE_DONE = STATE_START+3;
	
	/**
	 * One flag byte plus two 4-byte timestamps: 1 + 4 + 4 = 9.
	 */
	protected static final int MIN_SIZE = 9;
	
	/**
	 * Field widths in bytes, indexed by state: flags, first timestamp, second timestamp.
	 */
	protected static final int[] FIELD_SIZES={1, 4, 4};
	protected long timestamp2 = 0;
	
	@Override
	public int parse(byte buffer[], int offset) throws TachoParseException {
		int state = STATE_START;
		int position = offset;
		int oldState = state;
		int stateLoops = 1;
		
		// A null buffer or fewer than MIN_SIZE bytes after offset is rejected before anything is
		// read.
		if( buffer == null || (buffer.length - offset) < MIN_SIZE ) {
			throw new TachoParseException( "DATASIZE_MISMATCH");
		}
		
		while( state != STATE_DONE && position < buffer.length ) {
			oldState = state;
			// Checks that the current field fits in the buffer before it is read.
			if( position + stateLoops * FIELD_SIZES[state] > buffer.length) {
				throw new TachoParseException( "DATASIZE_MISMATCH");
			}
			switch ( state ) {
				case STATE_START:
					this.flags = ByteUtils.unsignedByte( buffer[position]);
					state = STATE_FIRST;
					break;
				case STATE_FIRST:
					this.timestamp = ByteUtils.readLong( buffer, position, FIELD_SIZES[state]);
					state = STATE_SECOND;
					break;
				case STATE_SECOND:
					this.timestamp2 = ByteUtils.readLong( buffer, position, FIELD_SIZES[state]);
					state = STATE_DONE;
					break;
				default:
					break;
			}
			// Advances by the width of the field just read, which is why oldState is kept.
			position += FIELD_SIZES[oldState];
		}
		
		return position;
	}

	/**
	 * @return the timestamp2
	 */
	public long getTimestamp2() {
		return timestamp2;
	}
}
