/*
 * Displays a downloaded device's technical data, meaning its calibration records plus the unit and
 * sensor identification from the overview block, in a CalibrationRecordPanel, and also feeds the
 * same data to a Jasper report. The constructor reads the overview block and its records, builds
 * the export file name, then populatePanel fills the detail fields and calls getTableData, which
 * builds the seven-column table through buildTables and registers this object as the row selection
 * listener. Selecting a row maps the table's id column back to an array index and refreshes the
 * detail fields. For reports, getParameters calls buildTables in its 28-column mode, and because
 * it passes print as true it also sets the single-map data source that createDataSource returns.
 * After prepareReport resets pageIndex, hasNextDocument returns true once, so each report run
 * produces one document.
 */
package ui.technicaldata;

import app.prideria.AppConfig;


import app.settings.ComponentId;

import app.report3.DeviceReport;
import app.report3.ExportableDocument;

import app.valrotix.model.TachoOverviewBlock;

import app.valrotix.model.WorkshopCardRecord;

import valnovia.ValnoViaManager;

import app.settings.RuntimeConfig;

import app.card.CardNumberFormatter;

import app.prideria.TachoDescriptions;

import app.tacho.TachoFile;

import calibration4.CalibrationRecordPanel;

import downloadapi.Download;

import parse.errors.TachoParseException;

import valrotix.download.DownloadInfo;

import translation.ResourceTranslator;

import values.FormattedDate;

import app.widgets.ObjectTableModel;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

public class TechnicalDataViewer extends DeviceReport implements ListSelectionListener, ExportableDocument {

    /**
     * Stays null until buildTables runs with print set, which getParameters does, so
     * createDataSource returns null before that call.
     */
    protected JRDataSource dataSource;
    private CalibrationRecordPanel panel;
    private TachoOverviewBlock sensorInfo;
    /**
     * Record index i appears in the table's first column as the string i + 1, and
     * updateSelectedRecord depends on that mapping.
     */
    private WorkshopCardRecord[] calibrationRecords;
    /**
     * Applied to the calibration dates in the on-screen table; TimeZone.getTimeZone falls back to
     * GMT for an unknown id.
     */
    private TimeZone timeZone;
    /**
     * Remains null when the download has no overview file, so getFileName can return null.
     */
    private String exportFileName = null;

    public TechnicalDataViewer(ResourceTranslator translationInterface, Download deviceMaster,
            CalibrationRecordPanel jPanelTechnicalData, String timeZoneId) {
        super(translationInterface, deviceMaster);
        this.panel = jPanelTechnicalData;
        timeZone = TimeZone.getTimeZone(timeZoneId);

        sensorInfo = deviceMaster.getTechnicalData();
        calibrationRecords = sensorInfo.getCalibrationRecords();
        // If buildExportFileName throws, populatePanel is skipped, leaving the panel unfilled and
        // the table unbuilt.
        try {
            buildExportFileName(deviceMaster);
            populatePanel();
        } catch (TachoParseException ex) {
            ex.printStackTrace();
        }
    }

