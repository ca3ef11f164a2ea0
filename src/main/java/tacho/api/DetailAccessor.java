package tacho.api;

/**
 * Serves as interface for DetailBlocks. Contains all the relevant fields of
 * a DTCO DetailBlock.
 */
public interface DetailAccessor {
    ///////////////////////////////
    // ACCESS INTERFACE
    ///////////////////////////////

    public String getControlCardNumber();

    public int getControlCardIssuingMemberState();

    public char getControlCardRenewalIndex();

    public char getControlCardReplacementIndex();

    public int getControlCardType();

    public long getControlTime();

    public int getControlType();

    public long getDownloadPeriodBegin();

    public long getDownloadPeriodEnd();
}
