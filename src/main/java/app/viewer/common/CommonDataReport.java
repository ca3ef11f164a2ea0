/*
 * Fills a vehicle download panel with common overview data from a Download and builds two tables,
 * company locks and control activities, both for the screen and as Jasper report data. The
 * constructor derives the export file name, then fillCommonData copies overview fields into the
 * panel and caches the lock and control arrays that the table builders and the min/max time
 * formatters read. Each builder serves two modes: print mode yields raw Date cells and field-key
 * headers and adds to the shared printParams table, while display mode yields translated headers
 * and FormattedDate cells and pushes the model into the panel. createDataSource returns what the
 * last control activity build stored, so it holds print data only after getParameters has run.
 */
package app.viewer.common;

import app.prideria.AppConfig;


import app.settings.ComponentId;
import app.settings.RuntimeConfig;

import app.report3.DeviceReport;
import app.report3.ExportableDocument;

import tacho.api.OverviewAccessor;

import tacho.api.DetailAccessor;

import app.tacho.TachoFile;

import app.vehicle.VehicleDownloadPanel;

import app.prideria.TachoDescriptions;

import app.card.CardNumberFormatter;

import values.FormattedDate;

import app.widgets.ObjectTableModel;

import valnovia.ValnoViaManager;

import downloadapi.Download;

import valrotix.download.DownloadInfo;

import translation.ResourceTranslator;

import parse.errors.TachoParseException;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.table.TableCellRenderer;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

public class CommonDataReport extends DeviceReport implements ExportableDocument {

    /**
     * Single-row map data source wrapping printParams; only buildControlActivityTable assigns it.
     */
    private JRDataSource dataSource;

    /**
     * Report parameters from getOverviewPrintData; a print-mode company lock build replaces it,
     * the control activity build creates it only if still null, and both then add their min/max
     * time strings to it.
     */
    private Hashtable printParams = null;

    /**
     * Stays null when the download has no overview, because createFileName then sets nothing.
     */
    private String fileName = null;

    VehicleDownloadPanel overviewPanel;
    TachoFile overview;
    /**
     * Both arrays start empty rather than null, so the builders and formatters can read them
     * before or without fillCommonData replacing them.
     */
    OverviewAccessor[] companyLocks = new OverviewAccessor[0];
    DetailAccessor[] controlActivities = new DetailAccessor[0];
    /**
     * Used only for the FormattedDate cells of the display tables; print cells hold plain Date
     * values.
     */
    TimeZone timeZone;

