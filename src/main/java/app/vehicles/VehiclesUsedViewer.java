/*
 * Builds the vehicles-used table for a card from its vehicle records. The screen shows first use,
 * last use and registration; print adds odometer and block counter columns. The constructor reads
 * the records, then the identification files, then builds the screen table, which registers this
 * object as the panel's selection listener. Each selection change maps the row's number back to a
 * record and fills the panel's detail fields. Record times are seconds and are multiplied by 1000
 * wherever a Date or formatted string is made.
 */
package app.vehicles;

import app.prideria.AppConfig;


import app.report3.CardReportBase;

import records.Indexed;

import valrotix.api.CardFileAccess;

import usage.VehicleUsagePanel;

import translation.ResourceTranslator;

import values.FormattedDate;

import app.widgets.ObjectTableModel;

import app.prideria.TachoDescriptions;

import parse.errors.TachoParseException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Provides the data for displaying the vehicle viewer. It prepares the data
 * to be displayed in the tables panel.
 *
 */
public class VehiclesUsedViewer extends CardReportBase implements ListSelectionListener {

    private static final int RANGE_START = 0;
    private static final int RANGE_END = 1;
    VehicleUsagePanel vehiclesPanel;
    /**
     * Non-null after construction, because a read failure replaces it with an empty array.
     */
    Indexed[] vehicles = null;

    /**
     * Time zone used to display the dates.
     */
    private TimeZone timeZone;

    public VehiclesUsedViewer(ResourceTranslator translation, CardFileAccess cardDataInterface, VehicleUsagePanel jPanelOverviewVehiclesUsed,
            String timeZoneId) {
        super(translation, cardDataInterface);
        this.vehiclesPanel = jPanelOverviewVehiclesUsed;
        this.timeZone = TimeZone.getTimeZone(timeZoneId);
        try {
            vehicles = cardDataInterface.getEfVehiclesUsedFile().getVehicleRecords();
            // Reads the driver and workshop identification files before the table is built. A
            // TachoParseException from either lands in the same catch as a failed records read.
            loadCardData(cardDataInterface);
            this.initTables();
        } catch (TachoParseException ex) {
            ex.printStackTrace();
            // The table is not built on this path; later builds see the empty array and produce
            // placeholder rows.
            vehicles = new Indexed[0];
        }
    }

    /**
     * Returns the data to display in the tables panel.
     *
     * @return the vehicle records to show.
     */
    public ObjectTableModel getVehicleTable() {
        return buildVehicleTables(false, true)[0];
    }

