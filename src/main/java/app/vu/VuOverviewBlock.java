/*
 * Parses a vehicle unit overview block from a byte array with a state machine in which each state
 * number also indexes a table of field lengths: two header bytes, a time cut to a day boundary, an
 * odometer value and four counted record lists. Before each state the bytes left are checked
 * against that field's length times the records still to read, and after the switch the position
 * advances by the length of the state just handled. After the lists, the inherited readData
 * consumes what follows, and findNextBlock looks for a later block of the same day; if one is
 * found, parsing restarts at its time field and appends to the four lists. Getters expose the
 * results through the RecordSet views, and setters overwrite fields directly.
 */
package app.vu;

import app.vu.records.ActivityChangeInfo;
import app.vu.records.CardIWRecord;
import app.vu.records.PlaceRecord;
import app.vu.records.SpecificConditionRecord;

import bytes.ByteUtils;

import view.DescriptorView;
import view.RecordSet;
import view.StringFieldView;
import view.TachoStatusView;
import view.TimedValue;

import parse.errors.TachoParseException;

import tacho.base.TachoBlock;

import java.util.Arrays;

public class VuOverviewBlock extends TachoBlock implements RecordSet {

  // -- constants
  // state machine

  private static final int OVERVIEW_MIN_LENGTH = 142;

  // Easy naming of states
  private final static int SID_OVERVIEW = 0x76;  // 118 header
  /**
   * The second header byte must equal this value or parse throws.
   */
  private static final int TREP_OVERVIEW = 0x02;
  // --
  private final int STATE_TIME_REAL = 2;
  /**
   * Each state number is also the index of its length in the state length tables, so these numbers
   * and those tables must stay in step.
   */
  private final int STATE_ODOMETER = 3;
  private final int STATE_CARD_IW_COUNT = 4;
  private final int STATE_CARD_IW_RECORDS = 5;
  private final int STATE_ACTIVITY_COUNT = 6;
  private final int STATE_ACTIVITY_RECORDS = 7;
  private final int STATE_PLACE_COUNT = 8;
  private final int STATE_PLACE_RECORDS = 9;
  private final int STATE_CONDITION_COUNT = 10;
  private final int STATE_CONDITION_RECORDS = 11;
  private final int STATE_NEXT_BLOCK = 12;
  private final int STATE_END = 13;

  /**
   * Must stay in ascending order and end with Integer.MAX_VALUE, because the search in
   * findNextBlock stops at the first entry larger than the value it tests.
   */
  private static final int[] BLOCK_SIDS = new int[] {
    0x7601,
    0x7602,
    0x7603,
    0x7604,
    0x7605,
    0x7606,
    0x7611,
    0x7612,
    0x7613,
    0x7614,
    0x7615,
    Integer.MAX_VALUE,  // end marker
  };

  /**
   * Indexed by state: 0 and 1 are the header bytes, 2 time, 3 odometer, 4/5 card records, 6/7
   * activity changes, 8/9 places, 10/11 conditions, 12 the next-block state and 13 the end state,
   * whose 0 lets a pass move pos by nothing.
   */
  private static final int[] EU_STATE_LENGTHS = new int[]{
    1, 1, 4, 3, 2, 1 + 128, 2, 2, 1, 28, 2, 5, 128, 0
  };

  /**
   * Differs from the EU table only in the entry for the next-block state.
   */
  private static final int[] LEGACY_STATE_LENGTHS = new int[]{
    1, 1, 4, 3, 2, 1 + 128, 2, 2, 1, 28, 2, 5, 102, 0
  };

  /**
   * Chosen in the constructor from the EU flag; parse reads every length through it.
   */
  private int[] stateLengths;

  /* START FIELDS OF VUTACHOOVERVIEWBLOCK */
  // generationTime
  private long generationTime = 0;
  // vuMonitoredOdometerValueMidnight;
  private long odometerMidnight = 0;
  // noOfVuCardIWRecords;
  private int cardIwRecordCount = 0;
  // noOfActivityChanges;
  private int activityChangeCount = 0;
  // noOfPlaceRecords;
  private int placeRecordCount = 0;
  // noOfSpecificConditionRecords;
  private int specificConditionCount = 0;

