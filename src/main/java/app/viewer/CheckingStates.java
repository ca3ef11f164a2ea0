/*
 * Shared record of per-area checking results for a card plus checking messages keyed by activity
 * date. Each setter stores its value while holding this object's monitor; the getters read the
 * fields without it. Messages are added with putMessage and read back either for one date with
 * getMessage or in ascending date order through getSortedDates, whose dates can be passed back to
 * getMessage.
 */
package app.viewer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Handler-class to hold checking states. Additionnaly the class collects the
 * checking messages by activity date.
 */
public class CheckingStates {

  /***************************************************************************
   * Internal Constants
   **************************************************************************/

  /**
   * Initial state for all.
   */
  public final static int STATE_UNKNOWN = -1;
  /**
   * The tested point is OK.
   */
  public final static int STATE_OK = 0;
  /**
   * The test point was not passed.
   */
  public final static int STATE_FAILED = 1;

  /***************************************************************************
   * Members
   **************************************************************************/
  private int signatureState = STATE_UNKNOWN;
  /**
   * Every state starts at STATE_UNKNOWN (-1); setters accept any int without checking it, and
   * these constants differ from BaseViewer's state values 0, 1 and 2.
   */
  private int identityState = STATE_UNKNOWN;
  private int placesState = STATE_UNKNOWN;
  private int eventsState = STATE_UNKNOWN;
  private int faultsState = STATE_UNKNOWN;
  /**
   * Maps activity dates boxed as Long to message strings; Hashtable rejects null values, so
   * putMessage with a null message throws NullPointerException.
   */
  private Hashtable checkingMessages = new Hashtable();
  private int usageState = STATE_UNKNOWN;
  private int activityState = STATE_UNKNOWN;

  /***************************************************************************
   * Getters / Setters
   **************************************************************************/

  /**
   * Used card signature state.
   * @param checkingState
   */
  public void setSignatureState(int checkingState) {
    // Writes happen under the monitor of this object, the same lock used by every setter in this
    // class.
    synchronized (this) {
      signatureState = checkingState;
    }
  }

  /**
   * Used card identity state.
   * @param checkingState
   */
  public void setIdentityState(int checkingState) {
    synchronized (this) {
      identityState = checkingState;
    }
  }

  /**
   * Used card faults state.
   * @param checkingState
   */
  public void setFaultsState(int checkingState) {
    synchronized (this) {
      faultsState = checkingState;
    }
  }

  /**
   * State for the current usage block.
   * @param checkingState
   */
  public void setUsageState(int checkingState) {
    synchronized (this) {
      usageState = checkingState;
    }
  }

  public void setActivityState(int checkingState) {
    synchronized (this) {
      activityState = checkingState;
    }
  }

  public void setEventsState(int checkingState) {
    synchronized (this) {
      eventsState = checkingState;
    }
  }

  public void setPlacesState(int checkingState) {
    synchronized (this) {
      placesState = checkingState;
    }
  }
  /**
   * A second message for the same activity date replaces the first.
   */
  public void putMessage(long activityDate, String checkingMessage) {
    synchronized (this) {
      checkingMessages.put(new Long(activityDate), checkingMessage);
    }
  }

  public int getSignatureState() {
    return signatureState;
  }

  public int getUsageState() {
    return usageState;
  }

  public int getActivityState() {
    return activityState;
  }

  public int getIdentityState() {
    return identityState;
  }

  public int getPlacesState() {
    return placesState;
  }

  public int getEventsState() {
    return eventsState;
  }

  public int getFaultsState() {
    return faultsState;
  }

  /**
   * Returns the empty string, never null, when no message is stored for the date.
   */
  public String getMessage(long activityDate) {
    String retVal = (String) checkingMessages.get(new Long(activityDate));
    if (retVal == null) {
      retVal = "";
    }
    return retVal;
  }

  /**
   * Copies the keys into a new TreeSet, so they come out in ascending order and later putMessage
   * calls do not change the returned set; for example dates 300 and 100 are returned as 100, 300.
   */
  public SortedSet getSortedDates() {
    SortedSet sortedList = new TreeSet();
    Enumeration enumeration = checkingMessages.keys();
    while (enumeration.hasMoreElements()) {
      sortedList.add(enumeration.nextElement());
    }
    return sortedList;
  }

}
