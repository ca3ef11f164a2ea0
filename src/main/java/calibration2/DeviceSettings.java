package calibration2;

import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the settings of a device.
 * The CLONE() method creates a deep-copy of this settings.
 * 
 *
 */
public class DeviceSettings {

	/**
	 * Mode constants have no use in this class.
	 */
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	
    private DeviceVoltages voltages;
    
    private DeviceCalibrationState calibration;
    
    /**
     * The voltage and calibration holders get the analog state only at construction; setAnalog
     * does not pass it on.
     */
    private boolean analog = false;
    
    /**
     * The Steps of the value change.
     */
    private long deviceChange = 0;
    
    /**
     * Creates an default object with the 'analog' state set to  false (digital).
     */
    public DeviceSettings() {
    	this.analog = false;
        this.calibration = new DeviceCalibrationState(this.analog);    
        this.voltages = new DeviceVoltages(this.analog);
    } 

    /**
     * Creates an object with the specified 'analog' state.
     * @param isAnalog true if tachgraph and card are analog and false for digital.
     */
    public DeviceSettings(boolean isAnalog) {
    	this.analog = isAnalog;
        this.calibration = new DeviceCalibrationState(isAnalog);
        this.voltages = new DeviceVoltages(isAnalog);
    } 

    /**
     * Only this class's flag changes; the voltage and calibration holders keep their earlier
     * value.
     */
    public void setAnalog(boolean isAnalog) {
    	this.analog = isAnalog;
    }
    
	/**
     * Gets the valrotix calibration states clock deviation after 
     * the last calibration.
     * @return the valrotix calibration states clock deviation after 
     * the last calibration.
	 */
	public double getClockDeviation() {
		// -1000.0 is the default, and toMap treats any value at or below -1000 as "not set".
		return this.calibration.clockDeviation;
	}

	/** 
     * Sets the valrotix calibration states clock deviation after 
     * the last calibration.
     * @param clockDeviation the valrotix calibration states clock deviation after 
     * the last calibration.
	 */	
	public void setClockDeviation(double clockDeviation) {
		this.calibration.clockDeviation = clockDeviation;
	}

	/**
     * Gets the valrotix calibration states odometer value while checking the 
     * valrotix.
     * @return  the valrotix calibration states odometer value while checking 
     * the valrotix.
	 */	
	public long getOdometerChecking() {
		return this.calibration.odometerChecking;
	}

	/**
     * Sets the valrotix calibration states odometer value while checking the 
     * valrotix.
     * @param odometerChecking the valrotix calibration states odometer value 
     * while checking the valrotix.
	 */
	public void setOdometerChecking(long odometerChecking) {
		this.calibration.odometerChecking = odometerChecking;
	}
    
	/**
     * Gets the device voltage-1 at the test bench.
     * @return  the device voltage-1 at the test bench.
	 */
	public double getVoltage1() {
		return this.voltages.voltage1;
	}

	/**
     * Sets the device voltage-1 at the test bench.
     * @param v1 the device voltage-1 at the test bench.
	 */
	public void setVoltage1(double v1) {
		this.voltages.voltage1 = v1;
	}

	/**
     * Gets the device voltage-2 at the test bench.
     * @return the device voltage-2 at the test bench.
	 */
	public double getVoltage2() {
		return this.voltages.voltage2;
	}

	/**
     * Sets the device voltage-2 at the test bench.
     * @param v2 the device voltage-2 at the test bench.
	 */
	public void setVoltage2(double v2) {
		this.voltages.voltage2 = v2;
	}

	/**
     * Gets the device voltage-3 at the test bench.
     * @return the device voltage-3 at the test bench.
	 */
	public double getVoltage3() {
		return this.voltages.voltage3;
	}

	/**
     * Sets the device voltage-3 at the test bench.
     * @param v3 the device voltage-3 at the test bench.
	 */
	public void setVoltage3(double v3) {
		this.voltages.voltage3 = v3;
	}

	/**
     * Gets the steps of the value change.
     * @return the steps of the value change.
	 */
	public long getDeviceChange() {
		return this.deviceChange;
	}

