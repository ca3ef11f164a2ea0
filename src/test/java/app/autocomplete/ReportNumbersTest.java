package app.autocomplete;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.settings.BaseConfig;
import app.settings.ComponentId;

/** Report serial numbers as the calibration tab and the reports tab draw them. */
class ReportNumbersTest {

    static class Settings extends BaseConfig {
        int applied;

        Settings() {
            super(ComponentId.WORKSHOPREPORT);
        }

        @Override
        public void apply() {
            // Counts saves, so the test can check that every drawn number stores its counter.
            applied++;
        }
    }

    @Test
    void analogAndDigitalReportsCountSeparatelyAndTheCountIsSaved() {
        Settings settings = new Settings();

        assertEquals("A000001", ReportNumbers.nextSerialNumber(settings, ReportNumbers.Kind.REPORT_ANALOG, null));
        // An empty number is treated like null, so a new one is drawn.
        assertEquals("A000002", ReportNumbers.nextSerialNumber(settings, ReportNumbers.Kind.REPORT_ANALOG, ""));
        assertEquals("D000001", ReportNumbers.nextSerialNumber(settings, ReportNumbers.Kind.REPORT_DIGITAL, null));
        assertEquals(3, settings.applied);

        Settings reloaded = new Settings();
        // Only the digital counter key is copied into fresh settings. Continuing at D000002 shows
        // the count lives in that key alone.
        reloaded.setString("workshop.calibration.reportNumber.digital", settings.getString("workshop.calibration.reportNumber.digital"));
        assertEquals("D000002", ReportNumbers.nextSerialNumber(reloaded, ReportNumbers.Kind.REPORT_DIGITAL, null));
    }

    @Test
    void aReportThatHasANumberKeepsIt() {
        Settings settings = new Settings();

        assertEquals("A000007", ReportNumbers.nextSerialNumber(settings, ReportNumbers.Kind.REPORT_ANALOG, "A000007"));
        // The kept A000007 did not advance the counter, so the next fresh number is still 1.
        assertEquals("A000001", ReportNumbers.nextSerialNumber(settings, ReportNumbers.Kind.REPORT_ANALOG, null));
    }
}
