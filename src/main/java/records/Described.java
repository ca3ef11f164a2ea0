package records;

/**
 * Interface für Daten mit Beschreibung und StartTime / EndeTime
 */
public interface Described {
  /**
   * Abrufen der Startzeit
   *
   * @return Startzeit
   */
  long getStartTime();

  /**
   * Abrufen der Endezeit
   *
   * @return End Zeit
   */
  long getEndTime();

  /**
   * Abrufen des Ereignis- oder Störungstyps
   * @return Typ
   */
  int getEventFaultType();

  /**
   * Abrufen der Zulassungsnation des Fahrzeugs
   * @return Zulassungsnation
   */
  int getVehicleRegistrationNation();

  /**
   * Abrufen des amtlichen Kennzeichens des Fahrzeugs
   * @return Kennzeichen
   */
  String getVehicleRegistrationNumber();


}
