/*
 * Parses a card's daily activity area, stored as a ring of variable-length records, into a TreeSet
 * of DailyActivityRecord objects, then answers date queries over that set. parse walks the ring
 * from the oldest-record offset through a state machine, reading every field through RingBuffer so
 * that reads past the ring's end continue at its start. It stops after the record at the
 * newest-record offset, or at a record whose two length words are both zero. Query methods return
 * CardRecord copies of single days or UTC Calendar objects for days and months, and
 * setDownloadDate may append one synthetic day after parsing.
 */
package calibration6;

import bytes.ByteUtils;
import downloadapi.DownloadException;
import parse.errors.TachoParseException;
import view.TachoStatusView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Parsing fills the TreeSet of DailyActivityRecord in date order. The single-record fields are set
 * only on the copies made by getRecordAt and getRecords.
 */
public class CardRecord implements Comparable {

	/**
	 * Parser states in the order the fields appear in a record. parse also uses each state as an
	 * index into stateLengths.
	 */
	protected static final int STATE_PREV_LENGTH = 0;

	protected static final int STATE_RECORD_LENGTH = 1;

	protected static final int STATE_DATE = 2;

	protected static final int STATE_PRESENCE = 3;

	protected static final int STATE_DAY_DISTANCE = 4;

	protected static final int STATE_CHANGES = 5;

	protected static final int STATE_DONE = 6;

	/**
	 * Bytes before the change words: 2 + 2 + 4 + 2 + 2, taken from stateLengths.
	 */
	protected static final int HEADER_SIZE = 12;

	protected static final int SECONDS_PER_DAY = 86400;

	/**
	 * Bytes read in each state, indexed by the STATE_ constants. The 2 for STATE_CHANGES is read
	 * once per change word.
	 */
	protected static final int stateLengths[] = { 2, 2, 4, 2, 2, 2, 0 };

	protected int prevRecordLength = 0;

	protected int recordLength = 0;

	protected long recordDate = 0;

	protected String presenceCounter = "";

	protected int dayDistance = 0;

	/**
	 * Null on the container built by the public constructor. It is set only on copies made from a
	 * parsed record.
	 */
	protected ActivityChangeInfo[] changeInfos;

	/**
	 * Parsed days, ordered by DailyActivityRecord.compareTo and so ascending by date. An entry
	 * that compares equal to one already present is not added.
	 */
	protected TreeSet records = new TreeSet();

	// -------------------------------------------------------------------------
	public CardRecord() {
		this(0, 0, 0, "", 0, null);
	}

	// -------------------------------------------------------------------------
	private CardRecord(int prevRecordLength, int activityRecordLength,
			long activityRecordDate, String activityDailyPresenceCounter,
			int activityDayDistance, ActivityChangeInfo[] activityChangeInfo) {
		this.prevRecordLength = prevRecordLength;
		this.recordLength = activityRecordLength;
		this.recordDate = activityRecordDate;
		this.presenceCounter = activityDailyPresenceCounter;
		this.dayDistance = activityDayDistance;
		this.changeInfos = activityChangeInfo;
	}

	// -------------------------------------------------------------------------
	public int compareDates(CardRecord object) {
		int result = 0;
		if (recordDate < object.recordDate)
			result = -1;
		else if (recordDate == object.recordDate)
			result = 0;
		else
			result = 1;
		return result;
	}

	// -------------------------------------------------------------------------
	private void allocateChangeInfos(DailyActivityRecord activityDailyRecord)
			throws TachoParseException {
		// The change count is the bytes after the 12-byte header split into 2-byte words. A
		// recordLength of 20 gives 4, and 11 gives 0 because integer division rounds toward zero.
		// A value of 10 or less gives a negative count and an error. Counts above 1440 are capped,
		// and the slots start null for parse to fill.
		int arraySize = (activityDailyRecord.recordLength - 12) / 2;
		if (arraySize < 0)
			throw new TachoParseException("WRONG_DAILY_ACTIVITY");
		if (arraySize > 1440)
			arraySize = 1440;
		activityDailyRecord.changeInfos = new ActivityChangeInfo[arraySize];
	}

