/*
 * Holds technician and workshop details as strings plus an analog flag, and moves them between
 * three forms: a copy through clone, key=value text through toProperties and fromProperties, and a
 * map with upper-case keys through toMap. The text form carries every string field but not the
 * analog flag. Only clone copies that flag, and toMap reads it to pick the card number.
 * fromProperties overwrites the fields of an object that already exists, so text is always loaded
 * into a constructed instance.
 */
package calibration2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the workshopcard and workshop data. 
 * 
 *
 */
class TechnicianData implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -7594402727871852275L;
	protected String technicianName = "";
	protected String cardNumber = "";
    protected String workshopApproval ="";
    protected String workshopQualification ="";
	protected String technicianAuthorisationNo = "";
	protected String company = "";
	protected String sealNumber = "";
	protected String address = "";
    protected String street = "";
    protected String workshopCardAddress = "";	
	protected String zip = "";
	protected String city = "";
	protected String country = "";
	protected String phone = "";
	protected String fax = "";
	protected String email = "";
	/**
	 * Neither toProperties writes this flag nor fromProperties reads it, so loading text keeps
	 * whatever value the object already had; toMap uses it to replace the card number.
	 */
	protected boolean analog = false;
	
    /**
     * Makes a deep-copy of this object.
     * @return a deep-copy of this object.
     */
    @Override
    protected Object clone() {
    	// Every field is copied; the strings are immutable, so sharing the references still gives
    	// an independent copy.
    	TechnicianData retVal = new TechnicianData();
    	 
    	retVal.technicianName = this.technicianName;
        retVal.cardNumber = this.cardNumber;
        retVal.workshopApproval = this.workshopApproval;
        retVal.workshopQualification = this.workshopQualification;
        retVal.technicianAuthorisationNo = this.technicianAuthorisationNo; 
        retVal.company = this.company;
        retVal.sealNumber = this.sealNumber;
        retVal.address = this.address;
        retVal.street = this.street;
        retVal.workshopCardAddress = this.workshopCardAddress;
        retVal.zip = this.zip;
        retVal.city = this.city;
        retVal.country = this.country;
        retVal.phone = this.phone;
        retVal.fax = this.fax;
        retVal.email = this.email;
     
        retVal.analog = this.analog;
        
        return retVal;
    }	
	
	/**
     * Converts an object to a property-string representation.
     * 
     * @return a property-string representation
     */
    public String toProperties() {
        String property = "";
        // The key is spelled technicanName here and in fromProperties; both spellings must stay
        // the same or the name will not load back.
        property = "workshop.technicanName=" + this.technicianName + "\n";
        property += "workshop.cardNumber=" + this.cardNumber + "\n";
        property += "workshop.workshopApproval=" + this.workshopApproval + "\n";
        property += "workshop.workshopQualification=" + this.workshopQualification + "\n";
        // The space before = does not become part of the key: Properties.load ends the key at the
        // whitespace and skips the following =, so the value is read back under
        // workshop.technicianAuthorisationNo.
        property += "workshop.technicianAuthorisationNo =" + this.technicianAuthorisationNo  + "\n";
        property += "workshop.company=" + this.company + "\n";
        property += "workshop.plome=" + this.sealNumber + "\n";
        property += "workshop.address=" + this.address + "\n";
        property += "workshop.street=" + this.street + "\n";
        property += "workshop.workshopCardAddress=" + this.workshopCardAddress + "\n";  
        property += "workshop.zip=" + this.zip + "\n";
        property += "workshop.city=" + this.city + "\n"; 
        property += "workshop.country=" + this.country + "\n";
        property += "workshop.phone=" + this.phone + "\n";
        property += "workshop.fax=" + this.fax + "\n";
        property += "workshop.email=" + this.email + "\n";
        return property;
    }
    
    /**
     * Fills an object with the data of an property-string representation.
     * 
     * @param property A property-string to fill this object.
     */
    public void fromProperties(String property) {
        try {
            Properties properties = new Properties();
            StringReader reader = new StringReader(property);
            properties.load(reader);
           
            // Properties.getProperty returns null for a missing key, so each field read without a
            // default becomes null when its key is absent; only workshopApproval and
            // workshopQualification fall back to an empty string.
            this.technicianName = properties.getProperty("workshop.technicanName");
			this.cardNumber = properties.getProperty("workshop.cardNumber");
            this.workshopApproval = properties.getProperty("workshop.workshopApproval", "");
            this.workshopQualification = properties.getProperty("workshop.workshopQualification", "");
			this.technicianAuthorisationNo = properties.getProperty("workshop.technicianAuthorisationNo");
			this.company = properties.getProperty("workshop.company");
            this.sealNumber = properties.getProperty("workshop.plome");
            this.address = properties.getProperty("workshop.address");
            this.street = properties.getProperty("workshop.street");
            this.workshopCardAddress = properties.getProperty("workshop.workshopCardAddress");
            this.zip = properties.getProperty("workshop.zip");
            this.city = properties.getProperty("workshop.city");
            this.country = properties.getProperty("workshop.country");
            this.phone = properties.getProperty("workshop.phone");
            this.fax = properties.getProperty("workshop.fax");
            this.email = properties.getProperty("workshop.email");         
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
     * Returns workshop data, converted to strings.
     * 
     * @return workshop data, converted to strings.
     */
    public Map toMap() {
        Map map = new HashMap();
    	
        String name = "";
        // A null, empty or whitespace-only name maps to an empty string; any other name is passed
        // through untrimmed, so a name of " A " keeps its spaces.
        if (this.technicianName == null || this.technicianName.trim().length() <= 0) {
            name = "";
        } else {
            name = this.technicianName;
        }
        
        String tempCardNumber = "";
        // For an analog object the card number is replaced by the fixed text (Analog), whatever
        // cardNumber holds.
        if (this.analog) {
            tempCardNumber = "(Analog)";
        } else {
            tempCardNumber = this.cardNumber;
        }

        /*** 
        TECHNICIAN_NAME
        TECHNICIAN_AUTH_NO
        TECHNICIAN_CARDNUMBER
        WORKSHOP_SEALNUMBER
        WORKSHOP_APPROVAL
        WORKSHOP_QUALIFICATION_NO
        WORKSHOP_NAME
        WORKSHOP_ADDRESS
        WORKSHOP_FAX
        WORKSHOP_PHONE
        ZIP
        CITY
        ***/
        map.put("TECHNICIAN_NAME", name);
        // The remaining values go in unchanged, so a field left null by fromProperties maps to
        // null, which HashMap accepts. street, workshopCardAddress, country and email are never
        // put into the map.
        map.put("TECHNICIAN_AUTH_NO", this.technicianAuthorisationNo);
        map.put("TECHNICIAN_CARDNUMBER", tempCardNumber);
        map.put("WORKSHOP_SEALNUMBER", this.sealNumber);
        map.put("WORKSHOP_APPROVAL", this.workshopApproval);
        map.put("WORKSHOP_QUALIFICATION_NO", this.workshopQualification);
        map.put("WORKSHOP_NAME", this.company);
        map.put("WORKSHOP_ADDRESS", this.address);
        map.put("WORKSHOP_FAX", this.fax);
        map.put("WORKSHOP_PHONE", this.phone);
        map.put("ZIP", this.zip);
        map.put("CITY", this.city);

        return map;
    }

}
