package downloadapi;

import app.tacho.CompanyLock;
import app.tacho.TachoFile;
import app.tacho.events.EventsAndFaultsBlock;
import app.highres.HighResBlock;
import app.profile.SpeedProfileBlock;
import app.valrotix.model.TachoOverviewBlock;
import app.vu.VuOverviewBlock;
import data.speed.SpeedBlockSet;
import view.DescriptorView;
import overview2.OverviewBlockParser;
import parse.errors.TachoParseException;
import tacho.inputstate.InputStateOverviewBlock;
import tacho.list.RecordListBlock;
import tacho.overview.VuOverviewParser;
import tacho.stops.StopOverviewBlock;
import tacho.trace.TraceOverviewBlock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;

/**
 * The Interface Download.
 */
public interface Download extends Runnable {

    /**
     * Gets the label.
     *
     * @param s the s
     * @return the label
     */
    String getLabel(String s);

    /**
     * Gets the formatted label.
     *
     * @param vu the vu
     * @param b the b
     * @return the formatted label
     */
    String getFormattedLabel(String vu, boolean b);

    /**
     * Gets the title.
     *
     * @param key the key
     * @return the title
     */
    String getTitle(String key);

    /**
     * Gets the text range.
     *
     * @param key the key
     * @param l the l
     * @param r the r
     * @return the text range
     */
    String getTextRange(final String key, final long l, final long r);

    /**
     * Gets the record.
     *
     * @param l the l
     * @return the record
     * @throws DownloadException the download exception
     */
    VuOverviewBlock getActivityFrom(long l) throws DownloadException;

    /**
     * Gets the records.
     *
     * @param l the l
     * @param r the r
     * @return the records
     * @throws DownloadException the download exception
     */
    VuOverviewBlock[] getActivitiesBetween(long l, long r) throws DownloadException;

    /**
     * Find by name.
     *
     * @param name the name
     * @return the collection
     */
    Collection findByName(String name);

    /**
     * Find by date and name.
     *
     * @param value the value
     * @param name the name
     * @return the collection
     */
    Collection findByDateAndName(Calendar value, String name);

    /**
     * Gets the summary.
     *
     * @return the summary
     */
    StopOverviewBlock getAdditionalDataAtVehicleStopBlock();

    /**
     * Gets the events in range.
     *
     * @param l the l
     * @param r the r
     * @return the events in range
     */
    Collection getEventsInRange(long l, long r);

    Collection findEventsFrom(Calendar end);

    Collection getAllEvents();

    Collection getEventsOn(Calendar cal);

    RecordListBlock getAdditionalInputStates();

    InputStateOverviewBlock getInputStatesAndOdometerBlock();

    Collection getEventsBetween(long item, long delta);

    /**
     * @return the events
     */
    Collection getEvents();

    /**
     * Find events between.
     *
     * @param item the item
     * @param s the s
     * @return the collection
     */
    Collection findEventsBetween(long item, long s);

    Collection getEventsSince(Calendar cal);

    Collection getUnprocessed();

    /**
     * Unlike most getters here, activity access reports failure through the checked
     * DownloadException.
     */
    VuOverviewBlock[] getAllActivities() throws DownloadException;

    Collection getDefaultRecords();

    TraceOverviewBlock getBufferEntryData();

    DescriptorView[] getDataFor(Calendar cal, String string);

    String getDataForType(Calendar date, int type, boolean required);

    Collection getDataAt(Calendar date);

    SpeedBlockSet getDetailedSpeed();

    EventsAndFaultsBlock getEventsAndFaults();

    /**
     * Errors are returned as a value here. Runnable.run, which this interface inherits, cannot
     * throw checked exceptions.
     */
    Exception getLastError();

    HighResBlock getHighResolutionSpeedBlock();

    Collection getFaultsInRange(long item, long s);

    Collection getForDate(Calendar date);

    Collection getLongValue();

    String getNewValue();

    byte[] getBytes();

    byte[] getMassData(CompanyLock[] locks);

    TachoFile getOverview();

    Collection findInts(long item, long s);

    Collection getNewFor(Calendar date);

    Collection getByteValue();

    OverviewBlockParser getRevolutionProfilesBlock();

    VuOverviewParser getSevenDaysSpeedRecordingBlock();

    Collection getDurations(long item, long s);

    Collection getTry(Calendar date);

    Collection getRemaining();

    SpeedProfileBlock getSpeedProfilesBlock();

    TachoOverviewBlock getTechnicalData();

    boolean hasActivities();

    boolean isVehicleStopLoaded();

    boolean isInputStatesAndOdometerLoaded();

    boolean isAdditionalInputStatesLoaded();

    boolean areStandardBlocksLoaded();

    boolean isAnyStandardBlockLoaded();

    boolean isTraceBufferLoaded();

    /**
     * @return true, if the detailed speed block was processed
     */
    boolean isDetailedSpeedLoaded();

    boolean hasDownloadData();

    boolean isEventsAndFaultsLoaded();

    boolean isHighResolutionSpeedLoaded();

    boolean hasParsedData();

    boolean isOverviewOnly();

    boolean isOverviewWithoutExtendedBlocks();

    boolean isOverviewLoaded();

    boolean isRevolutionProfilesLoaded();

    boolean isSevenDaySpeedLoaded();

    boolean isSpeedProfilesLoaded();

    boolean isAnyExtendedBlockLoaded();

    boolean isTechnicalDataLoaded();

    boolean isFinished();

    boolean isParsed();

    boolean hasError();

    /**
     * DownloadData implements this by appending its stream contents and then parsing them. Parse
     * failures surface as TachoParseException.
     */
    void save() throws IOException, TachoParseException;

    void reset();
    
    /**
     * Replaces both the label and the stream. DownloadData keeps the given stream object itself,
     * so the caller still shares it.
     */
    void setContent (String interfacename, ByteArrayOutputStream data);
    
    /**
     * In DownloadData this resets the current stream in place and leaves the label untouched.
     */
    void clear();
    
    boolean isEuTachograph();

    boolean isRussianTachograph();

}
