package records2;

/**
 * Defines the view of the data for a single company activity data record
 *
 */
public interface CalibrationRecordView {

    public abstract int getActivityType();

    public abstract long getActivityTime();

    public abstract int getCardType();

    public abstract int getIssuingMemberState();

    public abstract String getCardNumber();

    public abstract int getVrnNation();

    /**
     * The raw codepage byte read before the vehicle registration string.
     */
    public abstract byte getVrnCodepage();

    public abstract String getVrn();

    public abstract long getDownloadPeriodBegin();

    public abstract long getDownloadPeriodEnd();

}
