package calibration;

import java.util.Locale;
import java.util.ResourceBundle;

public class FieldValidationRules {

	/**
	 * The bundle is loaded once per instance with the default locale at construction; a later
	 * locale change is not picked up.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle("de.vdo.workshopreport.modules.workshop.calibration." +
            "fieldctrl.BreachConfig", Locale.getDefault());
	
	/**
	 * Returns <code>true</code> if the seal number is mandatory
	 * 
	 * @return <code>true</code> if the seal number is mandatory
	 */
	public boolean isSealNumberMandatory() {

		// A field can only be mandatory while it is visible, so a mandatory flag on a hidden field
		// has no effect.
		return readFlag("MANDATORY.CAL_CERT_SEAL_NUMBER") && isSealNumberVisible();
	}

	/**
	 * Returns <code>true</code> if the workshop name is mandatory
	 * 
	 * @return <code>true</code> if the workshop name is mandatory
	 */
	public boolean isWorkshopNameMandatory() {
		return readFlag("MANDATORY.CAL_CERT_WORKSHOP_NAME") && isWorkshopNameVisible();

	}

	/**
	 * Returns <code>true</code> if the workshop address is mandatory
	 * 
	 * @return <code>true</code> if the workshop address is mandatory
	 */
	public boolean isWorkshopAddressMandatory() {
		return readFlag("MANDATORY.CAL_CERT_WORKSHOP_ADDRESS") && isWorkshopAddressVisible();

	}

	/**
	 * Returns <code>true</code> if the workshop ZIP is mandatory
	 * 
	 * @return <code>true</code> if the workshop ZIP is mandatory
	 */
	public boolean isWorkshopZipMandatory() {
		return readFlag("MANDATORY.CAL_CERT_WORKSHOP_ZIP") && isWorkshopZipVisible();

	}

	/**
	 * Returns <code>true</code> if the workshop city is mandatory
	 * 
	 * @return <code>true</code> if the workshop city is mandatory
	 */
	public boolean isWorkshopCityMandatory() {
		return readFlag("MANDATORY.CAL_CERT_WORKSHOP_CITY") && isWorkshopCityVisible();

	}

	/**
	 * Returns <code>true</code> if the workshop country is mandatory
	 * 
	 * @return <code>true</code> if the workshop country is mandatory
	 */
	public boolean isWorkshopCountryMandatory() {
		return readFlag("MANDATORY.CAL_CERT_WORKSHOP_COUNTRY") && isWorkshopCountryVisible();

	}

	/**
	 * Returns <code>true</code> if the workshop phone is mandatory
	 * 
	 * @return <code>true</code> if the workshop phone is mandatory
	 */
	public boolean isWorkshopPhoneMandatory() {
		return readFlag("MANDATORY.CAL_CERT_WORKSHOP_PHONE") && isWorkshopPhoneVisible();

	}

	/**
	 * Returns <code>true</code> if the workshop FAX is mandatory
	 * 
	 * @return <code>true</code> if the workshop FAX is mandatory
	 */
	public boolean isWorkshopFaxMandatory() {
		return readFlag("MANDATORY.CAL_CERT_WORKSHOP_FAX") && isWorkshopFaxVisible();

	}

	/**
	 * Returns <code>true</code> if the workshop email is displayed
	 * 
	 * @return <code>true</code> if the workshop email is displayed
	 */
	public boolean isWorkshopEmailDisplayed() {
		// Unlike its neighbours this reads the visible flag for email and then checks that same
		// visible key again, so it equals isWorkshopEmailVisible.
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_EMAIL") && isWorkshopEmailVisible();

	}

	/**
	 * Returns <code>true</code> if the authority name is mandatory
	 * 
	 * @return <code>true</code> if the authority name is mandatory
	 */
	public boolean isAuthorityNameMandatory() {
		return readFlag("MANDATORY.CAL_CERT_AUTHORITY_NAME") && isAuthorityNameVisible();
	}
	
