package calibration2;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Stores information about the calibrated/validated vehicle.
 * 
 */
public class Vehicle {
  /**
   * Vehicle Identification Number
   */
  private String vin = "";
  /**
   * Vehicle Registration Number
   */
  private String vrn = ""; // Registration number
  /**
   * Vehicle Manufacturer
   */
  private String manufacturer = "";
  /**
   * Vehicle model
   */
  private String type = "";
  /**
   * flag specifing if the the vehicle registration number is available 
   */
  private boolean vrnAvailable = true; // TRUE if the registration number is
                                        // available
  /**
   * The number of the working sheet (auftrags nummer)
   */
  private String workingSheetNumber = "";

  /**
   * the vehicle serial number
   */
  private String vehicleSerialNumber = "";


  /**
   * Flag specifing the availability of the independent movement signal signal
   * on the sensor connector
   */
  private boolean ims = false; // true if IndependentMovementSignal signal is
                               // available
  /**
   * Flag specifing if an M1n1 pulse generator is installed on the vehicle.
   */
  private boolean m1n1 = false; // True if M1n1 is installed (pulse multiplier)
  /**
   * Flag that specifies if calibration card 57b was used.
   */
  private boolean calibration57b = false;
  /**
   * Flag that specifies if calibration card 57d was used.
   */
  private boolean calibration57d = false;
  /**
   * The data for the sensor
   */
  private SensorData sensor;
  /**
   * The valrotix data for the vehicle
   */
  private Valrotix tacho;
  /**
   * Flag that defines if an analog valrotix is used in this module
   */
  private boolean analog = false; // flag specifing if an analog valrotix is
                                  // used
  
  private boolean agb = false;

  /**
   * Negative means not set: toMap then writes an empty string for it, and it is serialized as
   * "-1".
   */
  private double grossWeight = -1;
  /**
   * Null means not set: it is serialized as "-1" and written to the map as an empty string.
   */
  private Date immatriculationDate = null;
  /**
   * Stays -1 until it is set or loaded, and it is serialized as-is.
   */
  private long vehicleType = -1;

  /**
   * Goes into toMap as "MATHODE_ID", but toProperties and clone do not carry it.
   */
  private int methodeId = -1;
  private String methode = "";
  
  private boolean adr = false;
  
  /**
   * Stays -1 until it is set or loaded, and toMap writes it as its decimal string.
   */
  private long measurementRange = -1;

  private String ncmSerial = "";
  /**
   * Null means not set, with the same "-1" and empty-string handling as immatriculationDate.
   */
  private Date ncmValidationDate = null;
  private String ncmType = "";
  /**
   * Constructor. Call the function setAnalog to force the mode of the interface.
   * The default value is DIGITAL.
   * 
   */
  public Vehicle() {
    analog = false;
    // Sensor and tacho take the mode at construction, so both are built only after analog is
    // assigned.
    sensor = new SensorData(analog);
    tacho = new Valrotix(analog);
  }

  /**
   * Constructor that specifies the mode of the interface (analog or digital)
   * 
   * @param analog - should be TRUE for analog mode and FALSE for digital mode
   */
  public Vehicle(boolean analog) {
    this.analog = analog;
    sensor = new SensorData(analog);
    tacho = new Valrotix(analog);
  }

  /**
   * Sets the mode of this component to analog.
   * 
   * @param analog - if TRUE, then the component is used for an analog
   *          valrotix, else used for digital tachographs
   */
  public void setAnalog(boolean analog) {
    // The sensor and tacho are switched to the same mode and keep their data.
    sensor.setAnalog(analog);
    tacho.setAnalog(analog);
    this.analog = analog;
  }

  public boolean isAgb() {
    return agb;
  }

  public void setAgb(boolean agb) {
    this.agb = agb;
  }
  
  /**
   * gets a reference to the sensor section
   * 
   * @return the SensorData instance
   */
  public SensorData getSensor() {
    return (sensor);
  }

  /**
   * sets the sensor data
   * 
   * @param sensor The SensorData instance
   */
  public void setSensor(SensorData sensor) {
    this.sensor = sensor;
  }

  /**
   * Gets a reference to the Valrotix section.
   * 
   * @return the Valrotix instance
   */
  public Valrotix getTacho() {
    return (tacho);
  }

  /**
   * Sets the Valrotix data for this vehicle
   * 
   * @param tacho The Valrotix instance
   */
  public void setTacho(Valrotix tacho) {
    this.tacho = tacho;
  }

