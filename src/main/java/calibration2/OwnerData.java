package calibration2;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the owner data. 
 * 
 */
class OwnerData {

	/**
	 * The class is not Serializable, so this constant has no effect on serialization.
	 */
	public static final long serialVersionUID = -814411763440232338L;

	protected boolean analog = false;
	protected String company = "";
	protected String name = "";
	protected String address = "";
	protected String zip = "";
	protected String city = "";
	protected String country = "";
	protected String phone = "";
	protected String fax = "";
	protected String email = "";
	protected String vat = "";
	protected String ownerNumber= "";

    /**
     * Makes a deep-copy of this object.
     * @return a deep-copy of this object.
     */
    @Override
    protected Object clone() {
    	// The clone shares the String values, which cannot be changed, so the copy is still
    	// independent.
    	OwnerData retVal = new OwnerData();
    	 
    	retVal.company = this.company;
    	retVal.name = this.name;
        retVal.address = this.address;
        retVal.zip = this.zip;
        retVal.city = this.city;
        retVal.country = this.country;
        retVal.phone = this.phone;
        retVal.fax = this.fax;
        retVal.email = this.email;
        retVal.vat = this.vat;

        retVal.analog = this.analog;
        
        retVal.ownerNumber = this.ownerNumber;
        
        return retVal;
    }	
	
    /**
     * Converts an object to a property-string representation.
     * 
     * @return a property-string representation
     */
    public String toProperties() {
    	String property = "";
    	
       	// Values are written raw: a newline, or a key-like character in a value, changes how
       	// fromProperties reads it back.
       	property = "owner.company=" + this.company + "\n";
    	property += "owner.name=" + this.name + "\n";
        property += "owner.address=" + this.address + "\n";
        property += "owner.zip=" + this.zip + "\n";
        property += "owner.city=" + this.city + "\n";
        property += "owner.country=" + this.country + "\n";
        property += "owner.phone=" + this.phone + "\n";
        property += "owner.fax=" + this.fax + "\n";
        property += "owner.email=" + this.email + "\n";
        property += "owner.vat=" + this.vat + "\n";
        
        property += "owner.ownerNumber=" + this.ownerNumber + "\n";        
        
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
          
            // A missing key gives "", the value the field started with.
            this.company = properties.getProperty("owner.company", "");
            this.name = properties.getProperty("owner.name", "");
            this.address = properties.getProperty("owner.address", "");
            this.zip = properties.getProperty("owner.zip", "");
            this.city = properties.getProperty("owner.city", "");
            this.country = properties.getProperty("owner.country", "");
            this.phone = properties.getProperty("owner.phone", ""); 
            this.fax = properties.getProperty("owner.fax", "");
            this.email = properties.getProperty("owner.email", "");
            this.vat = properties.getProperty("owner.vat", "");   
            
            this.ownerNumber = properties.getProperty("owner.ownerNumber", "");            
 
        } catch (IOException e) {
            // A read failure is only printed, and the fields keep their old values.
            e.printStackTrace();
        }
    }
    
    /**
     * Returns owner data, converted to strings.
     * 
     * @return owner data, converted to strings.
     */
    public Map toMap() {
        // Values go in as they are, so a field that was loaded without its key maps to "".
        Map map = new HashMap();
        
        map.put("CUSTOMER_NAME", this.name);
        map.put("CUSTOMER_COMPANY", this.company);
        
        map.put("CUSTOMER_ADDRESS", this.address);
        map.put("CUSTOMER_ZIP", this.zip);
        map.put("CUSTOMER_CITY", this.city);
        map.put("CUSTOMER_COUNTRY", this.country);
        
        map.put("CUSTOMER_PHONE", this.phone);
        map.put("CUSTOMER_FAX", this.fax);
        map.put("CUSTOMER_EMAIL", this.email);
        map.put("CUSTOMER_VAT", this.vat);
        
        map.put("OWNER_NUMBER", this.ownerNumber);

        return map;
    }

}
