package parsers;

import bytes.ByteUtils;
import ixtanex.AbstractIxtaNex;
import parse.errors.TachoParseException;

/**
 * The EF header parse class. Holds fileid, body size and serial number
 * data
 *
 */
public class IxtaNexHeader extends AbstractIxtaNex {
  /**
   * the file id
   */
  protected int fileId = 0;
  /**
   * the body length
   */
  protected int bodyLength = 0;
  /**
   * the default record size
   */
  private static final int DEFAULT_RECORD_SIZE = 9;
  /**
   * the record size
   */
  private int recordSize = DEFAULT_RECORD_SIZE;
  /**
   * the fileid for ef header
   */
  private static final int FILE_ID = 0x050E;
  /**
   * the header state value
   */
  private static final int HEADER_STATE = 2;
  /**
   * the final state value
   */
  private static final int FINAL_STATE = 3;
  /**
   * the number of bytes consumed in each state
   */
  private static final int STATE_OFFSETS[] = {3, HEADER_STATE, 4, 0};
  /**
   * the time of the last card download
   */
  private long lastCardDownload = 0;

  /**
   * creates a new IxtaNexHeader
   *
   * @return the created object
   */
  public static final IxtaNexHeader create() {
    IxtaNexHeader ixtaNex = new IxtaNexHeader();
    return ixtaNex;
  }

  /**
   * get the file id
   */
  @Override
  public int getTag() {
    return fileId;
  }

  /**
   * get the body length.
   */
  @Override
  public int getLength() {
    return bodyLength;
  }

  /**
   * time of the last card download
   *
   * @return last card download
   */
  public long getLastCardDownload() {
    return lastCardDownload;
  }

  /**
   * parses the header; with the checksum flag set the body is skipped
   */
  @Override
  public int parse(byte data[], int parseposition)
      throws TachoParseException {
    // The buffer must hold at least recordSize bytes, which is still the default of 9 for a new
    // instance. The check looks at the array length only, not at the bytes left after
    // parseposition.
    if (data == null || data.length < recordSize) {
      throw new TachoParseException("DATASIZE_MISMATCH");
    }
    boolean error = false;
    int state = 0;
    int oldstate = state;
    int position = parseposition;
    boolean checksum = false;

    // The loop stops on FINAL_STATE or on the first mismatch. An error does not throw; the
    // position advanced so far is still returned.
    while (state != FINAL_STATE && !error) {
      oldstate = state;
      switch (state) {
        case 0:
          fileId = ByteUtils.readInt(data, position, 2);
          if (fileId != FILE_ID) {
            error = true;
          }
          // A 1 in the third byte marks the checksum variant, in which the body is skipped rather
          // than read.
          if (data[position + 2] == 1)
            checksum = true;
          state = 1;
          break;
        case 1:
        case 254:
          bodyLength = ByteUtils.readInt(data, position, 2);
          if (checksum) {
            recordSize = 133;
          } else {
            recordSize = DEFAULT_RECORD_SIZE;
          }
          // The length field must be the record size minus 5: 4 for the plain form (3+2+4 = 9
          // bytes) and 128 for the checksum form (3+2+128 = 133 bytes).
          if (bodyLength + 5 != recordSize) {
            error = true;
          }

          if (checksum) {
            state = 253;
          } else {
            state = HEADER_STATE;
          }

          break;
        case HEADER_STATE:
          lastCardDownload = ByteUtils.readLong(data, position, STATE_OFFSETS[state]);
          state = FINAL_STATE;
          break;
        case 253:
          position += bodyLength;
          state = FINAL_STATE;
          // Setting oldstate to FINAL_STATE makes the step below add 0, because the skip itself
          // already moved position by bodyLength.
          oldstate = FINAL_STATE;
          break;
      }
      // Each state advances by the byte count of the state it just handled, so the offsets table
      // must keep the same order as the states.
      position += STATE_OFFSETS[oldstate];
    }
    return position;
  }
}
