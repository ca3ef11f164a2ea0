/*
 * Shows per-day speed statistics and a speed chart for a download on a statistics panel and
 * exports them as a Jasper report. Construction loads the speed block array when detailed speed is
 * loaded, builds the export file name and, through refresh, gives the date combo box an
 * ActivityDateModel spanning the daily boundaries, selects the last day and computes that day's
 * average speed, driven distance and overspeed count. Picking a date re-runs those statistics,
 * moves the chart and forwards the date to listeners added via addListener. getParameters renders
 * the chart to a temporary PNG and builds the single-row data source that createDataSource
 * returns, so it must run first.
 */
package app.viewer.speed;

import app.prideria.AppConfig;

import app.report3.DeviceReport;
import app.report3.ExportableDocument;

import com.jidesoft.combobox.DateComboBox;

import app.tacho.TachoFile;

import app.tacho.records.FaultRecord;

import app.settings.ComponentId;
import app.settings.RuntimeConfig;

import valnovia.ValnoViaManager;

import app.statistics.DriverStatisticsPanel;

import app.speed.api.SpeedBlockInfo;

import app.speed.SpeedBlock;

import data.speed.SpeedBlockSet;

import app.tacho.events.EventsAndFaultsBlock;

import downloadapi.Download;

import valrotix.download.DownloadInfo;

import translation.ResourceTranslator;

import parse.errors.TachoParseException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;

import app.activity2.SpeedGraph;
import app.activity2.ActivityType;
import app.activity2.ActivityPoint;

import app.calendar.ActivityDateModel;

public class SpeedProfileReport extends DeviceReport implements ActionListener, ExportableDocument {


    /**
     * Assigned only by renderChartImage.
     */
    protected JRDataSource dataSource;

    private DriverStatisticsPanel summaryPanel;

    private TachoFile overview;

    /**
     * Null when detailed speed was not loaded; the chart is configured only when this is
     * non-empty.
     */
    private SpeedBlockInfo[] speedBlocks;

    private List listeners = new ArrayList();

    private Locale locale;

    /**
     * Command string of the events sent to listeners added via addListener.
     */
    public static String dateChangedCommand = "date_changed";

    /**
     * Zone for the date model and for shifting picked dates before they go to listeners and the
     * chart.
     */
    public String timeZoneId;
    /**
     * Results of the most recent day calculation; renderChartImage copies them into the report
     * data.
     */
    private String overspeedCount = "";
    private String averageSpeed = "";
    private String drivenDistance = "";
    private String fileName = null;