  // vuCardIWRecords[noOfVuCardIWRecords]
  private CardIWRecord[] cardIwRecords;
  // activityDailyRecords[noOfActivityChangeInfo*]
  private ActivityChangeInfo[] activityChangeInfos;
  // VuPlaceDailyWorkPeriodRecord
  private PlaceRecord[] placeRecords;
  // specificConditionRecords[noOfSpecificConditionRecords];
  private SpecificConditionRecord[] specificConditions;
  /* END FIELDS OF VUTACHOOVERVIEWBLOCK */

/* BEGIN OF CONSTRUCTORS */

  /**
   * Creates an overview block.
   *
   * @param isEU true for european digital tacho data
   */
  public VuOverviewBlock(boolean isEU) {
    // The same flag is later passed to readData as euTacho when the trailing bytes are read.
    super(isEU);
    if (isEU) {
      stateLengths = copyIntArray(EU_STATE_LENGTHS);
    } else {
      stateLengths = copyIntArray(LEGACY_STATE_LENGTHS);
    }
  }

  /*END OF CONSTRUCTORS */

  /* START OF THE FUNCTIONS */
  public int parse(byte[] data, int offset) throws TachoParseException {
    // Starts at the SID check; after a continuation the loop re-enters at STATE_TIME_REAL and
    // skips the two header bytes.
    int state = 0;
    // Holds the state handled in this pass, whose length is added to pos after the switch; setting
    // it to STATE_END, length 0, keeps pos where it is.
    int oldState = state;

    int pos = offset;
    // remaining records of the current list; also scales the length check
    int value = 1;
    // true once a following block of the same day is being read
    boolean continued = false;
    parsed = false;
    // The minimum is compared with the whole array, not with the bytes after offset; the per-state
    // check inside the loop guards each read.
    if (data != null && data.length >= OVERVIEW_MIN_LENGTH) {
      while (state != STATE_END && pos < data.length) {
        oldState = state;

        // validate read length
        if (pos + (value * stateLengths[state]) <= data.length) {

          // For a record list the length check covers all remaining records at once, e.g. 3 card
          // records still due need pos + 3 * 129 bytes.
          switch (state) {
            // signal, session, response data
            case 0: {
              if (data[pos] != SID_OVERVIEW) {
                final String key = "WRONG_SID_FOR_OVERVIEWBLOCK";
                throw new TachoParseException(key);
              }
              state = 1;
              break;
            }
            case 1: {
              if (data[pos] == TREP_OVERVIEW) {
                state = STATE_TIME_REAL;
              } else {
                final String key = "WRONG_TREP_FOR_OVERVIEWBLOCK";
                throw new TachoParseException(key);
              }
              break;
            }
            case (STATE_TIME_REAL): {
              // Four bytes; the next step cuts the value down to a multiple of 86400, e.g. 90061
              // becomes 86400, and a continued block overwrites it the same way.
              generationTime = ByteUtils.readLong(data, pos, stateLengths[state]);
              // remove time
              generationTime = generationTime - (generationTime % 86400);
              //
              state = STATE_ODOMETER;
              break;
            }

            case (STATE_ODOMETER): {
              odometerMidnight = ByteUtils.readLong(data, pos, stateLengths[state]);
              state = STATE_CARD_IW_COUNT;
              break;
            }

            case (STATE_CARD_IW_COUNT): {
              value = ByteUtils.readInt(data, pos, stateLengths[state]);
              // On a continued block the new count is added to the old one, e.g. 3 records so far
              // plus 2 gives 5, and the array is enlarged keeping the first 3.
              cardIwRecordCount = (continued ? cardIwRecordCount : 0) + value;
              // instantiate record objects
              cardIwRecords = continued ? Arrays.copyOf(cardIwRecords, cardIwRecordCount)
                  : new CardIWRecord[cardIwRecordCount];
              state = STATE_CARD_IW_RECORDS;
              break;
            }
            case (STATE_CARD_IW_RECORDS): {
              if (value != 0) {
                // value counts down from this block's count, so with a total of 5 and 2 new
                // records they land at index 3 and then 4.
                cardIwRecords[cardIwRecordCount - value] = new CardIWRecord();
                cardIwRecords[cardIwRecordCount - value].parse(data, pos);
                value--;
              } else {
                // A zero count lands here; pointing oldState at the end state means the empty list
                // consumes no bytes.
                oldState = STATE_END;
              }

              if (value == 0) {
                state = STATE_ACTIVITY_COUNT;
                // Restores the multiplier to 1 so the length check for the next count field covers
                // just that field.
                value = 1;
              }
              break;
            }
            case (STATE_ACTIVITY_COUNT): {
              value = ByteUtils.readInt(data, pos, stateLengths[state]);
              activityChangeCount = (continued ? activityChangeCount : 0) + value;
              activityChangeInfos = continued
                  ? Arrays.copyOf(activityChangeInfos, activityChangeCount)
                  : new ActivityChangeInfo[activityChangeCount];
              // Runs after the array is allocated, so a negative count may fail on allocation and a
              // count over 1440 only fails here.
              checkActivityChangeCount(STATE_ACTIVITY_COUNT, value);
              state = STATE_ACTIVITY_RECORDS;
              break;
            }
            case (STATE_ACTIVITY_RECORDS): {
              if (value != 0) {
                activityChangeInfos[activityChangeCount - value] = new ActivityChangeInfo();
                activityChangeInfos[activityChangeCount - value].parse(data, pos);
                value--;
              } else {
                oldState = STATE_END;
              }
              if (value == 0) {
                state = STATE_PLACE_COUNT;
                value = 1;
              }
              break;
            }
            case (STATE_PLACE_COUNT): {
              // This count is a single unsigned byte, unlike the two-byte counts of the other
              // lists.
              value = ByteUtils.unsignedByte(data[pos]);
              placeRecordCount = (continued ? placeRecordCount : 0) + value;
              placeRecords = continued ? Arrays.copyOf(placeRecords, placeRecordCount)
                  : new PlaceRecord[placeRecordCount];
              state = STATE_PLACE_RECORDS;
              break;
            }
            case (STATE_PLACE_RECORDS): {
              if (value != 0) {
                placeRecords[placeRecordCount - value] = new PlaceRecord();
                placeRecords[placeRecordCount - value].parse(data, pos);
                value--;
              } else {
                oldState = STATE_END;
              }

              if (value == 0) {
                state = STATE_CONDITION_COUNT;
                value = 1;
              }
              break;
            }
            case (STATE_CONDITION_COUNT): {
              value = ByteUtils.readInt(data, pos, stateLengths[state]);
              specificConditionCount = (continued ? specificConditionCount : 0) + value;
              specificConditions = continued
                  ? Arrays.copyOf(specificConditions, specificConditionCount)
                  : new SpecificConditionRecord[specificConditionCount];
              state = STATE_CONDITION_RECORDS;
              break;
            }
            case (STATE_CONDITION_RECORDS): {
              if (value != 0) {
                specificConditions[specificConditionCount - value] = new SpecificConditionRecord();
                specificConditions[specificConditionCount - value].parse(data, pos);
                value--;
              } else {
                oldState = STATE_END;
              }

              if (value == 0) {
                // value is left at 0 here, so the length check before the next-block state
                // multiplies its length by zero.
                state = STATE_NEXT_BLOCK;
              }
              break;
            }

            case (STATE_NEXT_BLOCK): {
              // pos moves past however many bytes readData reports; oldState is then set so the
              // loop adds nothing more for this state.
              int bytesRead = readData(data, pos, euTacho);
              pos += bytesRead;
              oldState = STATE_END;

              // Passes offset + 2, the byte after the two header bytes, as the base that
              // findNextBlock aligns from, with the current pos as the place to look.
              int newBlockStart = findNextBlock(offset + 2, pos, data, generationTime);
              if (newBlockStart == -1) {
                state = STATE_END;
              } else {
                // Continues at the time field of the found block; the count states then append
                // because continued is true.
                state = STATE_TIME_REAL;
                pos = newBlockStart;
                value = 1;
                continued = true;
              }

              break;
            }
          } // switch
        } else {
          // Thrown when fewer bytes remain than the current state needs.
          throw new TachoParseException("DATASIZE_MISMATCH");
        }
        // advance by the length of the state just handled
        pos += stateLengths[oldState];
      } // while states
      //
      rawData = new byte[pos - offset];
      // rawData holds exactly the bytes from offset up to the returned end position, across every
      // continued block.
      System.arraycopy(data, offset, rawData, 0, pos - offset);
      //
      parsed = true;
      
    } else {
      // Thrown for null input or an array shorter than OVERVIEW_MIN_LENGTH.
      throw new TachoParseException("DATASIZE_MISMATCH");
    }
    //
    return pos;
  }

