/*
 * Holds one parsed day and orders days for CardRecord's TreeSet. The order is by recordDate, then
 * by presenceCounter text, then by a weighted sum of the two lengths and the distance.
 */
package calibration6;

class DailyActivityRecord implements Comparable {

	protected int prevRecordLength = 0;

	protected int recordLength = 0;

	protected long recordDate = 0;

	protected String presenceCounter = "";

	protected int dayDistance = 0;
	
	protected ActivityChangeInfo[] changeInfos;

	public DailyActivityRecord() {
		super();
	}
	
	public int compareRecords(DailyActivityRecord activityDailyRecord) {
		int retVal = -1;
		if (activityDailyRecord.recordDate == recordDate) {
			retVal = presenceCounter.compareTo(activityDailyRecord.presenceCounter);
			if (retVal == 0) {
				// Weights are 10, 100 and 1000. For example, prev 2, length 20 and distance 5 give
				// 20 + 2000 + 5000 = 7020. The result is 0 only when the date, the counter and the
				// sum all match.
				int val1 = 10 * prevRecordLength 
				           + 100 * recordLength
						   + 1000 * dayDistance;
				int val2 = 10 * activityDailyRecord.prevRecordLength 
				           + 100 * activityDailyRecord.recordLength
						   + 1000 * activityDailyRecord.dayDistance;
				if (val1 != val2)
					retVal = val1 < val2 ? -1 : 1;
			}
		}
		else {
			retVal = activityDailyRecord.recordDate < recordDate ? 1 : -1;
		}
		return retVal;
	}
	
	/**
	 * Every slot gets a fresh object, unlike CardRecord's allocation, so setChangeInfo can write
	 * at once.
	 */
	public void allocateChangeInfos(int size) {
		changeInfos = new ActivityChangeInfo[size];
		for (int i = 0; i < size; i++) {
			changeInfos[i] = new ActivityChangeInfo();
		}
	}
	
	public void setChangeInfo(int changeInfo, int idx) {
		changeInfos[idx].flags = changeInfo;
	}
	
	@Override
	public int compareTo(Object o) {
		return compareRecords((DailyActivityRecord) o);
	}
}