    private void populatePanel() {
        // The first record (index 0) is shown by default; an empty array gives -1, and the else
        // branch then clears every calibration field.
        int calibrationId = calibrationRecords.length > 0 ? 0 : -1;
        if (calibrationId >= 0) {
            showCalibrationRecord(calibrationRecords[calibrationId]);
        } else {
            panel.setWorkshopName("");
            panel.setWorkshopAddress("");
            panel.setVehicleRegNumber("");
            panel.setVehicleIdentNumber("");
            panel.setCardNumber("");
            panel.setTyreSize("");
            panel.setCardExpiryDate("");
            panel.setNextCalibrationDate("");
            panel.setNewTime("");
            panel.setOldTime("");
            panel.setNewOdometer("");
            panel.setOldOdometer("");
            panel.setAuthorisedSpeed("");
            panel.setTyreCircumference("");
            panel.setWAndKFirst("");
            panel.setKConstant("");
            panel.setCalibrationPurpose("");
            panel.setVrnNation("");
        }

        // The overview block holds the VU identification and the paired sensor.
        panel.setManufacturerName(sensorInfo.getManufacturerName());
        panel.setManufacturerAddress(sensorInfo.getManufacturerAddress());
        panel.setApprovalNumber(sensorInfo.getApprovalNumber());
        // Overview-block dates are in seconds and are scaled to milliseconds, e.g. 1,000,000,000 s
        // becomes 1,000,000,000,000 ms; the long literal keeps the product out of int range.
        panel.setManufacturingDate(formatDateTime(sensorInfo.getManufacturingDate() * 1000L));
        panel.setSoftwareVersion(sensorInfo.getSoftwareVersion());
        panel.setPartNumber(sensorInfo.getPartNumber());
        panel.setSoftwareInstallationDate(formatDateTime(sensorInfo.getSoftwareInstallationDate() * 1000L));
        panel.setSerialNumber(Long.toString(sensorInfo.getVuSerialNumber()));
        panel.setSensorApprovalNumber(sensorInfo.getSensorApprovalNumber());
        // The sensor manufacturer arrives as a code and is shown as the name TachoDescriptions
        // maps it to.
        panel.setSensorManufacturer(TachoDescriptions.getManufacturerName(sensorInfo.getSensorManufacturerCode()));
        panel.setSensorPairingDate(formatDateTime(sensorInfo.getSensorPairingDate() * 1000L));
        panel.setSensorSerialNumber(sensorInfo.getSensorSerialNumber() + "");
        panel.setSensorSerialNumberMonth(sensorInfo.getSensorSerialNumberMonthYear());

        // Builds the table and wires selection; the returned model is not used here.
        getTableData();
    }

    private String formatDateRange(int dateRange) {
        // Walks the records from the last index down to 0; with no records the loops do nothing
        // and the start value is formatted. Example: next dates 0, 5000 and 3000 ms give 3000 for
        // dateRange 0 (0 is skipped) and 5000 otherwise.
        int noOfDatasets = calibrationRecords.length - 1;
        long compDateVal = 0;
        long actDateVal = 0;

        // A dateRange of 0 gives the earliest next-calibration date, skipping 0 entries. Any other
        // value gives the latest one, skipping unset (0xFFFFFFFF seconds) entries. If every entry
        // is skipped, the Long.MAX_VALUE or Long.MIN_VALUE start value is what gets formatted.
        if (dateRange == 0) {
            compDateVal = Long.MAX_VALUE;
            while (noOfDatasets >= 0) {
                actDateVal = calibrationRecords[noOfDatasets].getNextCalibrationDate();
                if (actDateVal < compDateVal && actDateVal != 0) {
                    compDateVal = actDateVal;
                }
                noOfDatasets--;
            }
        } else {
            compDateVal = Long.MIN_VALUE;
            while (noOfDatasets >= 0) {
                actDateVal = calibrationRecords[noOfDatasets].getNextCalibrationDate();
                if (actDateVal > compDateVal && actDateVal / 1000L != 0xFFFFFFFFL) {
                    compDateVal = actDateVal;
                }
                noOfDatasets--;
            }
        }
        // Only the locale is set, so the formatter uses the JVM default time zone rather than
        // timeZone.
        DateFormat df =
                SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                        DateFormat.MEDIUM, AppConfig.getInstance().getLocale());

