package app.vu.records;

import bytes.ByteUtils;

import view.TimedValue;

import parse.errors.TachoParseException;

/**
 * VuSpecificConditionRecord
 * <p>
 */
public class SpecificConditionRecord implements TimedValue {

  // -- constants
  private static final int SIZE = 5;
  /**
   * Four-byte time then one-byte type, 5 bytes in total, matching SIZE.
   */
  private static final int[] LAYOUT = {
    4, // entry time
    1, // condition type
    0, // finish
  };

  private static final int STATE_ENTRY_TIME = 0;
  private static final int STATE_SPECIFIC_TYPE = 1;
  private static final int STATE_END = 2;

  // -- fields
  private long entryTime = 0;
  private int specificConditionType = 0;

  // -- constructors

  /**
   * Default constructor
   */
  public SpecificConditionRecord() {
    super();

  }

  // -- TimedValue interface
  
  @Override
  public long getTimestamp() {
    return entryTime;
  }

  /**
   * Sets the 'entryTime' property
   *
   * @param entryTime entry time
   */
  public void setEntryTime(long entryTime) {
    this.entryTime = entryTime;
  }

  @Override
  public int getIndex() {
    return specificConditionType;
  }

  /**
   * Sets the 'specificConditionType' property
   *
   * @param specificConditionType
   */
  public void setSpecificConditionType(int specificConditionType) {
    this.specificConditionType = specificConditionType;
  }

  // -- implementation
  public int parse(byte[] data, int offset) throws TachoParseException {
    int state = 0;
    int oldState = state;

    int pos = offset;

    // Length check counts from offset, so it proves the array holds the 5 bytes of the record.
    if (data != null && data.length - offset >= SIZE) {

      while ((state != STATE_END) && (pos < data.length)) {
        oldState = state;

        switch (state) {
          case (STATE_ENTRY_TIME): {
            entryTime = ByteUtils.readLong(data, pos, LAYOUT[STATE_ENTRY_TIME]);
            state = STATE_SPECIFIC_TYPE;
            break;
          }
          case (STATE_SPECIFIC_TYPE): {
            specificConditionType = ByteUtils.unsignedByte(data[pos]);
            state = STATE_END;
            break;
          }
        }
        // advance by the length of the state just handled
        pos += LAYOUT[oldState];
      } // while states

    } // size check
    else {
      throw new TachoParseException("DATASIZE_MISMATCH");
    }

    // Returns offset + 5 after a full read.
    return pos;
  }

} // class