    public SpeedProfileReport(ResourceTranslator translationInterface, Download deviceMaster, DriverStatisticsPanel jPanelMassmemorySummary, String timeZoneId) {
        super(translationInterface, deviceMaster);
        summaryPanel = jPanelMassmemorySummary;
        this.timeZoneId = timeZoneId;
        overview = deviceMaster.getOverview();
        locale = AppConfig.getInstance().getLocale();
        if (deviceMaster.isDetailedSpeedLoaded()) {
            speedBlocks = deviceMaster.getDetailedSpeed().getSpeedBlockArray();
        }
        try {
            createFileName(deviceMaster);
            refresh();
        } catch (TachoParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call adds this object as a combo box listener again, and nothing happens without an
     * overview.
     */
    public void refresh() {
        if (overview != null) {
            updateDateModel();
            summaryPanel.getDateComboBox().addActionListener(this);
        }
    }

    private void createFileName(Download deviceMaster) throws TachoParseException {
        TachoFile overview = deviceMaster.getOverview();
        if (overview != null) {
            // Same pattern as the common data export: EXP_, the getVrn and getVin values, local
            // time as yyyyMMdd_HHmm, then ViewerSpeedProfile.xls, with each listed character
            // replaced by an underscore.
            DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
            this.fileName = "EXP_"
                    + overview.getVrn() + "_"
                    + overview.getVin() + "_"
                    + df.format(new Date(System.currentTimeMillis())) + "_"
                    + "ViewerSpeedProfile"
                    + ".xls";
            String str = " <>?\":|\\/*";
            for (int x = 0; x < str.length(); x++) {
                this.fileName = this.fileName.replace(str.charAt(x), '_');
            }
        }
    }

    /**
     * Builds the calendar model from the daily boundaries of the detailed speed data: each
     * boundary becomes a DRIVING point and the earliest and latest boundaries become the UTC
     * range. The combo box is set to the last day, whose statistics are computed at once.
     */
    public void updateDateModel() {
        GregorianCalendar date = new GregorianCalendar(locale);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        GregorianCalendar endActivityDate = new GregorianCalendar(locale);
        endActivityDate.setTimeZone((TimeZone.getTimeZone("UTC")));
        ArrayList activities = new ArrayList();
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        Collection dayGroup = deviceMaster.getDetailedSpeed().getDailyBoundaries();
        for (Iterator iterator = dayGroup.iterator(); iterator.hasNext(); ) {
            Calendar calendar = (Calendar) iterator.next();
            // Running minimum and maximum of the boundary times in milliseconds.
            min = min > calendar.getTimeInMillis() ? calendar.getTimeInMillis() : min;
            max = max < calendar.getTimeInMillis() ? calendar.getTimeInMillis() : max;
            activities.add(new ActivityPoint(calendar.getTime(), ActivityType.DRIVING));
        }
        Date startDate = new Date(min);
        Date endDate = new Date(max);
        Calendar startCalendar = new GregorianCalendar(locale);
        startCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar endCalendar = new GregorianCalendar(locale);
        endCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (startDate != null) {
            startCalendar.setTime(startDate);
        }
        if (endDate != null) {
            endCalendar.setTime(endDate);
        }
        ActivityDateModel model = new ActivityDateModel(activities, startCalendar, endCalendar);
        // The range calendars are UTC, while the model itself reports in the chosen zone.
        model.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        DateComboBox dateComboBox = summaryPanel.getDateComboBox();
        dateComboBox.setDateModel(model);
        dateComboBox.setCalendar(endCalendar);
        dateComboBox.setLocale(locale);
        updateDayStatistics(endCalendar);
        if (speedBlocks != null && speedBlocks.length > 0) {
            SpeedGraph speedChart = summaryPanel.getSpeedChart();
            // The chart starts on the last day, matching the combo box selection.
            speedChart.setSpeedBlocks(speedBlocks, endDate);
            speedChart.setDate(endDate);
            speedChart.addActionListener(this);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DateComboBox dateComboBox = summaryPanel.getDateComboBox();
        SpeedGraph speedChart = summaryPanel.getSpeedChart();
        if (e.getSource() instanceof DateComboBox) {
            Date dateComboBoxDate = dateComboBox.getDate();
            // Adds the zone offset at that instant, so under a +2 hour offset a picked 00:00 UTC
            // becomes 02:00 UTC; the offset includes daylight saving time.
            if (!timeZoneId.equals("UTC")) {
                TimeZone tz = TimeZone.getTimeZone(timeZoneId);
                Calendar cal = new GregorianCalendar(tz);
                cal.setTime(dateComboBoxDate);
                int offsetFromUTC = tz.getOffset(dateComboBoxDate.getTime());
                cal.add(Calendar.MILLISECOND, offsetFromUTC);
                dateComboBoxDate = cal.getTime();
            }
            fireEvent(dateChangedCommand, dateComboBoxDate);
            speedChart.setDate(dateComboBoxDate);
            // Statistics use the combo box calendar itself, not the shifted date given to
            // listeners and the chart.
            updateDayStatistics(dateComboBox.getCalendar());
        }
    }

    private void fireEvent(String command, Object source) {
        // Each listener gets a new event whose source is the passed object, here the picked date,
        // with id ACTION_FIRST.
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            ActionListener listener = (ActionListener) iter.next();
            listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_FIRST,
                    command));
        }
    }

    public void addListener(ActionListener listener_) {
        listeners.add(listener_);
    }

    /**
     * The window runs from the selected instant to one calendar day later, in epoch seconds; a
     * start of 1,000,000 normally gives an end of 1,086,400. The calendar uses the default zone,
     * so a daylight saving change makes the day 23 or 25 hours.
     */
    private void updateDayStatistics(Calendar dateComboBoxCalendar) {
        Calendar date = new GregorianCalendar(locale);
        date.setTime(dateComboBoxCalendar.getTime());
        long startDate = date.getTimeInMillis() / 1000L;
        date.add(Calendar.DATE, 1);
        long endDate = date.getTimeInMillis() / 1000L;
        calculateSpeedStatistics(startDate, endDate);
        countOverspeedings(startDate, endDate);
    }