	/**
     * Sets the steps of the value change.
     * @param deviceChange the steps of the value change.
	 */
	public void setDeviceChange(long deviceChange) {
		this.deviceChange = deviceChange;
	}
	
	/**
     * Gets the measured distance for a 1000 revolutions of the sensorwheel.
     * @return  the measured distance for a 1000 revolutions of the sensorwheel.
	 */
	public long getDistanceBench1000() {
		return this.calibration.distanceBench1000;
	}
	
	/**
     * Sets the measured distance for a 1000 revolutions of the sensorwheel.
     * @param data the measured distance for a 1000 revolutions of the sensorwheel.
	 */
	public void setDistanceBench1000(long data) {
		this.calibration.distanceBench1000 = data;
	}
	
	/**
     * Gets the measured speed for a 40 revolutions per minute.
     * @return the measured speed for a 40 revolutions per minute.
	 */
	public double getSpeedBench40() {
		return this.calibration.speedBench40;
	}
	
	/**
     * Sets the measured speed for a 40 revolutions per minute.
     * @param data the measured speed for a 40 revolutions per minute.
	 */
	public void setSpeedBench40(double data) {
		this.calibration.speedBench40 = data;
	}
	
	/**
     * Gets the measured speed for a 80 revolutions per minute.
     * @return the measured speed for a 80 revolutions per minute.
	 */
	public double getSpeedBench80() {
		return this.calibration.speedBench80;
	}
	
	/**
     * Sets the measured speed for a 80 revolutions per minute.
     * @param data the measured speed for a 80 revolutions per minute.
	 */
	public void setSpeedBench80(double data) {
		this.calibration.speedBench80 = data;
	}	
		
    /**
     * Returns the voltages as string.
     * @return the voltages as string.
     */
    public String toVoltageString() {
        // A locale number format without grouping, so 1234.5 shows as "1234.5" under an English
        // locale, with no thousands separator; decimal marks follow the default locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        return format.format(this.voltages.voltage1) + " / " + format.format(this.voltages.voltage2) + " / " + format.format(this.voltages.voltage3);
    }
    
    /**
     * Returns the odometer-checking values as string.
     * @return the odometer-checking values as string.
     */
    public String formatOdometerChecking() {
        return Long.toString(this.calibration.odometerChecking);
    }
    
