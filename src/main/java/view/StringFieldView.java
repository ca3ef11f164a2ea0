package view;

/**
 * Read-only view of one place entry: card, entry time and type, country, region and odometer.
 */
public interface StringFieldView {
	int getCardType();
	int getCardIssuingMemberState();
	String getFullCardNumber();
	long getEntryTime();
	int getEntryType();
	int getDailyWorkPeriodCountry();
	int getDailyWorkPeriodRegion();
	long getVehicleOdometerValue();
	String getCardIdentification();
	String getFullCardNumberOrEmpty();
}
