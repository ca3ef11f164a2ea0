/*
 * Holds one two-byte value read by parse and derives its flag bits, a two-bit code and an
 * eleven-bit number from it through the TachoStatusView getters; instances compare by that raw
 * value.
 */
package app.vu.records;

import bytes.ByteUtils;

import view.TachoStatusView;

import parse.errors.TachoParseException;

/*
 * A single 16 bit value; the getters below split it into its bit groups:
 * bit 15, bit 14, bit 13, bits 11-12 and bits 0-10.
 */
public class ActivityChangeInfo implements TachoStatusView, Comparable {

  /**
   * Left at 0 until parse or a direct assignment sets it.
   */
  public int value = 0;

  // -- implementation
  public int parse(byte[] data, int offset) throws TachoParseException {
    int pos = offset;

    // Counts from offset, so both bytes read must lie inside the array.
    if (data != null && data.length >= offset + 2) {
      value = ByteUtils.readInt(data, pos, 2);
      //
      pos += 2;

    } // size check
    else {
      throw new TachoParseException("DATASIZE_MISMATCH");
    }

    return pos;
  }

  @Override
  public int getBit15() {
    int retVal = 0;
    // For value 0x9A3C this gives 1; the other getters give bit 14 = 0, bit 13 = 0, code 3 and
    // 572.
    retVal = (value & 0x8000) >> 15;
    return retVal;
  }

  @Override
  public boolean isBit15Clear() {
    boolean retVal = getBit15() == 0;
    return retVal;
  }


  @Override
  public boolean isBit15Set() {
    boolean retVal = getBit15() == 1;
    return retVal;
  }

  @Override
  public int getBit14() {
    int retVal = 0;
    retVal = (value & 0x4000) >> 14;
    return retVal;
  }

  @Override
  public boolean isMarkedUnknown() {
    // True when bit 14 is clear, the opposite of isBit14Set.
    boolean retVal = (getBit14() == 0);
    return retVal;
  }

  @Override
  public boolean isBit14Set() {
    boolean retVal = (getBit14() == 1);
    return retVal;
  }

  @Override
  public int getBit13() {
    int retVal = (value & 0x2000) >> 13;
    return retVal;
  }

  @Override
  public boolean isCardInserted() {
    // True when bit 13 is 0.
    boolean retVal = (getBit13() == 0);
    return retVal;
  }


  @Override
  public int getActivityCode() {
    // Bits 11 and 12 as 0 to 3, e.g. 0x9A3C & 0x1800 is 0x1800, shifted right 11 gives 3.
    int retVal = (value & 0x1800) >> 11;
    return retVal;
  }

  @Override
  public int getMinutes() {
    int retVal = (value & 0x07FF);
    return retVal;
  }

  public int compareValueTo(ActivityChangeInfo o) {
    ActivityChangeInfo temp = o;
    // Compares the whole raw value, so the higher flag bits decide the order before the low eleven
    // bits do.
    Integer activityChangeInfo1 = new Integer(value);
    Integer activityChangeInfo2 = new Integer(temp.value);
    return activityChangeInfo1.compareTo(activityChangeInfo2);
  }

  @Override
  public int getRawFlags() {
    return value;
  }

  @Override
  public int getChangeIndex() {
    // Always returns 0.
    return 0;
  }

  @Override
  public int compareTo(Object x0) {
    // An argument that is not an ActivityChangeInfo makes the cast throw ClassCastException.
    int retVal = compareValueTo((ActivityChangeInfo) x0);
    return retVal;
  } 
}
