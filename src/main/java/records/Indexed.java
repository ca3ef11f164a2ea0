package records;

/**
 * Interface für Daten mit Beschreibung und Index
 */
public interface Indexed {
  /**
   * retrieve the time of the vehicle's first use
   *
   * @return first use
   */
  long getVehicleFirstUse();

  /**
   * retrieve the time of the vehicle's last use
   *
   * @return last use
   */
  long getVehicleLastUse();

  /**
   * retrieve the vehicle odometer at the beginning
   *
   * @return odometer begin
   */
  int getVehicleOdometerBegin();

  /**
   * retrieve the vehicle odometer at the end
   *
   * @return odometer end
   */
  int getVehicleOdometerEnd();

  /**
   * retrieve the vehicle registration nation
   *
   * @return registration nation
   */
  int getRegistrationNation();

  /**
   * retrieve the vehicle registration number
   *
   * @return registration number
   */
  String getVehicleRegistrationNumber();

  /**
   * retrieve the VU data block counter
   *
   * @return block counter
   */
  String getVuDataBlockCounter();

}
