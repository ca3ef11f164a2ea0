package app.report.gv212;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.jidesoft.combobox.MonthExComboBox;

import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.viewer2.ViewerFacade;
import calibration2.CalibrationState;
import net.sf.jasperreports.view.JRViewer;
import sync.storage.EquipmentManager;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

/**
 * The GV212 statistics of a British workshop: the calibrations saved go into the statistics, and
 * the report of a chosen period lists them month by month, each with its tachograph type.
 */
class MonthlyCalibrationPrintTest {

    @Test
    void theReportOfTwoMonthsHoldsTheCalibrationsOfBoth() throws Exception {
        Locale.setDefault(Locale.UK);
        StartFolder.openWithReports();
        EquipmentManager.init(ValnoViaManager.getInstance(), true, false);
        StartFolder.openArchive();
        assertTrue(ViewerFacade.isAvailable());
        ViewerFacade.showCardData(calibration("WDB9340321L000001", utc(2024, Calendar.JANUARY, 20), false));
        ViewerFacade.showCardData(calibration("WDB9340321L000002", utc(2024, Calendar.FEBRUARY, 20), true));

        // Opened later on the event thread, so this thread stays free to wait for the period
        // dialog the window brings up.
        SwingUtilities.invokeLater(() -> ViewerFacade.showWindow(new JFrame()));
        Dialog period = ShownDialogs.await(CalibrationDialog.class::isInstance);
        List<MonthExComboBox> months = ShownDialogs.all(period, MonthExComboBox.class);
        // months with a time of day, as the dialog presets them
        ShownDialogs.onEdt(() -> {
            // Both calibrations fall on the 20th, after the 15th set here. A period read from 15
            // January 10:30 to 15 February 10:30 would leave out the February one, which the
            // checks below expect.
            months.get(0).setCalendar(utc(2024, Calendar.JANUARY, 15));
            months.get(1).setCalendar(utc(2024, Calendar.FEBRUARY, 15));
        });
        ShownDialogs.click(period, ShownDialogs.ok());
        Dialog viewer = ShownDialogs.await(d -> !ShownDialogs.all(d, JRViewer.class).isEmpty());
        Dialog done = ShownDialogs.awaitText(WorkshopReportBundle.withoutPrefix().translate("WORKSHOP.CALIBRATION.GV212.OK_MESSAGE"));
        ShownDialogs.click(done, ShownDialogs.ok());
        ShownDialogs.onEdt(viewer::dispose);

        List<String> texts = ShownDialogs.printed(viewer);
        assertTrue(texts.contains("WDB9340321L000001"), texts.toString());
        assertTrue(texts.contains("WDB9340321L000002"), texts.toString());
        // the tachograph type and inspection letter of each row (digital, method 1; analog, method 0)
        assertTrue(texts.containsAll(List.of("D", "R", "A", "6")), texts.toString());
    }

    private static CalibrationState calibration(String vin, Calendar date, boolean analog) {
        CalibrationState calibration = new CalibrationState(analog);
        calibration.getCounterState().setVin(vin);
        calibration.getCounterState().setMethodeId(analog ? 0 : 1);
        // The time is kept in seconds since the epoch, hence the division of the milliseconds by
        // 1000.
        calibration.setOldTimeValue(date.getTimeInMillis() / 1000L);
        return calibration;
    }

    /** The day at 10:30 UTC. */
    private static Calendar utc(int year, int month, int day) {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Cleared first so seconds and milliseconds are zero, and each call gives the same instant
        // for the same day.
        date.clear();
        date.set(year, month, day, 10, 30);
        return date;
    }
}
