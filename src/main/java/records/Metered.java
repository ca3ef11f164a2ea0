package records;

/**
 * Stellt Speicher-Informationen bereit
 */
public interface Metered {
  /**
   * retrieve Kapazität
   *
   * @return capacity
   */
  int getCapacity();

  /**
   * retrieve verwendete Speicher
   *
   * @return used
   */
  int getUsed();

  /**
   * retrieve limit
   *
   * @return limit
   */
  long getLimit();

  /**
   * retrieve remaining
   *
   * @return remaining
   */
  int getRemaining();
  /**
   * retrieve total
   *
   * @return total
   */
  long getTotal();


}
