/*
 * Holder for thirteen integer status flags, each starting at STATE_UNKNOWN and later set by
 * callers, normally to STATE_ON or STATE_OFF. Most setters assign under this object's monitor,
 * none checks the value's range, and the getters read the fields directly. STATE_ON is 0 and
 * STATE_OFF is 1, so a flag must be compared with the constants rather than treated as zero
 * meaning off.
 */
package app.viewer;

/**
 * Holds several status flags.
 */
public class StatusFlags {

  /***************************************************************************
   * Internal Constants
   **************************************************************************/

  /**
   * Initial state for all.
   */
  public final static int STATE_UNKNOWN = -1;
  /**
   * The flag is on.
   */
  public final static int STATE_ON = 0;
  /**
   * The flag is off.
   */
  public final static int STATE_OFF = 1;

  /***************************************************************************
   * Members
   **************************************************************************/
  private int driverState = STATE_UNKNOWN;
  /**
   * Like driverState, every flag starts at -1, so its getter returns STATE_UNKNOWN until the
   * matching setter runs.
   */
  private int vehicleState = STATE_UNKNOWN;
  private int controlState = STATE_UNKNOWN;
  private int signingState = STATE_UNKNOWN;
  private int locationState = STATE_UNKNOWN;
  private int timeState = STATE_UNKNOWN;
  private int tachoState = STATE_UNKNOWN;
  private int speedState = STATE_UNKNOWN;
  private int overspeedState = STATE_UNKNOWN;
  private int downloadState = STATE_UNKNOWN;
  private int printState = STATE_UNKNOWN;
  private int statusState = STATE_UNKNOWN;
  private int flagState = STATE_UNKNOWN;

  /***************************************************************************
   * Getters / Setters
   **************************************************************************/

  public void setDriverState(int checkingState) {
    // Any int is stored as given; values other than the three constants pass through unchanged.
    synchronized (this) {
      driverState = checkingState;
    }
  }

  public void setVehicleState(int checkingState) {
    synchronized (this) {
      vehicleState= checkingState;
    }
  }

  public void setLocationState(int checkingState) {
    synchronized (this) {
      locationState = checkingState;
    }
  }

  public void setSigningState(int checkingState) {
    synchronized (this) {
      signingState = checkingState;
    }
  }

  public void setTachoState(int checkingState) {
    synchronized (this) {
      tachoState = checkingState;
    }
  }

  public void setSpeedState(int checkingState) {
    synchronized (this) {
      speedState = checkingState;
    }
  }

  public void setOverspeedState(int checkingState) {
    synchronized (this) {
      overspeedState = checkingState;
    }
  }

  public void setDownloadState(int checkingState) {
    synchronized (this) {
      downloadState = checkingState;
    }
  }
  public void setPrintState(int checkingState) {
    synchronized (this) {
      printState = checkingState;
    }
  }
  public void setTimeState(int checkingState) {
    synchronized (this) {
      timeState = checkingState;
    }
  }
  public  void setControlState(int checkingState) {
    controlState = checkingState;
  }

  /**
   * Each getter returns the last stored value, or STATE_UNKNOWN if its setter was never called.
   */
  public int getDriverState() {
    return driverState ;
  }

  public int getVehicleState() {
    return vehicleState;
  }

  public int getLocationState() {
    return locationState;
  }

  public int getSigningState() {
    return signingState;
  }

  public int getTachoState() {
    return tachoState;
  }

  public int getSpeedState() {
    return speedState;
  }

  public int getOverspeedState() {
    return overspeedState;
  }

  public int getDownloadState() {
    return downloadState;
  }
  public int getPrintState() {
    return printState;
  }

  public int getTimeState() {
    return timeState;
  }

  public int getControlState() {
    return controlState;
  }

  /**
   * statusState and flagState follow the same store-under-lock pattern as the other flags.
   */
  public void setStatusState(int checkingState) {
    synchronized (this) {
      statusState = checkingState;
    }
  }

  public void setFlagState(int checkingState) {
    synchronized (this) {
      flagState = checkingState;
    }
  }

  public int getStatusState() {
    return statusState;
  }

  public int getFlagState() {
    return flagState;
  }

}
