/*
 * Exposes one record set: day-level times and odometer, four counts, and four record kinds, each
 * readable as a whole array or as a single entry by index i.
 */
package view;

public interface RecordSet {
	long getTimeReal();
	long getDayStart();
	long getOdometerMidnight();
	int getCardIwRecordCount();
	int getActivityChangeCount();
	int getPlaceRecordCount();
	int getSpecificConditionCount();

	DescriptorView[] getCardIwRecords();
	TachoStatusView[] getActivityChangeInfos();
	StringFieldView[] getPlaceRecords();
	TimedValue[] getSpecificConditions();

	DescriptorView getCardIwRecord(int i);
	TachoStatusView getActivityChangeInfo(int i);
	StringFieldView getPlaceRecord(int i);
	TimedValue getSpecificCondition(int i);
}