    /**
     * Builds the table of vehicle records.
     *
     * @param print true, if the table will be printed, otherwise false.
     * @param setValues sets the values to the table
     * @return a model of a table.
     */
    public ObjectTableModel[] buildVehicleTables(boolean print, boolean setValues) {
        Object[][] v;
        // Print uses 7 columns instead of 4, adding odometer begin, odometer end and block
        // counter.
        int colSize = print ? 7 : 4;
        String[] columns = new String[colSize];
        columns[0] = " ";
        columns[1] = translation.translate("VEHICLE_FIRST_USE") /* Date */;
        columns[2] = translation.translate("VEHICLE_LAST_USE") /* Date */;
        columns[3] = translation.translate("VEHICLE_REG_NUMBER") /* VRN */;
        if (print) {
            columns[4] = translation.translate("VEHICLE_ODOMETER_BEGIN");
            columns[5] = translation.translate("VEHICLE_ODOMETER_END");
            columns[6] = translation.translate("VU_DATA_BLOCK_COUNTER");
        }

        // Placeholder rows appear only when there are no records at all. If records exist but none
        // has a positive first use, the table has zero rows.
        if (vehicles.length > 0) {
            int j = 0;
            String odometerBegin = "";
            String odometerEnd = "";
            ArrayList<VehicleRecord> valueArray = new ArrayList<>();

            for (int i = 0; i < vehicles.length; i++) {
                // Only records with a positive first-use time are shown, but the row number stays
                // i + 1, so skipped records leave gaps. For example, if record 0 is skipped, the
                // first row is numbered 2 and still maps back to vehicles[1].
                if (vehicles[i].getVehicleFirstUse() > 0) {
                    odometerBegin = validOrEmpty(Integer.toString(vehicles[i].getVehicleOdometerBegin()));
                    odometerEnd = validOrEmpty(Integer.toString(vehicles[i].getVehicleOdometerEnd()));
                    // An end odometer whose raw value equals 0xffffff is shown blank, overriding
                    // validOrEmpty.
                    if (vehicles[i].getVehicleOdometerEnd() == 0xffffff) {
                        odometerEnd = "";
                    }
                    VehicleRecord vehicleData;

                    // The two branches differ only in passing the block counter. The non-print
                    // record keeps its empty default.
                    if (print) {
                        // Seconds times 1000 give milliseconds; for example, 1,600,000,000 becomes
                        // 1,600,000,000,000.
                        vehicleData = new VehicleRecord(
                                Integer.toString(i + 1),
                                new Date(vehicles[i].getVehicleFirstUse() * 1000),
                                new Date(vehicles[i].getVehicleLastUse() * 1000),
                                TachoDescriptions.getNationCode(vehicles[i].getRegistrationNation()) + " / "
                                + vehicles[i].getVehicleRegistrationNumber().trim(),
                                odometerBegin,
                                odometerEnd,
                                vehicles[i].getVuDataBlockCounter());
                    } else {
                        vehicleData = new VehicleRecord(
                                Integer.toString(i + 1),
                                new Date(vehicles[i].getVehicleFirstUse() * 1000),
                                new Date(vehicles[i].getVehicleLastUse() * 1000),
                                TachoDescriptions.getNationCode(vehicles[i].getRegistrationNation()) + " / "
                                + vehicles[i].getVehicleRegistrationNumber().trim(),
                                odometerBegin,
                                odometerEnd);
                    }
                    valueArray.add(vehicleData);
                    j++;
                }
            }
            // Rows are copied in the order collected, so the model starts in record order.
            v = new Object[valueArray.size()][colSize];
            j = 0;
            for (VehicleRecord vehicle : valueArray) {

                v[j][0] = vehicle.vehicleNumber;
                v[j][1] = new FormattedDate(
                        vehicle.firstUse,
                        0,
                        AppConfig.getInstance().getLocale(), timeZone);
                v[j][2] = new FormattedDate(
                        vehicle.lastUse,
                        0,
                        AppConfig.getInstance().getLocale(), timeZone);
                v[j][3] = vehicle.registration;
                if (print) {
                    v[j][4] = validOrEmpty(vehicle.odometerBegin);
                    v[j][5] = validOrEmpty(vehicle.odometerEnd);
                    v[j][6] = vehicle.blockCounter;
                }
                j++;
            }
        } else {
            v = new Object[10][colSize];
            for (int i = 0; i < 10; i++) {
                for (int k = 0; k < colSize; k++) {
                    v[i][k] = "";
                }
            }
        }
        TableCellRenderer[] r
                = new TableCellRenderer[colSize];
        int[] w = new int[colSize];
        for (int i = 0; i < colSize; i++) {
            r[i] = null;
            w[i] = -1;
        }
        w[0] = 0;
        ObjectTableModel[] t = new ObjectTableModel[]{new ObjectTableModel(v, columns)};
        // Only the screen build wires the panel and listener; print builds leave the panel alone.
        if (setValues) {
            vehiclesPanel.createSortedTable(t[0], 1, true, r, w);
            vehiclesPanel.addSelectionListener(this);
            vehiclesPanel.selectRow(0);
        }
        return t;
    }

    /**
     * Initializes the table.
     */
    public void initTables() {
        // The model is discarded because buildVehicleTables has already passed it to the panel.
        getVehicleTable();
    }

