package calibration2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * This class defines the information about the tyre used for the calibration
 * process (measurment).
 */

class Tyre implements Serializable {
	/**
	 * Serial version key
	 */
	public static final long serialVersionUID = -4185250188532168427L;

	/** The manufacturer */
	String manufacturer = "";
	/** The tyre type */
	String type = "";

	/** Any remarks about the tyre */
	String remarks = "";
	/** the tyre size */
	String tyreSize = "";
	/** the measuring method */
	String measuringMethod = "";
	/** Sensor correction value */
	double correctionValue = Double.NaN;
	/** The tyre pressure */
	double tyrePressure = -1;
	/** The tread depth */
	double treadDepth = -1;
	/** was the measurement done with a cutted tyre ? */
	boolean treadDepthCutted = false;

	/** Tyre plombering */
	int plombering = 0;

	/** Tyre plombering position */
	int plombePos = 0;

	/**
	 * Creates a clone of this object
	 */
	protected Object clone() {
		// Every field is a string or a primitive, so this field-by-field copy is fully
		// independent.
		Tyre retVal = new Tyre();

		retVal.remarks = this.remarks;
		retVal.correctionValue = this.correctionValue;
		retVal.tyrePressure = this.tyrePressure;
		retVal.tyreSize = this.tyreSize;
		retVal.treadDepth = this.treadDepth;
		retVal.treadDepthCutted = this.treadDepthCutted;
		retVal.measuringMethod = this.measuringMethod;
		retVal.manufacturer = this.manufacturer;
		retVal.type = this.type;
		retVal.plombering = this.plombering;
		retVal.plombePos = this.plombePos;

		return (retVal);
	}

	/**
	 * Serializes the object to a string
	 * 
	 * @return this object in string format
	 */
	public String toProperties() {
		// The key names differ from the field names, for example treadDepth is stored as
		// "tyre.tyreTreadDepth", so fromProperties must use the same keys.
		String retVal = "";

		retVal = "tyre.tyreSize=" + this.tyreSize + "\n";
		retVal += "tyre.tyrePressure=" + Double.toString(this.tyrePressure) + "\n";
		retVal += "tyre.tyreTreadDepth=" + Double.toString(this.treadDepth) + "\n";
		retVal += "tyre.tyreTreadDepthCutted=" + Boolean.toString(this.treadDepthCutted) + "\n";
		// The remark may hold line breaks, so its backslashes are doubled and its line breaks
		// written as \n; fromProperties undoes both in one pass.
		retVal += "tyre.remarks=" + String.valueOf(this.remarks).replace("\\", "\\\\").replace("\n", "\\n") + "\n";
		// An unset correction value is NaN and is written as "NaN", which Double.parseDouble reads
		// back as NaN.
		retVal += "tyre.correctionValue=" + Double.toString(this.correctionValue) + "\n";
		retVal += "tyre.measuringMethod=" + this.measuringMethod + "\n";
		retVal += "tyre.tyreManufacturer=" + this.manufacturer + "\n";
		retVal += "tyre.tyreType=" + this.type + "\n";
		retVal += "tyre.plombering=" + Integer.toString(this.plombering) + "\n";
		retVal += "tyre.plombePos=" + Integer.toString(this.plombePos) + "\n";

		return (retVal);
	}

	/**
	 * Loads the fields of the object from the dat provided as serialized
	 * string.
	 */
	public void fromProperties(String value) {
		try {
			Properties props = new Properties();
			StringReader sr = new StringReader(value);
			props.load(sr);

			this.tyreSize = props.getProperty("tyre.tyreSize");
			// These double keys have no default. A missing key throws NullPointerException and a
			// bad value throws NumberFormatException; neither is caught here.
			this.tyrePressure = Double.parseDouble(props.getProperty("tyre.tyrePressure"));
			this.treadDepth = Double.parseDouble(props.getProperty("tyre.tyreTreadDepth"));
			this.treadDepthCutted = Boolean.parseBoolean(props.getProperty("tyre.tyreTreadDepthCutted"));
			this.correctionValue = Double.parseDouble(props.getProperty("tyre.correctionValue"));
			String remarks = props.getProperty("tyre.remarks");
			this.remarks = remarks == null ? null
					: Pattern.compile("\\\\([\\\\n])").matcher(remarks).replaceAll(m -> m.group(1).equals("n") ? "\n" : "\\\\");
			this.measuringMethod = props.getProperty("tyre.measuringMethod");
			this.manufacturer = props.getProperty("tyre.tyreManufacturer");
			this.type = props.getProperty("tyre.tyreType");

			// Only the plombering fields default to 0 when absent. Missing string keys become
			// null.
			this.plombering = Integer.parseInt(props.getProperty("tyre.plombering", "0"));
			this.plombePos = Integer.parseInt(props.getProperty("tyre.plombePos", "0"));

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
