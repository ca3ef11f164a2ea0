package app.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.activity2.ActivityPanel;
import app.activity2.EquipmentFilterPanel;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.statistics.DriverStatisticsPanel;
import app.vehicle.VehicleDownloadPanel;
import app.viewer.common.CommonDataReport;
import app.viewer.speed.SpeedProfileReport;
import card.ui.CardNumberPanel;
import card.ui.OverspeedingPanel;
import downloadapi.Download;
import sync.storage.EquipmentManager;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valrotix.download.DownloadInfo;
import valrotix.download.FileType;
import viewer.EventsFaultsViewer;
import viewer.OverspeedingViewer;

/**
 * A VU download shown in the tabs VehicleTabBuilder builds for it: common data, events and
 * faults, overspeedings and the speed profile, each panel filled by its presenter.
 */
class VehicleTabsTest {

	/**
	 * JUnit creates a fresh temporary folder for each test, so the two tests never see each
	 * other's files.
	 */
	@TempDir
	Path dir;

	private final ResourceTranslator translation = WorkshopReportBundle.withPrefix("VIEWER");

	/** Texts of the read-only fields of a panel, in layout order. */
	private static java.util.List<String> fieldTexts(java.awt.Container container) {
		return ShownDialogs.all(container, JTextField.class).stream().map(JTextField::getText).toList();
	}

	@Test
	void vuDownloadFillsCommonDataEventsOverspeedingAndSpeedProfileTabs() throws Exception {
		// These three blocks are what the download tab builder shows as its common data, events,
		// overspeeding and speed profile tabs.
		VuFile file = new VuFile().overview().eventsAndFaults().detailedSpeed();
		Download download = VuFile.read(Files.write(dir.resolve("vu.ddd"), file.toByteArray()));

		assertTrue(download.isOverviewLoaded(), "common data tab shown");
		VehicleDownloadPanel commonPanel = new VehicleDownloadPanel(translation);
		new CommonDataReport(translation, download, commonPanel, "UTC");
		assertTrue(fieldTexts(commonPanel).contains(VuFile.VIN));
		// overview() writes one company lock, for the single default company.
		assertEquals(1, commonPanel.getTable().getRowCount(), "company locks");

		assertTrue(download.isEventsAndFaultsLoaded(), "event, fault and overspeeding tabs shown");
		CardNumberPanel eventsPanel = new CardNumberPanel(translation);
		new EventsFaultsViewer(translation, download, eventsPanel, "UTC");
		JTable events = eventsPanel.getTable();
		// One row for the fault and one for the event that eventsAndFaults() always writes.
		assertEquals(2, events.getRowCount());
		// the tab opens with the first record selected: the event, with the driver card in the
		// driver slot at its begin and end
		java.util.List<String> details = fieldTexts(eventsPanel);
		assertTrue(details.contains("D"), details.toString());
		// Only a part of CARD is matched, so the check does not depend on how the whole card
		// number is formatted.
		assertTrue(details.stream().anyMatch(t -> t.contains("123456789012")), details.toString());

		assertEquals(2, download.getEventsAndFaults().getOverspeedingCount());
		OverspeedingPanel overspeedingPanel = new OverspeedingPanel(translation);
		new OverspeedingViewer(translation, download, overspeedingPanel, "UTC");
		JTable overspeedings = overspeedingPanel.getTable();
		assertEquals(2, overspeedings.getRowCount());
		// This is the count of 3 that eventsAndFaults() writes before the overspeeding records.
		assertTrue(fieldTexts(overspeedingPanel).contains("3"), "number of overspeedings since the last control");

		assertTrue(download.isDetailedSpeedLoaded(), "speed profile tab shown");
		DriverStatisticsPanel speedPanel = new DriverStatisticsPanel(translation, "50", "80", "UTC");
		new SpeedProfileReport(translation, download, speedPanel, "UTC");
		// Date takes milliseconds, while DAY is in seconds.
		speedPanel.getDateComboBox().setDate(new java.util.Date(VuFile.DAY * 1000L));
		// average speed, overspeedings and driven km are the last three fields
		java.util.List<String> statistics = fieldTexts(speedPanel);
		// Keep only the last three fields, because the fields before them are not checked here.
		statistics = statistics.subList(statistics.size() - 3, statistics.size());
		// The detailed speed block has 60 seconds at 40 km/h and 60 at 50 km/h, which averages 45.
		assertEquals("45", statistics.get(0), "average speed");
		assertEquals("2", statistics.get(1), "overspeedings that day");
		// The distance is 40/60 + 50/60 = 1.5 km. The decimal separator follows the locale, so a
		// comma is turned into a point.
		assertEquals("1.5", statistics.get(2).replace(',', '.'), "driven km");
	}

	@Test
	void faultsOnlyDownloadShowsItsEventsTabAndItsSpeedProfileOpensOnItsLastDay() throws Exception {
		StartFolder.openDownloads();
		// TREP 03 with one fault and no events, overspeedings or time adjustments; the speeds
		// start at 00:00 of DAY
		VuFile file = new VuFile().overview().n(0x7603, 2).n(1, 1).n(0x31, 1).n(1, 1).n(VuFile.DAY + 600, 4).n(VuFile.DAY + 900, 4);
		file.card("").card("").card("").card("").n(0, 1).n(VuFile.DAY, 4).n(VuFile.DAY, 4).n(0, 1).n(0, 1).n(0, 1).fill(0, 128).detailedSpeed();
		DownloadInfo info = EquipmentManager.createEquipmentChecked(FileType.MASSMEMORY, Files.write(dir.resolve("vu.DDD"), file.toByteArray()), 0, true);
		Viewer viewer = new Viewer(null);
		// The panels are built and loaded on the event dispatch thread, and only the tab pane is
		// handed back.
		JTabbedPane tabs = ShownDialogs.onEdt(() -> {
			EquipmentFilterPanel settings = (EquipmentFilterPanel) viewer.createSettings();
			ActivityPanel report = viewer.createReport();
			settings.getEquipmentPanel().loadContainer(info.toExport(false));
			return ShownDialogs.all(report, JTabbedPane.class).get(0);
		});

		CardNumberPanel events = (CardNumberPanel) tabs.getComponentAt(tabs.indexOfTab(translation.translate("EVENTS_AND_FAULTS_TAB")));
		assertEquals(1, events.getTable().getRowCount(), "the fault");

		DriverStatisticsPanel speed = (DriverStatisticsPanel) tabs.getComponentAt(tabs.indexOfTab(translation.translate("SPEEDPROFILE_TAB")));
		// The only speed day written is DAY, so it is also the last day.
		assertEquals(VuFile.DAY * 1000L, speed.getDateComboBox().getDate().getTime());
		java.util.List<String> statistics = fieldTexts(speed);
		assertEquals("45", statistics.get(statistics.size() - 3), "average speed");
	}
}
