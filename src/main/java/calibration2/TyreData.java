/*
 * Holds seven numeric tyre parameters and a gear string, and copies them either through clone or
 * through key=value text. The numbers start at -1, and fromProperties uses -1 again for any
 * missing key. Text from toProperties, or text that lacks some keys, therefore loads back into the
 * same values or the same unset state.
 */
package calibration2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Properties;

/**
 * Holds parameter related to car's tyres. 
 * 
 *
 */
class TyreData implements Serializable {

    public static final long serialVersionUID = -8201642545391977755L;

	long wParam = -1;
	long wNewParam = -1;
	long wOldParam = -1;
	long kParam = -1;
	long lParam = -1;
    long kOldParam = -1;
    long lOldParam = -1;
    String gearParam = "";
	
    /**
     * Makes a deep-copy of this object.
     * @return a deep-copy of this object.
     */
    @Override
    protected Object clone() {
        // All eight fields are copied; gearParam is an immutable String, so the copy is
        // independent.
        TyreData retVal = new TyreData();
        
        retVal.kParam = this.kParam;
        retVal.kOldParam = this.kOldParam;
        retVal.lParam = this.lParam;
        retVal.lOldParam = this.lOldParam;
        retVal.wParam = this.wParam;
        retVal.wNewParam = this.wNewParam;
        retVal.wOldParam = this.wOldParam;

        retVal.gearParam = this.gearParam;
        
        return retVal;
    }    
	
    /**
     * Converts an object to a property-string representation.
     * 
     * @return a property-string representation
     */
    public String toProperties() {
        String property = "";
       
        // Unset values are still written, as -1, so every key appears in the output and
        // fromProperties never needs its default for text produced here.
        property += "tyre.w=" + Long.toString(this.wParam) + "\n";
        property += "tyre.wnew=" + Long.toString(this.wNewParam) + "\n";
        property += "tyre.wold=" + Long.toString(this.wOldParam) + "\n";
        property += "tyre.k=" + Long.toString(this.kParam) + "\n";
        property += "tyre.l=" + Long.toString(this.lParam) + "\n";
        property += "tyre.kOld=" + Long.toString(this.kOldParam) + "\n";
        property += "tyre.lOld=" + Long.toString(this.lOldParam) + "\n";
        
        property += "tyre.gearParam=" + this.gearParam + "\n"; 

        return property;
    }
    
    /**
     * Fills an object with the data of an property-string representation.
     * 
     * @param property the property-string to load
     */
    public void fromProperties(String property) {
        try {
            Properties properties = new Properties();
            StringReader reader = new StringReader(property);
            properties.load(reader);            

            // Only IOException is caught, so a non-numeric value makes Long.parseLong throw
            // NumberFormatException out of this method after the fields above it have been
            // overwritten. For example, tyre.k=abc leaves w, wnew and wold loaded and k, l, kOld,
            // lOld and gearParam unchanged.
            this.wParam = Long.parseLong(properties.getProperty("tyre.w", "-1"));
            this.wNewParam = Long.parseLong(properties.getProperty("tyre.wnew", "-1"));
            this.wOldParam = Long.parseLong(properties.getProperty("tyre.wold", "-1"));
            this.kParam = Long.parseLong(properties.getProperty("tyre.k", "-1"));
            this.lParam = Long.parseLong(properties.getProperty("tyre.l", "-1"));
            this.kOldParam = Long.parseLong(properties.getProperty("tyre.kOld", "-1"));
            this.lOldParam = Long.parseLong(properties.getProperty("tyre.lOld", "-1"));

            this.gearParam = properties.getProperty("tyre.gearParam", "");
            
        } catch (IOException e) {
            e.printStackTrace();
        }
     
    }
    
}
