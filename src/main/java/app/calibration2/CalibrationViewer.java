/*
 * Turns the calibration records read from a card into a table model for an on-screen panel, and
 * into JasperReports parameters and a data source for a printed or exported report. The
 * constructor loads the records, derives an export file name from the workshop identification
 * data, and builds the screen table, which registers this object as the panel's row-selection
 * listener. Selecting a row then fills the panel's detail fields from the matching record. For
 * reporting, getParameters rebuilds the table with eighteen named columns and, as a side effect,
 * stores the single-map data source that createDataSource later returns.
 */
package app.calibration2;

import app.prideria.AppConfig;


import app.settings.ComponentId;
import app.settings.RuntimeConfig;

import app.report3.CardReport;
import app.report3.ExportableDocument;

import valrotix.api.CardFileAccess;

import values.FormattedDate;

import translation.ResourceTranslator;

import calibration3.CalibrationPanel;

import calibration5.CalibrationRecord;

import vehicle.data.VehicleDataFields;

import app.card.CardNumberFormatter;

import valnovia.ValnoViaManager;

import app.widgets.ObjectTableModel;

import app.prideria.TachoDescriptions;

import valrotix.download.DownloadInfo;

import parse.errors.TachoParseException;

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

public class CalibrationViewer extends CardReport implements ListSelectionListener, ExportableDocument {
    private CalibrationPanel calibrationPanel;
    /**
     * Stays null until buildTables runs with print true; createDataSource returns whatever that
     * last run stored.
     */
    protected JRDataSource dataSource;
    /**
     * Stays null when the card yields no workshop identification data.
     */
    private String fileName = null;
    /**
     * Time zone used to display the dates.
     */
    private TimeZone timeZone;

    /**
     * Row numbers written into column 0, minus one, index this array. It stays null when reading
     * the calibration file throws.
     */
    private VehicleDataFields[] records;

    public CalibrationViewer(ResourceTranslator translation, CardFileAccess cardDataInterface, CalibrationPanel jPanelTechnicalDataCalibration,
            String timeZoneId) {
        super(translation, cardDataInterface);
        this.calibrationPanel = jPanelTechnicalDataCalibration;

        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad id shifts the
        // displayed dates rather than failing.
        timeZone = TimeZone.getTimeZone(timeZoneId);
        try {
            // Records must be loaded before initTables, which reads them. If this line throws,
            // records stays null and neither the file name nor the table is built.
            records = cardDataInterface.getEfCalibrationFile().getCalibrationRecords();
            buildFileName(cardDataInterface);
            initTables();
        } catch (TachoParseException ex) {
            ex.printStackTrace();
        }
    }

    private ObjectTableModel getFirstTable() {
        return createTables(false, true)[0];
    }

    /**
     * Export is fixed to false here, so print alone chooses between the seven translated screen
     * columns and the eighteen named columns.
     */
    public ObjectTableModel[] createTables(boolean print, boolean setDataValues) {
        return buildTables(print, false, setDataValues);
    }