  /**
   * Returns the start of a following block of the same day, or -1. It needs OVERVIEW_MIN_LENGTH
   * bytes after offset, reads a two-byte value there and looks it up in BLOCK_SIDS. When the value
   * is not in the table, it reads a 4-byte time at the next position that is a whole number of
   * 251-byte steps after position, and accepts that position when the time falls on the same day
   * as generationTime.
   */
  private int findNextBlock(int position, int offset, byte[] data, long generationTime) {
    int value;
    int position2 = -1;

    if (data.length >= offset + OVERVIEW_MIN_LENGTH) {

      // Whole days, so two times on the same day compare equal.
      long genTime = ByteUtils.readLong(data, offset, 4) / 86400;
      long knownDays = generationTime / 86400;

      value = ByteUtils.readInt(data, offset, 2);

      // Rounds up to the next 251-byte step after position, e.g. position 2 and offset 300 give
      // 300 + 251 - 47 = 504, which is 2 * 251 after position.
      int newPos = offset + 251 - ((offset - position) % 251);

      boolean sidFound = false;
      // Walks the sorted table until an entry exceeds value; sidFound keeps the result of the last
      // entry compared, e.g. 0x7603 ends true while 0x7607 stops at 0x7611 and ends false.
      for (int i = 0; (value >= BLOCK_SIDS[i]); i++) {
        sidFound = (value == BLOCK_SIDS[i]);
      }  // for end

      if (sidFound) { // next block directly
        if (offset == newPos && genTime == generationTime) {
          position2 = offset;
        } else {
          position2 = -1;
        }
      } else {
        // Needs the 4 time bytes at newPos inside the array before reading them.
        if (newPos + 4 <= data.length) {
          genTime = ByteUtils.readLong(data, newPos, 4) / 86400;
          position2 = (genTime == knownDays) ? newPos : -1;
        } else {
          position2 = -1;
        }
      }
    }
    return position2;
  }

