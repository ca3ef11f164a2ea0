/*
 * Holds one block of 60 per-second speed values and a start value, parsed from a byte array as a
 * 4-byte start value followed by 60 unsigned bytes. Blocks order by their start value through
 * compareTo, and toSpeedString joins the 60 speeds with semicolons.
 */
package app.speed;

import bytes.ByteUtils;
import app.speed.api.SpeedBlockInfo;
import parse.errors.TachoParseException;

public class SpeedBlock implements Comparable, SpeedBlockInfo {

	long beginDate = 0;
	int[] speeds = new int[60];

	public SpeedBlock() {
		for (int i = 0; i < 60; i++) {
			speeds[i] = 0;
		}
	}

	public int parse(byte[] rawData, int pos) throws TachoParseException {
		// The block needs 64 bytes from pos, so pos 10 requires a length of at least 74.
		if (rawData == null || rawData.length < (pos + 4 + 60)) {
			throw new TachoParseException("DATASIZE_MISMATCH");
		}

		beginDate = ByteUtils.readLong(rawData, pos, 4);
		pos += 4;

		for (int i = 0; i < 60; i++) {
			speeds[i] = ByteUtils.unsignedByte(rawData[pos + i]);
		}

		// Returns the offset just past the block, 10 + 4 + 60 = 74 in that example, so a caller
		// can parse the next block from there.
		return pos + 60;
	}

	@Override
	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long speedBlockBeginDate) {
		this.beginDate = speedBlockBeginDate;
	}

	@Override
	public int[] getSpeeds() {
		return speeds;
	}

	public void setSpeeds(int[] speedsPerSecond) {
		this.speeds = speedsPerSecond;
	}

	@Override
	public String toSpeedString() {
		String retVal = "";
		String sepSign = ";";

		// The separator is dropped for the last value only, giving 60 numbers joined by 59
		// semicolons, such as "0;12;...;88".
		for (int i = 0; i < 60; i++) {
			if (i == 59) {
				sepSign = "";
			}

			retVal += Integer.toString(speeds[i]) + sepSign;
		}

		return retVal;
	}

	public int compareDate(SpeedBlock vuDetailedSpeedBlock) {
		int retVal = 0;

		if (this.beginDate < vuDetailedSpeedBlock.beginDate) {
			retVal = -1;
		} else if (this.beginDate > vuDetailedSpeedBlock.beginDate) {
			retVal = 1;
		} else {
			retVal = 0;
		}

		return retVal;
	}

	@Override
	public int compareTo(Object other) {
		// A non-SpeedBlock argument throws ClassCastException from the cast.
		return compareDate((SpeedBlock) other);
	}
}
