package calibration2;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SensorData {
    private String manufacturer = "";
    private String serialNo = "";
    private String manufacturingDate = "";
    private String approvalNo = "";
    
    private boolean hall = false;
    private boolean krypto = false;
    private boolean inductive = false;
    
    /**
     * The no-argument constructor leaves this at true.
     */
    private boolean analog = true;
    
    public SensorData() {
        // Nothing
    }
    
    public SensorData(boolean isAnalog) {
        this.analog = isAnalog;
    }
    
    public void setAnalog(boolean isAnalog) {
    	this.analog = isAnalog;
    }
    
    public void setHall(boolean flag) {
        this.hall = flag;
    }

    public boolean getHall() {
        return this.hall;
    }   
    
    public void setKrypto(boolean flag) {
        this.krypto = flag;
    }

    public boolean getKrypto() {
        return this.krypto;
    }  

    public void setInductive(boolean flag) {
        this.inductive = flag;
    }

    public boolean getInductive() {
        return this.inductive;
    }  
    
    /**
	 * Gets the sensor manufacturer.
	 * @return the sensor manufacturer.
	 */
	public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Sets the sensor manufacturer.
	 * @param manufacturer the sensor manufacturer.
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Gets the manufacturingDate. of the sensor.
     * 
     * @return  the manufacturingDate of the sensor.
     */
    public String getManufacturingDate() {
        return manufacturingDate;
    }

    /**
     * Sets the manufacturingDate. of the sensor.
     * @param sensorManufacturingDate the manufacturingDate of the sensor.
     */
    public void setManufacturingDate(String sensorManufacturingDate) {
        this.manufacturingDate = sensorManufacturingDate;
    }
    
    /**
	 * Gets the serial number of the sensor.
	 * @return the serial number of the sensor.
	 */
	public String getSerialNo() {
        return serialNo;
    }

    /**
     * Sets the serial number of the sensor.
	 * @param serialNo the serial number of the sensor.
     */
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Gets the approval no. of the sensor.
	 * @return the  approval no. of the the sensor.
     */
    public String getApprovalNo() {
        return approvalNo;
    }

    /**
     * Sets the approval no. of the sensor.
	 * @param  approvalNo of the sensor.
     */
    public void setApprovalNo(String approvalNo) {
        this.approvalNo = approvalNo;
    }
    
    /**
     * Makes a deep-copy of this object.
     * @return a deep-copy of this object.
     */
    @Override
    protected Object clone() {
        // The analog flag is passed in and then assigned again; both give the same value.
        SensorData retVal = new SensorData(this.analog);
        retVal.serialNo = this.serialNo;
        retVal.manufacturer = this.manufacturer;
        retVal.manufacturingDate = this.manufacturingDate;
        retVal.approvalNo = this.approvalNo;
        
        retVal.analog = this.analog;
        
        retVal.hall = this.hall;
        retVal.krypto = this.krypto;
        retVal.inductive = this.inductive;

        return retVal;
    }

 /**
     * Converts an object to a property-string representation.
     * 
     * @return a property-string representation
     */
    public String toProperties() {
        String property = "";
        // Booleans are written as "TRUE"/"FALSE"; Boolean.parseBoolean ignores case, so
        // fromProperties still reads them.
        property = "sensor.sensorSerialNo=" + this.serialNo + "\n";
        property += "sensor.sensorManufacturer=" + this.manufacturer + "\n";
        property += "sensor.sensorManufacturingDate=" + this.manufacturingDate + "\n";
        property += "sensor.sensorApprovalNo=" + this.approvalNo + "\n";
        // The analog flag is not written, so it does not survive a round trip.
        property += "sensor.isHall=" + Boolean.toString(this.hall).toUpperCase() + "\n";
        property += "sensor.isKrypto=" + Boolean.toString(this.krypto).toUpperCase() + "\n";
        property += "sensor.isInductive=" + Boolean.toString(this.inductive).toUpperCase() + "\n";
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
            
            // Serial, manufacturer and date have no default and become null when their keys are
            // missing; the approval number and the flags have defaults.
            this.serialNo = properties.getProperty("sensor.sensorSerialNo");
            this.manufacturer = properties.getProperty("sensor.sensorManufacturer");
            this.manufacturingDate = properties.getProperty("sensor.sensorManufacturingDate");
            this.approvalNo = properties.getProperty("sensor.sensorApprovalNo", "");
            // Any text other than a case-insensitive "true", including a missing key, gives false.
            this.hall = Boolean.parseBoolean(properties.getProperty("sensor.isHall", "FALSE"));
            this.krypto = Boolean.parseBoolean(properties.getProperty("sensor.isKrypto", "FALSE"));
            this.inductive = Boolean.parseBoolean(properties.getProperty("sensor.isInductive", "FALSE"));
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns a map of data, converted to strings.
     * @return a map of data, converted to strings.
     */
    public Map toMap() {
        Map map = new HashMap();
         
        map.put("SENSORSERIAL", this.serialNo);
        map.put("SENSORMANUFACTURER", this.manufacturer);
        map.put("SENSORMANUFACTURERDATE", this.manufacturingDate);
        map.put("SENSORAPPROVALNO", this.approvalNo);
        
        // Booleans are written in upper case, the same as in toProperties.
        map.put("SENSOR_ISHALL", Boolean.toString(this.hall).toUpperCase());
        map.put("SENSOR_ISKRYPTO", Boolean.toString(this.krypto).toUpperCase());
        map.put("SENSOR_ISINDUCTIVE", Boolean.toString(this.inductive).toUpperCase());
        
        return map;
    }
    
}
