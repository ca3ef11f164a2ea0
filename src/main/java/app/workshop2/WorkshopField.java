/*
 * Field keys for the workshop address form. Most key strings match the constant name, but
 * WORKSHOP_BORDER uses "BORDER_WOKSHOP" and WORKSHOP_COUNTRY_ZIP_CITY uses
 * "CALIBRATION_WORKSHOP_COUNTRY_ZIP_CITY". The bundle visibility entry is looked up by that
 * string, not by the constant's name.
 */
package app.workshop2;

public enum WorkshopField implements FieldKey {

	WORKSHOP_BORDER("BORDER_WOKSHOP"),
	WORKSHOP_ID_NUMBER("WORKSHOP_ID"),
	WORKSHOP_ADDRESS_IMPORT("WORKSHOP_ADDRESS_IMPORT"),
	WORKSHOP_COUNTRY_SELECTION("WORKSHOP_COUNTRY_SELECTION"),
	WORKSHOP_SEALNO("WORKSHOP_SEALNO"),
	WORKSHOP_OPTION1("WORKSHOP_OPTION1"),
	WORKSHOP_OPTION1B("WORKSHOP_OPTION1B"),
	WORKSHOP_OPTION2("WORKSHOP_OPTION2"),
	WORKSHOP_OPTION3("WORKSHOP_OPTION3"),
	WORKSHOP_OPTION4("WORKSHOP_OPTION4"),
	WORKSHOP_OPTION5("WORKSHOP_OPTION5"),
	WORKSHOP_NAME("WORKSHOP_NAME"),
	WORKSHOP_NAME2("WORKSHOP_NAME2"),
	WORKSHOP_ADDRESS("WORKSHOP_ADDRESS"),
	WORKSHOP_ADDRESS2("WORKSHOP_ADDRESS2"),
	WORKSHOP_COUNTRY_ZIP_CITY("CALIBRATION_WORKSHOP_COUNTRY_ZIP_CITY"),
	WORKSHOP_PHONE("WORKSHOP_PHONE"),
	WORKSHOP_FAX("WORKSHOP_FAX"),
	WORKSHOP_EMAIL("WORKSHOP_EMAIL");

	private String label;

	public static WorkshopField[] copyAll() {
		// Returns a copy that callers may change without affecting later calls.
		return (WorkshopField[]) WorkshopField.values().clone();
	}

	WorkshopField(String prefix) {
		label = prefix;
	}

	@Override
	public String getKey() {
		return label;
	}
}
