package app.breach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.breach.detect.CalibrationCheck;
import app.breachcheck.BreachChecking;
import app.breachcheck.BreachCheckingFactory;
import app.report.ValrotixSettings;
import app.view.VuFile;
import downloadapi.Download;
import translation.WorkshopReportBundle;

/**
 * The breach check of a quick-check VU download, run as QuickCheckPanel runs it, with the default
 * inspection limits (more than 2 time adjustments within 7 days is a breach).
 */
class BreachCheckerTest {

	private static final long DAY = VuFile.DAY;

	@TempDir
	Path dir;

	private BreachChecking check;

	/**
	 * The times are seconds after DAY. The check is kept in the field so a test can filter it
	 * again after this returns. Only BR6 items are returned.
	 */
	private List<BreachItem> check(long... timeAdjustments) throws Exception {
		VuFile file = new VuFile().overview().eventsAndFaults(timeAdjustments).detailedSpeed();
		Download download = VuFile.read(Files.write(dir.resolve("quickcheck.ddd"), file.toByteArray()));
		check = BreachCheckingFactory.create(Locale.GERMANY, download,
				WorkshopReportBundle.withoutPrefix(), new ValrotixSettings(new Properties()));
		check.runChecks();
		// With all three limits zero, every breach is listed. In the last test the first limit
		// drops events before it.
		check.setLimits(0, 0, 0);
		List<BreachItem> timeAdjustBreaches = new ArrayList<>();
		for (Object item : check.getAllBreaches()) {
			if (((BreachItem) item).getCode().equals("BR6")) {
				timeAdjustBreaches.add((BreachItem) item);
			}
		}
		return timeAdjustBreaches;
	}

	@Test
	void fourTimeAdjustmentsWithinAWeekAreOneBreachFromTheFirst() throws Exception {
		// Four adjustments a day apart are more than 2 within 7 days. They are reported once, from
		// the first.
		List<BreachItem> breaches = check(DAY, DAY + 86_400, DAY + 2 * 86_400, DAY + 3 * 86_400);

		assertEquals(1, breaches.size());
		assertEquals(DAY, breaches.get(0).getStartTime());
	}

	@Test
	void timeAdjustmentsAMonthApartStayQuiet() throws Exception {
		// Adjustments 30 days apart are never more than one per 7 days. A download without any
		// adjustment gives no breach either.
		assertTrue(check(DAY, DAY + 30 * 86_400, DAY + 60 * 86_400, DAY + 90 * 86_400).isEmpty());
		assertTrue(check().isEmpty());
	}

	@Test
	void periodFilterTimeAdjustmentCountAndADropInK() throws Exception {
		List<BreachItem> breaches = check(DAY, DAY + 86_400, DAY + 2 * 86_400);
		assertEquals(1, breaches.size());
		assertTrue(breaches.get(0).getDescription().startsWith("3 time adjustments"), breaches.get(0).getDescription());

		assertTrue(check.getEventBreaches().stream().anyMatch(b -> ((BreachItem) b).getUtcTime() < DAY + 1_000));
		check.setLimits(DAY + 1_000, 0, 0);
		assertTrue(check.getEventBreaches().stream().allMatch(b -> ((BreachItem) b).getUtcTime() >= DAY + 1_000));

		// A TreeSet without a comparator needs BreachItem to be Comparable. first() is the lowest
		// item in that order.
		TreeSet<BreachItem> pairBreaches = new TreeSet<>();
		new CalibrationCheck(WorkshopReportBundle.withoutPrefix(), null, pairBreaches, new ValrotixSettings(new Properties()))
				.checkCalibrationPair(true, DAY, DAY + 86_400, 930, 1_000, 1_060, 1_000);
		assertEquals("BR51", pairBreaches.first().getCode());
	}
}
