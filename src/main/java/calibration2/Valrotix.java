package calibration2;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds the valrotix data.
 * 
 *
 */
public class Valrotix implements Serializable, Cloneable {

	private static final long serialVersionUID = 6085495680611327037L;

	/**
	 * All valrotix values live in this holder; every getter and setter here forwards to it, so
	 * clone and the property methods cover them all.
	 */
	private PrideRia data;
    /**
     * Starts as analog, matching the no-argument constructor.
     */
    private boolean analog = true;
    
    /**
	 * Creates a default analog object.
     * 
     */
    public Valrotix() {
        this.analog = true;
        this.data = new PrideRia(this.analog);
    }

    /**
     * Creates an new object with the specified 'analog' state.
     * 
     * @param isAnalog true if tachgraph and card are analog and false for digital.
     */
    public Valrotix(boolean isAnalog) {
        this.analog = isAnalog;
        this.data = new PrideRia(isAnalog);
    } 
    
    /**
     * Sets the valrotix and smartcard analog/digital state.
     * 
     * @param isAnalog true if analog.
     */    
    public void setAnalog(boolean isAnalog) {
    	// Only the flag changes here; the data holder keeps the analog state it was built with,
    	// and a clone built from this flag can differ from the original's holder.
    	this.analog = isAnalog;
    }
    
	/**
	 * Gets the type of the tacho. 
	 * @return the type of the tacho.
	 */
	public String getTachoType() {
		// No null check: the value comes back as stored, including null after loading properties
		// that lack the key.
		return this.data.tachoType;
	}

	/**
     * Sets the type of the tacho. 
     * @param tachoType the type of the tacho.
	 */
	public void setTachoType(String tachoType) {
		this.data.tachoType = tachoType;
	}

	/**
     * Gets the number of the tacho.
     * @return the number of the tacho.
	 */
	public String getTachoNumber() {
		return this.data.tachoNumber;
	}

	/**
     * Sets the number of the tacho.
     * @param tachoNumber the number of the tacho.
	 */
	public void setTachoNumber(String tachoNumber) {
		this.data.tachoNumber = tachoNumber;
	}

	/**
     * Gets the approval-no. of the tacho.
     * @return the approval-no. of the tacho.
	 */
	public String getApprovalNo() {
		return this.data.tachoApprovalNo;
	}

	/**
     * Sets the approval-no. of the tacho.
     * @param approvalNo the approval-no. of the tacho.
	 */
	public void setApprovalNo(String approvalNo) {
		this.data.tachoApprovalNo = approvalNo;
	}

	/**
     * Gets the brand-no. of the tacho.
     * 
     * @return the brand-no. of the tacho.
	 */
	public String getBrand() {
		return this.data.tachoBrand;
	}

	/**
     * Sets the brand-no. of the tacho.
     * @param brand the brand-no. of the tacho.
	 */
	public void setBrand(String brand) {
		this.data.tachoBrand = brand;
	}
	
	/**
     * Gets the manufacturingDate. of the tacho.
     * 
     * @return the manufacturingDate of the tacho.
	 */
	public String getTachoManufacturingDate() {
		return this.data.tachoManufacturingDate;
	}

	/**
     * Sets the manufacturingDate. of the tacho.
     * @param tachoManufacturingDate the manufacturingDate of the tacho.
	 */
	public void setTachoManufacturingDate(String tachoManufacturingDate) {
		this.data.tachoManufacturingDate = tachoManufacturingDate;
	}
	
	/**
     * Gets the odometer value on the valrotix after the previous checking 
     * and before eventual calibration.
     * 
     * @return the odometer value on the valrotix after the previous checking 
     * and before eventual calibration.
	 */
	public long getOdometerBefore() {
		// Held separately from the odometer returned by getOdometer, which maps to odometerAfter.
		return this.data.odometerBefore;
	}

	/**
     * Sets the odometer value on the valrotix after the previous checking 
     * and before eventual calibration.
     * 
     * @param odometerBefore the odometer value on the valrotix after the previous 
     * checking and before eventual calibration.
	 */
	public void setOdometerBefore(long odometerBefore) {
		this.data.odometerBefore = odometerBefore;
	}

	
	/**
     * Gets the speed_range of the tacho.
     * 
     * @return the speed_range of the tacho. 
	 */
	public long getSpeedRange() {
		return this.data.speedRange;
	}