    private ObjectTableModel[] buildTables(boolean print, boolean export, boolean setDataValues) {
        Object[][] v = (Object[][]) null;
        Hashtable m;
        // Either print or export selects the 18 columns named after record fields, which
        // JRTableModelDataSource exposes to the report by column name. Otherwise 7 translated
        // headers are used for the screen.
        int colSize = export || print ? 18 : 7;
        String[] columns = new String[colSize];
        if (!export && !print) {
            columns[0] = "";
            columns[1] = translation.translate("CALIBRATION_DATE");
            columns[2] = translation.translate("VRN");
            columns[3] = translation.translate("VIN");
            columns[4] = translation.translate("W");
            columns[5] = translation.translate("K");
            columns[6] = translation.translate("L");
        } else {
            columns[0] = "id";
            columns[1] = "calibrationPurpose";
            columns[2] = "vehicleIdentificationNumber";
            columns[3] = "vehicleRegistration";
            columns[4] = "wVehicleCharactersticConstant";
            columns[5] = "kConstantOfRecordingEquipment";
            columns[6] = "lTyreCircumference";
            columns[7] = "tyreSyze";
            columns[8] = "authorisedSpeed";
            columns[9] = "oldOdometerValue";
            columns[10] = "newOdometerValue";
            columns[11] = "oldTimeValue";
            columns[12] = "newTimeValue";
            columns[13] = "nextCalibrationDate";
            columns[14] = "vuPartNumber";
            columns[15] = "vuSerialNumber";
            columns[16] = "sensorSerialNumber";
            columns[17] = "calibrationDate";
        }

        // With no records, the else branch fills ten rows of empty strings, so the panel still
        // shows a blank grid.
        if (records != null && records.length > 0) {
            v = new Object[records.length][colSize];
            for (int i = 0; i < records.length; i++) {
                // A record with a zero next calibration date is skipped but keeps its slot. That
                // row stays all null, and row i still corresponds to records[i].
                if (records[i].getNextCalibrationDate().longValue() != 0) {
                    VehicleDataFields calibrationRecord = records[i];
                    Integer l = Integer.valueOf(0);

                    // Column 0 holds the 1-based position as a string, which
                    // updateCalibrationDetails parses back into an index.
                    v[i][0] = Integer.toString(i + 1);
                    if (!export && !print) {
                        // the new time value is used unless it is unset
                        if (calibrationRecord.getNewTimeValue() / 1000L < 0xffffffffL) {
                            v[i][1] = new FormattedDate(new Date(calibrationRecord.getNewTimeValue()), 0, AppConfig.getInstance().getLocale(), timeZone);
                        } else {
                            v[i][1] = new FormattedDate(new Date(calibrationRecord.getOldTimeValue()), 0, AppConfig.getInstance().getLocale(), timeZone);
                        }
                        v[i][2] = validOrEmpty(calibrationRecord.getVrn());
                        v[i][3] = calibrationRecord.getVin();
                        v[i][4] = calibrationRecord.getWStr();
                        v[i][5] = calibrationRecord.getKStr();
                        // L may be null and is then shown as an empty string.
                        l = calibrationRecord.getL();
                        String lStr = "";
                        if (l != null) {
                            lStr = Integer.toString(l.intValue());
                        }
                        v[i][6] = lStr;
                    } else {
                        l = calibrationRecord.getL();
                        String lStr = "";
                        if (l != null) {
                            lStr = Integer.toString(l.intValue());
                        }

                        v[i][1] = TachoDescriptions.getInstance().getCalibrationPurpose(calibrationRecord.getCalibrationPurpose());
                        v[i][2] = calibrationRecord.getVin();
                        // Combines the nation code and registration as "<nation> / <VRN>".
                        v[i][3] = TachoDescriptions.getNationCode(calibrationRecord.getVrnNation().intValue()) + " / "
                                + calibrationRecord.getVrn();
                        v[i][4] = calibrationRecord.getWStr();
                        v[i][5] = calibrationRecord.getKStr();
                        v[i][6] = lStr;
                        v[i][7] = calibrationRecord.getTyreSize();
                        v[i][8] = calibrationRecord.getAuthorisedSpeed();
                        v[i][9] = intOrEmpty(calibrationRecord.getOldOdometer().intValue());
                        v[i][10] = intOrEmpty(calibrationRecord.getNewOdometer().intValue());

                        // Report columns hold plain Date objects rather than FormattedDate, so
                        // their formatting is left to the report.
                        v[i][11] = new Date(calibrationRecord.getOldTimeValue());
                        v[i][12] = new Date(calibrationRecord.getNewTimeValue());
                        v[i][13] = new Date(calibrationRecord.getNextCalibrationDate());

                        v[i][14] = calibrationRecord.getVuPartNumber();
                        v[i][15] = calibrationRecord.getVuSerialNumber();
                        v[i][16] = calibrationRecord.getSensorSerialNumber();

                        // This is the same choice as the screen column. A new time of
                        // 1,700,000,000,000 ms is 1,700,000,000 s, which is below 0xffffffff
                        // (4,294,967,295), so the new time is used; otherwise the old time fills
                        // the calibration date.
                        if (calibrationRecord.getNewTimeValue() / 1000L < 0xffffffffL) {
                            v[i][17] = new Date(calibrationRecord.getNewTimeValue());
                        } else {
                            v[i][17] = new Date(calibrationRecord.getOldTimeValue());
                        }
                    }
                }
            }
        } else {
            v = new Object[10][colSize];
            for (int i = 0; i < colSize; i++) {
                for (int k = 0; k < 10; k++) {
                    v[k][i] = "";
                }
            }
        }

        // Each column gets a null renderer and width -1, except column 0, whose width is set to 0.
        // These arrays are handed to createSortedTable.
        TableCellRenderer[] r = new TableCellRenderer[colSize];
        int[] w = new int[colSize];
        for (int i = 0; i < colSize; i++) {
            r[i] = null;
            w[i] = -1;
        }
        w[0] = 0;

        ObjectTableModel[] t = new ObjectTableModel[] { new ObjectTableModel(v, columns) };

        // Only the screen build wires the panel. Report builds pass false, so they neither touch
        // the panel nor register another listener.
        if (setDataValues) {
            calibrationPanel.createSortedTable(t[0], 1, true, r, w);
            // listen for row selection
            calibrationPanel.addSelectionListener(this);
            // The listener is registered before selectRow(0), so any selection event raised by
            // that call already reaches valueChanged.
            calibrationPanel.selectRow(0);
        }
        // The print path stores a one-element map array: the card print data plus two subheadlines
        // holding the earliest and latest next calibration dates.
        if (print) {
            m = getCardPrintData();
            m.put("Subheadline1", formatDateRange(0));
            m.put("Subheadline2", formatDateRange(1));
            Object[] data = new Object[] { m };
            dataSource = new JRMapArrayDataSource(data);
        }
        return t;
    }

