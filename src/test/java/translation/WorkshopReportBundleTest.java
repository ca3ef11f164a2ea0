package translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The main bundle as the breach checks and the wildcard pages use it. */
class WorkshopReportBundleTest {

    @Test
    void everyBreachTextTheChecksComposeIsInTheBundle() {
        // The other tests use the same translator and check one key per call.
        ResourceTranslator texts = WorkshopReportBundle.withoutPrefix();
        String[] eventBreaches = { "1", "2", "3", "4", "10", "11", "12", "13" };
        for (String type : eventBreaches) {
            for (String part : new String[] { "TITLE", "SHORT", "DESCR", "DESCR1", "DESCR2", "DESCR4", "DESCR5" }) {
                assertTranslated(texts, "WORKSHOP.CALIBRATION.BREACH_" + type + "_" + part);
            }
        }
        for (String type : new String[] { "5", "51", "511", "6", "7" }) {
            for (String part : new String[] { "TITLE", "SHORT", "DESCR" }) {
                assertTranslated(texts, "WORKSHOP.CALIBRATION.BREACH_" + type + "_" + part);
            }
        }
        // Security breaches 0x10..0x2F other than the reserved 0x19..0x1F and 0x26..0x2F.
        for (int type = 0x10; type <= 0x2F; type++) {
            // The types checked are 0x10..0x18 and 0x20..0x25. Integer.toHexString writes
            // lowercase letters, but none of these types has a letter digit, so the keys run from
            // EVT_10_DESCR to EVT_25_DESCR.
            if ((type >= 0x19 && type <= 0x1F) || type >= 0x26) {
                continue;
            }
            assertTranslated(texts, "WORKSHOP.CALIBRATION.EVT_" + Integer.toHexString(type) + "_DESCR");
        }
    }

    @Test
    void wildcardTextsOverrideTheBundleForPrefixedTranslatorsToo() {
        String key = "WORKSHOP.CALIBRATION.OK";
        String original = WorkshopReportBundle.withoutPrefix().translate(key);
        Properties overrides = new Properties();
        overrides.setProperty(key, "Passed");
        try {
            // The overrides go into the shared instance and last for the whole process.
            WorkshopReportBundle.getInstance().addOverrides(overrides);

            assertEquals("Passed", WorkshopReportBundle.withPrefix("WORKSHOP.CALIBRATION").translate("OK"));
            // A key that is not found comes back unchanged, even after overrides were added.
            assertEquals("WORKSHOP.CALIBRATION.NO_SUCH_KEY", WorkshopReportBundle.withoutPrefix().translate("WORKSHOP.CALIBRATION.NO_SUCH_KEY"));
        } finally {
            // Restores the original text for tests that run later in the same process.
            overrides.setProperty(key, original);
            WorkshopReportBundle.getInstance().addOverrides(overrides);
        }
    }

    private static void assertTranslated(ResourceTranslator texts, String key) {
        // translate returns the key itself when the key is missing, so equality means missing.
        assertNotEquals(key, texts.translate(key), "missing in the bundle: " + key);
    }
}
