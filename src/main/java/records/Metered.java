package records;

/**
 * Stellt die Felder eines Ortsdatensatzes bereit
 */
public interface Metered {
  /**
   * retrieve the country of the daily work period
   *
   * @return daily work period country
   */
  int getDailyWorkPeriodCountry();

  /**
   * retrieve the region of the daily work period
   *
   * @return daily work period region
   */
  int getDailyWorkPeriodRegion();

  /**
   * retrieve the entry time
   *
   * @return entry time
   */
  long getEntryTime();

  /**
   * retrieve the entry type of the daily work period
   *
   * @return entry type
   */
  int getEntryTypeDailyWorkPeriod();
  /**
   * retrieve the vehicle odometer value
   *
   * @return odometer value
   */
  long getVehicleOdometerValue();


}