  /**
   * Throws only when aid is STATE_ACTIVITY_COUNT and value lies outside 0 to 1440 inclusive; any
   * other aid passes.
   */
  private void checkActivityChangeCount(int aid, long value)
      throws TachoParseException {
    if (aid == STATE_ACTIVITY_COUNT
        && (value < 0 || value > 1440)) {
      final String key = "VALUE_NOOFACTIVITIESCHANGES_OUT_OF_RANGE";
      throw new TachoParseException(key);
    }
  } // checkActivityChangeCount

  /**
   * parse has already cut this to a multiple of 86400; a value stored through setGenerationTime is
   * returned as given.
   */
  @Override
  public long getTimeReal() {
    return generationTime;
  }

  /**
   * Returns the same field as getTimeReal.
   */
  @Override
  public long getDayStart() {
    return generationTime;
  }

  @Override
  public int getCardIwRecordCount() {
    return cardIwRecordCount;
  }

  @Override
  public int getActivityChangeCount() {
    return activityChangeCount;
  }

  @Override
  public int getPlaceRecordCount() {
    return placeRecordCount;
  }

  @Override
  public int getSpecificConditionCount() {
    return specificConditionCount;
  }

  // -- array implementation of RecordSet interface  
  // -- DescriptorView[]   
  @Override
  public DescriptorView[] getCardIwRecords() {
    // Returns the field itself, which is null until parse or a setter assigns it; the other array
    // getters below work the same way.
    return cardIwRecords;
  }