  /**
   * Returns the status of the Independent movement signal flag
   * 
   * @return TRUE if the movement signal is available on the sensor connector or
   *         otherwise FALSE if not.
   */
  public boolean isIms() {
    return (this.ims);
  }

  /**
   * Sets/clears the status of the Indpendent movement signal flag.
   * 
   * @param ims pass TRUE to set the flag, False else
   */
  public void setIms(boolean ims) {
    this.ims = ims;
  }

  /**
   * Returns the status of the M1n1 flag
   * 
   * @return TRUE if a M1n1 signal generator is installed
   */
  public boolean isM1n1() {
    return (this.m1n1);
  }

  /**
   * Sets/clears the status of the M1n1 flag
   * 
   * @param m1n1 pass TRUE to set the flag, FALSE else
   */
  public void setM1n1(boolean m1n1) {
    this.m1n1 = m1n1;
  }

  /**
   * Gets the status of the calibration57b flag
   * 
   * @return TRUE if calibration card 57b was used for this vehicle
   */
  public boolean isCalibration57b() {
    return calibration57b;
  }

  /**
   * Sets/Clears the calibration 57b flag
   * 
   * @param calibration57b pass TRUE to set the flag
   */
  public void setCalibration57b(boolean calibration57b) {
    this.calibration57b = calibration57b;
  }

  /**
   * Gets the status of the calibration57d flag
   * 
   * @return TRUE if calibration card 57D was used for this vehicle
   */
  public boolean isCalibration57d() {
    return calibration57d;
  }

  /**
   * Sets/Clears the calibration 57d flag
   * 
   * @param calibration57d pass TRUE to set the flag
   */
  public void setCalibration57d(boolean calibration57d) {
    this.calibration57d = calibration57d;
  }

  /**
   * Gets the vehicle identification number
   * 
   * @return Returns the vin.
   */
  public String getVin() {
    return vin;
  }

  /**
   * @param vin The vin to set.
   */
  public void setVin(String vin) {
    this.vin = vin;
  }

  /**
   * @return Returns the vrn.
   */
  public String getVrn() {
    return vrn;
  }

  /**
   * @param vrn The vrn to set.
   */
  public void setVrn(String vrn) {
    this.vrn = vrn;
  }

  /**
   * @return Returns the manufacturer.
   */
  public String getManufacturer() {
    return manufacturer;
  }

  /**
   * @param manufacturer The manufacturer to set.
   */
  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  /**
   * @return Returns the type.
   */
  public String getType() {
    return type;
  }

  /**
   * @param type The type to set.
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * Gets the flag that specifies if the Vrn is available.
   * 
   * @return True if the VRN is available
   */
  public boolean isVrnAvailable() {
    return (this.vrnAvailable);
  }

  /**
   * Sets the flag the specifies if the VRN is available.
   * 
   * @param vrnAvailable - pass TRUE if the VRN is available
   */
  public void setVrnAvailable(boolean vrnAvailable) {
    this.vrnAvailable = vrnAvailable;
  }

  /**
   * Gets the working sheet number
   * 
   * @return The working sheet number
   */
  public String getWorkingSheetNumber() {
    return workingSheetNumber;
  }

  /**
   * Sets the working sheet number
   * 
   * @param workingSheetNumber - the working sheet number
   */
  public void setWorkingSheetNumber(String workingSheetNumber) {
    this.workingSheetNumber = workingSheetNumber;
  }

  /**
   * gets the serial number of the vehicle.
   * 
   * @return Returns the vehicleSerialNumber.
   */
  public String getVehicleSerialNumber() {
    return vehicleSerialNumber;
  }

  /**
   * sets the vehicle serial number
   * 
   * @param vehicleSerialNumber The vehicleSerialNumber to set.
   */
  public void setVehicleSerialNumber(String vehicleSerialNumber) {
    this.vehicleSerialNumber = vehicleSerialNumber;
  }

  
  
 

  /**
   * @return the grossWeight
   */
  public Double getGrossWeight() {
    return grossWeight;
  }

  /**
   * @param vehicleGrossWeight the grossWeight to set
   */
  public void setGrossWeight(Double vehicleGrossWeight) {
    this.grossWeight = vehicleGrossWeight;
  }

  /**
   * @return the immatriculationDate
   */
  public Date getImmatriculationDate() {
    return immatriculationDate;
  }

  /**
   * @param immatriculationDate the immatriculationDate to set
   */
  public void setImmatriculationDate(Date immatriculationDate) {
    this.immatriculationDate = immatriculationDate;
  }

