package calibration2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Installation data of an M1n1 pulse multiplier device.
 */
public class M1n1 implements Serializable, Cloneable {

  /**
   * Serial version ID
   */
  private static final long serialVersionUID = 4L;

  /**
   * Description of the install location.
   */
  String installLocation = "";

  /**
   * The color code of the wire at which the m1n1 device was installed
   */
  String wireColor = "";

  /**
   * TRUE if used with an analog valrotix
   */
  boolean analog = true;

  public M1n1() {
  }

  public M1n1(boolean analog) {
    this.analog = analog;
  }

  public void setAnalog(boolean analog) {
    this.analog = analog;
  }

  /**
   * @return the installLocation
   */
  public String getInstallLocation() {
    return installLocation;
  }

  /**
   * @param installLocation the installLocation to set
   */
  public void setInstallLocation(String installLocation) {
    this.installLocation = installLocation;
  }

  /**
   * @return the wireColor
   */
  public String getWireColor() {
    return wireColor;
  }

  /**
   * @param wireColor the wireColor to set
   */
  public void setWireColor(String wireColor) {
    this.wireColor = wireColor;
  }

  public String toProperties() {
    String retVal = "";
    // Only location and wire color are serialized. The analog flag is not stored, so it keeps its
    // current value after fromProperties.
    retVal = "m1n1.installLocation=" + this.installLocation + "\n";
    retVal += "m1n1.wireColor=" + this.wireColor + "\n";

    return (retVal);
  }

  public void fromProperties(String value) {
    try {
      Properties props = new Properties();
      StringReader sr = new StringReader(value);
      props.load(sr);

      // A key that is absent leaves the field null, not "".
      this.installLocation = props.getProperty("m1n1.installLocation");
      this.wireColor = props.getProperty("m1n1.wireColor");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public Map toMap() {
    Map retVal = new HashMap();
    retVal.put("INSTALL_LOCATION", this.installLocation);
    retVal.put("WIRE_COLOR", this.wireColor);

    return retVal;
  }

  /**
   * Creates a copy of this object.
   */
  
  @Override
  public Object clone() {
    // The copy keeps this object's mode; both string fields are immutable, so the copy is
    // independent.
    M1n1 retVal = new M1n1(this.analog);

    retVal.installLocation = this.installLocation;
    retVal.wireColor = this.wireColor;

    return retVal;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps every instance in one bucket but is consistent with any equals
    // definition.
    int result = 0;
    return result;
  }
}
