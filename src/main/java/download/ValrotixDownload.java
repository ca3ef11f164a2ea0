/*
 * Collects the raw bytes of a tachograph download, splits them into blocks, and answers queries
 * over the parsed blocks. Subclasses add bytes through appendDownloadData, and parseMassData then
 * runs parseData over a snapshot of downloadBuffer. parseData reads each block's TREP code, hands
 * the block to its parser object and records the byte span of each parsed block. Getters return a
 * parsed block or a fresh empty one built with the current gen1 mode; the date queries group
 * record timestamps into UTC days or months as sorted Calendar sets, and getMassData rebuilds a
 * byte stream from the recorded spans. run calls save and keeps any exception for hasError, while
 * reset clears parsed state so the object can be filled again.
 */
package download;

import app.vu.VuOverviewBlock;
import bytes.ByteUtils;
import view.DescriptorView;
import view.TachoStatusView;
import downloadapi.Download;
import downloadapi.DownloadException;
import app.tacho.events.EventsAndFaultsBlock;
import app.highres.HighResBlock;
import sellenix.SelleNix;
import tacho.list.RecordListBlock;
import tacho.inputstate.InputStateOverviewBlock;
import app.valrotix.codec.TimestampRecord;
import app.tacho.CompanyLock;
import app.tacho.OverviewBlock;
import app.tacho.TachoFile;
import parse.errors.TachoParseException;
import app.profile.SpeedProfileBlock;
import profilerecord.SpeedProfileRecord;
import overview2.OverviewBlockParser;
import profile.ProfileRecord;
import tacho.overview.VuOverviewParser;
import data.speed.SpeedBlockSet;
import record.TachoRecord;
import evneto.VehicleStopRecord;
import tacho.stops.StopOverviewBlock;
import app.valrotix.model.TachoOverviewBlock;
import tacho.trace.TraceOverviewBlock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Base class for simple valrotix download with some helper methods.
 */
public abstract class ValrotixDownload extends Thread implements Download {
    /**
     * Reported by hasFinished; this class only reads it, so it stays false unless a subclass sets
     * it.
     */
    protected boolean finished = false;
    /** Logger instance. */
    protected Logger log;
    /** Name of the class. */
    protected String className;
    /** TREP of the overview block.*/
    final protected static int TREP_OVERVIEW = 0x01;

    /**
     * Inclusive byte range of the overview block inside downloadBuffer, set by parseData for 0x01
     * and for a parsed 0x81; getMassData writes it first when company locks are given, and it is
     * null until an overview has been parsed.
     */
    Span overviewBorders = null;
    /**
     * Maps the Long day key of each activity block (its getTimeReal in seconds) to the inclusive
     * Span of that block's raw bytes, using the same keys as activities so getMassData can copy
     * single days.
     */
    Hashtable activityBorders = new Hashtable();
    /**
     * Spans of the 0x03, 0x04 and 0x05 blocks in the order they were parsed; getMassData copies
     * all of them after the overview.
     */
    ArrayList blockBorders = new ArrayList();
    /**
     * Only cleared in reset; nothing in this class adds to it.
     */
    ArrayList otherBorders = new ArrayList();
    /**
     * Spans of the 0x11 to 0x19 blocks, recorded during parsing but not read by getMassData.
     */
    ArrayList extraBorders = new ArrayList();

    /** Number of seconds per day.*/
    protected static final int SECONDS_PER_DAY = 86400;
    
    /**
     * 0x01 is parsed as a TachoFile and sets gen1; 0x81 is parsed as an OverviewBlock and clears
     * gen1, unless an earlier 0x01 had an empty signature, in which case its bytes are kept raw;
     * 0x82 is always kept raw.
     */
    protected static final int TREP_OVERVIEW_LEGACY=0x01;
    protected static final int TREP_OVERVIEW_SIGNED=0x81;
    protected static final int TREP_CERTIFICATE=0x82;

    /**
     * Values of the byte that follows the 0x76 marker, used by parseData to choose the parser for
     * each block.
     */
    protected static final int TREP_ACTIVITIES = 0x02;
    protected static final int TREP_EVENTS_AND_FAULTS = 0x03;
    protected static final int TREP_DETAILED_SPEED = 0x04;
    protected static final int TREP_TECHNICAL_DATA = 0x05;
    protected static final int TREP_SPEED_PROFILES = 0x11;
    protected static final int TREP_HIGH_RESOLUTION_SPEED = 0x12;
    protected static final int TREP_REVOLUTION_PROFILES = 0x13;
    protected static final int TREP_ADDITIONAL_INPUT_STATES = 0x14;

    protected static final int TREP_TRACE_BUFFER_ENTRY = 0x15;
    protected static final int TREP_INPUT_STATES_ODOMETER = 0x16;
    protected static final int TREP_VEHICLE_STOP_DATA = 0x18;
    protected static final int TREP_SEVEN_DAY_SPEED = 0x19;
    /**
     * These three codes have no parser; parseData steps over their fixed layouts without storing
     * anything.
     */
    protected static final int TREP_26 = 0x1A;
    protected static final int TREP_27 = 0x1B;
    protected static final int TREP_28 = 0x1C;
    /**
     * Set by run when save throws; read by hasError and getLastError and cleared by clearError and
     * reset.
     */
    private Exception error = null;

    /**
     * Mode passed to every block constructor, both in parseData and for the empty blocks the
     * getters return; 0x01 sets it, 0x81 clears it, and reset leaves it as it is.
     */
    private boolean gen1=true;
    /**
     * Set when a 0x01 overview has an empty signature; it makes a later 0x81 block be stored raw
     * instead of replacing the overview, and it turns isEuTachograph false.
     */
    private boolean gen2Flag=false;

    /**
     * Returned by getNewValue; this class never assigns it.
     */
    String version;
    /**
     * Holds either a TachoFile from 0x01 or an OverviewBlock from 0x81; when loaded, its min and
     * max downloadable period bound the day lookups in getActivityFrom and getActivitiesBetween.
     */
    TachoFile overviewBlock = null;
    /**
     * Day key in seconds (Long) to VuOverviewBlock; a second 0x02 block with the same day key
     * replaces the first, and iteration follows Hashtable order, not time order.
     */
    Hashtable activities = new Hashtable();
    SpeedBlockSet detailedSpeedBlock = null;
    EventsAndFaultsBlock eventsAndFaultsBlock = null;
    TachoOverviewBlock technicalDataBlock = null;
    RecordListBlock additionalInputStatesBlock = null;
    InputStateOverviewBlock inputStatesOdometerBlock = null;
    StopOverviewBlock additionalVehicleStopBlock  = null;
    HighResBlock highResolutionSpeedBlock = null;
    VuOverviewParser sevenDaysSpeedBlock = null;
    OverviewBlockParser revolutionProfilesBlock = null;
    SpeedProfileBlock speedProfilesBlock = null;
    TraceOverviewBlock traceBufferEntryBlock = null;

    /**
     * Raw bytes of a skipped 0x81 block and of the 0x82 block, taken from after the two marker
     * bytes and including the tag and length bytes counted by getBlockLength.
     */
    byte[] unknownData1=null;
    byte[] unknownData2=null;

    /**
     * Every byte appended so far; spans index into this buffer, so it must not change between
     * parseData and getMassData.
     */
    protected ByteArrayOutputStream downloadBuffer = new ByteArrayOutputStream();

    /** Parsing was done*/
    protected boolean parsed = false;

    /**
     * Clear any error.
     */
    public void clearError() {
        error = null;
    }

    /**
     * Clear parsed flag.
     */
    public void clearParsed() {
        parsed = false;
    }

    /**
     * Same as getFormattedLabel with the first name first.
     */
    @Override
    public String getLabel(String cardNumber) {
        String retVal = getFormattedLabel(cardNumber, false);
        return retVal;
    }

