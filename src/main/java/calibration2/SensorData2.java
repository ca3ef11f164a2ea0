/*
 * Holds sensor values (vset, manufacturer, type, serial number, production date and a wHall count)
 * and converts them to 57d.* key=value text, back from such text, and to a map for a report. An
 * unset date is kept as null and written as -1 in the text. A negative wHall becomes an empty map
 * entry. The analog flag is kept only in memory and copied by clone.
 */
package calibration2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SensorData2 implements Serializable, Cloneable {

    private static final long serialVersion = 4L;

    boolean analog = true;

    double vset = -1.0;

    String manufacturer = new String();

    String type = new String();

    String serialNumber = new String();

    private Date productionDate = null;
    
    /**
     * -1 means not set; toMap writes an empty entry for any negative value, and fromProperties
     * falls back to -1 when the key is missing.
     */
    private long wHall = -1L;


    public SensorData2() {}

    public SensorData2(boolean isAnalog) {
        this.analog = isAnalog;
    }

    public void setAnalog(boolean isAnalog) {
        this.analog = isAnalog;
    }

    public double getVset() {
        return this.vset;
    }

    public void setVset(double vset) {
        this.vset = vset;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Date getProductionDate() {
        return this.productionDate;
    }

    public void setProductionDate(Date data) {
        this.productionDate = data;
    }

    public long getWHall() {
		return wHall;
	}

	public void setWHall(long hall) {
		wHall = hall;
	}

	public String toProperties() {
        String property = "";
        property = property + "57d.vset=" + Double.toString(this.vset) + "\n";
        property = property + "57d.agbHersteller=" + this.manufacturer + "\n";
        property = property + "57d.agbTyp=" + this.type + "\n";
        property = property + "57d.agbSerialnumber=" + this.serialNumber + "\n";
        // A null date is written as -1 so fromProperties can tell it apart; otherwise the value is
        // epoch milliseconds from Date.getTime.
        if (this.productionDate != null) {
            property = property + "57d.productionDate=" + Long.toString(this.productionDate.getTime()) + "\n";
        } else {
            property = property + "57d.productionDate=-1\n";
        }
        property = property + "57d.wHall=" + Long.toString(wHall) + "\n";
        return property;
    }

    public void fromProperties(String property) {
        try {
            Properties properties = new Properties();
            StringReader reader = new StringReader(property);
            properties.load(reader);
            // A missing vset key makes Double.parseDouble throw NullPointerException, which is not
            // caught. Because vset is assigned first, every field then stays unchanged.
            this.vset = Double.parseDouble(properties.getProperty("57d.vset"));
            this.manufacturer = properties.getProperty("57d.agbHersteller");
            this.type = properties.getProperty("57d.agbTyp");
            this.serialNumber = properties.getProperty("57d.agbSerialnumber");
            this.productionDate = null;
            // Only values above -1 restore a Date: 0 gives the epoch start, while -1 or a missing
            // key leaves null, and so does any earlier negative time.
            long date = Long.parseLong(
                    properties.getProperty("57d.productionDate", "-1"));
            if (date > -1) {
                this.productionDate = new Date(date);
            }
            wHall = Long.parseLong(properties.getProperty("57d.wHall", "-1"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
	public Map toMap() {
		Map map = new HashMap();
		// Formats with the default locale, grouping off and at most three fraction digits. Under
		// an English locale vset 0.12345 becomes "0.123" and 1234.5 becomes "1234.5".
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(false);

		map.put("V_SET", format.format(this.vset));
		map.put("57d_AGB_MANUFACTURER_TYPE", this.manufacturer);
		map.put("57b_AGB_TYPE", this.type);
		map.put("57d_AGB_SERIALNUMBER", this.serialNumber);
		// The date is put as a Date object, or null when unset, unlike the String values around
		// it.
		map.put("AGB_MANUFACTURING_DATE", this.productionDate);
		// a negative value means no value was set
		if (wHall < 0) {
			map.put("57d_AGB_W_HALL", "");
		} else {
			map.put("57d_AGB_W_HALL", format.format(wHall));
		}
		return map;
	}

    @Override
    public Object clone() {
        SensorData2 retVal = new SensorData2(this.analog);
        retVal.vset = this.vset;
        retVal.manufacturer = this.manufacturer;
        retVal.type = this.type;
        retVal.serialNumber = this.serialNumber;
        // The copy shares the same Date instance.
        retVal.productionDate = this.productionDate;
        retVal.wHall = this.wHall;
        return retVal;
    }
}