	/**
     * Sets the speed_range of the tacho.
     * 
     * @param speedRange the speed_range of the tacho.
	 */
	public void setSpeedRange(long speedRange) {
		this.data.speedRange = speedRange;
	}
	
	/**
     * Gets the odometer value on the valrotix before and after calibration.
     * 
     * @return the odometer value on the valrotix before and after calibration.
	 */
	public long getOdometer() {
		// Reads odometerAfter, not odometerBefore, despite the method name.
		return this.data.odometerAfter;
	}

	/**
     * Sets the odometer value on the valrotix before and after calibration.
     * 
     * @param odoMeter the odometer value on the valrotix before and after calibration.
	 */
	public void setOdometer(long odoMeter) {
		this.data.odometerAfter = odoMeter;
	}	
	
	/**
     * Gets the step of the value measurement.
     * 
     * @return the step of the value measurement.
	 */
	public long getDeviceChange() {
		return this.data.deviceChange;
	}

	/**
     * Sets the step of the value measurement.
     * @param deviceChange the step of the value measurement.
	 */
	public void setDeviceChange(long deviceChange) {
		this.data.deviceChange = deviceChange;
	}
	
	/**
     * Sets if the TCO is mechanically of electronically.
     * @param mechTco if the TCO is mechanically of electronically.
     */
    public void setMechTco(boolean mechTco) {
        data.mechTco = mechTco;
    }
    
	/**
     * Gets if the TCO is mechanically of electronically.
     * 
     * @return if the TCO is mechanically of electronically.
	 */
	public boolean getMechTco() {
		return this.data.mechTco;
	}	

	/**
     * Gets the measurement range of the valrotix.
     * @return the measurement range of the valrotix.
	 */
	public long getValue() {
		// The generic name maps to measurementRange.
		return this.data.measurementRange;
	}

	/**
     * Sets the measurement range of the valrotix.
     * @param data the measurement range of the valrotix.
	 */
	public void setValue(long data) {
		this.data.measurementRange = data;
	}
	
    /**
     * Returns a string containing the valrotix type and number or an empty 
     * string if these fields are not set.
     * 
     * @return a string containing the valrotix type and number or an empty 
     * string if these fields are not set.
     */
    public String getTachoLabel() {
        // Type and number are joined with " / " only when both hold non-blank text; blank or null
        // parts are left out. Type "A" with number "7" gives "A / 7", a blank type with number "7"
        // gives "7", and both blank give "".
        String retVal = "";
        
        if ((this.data.tachoType == null) || (this.data.tachoType.trim().length() == 0)) {
            // nothing
        }
        else {
            retVal = this.data.tachoType;
        }

        if ((this.data.tachoNumber == null) || (this.data.tachoNumber.trim().length() == 0)) {
            // nothing
        }
        else {
            // Checks the trimmed result so that a separator is never placed in front of the number
            // alone.
            if (retVal.trim().length() > 0) {
                retVal += " / ";
            }
            retVal += this.data.tachoNumber;
        }
        
        return retVal;
    } 
    
    /**
     * Makes a deep-copy of this object.
     * @return a deep-copy of this object.
     */
    @Override
    public Object clone() {
        // The holder is replaced right away by a clone of this one, so the copy shares no mutable
        // state with the original.
        Valrotix retVal = new Valrotix(this.analog);       
        retVal.data = (PrideRia) this.data.clone();

        return retVal;
    }    
    
    /**
     * Converts an object to a property-string representation.
     * 
     * @return a property-string representation
     */
    public String toProperties() {
        // Delegates to the holder, so the key names and format are set there.
        return this.data.toProperties();
    }
    

    /**
     * Fills an object with the data of an property-string representation.
     * 
     * @param property A property-string to fill this object.
     */
    public void fromProperties(String property) {
        // Fills the existing holder in place; values whose keys are absent follow the holder's own
        // rules.
        this.data.fromProperties(property);
    }

    /**
     * Returns a map of data, converted to strings.
     * @return a map of data, converted to strings.
     */
    public Map toMap() {
        // A raw map is returned, so callers cast the values themselves.
        return this.data.toMap();
    }  
}
