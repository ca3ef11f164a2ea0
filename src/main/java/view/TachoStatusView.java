package view;

/**
 * Read-only view of one activity change entry: slot (bit 15), crew or known status (bit 14),
 * card status (bit 13), activity (bits 11-12) and minutes (bits 0-10).
 */
public interface TachoStatusView {
	int getBit15();
	int getBit14();
	int getBit13();
	int getActivityCode();
	int getMinutes();
	int getRawFlags();
	int getChangeIndex();
	boolean isBit15Clear();
	boolean isBit15Set();
	boolean isMarkedUnknown();
	boolean isBit14Set();
	boolean isCardInserted();
}
