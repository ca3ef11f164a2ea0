/*
 * Read-only view of one decoded calibration record, as filled by CalibrationRecord.parseRecord and
 * handed out by ControlActivityData.
 */
package app.calibration3;

public interface CalibrationRecordInfo {
	public int getRecordType();
	public long getTimestamp();
	public int getSlotIndex();
	public int getFlag();
	public String getDeviceName();
	public int getStatus();
	public byte getTextType();
	public String getText();
	public long getStartValue();
	public long getEndValue();
}