  // -- TachoStatusView[] 
  @Override
  public TachoStatusView[] getActivityChangeInfos() {
    return activityChangeInfos;
  }

  // -- StringFieldView[]
  @Override
  public StringFieldView[] getPlaceRecords() {
    return placeRecords;
  }

  // -- TimedValue[]
  @Override
  public TimedValue[] getSpecificConditions() {
    return specificConditions;
  }

  // -- single record from array
  @Override
  public DescriptorView getCardIwRecord(int index) {
    // Throws for an index outside the array, or when the array has not been assigned.
    return cardIwRecords[index];
  }

  @Override
  public TachoStatusView getActivityChangeInfo(int index) {
    return activityChangeInfos[index];
  }

  @Override
  public StringFieldView getPlaceRecord(int index) {
    return placeRecords[index];
  }

  @Override
  public TimedValue getSpecificCondition(int index) {
    return specificConditions[index];
  }
  
  /**
   * Sets the 'vuTimeReal' property
   *
   * @param vuTimeReal the time in seconds (unix timestamp)
   */
  public void setGenerationTime(long vuTimeReal) {
    // Stores the value unchanged, without cutting it to a day boundary as parse does.
    generationTime = vuTimeReal;
  }

  @Override
  public long getOdometerMidnight() {
    return odometerMidnight;
  }

  /**
   * Sets the 'vuMonitoredOdometerValueMidnight' property
   *
   * @param vuMonitoredOdometerValueMidnight the value
   */
  public void setOdometerMidnight(long vuMonitoredOdometerValueMidnight) {
    this.odometerMidnight = vuMonitoredOdometerValueMidnight;
  }

  /**
   * Sets the 'noOfVuCardIWRecords' property
   *
   * @param noOfVuCardIWRecords the value
   */
  public void setCardIwRecordCount(int noOfVuCardIWRecords) {
    // Only the count changes; the record array keeps its length, and parse resets the counts when
    // it starts.
    this.cardIwRecordCount = noOfVuCardIWRecords;
  }

  /**
   * Sets the 'noOfActivityChanges' property
   *
   * @param noOfActivityChanges the value
   */
  public void setActivityChangeCount(int noOfActivityChanges) {
    this.activityChangeCount = noOfActivityChanges;
  }

  /**
   * Sets the 'noOfPlaceRecords' property
   *
   * @param noOfPlaceRecords the value
   */
  public void setPlaceRecordCount(int noOfPlaceRecords) {
    this.placeRecordCount = noOfPlaceRecords;
  }

  /**
   * Sets the 'noOfSpecificConditionRecords' property
   *
   * @param noOfSpecificConitionRecords the value
   */
  public void setSpecificConditionCount(int noOfSpecificConitionRecords) {
    this.specificConditionCount = noOfSpecificConitionRecords;
  }

  /**
   * Sets the 'VuCardIWRecords' property
   *
   * @param vuCardIWRecords the array of records
   */
  public void setCardIwRecords(CardIWRecord[] vuCardIWRecords) {
    this.cardIwRecords = vuCardIWRecords;
  }

  /**
   * Sets the 'activityChangeInfo' property
   *
   * @param activityChangeInfos the activity change info array
   */
  public void setActivityChangeInfos(ActivityChangeInfo[] activityChangeInfos) {
    this.activityChangeInfos = activityChangeInfos;
  }

  /**
   * Sets the 'PlaceRecords' property
   *
   * @param vuPlaceDailyWorkPeriodRecords the array of records
   */
  public void setPlaceRecords(PlaceRecord[] vuPlaceDailyWorkPeriodRecords) {
    this.placeRecords = vuPlaceDailyWorkPeriodRecords;
  }

  /**
   * Sets the 'SpecificConditionRecords' property
   *
   * @param specificConditionRecords array of the records
   */
  public void setSpecificConditions(SpecificConditionRecord[] specificConditionRecords) {
    this.specificConditions = specificConditionRecords;
  }
}
