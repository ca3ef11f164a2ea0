package tacho.api;

/**
 * Serves as interface for DetailBlocks. Contains all the relevant fields of
 * a DTCO DetailBlock.
 */
public interface DetailAccessor {
    ///////////////////////////////
    // ACCESS INTERFACE
    ///////////////////////////////

    public String getDescription();

    public int getActivityCount();

    public char getFlag();

    public char getTypeCode();

    public int getActivityType();

    public long getDateTime();

    public int getRecordType();

    public long getStartTime();

    public long getEndTime();
}