    /**
     * Scans the card records of every stored activity in Hashtable order and takes the first one
     * whose card number equals cardNumber; the result is "First Last" or "Last, First", and the
     * cardNumber itself if no record matches.
     */
    @Override
    public String getFormattedLabel(String cardNumber, boolean lastNameFirst) {
        String retVal = cardNumber;
        Iterator it = activities.values().iterator();
        DescriptorView[] vuCardIWRecords = null;
        boolean notFound = true;
        // notFound ends both loops at the first match, so a later activity with the same card
        // cannot overwrite the name already built.
        while (it.hasNext() && notFound) {
            vuCardIWRecords = ((VuOverviewBlock) it.next()).getCardIwRecords();
            for (int i = 0; notFound && (i < vuCardIWRecords.length); i++) {
                notFound = !cardNumber.equals(vuCardIWRecords[i].getCardNumber());
                if (!notFound) {
                    if (lastNameFirst) {
                        //last name
                        retVal = vuCardIWRecords[i].getLastName();
                        // The separator is added only after a non-empty first part: last name ""
                        // and first name "Ann" give "Ann", not ", Ann".
                        retVal += (retVal.length() > 0 ? ", " : "");
                        //first name
                        retVal += vuCardIWRecords[i].getFirstName();
                    } else {
                        //first name
                        retVal = vuCardIWRecords[i].getFirstName();
                        retVal += (retVal.length() > 0 ? " " : "");
                        //last name
                        retVal += vuCardIWRecords[i].getLastName();
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    public String getTitle(String cardOwnerName) {
        // Reverse of getFormattedLabel: returns the full card number of the first record whose
        // first and last names both occur inside cardOwnerName, else the name unchanged.
        String retVal = cardOwnerName;
        Iterator it;
        DescriptorView[] vuCardIWRecords = null;
        boolean notFound = true;
        it = activities.values().iterator();
        while (it.hasNext() && notFound) {
            vuCardIWRecords = ((VuOverviewBlock) it.next()).getCardIwRecords();
            for (int i = 0; notFound && (i < vuCardIWRecords.length); i++) {
                // Matching uses substring search, so a name such as "Ann Lee, driver" matches
                // first name "Ann" and last name "Lee"; an empty name part matches every owner
                // because indexOf("") is 0.
                notFound = ((cardOwnerName.indexOf(vuCardIWRecords[i].getFirstName()) == -1) || (cardOwnerName.indexOf(vuCardIWRecords[i].getLastName()) == -1));
                if (!notFound) {
                    retVal = vuCardIWRecords[i].getFullCardNumber();
                }
            }
        }
        return retVal;
    }

    /**
     * Finds the card number of a card owner within the activities of a period.
     * @param cardOwnerName Name of card owner
     * @param startDate Start of the period
     * @param endDate End of the period
     * @return Card number, or the given name if none was found
     */
    @Override
    public String getTextRange(String cardOwnerName, long startDate, long endDate) {
        // Same matching as getTitle, limited to the days returned by getActivitiesBetween; null
        // slots for missing days are skipped.
        String retVal = cardOwnerName;
        boolean notFound = true;
        DescriptorView[] vuCardIWRecords = null;
        // A DownloadException for a range outside the downloadable period is caught, so the name
        // comes back unchanged instead of an error.
        try {
            VuOverviewBlock[] activitiesBlocks = getActivitiesBetween(startDate, endDate);
            VuOverviewBlock activitiesBlock = null;
            for (int j = 0; notFound && (j < activitiesBlocks.length); j++) {
                activitiesBlock = activitiesBlocks[j];
                if (activitiesBlock != null) {
                    vuCardIWRecords = activitiesBlock.getCardIwRecords();
                    for (int i = 0; notFound && (i < vuCardIWRecords.length); i++) {
                        notFound = ((cardOwnerName.indexOf(vuCardIWRecords[i].getFirstName()) == -1) || (cardOwnerName.indexOf(vuCardIWRecords[i].getLastName()) == -1));
                        if (!notFound) {
                            retVal = vuCardIWRecords[i].getFullCardNumber();
                        }
                    }
                }
            }
        } catch (DownloadException ex) {
        }
        return retVal;
    }

    /**
     * Returns activity at the requested time.
     *
     * @param timereal Time of the activity.
     * @return Activity at given time.
     * @throws DownloadException if the time is outside the downloaded period
     */
    @Override
    public VuOverviewBlock getActivityFrom(long timereal) throws DownloadException {
        log.entering(className, "getActivitieFrom", new Long(timereal));
        // The range check needs a loaded overview; without one, any time is looked up directly.
        if (overviewBlock != null ? overviewBlock.isLoaded() : false) {
            if ((timereal < overviewBlock.getMinDownloadablePeriod()) || (timereal > overviewBlock.getMaxDownloadablePeriod())) {
                DownloadException ex = new DownloadException("ACTIVITY_NOT_CONTAINED_IN_DOWNLOAD");
                log.throwing(className, "getActivitieFrom", ex);
                throw ex;
            }
        }
        VuOverviewBlock retVal = null;
        // The lookup is an exact key match, so timereal must be the day key itself; a time in the
        // middle of the day returns null.
        retVal = (VuOverviewBlock) activities.get(new Long(timereal));
        // A block that exists but reports not loaded is treated the same as a missing day.
        if ((retVal != null ? !retVal.isLoaded() : true)) {
            retVal = null;
        }
        log.exiting(className, "getActivitieFrom");
        return retVal;
    }

    /**
     * Return array with activities between start and end date
     * @param startTimeReal Start time
     * @param endTimeReal End time
     * @return Array with activities between start and end date
     * @throws DownloadException if the period is outside the downloaded period
     */
    @Override
    public VuOverviewBlock[] getActivitiesBetween(long startTimeReal, long endTimeReal) throws DownloadException {
        Long[] timerange = new Long[]{new Long(startTimeReal), new Long(endTimeReal)};
        log.entering(className, "getActivitiesBetween", timerange);
        // The whole requested range must lie inside the overview's downloadable period, checked as
        // start against min and end against max.
        if (overviewBlock != null ? overviewBlock.isLoaded() : false) {
            if ((startTimeReal < overviewBlock.getMinDownloadablePeriod()) || (endTimeReal > overviewBlock.getMaxDownloadablePeriod())) {
                DownloadException ex = new DownloadException("ACTIVITY_NOT_CONTAINED_IN_DOWNLOAD");
                log.throwing(className, "getActivitiesBetween", ex);
                throw ex;
            }
        }
        // One slot per day from start to end, with a partial last day truncated: start 0 and end
        // 100000 give 100000/86400 = 1, plus 1, so two slots for keys 0 and 86400.
        int noOfElements = (int) ((endTimeReal - startTimeReal) / SECONDS_PER_DAY);
        noOfElements++;
        VuOverviewBlock[] activityRange = new VuOverviewBlock[noOfElements];
        VuOverviewBlock retVal = null;
        long timereal = startTimeReal;
        // Keys step by exactly 86400 seconds from startTimeReal, so the start must be a day key
        // for any slot to be filled; missing or unloaded days stay null.
        for (int i = 0; i < noOfElements; i++) {
            retVal = (VuOverviewBlock) activities.get(new Long(timereal));
            if ((retVal != null ? !retVal.isLoaded() : true)) {
                retVal = null;
            }
            activityRange[i] = retVal;
            timereal += SECONDS_PER_DAY;
        }
        log.exiting(className, "getActivitiesBetween");
        return activityRange;
    }

    /**
     * Search for activity by driver number.
     * @return Last day of each month that contains activities of the driver
     */
    @Override
    public Collection findByName(String cardNumber) {
        // Returns one Calendar per month containing an activity of the card, or of any card when
        // cardNumber is null or empty, sorted by time in a TreeSet.
        Iterator it;
        VuOverviewBlock activity;
        DescriptorView[] vuCardIwRecords;
        it = activities.values().iterator();
        boolean notFound = true;
        //iterate over activities
        int i;
        long timeReal;
        Calendar cal;
        Hashtable monthGroups = new Hashtable();
        while (it.hasNext()) {
            //get activity
            activity = (VuOverviewBlock) it.next();
            //an empty drivernumber means none has been requested
            if ((cardNumber != null ? cardNumber.length() > 0 : false)) {
                //no match found yet
                vuCardIwRecords = activity.getCardIwRecords();
                //loop for match
                for (i = 0, notFound = true; (notFound && (i < vuCardIwRecords.length)); i++) {
                    notFound = !cardNumber.equals(vuCardIwRecords[i].getCardNumber());
                }
            } else {
                notFound = false;
            }
            if (!notFound) {
                // Day keys are seconds; multiplying by 1000L gives the milliseconds the Calendar
                // needs, in long arithmetic.
                timeReal = activity.getTimeReal() * 1000L;
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(timeReal);
                //get last day of month to get group starttimes
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                // The key is the year and zero-based month, so each month is stored once; a later
                // activity of the same month replaces the Calendar, whose time of day then comes
                // from that activity.
                monthGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH), cal);
            }
        }
        Collection retVal = new TreeSet();
        retVal.addAll(monthGroups.values());
        return retVal;
    }

    /**
     * Find activity by month and number.
     * @param month Activity month
     * @param cardNumber DriverNumber
     * @return Days of the month with activities of the driver
     */
    @Override
    public Collection findByDateAndName(Calendar month, String cardNumber) {
        // Returns a UTC Calendar for each activity of the card (or of every card when the number
        // is empty) whose day lies in the month of month.
        Collection retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only the day field is changed below, so both bounds keep the hour, minute and second of
        // month; a caller passing midnight gets every day key from the first to the last day
        // inclusive.
        cal.setTimeInMillis(month.getTimeInMillis());
        //first day of month
        cal.set(Calendar.DATE, 1);
        calStartValue = cal.getTime().getTime();
        //last day of month
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        calEndValue = cal.getTime().getTime();
        //compare...
        Iterator it = activities.values().iterator();
        VuOverviewBlock activity = null;
        boolean notFound = true;
        //iterate over activities
        DescriptorView[] vuCardIwRecords = null;
        int i = 0;
        long timeReal = 0;
        while (it.hasNext()) {
            //get activity
            activity = (VuOverviewBlock) it.next();
            // The activity day key is converted to milliseconds to compare with the month bounds.
            timeReal = activity.getTimeReal() * 1000L;
            //only activities within the month
            if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
                //an empty drivernumber means none has been requested
                if ((cardNumber != null ? cardNumber.length() > 0 : false)) {
                    //no match found yet
                    vuCardIwRecords = activity.getCardIwRecords();
                    //loop for match
                    for (i = 0, notFound = true; (notFound && (i < vuCardIwRecords.length)); i++) {
                        notFound = !cardNumber.equals(vuCardIwRecords[i].getCardNumber());
                    }
                } else {
                    notFound = false;
                }
                if (!notFound) {
                    cal = new GregorianCalendar();
                    cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                    cal.setTimeInMillis(timeReal);
                    // Each activity has a distinct day key, so every matching day adds its own
                    // Calendar to the sorted set.
                    retVal.add(cal);
                }
            }
        }
        return retVal;
    }

    @Override
    public StopOverviewBlock getAdditionalDataAtVehicleStopBlock() {
        // Returns null when 0x18 was not parsed, where most other block getters return an empty
        // block.
        log.entering(className, "getAddionalDataAtVehicleStopBlock");
        StopOverviewBlock retVal = null;
        if (this.isVehicleStopLoaded()) {
            retVal = additionalVehicleStopBlock;
        }
        log.exiting(className, "getAddionalDataAtVehicleStopBlock");
        return retVal;
    }

    @Override
    public Collection getEventsInRange(long startTimeReal, long endTimeReal) {
        // Vehicle stop records whose timestamp lies within the inclusive range; the bounds are
        // milliseconds and record timestamps are seconds multiplied by 1000.
        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        // Needs 0x18 to have been parsed, since the block is used here without a load check.
        VehicleStopRecord[] records = additionalVehicleStopBlock.getVehicleStopRecords();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
                retVal.add(records[i]);
            }
        }
        return retVal;
    }

