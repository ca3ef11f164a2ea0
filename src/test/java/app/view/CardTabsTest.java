package app.view;

import static card.CardBytes.ascii;
import static card.CardBytes.ef;
import static card.CardBytes.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.activity.ActivityChangesPanel;
import app.dialog.ShownDialogs;
import app.ui.activity.DriverActivityPanel;
import app.ui.events.CardEventsAndFaultsReport;
import app.ui.vehicle.VehicleRegNumberPanel;
import app.vehicles.VehiclesUsedViewer;
import card.CardFactory;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import usage.VehicleUsagePanel;
import valrotix.api.CardFileAccess;

/**
 * A driver card file shown in the tabs CardTabBuilder builds for it: events and faults, activities
 * and vehicles used, each panel filled by its presenter.
 */
class CardTabsTest {

	private static final long DAY = 1700006400L; // 2023-11-15 00:00 UTC

	@TempDir
	Path dir;

	private final ResourceTranslator translation = WorkshopReportBundle.withPrefix("VIEWER");

	/** Code page 1 and the registration, space padded to 13 characters. */
	private static void vrn(byte[] body, int offset, String text) {
		body[offset] = 1;
		ascii(body, offset + 1, 13, text);
	}

	/** Event or fault record: type, begin, end, registration nation and number. */
	private static void eventRecord(byte[] body, int offset, int type, long begin, long end, String vrn) {
		body[offset] = (byte) type;
		number(body, offset + 1, 4, begin);
		number(body, offset + 5, 4, end);
		body[offset + 9] = 0x0D;
		vrn(body, offset + 10, vrn);
	}

	/** Vehicles used record: odometer begin and end, first and last use, nation, VRN, counter. */
	private static void vehicleRecord(byte[] body, int offset, int odometerBegin, int odometerEnd, long firstUse,
			long lastUse, String vrn) {
		number(body, offset, 3, odometerBegin);
		number(body, offset + 3, 3, odometerEnd);
		number(body, offset + 6, 4, firstUse);
		number(body, offset + 10, 4, lastUse);
		// Nation 0x0D is shown as D in the vehicles table, as in "D / B-XY 123".
		body[offset + 14] = 0x0D;
		vrn(body, offset + 15, vrn);
	}

	/** One event per type and fault per type, one activity day, two vehicles used. */
	private Path driverCard() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// card type 1, version, 1 event and 1 fault per type, activity length 40, 2 vehicles
		ef(file, 0x0501, 0, new byte[] { 1, 0, 1, 1, 1, 0, 40, 0, 2, 0 });
		byte[] id = new byte[143];
		id[0] = 0x0D;
		ascii(id, 1, 16, "D000000098765432");
		ef(file, 0x0520, 0, id);
		// Six event types with one 24-byte record each: type 1, begin 4, end 4, nation 1, code
		// page 1 and registration 13.
		byte[] events = new byte[6 * 24];
		eventRecord(events, 0, 0x05, DAY + 3_600, DAY + 7_200, "B-XY 123");
		ef(file, 0x0502, 0, events);
		byte[] faults = new byte[2 * 24];
		// Written into the second fault slot at 24. The first slot stays zeros and, as the two-row
		// table shows, is not listed.
		eventRecord(faults, 24, 0x32, DAY + 600, DAY + 900, "B-XY 123");
		ef(file, 0x0503, 0, faults);
		// ring pointers at 0, then one day: driving from 0:00, rest from 2:00
		byte[] activity = new byte[44];
		// Record length 16: the 12 bytes up to and including the distance at 14, then two 2-byte
		// changes at 16 and 18.
		number(activity, 6, 2, 16);
		number(activity, 8, 4, DAY);
		// A distance of 180, as shown in the daily table, matching the 1 000 to 1 180 odometer of
		// the first vehicle.
		number(activity, 14, 2, 180);
		number(activity, 16, 2, 0x1800);
		// The rest from minute 120 gives 2:00 of driving and leaves 22:00 of the day, the two
		// durations among the labels.
		number(activity, 18, 2, 120);
		ef(file, 0x0504, 0, activity);
		// Two bytes of pointer, then 31-byte records: odometers 3 + 3, first and last use 4 + 4,
		// nation 1, code page 1, registration 13 and a 2-byte counter.
		byte[] vehicles = new byte[2 + 2 * 31];
		vehicleRecord(vehicles, 2, 1_000, 1_180, DAY, DAY + 7_200, "B-XY 123");
		vehicleRecord(vehicles, 33, 5_000, 5_050, DAY - 86_400, DAY - 80_000, "M-AB 42");
		ef(file, 0x0505, 0, vehicles);
		return Files.write(dir.resolve("driver.DDD"), file.toByteArray());
	}

	@Test
	void driverCardFillsEventsActivitiesAndVehiclesUsedTabs() throws Exception {
		CardFileAccess card = CardFactory.detectCardData(driverCard().toString(), 0);
		card.finish();

		assertTrue(card.isParsed() && card.isEmpty(), "events and faults tab shown");
		VehicleRegNumberPanel eventsPanel = new VehicleRegNumberPanel(translation);
		new CardEventsAndFaultsReport(translation, card, eventsPanel, "UTC");
		JTable events = eventsPanel.getTable();
		assertEquals(2, events.getRowCount());
		List<Object> codes = new ArrayList<>();
		for (int row = 0; row < events.getRowCount(); row++) {
			codes.add(events.getValueAt(row, 5));
		}
		// Codes show as two hex digits: 0x05 as "05" and 0x32 as "32".
		assertTrue(codes.containsAll(List.of("05", "32")), codes.toString());

		assertTrue(card.isAvailable() && card.hasActivityData(), "activities tab shown");
		DriverActivityPanel activityPanel = new DriverActivityPanel(translation, "UTC");
		new ActivityChangesPanel(translation, card, activityPanel, "UTC");
		assertEquals(1, activityPanel.getTable2().getRowCount());
		assertEquals("180", activityPanel.getTable2().getValueAt(0, 2));
		JTable changes = activityPanel.getTable();
		assertEquals(2, changes.getRowCount());
		assertEquals(translation.translate("DRIVING"), changes.getValueAt(0, 4));
		assertEquals("2:00", changes.getValueAt(0, 3));
		assertEquals(translation.translate("BREAK_REST"), changes.getValueAt(1, 4));
		List<String> labels = ShownDialogs.all(activityPanel, JLabel.class).stream().map(JLabel::getText).toList();
		assertTrue(labels.containsAll(List.of("2:00", "22:00")));

		assertTrue(card.isStored(), "vehicles used tab shown");
		VehicleUsagePanel vehiclesPanel = new VehicleUsagePanel(translation);
		new VehiclesUsedViewer(translation, card, vehiclesPanel, "UTC");
		JTable vehicles = vehiclesPanel.getTable();
		assertEquals(2, vehicles.getRowCount());
		List<Object> registrations = new ArrayList<>();
		for (int row = 0; row < vehicles.getRowCount(); row++) {
			registrations.add(vehicles.getValueAt(row, 3).toString());
		}
		assertTrue(registrations.containsAll(List.of("D / B-XY 123", "D / M-AB 42")), registrations.toString());
	}
}