	// -------------------------------------------------------------------------
	public CardRecord getRecordAt(long timereal) throws DownloadException {
		// Scans linearly for a record whose date equals timereal exactly, in seconds, and returns
		// null when none matches. The copy receives the stored record's own changeInfos array
		// reference.
		CardRecord retVal = null;
		Iterator it = records.iterator();
		boolean found = false;
		DailyActivityRecord activityDailyRecord = null;
		while (it.hasNext() && (!found)) {
			activityDailyRecord = (DailyActivityRecord) it.next();
			found = activityDailyRecord.recordDate == timereal;
		}
		if (found) {
			retVal = new CardRecord(
					activityDailyRecord.prevRecordLength,
					activityDailyRecord.recordLength,
					activityDailyRecord.recordDate,
					activityDailyRecord.presenceCounter,
					activityDailyRecord.dayDistance,
					activityDailyRecord.changeInfos);
		}
		return retVal;
	}


	// -------------------------------------------------------------------------
	public CardRecord[] getRecordsBetween(long startTimereal, long endTimereal) throws DownloadException{
		// Counts day steps inclusively: start 0 and end 172800 give 3 lookups, at 0, 86400 and
		// 172800. Each lookup needs an exact date match, so a record that falls between steps is
		// skipped. An end a full day or more before start gives an empty array.
		int noOfElements = 1 + (int)((endTimereal - startTimereal) / SECONDS_PER_DAY);
		ArrayList activityRecords = new ArrayList();
		CardRecord cardActivityDailyRecord;
		long timereal = startTimereal;
		for(int i = 0; i < noOfElements; i++) {
			cardActivityDailyRecord = getRecordAt(timereal);
			if(cardActivityDailyRecord != null) {
				activityRecords.add(cardActivityDailyRecord);
			}
			timereal += SECONDS_PER_DAY;
		}

		CardRecord[] activityRange = new CardRecord[activityRecords.size()];
		for(int i = 0; i < activityRecords.size(); i++) {
			activityRange[i] = (CardRecord) activityRecords.get(i);
		}
		return activityRange;
	}
	