    /**
     * Sums every speed sample of the blocks in range that falls inside the window, skipping values
     * 0 and 0xFF. Each counted second at speed v adds v/3600 to the distance, so 60 seconds at 90
     * give 1.5; with no counted samples the average is empty and the distance "0".
     */
    private void calculateSpeedStatistics(long startDate, long endDate) {
        if (deviceMaster.isDetailedSpeedLoaded()) {
            SpeedBlockSet detailedSpeedBlock = deviceMaster.getDetailedSpeed();
            Collection speedList = detailedSpeedBlock.getBlocksInRange(startDate, endDate);
            Iterator iterator = speedList.iterator();
            long averageSpeedValue = 0;
            long averageValuesNo = 0;
            double drivenDistanceValue = 0;
            while (iterator.hasNext()) {
                SpeedBlock vuDetailedSpeedBlock = (SpeedBlock) iterator.next();
                long beginDate = vuDetailedSpeedBlock.getBeginDate();
                int[] speedVal = vuDetailedSpeedBlock.getSpeeds();
                // one speed value per second of the block
                for (int i = 0; i < 60; i++) {
                    // The day ends before endDate, which is the first second of the next day.
                    if ((beginDate + i) >= startDate && (beginDate + i) < endDate) {
                        int speedValue = speedVal[i];
                        if (speedValue != 0 && speedValue != 0xFF) {
                            averageSpeedValue = averageSpeedValue + speedValue;
                            averageValuesNo = averageValuesNo + 1;
                            drivenDistanceValue = drivenDistanceValue + (double) speedValue / (double) 3600;
                        }
                    }
                }
            }
            if (averageValuesNo != 0) {
                // Integer division truncates: samples 50 and 51 give 101 / 2 = 50.
                averageSpeed = Long.toString(averageSpeedValue / averageValuesNo);
                summaryPanel.setAverageSpeed(averageSpeed);
            } else {
                averageSpeed = "";
                summaryPanel.setAverageSpeed(averageSpeed);
            }
            if (drivenDistanceValue > 0) {
                DecimalFormat df = new DecimalFormat("#.##");
                // Up to two decimals with trailing zeros dropped, so 1.5 prints as "1.5" and 2.0
                // as "2".
                drivenDistance = df.format(drivenDistanceValue);
                summaryPanel.setDistance(drivenDistance);
            } else {
                drivenDistance = "0";
                summaryPanel.setDistance(drivenDistance);
            }

        } else {
            // Without detailed speed data the panel shows an empty average and zero distance.
            averageSpeed = "";
            summaryPanel.setAverageSpeed(averageSpeed);
            drivenDistance = "0";
            summaryPanel.setDistance(drivenDistance);
        }
    }

    private void countOverspeedings(long startDate, long endDate) {
        EventsAndFaultsBlock eventsAndFaults = deviceMaster.getEventsAndFaults();
        FaultRecord[] overspeedings = eventsAndFaults.getFaultRecords();
        int noOfOverspeedingsValue = 0;
        for (int i = 0; i < overspeedings.length; i++) {
            FaultRecord overspeeding = overspeedings[i];
            // Only records lying wholly inside the window count, so one that spans midnight is
            // counted on neither day.
            if (overspeeding.getFaultStart() >= startDate && overspeeding.getFaultEnd() <= endDate) {
                noOfOverspeedingsValue++;
            }
        }
        overspeedCount = Integer.toString(noOfOverspeedingsValue);
        summaryPanel.setOverspeedCount(overspeedCount);
    }


    /**
     * Paints the chart at its current on-screen size into an RGB image, writes it to a temporary
     * PNG deleted on JVM exit, and builds the single-row data source from the overview print data
     * plus the three cached statistics.
     */
    private String renderChartImage() {
        File imageFile = null;
        String imageFilename = "speedgraph.png";
        SpeedGraph speedChart = summaryPanel.getSpeedChart();
        BufferedImage bufImage = new BufferedImage(speedChart.getSize().width, speedChart.getSize().height, BufferedImage.TYPE_INT_RGB);
        speedChart.paint(bufImage.createGraphics());
        try {
            imageFile = Files.createTempFile(imageFilename, null).toFile();
            ImageIO.write(bufImage, "png", imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageFile.deleteOnExit();
        Hashtable printData = getOverviewPrintData();
        printData.put("noOfOverspeedings", overspeedCount);
        printData.put("averageSpeed", averageSpeed);
        printData.put("drivenDistance", drivenDistance);
        Object[] data = {printData};
        dataSource = new JRMapArrayDataSource(data);
        return imageFile.toString();
    }


    @Override
    public Path getOutputPath() {
        // Template resolved under the runtime store's JASPER_PATH_KEY path.
        return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME)
            .getPath(RuntimeConfig.JASPER_PATH_KEY)
            .resolve("ViewerSpeedProfile.jasper");
    }

    @Override
    public DownloadInfo getEquipmentInfo() {
        return null;
    }

    @Override
    public JRDataSource createDataSource() {
        return dataSource;
    }

    /**
     * Reset by prepareReport; hasNextDocument returns true once, giving one document.
     */
    int pageIndex = -1;

    @Override
    public boolean hasNextDocument() {
        pageIndex++;
        return pageIndex < 1;
    }

    @Override
    public boolean shouldShowViewer() {
        return true;
    }

    @Override
    public void prepareReport() {
        pageIndex = -1;
    }

    @Override
    public Map getParameters() {
        Map params = new HashMap();

        // Rendering here also rebuilds dataSource, so the export reflects the day and chart
        // currently shown.
        String speedProfileFilePath = renderChartImage();
        params.put("speedProfileFilePath", speedProfileFilePath);

        return params;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setBusy(boolean print) {

    }

    @Override
    public void setLoading(boolean export) {

    }

    @Override
    public int getViewerCopies() {
        // One viewer copy.
        return 1;
    }
}