    @Override
    public Collection findEventsFrom(Calendar month) {
        // Returns one UTC Calendar per day of the given month that has vehicle stop records,
        // sorted by time.
        Collection retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        // The window runs from day 1 at 00:00:00 to the last day at 23:59:59 in UTC; the
        // milliseconds of month are left as they are.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        //first day at 00:00:00
        cal.set(Calendar.DATE, 1);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        //last day at 23:59:59
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        cal.set(GregorianCalendar.MINUTE, 59);
        cal.set(GregorianCalendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        VehicleStopRecord[] records = additionalVehicleStopBlock.getVehicleStopRecords();
        //group by day
        Hashtable dateGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(timeReal);
                // Keyed by year, zero-based month and day, so several records on one day give one
                // entry holding the exact time of the last record of that day.
                dateGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH) + "/" + cal.get(Calendar.DATE), cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());
        return retVal;
    }

    @Override
    public Collection getAllEvents() {
        // Groups every vehicle stop record by UTC month; each Calendar is moved to the last day of
        // its month but keeps its record's time of day.
        Collection retVal = new TreeSet();
        VehicleStopRecord[] records = additionalVehicleStopBlock.getVehicleStopRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimestamp() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(timeReal);
            //get last day of month to get group starttimes
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            monthGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH), cal);
        }
        retVal.addAll(monthGroups.values());
        return retVal;
    }

    @Override
    public Collection getEventsOn(Calendar month) {
        // Same day grouping as findEventsFrom, applied to the records of the 0x16 input states and
        // odometer block.
        Collection retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        //first day at 00:00:00
        cal.set(Calendar.DATE, 1);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        //last day at 23:59:59
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        cal.set(GregorianCalendar.MINUTE, 59);
        cal.set(GregorianCalendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        // Needs 0x16 to have been parsed, since the block is used without a load check.
        TimestampRecord[] records = inputStatesOdometerBlock.getInputStateRecords();
        //group by day
        Hashtable dateGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH) + "/" + cal.get(Calendar.DATE), cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());
        return retVal;
    }

    @Override
    public RecordListBlock getAdditionalInputStates() {
        log.entering(className, "getAdditionalInputStates");
        // The empty default is built with the current gen1 and is a new object on each call;
        // nothing stores it.
        RecordListBlock retVal = new RecordListBlock(gen1);
        if (this.isAdditionalInputStatesLoaded()) {
            retVal = additionalInputStatesBlock;
        }
        log.exiting(className, "getAdditionalInputStates");
        return retVal;
    }

    /**
     * Returns the additional input states and odometer block, or an empty
     * block if it was not parsed.
     *
     * @return InputStateOverviewBlock
     */
    @Override
    public InputStateOverviewBlock getInputStatesAndOdometerBlock() {
        log.entering(className, "getAdditionalInputStatesAndOdometerBlock");
        // Empty fallback in the current gen1 mode, replaced by the parsed block only when 0x16 is
        // loaded.
        InputStateOverviewBlock retVal = new InputStateOverviewBlock(gen1);
        if (this.isInputStatesAndOdometerLoaded()) {
            retVal = inputStatesOdometerBlock;
        }
        log.exiting(className, "getAdditionalInputStatesAndOdometerBlock");
        return retVal;
    }

    @Override
    public Collection getEventsBetween(long startTimeReal, long endTimeReal) {
        // Records of the 0x16 block whose timestamp, in milliseconds, lies within the inclusive
        // range.
        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        TimestampRecord[] records = inputStatesOdometerBlock.getInputStateRecords();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
                retVal.add(records[i]);
            }
        }
        return retVal;
    }

    @Override
    public Collection getEvents() {
        // Groups the 0x16 records by UTC month, one Calendar per month on its last day.
        Collection retVal = new TreeSet();
        TimestampRecord[] records = inputStatesOdometerBlock.getInputStateRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimestamp() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(timeReal);
            //get last day of month to get group starttimes
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            monthGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH), cal);
        }
        retVal.addAll(monthGroups.values());
        return retVal;
    }

    @Override
    public Collection findEventsBetween(long startTimeReal, long endTimeReal) {
        // Records of the 0x14 additional input states block whose timestamp, in milliseconds, lies
        // within the inclusive range.
        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        TachoRecord[] records = additionalInputStatesBlock.getRecords();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
                retVal.add(records[i]);
            }
        }
        return retVal;
    }

    @Override
    public Collection getEventsSince(Calendar month) {
        // Day grouping within the given month for the 0x14 records, built the same way as
        // getEventsOn.
        Collection retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        //first day at 00:00:00
        cal.set(Calendar.DATE, 1);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        //last day at 23:59:59
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        cal.set(GregorianCalendar.MINUTE, 59);
        cal.set(GregorianCalendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        TachoRecord[] records = additionalInputStatesBlock.getRecords();
        //group by day
        Hashtable dateGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH) + "/" + cal.get(Calendar.DATE), cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());
        return retVal;
    }

    @Override
    public Collection getUnprocessed() {
        // Groups the 0x14 records by UTC month, one Calendar per month on its last day.
        Collection retVal = new TreeSet();
        TachoRecord[] records = additionalInputStatesBlock.getRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimestamp() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(timeReal);
            //get last day of month to get group starttimes
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            monthGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH), cal);
        }
        retVal.addAll(monthGroups.values());
        return retVal;
    }

    @Override
    public VuOverviewBlock[] getAllActivities() throws DownloadException {
        log.entering(className, "getAllActivities");
        // The array is sized to every stored activity and filled in Hashtable order, so its length
        // also counts unloaded days, which appear as null slots.
        Collection col = activities.values();
        Iterator it = col.iterator();
        VuOverviewBlock[] activityRange = new VuOverviewBlock[col.size()];
        VuOverviewBlock retVal = null;
        for (int i = 0; it.hasNext(); i++) {
            retVal = (VuOverviewBlock) it.next();
            if (retVal != null ? !retVal.isLoaded() : true) {
                retVal = null;
            }
            activityRange[i] = retVal;
        }
        log.exiting(className, "getAllActivities");
        return activityRange;
    }

    /**
     * Gets all the full card numbers that are included in the activities,
     * plus "n/a" if there was driving without a card.
     *
     * @return Collection of card numbers
     */
    @Override
    public Collection getDefaultRecords() {
        // Collects the distinct full card numbers of all activities, plus "n/a" when any activity
        // change shows no card inserted, as a TreeSet of strings in natural order.
        Collection retVal = new TreeSet();
        Hashtable cardNumbers = new Hashtable();
        Collection col = activities.values();
        Iterator it = col.iterator();
        VuOverviewBlock activitiesBlock;
        DescriptorView[] vuCardIWRecords;
        TachoStatusView[] activityChangeInfos;
        int i;
        boolean drivingWithoutCardFound = false;
        while (it.hasNext()) {
            activitiesBlock = (VuOverviewBlock) it.next();
            // Once one change without a card has been found, the remaining activities skip that
            // scan, since "n/a" is already stored.
            if (!drivingWithoutCardFound) {
                activityChangeInfos = activitiesBlock.getActivityChangeInfos();
                for (i = 0; !drivingWithoutCardFound && (i < activityChangeInfos.length); i++) {
                    drivingWithoutCardFound = !activityChangeInfos[i].isCardInserted();
                }
                if (drivingWithoutCardFound) {
                    //no driver
                    cardNumbers.put("n/a", "n/a");
                }
            }
            vuCardIWRecords = activitiesBlock.getCardIwRecords();
            for (i = 0; i < vuCardIWRecords.length; i++) {
                cardNumbers.put(vuCardIWRecords[i].getFullCardNumber(), vuCardIWRecords[i].getFullCardNumber());
            }
            // Adding after each activity gives the same final set as adding once at the end,
            // because the TreeSet drops repeats.
            retVal.addAll(cardNumbers.values());
        }
        return retVal;
    }

    @Override
    public TraceOverviewBlock getBufferEntryData() {
        log.entering(className, "getBufferEntryData");
        // Empty 0x15 block in the current mode unless the trace buffer block was parsed.
        TraceOverviewBlock retVal = new TraceOverviewBlock(gen1);
        if (this.isTraceBufferLoaded()) {
            retVal = traceBufferEntryBlock;
        }
        log.exiting(className, "getBufferEntryData");
        return retVal;
    }

    @Override
    public DescriptorView[] getDataFor(Calendar activityDate, String fullCardNumber) {
        Collection cardIwRecords = new TreeSet();
        DescriptorView[] vuCardIWRecords;
        // The calendar's milliseconds divided by 1000 must equal a stored day key exactly;
        // otherwise the result is an empty array.
        long timeReal = activityDate.getTimeInMillis();
        Object activity = activities.get(new Long(timeReal / 1000));
        if (activity != null) {
            vuCardIWRecords = ((VuOverviewBlock) activity).getCardIwRecords();
            for (int i = 0; i < vuCardIWRecords.length; i++) {
                // Only records whose full card number equals the argument are kept; the TreeSet
                // orders them by the records' own ordering before they are copied into the array.
                if (vuCardIWRecords[i].getFullCardNumber().equals(fullCardNumber)) {
                    cardIwRecords.add(vuCardIWRecords[i]);
                }
            }
        }
        DescriptorView[] retVal = new DescriptorView[cardIwRecords.size()];
        Iterator it = cardIwRecords.iterator();
        int i = 0;
        while (it.hasNext()) {
            retVal[i] = (DescriptorView) it.next();
            i++;
        }
        return retVal;
    }

    /**
     * Get name or number of slot owner at specified time.
     *
     * @param activityDate Requested date
     * @param slotNumber Requested slot
     * @param convertToName true = return name; false = return card number
     * @return Name or number of slot owner
     */
    @Override
    public String getDataForType(Calendar activityDate, int slotNumber, boolean convertToName) {
        String retVal = "n/a";
        // The clone keeps the caller's time zone, so the day key is the start of that day in that
        // zone; the millisecond field is not cleared and is dropped by the division by 1000.
        GregorianCalendar gc = (GregorianCalendar) activityDate.clone();
        gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        gc.set(GregorianCalendar.MINUTE, 0);
        gc.set(GregorianCalendar.SECOND, 0);
        // timeReal is the exact instant in seconds, compared against each card's insertion and
        // withdrawal times.
        long timeReal = activityDate.getTimeInMillis() / 1000;
        Object activity = activities.get(new Long(gc.getTimeInMillis() / 1000));
        DescriptorView[] vuCardIWRecords;
        long insertionTime=0;
        long withDrawalTime=0;
        if (activity != null) {
            vuCardIWRecords = ((VuOverviewBlock) activity).getCardIwRecords();
            boolean notFound = true;
            for (int i = 0; notFound && i < vuCardIWRecords.length; i++) {
                // Both times are truncated to the whole minute: an insertion at 1000 becomes 960
                // and a withdrawal at 1100 becomes 1080, so an instant of 970 matches and one of
                // 1080 does not.
                insertionTime = roundToMinute(vuCardIWRecords[i].getInsertionTime(), false);
                withDrawalTime = roundToMinute(vuCardIWRecords[i].getWithdrawalTime(), false);
                if ((timeReal >= insertionTime) && (timeReal < withDrawalTime || withDrawalTime == 4294967295L)) {
                    // Only a card in the requested slot counts; the first matching record ends the
                    // search.
                    if (vuCardIWRecords[i].getSlotNumber() == slotNumber) {
                        notFound = false;
                        if (convertToName) {
                            retVal = vuCardIWRecords[i].getFirstName();
                            retVal += (retVal.length() > 0) ? " " : "";
                            retVal += vuCardIWRecords[i].getLastName();
                        } else {
                            retVal = vuCardIWRecords[i].getCardNumber();
                        }
                    }
                }
            }
        }
        // The result is passed to getLabel, which looks it up as a card number, so a name or "n/a"
        // comes back unchanged unless some card number equals it.
        if (convertToName) {
            retVal = getLabel(retVal);
        }
        return retVal;
    }

    /**
     * Returns the full card numbers of the activity at the given day.
     *
     * @param activityDate Day of the activity
     * @return Collection of card numbers
     */
    @Override
    public Collection getDataAt(Calendar activityDate) {
        // Same collection as getDefaultRecords, but for the single activity whose day key equals
        // activityDate in seconds; an unknown day gives an empty set.
        Collection retVal = new TreeSet();
        Hashtable cardNumbers = new Hashtable();
        long timeReal = activityDate.getTimeInMillis();
        Object activity = activities.get(new Long(timeReal / 1000));
        if (activity != null) {
            VuOverviewBlock activitiesBlock = (VuOverviewBlock) activity;
            DescriptorView[] vuCardIWRecords;
            TachoStatusView[] activityChangeInfos;
            int i;
            boolean drivingWithoutCardFound = false;
            activityChangeInfos = activitiesBlock.getActivityChangeInfos();
            for (int j = 0; !drivingWithoutCardFound && (j < activityChangeInfos.length); j++) {
                drivingWithoutCardFound = !activityChangeInfos[j].isCardInserted();
            }
            if (drivingWithoutCardFound) { //no driver
                cardNumbers.put("n/a", "n/a");
            }
            vuCardIWRecords = activitiesBlock.getCardIwRecords();
            for (i = 0; i < vuCardIWRecords.length; i++) {
                cardNumbers.put(vuCardIWRecords[i].getFullCardNumber(), vuCardIWRecords[i].getFullCardNumber());
            }
            //return a collection of card numbers
            retVal.addAll(cardNumbers.values());
        }
        return retVal;
    }

    /**
     *
     * @return the detailed speed block if parsed, else an empty block
     */
    @Override
    public SpeedBlockSet getDetailedSpeed() {
        log.entering(className, "getDetailedSpeed");
        // Empty 0x04 block in the current mode unless detailed speed was parsed.
        SpeedBlockSet retVal = new SpeedBlockSet(gen1);
        if (this.isDetailedSpeedLoaded()) {
            retVal = detailedSpeedBlock;
        }
        log.exiting(className, "getDetailedSpeed");
        return retVal;
    }

    /**
     * Returns a new copy of the whole buffer on each call.
     */
    protected byte[] getDownloadBytes() {
        return downloadBuffer.toByteArray();
    }

    /**
     *
     * @return the events and faults block if parsed, else an empty block
     */
    @Override
    public EventsAndFaultsBlock getEventsAndFaults() {
        log.entering(className, "getEventsAndFaults");
        // Empty 0x03 block in the current mode unless events and faults were parsed.
        EventsAndFaultsBlock retVal = new EventsAndFaultsBlock(gen1);
        if (this.isEventsAndFaultsLoaded()) {
            retVal = eventsAndFaultsBlock;
        }
        log.exiting(className, "getEventsAndFaults");
        return retVal;
    }

    @Override
    public Exception getLastError() {
        return error;
    }

    @Override
    public HighResBlock getHighResolutionSpeedBlock() {
        log.entering(className, "getHighResolutionSpeedBlock");
        // Empty 0x12 block in the current mode unless high resolution speed was parsed.
        HighResBlock retVal = new HighResBlock(gen1);
        if (this.isHighResolutionSpeedLoaded()) {
            retVal = highResolutionSpeedBlock;
        }
        log.exiting(className, "getHighResolutionSpeedBlock");
        return retVal;
    }

    @Override
    public Collection getFaultsInRange(long startTimeReal, long endTimeReal) {
        // Records of the 0x12 block whose timestamp, in milliseconds, lies within the inclusive
        // range.
        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        SelleNix[] records = highResolutionSpeedBlock.getRecords();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
                retVal.add(records[i]);
            }
        }
        return retVal;
    }

    @Override
    public Collection getForDate(Calendar month) {
        // Day grouping within the given month for the 0x12 records, built the same way as the
        // other month queries.
        Collection retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        //first day at 00:00:00
        cal.set(Calendar.DATE, 1);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        //last day at 23:59:59
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        cal.set(GregorianCalendar.MINUTE, 59);
        cal.set(GregorianCalendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        SelleNix[] records = highResolutionSpeedBlock.getRecords();
        //group by day
        Hashtable dateGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH) + "/" + cal.get(Calendar.DATE), cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());
        return retVal;
    }

    @Override
    public Collection getLongValue() {
        // Groups the 0x12 records by UTC month, one Calendar per month on its last day.
        Collection retVal = new TreeSet();
        SelleNix[] records = highResolutionSpeedBlock.getRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimestamp() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(timeReal);
            //get last day of month to get group starttimes
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            monthGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH), cal);
        }
        retVal.addAll(monthGroups.values());
        return retVal;
    }

    @Override
    public String getNewValue() {
        return version;
    }

    @Override
    public byte[] getBytes() {
        // Same copy as getDownloadBytes.
        return downloadBuffer.toByteArray();
    }

    /**
     * Rebuilds a download from the recorded spans for the given company locks, or returns the
     * whole buffer when there are none.
     */
    @Override
    public byte[] getMassData(CompanyLock[] companyLocks) {
        log.entering(className, "getMassData");
		ByteArrayOutputStream bos = null;
        // The size is only an initial capacity; the result holds just the bytes written below.
        bos = new ByteArrayOutputStream(downloadBuffer.size());
        try {
            // A null or empty lock array copies the whole buffer; otherwise only the overview, the
            // 0x03 to 0x05 blocks and the activity days inside a lock are written, and the 0x82
            // and 0x11 and higher blocks are left out.
            if ((companyLocks == null ? false : companyLocks.length != 0)) {
                // Spans are inclusive, so a span from 10 to 19 writes 19 - 10 + 1 = 10 bytes.
                bos.write(downloadBuffer.toByteArray(), overviewBorders.getStart(), overviewBorders.getEnd() - overviewBorders.getStart() + 1);
                Span blockBorders = null;
                for (int i = 0; i < this.blockBorders.size(); i++) {
                    blockBorders = (Span) this.blockBorders.get(i);
                    bos.write(downloadBuffer.toByteArray(), blockBorders.getStart(), blockBorders.getEnd() - blockBorders.getStart() + 1);
                }
                Enumeration keys = null;
                Long activityDate = null;
                DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                long activityTimeReal = 0;
                long lockInTimeReal = 0;
                long lockOutTimeReal = 0;
                // Days already written, so a day covered by two locks is written once.
                Hashtable processedActivities = new Hashtable();
                // Days are written in the order the locks are given and, within a lock, in
                // Hashtable key order, not sorted by time.
                for (int j = 0; j < companyLocks.length; j++) {
                    CompanyLock companyLock = companyLocks[j];
                    keys = activityBorders.keys();
                    int counter = 0;
                    while (keys.hasMoreElements()) {
                        activityDate = (Long) keys.nextElement();
                        // Comparison is by whole day number, seconds divided by 86400: an activity
                        // at 172800 is day 2, and a lock from 100000 to 200000 covers days 1 to 2,
                        // so it is included.
                        activityTimeReal = activityDate / SECONDS_PER_DAY; //compare by day
                        lockInTimeReal = companyLock.getDownloadStart() / SECONDS_PER_DAY;
                        lockOutTimeReal = companyLock.getDownloadEnd() / SECONDS_PER_DAY;
                        if ((activityTimeReal >= lockInTimeReal) && (activityTimeReal <= lockOutTimeReal)) {
                            // put returns null only for the first insertion of a key, so a day
                            // inside two overlapping locks is written once.
                            if (processedActivities.put(activityDate, activityDate) == null) {
                                counter++;
                                blockBorders = (Span) activityBorders.get(activityDate);
                                bos.write(downloadBuffer.toByteArray(), blockBorders.getStart(), blockBorders.getEnd() - blockBorders.getStart() + 1);
                                log.info("****************************************************************************************************");
                                log.info("LockIn / Activity / Lockout:\t\t" + dateFormat.format(new Date(companyLock.getDownloadStart() * 1000L)) + "\t" + dateFormat.format(new Date(activityDate.longValue() * 1000L)) + "\t" + dateFormat.format(new Date(companyLock.getDownloadEnd() * 1000L)));
                                log.info("StartBorder / EndBorder:\t\t" + Integer.toString(blockBorders.getStart()) + "\t\t" + Integer.toString(blockBorders.getEnd()));
                            }
                        }
                    }
                    System.out.println("Counter: " + counter);
                }
            } else {
                bos.write(downloadBuffer.toByteArray());
            }
        } catch (Exception ex) {
            log.throwing(className, "getMassData", ex);
        }
        log.exiting(className, "getMassData");
        return bos.toByteArray();
    }

    @Override
    public TachoFile getOverview() {
        log.entering(className, "getOverview");
        // Empty overview in the current mode unless an overview was parsed.
        TachoFile retVal = new TachoFile(gen1);
        if (this.isOverviewLoaded()) {
            retVal = overviewBlock;
        }
        log.exiting(className, "getOverview");
        return retVal;
    }

    @Override
    public Collection findInts(long startTimeReal, long endTimeReal) {
        // Records of the 0x13 revolution profiles block whose timestamp, in milliseconds, lies
        // within the inclusive range.
        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        ProfileRecord[] records = revolutionProfilesBlock.getRevolutionProfiles();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
                retVal.add(records[i]);
            }
        }
        return retVal;
    }

    /**
     *
     * @param month The month to retrieve entries for
     * @return a Collection of the days with revolution profiles
     */
    @Override
    public Collection getNewFor(Calendar month) {
        Collection retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        //first day at 00:00:00
        cal.set(Calendar.DATE, 1);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        //last day at 23:59:59
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        cal.set(GregorianCalendar.MINUTE, 59);
        cal.set(GregorianCalendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        // Needs 0x13 to have been parsed, since the block is used without a load check.
        ProfileRecord[] records = revolutionProfilesBlock.getRevolutionProfiles();
        //group by day
        Hashtable dateGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimestamp() * 1000L;
            if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH) + "/" + cal.get(Calendar.DATE), cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());
        return retVal;
    }

    @Override
    public Collection getByteValue() {
        // Groups the 0x13 records by UTC month, one Calendar per month on its last day.
        Collection retVal = new TreeSet();
        ProfileRecord[] records = revolutionProfilesBlock.getRevolutionProfiles();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimestamp() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(timeReal);
            //get last day of month to get group starttimes
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            monthGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH), cal);
        }
        retVal.addAll(monthGroups.values());
        return retVal;
    }

    @Override
    public OverviewBlockParser getRevolutionProfilesBlock() {
        log.entering(className, "getRevolutionProfilesBlock");
        // Empty 0x13 block in the current mode unless revolution profiles were parsed.
        OverviewBlockParser retVal = new OverviewBlockParser(gen1);
        if (this.isRevolutionProfilesLoaded()) {
            retVal = revolutionProfilesBlock;
        }
        log.exiting(className, "getRevolutionProfilesBlock");
        return retVal;
    }

    @Override
    public VuOverviewParser getSevenDaysSpeedRecordingBlock() {
        log.entering(className, "getSevenDaysSpeedRecordingBlock");
        // Empty 0x19 block in the current mode unless seven day speed was parsed.
        VuOverviewParser retVal = new VuOverviewParser(gen1);
        if (this.isSevenDaySpeedLoaded()) {
            retVal = sevenDaysSpeedBlock;
        }
        log.exiting(className, "getSevenDaysSpeedRecordingBlock");
        return retVal;
    }

    @Override
    public Collection getDurations(long startTimeReal, long endTimeReal) {
        // Speed profile records are filtered by their start time, not a timestamp, in milliseconds
        // within the inclusive range.
        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        SpeedProfileRecord[] records = speedProfilesBlock.getRecords();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getStartTime() * 1000L;
            if ((timeReal >= startTimeReal) && (timeReal <= endTimeReal)) {
                retVal.add(records[i]);
            }
        }
        return retVal;
    }

    @Override
    public Collection getTry(Calendar month) {
        // Day grouping within the given month for the 0x11 speed profile records, using their
        // start time.
        Collection retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        //first day at 00:00:00
        cal.set(Calendar.DATE, 1);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        //last day at 23:59:59
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        cal.set(GregorianCalendar.MINUTE, 59);
        cal.set(GregorianCalendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        SpeedProfileRecord[] records = speedProfilesBlock.getRecords();
        //group by day
        Hashtable dateGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getStartTime() * 1000L;
            if ((timeReal >= calStartValue) && (timeReal <= calEndValue)) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH) + "/" + cal.get(Calendar.DATE), cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());
        return retVal;
    }

    @Override
    public Collection getRemaining() {
        // Groups the 0x11 records by the UTC month of their start time, one Calendar per month on
        // its last day.
        Collection retVal = new TreeSet();
        SpeedProfileRecord[] records = speedProfilesBlock.getRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getStartTime() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(timeReal);
            //get last day of month to get group starttimes
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            monthGroups.put(Integer.toString(cal.get(GregorianCalendar.YEAR)) + "/" + cal.get(GregorianCalendar.MONTH), cal);
        }
        retVal.addAll(monthGroups.values());
        return retVal;
    }

    @Override
    public SpeedProfileBlock getSpeedProfilesBlock() {
        log.entering(className, "getSpeedProfilesBlock");
        // Empty 0x11 block in the current mode unless speed profiles were parsed.
        SpeedProfileBlock retVal = new SpeedProfileBlock(gen1);
        if (this.isSpeedProfilesLoaded()) {
            retVal = speedProfilesBlock;
        }
        log.exiting(className, "getSpeedProfilesBlock");
        return retVal;
    }

    @Override
    public TachoOverviewBlock getTechnicalData() {
        log.entering(className, "getTechnicalData");
        // Empty 0x05 block in the current mode unless technical data was parsed.
        TachoOverviewBlock retVal = new TachoOverviewBlock(gen1);
        if (this.isTechnicalDataLoaded()) {
            retVal = technicalDataBlock;
        }
        log.exiting(className, "getTechnicalData");
        return retVal;
    }

    /**
     * Returns true if activities (0x02) were processed.
     */
    @Override
    public boolean hasActivities() {
        // Counts stored activity blocks without checking isLoaded, unlike the lookup methods that
        // null out unloaded days.
        return (activities != null) && (activities.values().size() > 0);
    }

    /**
     * Returns true if block 0x18 processed.
     */
    @Override
    public boolean isVehicleStopLoaded() {
        // Each load check is null-safe, so a block that was never parsed, or was cleared by reset,
        // reads as not loaded.
        return (additionalVehicleStopBlock != null ? additionalVehicleStopBlock.isLoaded() : false);
    }

    /**
     * Returns true if block 0x16 processed.
     */
    @Override
    public boolean isInputStatesAndOdometerLoaded() {
        return (inputStatesOdometerBlock != null ? inputStatesOdometerBlock.isLoaded() : false);
    }

    /**
     * Returns true if block 0x14 processed.
     */
    @Override
    public boolean isAdditionalInputStatesLoaded() {
        return (additionalInputStatesBlock != null ? additionalInputStatesBlock.isLoaded() : false);
    }

    /**
     * Returns true if the blocks 0x01 to 0x05 were processed.
     */
    @Override
    public boolean areStandardBlocksLoaded() {
        // The overview can come from either 0x01 or 0x81, since both are stored in overviewBlock.
        return isOverviewLoaded() &&  //0x01
            hasActivities() &&  //0x02
            isDetailedSpeedLoaded() &&  //0x04
            isEventsAndFaultsLoaded() &&  //0x03
            isTechnicalDataLoaded();  //0x05
    }

    /**
     * Returns true if some blocks processed.
     */
    @Override
    public boolean isAnyStandardBlockLoaded() {
        return (isOverviewLoaded() ||  //0x01
            hasActivities() ||  //0x02
            isDetailedSpeedLoaded() ||  //0x04
            isEventsAndFaultsLoaded() ||  //0x03
            isTechnicalDataLoaded()  //0x05
            );
    }

    /**
     * Returns true if block 0x15 processed.
     */
    @Override
    public boolean isTraceBufferLoaded() {
        return (traceBufferEntryBlock != null ? traceBufferEntryBlock.isLoaded() : false);
    }

    /**
     * Returns true if block 0x04 processed.
     */
    @Override
    public boolean isDetailedSpeedLoaded() {
        return (detailedSpeedBlock != null ? detailedSpeedBlock.isLoaded() : false);
    }

    /**
     *
     * @return true if download data is present
     */
    @Override
    public boolean hasDownloadData(){
        return downloadBuffer.size() > 0;
    }

    /**
     * Returns true if block 0x03 processed.
     */
    @Override
    public boolean isEventsAndFaultsLoaded() {
        return (eventsAndFaultsBlock != null ? eventsAndFaultsBlock.isLoaded() : false);
    }

    /**
     * Returns true if block 0x12 processed.
     */
    @Override
    public boolean isHighResolutionSpeedLoaded() {
        return (highResolutionSpeedBlock != null ? highResolutionSpeedBlock.isLoaded() : false);
    }

    /**
     *
     * @return true if download data is present and some blocks were processed
     */
    @Override
    public boolean hasParsedData() {
        // False for a non-empty buffer that holds only extended blocks, because only the standard
        // blocks are checked.
        return (downloadBuffer.size() > 0) && isAnyStandardBlockLoaded();
    }

    /**
     * Returns true if block 0x01 processed but not the other.
     */
    @Override
    public boolean isOverviewOnly() {
        return (isOverviewLoaded() && //0x01
                !hasActivities() && //0x02
                !isDetailedSpeedLoaded() && //0x04
                !isEventsAndFaultsLoaded() && //0x03
                !isTechnicalDataLoaded() //0x05
                );
    }

    /**
     * Returns true if the overview was processed but none of the blocks 0x11 to 0x19.
     */
    @Override
    public boolean isOverviewWithoutExtendedBlocks() {
        // The extended set is the eight blocks listed in isAnyExtendedBlockLoaded, which does not
        // include the 0x1A to 0x1C blocks that are only skipped.
        return isOverviewLoaded() && !isAnyExtendedBlockLoaded();
    }

    /**
     * Returns true if the overview block was processed.
     */
    @Override
    public boolean isOverviewLoaded() {
        return (overviewBlock != null ? overviewBlock.isLoaded() : false);
    }

    /**
     * Returns true if block 0x13 processed.
     */
    @Override
    public boolean isRevolutionProfilesLoaded() {
        return (revolutionProfilesBlock != null ? revolutionProfilesBlock.isLoaded() : false);
    }

    /**
     * Returns true if block 0x19 processed.
     */
    @Override
    public boolean isSevenDaySpeedLoaded() {
        return (sevenDaysSpeedBlock != null ? sevenDaysSpeedBlock.isLoaded() : false);
    }

    /**
     * Returns true if block 0x11 processed.
     */
    @Override
    public boolean isSpeedProfilesLoaded() {
        return (speedProfilesBlock != null ? speedProfilesBlock.isLoaded() : false);
    }

    /**
     * Returns true if some blocks processed.
     */
    @Override
    public boolean isAnyExtendedBlockLoaded(){
        return (isTraceBufferLoaded() || //0x15
                isAdditionalInputStatesLoaded() || //0x14
                isHighResolutionSpeedLoaded() || //0x12
                isRevolutionProfilesLoaded() || //0x13
                isSpeedProfilesLoaded() || //0x11
                isVehicleStopLoaded() || //0x18
                isInputStatesAndOdometerLoaded() || //0x16
                isSevenDaySpeedLoaded()); //0x19
    }

    /**
     * Returns true if block 0x05 processed.
     */
    @Override
    public boolean isTechnicalDataLoaded() {
        return (technicalDataBlock != null ? technicalDataBlock.isLoaded() : false);
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    public boolean hasFinished() {
        return finished;
    }

    /**
     *
     * @return value of parsed
     */
    @Override
    public boolean isParsed() {
        return parsed;
    }

    @Override
    public boolean hasError(){
        // True when run recorded an exception; clearError or reset sets it back to false.
        return error != null;
    }

    /**
     * Truncates toward zero to a multiple of offset: 1000 with offset 60 gives 960, -1000 gives
     * -960 because % keeps the sign, and an offset of 0 throws ArithmeticException.
     */
    protected long roundToOffset(long timeValue, long offset){
        return timeValue - (timeValue%offset);
    }
    
    /**
     * Parse raw data.
     * @throws TachoParseException if the data cannot be parsed
     */
    protected void parseMassData() throws TachoParseException {
        // Parses the current buffer contents; parsed becomes true only if parseData finishes
        // without throwing.
        log.entering(className, "parseMassData");
        parseData(downloadBuffer.toByteArray());
        parsed = true;
        log.exiting(className, "parseMassData");
    }

    /* get the length of a block
     */
    private int getBlockLength(byte[] data,int pos) {
        // Reads the length field at pos+1 and returns the bytes of tag, length field and value
        // together: below 0x80 the byte is the length itself, 0x81 takes one more byte, and 0x82
        // takes two big-endian bytes, so 0x82 0x01 0x02 gives 4 + 258 = 262.
        if((data[pos+1]&0xff)<0x80) {
            return 2+data[pos+1];
        }
        if((data[pos+1]&0xff)==0x81 && pos+2<data.length) {
            return 3+(data[pos+2]&0xff);
        }
        if((data[pos+1]&0xff)==0x82 && pos+3<data.length) {
            return 4+((data[pos+2]&0xff)<<8)+(data[pos+3]&0xff);
        }
        // Any other length form gives 0, as does 0x81 or 0x82 when its length bytes run past the
        // end of data.
        return 0;
    }

    /* make sure that len bytes are present at pos
     */
    private void checkAvailable(byte[] data, int pos, long len) throws TachoParseException {
        // Checks the end in long arithmetic against data.length - pos, so a large len cannot wrap
        // around, and rejects negative positions and lengths.
        if (pos < 0 || len < 0 || len > (long) data.length - pos) {
            TachoParseException ex = new TachoParseException("PARSING_ERROR_DL");
            log.throwing(className, "parseMassData", ex);
            throw ex;
        }
    }

    protected void parseData(byte[] data) throws TachoParseException {
        int position = 0;
        int startBorder=0;
        int trep=0;
        // A null array parses nothing; otherwise each pass handles one block and moves position to
        // the byte after it.
        while (( data!=null) && (position < data.length )) {
            // Every block must start with the 0x76 marker; since 0x76 is below 0x80, the signed
            // byte compares directly.
            if (data[position] == 0x76) {
                startBorder = position;
                checkAvailable(data, position, 2);
                // The TREP byte is read unsigned so that 0x81 and 0x82 match their int case
                // labels.
                trep = ByteUtils.unsignedByte(data[position+1]);
                switch(trep) {
                    case TREP_OVERVIEW_LEGACY : {
                        log.info("ID_OVERVIEW at position" + Integer.toString(startBorder));

                        // gen1 is set before the block is built, so this overview and every later
                        // block parse in this mode.
                        gen1=true;

                        overviewBlock = new TachoFile(gen1);
                        position = overviewBlock.parseOverview(data, position);

                        // An empty signature marks the download for gen2Flag, which makes a
                        // following 0x81 block be stored raw below.
                        if(overviewBlock.isSignatureEmpty())
                            gen2Flag=true;

                        // Both overview kinds are recorded with TREP_OVERVIEW; the end is
                        // inclusive, one before the returned position.
                        overviewBorders = new Span(startBorder, position - 1, TREP_OVERVIEW);
                        break;
                    }
                    case TREP_OVERVIEW_SIGNED : {
                        if(gen2Flag) {
                            //keep the raw block
                            checkAvailable(data, position+2, 2);
                            // The length is read at the byte after SID and TREP: for a short
                            // length 0x10 at offset 103 it is 18, so bytes 102 to 119 are copied
                            // and the next block starts at 120.
                            int len=getBlockLength(data,position+2);
                            checkAvailable(data, position+2, len);
                            unknownData1 = new byte[len];
                            System.arraycopy(data,position+2,unknownData1,0,len);
                            position+=len+2;
                            break;
                        }
                        log.info("ID_OVERVIEW at position" + Integer.toString(startBorder));

                        // Clearing gen1 switches every later block, and the empty getter defaults,
                        // to the other mode.
                        gen1=false;

                        overviewBlock = new OverviewBlock(gen1);
                        position = overviewBlock.parseOverview(data, position);

                        overviewBorders = new Span(startBorder, position - 1, TREP_OVERVIEW);
                        break;
                    }
                    case TREP_CERTIFICATE : {
                        // Stored raw with no span, so getMassData never writes this block.
                        checkAvailable(data, position+2, 2);
                        int len=getBlockLength(data,position+2);
                        checkAvailable(data, position+2, len);
                        unknownData2 = new byte[len];
                        System.arraycopy(data,position+2,unknownData2,0,len);
                        position+=len+2;
                        break;
                    }
                    case TREP_ACTIVITIES : {
                        log.info("ID_ACTIVITIES at position" + Integer.toString(startBorder));
                        // The activity gives its own day key, used for both activities and
                        // activityBorders.
                        VuOverviewBlock activity = new VuOverviewBlock(gen1);
                        position = activity.parse(data, position);
                        activities.put(new Long(activity.getTimeReal()), activity);
                        // The span is stored under the same key as the activity so getMassData can
                        // copy the raw bytes of each day.
                        activityBorders.put(new Long(activity.getTimeReal()), new Span(startBorder, position - 1, TREP_ACTIVITIES));
                        break;
                    }
                    case TREP_EVENTS_AND_FAULTS : {
                        log.info("ID_EVENTS_AND_FAULTS at position" + Integer.toString(startBorder));
                        eventsAndFaultsBlock = new EventsAndFaultsBlock(gen1);
                        // Each parser starts at the 0x76 marker and returns the position just
                        // after its block.
                        position = eventsAndFaultsBlock.parse(data, position);
                        // Blocks 0x03 to 0x05 go into blockBorders, which getMassData always
                        // copies after the overview when company locks are given.
                        blockBorders.add(new Span(startBorder, position - 1, TREP_EVENTS_AND_FAULTS));
                        break;
                    }
                    case TREP_DETAILED_SPEED : {
                        log.info("ID_DETAILED_SPEED at position" + Integer.toString(startBorder));
                        detailedSpeedBlock = new SpeedBlockSet(gen1);
                        position = detailedSpeedBlock.parseSpeedBlocks(data, position);
                        blockBorders.add(new Span(startBorder, position - 1, TREP_DETAILED_SPEED));
                        break;
                    }
                    case TREP_TECHNICAL_DATA : {
                        log.info("ID_TECHNICAL_DATA at position" + Integer.toString(startBorder));
                        technicalDataBlock = new TachoOverviewBlock(gen1);
                        position = technicalDataBlock.parseOverview(data, position);
                        blockBorders.add(new Span(startBorder, position - 1, TREP_TECHNICAL_DATA));
                        break;
                    }
                    case TREP_SPEED_PROFILES : {
                        log.info("ID_DATA_SPEED_PROFILES at position" + Integer.toString(startBorder));
                        speedProfilesBlock = new SpeedProfileBlock(gen1);
                        position = speedProfilesBlock.parseRecords(data, position);
                        // Blocks 0x11 and up go into extraBorders; getMassData never copies them.
                        extraBorders.add(new Span(startBorder, position - 1, TREP_SPEED_PROFILES));
                        break;
                    }
                    case TREP_HIGH_RESOLUTION_SPEED : {
                        log.info("ID_HIGH_RESOLUTION_SPEED at position" + Integer.toString(startBorder));
                        highResolutionSpeedBlock = new HighResBlock(gen1);
                        position = highResolutionSpeedBlock.parse(data, position);
                        extraBorders.add(new Span(startBorder, position - 1, TREP_HIGH_RESOLUTION_SPEED));
                        break;
                    }
                    case TREP_REVOLUTION_PROFILES : {
                        log.info("ID_DATA_REVOLUTION_PROFILES at position" + Integer.toString(startBorder));
                        revolutionProfilesBlock = new OverviewBlockParser(gen1);
                        position = revolutionProfilesBlock.parseOverview(data, position);
                        extraBorders.add(new Span(startBorder, position - 1, TREP_REVOLUTION_PROFILES));
                        break;
                    }
                    case TREP_ADDITIONAL_INPUT_STATES : {
                        log.info("ID_ADDITIONAL_INPUT_STATES at position" + Integer.toString(startBorder));
                        additionalInputStatesBlock = new RecordListBlock(gen1);
                        position = additionalInputStatesBlock.parseRecords(data, position);
                        extraBorders.add(new Span(startBorder, position - 1, TREP_ADDITIONAL_INPUT_STATES));
                        break;
                    }
                    case TREP_TRACE_BUFFER_ENTRY : {
                        log.info("ID_TRACE_BUFFER_ENTRY at position" + Integer.toString(startBorder));
                        traceBufferEntryBlock = new TraceOverviewBlock(gen1);
                        position = traceBufferEntryBlock.parse(data, position);
                        extraBorders.add(new Span(startBorder, position - 1, TREP_TRACE_BUFFER_ENTRY));
                        break;
                    }
                    case TREP_INPUT_STATES_ODOMETER : {
                        log.info("ID_ADDITIONAL_INPUT_STATES_AND_ODOMETER_VALUE at position" + Integer.toString(startBorder));
                        inputStatesOdometerBlock = new InputStateOverviewBlock(gen1);
                        position = inputStatesOdometerBlock.parse(data, position);
                        extraBorders.add(new Span(startBorder, position - 1, TREP_INPUT_STATES_ODOMETER));
                        break;
                    }
                    case TREP_VEHICLE_STOP_DATA : {
                        log.info("ID_ADDITIONAL_DATA_AT_VEHICLE_STOP at position" + Integer.toString(startBorder));
                        additionalVehicleStopBlock = new StopOverviewBlock(gen1);
                        position = additionalVehicleStopBlock.parse(data, position);
                        extraBorders.add(new Span(startBorder, position - 1, TREP_VEHICLE_STOP_DATA));
                        break;
                    }
                    case TREP_SEVEN_DAY_SPEED : {
                        log.info("ID_SEVEN_DAY_SPEED_RECORDING at position" + Integer.toString(startBorder));
                        sevenDaysSpeedBlock = new VuOverviewParser(gen1);
                        position = sevenDaysSpeedBlock.parseSpeedBlocks(data, position);
                        extraBorders.add(new Span(startBorder, position - 1, TREP_SEVEN_DAY_SPEED));
                        break;
                    }
                    // After SID and TREP, five groups follow, each a count byte and that many
                    // 16-byte entries: a count of 2 skips 1 + 32 = 33 bytes.
                    case TREP_26 : {
                        position+=2;
                        for(int k=0;k<5;k++) {
                            checkAvailable(data, position, 1);
                            int num=data[position]&0xff;
                            position+=1+num*16;
                        }
                        break;
                    }
                    case TREP_27 : {
                        // Reads a count byte and that many two-byte entries, adding up their
                        // second bytes as the length of one record, then a big-endian record
                        // count, and skips count times length bytes.
                        position+=2;
                        int len=0;
                        checkAvailable(data, position, 1);
                        int num=(data[position]&0xff); position++;
                        checkAvailable(data, position, 2L*num);
                        for(int k=0;k<num;k++) {
                            // For entries whose second bytes are 3 and 5, one record is 8 bytes
                            // long; a record count of 4 then skips 32 bytes.
                            len+=(data[position+1]&0xff);
                            position+=2;
                        }
                        checkAvailable(data, position, 2);
                        num=((data[position]&0xff)<<8)|(data[position+1]&0xff); position+=2;
                        // The skip is computed in long and capped at data.length, so an oversized
                        // count ends the loop instead of wrapping the position.
                        position=(int) Math.min((long) position + (long) num*len, (long) data.length);

                        break;
                    }
                    case TREP_28 : {
                        // After SID and TREP, a count byte and that many 6-byte entries are
                        // skipped: a count of 3 moves 1 + 18 bytes.
                        position+=2;
                        checkAvailable(data, position, 1);
                        int num=data[position]&0xff;
                        position+=1+num*6;
                        break;
                    }
                    // Any other TREP stops parsing with an exception; blocks parsed before it stay
                    // stored.
                    default : {
                        TachoParseException ex = new TachoParseException("Unknown TREP" + trep + " at position " + position);
                        log.throwing(className, "parseMassData", ex);
                        throw ex;
                    }
                }
            } else {
                // A byte other than 0x76 where a block should start ends parsing with
                // PARSING_ERROR_DL.
                log.warning("SID 0x76 expected!");
                log.warning("Error at position " + position);
                TachoParseException ex = new TachoParseException("PARSING_ERROR_DL");
                log.throwing(className, "parseMassData", ex);
                throw ex;
            }
        }
    }

    /**
     * Truncates a time in seconds to the full minute, optionally adding one minute.
     */
    private long roundToMinute(long timeReal, boolean roundUp) {
        // Works in UTC and clears only the seconds: 1000 becomes 960, and with roundUp it becomes
        // 1020.
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gc.setTimeInMillis(timeReal * 1000);
        //reset seconds
        gc.set(GregorianCalendar.SECOND, 0);
        if (roundUp){
            gc.add(Calendar.MINUTE, 1);
        }
        return gc.getTimeInMillis() / 1000;
    }

    /**
     * Clear all parsed data.
     */
    @Override
    public void reset() {
        log.entering(className, "reset");
        // Resets every parsed block, the raw buffer, gen2Flag and activityBorders, but not gen1 or
        // the raw 0x81 and 0x82 bytes, which keep their values from earlier parses.
        overviewBorders = null;
        // Once cleared, the spans no longer point into the buffer, which is also emptied below.
        activityBorders.clear();
        gen2Flag = false;
        blockBorders.clear();
        otherBorders.clear();
        extraBorders.clear();
        overviewBlock = null;
        activities.clear();
        detailedSpeedBlock = null;
        eventsAndFaultsBlock = null;
        technicalDataBlock = null;
        additionalInputStatesBlock = null;
        additionalVehicleStopBlock = null;
        inputStatesOdometerBlock = null;
        highResolutionSpeedBlock = null;
        revolutionProfilesBlock = null;
        speedProfilesBlock = null;
        traceBufferEntryBlock = null;
        sevenDaysSpeedBlock = null;
        // The buffer is emptied in place, so hasDownloadData turns false until bytes are appended
        // again.
        downloadBuffer.reset();
        parsed = false;
        error = null;
        log.exiting(className, "reset");
    }

    /**
     * Run the download.
     *
     * @see Thread
     */
    @Override
    public void run() {
        // Thread entry point: the work is done by save, and its exception is stored instead of
        // thrown, so another thread sees failure only through hasError and getLastError.
        log.entering(className, "run");
        try {
            save();
        } catch (Exception ex) {
            error = ex;
        }
        log.exiting(className, "run");
    }
    
    protected void appendDownloadData(byte[] data) {
        log.entering(className, "setDownloadData");
        
        // A null array is ignored and leaves parsed unchanged.
        if(data==null)
            return;
        
        try {
            // Writing to a ByteArrayOutputStream grows the buffer in memory; the catch only
            // satisfies the IOException that OutputStream.write declares.
            downloadBuffer.write(data);
        } catch (IOException ex) {
        }

        // New bytes have not been parsed yet, while blocks from earlier parses stay stored until
        // reset.
        parsed = false;

        log.exiting(className, "setDownloadData");
    }

    @Override
    public boolean isEuTachograph(){
        // A 0x01 overview with a signature gives true; a 0x01 with an empty signature, or a 0x81
        // overview, gives false.
        return gen1 && !gen2Flag;
    }

    @Override
    public boolean isRussianTachograph(){
        // Exact negation of isEuTachograph.
        return !gen1 || gen2Flag;
    }
    
    /**
     * Implemented by subclasses; this class never calls it.
     */
    @Override
    public abstract void setContent(String type, ByteArrayOutputStream bos);
}