  /**
   * @return the vehicleType
   */
  public long getVehicleType() {
    return vehicleType;
  }

  /**
   * @param vehicleType the vehicleType to set
   */
  public void setVehicleType(long vehicleType) {
    this.vehicleType = vehicleType;
  }
  
  public boolean isAdr() {
    return adr;
  }

  public void setAdr(boolean adr) {
    this.adr = adr;
  }
  
  /**
   * @return the method
   */
  public String getMethode() {
    return methode;
  }

  /**
   * @param methode the method to set
   */
  public void setMethode(String methode) {
    this.methode = methode;
  }

  /**
   * @return the method id
   */
  public int getMethodeId() {
    return methodeId;
  }

  /**
   * @param id the method id to set
   */
  public void setMethodeId(int id) {
    this.methodeId = id;
  }
  
  /**
   * @return the measurementRange
   */
  public long getMeasurementRange() {
    return measurementRange;
  }

  /**
   * @param measurementRange the measurementRange to set
   */
  public void setMeasurementRange(long measurementRange) {
    this.measurementRange = measurementRange;
  }

  /**
   * @return the ncmSerial
   */
  public String getNcmSerial() {
    return ncmSerial;
  }

  /**
   * @param ncmSerial the ncmSerial to set
   */
  public void setNcmSerial(String ncmSerial) {
    this.ncmSerial = ncmSerial;
  }

  /**
   * @return the ncmValidationDate
   */
  public Date getNcmValidationDate() {
    return ncmValidationDate;
  }

  /**
   * @param ncmValidationDate the ncmValidationDate to set
   */
  public void setNcmValidationDate(Date ncmValidationDate) {
    this.ncmValidationDate = ncmValidationDate;
  }

  /**
   * @return the ncmType
   */
  public String getNcmType() {
    return ncmType;
  }

  /**
   * @param ncmType the ncmType to set
   */
  public void setNcmType(String ncmType) {
    this.ncmType = ncmType;
  }

  /**
   * Short label made of vrn, vin, manufacturer and type, joined by " / ". It returns an empty
   * string when all four are blank.
   */
  public String getDescription() {
    String retVal = "";
    
    // Null or whitespace-only parts are skipped, so no separator is doubled. For example, vrn "AB
    // 123", an empty vin, manufacturer "X" and no type give "AB 123 / X".
    if (vrn != null && vrn.trim().length() != 0) {
      retVal = vrn;
    }

    if (vin != null && vin.trim().length() != 0) {
      if (retVal.trim().length() > 0) {
        retVal += " / ";
      }
      retVal += vin;
    }

    if (manufacturer != null && manufacturer.trim().length() != 0) {
      if (retVal.trim().length() > 0) {
        retVal += " / ";
      }
      retVal += manufacturer;
    }
    
    if (type != null && type.trim().length() != 0) {
      if (retVal.trim().length() > 0) {
        retVal += " / ";
      }
      retVal += type;
    }
    
    return retVal;
  }
  
  /**
   * Creates a clone of this vehicle.
   * 
   * @return a copy of this vehicle
   */
  public Object clone() {
    // The new vehicle is built in this object's mode, and its sensor and tacho are then replaced
    // by clones of this vehicle's parts.
    Vehicle retVal = new Vehicle(this.analog);

    retVal.sensor = (SensorData) this.sensor.clone();
    retVal.tacho = (Valrotix) this.tacho.clone();

    retVal.manufacturer = this.manufacturer;
    retVal.type = this.type;
    retVal.vin = this.vin;
    retVal.vrn = this.vrn;
    retVal.vrnAvailable = this.vrnAvailable;
    retVal.workingSheetNumber = this.workingSheetNumber;
    retVal.vehicleSerialNumber = this.vehicleSerialNumber;
    retVal.ims = this.ims;
    retVal.m1n1 = this.m1n1;
    retVal.calibration57b = this.calibration57b;
    retVal.calibration57d = this.calibration57d;
    retVal.agb = this.agb;
    retVal.analog = this.analog;
    retVal.grossWeight = this.grossWeight;
    // Date instances are shared with the copy, not duplicated, so mutating one affects both.
    retVal.immatriculationDate = this.immatriculationDate;
    retVal.vehicleType = this.vehicleType;

    retVal.methode = this.methode;
    
    retVal.adr = this.adr;
    
    retVal.measurementRange = this.measurementRange;
    
    retVal.ncmSerial = this.ncmSerial;
    retVal.ncmValidationDate = this.ncmValidationDate;
    retVal.ncmType = this.ncmType;
    
    return (retVal);
  }

