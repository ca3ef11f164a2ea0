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
   * Abrufen der Flags
   * @return Flags
   */
  int getFlags();

  /**
   * Abrufen vom Status
   * @return Status
   */
  int getStatus();

  /**
   * Abrufen vom Label
   * @return Label
   */
  String getLabel();


}