    /**
     * Converts an object to a property-string representation.
     * 
     * @return a property-string representation
     */
    public String toProperties() {
    	// Doubles are written with Double.toString, so the text is locale independent and can be
    	// parsed back by fromProperties.
    	String property = "";
        property += "device.deviceChange=" + Long.toString(this.deviceChange) + "\n";

        property += "device.clockDeviation=" + Double.toString(this.calibration.clockDeviation) + "\n";

        property += "device.odometerChecking=" + Long.toString(this.calibration.odometerChecking) + "\n";

        property += "device.v1=" + Double.toString(this.voltages.voltage1) + "\n";
        property += "device.v2=" + Double.toString(this.voltages.voltage2) + "\n";
        property += "device.v3=" + Double.toString(this.voltages.voltage3) + "\n";
        
        property += "device.distanceBench1000=" + Long.toString(this.calibration.distanceBench1000) + "\n";
        property += "device.speedBench40=" + Double.toString(this.calibration.speedBench40) + "\n";
        property += "device.speedBench80=" + Double.toString(this.calibration.speedBench80) + "\n";
        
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
    
            // The first six keys have no default: a missing key makes parse throw, which is not
            // caught because only IOException is handled, and fields set before the failure keep
            // their new values.
            this.deviceChange = Long.parseLong(properties.getProperty("device.deviceChange"));

            this.calibration.clockDeviation = Double.parseDouble(properties.getProperty("device.clockDeviation"));

            this.calibration.odometerChecking = Long.parseLong(properties.getProperty("device.odometerChecking"));

            this.voltages.voltage1 = Double.parseDouble(properties.getProperty("device.v1"));
            this.voltages.voltage2 = Double.parseDouble(properties.getProperty("device.v2"));
            this.voltages.voltage3 = Double.parseDouble(properties.getProperty("device.v3"));
            
            // Bench values default to -1 when the key is missing, so property text written without
            // them still loads and marks them as not measured.
            this.calibration.distanceBench1000 = Long.parseLong(properties.getProperty("device.distanceBench1000", "-1"));
            this.calibration.speedBench40 = Double.parseDouble(properties.getProperty("device.speedBench40", "-1"));
            this.calibration.speedBench80 = Double.parseDouble(properties.getProperty("device.speedBench80", "-1"));
            
        } catch (IOException e) {
            // A read failure is only printed; the object keeps whatever values it had.
            e.printStackTrace();
        }
    }
    
    /**
     * Returns a map of data, converted to strings.
     * @return a map of data, converted to strings.
     */
    public Map toMap() {
        Map map = new HashMap();
            
        // Grouping is turned off so numbers stay free of thousands separators in the output map.
        NumberFormat forformat = NumberFormat.getNumberInstance();
        forformat.setGroupingUsed(false);
			       
        // -1000 is the "unset" marker for the clock deviation, so an empty string is put in its
        // place.
        if (this.calibration.clockDeviation <= -1000) {
            map.put("CLOCK_DEVIATION", "");
        } else {
            map.put("CLOCK_DEVIATION", forformat.format(this.calibration.clockDeviation));
        }
        
        // A negative value means not measured and shows as empty text; zero is shown as "0".
        if (this.calibration.odometerChecking < 0) {
            map.put("ODOMETER_CHECKING", "");
        } else {
            map.put("ODOMETER_CHECKING", forformat.format(this.calibration.odometerChecking));
        }

        // This entry is an Integer rather than a string, and the cast to int cuts off values
        // beyond the int range.
        map.put("DEVICE_CHANGE", new Integer((int)this.deviceChange));
        
        // A negative voltage counts as unset and is left empty.
        if (this.voltages.voltage1 < 0) {
            map.put("V1", "");
        } else {
            map.put("V1", forformat.format(this.voltages.voltage1));
        }
        
        if (this.voltages.voltage2 < 0) {
            map.put("V2", "");
        } else {
            map.put("V2", forformat.format(this.voltages.voltage2));
        }
        
        if (this.voltages.voltage3 < 0) {
            map.put("V3", "");
        } else {
            map.put("V3", forformat.format(this.voltages.voltage3));
        }
        
        // The -1 defaults of the bench values show as empty strings.
        if(this.calibration.distanceBench1000 < 0) {
            map.put("DEV_CAL_DISTANCE_BENCH_1000", "");
        } 
        else {
            map.put("DEV_CAL_DISTANCE_BENCH_1000", forformat.format(this.calibration.distanceBench1000));
        }
        
        if (this.calibration.speedBench40 < 0) {
            map.put("DEV_CAL_SPEED_BENCH_40", "");
        } 
        else {
            map.put("DEV_CAL_SPEED_BENCH_40", forformat.format(this.calibration.speedBench40));
        }
		
		if (this.calibration.speedBench80 < 0) {
            map.put("DEV_CAL_SPEED_BENCH_80", "");
        } 
        else {
            map.put("DEV_CAL_SPEED_BENCH_80", forformat.format(this.calibration.speedBench80));
        }
           
		return map;
    }
    
    /**
     * Makes a deep-copy of this object.
     * @return a deep-copy of this object.
     */
    @Override
    public Object clone() {
        // Built as digital and then given the source's analog flag; the nested holders come from
        // clones, so they keep their own flags.
        DeviceSettings retVal = new DeviceSettings(false);
        
        retVal.calibration = (DeviceCalibrationState)this.calibration.clone();    
        retVal.voltages = (DeviceVoltages)this.voltages.clone();
        // Copied after construction because the constructor was called with a fixed false.
        retVal.analog = this.analog;
        retVal.deviceChange = this.deviceChange;
        
        return retVal;
    }

}
