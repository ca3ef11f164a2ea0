/*
 * Serializable holder for IMS calibration values, whose defaults (empty text, -1 speeds, NaN
 * deviation) mark fields that have no value yet. It can write its values as property lines and
 * read them back, build a string map for the report in which empty values become blank strings,
 * and produce a copy of itself.
 */
package calibration2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ImsData implements Serializable, Cloneable {
	private static final long serialVersionUID = 3L;
	String independentMovement = "";
	double nominalSpeed = -1;
	double speed = -1;
	double relativeSpeedDeviation = Double.NaN;
	boolean analog = true;
	
	public ImsData() {
	}
	
	public ImsData(boolean analog) {
		this.analog = analog;
	}
	
	public void setAnalog(boolean isAnalog) {
		analog = isAnalog;
	}
	
	public String getIndependentMovement() {
		return independentMovement;
	}
	
	public void setIndependentMovement(String independentMovement) {
		this.independentMovement = independentMovement;
	}
	
	public double getNominalSpeed() {
		return nominalSpeed;
	}
	
	public void setNominalSpeed(double nominalSpeed) {
		this.nominalSpeed = nominalSpeed;
	}
	
	public double getSpeed() {
		return speed;
	}
	
	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getRelativeSpeedDeviation() {
		return relativeSpeedDeviation;
	}

	public void setRelativeSpeedDeviation(double relativeSpeedDeviation) {
		this.relativeSpeedDeviation = relativeSpeedDeviation;
	}
	
	/**
	 * Double.toString writes the sentinels as "-1.0" and "NaN", and both parse back in
	 * fromPropertyString.
	 */
	public String toPropertyString() {
		String property = "";
		
		property += "ims.independentMovement" + "=" + independentMovement + "\n";
		property += "ims.nominalSpeed" + "=" + Double.toString(nominalSpeed) + "\n";
		property += "ims.speed" + "=" + Double.toString(speed) + "\n";
		property += "ims.relativeSpeedDeviation" + "=" + Double.toString(relativeSpeedDeviation) + "\n";
		
		return property;
	}
	
	/**
	 * Properties.load parses the key=value lines written by toPropertyString; Float.parseFloat
	 * accepts "NaN", so an empty deviation survives the round trip.
	 */
	public void fromPropertyString(String property) {
		
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			properties.load(reader);

			independentMovement = properties.getProperty("ims.independentMovement");
			nominalSpeed = Float.parseFloat(properties.getProperty("ims.nominalSpeed"));
			speed = Float.parseFloat(properties.getProperty("ims.speed"));
			relativeSpeedDeviation = Float.parseFloat(properties.getProperty("ims.relativeSpeedDeviation"));
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public Map toMap() {
		Map map = new HashMap();
		// Number format for the default locale without grouping: for example, 1234.5 prints as
		// "1234.5" rather than "1,234.5" in an English locale.
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(false);
		
		map.put("IMS", independentMovement);
		// The tests mirror the sentinels: a negative speed or a NaN deviation becomes an empty
		// string in the report.
		if (nominalSpeed < 0)
			map.put("NOMINAL_SPEED", "");
		else
			map.put("NOMINAL_SPEED", format.format(nominalSpeed));
		if (speed < 0)
			map.put("SPEED", "");
		else
			map.put("SPEED", format.format(speed));
		if (Double.isNaN(relativeSpeedDeviation))
			map.put("RELATIVE_SPEED_DEVATION", "");
		else
			map.put("RELATIVE_SPEED_DEVATION", format.format(relativeSpeedDeviation));
		
		return map;
	}
	
	@Override
	public Object clone() {
		// Copies every field, the analog flag included (passed through the constructor); the
		// single String field is shared, which is harmless because strings are immutable.
		ImsData retVal = new ImsData(analog);
		
		retVal.independentMovement = independentMovement;
		retVal.nominalSpeed = nominalSpeed;
		retVal.speed = speed;
		retVal.relativeSpeedDeviation = relativeSpeedDeviation;
		
		return retVal;
	}
}
