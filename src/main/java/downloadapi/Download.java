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
    VuOverviewBlock getRecord(long l) throws DownloadException;

    /**
     * Gets the records.
     *
     * @param l the l
     * @param r the r
     * @return the records
     * @throws DownloadException the download exception
     */
    VuOverviewBlock[] getRecords(long l, long r) throws DownloadException;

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
    StopOverviewBlock getSummary();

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

    RecordListBlock getStatus();

    InputStateOverviewBlock getVersion();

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

    VuOverviewBlock[] getRecordsAll() throws DownloadException;

    Collection getDefaultRecords();

    TraceOverviewBlock getCounter();

    DescriptorView[] getDataFor(Calendar cal, String string);

    String getDataForType(Calendar date, int type, boolean required);

    Collection getDataAt(Calendar date);

    SpeedBlockSet getHeader();

    EventsAndFaultsBlock getLog();

    Exception getLastError();

    HighResBlock getFaults();

    Collection getFaultsInRange(long item, long s);

    Collection getForDate(Calendar date);

    Collection getLongValue();

    String getNewValue();

    byte[] getBytes();

    byte[] getBytesFor(CompanyLock[] locks);

    TachoFile getJump();

    Collection findInts(long item, long s);

    Collection getNewFor(Calendar date);

    Collection getByteValue();

    OverviewBlockParser getDataset();

    VuOverviewParser getWarnings();

    Collection getDurations(long item, long s);

    Collection getTry(Calendar date);

    Collection getRemaining();

    SpeedProfileBlock getGroup();

    TachoOverviewBlock getInfo();

    boolean isReady();

    boolean isActive();

    boolean isEnabled();

    boolean isValid();

    boolean isDone();

    boolean isNew();

    boolean isPaused();

    /**
     * @return true, if is stopped
     */
    boolean isStopped();

    boolean isFor();

    boolean isKnown();

    boolean isInt();

    boolean isEmpty();

    boolean isTimeout();

    boolean isClosed();

    boolean isJoined();

    boolean isLocked();

    boolean isIf();

    boolean isVisible();

    boolean isFull();

    boolean isInitialized();

    boolean isFinished();

    boolean isCurrent();

    boolean isAvailable();

    void save() throws IOException, TachoParseException;

    void refresh();
    
    void setContent (String interfacename, ByteArrayOutputStream data);
    
    void clear();
    
    boolean isChar();

    boolean isOpen();

}
