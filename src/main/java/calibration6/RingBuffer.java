/*
 * Reads bytes from data as a ring running from start up to start + length - 4, jumping back to
 * start at that limit and remembering the next read offset in position. Example: start 10 and
 * length 20 give limit 26, so readBytes(25, 3) reads offsets 25, 10 and 11 and leaves position at
 * 12.
 */
package calibration6;

class RingBuffer {

	private byte [] data = new byte[0];
	private int start = 0;
	private int length = 0;
	private int position = -1;
	
	public RingBuffer(byte [] data, int start, int activityStructureLength) {
		super();
		this.data = data;
		this.start = start;
		this.length = activityStructureLength;
	}
	
	// reads wrap back to start once start + length - 4 is reached
	public byte readByte(int startPos) {
		byte retVal = 0;
		if (startPos >= (start - 4 + length))
			startPos = start;
		retVal = data[startPos];
		position = startPos + 1;
		return retVal;
	}

	public byte [] readBytes(int startPos, int len) {
		byte [] retVal = new byte[len];
		position = startPos;
		for (int i = 0; i < len; i++) {
			if (position >= (start - 4 + length))
				position = start;
			retVal[i] = data[position++];
		}
		return retVal;
	}

	public int wrapPosition() {
		if (position >= (start - 4 + length))
			position = start;
		return position;
	}
}