  /**
   * Serializes this object to the properties format
   * @return this object in properties format
   */
  public String toProperties() {
    // Keys here must match the ones read in fromProperties. Sensor and tacho entries are appended
    // to the same text so that one string restores the whole vehicle.
    String retVal = "";
    
    retVal  = "vehicle.manufacturer="+this.manufacturer+"\n";
    retVal += "vehicle.type="+this.type+"\n";
    retVal += "vehicle.vin="+this.vin+"\n";
    retVal += "vehicle.vrn="+this.vrn+"\n";
    retVal += "vehicle.vrnAvailable="+Boolean.toString(this.vrnAvailable)+"\n";
    retVal += "vehicle.workingSheetNumber="+this.workingSheetNumber+"\n\n";
    retVal += "vehicle.vehicleSerialNumber="+this.vehicleSerialNumber+"\n\n";
    retVal += "vehicle.ims="+Boolean.toString(this.ims)+"\n";
    retVal += "vehicle.m1n1="+Boolean.toString(this.m1n1)+"\n";
    retVal += "vehicle.calibration57b="+Boolean.toString(this.calibration57b)+"\n";
    retVal += "vehicle.calibration57d="+Boolean.toString(this.calibration57d)+"\n";
    retVal += "vehicle.isAgb="+Boolean.toString(this.agb)+"\n";
    retVal += "vehicle.vehicleGrossWeight="+Double.toString(this.grossWeight)+"\n";
    if (this.immatriculationDate != null) {
      // Dates are stored as epoch milliseconds, for example 86400000 for one day after 1970-01-01
      // UTC.
      retVal += "vehicle.vehicleImmatriculationDate="+Long.toString(this.immatriculationDate.getTime())+"\n";
    } else {
      retVal += "vehicle.vehicleImmatriculationDate=-1\n";
    }
    retVal += "vehicle.vehicleType="+Long.toString(this.vehicleType)+"\n";
    
    retVal += "vehicle.adr="+Boolean.toString(this.adr)+"\n";
    
    retVal += "vehicle.methode="+this.methode+"\n";
    
    retVal += "vehicle.measurementRange="+Long.toString(this.measurementRange)+"\n";
    
    retVal += "vehicle.ncmSerial="+this.ncmSerial+"\n";
    
    if (this.ncmValidationDate != null) {
      retVal += "vehicle.ncmValidationDate="+Long.toString(this.ncmValidationDate.getTime())+"\n";
    } else {
      retVal += "vehicle.ncmValidationDate=-1\n";
    }
    
    retVal += "vehicle.ncmType="+this.ncmType+"\n";
    
    retVal += this.sensor.toProperties()+"\n";
    retVal += this.tacho.toProperties()+"\n";
    
    return (retVal);
  }

