/*
 * Each holder name and the previous registration number come with a separate code-page getter. The
 * slot and manual input are offered both as raw ints and as booleans.
 */
package view;

/**
 * Read-only view of one card insertion/withdrawal record: holder, card, times, odometer values
 * and the previous vehicle.
 */
public interface DescriptorView {
	int getSurnameCodePage();
	String getLastName();
	int getFirstNamesCodePage();
	String getFirstName();
	String getCardNumber();
	long getCardExpiryDate();
	long getInsertionTime();
	int getVehicleOdometerAtInsertion();
	int getSlotNumber();
	long getWithdrawalTime();
	int getVehicleOdometerAtWithdrawal();
	int getPrevVehicleRegistrationNation();
	int getPrevVehicleRegistrationNumberCP();
	String getPrevVehicleRegistrationNumber();
	long getPrevCardWithdrawalTime();
	int getManualInputFlag();
	boolean isSlotZero();
	boolean isSlotOne();
	boolean isManualInput();
	int getCardType();
	int getCardIssuingMemberState();
	String getFullCardNumber();
	String getCardIdentification();
	String getCharacter16();
	String getCharacter15();
	String getCharacter14();
}
