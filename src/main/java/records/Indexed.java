package records;

/**
 * Interface für Daten mit Beschreibung und Index
 */
public interface Indexed {
  /**
   * retrieve created time
   *
   * @return created time
   */
  long getCreatedTime();

  /**
   * retrieve updated time
   *
   * @return updated time
   */
  long getUpdatedTime();

  /**
   * retrieve retry count
   *
   * @return retry count
   */
  int getRetryCount();

  /**
   * retrieve slot
   *
   * @return slot
   */
  int getSlot();

  /**
   * retrieve index
   *
   * @return index
   */
  int getIndex();

  /**
   * retrieve title
   *
   * @return title
   */
  String getTitle();

  /**
   * retrieve description
   *
   * @return description
   */
  String getDescription();

}