  /**
   * Loads the object data from the properties string. The data is read from the
   * vehicle section of the string.
   * 
   * @param value - the serialized data.
   */
  public void fromProperties(String value) {
    // Every key is read from the same text, which also carries the sensor and tacho sections.
    // String keys that are absent become null, except vehicleSerialNumber, which defaults to "".
    try {
      Properties props = new Properties();
      StringReader sr = new StringReader(value);
      props.load(sr);

      this.manufacturer = props.getProperty("vehicle.manufacturer");
      this.type = props.getProperty("vehicle.type");
      this.vin = props.getProperty("vehicle.vin");
      this.vrn = props.getProperty("vehicle.vrn");
      this.vrnAvailable = Boolean.parseBoolean(props.getProperty("vehicle.vrnAvailable"));
      this.workingSheetNumber = props.getProperty("vehicle.workingSheetNumber");
      this.vehicleSerialNumber = props.getProperty("vehicle.vehicleSerialNumber", "");
      this.ims = Boolean.parseBoolean(props.getProperty("vehicle.ims"));
      this.m1n1 = Boolean.parseBoolean(props.getProperty("vehicle.m1n1"));
      this.calibration57b = Boolean.parseBoolean(props.getProperty("vehicle.calibration57b"));
      this.calibration57d = Boolean.parseBoolean(props.getProperty("vehicle.calibration57d"));
      this.agb = Boolean.parseBoolean(props.getProperty("vehicle.isAgb"));
      
      // A missing weight, type or range defaults to -1, but a present value that is not numeric
      // throws NumberFormatException, which the IOException handler does not catch.
      this.grossWeight = Double.parseDouble(props.getProperty("vehicle.vehicleGrossWeight", "-1"));

      this.immatriculationDate = null;
      long l = Long.parseLong(props.getProperty("vehicle.vehicleImmatriculationDate", "-1"));
      // Only non-negative epoch values restore a date, so the "-1" written for null reads back as
      // null.
      if (l > -1) {
        this.immatriculationDate = new Date(l);
      }
      
      this.vehicleType = Long.parseLong(props.getProperty("vehicle.vehicleType", "-1"));
      
      // "FALSE" parses to false because Boolean.parseBoolean ignores case.
      this.adr = Boolean.parseBoolean(props.getProperty("vehicle.adr", "FALSE"));
      
      this.methode = props.getProperty("vehicle.methode");
      
      this.measurementRange = Long.parseLong(props.getProperty("vehicle.measurementRange", "-1"));
      
      this.ncmSerial = props.getProperty("vehicle.ncmSerial");
      
      this.ncmValidationDate = null;
      l = Long.parseLong(props.getProperty("vehicle.ncmValidationDate", "-1"));
      if (l > -1) {
        this.ncmValidationDate = new Date(l);
      }
      
      this.ncmType = props.getProperty("vehicle.ncmType");

      // The sensor and tacho parse the full string themselves and pick out their own prefixed
      // keys.
      this.sensor.fromProperties(value);
      this.tacho.fromProperties(value);
      
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * @return a map representation of this object
   */
  public Map toMap() {
    Map retVal = new HashMap();  
    
    // Grouping is off, so 12000.5 is written as "12000.5" and not "12,000.5". The decimal
    // separator still follows the default locale.
    NumberFormat fmt = NumberFormat.getNumberInstance();
    fmt.setGroupingUsed(false); 

    DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
    // Dates are formatted in UTC, so a date stored as midnight UTC shows the same calendar day in
    // any local time zone.
    df.setTimeZone(TimeZone.getTimeZone( "UTC" ));
    
    retVal.put("VIN", this.vin);
    retVal.put("VRN", this.vrn );
    retVal.put("VEHICLE_MANUFACTURER", this.manufacturer);
    retVal.put("VEHICLE_TYPE", this.type);
 
    retVal.put("WORKING_SHHEET_NUMBER", this.workingSheetNumber);
    retVal.put("VEHICLE_SERIAL_NUMBER", this.vehicleSerialNumber);
    
    // Tacho and sensor entries go in before the vehicle's own keys, so on a key clash the vehicle
    // value here wins.
    retVal.putAll(this.tacho.toMap());
    retVal.putAll(this.sensor.toMap());
   
    // Booleans are written as "TRUE"/"FALSE".
    retVal.put("INDEPENDENT_MOVEMENT_SIGNAL", Boolean.toString(this.ims).toUpperCase());
    retVal.put("CALIBRATION_57b", Boolean.toString(this.calibration57b).toUpperCase());
    retVal.put("CALIBRATION_57d", Boolean.toString(this.calibration57d).toUpperCase());
    retVal.put("M1N1", Boolean.toString(this.m1n1).toUpperCase());
    
    retVal.put("MATHODE_ID", this.methodeId);
    
    if (this.grossWeight < 0) {
      retVal.put("VEHICLE_GROSS_WEIGHT", "");
    } else {
      retVal.put("VEHICLE_GROSS_WEIGHT", fmt.format(this.grossWeight));  
    }
    
    if ( this.immatriculationDate == null) {
      retVal.put("VEHICLE_IMMATRICULATION_DATE", "");    
    } else {
      retVal.put("VEHICLE_IMMATRICULATION_DATE", df.format(this.immatriculationDate));        
    }
    
    retVal.put("VEHICLE_TYPE2", Long.toString(this.vehicleType));
    retVal.put("VEHICLE_METHODE", this.methode);
    
    retVal.put("VEHICLE_ADR", Boolean.toString(this.adr).toUpperCase());
    
    retVal.put("MEASUREMENT_RANGE", Long.toString(this.measurementRange));
    
    retVal.put("NCM_SERIAL", this.ncmSerial);
    if (this.ncmValidationDate == null) {
      retVal.put("NCM_VAL_DATE","");
    } else {
      retVal.put("NCM_VAL_DATE", df.format(this.ncmValidationDate));
    }
    
    retVal.put("NCM_TYPE", this.ncmType);
    
    return retVal;
  }
}