    /**
     * Implements a listener to select another row in the table.
     *
     * @param e the selection event.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        updateVehicleDetails();
    }

    /**
     * Selects the table row and updates the sub window showing details of the
     * row.
     */
    private void updateVehicleDetails() {
        int vehicleRecordId;
        Object o = vehiclesPanel.getSelectedValue(0);
        // Column 0 holds the 1-based record number. Placeholder rows hold "", which the length
        // check skips before parseInt is reached.
        if ((o instanceof String) && (((String) o).length() > 0)) {
            // For example, "3" selects vehicles[2].
            vehicleRecordId = Integer.parseInt((String) o) - 1;
            if (vehicleRecordId < vehicles.length) {
                Indexed cardVehicleRecord = vehicles[vehicleRecordId];
                long timeInMillisStart = cardVehicleRecord.getVehicleFirstUse();
                long timeInMillisEnd = cardVehicleRecord.getVehicleLastUse();
                // These values are seconds. A value of 0xffffffff blanks both the date and its
                // odometer, while any other value is multiplied by 1000 before formatting.
                if (timeInMillisStart != 0xffffffffL) {
                    vehiclesPanel.setFirstUse(formatDateTime(timeInMillisStart * 1000));
                    vehiclesPanel.setOdometerBegin(
                            intOrEmpty(cardVehicleRecord.getVehicleOdometerBegin()));
                } else {
                    vehiclesPanel.setFirstUse("");
                    vehiclesPanel.setOdometerBegin("");
                }
                if (timeInMillisEnd != 0xffffffffL) {
                    vehiclesPanel.setLastUse(formatDateTime(timeInMillisEnd * 1000));
                    vehiclesPanel.setOdometerEnd(intOrEmpty(cardVehicleRecord.getVehicleOdometerEnd()));
                } else {
                    vehiclesPanel.setLastUse("");
                    vehiclesPanel.setOdometerEnd("");
                }
                vehiclesPanel.setRegNumber(cardVehicleRecord.getVehicleRegistrationNumber().trim());
                vehiclesPanel.setBlockCounter(cardVehicleRecord.getVuDataBlockCounter());
                vehiclesPanel.setRegNumberExtra(TachoDescriptions.getNationCode(cardVehicleRecord.getRegistrationNation()));
            }
        }
    }

    /**
     * Returns the translated title of the vehicles used view.
     */
    public String getTitle() {
        return translation.translate("TITLE_VEHICLES_USED");
    }

    /**
     * Returns the period covered by the vehicle records.
     */
    public String[] getPeriodLabels() {
        // Returns one label of the form "<start> - <end>".
        String[] retVal = new String[1];

        retVal[0] = (formatDateRange(RANGE_START) + " - " + formatDateRange(RANGE_END));
        return retVal;
    }

    /**
     * Calculates an string for the date range for a printing.
     *
     * @param dateRange RANGE_START or RANGE_END
     * @return the formated string.
     */
    private String formatDateRange(int dateRange) {
        // RANGE_START takes the smallest non-zero first-use time, and RANGE_END the largest
        // last-use time other than 0xffffffff. The loop walks from the last record down; for
        // example, first uses of 0, 1000 and 500 give 500.
        int i = this.vehicles.length - 1;
        long compDateVal = 0;
        long actDateVal = 0;

        if (dateRange == RANGE_START) {
            compDateVal = Long.MAX_VALUE;
            while (i >= 0) {
                actDateVal = vehicles[i].getVehicleFirstUse();
                if ((actDateVal < compDateVal) && (actDateVal != 0)) {
                    compDateVal = actDateVal;
                }
                i--;
            }
        } else {
            compDateVal = Long.MIN_VALUE;
            while (i >= 0) {
                actDateVal = vehicles[i].getVehicleLastUse();
                if ((actDateVal > compDateVal) && (actDateVal != 0xffffffffL)) {
                    compDateVal = actDateVal;
                }
                i--;
            }
        }

        // Uses the configured locale and the JVM default time zone, not the timeZone field.
        DateFormat df
                = SimpleDateFormat.getDateTimeInstance(
                        SimpleDateFormat.MEDIUM,
                        SimpleDateFormat.MEDIUM,
                        AppConfig.getInstance().getLocale());
        // Times are seconds, so they are scaled to milliseconds for Date.
        return df.format(new Date(compDateVal * 1000));
    }

    /**
     * Loads the data.
     *
     * @throws TachoParseException
     */
    private void loadCardData(CardFileAccess cardDataInterface)
            throws TachoParseException {
        // The returned values are discarded. Either call can throw TachoParseException, which the
        // constructor catches.
        cardDataInterface.getEfDriverIdentificationFile();
        cardDataInterface.getEfWorkshopIdentificationFile();
    }

}