	/**
	 * Returns <code>true</code> if the ministry name is mandatory
	 * 
	 * @return <code>true</code> if the ministry name is mandatory
	 */
	public boolean isApprovalMinistryMandatory() {
		return readFlag("MANDATORY.CAL_CERT_APPROVAL_MINISTRY") && isApprovalMinistryVisible();
	}
	
	/**
	 * Returns <code>true</code> if the seal number is visible
	 * 
	 * @return <code>true</code> if the seal number is visible
	 */
	public boolean isSealNumberVisible() {
		// Visibility reads only its own flag, and every mandatory check above depends on it.
		return readFlag("VISIBLE.CAL_CERT_SEAL_NUMBER");
	}
	
	/**
	 * Returns <code>true</code> if the workshop name is visible
	 * 
	 * @return <code>true</code> if the workshop name is visible
	 */
	public boolean isWorkshopNameVisible() {
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_NAME");
	}
	
	/**
	 * Returns <code>true</code> if the workshop address is visible
	 * 
	 * @return <code>true</code> if the workshop address is visible
	 */
	public boolean isWorkshopAddressVisible() {
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_ADDRESS");

	}

	/**
	 * Returns <code>true</code> if the workshop ZIP is visible
	 * 
	 * @return <code>true</code> if the workshop ZIP is visible
	 */
	public boolean isWorkshopZipVisible() {
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_ZIP");

	}

	/**
	 * Returns <code>true</code> if the workshop city is visible
	 * 
	 * @return <code>true</code> if the workshop city is visible
	 */
	public boolean isWorkshopCityVisible() {
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_CITY");
	}

	/**
	 * Returns <code>true</code> if the workshop country is visible 
	 * 
	 * @return <code>true</code> if the workshop country is visible
	 */
	public boolean isWorkshopCountryVisible() {
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_COUNTRY");

	}

	/**
	 * Returns <code>true</code> if the workshop phone is visible
	 * 
	 * @return <code>true</code> if the workshop phone is visible
	 */
	public boolean isWorkshopPhoneVisible() {
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_PHONE");

	}

	/**
	 * Returns <code>true</code> if the workshop FAX is visible
	 * 
	 * @return <code>true</code> if the workshop FAX is visible
	 */
	public boolean isWorkshopFaxVisible() {
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_FAX");
	}

	/**
	 * Returns <code>true</code> if the workshop email is visible
	 * 
	 * @return <code>true</code> if the workshop email is visible
	 */
	public boolean isWorkshopEmailVisible() {
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_EMAIL");
	}

	/**
	 * Returns <code>true</code> if the authority name is visible
	 * 
	 * @return <code>true</code> if the authority name is visible
	 */
	public boolean isAuthorityNameVisible() {
		return readFlag("VISIBLE.CAL_CERT_AUTHORITY_NAME");
	}
	
	/**
	 * Returns <code>true</code> if the ministry name is visible
	 * 
	 * @return <code>true</code> if the ministry name is visible
	 */
	public boolean isApprovalMinistryVisible() {
		return readFlag("VISIBLE.CAL_CERT_APPROVAL_MINISTRY");
	}
	
	/**
	 * Returns <code>true</code> if the workshop FAX is displayed
	 * 
	 * @return <code>true</code> if the workshop FAX is displayed
	 */
	public boolean isWorkshopFaxDisplayed() {
		// Reads the same key as isWorkshopFaxVisible, so the two always agree.
		return readFlag("VISIBLE.CAL_CERT_WORKSHOP_FAX");

	}

	/**
	 * Reads a flag from the resourcebundle
	 * 
	 * @param key
	 *            Key from the resource bundle
	 * @return <code>true</code> if the value of the key from the resource bundle is <code>true</code>
	 */
	private boolean readFlag(String key) {
		// Any value other than "true", ignoring case, reads as false; "TRUE" and "True" read as
		// true.
		boolean retVal = false;
		String dummy = "";

		// ResourceBundle.getString throws MissingResourceException for an absent key rather than
		// returning null, so every key read here must exist in the bundle.
		dummy = bundle.getString(key);

		if (dummy != null) {
			retVal = Boolean.parseBoolean(dummy);
		}
		return retVal;
	}
}
