package calibration2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import translation.WorkshopReportBundle;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;

/**
 * The certificate of a finished calibration, filled the way the report printer fills it, from the
 * designs the build compiles into the Jasper folder of the start folder.
 */
class CalibrationReportTest {

    /**
     * Runs once before both tests, so every fill reads the same compiled designs.
     */
    @BeforeAll
    static void compileDesigns() throws Exception {
        StartFolder.openWithReports();
    }

    @Test
    void theCertificateShowsTheVehicleWorkshopAndTyreValues() throws Exception {
        CalibrationState calibration = calibration();
        // The 57b flag selects the certificate that fills the device-test subreport, which is
        // where the voltage set next is printed.
        calibration.getCounterState().setCalibration57b(true);
        calibration.getDataState().setVoltage1(20);

        String text = fill(calibration);

        // Every value set in calibration() must show up somewhere on the certificate, including
        // both widths and L.
        for (String value : new String[] {"WDB9340321L123456", "HB-SK 77", "Werkstatt Nord", "Max Meier",
                "315/80 R22.5", "8000", "8012", "3150", "R-1"}) {
            assertTrue(text.contains(value), value + " missing in: " + text);
        }
        // the 57b part (device test) comes from the subreport
        assertTrue(text.contains("\n20\n"), text);
    }

    @Test
    void aSpeedLimiterOnlyCalibrationIsPrintedOnTheAgbCertificate() throws Exception {
        CalibrationState calibration = calibration();
        // 57b off and 57d on select the AGB certificate; the seal serial number below is expected
        // on it.
        calibration.getCounterState().setCalibration57b(false);
        calibration.getCounterState().setCalibration57d(true);
        calibration.getSealState().setSerialNumber("AGB-4711");

        String text = fill(calibration);

        assertTrue(text.contains("WDB9340321L123456"), text);
        assertTrue(text.contains("AGB-4711"), text);
    }

    private static CalibrationState calibration() {
        CalibrationState calibration = new CalibrationState(false);
        calibration.getCounterState().setVin("WDB9340321L123456");
        calibration.getCounterState().setVrn("HB-SK 77");
        calibration.getTextState().setCompany("Werkstatt Nord");
        calibration.getTextState().setTechnicianName("Max Meier");
        calibration.getLogState().setTyreSize("315/80 R22.5");
        calibration.getLogState().setWidths(8000, 8012);
        calibration.getLogState().setL(3150);
        calibration.getTimeState().setReportSerialNo("R-1");
        return calibration;
    }

    /** All texts of the filled certificate, one per line. */
    private static String fill(CalibrationState calibration) throws Exception {
        CalibrationReport report = new CalibrationReport(calibration, WorkshopReportBundle.withoutPrefix());
        report.prepareReport();
        // prepareReport must yield a document before loadReport and createDataSource are called.
        assertTrue(report.hasNextDocument());
        Map<String, Object> parameters = new HashMap<>();
        // Put first, so a parameter of the same name from getParameters() replaces it.
        parameters.put("REPORT_RESOURCE_BUNDLE", WorkshopReportBundle.getCurrent());
        parameters.putAll(report.getParameters());
        JasperPrint print = JasperFillManager.fillReport(report.loadReport(), parameters, report.createDataSource());
        // The text is wrapped in newlines at both ends, so a check like "\n20\n" matches a whole
        // line even if it is the first or last one.
        return "\n" + String.join("\n", ShownDialogs.texts(print)) + "\n";
    }
}
