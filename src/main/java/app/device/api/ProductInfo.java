package app.device.api;

import java.util.Map;

/**
 * One reading of the CTC calibration tool: the vehicle, the tyre and W/k/l values and the checks
 * it measured, as the tool sends them ("KEY=value" lines, see app.ctc.CtcConnection).
 */
public class ProductInfo {

	private final Map<String, String> values;

	public ProductInfo(Map<String, String> values) {
		this.values = values;
	}

	public String getVin() {
		return values.get("VIN");
	}

	public String getVrn() {
		return values.get("VRN");
	}

	public Integer getWValue() {
		return number("W");
	}

	public Integer getKValue() {
		return number("K");
	}

	/** k of the device before this calibration. */
	public Integer getKOldValue() {
		return number("K_OLD");
	}

	public Integer getLValue() {
		return number("L");
	}

	public String getTyreSize() {
		return values.get("TYRE_SIZE");
	}

	/** Part number of the tachograph. */
	public String getPartNumber() {
		return values.get("PART_NUMBER");
	}

	/** Serial number of the tachograph. */
	public String getSerialNumber() {
		return values.get("SERIAL_NUMBER");
	}

	/** Odometer check: distance shown for the test run, in m. */
	public Integer getOdometer() {
		return number("ODOMETER");
	}

	/** Clock deviation in s per day. */
	public Float getClockDeviation() {
		String value = values.get("CLOCK_DEVIATION");
		return value == null ? null : Float.valueOf(value.trim());
	}

	/** Lowest test speed, km/h. */
	public Integer getThresholdLow() {
		return number("THRESHOLD_LOW");
	}

	/** Highest test speed, km/h. */
	public Integer getUpperThreshold() {
		return number("UPPER_THRESHOLD");
	}

	private Integer number(String key) {
		String value = values.get(key);
		return value == null ? null : Integer.valueOf(value.trim());
	}
}