	// -------------------------------------------------------------------------
	public Collection getAvailableRecords() {
		Iterator it = records.iterator();
		Hashtable monthGroups = new Hashtable();
		while (it.hasNext()) {
			long timeReal = ((DailyActivityRecord) it.next()).recordDate * 1000;
			Calendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			// Moves to the last day of the month while keeping the record's time of day; the
			// Calendar works in milliseconds, hence the multiplication by 1000.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			// The key is year/month with the month numbered 0 to 11. Each month therefore keeps a
			// single Calendar, the one from the last record put for it.
			monthGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
					cal.get(Calendar.MONTH), cal);
		}
		// Calendar objects compare by instant, so the months come out in ascending order.
		TreeSet retVal = new TreeSet();
		retVal.addAll(monthGroups.values());
		return retVal;
	}

	public TachoStatusView[] getChangeInfos() {
		return changeInfos;
	}
	
	// -------------------------------------------------------------------------
	public String getPresenceCounter() {
		return presenceCounter;
	}

	// -------------------------------------------------------------------------
	public Collection getRecordsForMonth(Calendar month) {
		TreeSet retVal = new TreeSet();
		long calStartValue = 0;
		long calEndValue = Long.MAX_VALUE;
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Copies month into UTC. The bounds keep month's time of day and run from the first to the
		// last day of its month, both ends inclusive, in milliseconds.
		cal.setTimeInMillis(month.getTimeInMillis());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calStartValue = cal.getTime().getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		calEndValue = cal.getTime().getTime();
		Iterator it = records.iterator();
		while (it.hasNext()) {
			long timeReal = ((DailyActivityRecord) it.next()).recordDate * 1000;
			if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
				cal = new GregorianCalendar();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				cal.setTimeInMillis(timeReal);
				retVal.add(cal);
			}
		}
		return retVal;
	}

	// -------------------------------------------------------------------------
	public Collection getAllRecords() {
		TreeSet retVal = new TreeSet();
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		Iterator it = records.iterator();
		while (it.hasNext()) {
			long timeReal = ((DailyActivityRecord) it.next()).recordDate;
			// Truncates to UTC midnight before converting. For example, 90000 seconds becomes
			// 86400, then 86400000 ms, so several records on one day yield a single Calendar.
			timeReal = (timeReal - ((timeReal % SECONDS_PER_DAY))) * 1000;
			cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(timeReal);
			retVal.add(cal);
		}
		return retVal;
	}

	// -------------------------------------------------------------------------
	public int getDayDistance() {
		return dayDistance;
	}

	// -------------------------------------------------------------------------
	public long getRecordDate() {
		return recordDate;
	}

	// -------------------------------------------------------------------------
	public int getRecordLength() {
		return recordLength;
	}

	// -------------------------------------------------------------------------
	public CardRecord[] getRecords() {
		// The copies follow set order, oldest date first, and each shares its changeInfos array
		// with the stored record.
		Iterator it = records.iterator();
		CardRecord[] retVal = new CardRecord[records.size()];
		int i = 0;
		while (it.hasNext()) {
			DailyActivityRecord activityDailyRecord = (DailyActivityRecord) it.next();
			retVal[i] = new CardRecord(
					activityDailyRecord.prevRecordLength,
					activityDailyRecord.recordLength,
					activityDailyRecord.recordDate,
					activityDailyRecord.presenceCounter,
					activityDailyRecord.dayDistance,
					activityDailyRecord.changeInfos);
			i++;
		}
		return retVal;
	}

	// -------------------------------------------------------------------------
	public int getPrevRecordLength() {
		return prevRecordLength;
	}

	// -------------------------------------------------------------------------
	public int parse(byte[] data, int start, 
			int activiyStructureLength, int oldestActivity, 
			int newestActivity)	throws TachoParseException {
			
		DailyActivityRecord activityDailyRecord = new DailyActivityRecord();
		int state = STATE_PREV_LENGTH;
		int position = start;
		int stateLoops = 0;
		boolean lastRun = false;
		int len = 0;

		// Every read goes through the ring, so a field crossing start + length - 4 continues at
		// start. The length counts the two 2-byte pointers in front of the ring.
		RingBuffer ringBuffer = new RingBuffer(data, start, activiyStructureLength);
		int index = 0;

		// check
		if ((data == null) || (data.length < HEADER_SIZE))
			throw new TachoParseException("DATASIZE_MISMATCH");
		// Rejects offsets outside data, and any ring that would end past data's last byte; the
		// ring uses length - 4 bytes from start.
		if ((start < 0) || (activiyStructureLength < 0)
				|| (start >= data.length)
				|| (activiyStructureLength - 4 > data.length - start))
			throw new TachoParseException("DATASIZE_MISMATCH");
		// oldestActivity is the offset from start to the first record to read.
		if ((oldestActivity < 0) || (oldestActivity >= activiyStructureLength))
			throw new TachoParseException("DATASIZE_MISMATCH");

		// every record occupies at least HEADER_SIZE bytes of the ring
		int maxRecords = activiyStructureLength / HEADER_SIZE + 1;
		int recordCount = 0;

		position = start + oldestActivity;
		// The outer loop runs once per record. The inner loop reads one field per pass until
		// STATE_DONE, and also stops if position reaches data.length.
		while (state != STATE_DONE) {
			while ((state != STATE_DONE) && (position < data.length)) {
				len = stateLengths[state];
				switch (state) {
				case STATE_PREV_LENGTH:
					activityDailyRecord = new DailyActivityRecord();
					activityDailyRecord.prevRecordLength = ByteUtils.readInt(
							ringBuffer.readBytes(position, len), 0, len);
					state = STATE_RECORD_LENGTH;
					break;
				case STATE_RECORD_LENGTH:
					activityDailyRecord.recordLength = ByteUtils.readInt(
							ringBuffer.readBytes(position, len), 0, len);
					// Two zero length words end parsing. The method then returns start + length,
					// just past the whole structure, whatever position it had reached.
					if ((activityDailyRecord.prevRecordLength == 0)
							&& (activityDailyRecord.recordLength == 0)) {
						state = STATE_DONE;
						position = start + activiyStructureLength;
						return position;
					}
					allocateChangeInfos(activityDailyRecord);
					stateLoops = activityDailyRecord.changeInfos.length;
					state = STATE_DATE;
					break;
				case STATE_DATE:
					activityDailyRecord.recordDate = ByteUtils.readLong(
							ringBuffer.readBytes(position, len), 0, len);
					// The record enters the set as soon as its date is known. Presence, distance
					// and changes are written into the same object afterwards.
					records.add(activityDailyRecord);
					state = STATE_PRESENCE;
					break;
				case STATE_PRESENCE:
					activityDailyRecord.presenceCounter = 
							new String(ringBuffer.readBytes(position, len), 0, len);
					state = STATE_DAY_DISTANCE;
					break;
				case STATE_DAY_DISTANCE:
					activityDailyRecord.dayDistance = ByteUtils.readInt(
							ringBuffer.readBytes(position, len), 0, len);
					state = STATE_CHANGES;
					break;
				case STATE_CHANGES:
					// Slots fill from the front: with 3 changes, stateLoops 3, 2 and 1 write slots
					// 0, 1 and 2. index runs across every record of this call, so each change gets
					// a distinct, rising sequence number.
					if (stateLoops != 0) {
						ActivityChangeInfo record = new ActivityChangeInfo();
						record.parse(ringBuffer.readBytes(position, len), 0);
						record.setIndex(index++);
						activityDailyRecord.changeInfos[activityDailyRecord.changeInfos.length - stateLoops] = record;
						stateLoops--;
					}
					if (stateLoops == 0) {
						state = STATE_DONE;
					}
					break;
				}
				// Continues after the last byte read; wrapPosition returns start when that read
				// ended on the ring's limit.
				position = ringBuffer.wrapPosition();
			}

			recordCount++;
			// With length 100, maxRecords is 100 / 12 + 1 = 9. A tenth completed record before the
			// final one raises WRONG_DAILY_ACTIVITY, which ends any endless circling of the ring.
			if (!lastRun && (recordCount > maxRecords))
				throw new TachoParseException("WRONG_DAILY_ACTIVITY");

			if (lastRun)
				state = STATE_DONE;
			else
				state = STATE_PREV_LENGTH;

			// Set when the next record starts at newestActivity. The loop then reads exactly that
			// record, and the lastRun check above ends parsing.
			if ((position - start) == newestActivity)
				lastRun = true;

		}

		return position;
	}

	// -------------------------------------------------------------------------
	public void setDownloadDate(long utcDownloadDate) {
		// if the download day lies more than a day after the last record,
		// append a synthetic record for the download day
		if (records.size() == 0) return;
		DailyActivityRecord activity = (DailyActivityRecord) records.last();
		int minutes = 0;
		// Example: with a last record at 864000 and a download at 950523, 950400 < 950523, so a
		// record is added for midnight 950400 with minutes = 123 / 60 = 2.
		if (activity.recordDate + 86400 < utcDownloadDate) {
			DailyActivityRecord tempActivity = new DailyActivityRecord();
			tempActivity.presenceCounter = "0";
			tempActivity.dayDistance = activity.dayDistance;
			tempActivity.recordDate = utcDownloadDate - (utcDownloadDate % 86400);
			tempActivity.recordLength = 0;
			tempActivity.prevRecordLength = 0;
			// Two change words are written: 0x2000 at minute 0, then 0x2000 with the download's
			// minute of day. 0x2000 sets only bit 13, so both report isCardInserted false with
			// activity code 0, and both keep index 0.
			tempActivity.allocateChangeInfos(2);
			// add activity of 0x2000
			tempActivity.setChangeInfo(0x2000, 0);
			minutes = (int) ((utcDownloadDate - tempActivity.recordDate) / 60);
			// Keeps only the 11 minute bits, so the value cannot reach the activity code bits.
			minutes = minutes & 0x7FF;
			tempActivity.setChangeInfo(0x2000 | minutes, 1);
			records.add(tempActivity);
		}
	}

	@Override
	public int compareTo(Object o){
		// Orders by recordDate only; any other type throws ClassCastException from the cast.
		return compareDates((CardRecord)o);
	}
}
// -----------------------------------------------------------------------------
