/*
 * Exposes tyre measurements and wear parameters held in two inner objects. A Tyre holds size,
 * pressure, tread depth, correction value, remarks and plombe values; a TyreData holds the w, k
 * and l parameters with their old and new variants and the gear parameter. Accessors read or write
 * these objects directly, and describe and fromProperties hand the properties text to both. toMap
 * turns the values into report entries and leaves unset numbers empty. reset and clone replace
 * both objects together.
 */
package calibration2;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class TyreData2 implements Serializable, Cloneable {

    public static final long serialVersion = -434215759172807846L;

    public static final int KIND_NONE = 0;

    public static final int KIND_ONE = 1;

    public static final int KIND_TWO = 2;
    

    /**
     * Recreated by reset and replaced by a copy in clone; every accessor goes through these two
     * fields.
     */
    Tyre tyre = new Tyre();
    
    TyreData wear = new TyreData();


    public String getMeasuringMethod() {
        return this.tyre.measuringMethod;
    }

    public void setMeasuringMethod(String method) {
        this.tyre.measuringMethod = method;
    }

    public double getTreadDepth() {
        return this.tyre.treadDepth;
    }

    public void setTreadDepth(double tyreTreadDepth) {
        this.tyre.treadDepth = tyreTreadDepth;
    }

    public boolean isTreadDepthCutted() {
        return this.tyre.treadDepthCutted;
    }

    public void setTreadDepthCutted(boolean tyreTreadDepthCutted) {
        this.tyre.treadDepthCutted = tyreTreadDepthCutted;
    }

    public String getTyreSize() {
        return this.tyre.tyreSize;
    }

    public void setTyreSize(String tyreSize) {
        this.tyre.tyreSize = tyreSize;
    }

    public String getTyreManufacturer() {
        return this.tyre.manufacturer;
    }

    public void setTyreManufacturer(String tyreManufacturer) {
        this.tyre.manufacturer = tyreManufacturer;
    }

    public String getTyreType() {
        return this.tyre.type;
    }

    public void setTyreType(String tyreType) {
        this.tyre.type = tyreType;
    }

    public double getTyrePressure() {
        return this.tyre.tyrePressure;
    }

    public void setTyrePressure(double tyrePressure) {
        this.tyre.tyrePressure = tyrePressure;
    }

    public long getWidth() {
        return this.wear.wParam;
    }

    /**
     * w and k can only be set together through this method, while l has its own setter, setL.
     */
    public void setWidths(long w, long k) {
        this.wear.wParam = w;
        this.wear.kParam = k;
    }

    public long getK() {
        return this.wear.kParam;
    }

    public long getWNew() {
        return this.wear.wNewParam;
    }

    public void setWNew(long w) {
        this.wear.wNewParam = w;
    }

    public long getWOld() {
        return this.wear.wOldParam;
    }

    public void setWOld(long w) {
        this.wear.wOldParam = w;
    }

    public long getL() {
        return this.wear.lParam;
    }

    public void setL(long l) {
        this.wear.lParam = l;
    }

    public long getKOld() {
        return this.wear.kOldParam;
    }

    public void setKOld(long old) {
        this.wear.kOldParam = old;
    }

    public long getLOld() {
        return this.wear.lOldParam;
    }

    public void setLOld(long old) {
        this.wear.lOldParam = old;
    }

    public double getCorrectionValue() {
        return this.tyre.correctionValue;
    }

    public void setCorrectionValue(double correctionValue) {
        this.tyre.correctionValue = correctionValue;
    }

    public String getRemarks() {
        return this.tyre.remarks;
    }

    public void setRemarks(String remarks) {
        this.tyre.remarks = remarks;
    }

    public String getGearParam() {
        return wear.gearParam;
    }

    public void setGearParam(String param) {
        this.wear.gearParam = param;
    }
    
    public int getPlombe() {
		return this.tyre.plombering;
	}

	public void setPlombe(int plombe) {
		this.tyre.plombering = plombe;
	}
	
	public int getPlombePos() {
		return this.tyre.plombePos;
	}

	public void setPlombePos(int plombe) {
		this.tyre.plombePos = plombe;
	}

    /**
     * Returns the same field as getTyreSize.
     */
    public String getTyreSizeValue() {
        return this.tyre.tyreSize;
    }

    /**
     * Joins w, k and l with " / ", so 8000, 3000 and 2000 give "8000 / 3000 / 2000"; negative
     * values such as -1 appear as they are.
     */
    public String describeWidths() {
        return this.wear.wParam + " / " + this.wear.kParam + " / " + this.wear.lParam;
    }

    /**
     * Fresh Tyre and TyreData objects replace both parts, so every value returns to those classes'
     * defaults.
     */
    public void reset() {
        tyre = null;
        wear = null;
        tyre = new Tyre();
        wear = new TyreData();
    }

    @Override
    public Object clone() {
        // The fresh parts created by the constructor are replaced by clones of this instance's
        // parts; how deep those copies go is decided by Tyre and TyreData.
        TyreData2 retVal = new TyreData2();
        retVal.wear = (TyreData) this.wear.clone();
        retVal.tyre = (Tyre) this.tyre.clone();
        return retVal;
    }

    /**
     * The tyre text comes first, then the wear text. fromProperties passes one whole string to
     * both parsers.
     */
    public String describe() {
        return this.tyre.toProperties() + this.wear.toProperties();
    }

    /**
     * Both parts parse the same full text, so the output of describe can be fed back in as one
     * string.
     */
    public void fromProperties(String property) {
        this.tyre.fromProperties(property);
        this.wear.fromProperties(property);
    }

    public Map toMap() {
        Map map = new HashMap();
        // Uses the default locale, at most three fraction digits and, after the next line, no
        // grouping. Under an English locale, pressure 7.2567 becomes "7.257" and w 12000 becomes
        // "12000".
        NumberFormat format = NumberFormat.getNumberInstance();

        format.setGroupingUsed(false);

        // negative values (NaN for the correction value) are written as empty entries
        if (this.wear.wParam < 0 ) {
            map.put("W", "");
        } else {
            // Zero is a real value: w 0 gives "0", and only values below zero give an empty entry.
            map.put("W", format.format(this.wear.wParam));
        }
        
        if (this.wear.wNewParam < 0 ) {
            map.put("TYRE_W_NEW", "");
        } else {
        	map.put("TYRE_W_NEW",format.format(this.wear.wNewParam));
        }
        
        if (wear.wOldParam < 0) {
            map.put("TYRE_W_OLD","");
        } else {
            map.put("TYRE_W_OLD", format.format(wear.wOldParam));
        }
        
        if (this.wear.kParam < 0 ) {
            map.put("K","");
        } else {
            map.put("K",format.format(this.wear.kParam));
        }
        
        if (this.wear.lParam < 0 ) {
            map.put("L", "");
        } else {
            map.put("L",format.format(this.wear.lParam));
        }
        
        if (this.wear.kOldParam < 0) {
            map.put("K_OLD", "");
        } else {
            map.put("K_OLD",format.format(this.wear.kOldParam));
        }
        
        if (this.wear.lOldParam < 0 ) {
            map.put("L_OLD","");
        } else {
            map.put("L_OLD",format.format(this.wear.lOldParam));
        }
        
        // Tyre size and the text fields further down are copied as they are, with no emptiness
        // check.
        map.put("TYRE_SIZE", this.tyre.tyreSize);
        
        if (this.tyre.tyrePressure < 0.0) {
            map.put("TYRE_PRESSURE", "");
        } else {
            map.put("TYRE_PRESSURE", format.format(this.tyre.tyrePressure));
        }
        
        // Only NaN counts as unset for the correction value; a negative value such as -2.5 is
        // formatted as "-2.5".
        if (Double.isNaN(this.tyre.correctionValue)) {
            map.put("CORRECTION_VALUE", "");
        } else {
            map.put("CORRECTION_VALUE",format.format(this.tyre.correctionValue));
        }
        
        if (this.tyre.treadDepth < 0) {
            map.put("TYRE_TREAD_DEPTH", "");
        } else {
            map.put("TYRE_TREAD_DEPTH", format.format(this.tyre.treadDepth));
        }
        
        // Written as upper-case "TRUE" or "FALSE", unlike the lower-case boolean strings in the
        // manipulation report map.
        map.put("TYRE_TREAD_DEPTH_CUTTED", Boolean.toString(this.tyre.treadDepthCutted).toUpperCase());
        map.put("MEASURING_METHOD", this.tyre.measuringMethod);
        map.put("REMARKS", this.tyre.remarks);
        map.put("TYRE_MANUFACTURER", this.tyre.manufacturer);
        map.put("TYRE_TYPE", this.tyre.type);
        map.put("TYRE_GEAR_PARAM", this.wear.gearParam);
		// The plombe values are put as Integer objects through autoboxing, not as formatted
		// Strings.
		map.put("PLOMBERING", this.tyre.plombering);
		map.put("PLOMBE_POS", this.tyre.plombePos);

        return map;
    }
}