    /**
     * The panel is written to during construction, so it must be ready to receive values and
     * tables when this runs.
     */
    public CommonDataReport(ResourceTranslator translationInterface, Download deviceMaster, VehicleDownloadPanel jPanelOverviewCommonData, String timeZoneId) {
        super(translationInterface, deviceMaster);
        overviewPanel = jPanelOverviewCommonData;
        overview = deviceMaster.getOverview();
        timeZone = TimeZone.getTimeZone(timeZoneId);
        // A TachoParseException from either step is printed and swallowed, leaving the report with
        // whatever had been filled so far.
        try {
            createFileName(deviceMaster);
            fillCommonData();
        } catch (TachoParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the overview fields into the panel, caches the lock and control arrays, then rebuilds
     * both display tables; with no overview only the tables are built.
     */
    public void fillCommonData() {
        if (overview != null) {
            overviewPanel.setVehicleIdentNumber(overview.getVin());
            overviewPanel.setVehicleRegNumber(overview.getVrn());
            overviewPanel.setCompanyName(overview.getDownloadingCompanyName());
            // Overview times are in seconds; the 1000L factor turns them into milliseconds in long
            // arithmetic before formatting.
            overviewPanel.setMinDownloadablePeriod(formatDateTime(overview.getMinDownloadablePeriod() * 1000L));
            overviewPanel.setMaxDownloadablePeriod(formatDateTime(overview.getMaxDownloadablePeriod() * 1000L));
            overviewPanel.setDownloadingTime(formatDateTime(overview.getDownloadingTime() * 1000L));
            overviewPanel.setCurrentDateTime(formatDateTime(overview.getCurrentDateTime() * 1000L));
            overviewPanel.setVehicleRegNation(TachoDescriptions.getInstance().getNationName(overview.getNationCode()));
            overviewPanel.setCardNumber(TachoDescriptions.getNationCode(overview.getDownloadingCardIssuingMemberState()));
            overviewPanel.setCardEquipmentType(TachoDescriptions.getInstance().getEquipmentType(overview.getDownloadingCardType()));
            overviewPanel.setCardNumberExtra(CardNumberFormatter.formatCardNumberForDisplay(overview.getCardNumber(), overview.getCardIssueFlag(), overview.getCardRenewalFlag(), deviceMaster, true));
            // The download activity area is shown only when the downloading time is non-zero.
            overviewPanel.setDownloadActivityVisible(!(overview.getDownloadingTime() == 0));
            fillCardStatus();
            // These arrays are replaced only here, so later table builds and time formatting use
            // the values read at this point.
            companyLocks = overview.getCompanyLockArray();
            controlActivities = overview.getControlActivities();
        }
        // Runs even without an overview, in which case the company lock table is filled with ten
        // blank rows.
        fillTables();
    }


    private void createFileName(Download deviceMaster) throws TachoParseException {
        TachoFile overview = deviceMaster.getOverview();
        if (overview != null) {
            // The name pattern is EXP_, the getVrn and getVin values and the current local time as
            // yyyyMMdd_HHmm, joined by underscores, then ViewerCommonData.xls.
            DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
            this.fileName = "EXP_"
                    + overview.getVrn() + "_"
                    + overview.getVin() + "_"
                    + df.format(new Date(System.currentTimeMillis())) + "_"
                    + "ViewerCommonData"
                    + ".xls";
            // Each of these characters is replaced by an underscore, so a value such as "AB 12/3"
            // becomes "AB_12_3" in the name.
            String str = " <>?\":|\\/*";
            for (int x = 0; x < str.length(); x++) {
                this.fileName = this.fileName.replace(str.charAt(x), '_');
            }
        }
    }

    private void fillCardStatus() {
        int cardSlotsStatus = overview.getCardSlotsStatus();
        String cardStatus = "";
        // low nibble: first slot, high nibble: second slot
        cardStatus = TachoDescriptions.getInstance().getCardType((cardSlotsStatus & 0x0F)) + " / ";
        // For a status of 0x21, the low nibble gives getCardType(1) and the high nibble (0x20 >>
        // 4) gives getCardType(2), shown as the two names joined by " / ".
        cardStatus += TachoDescriptions.getInstance().getCardType((cardSlotsStatus & 0xF0) >> 4);
        overviewPanel.setCardSlotsStatus(cardStatus);
    }

    public void fillTables() {
        // Display mode with setDataValues true, so both tables are pushed into the panel.
        buildCompanyLockTable(false, true);
        buildControlActivityTable(false, true);
    }

    /**
     * Builds a fresh model on every call; in print mode this also replaces printParams.
     */
    public ObjectTableModel[] getCompanyLockTable(boolean print, boolean setDataValues) {
        return (buildCompanyLockTable(print, setDataValues));
    }

    /**
     * Returns a one-element model array, or null after hiding the lock section when an overview
     * exists but has no locks.
     */
    private ObjectTableModel[] buildCompanyLockTable(boolean print, boolean setDataValues) {
        int colSize = 6;
        String[] colHeaders = new String[colSize];
        // Print headers are plain keys for the report fields, while display headers are
        // translated.
        if (print) {
            colHeaders[0] = "";
            colHeaders[1] = "companyLockFrom";
            colHeaders[2] = "companyLockTo";
            colHeaders[3] = "companyName";
            colHeaders[4] = "companyAddress";
            colHeaders[5] = "cardNumber";
        } else {
            colHeaders[0] = " ";
            colHeaders[1] = translation.translate("COMPANY_LOCK_FROM");
            colHeaders[2] = translation.translate("COMPANY_LOCK_TO");
            colHeaders[3] = translation.translate("COMPANY_NAME");
            colHeaders[4] = translation.translate("COMPANY_ADDRESS");
            colHeaders[5] = translation.translate("CARD_NUMBER");
        }
        // Stays null when an overview exists but holds no locks, which leads to the hide branch
        // below.
        Object[][] values = (Object[][]) null;
        if (overview != null) {
            if (companyLocks != null && companyLocks.length > 0) {
                values = new Object[companyLocks.length][colSize];
                for (int i = 0; i < companyLocks.length; i++) {
                    OverviewAccessor companyLock = companyLocks[i];
                    // Row numbers are 1-based strings.
                    values[i][0] = Integer.toString(i + 1);
                    if (print) {
                        values[i][1] = new java.util.Date(companyLock.getDownloadStart() * 1000L);
                        // An end of 0xFFFFFFFF is treated as having no end: null in print mode, an
                        // empty string on screen.
                        if (companyLock.getDownloadEnd() != 0xFFFFFFFFL) {
                            values[i][2] = new java.util.Date(companyLock.getDownloadEnd() * 1000L);
                        } else {
                            values[i][2] = null;
                        }
                    } else {
                        values[i][1] = new FormattedDate(new java.util.Date(companyLock.getDownloadStart() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);
                        if (companyLock.getDownloadEnd() != 0xFFFFFFFFL) {
                            values[i][2] = new FormattedDate(new java.util.Date(companyLock.getDownloadEnd() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);
                        } else {
                            values[i][2] = "";
                        }
                    }
                    values[i][3] = companyLock.getRegistrationText();
                    values[i][4] = companyLock.getRegistrationNumber();
                    // Joins the nation code from getVrnCodepage and the formatted getVehicleName
                    // value with " / ".
                    values[i][5] = TachoDescriptions.getNationCode(companyLock.getVrnCodepage()) + " / " + CardNumberFormatter.formatCardNumber(companyLock.getVehicleName());
                }
            }
        } else {
            // Without an overview the table gets ten rows of empty strings in every column, so the
            // panel and report show an empty grid instead of hiding it.
            if (values == null || values.length == 0) {
                values = new Object[10][colSize];
                for (int i = 0; i < colSize; i++) {
                    for (int k = 0; k < 10; k++) {
                        values[k][i] = "";
                    }
                }
            }
        }
        TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
        int[] columnSizes = new int[colSize];
        for (int i = 0; i < colSize; i++) {
            tableCellRenderers[i] = null;
            columnSizes[i] = -1;
        }
        // Column 0, the row number column, gets size 0 while every other column keeps -1.
        columnSizes[0] = 0;
        if (print) {
            // Always a fresh table in print mode, so this build must run before the control
            // activity build, which adds to it.
            printParams = getOverviewPrintData();
        }
        if (values != null) {
            ObjectTableModel[] tvs = new ObjectTableModel[1];
            tvs[0] = new ObjectTableModel(values, colHeaders);
            if (setDataValues) {
                overviewPanel.createSortedTable(tvs[0], 1, true, tableCellRenderers, columnSizes);
                // Selects the first row after the model is set.
                overviewPanel.selectRow(0);
            }
            if (print) {
                // Earliest non-zero start and latest set end, formatted by formatCompanyLockTime.
                printParams.put("CompanyLockInTime", formatCompanyLockTime(0));
                printParams.put("CompanyLockOutTime", formatCompanyLockTime(1));
            }
            return tvs;
        } else {
            overviewPanel.hideCompanyLocks();
            return null;
        }
    }

    /**
     * Same pattern as the lock table; print mode widens the rows to nine columns and also assigns
     * dataSource.
     */
    private ObjectTableModel[] buildControlActivityTable(boolean print, boolean setDataValues) {
        int colSize = 6;
        String[] colHeaders = new String[colSize];
        if (print) {
            // Only the header array is reallocated for print; the row arrays below use the updated
            // colSize.
            colSize = 9;
        }
        if (print) {
            colHeaders = new String[colSize];
            colHeaders[0] = "";
            colHeaders[1] = "controlTime";
            colHeaders[2] = "minDownloadablePeriod";
            colHeaders[3] = "maxDownloadablePeriod";
            colHeaders[4] = "controlType";
            colHeaders[5] = "cardNumber";
            colHeaders[6] = "vuDownload";
            colHeaders[7] = "printData";
            colHeaders[8] = "displayData";
        } else {
            colHeaders[0] = " ";
            colHeaders[1] = translation.translate("CONTROL_TIME");
            colHeaders[2] = translation.translate("MIN_DOWNLOADABLE_PERIOD");
            colHeaders[3] = translation.translate("MAX_DOWNLOADABLE_PERIOD");
            colHeaders[4] = translation.translate("CONTROL_TYPE");
            colHeaders[5] = translation.translate("CARD_NUMBER");
        }
        Object[][] values = (Object[][]) null;
        if (controlActivities != null && controlActivities.length > 0) {
            values = new Object[controlActivities.length][colSize];
            for (int i = 0; i < controlActivities.length; i++) {
                DetailAccessor controlActivity = controlActivities[i];
                values[i][0] = Integer.toString(i + 1);
                if (print) {
                    values[i][1] = new java.util.Date(controlActivity.getControlTime() * 1000L);
                    values[i][2] = new java.util.Date(controlActivity.getDownloadPeriodBegin() * 1000L);
                    values[i][3] = new java.util.Date(controlActivity.getDownloadPeriodEnd() * 1000L);
                    // unset times are stored as zero or as 0xFFFFFFFF seconds
                    for (int j = 1; j <= 3; j++) {
                        // The sentinel 0xFFFFFFFF seconds times 1000 gives 4294967295000 ms, the
                        // value tested here.
                        Date date = (java.util.Date) values[i][j];
                        long time = date.getTime();
                        if ((time == 4294967295000L) || (time == 0)) {
                            values[i][j] = null;
                        }
                    }
                } else {
                    values[i][1] = new FormattedDate(new java.util.Date(controlActivity.getControlTime() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);
                    values[i][2] = new FormattedDate(new java.util.Date(controlActivity.getDownloadPeriodBegin() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);
                    values[i][3] = new FormattedDate(new java.util.Date(controlActivity.getDownloadPeriodEnd() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);
                }
                String controlTypeStr = "";
                // Each set bit among 0x80, 0x40, 0x20 and 0x10 adds its translated label, comma
                // separated in that order; 0xA0 gives the CARD_DOWNLOAD and PRINT labels, and a
                // type with none of these bits gives an empty string.
                if ((controlActivity.getControlType() & 0x80) != 0) {
                    if (!controlTypeStr.isEmpty()) {
                        controlTypeStr += ", ";
                    }
                    controlTypeStr += translation.translate("CARD_DOWNLOAD");
                }
                if ((controlActivity.getControlType() & 0x40) != 0) {
                    if (!controlTypeStr.isEmpty()) {
                        controlTypeStr += ", ";
                    }
                    controlTypeStr += translation.translate("DOWNLOAD_VU");
                }
                if ((controlActivity.getControlType() & 0x20) != 0) {
                    if (!controlTypeStr.isEmpty()) {
                        controlTypeStr += ", ";
                    }
                    controlTypeStr += translation.translate("PRINT");
                }
                if ((controlActivity.getControlType() & 0x10) != 0) {
                    if (!controlTypeStr.isEmpty()) {
                        controlTypeStr += ", ";
                    }
                    controlTypeStr += translation.translate("DISPLAY");
                }
                values[i][4] = controlTypeStr;
                // Nation code of the issuing member state, then the card number formatted with its
                // replacement and renewal indexes.
                values[i][5] = TachoDescriptions.getNationCode(controlActivity.getControlCardIssuingMemberState()) + " / " + CardNumberFormatter.formatCardNumber(controlActivity.getControlCardNumber(), controlActivity.getControlCardReplacementIndex(), controlActivity.getControlCardRenewalIndex());
            }
        }
        TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
        int[] columnSizes = new int[colSize];
        for (int i = 0; i < colSize; i++) {
            tableCellRenderers[i] = null;
            columnSizes[i] = -1;
        }
        columnSizes[0] = 0;
        // Reuses the parameters from a preceding print-mode lock build so both tables' time
        // strings land in one map.
        if (print && printParams == null) {
            printParams = getOverviewPrintData();
        }
        if (values != null) {
            ObjectTableModel[] tvs = new ObjectTableModel[1];
            tvs[0] = new ObjectTableModel(values, colHeaders);
            if (setDataValues) {
                overviewPanel.configureTable2(tvs[0], 50, true, 1, true, tableCellRenderers, columnSizes, 24);
                overviewPanel.selectRow3(0);
            }
            if (print) {
                printParams.put("MinControlTime", formatControlTime(0));
                printParams.put("MaxControlTime", formatControlTime(1));
                Object[] data = {printParams};
                // The report gets a single row holding the whole parameter map.
                dataSource = new JRMapArrayDataSource(data);
            }
            return tvs;
        } else {
            overviewPanel.hideControlActivity();
            // Even with no control activities a single-row data source is set, wrapping
            // printParams as it is at this point.
            Object[] data = {printParams};
            dataSource = new JRMapArrayDataSource(data);
            return null;
        }
    }

    /**
     * returns formatted earliest(0) or latest(1) time of company locks
     * @param dateRange
     *
     */
    protected String formatCompanyLockTime(int dateRange) {
        // Scans every lock from last to first. With 0 it keeps the smallest non-zero start, so
        // starts 0, 500 and 300 give 300; otherwise it keeps the largest end that is not
        // 0xFFFFFFFF. If nothing qualifies, including an empty array, the sentinel stays and an
        // empty string is returned.
        int noOfDatasets = companyLocks.length - 1;
        long compDateVal = 0;
        long actDateVal = 0;
        String ret = "";
        if (dateRange == 0) {
            compDateVal = Long.MAX_VALUE;
            for (; noOfDatasets >= 0; noOfDatasets--) {
                actDateVal = companyLocks[noOfDatasets].getDownloadStart();
                if (actDateVal < compDateVal && actDateVal != 0) {
                    compDateVal = actDateVal;
                }
            }
        } else {
            compDateVal = Long.MIN_VALUE;
            for (; noOfDatasets >= 0; noOfDatasets--) {
                actDateVal = companyLocks[noOfDatasets].getDownloadEnd();
                if (actDateVal > compDateVal && actDateVal != 0xFFFFFFFFL) {
                    compDateVal = actDateVal;
                }
            }
        }
        // Medium date and time in the application locale; this DateFormat uses the JVM default
        // time zone, not the timeZone field.
        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, AppConfig.getInstance().getLocale());
        if (compDateVal != Long.MIN_VALUE && compDateVal != Long.MAX_VALUE) {
            ret = df.format(new java.util.Date(compDateVal * 1000L));
        }
        return ret;
    }

    /**
     * Same scan as formatCompanyLockTime, but both branches read getControlTime: 0 yields the
     * earliest non-zero time, any other value the latest time not equal to 0xFFFFFFFF, and an
     * empty string when none qualifies.
     */
    protected String formatControlTime(int dateRange) {
        int noOfDatasets = controlActivities.length - 1;
        long compDateVal = 0;
        long actDateVal = 0;
        String ret = "";
        if (dateRange == 0) {
            compDateVal = Long.MAX_VALUE;
            for (; noOfDatasets >= 0; noOfDatasets--) {
                actDateVal = controlActivities[noOfDatasets].getControlTime();
                if (actDateVal < compDateVal && actDateVal != 0) {
                    compDateVal = actDateVal;
                }
            }
        } else {
            compDateVal = Long.MIN_VALUE;
            for (; noOfDatasets >= 0; noOfDatasets--) {
                actDateVal = controlActivities[noOfDatasets].getControlTime();
                if (actDateVal > compDateVal && actDateVal != 0xFFFFFFFFL) {
                    compDateVal = actDateVal;
                }
            }
        }
        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, AppConfig.getInstance().getLocale());
        if (compDateVal != Long.MIN_VALUE && compDateVal != Long.MAX_VALUE) {
            ret = df.format(new java.util.Date(compDateVal * 1000L));
        }
        return ret;
    }


    @Override
    public Path getOutputPath() {
        // The compiled report template is resolved under the path the runtime store holds for
        // JASPER_PATH_KEY.
        return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME)
            .getPath(RuntimeConfig.JASPER_PATH_KEY)
            .resolve("ViewerCommonData.jasper");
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
     * Reset to -1 by prepareReport; hasNextDocument then answers true once (index 0) and false
     * afterwards, so exactly one document is produced.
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
        // Builds both tables in print mode without touching the panel; the lock build must come
        // first because it replaces printParams, which the control build then extends and wraps in
        // dataSource.
        Map params = new HashMap();

        ObjectTableModel[] tvsCompanyLocks  = buildCompanyLockTable(true, false);
        // Without an overview the lock build returns ten blank rows, so CompanyLocksList is still
        // supplied.
        if (tvsCompanyLocks != null && tvsCompanyLocks.length > 0) {
            JRTableModelDataSource companyLocks = new JRTableModelDataSource(tvsCompanyLocks[0]);
            params.put("CompanyLocksList", companyLocks);
        }

        ObjectTableModel[] tvsControlActivity  = buildControlActivityTable(true, false);
        // Left out when there are no control activities, since the build then returns null.
        if (tvsControlActivity != null && tvsControlActivity.length > 0) {
            JRTableModelDataSource controlActivity = new JRTableModelDataSource(tvsControlActivity[0]);
            params.put("ControlActivity", controlActivity);
        }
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
