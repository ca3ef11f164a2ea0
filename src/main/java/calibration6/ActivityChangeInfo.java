/*
 * Decodes one 16-bit activity change word held in flags. Bits 0-10 give a minute count, bits 11-12
 * a two-bit activity code, and bits 13, 14 and 15 are single flags read through the
 * TachoStatusView getters. parse loads the word from two bytes, and index holds the order in which
 * CardRecord.parse produced the entry. Entries sort by minute and then by that index, so changes
 * at the same minute keep their parse order.
 */
package calibration6;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import view.TachoStatusView;

public class ActivityChangeInfo implements TachoStatusView, Comparable{

	/**
	 * Raw change word. Every getter masks and shifts this value, so replacing it changes all
	 * decoded fields at once.
	 */
	public int flags = 0;
	
	public int index = 0;

	/**
	 * Compares by minute first, then by index. For example, minutes 5 against 5 with indices 3 and
	 * 7 gives -1. The result is 0 only when both values match.
	 */
	public int compareInfos(ActivityChangeInfo infoRecord) {
		int retVal = 0;
		if (getMinutes() > infoRecord.getMinutes())
			retVal = 1;
		else if (getMinutes() < infoRecord.getMinutes())
			retVal = -1;
		else {
			if (index > infoRecord.index)
				retVal = 1;
			else if (index < infoRecord.index)
				retVal = -1;
			else 
				retVal = 0;
		}
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public int getActivityCode() {
		// Mask 6144 is 0x1800, so the result is always 0 to 3. For example, flags 0x0805 gives
		// 0x0800 >> 11 = 1.
		int retVal = (flags & 6144) >> 11; // value of bits 12-11 isolated
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public int getRawFlags() {
		return flags;
	}

	// -------------------------------------------------------------------------
	@Override
	public int getBit13() {
		int retVal = (flags & 8192) >> 13; // value of bit 13 isolated
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public int getBit14() {
		int retVal = 0;
		retVal = (flags & 16384) >> 14; // value of bit 14 isolated
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public int getBit15() {
		int retVal = 0;
		retVal = (flags & 32768) >> 15; // value of bit 15 isolated
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public int getMinutes() {
		// Mask 2047 is 0x7FF, so the result lies in 0 to 2047. For example, flags 0x0805 gives 5.
		int retVal = flags & 2047; // value of bits 0-10 isolated
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public boolean isCardInserted() {
		// True when bit 13 is clear.
		boolean retVal = getBit13() == 0;
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public boolean isBit15Set() {
		boolean retVal = getBit15() == 1;
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public boolean isBit14Set() {
		boolean retVal = getBit14() == 1;
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public boolean isBit15Clear() {
		boolean retVal = getBit15() == 0;
		return retVal;
	}

	// -------------------------------------------------------------------------
	@Override
	public boolean isMarkedUnknown() {
		// True when bit 14 is clear, the opposite of isBit14Set.
		boolean retVal = getBit14() == 0;
		return retVal;
	}

	// -------------------------------------------------------------------------
	public int parse(byte[] data, int start) throws TachoParseException {
		// check data
		if ((data == null) || (data.length < (start + 2)))
			throw new TachoParseException("DATASIZE_MISMATCH");

		// parse buffer
		flags = ByteUtils.readInt(data, start, 2);
		// Parsing leaves index untouched. CardRecord.parse assigns it through setIndex.
		return (start + 2);
	}

	// -------------------------------------------------------------------------
	@Override
	public final int getChangeIndex() {
		return index;
	}

	/**
	 * Package-private, so only classes in this package, such as CardRecord.parse, can set the
	 * sequence number.
	 */
	void setIndex(int newIndex) {
		this.index = newIndex;
	}

	@Override
	public int compareTo(Object o) {
		// Any argument that is not an ActivityChangeInfo throws ClassCastException from the cast.
		return compareInfos((ActivityChangeInfo) o);
	}

}