    /**
     * The returned model is discarded because buildTables has already handed it to the panel.
     */
    private void initTables() {
        getFirstTable();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        updateCalibrationDetails();
    }

    private void updateCalibrationDetails() {
        // Column 0 of the selected row is the 1-based number as a string; for example, "3" selects
        // records[2]. Placeholder rows hold "", so parseInt throws, the exception is ignored, and
        // the details stay unchanged.
        Object o = calibrationPanel.getSelectedValue(0);
        if (o instanceof String) {
            try {
                int calibrationId = Integer.parseInt((String) o) - 1;
                if (calibrationId < records.length) {
                    VehicleDataFields calibrationRecord = records[calibrationId];
                    calibrationPanel.setRegNumber(validOrEmpty(calibrationRecord.getVrn()));
                    calibrationPanel.setIdentNumber(calibrationRecord.getVin());
                    calibrationPanel.setTyreSize(calibrationRecord.getTyreSize());
                    calibrationPanel.setNextCalibration(formatDateShort(calibrationRecord.getNextCalibrationDate()));
                    calibrationPanel.setNewTime(formatDateTime(calibrationRecord.getNewTimeValue()));
                    calibrationPanel.setOldTime(formatDateTime(calibrationRecord.getOldTimeValue()));
                    calibrationPanel.setNewOdometer(intOrEmpty(calibrationRecord.getNewOdometer().intValue()));
                    calibrationPanel.setOldOdometer(intOrEmpty(calibrationRecord.getOldOdometer().intValue()));
                    calibrationPanel.setSpeed(calibrationRecord.getAuthorisedSpeedStr());
                    Integer l = calibrationRecord.getL();
                    String lStr = "";
                    if (l != null) {
                        lStr = Integer.toString(l.intValue());
                    }
                    calibrationPanel.setLCode(lStr);
                    calibrationPanel.setWAndK(calibrationRecord.getWStr());
                    calibrationPanel.setWAndKExtra(calibrationRecord.getKStr());
                    calibrationPanel.setPurpose(TachoDescriptions.getInstance().getCalibrationPurpose(calibrationRecord.getCalibrationPurpose()));
                    calibrationPanel.setRegNumberExtra(
                            TachoDescriptions.getNationCode(calibrationRecord.getVrnNation()));
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    private String formatDateRange(int dateRange) {
        // dateRange 0 finds the earliest nonzero next calibration date, any other value the latest
        // one that is set (0xffffffff in seconds marks it unset).
        int i = this.records.length - 1;
        // Example for dateRange 0 with next dates of 0, 5000 and 3000 ms: the zero is skipped and
        // the result is 3000.
        long compDateVal = 0L;
        long actDateVal = 0L;
        if (dateRange == 0) {
            compDateVal = Long.MAX_VALUE;
            while (i >= 0) {
                actDateVal = this.records[i].getNextCalibrationDate();
                if ((actDateVal < compDateVal) && (actDateVal != 0L)) {
                    compDateVal = actDateVal;
                }
                i--;
            }
        } else {
            // For any other dateRange, the largest date wins, so 5000 and 3000 give 5000.
            compDateVal = Long.MIN_VALUE;
            while (i >= 0) {
                actDateVal = this.records[i].getNextCalibrationDate();
                if ((actDateVal > compDateVal) && (actDateVal / 1000L != 0xffffffffL)) {
                    compDateVal = actDateVal;
                }
                i--;
            }
        }

        // Values are milliseconds and are formatted as they are. This DateFormat uses the JVM
        // default time zone, not the timeZone field.
        DateFormat df =
                SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,
                        SimpleDateFormat.MEDIUM, AppConfig.getInstance().getLocale());
        // If no record qualified, the MAX or MIN sentinel is formatted.
        return df.format(new Date(compDateVal));
    }

    private void buildFileName(CardFileAccess cardDataInterface)
            throws TachoParseException {
        CalibrationRecord identificationData = cardDataInterface.
                getEfWorkshopIdentificationFile();
        if (identificationData != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmm");

            // The name has the form EXP_<surname>_<first name>_<card
            // identification>_<yyyyMMdd_HHmm>_ViewerCalibration.xls. The time is taken when the
            // viewer is constructed.
            fileName = new StringBuilder().append("EXP_").append(identificationData.
                    getHolderSurName()).
                    append("_").
                    append(identificationData.getHolderFirstName()).
                    append("_").
                    append(CardNumberFormatter.formatIdentification(
                            identificationData)).
                    append("_").
                    append(formatter.format(new Date(System.
                                    currentTimeMillis()))).
                    append("_").
                    append("ViewerCalibration").
                    append(".xls").
                    toString();
            // replace characters that are not allowed in file names
            String invalidChars = " <>?\":|\\/*";
            // Each listed character is replaced with '_', so a space in a surname becomes an
            // underscore.
            for (int x = 0; x < invalidChars.length(); x++) {
                fileName =
                        fileName.replace(invalidChars.charAt(x), '_');
            }
        }
    }

    @Override
    public Path getOutputPath() {
        // Resolves the fixed template name under the Jasper directory configured in the runtime
        // settings store.
        return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve(
                "ViewerCalibration.jasper");
    }

    @Override
    public DownloadInfo getEquipmentInfo() {
        return null;
    }

    @Override
    public JRDataSource createDataSource() {
        return dataSource;
    }

    @Override
    public Map getParameters() {
        // Rebuilds with print and export both true, so the 18 named columns are used and
        // dataSource is refreshed as a side effect.
        ObjectTableModel t = buildTables(true, true, false)[0];
        JRTableModelDataSource listdata1 = new JRTableModelDataSource(t);
        Map params = new HashMap();
        // The table goes into the CalibrationList parameter, separate from the single-map main
        // data source.
        params.put("CalibrationList", listdata1);
        return params;
    }

    /**
     * Starts at -1, so the first hasNextDocument call reports exactly one document.
     */
    int pageIndex = -1;

    @Override
    public boolean hasNextDocument() {
        // Returns true once (index 0) and false afterwards, until prepareReport resets the
        // counter.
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
        return 1;
    }

}