        // Formats the millisecond value as it is.
        return df.format(new Date(compDateVal));
    }

    /**
     * With print and export false the model has seven columns, and setDataValues true pushes it
     * into the panel.
     */
    public ObjectTableModel getTableData() {
        return buildTables(false, false, true)[0];
    }

    /**
     * print or export switches to the 28-column layout whose headers are the report's field names;
     * print also rebuilds dataSource with the overview print data; setDataValues controls whether
     * the panel gets the table and listener. Returns a one-element array holding the model.
     */
    public ObjectTableModel[] buildTables(boolean print, boolean export, boolean setDataValues) {
        Object[][] values = (Object[][]) null;

        int colSize = 7;
        boolean hasRows = false;
        if (print || export) {
            colSize = 28;
        }
        
        String[] colHeaders = new String[colSize];
        // Column 0 holds the 1-based record id; its width is set to 0 below, so it is hidden while
        // still being readable on selection.
        colHeaders[0] = "";
        colHeaders[1] = translation.translate("CALIBRATION_DATE");
        colHeaders[2] = translation.translate("VRN");
        colHeaders[3] = translation.translate("VIN");
        colHeaders[4] = translation.translate("W");
        colHeaders[5] = translation.translate("K");
        colHeaders[6] = translation.translate("L");

        // An empty array keeps the model valid, with headers only, when there are no records.
        values = new Object[0][7];

        if (print || export) {
            colHeaders[0] = "id";
            colHeaders[1] = "nextCalibrationDate";
            colHeaders[2] = "vehicleRegistration";
            colHeaders[3] = "vehicleIdentificationNumber";
            colHeaders[4] = "workshopName";
            colHeaders[5] = "workshopAddress";
            colHeaders[6] = "wVehicleCharactersticConstant";
            colHeaders[7] = "kConstantOfRecordingEquipment";
            colHeaders[8] = "lTyreCircumference";
            colHeaders[9] = "tyreSize";
            colHeaders[10] = "authorisedSpeed";
            colHeaders[11] = "oldOdometer";
            colHeaders[12] = "newOdometer";
            colHeaders[13] = "oldTime";
            colHeaders[14] = "newTime";
            colHeaders[15] = "calibrationPurpose";
            colHeaders[16] = "vehicleRegNation";
            colHeaders[17] = "cardNumber";
            colHeaders[18] = "cardExpiryDate";
            colHeaders[19] = "manufacturerName";
            colHeaders[20] = "manufacturerAddress";
            colHeaders[21] = "partNumber";
            colHeaders[22] = "serialNumber";
            colHeaders[23] = "softwareVersion";
            colHeaders[24] = "softwareInstallationDate";
            colHeaders[25] = "manufacturingDate";
            colHeaders[26] = "approvalNumber";
            colHeaders[27] = "calibrationDate";

            values = new Object[0][28];
        }

        // Two passes: the first counts records whose next calibration date is non-zero so the
        // array can be sized exactly, the second fills it. Example: records A (next date 0), B and
        // C give two rows with ids "2" and "3".
        if (calibrationRecords != null && calibrationRecords.length > 0) {
            int rows = 0;
            for (WorkshopCardRecord calibrationRecord : calibrationRecords) {
                if (calibrationRecord.getNextCalibrationDate().longValue() != 0L) {
                    rows++;
                }
            }
            values = new Object[rows][colSize];
            hasRows = rows != 0;
            int row = 0;
            for (int i = 0; i < calibrationRecords.length; i++) {
                if (calibrationRecords[i].getNextCalibrationDate().longValue() != 0L) {
                    WorkshopCardRecord calibrationRecord = calibrationRecords[i];
                    values[row][0] = Integer.toString(i + 1);
                    // 4294967295 equals 0xFFFFFFFF; when the new time in seconds is below it the
                    // new time is used, otherwise the old time.
                    if (calibrationRecord.getNewTimeValue() / 1000L < 4294967295L) {
                        values[row][1] =
                                new FormattedDate(new Date(calibrationRecord.getNewTimeValue().longValue()),
                                        0, AppConfig.getInstance().getLocale(), timeZone);
                    } else {
                        values[row][1] =
                                new FormattedDate(new Date(calibrationRecord.getOldTimeValue().longValue()),
                                        0, AppConfig.getInstance().getLocale(), timeZone);
                    }
                    values[row][2] = calibrationRecord.getVrn();
                    values[row][3] = calibrationRecord.getVin();
                    values[row][4] = calibrationRecord.getW();
                    values[row][5] = calibrationRecord.getK();
                    Integer tyreCircumference = calibrationRecord.getL();
                    String tyreCircumferenceText = "";
                    if (tyreCircumference != null) {
                        // Integer division by 8 drops the remainder, e.g. an L of 14003 is shown
                        // as 1750.
                        tyreCircumferenceText = Integer.toString(tyreCircumference.intValue() / 8);
                    }
                    values[row][6] = tyreCircumferenceText;

                    // Report mode overwrites columns 1, 2, 4, 5 and 6 from the screen layout:
                    // column 1 becomes the next calibration date, column 2 joins nation code and
                    // VRN (e.g. "D / AB123"), and the calibration date moves to column 27. Column
                    // 3 keeps the VIN.
                    if (print || export) {
                        values[row][1] = new Date(calibrationRecord.getNextCalibrationDate().longValue());
                        values[row][2] =
                                TachoDescriptions.getNationCode(calibrationRecord.getVrnNation()
                                        .intValue())
                                        + " / "
                                        + calibrationRecord.getVrn();
                        values[row][4] = calibrationRecord.getWorkshopName();
                        values[row][5] = calibrationRecord.getWorkshopAddress();
                        values[row][6] = calibrationRecord.getW();
                        values[row][7] = calibrationRecord.getK();
                        values[row][8] = tyreCircumferenceText;
                        values[row][9] = calibrationRecord.getTyreSize();
                        values[row][10] = calibrationRecord.getAuthorisedSpeed();
                        values[row][11] = intOrEmpty(calibrationRecord.getOldOdometer().intValue());
                        values[row][12] = intOrEmpty(calibrationRecord.getNewOdometer().intValue());
                        values[row][13] = new Date(calibrationRecord.getOldTimeValue().longValue());
                        values[row][14] = new Date(calibrationRecord.getNewTimeValue().longValue());
                        values[row][15] =
                                TachoDescriptions.getInstance().getCalibrationPurpose(calibrationRecord
                                        .getCalibrationPurpose());
                        values[row][16] =
                                TachoDescriptions.getNationCode(calibrationRecord.getVrnNation());
                        values[row][17] =
                                CardNumberFormatter.formatCardNumber(
                                        calibrationRecord.getDriverIdentification(),
                                        calibrationRecord.getCardReplacementIndex().charValue(),
                                        calibrationRecord.getCardRenewalIndex().charValue());
                        values[row][18] = formatDateTime(calibrationRecord.getWorkshopCardExpiryDate());
                        // Columns 19 to 26 repeat the same overview-block values on every row.
                        values[row][19] = sensorInfo.getManufacturerName();
                        values[row][20] = sensorInfo.getManufacturerAddress();
                        values[row][21] = sensorInfo.getPartNumber();
                        values[row][22] = Long.toString(sensorInfo.getVuSerialNumber());
                        values[row][23] = sensorInfo.getSoftwareVersion();
                        values[row][24] = new Date(sensorInfo.getSoftwareInstallationDate() * 1000L);
                        values[row][25] = new Date(sensorInfo.getManufacturingDate() * 1000L);
                        values[row][26] = sensorInfo.getApprovalNumber();
                        if (calibrationRecord.getNewTimeValue() / 1000L < 4294967295L) {
                            values[row][27] = new Date(calibrationRecord.getNewTimeValue().longValue());
                        } else {
                            values[row][27] = new Date(calibrationRecord.getOldTimeValue().longValue());
                        }
                    }
                    row++;
                }
            }
        }

        // Every renderer is null and every width is -1 except column 0, which is 0.
        TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
        int[] columnSizes = new int[colSize];
        for (int i = 0; i < colSize; i++) {
            tableCellRenderers[i] = null;
            columnSizes[i] = -1;
        }

        columnSizes[0] = 0;
        ObjectTableModel[] tvs = new ObjectTableModel[] {new ObjectTableModel(values, colHeaders)};

        // With no qualifying rows the panels are hidden even when setDataValues is false, so
        // report calls can also hide them.
        if (hasRows) {
            if (setDataValues) { // don't set info if only called for print/export
                panel.createSortedTable(tvs[0], 0, false, tableCellRenderers, columnSizes);
                panel.addSelectionListener(this);
                panel.selectRow(0);
            }
        } else {
            panel.hidePanels();
        }

        // Starts from the inherited overview print data and adds the earliest and latest next
        // calibration dates plus the sensor fields.
        if (print) {
            Hashtable printData = getOverviewPrintData();

            printData.put("Subheadline1", formatDateRange(0));
            printData.put("Subheadline2", formatDateRange(1));
            printData.put("SensorSerialNumber", sensorInfo.getSensorSerialNumber() + "");
            printData.put("SensorManufacturer",
                    TachoDescriptions.getManufacturerName(sensorInfo.getSensorManufacturerCode()));
            printData.put("SensorApprovalNumber", sensorInfo.getSensorApprovalNumber());
            // The month-year value is split by integer arithmetic, e.g. 1223 gives 12 and 23 and
            // is printed as "12/23"; %02d pads single digits, so 305 becomes "03/05".
            printData.put(
                    "SensorSerialNumberMonth",
                    String.format("%1$02d/%2$02d", sensorInfo.getSensorSerialNumberMonthYear() / 100,
                            sensorInfo.getSensorSerialNumberMonthYear() % 100));
            printData.put("SensorPairingDate", 
                    new Date(sensorInfo.getSensorPairingDate() * 1000L));

            // A one-element array gives a data source with exactly one record, the print map.
            Object[] data = {printData};
            dataSource = new JRMapArrayDataSource(data);
        }
        return tvs;
    }

    /**
     * The name is "EXP_", the nation code, the VRN, the current time as yyyyMMdd_HHmm and
     * "ViewerTechnicalData.xls", joined by underscores. Without an overview file the name stays
     * null.
     */
    private void buildExportFileName(Download deviceMaster) throws TachoParseException {
        TachoFile overview = deviceMaster.getOverview();
        if (overview != null) {
            DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
            exportFileName =
                    "EXP_" + TachoDescriptions.getNationCode(overview.getNationCode()) + "_" + overview.getVrn() + "_"
                            + df.format(new Date(System.currentTimeMillis())) + "_"
                            + "ViewerTechnicalData" + ".xls";

            // replace characters that are not allowed in file names
            String str = " <>?\":|\\/*";
            // Each listed character, including the space, is replaced in turn by an underscore;
            // the extension dot is left as it is.
            for (int x = 0; x < str.length(); x++) {
                exportFileName = exportFileName.replace(str.charAt(x), '_');
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        updateSelectedRecord();
    }

    /**
     * The panel's value at index 0 is taken as the id string from column 0 and converted back to
     * an array index, e.g. "3" gives index 2. Non-string or empty values are ignored, as are
     * indices past the array end.
     */
    private void updateSelectedRecord() {
        Object obj = panel.getSelectedValue(0);
        if (obj instanceof String && !((String) obj).isEmpty()) {
            int calibrationId = Integer.parseInt((String) obj) - 1;
            if (calibrationId < calibrationRecords.length) {
                showCalibrationRecord(calibrationRecords[calibrationId]);
            }
        }
    }

    /**
     * Fills the detail fields from one record; the table's skip rule for records with a next date
     * of 0 does not apply here.
     */
    private void showCalibrationRecord(WorkshopCardRecord calibrationRecord) {
        panel.setWorkshopName(calibrationRecord.getWorkshopName());
        panel.setWorkshopAddress(calibrationRecord.getWorkshopAddress());
        panel.setVehicleRegNumber(calibrationRecord.getVrn());
        panel.setVehicleIdentNumber(calibrationRecord.getVin());
        panel.setCardNumber(CardNumberFormatter.formatCardNumber(calibrationRecord.getDriverIdentification(),
                calibrationRecord.getCardReplacementIndex().charValue(),
                calibrationRecord.getCardRenewalIndex().charValue()));
        panel.setCardExpiryDate(formatDateTime(calibrationRecord.getWorkshopCardExpiryDate()));
        // The next calibration date uses the short format, while the other record dates use
        // formatDateTime.
        panel.setNextCalibrationDate(formatDateShort(calibrationRecord.getNextCalibrationDate()));
        panel.setNewTime(formatDateTime(calibrationRecord.getNewTimeValue()));
        panel.setOldTime(formatDateTime(calibrationRecord.getOldTimeValue()));
        panel.setNewOdometer(intOrEmpty(calibrationRecord.getNewOdometer().intValue()));
        panel.setOldOdometer(intOrEmpty(calibrationRecord.getOldOdometer().intValue()));
        // For purpose value 0x05, tyre size, circumference, W, K and authorised speed are blanked
        // instead of shown.
        if (calibrationRecord.getCalibrationPurpose().intValue() == 0x05) {
            panel.setTyreSize("");
            panel.setTyreCircumference("");
            panel.setWAndKFirst("");
            panel.setKConstant("");
            panel.setAuthorisedSpeed("");
        } else {
            Integer tyreCircumference = calibrationRecord.getL();
            String tyreCircumferenceText = "";
            if (tyreCircumference != null) {
                // Uses the same division by 8 as the table column, so both views show the same
                // circumference.
                tyreCircumferenceText = Integer.toString(tyreCircumference / 8);
            }
            panel.setTyreSize(calibrationRecord.getTyreSize());
            panel.setTyreCircumference(tyreCircumferenceText);
            panel.setWAndKFirst(calibrationRecord.getW());
            panel.setKConstant(calibrationRecord.getK());
            panel.setAuthorisedSpeed(calibrationRecord.getAuthorisedSpeed());
        }

        panel.setCalibrationPurpose(TachoDescriptions.getInstance().getCalibrationPurpose(calibrationRecord.getCalibrationPurpose()));
        panel.setVrnNation(TachoDescriptions.getNationCode(calibrationRecord.getVrnNation()));
    }


    @Override
    public Path getOutputPath() {
        // Looks up the Jasper directory in the runtime settings store and resolves the compiled
        // report file name against it.
        return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("ViewerTechnicalData.jasper");  
    }

    @Override
    public DownloadInfo getEquipmentInfo() {
        // Returns null, so this report supplies no equipment info.
        return null;
    }

    @Override
    public JRDataSource createDataSource() {
        return dataSource;
    }

    /**
     * Document counter for the report loop; prepareReport sets it to -1 and hasNextDocument
     * advances it.
     */
    int pageIndex = -1;

    @Override
    public boolean hasNextDocument() {
        // Increments and then compares: -1 becomes 0 (true) and then 1 (false), giving one
        // document.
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
        // The 28-column model. Because print is true, this call also sets dataSource, so it must
        // run before createDataSource returns anything other than null.
        ObjectTableModel tvs = buildTables(true, true, false)[0];
        JRTableModelDataSource technicalData = new JRTableModelDataSource(tvs);
        Map params = new HashMap();
        // The report reads the table rows from this parameter key; the overview fields come from
        // dataSource instead.
        params.put("TechnicalDataList", technicalData);
        return params;
    }

    @Override
    public int getViewerCopies() {
        return 1;
    }

    @Override
    public String getFileName() {
        // May be null; see buildExportFileName.
        return exportFileName;
    }

    @Override
    public void setBusy(boolean print) {
    }

    @Override
    public void setLoading(boolean export) {
    }

}
