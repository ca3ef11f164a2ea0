package records;

/**
 * Interface für zeitbasierte Daten mit Zeitstempel
 */
public interface Timed {
  /**
   * Abrufen des Zeitstempels
   *
   * @return Zeitstempel
   */
  long getTimestamp();

  /**
   * Abrufen der Sequenz-Nummer
   *
   * @return Sequenz-Nummer
   */
  int getSequence();


}
