package app.breach.detect;

/**
 * Used to sort recalibrations by their date in ascending order
 */

class CalibrationEntry implements Comparable {
	public int index=0;
	public long date=0;
	public long firstDate=0;
	public long calibrationDate=0;
	public int kFactor=0;
	public int lFactor=0;

	public int compareTo(Object o) {
		CalibrationEntry cal = (CalibrationEntry)o;
		if (calibrationDate != cal.calibrationDate)
			return calibrationDate < cal.calibrationDate ? -1 : 1;
		// When the calibration dates are equal, the lower index comes first.
		return index - cal.index;
	}
}
