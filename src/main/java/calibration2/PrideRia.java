/*
 * Holds the valrotix data of one calibration record and converts it to and from a text properties
 * form, and into a flat map for output. Numeric fields use -1 to mean unset. toProperties writes
 * the fields under keys prefixed with tacho., fromProperties parses those same keys back, and
 * clone copies each field into a new instance. The analog flag is set only through the constructor
 * or clone and is never written by toProperties.
 */
package calibration2;

import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class contains information about the valrotix
 */

class PrideRia {
  /**
   * Shared valrotix fields. Numeric fields use -1 to mean not set.
   */
  protected String tachoType = "";
  protected String tachoNumber = "";
  protected String tachoManufacturingDate = "";
  protected String tachoBrand = "";
  protected String tachoApprovalNo = "";
  
  protected long odometerBefore = -1;
  protected long odometerAfter = -1;
  protected long speedRange = -1;
  protected long deviceChange = -1;
  protected boolean analog = false;
  protected boolean mechTco = false;
  
  protected long measurementRange = -1;

  /**
   * Constructor.
   * 
   * @param analog TRUE for analog mode, FALSE for digital mode
   */
  public PrideRia(boolean analog) {
    this.analog = analog;
  }


  /**
   * Creates a clone of this object.
   * 
   * @return a clone of this object
   */
  protected Object clone() {
    // Every field is an immutable String or a primitive, so copying field by field gives a fully
    // independent copy.
    PrideRia retVal = new PrideRia(this.analog);

    retVal.odometerBefore = this.odometerBefore;
    retVal.odometerAfter = this.odometerAfter;
    retVal.speedRange = this.speedRange;
    retVal.deviceChange = this.deviceChange;
    retVal.tachoNumber = this.tachoNumber;
    retVal.tachoType = this.tachoType;
    retVal.tachoManufacturingDate = this.tachoManufacturingDate;
    retVal.tachoBrand = this.tachoBrand;
    retVal.analog = this.analog;
    retVal.mechTco = this.mechTco;
    retVal.tachoApprovalNo = this.tachoApprovalNo;
    
    retVal.measurementRange = this.measurementRange;

    return (retVal);
  }

  /**
   * Serializes the object to the properties format
   * 
   * @return this object in properties format
   */
  public String toProperties() {
    String retVal = "";
    
    // Numbers are written raw, so an unset field appears as -1 and reads back as -1.
    retVal = "tacho.odometerBefore="+Long.toString(this.odometerBefore)+"\n";
    retVal += "tacho.odometerAfter="+Long.toString(this.odometerAfter)+"\n";
    retVal += "tacho.speedRange="+Long.toString(this.speedRange)+"\n";
    retVal += "tacho.tachoNumber="+this.tachoNumber+"\n";
    retVal += "tacho.tachoType="+this.tachoType+"\n";
    retVal += "tacho.tachoManufacturingDate="+this.tachoManufacturingDate+"\n";
    retVal += "tacho.tachoBrand="+this.tachoBrand+"\n";
    retVal += "tacho.deviceChange="+Long.toString(this.deviceChange)+"\n";
    retVal += "tacho.mechTco="+Boolean.toString(this.mechTco)+"\n";
    retVal += "tacho.tachoApprovalNo="+this.tachoApprovalNo+"\n";
    retVal += "tacho.measurementRange="+Long.toString(this.measurementRange)+"\n";
    
    
    return(retVal);
  }
  
  /**
   * Loads the object data from a string in properties format.
   */
  public void fromProperties(String value) {
    try {
      Properties props = new Properties();
      StringReader sr = new StringReader(value);
      props.load(sr);

      // These keys have no default. If one is missing, Long.parseLong gets null and throws
      // NumberFormatException, which the IOException handler does not catch. The exception then
      // reaches the caller, leaving earlier fields updated and later ones unchanged.
      this.odometerBefore = Long.parseLong(props.getProperty("tacho.odometerBefore"));
      this.odometerAfter = Long.parseLong(props.getProperty("tacho.odometerAfter"));
      this.speedRange = Long.parseLong(props.getProperty("tacho.speedRange"));
      this.tachoNumber = props.getProperty("tacho.tachoNumber");
      this.tachoType =  props.getProperty("tacho.tachoType");
      this.tachoManufacturingDate = props.getProperty("tacho.tachoManufacturingDate");
      this.tachoBrand = props.getProperty("tacho.tachoBrand");
      this.deviceChange = Long.parseLong(props.getProperty("tacho.deviceChange"));
      // parseBoolean gives false for a missing key or any text other than "true" in any case.
      this.mechTco = Boolean.parseBoolean(props.getProperty("tacho.mechTco"));
      // Defaults let older text without these keys still load; for example, a missing
      // measurementRange becomes -1.
      this.tachoApprovalNo = props.getProperty("tacho.tachoApprovalNo", "");

      this.measurementRange = Long.parseLong(props.getProperty("tacho.measurementRange", "-1"));
      
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
  
  

  /**
   * @return a map representation of this object
   */
  public Map toMap() {
    Map retVal = new HashMap();

    // With grouping off, 123456 becomes "123456" rather than "123,456". The rest of the format
    // follows the default locale.
    NumberFormat fmt = NumberFormat.getNumberInstance();
    fmt.setGroupingUsed(false); 

    retVal.put("TACHOBRAND",this.tachoBrand);
    retVal.put("TACHO_MANUFACTURING_DATE", this.tachoManufacturingDate);
    // An unset odometer value (-1) maps to an empty string instead of "-1".
    if ( this.odometerAfter < 0) {
      retVal.put("ODOMETER_AFTER", "");
    } else {
      retVal.put("ODOMETER_AFTER", fmt.format(this.odometerAfter));
    }
    if ( this.odometerBefore < 0) {
      retVal.put("ODOMETER_BEFORE", "");
    } else {
      retVal.put("ODOMETER_BEFORE", fmt.format(this.odometerBefore));
    }
    
    retVal.put("TACHONUMBER", this.tachoNumber);
    retVal.put("TACHOTYPE",this.tachoType);
    // Unlike the other entries, which are strings, this one is an Integer. The cast drops the high
    // bits of values outside the int range; -1 stays -1.
    retVal.put("SPEEDRANGE", new Integer((int)this.speedRange));
    // Stored as "TRUE" or "FALSE".
    retVal.put("MECH_TCO",Boolean.toString(this.mechTco).toUpperCase());
    retVal.put("TACHOAPPROVALNO",this.tachoApprovalNo);
    // Not blanked when unset, so -1 shows as "-1".
    retVal.put("MEASUREMENT_RANGE", Long.toString(this.measurementRange));
    
    return retVal;
  }

}
