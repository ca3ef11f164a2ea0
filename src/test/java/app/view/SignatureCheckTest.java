package app.view;

import static card.CardBytes.workshopCard;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jidesoft.dialog.StandardDialog;

import app.activity2.ActivityPanel;
import app.activity2.EquipmentFilterPanel;
import app.database.DbType;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.reminder.MessagePanel;
import container.ContainerRecord;
import filter.ContainerMatchFilter;
import filter.SupportedTypeFilter;
import net.sf.jasperreports.view.JRViewer;
import sync.storage.EquipmentManager;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.FileType;

/**
 * The signature check of the viewer: a stored download chosen in the viewer's search panel, the
 * signature button pressed, the check dialog with the parsing state of the file, and its print.
 */
class SignatureCheckTest {

	@TempDir
	static Path dir;

	private final ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
	private EquipmentFilterPanel settings;
	private ActivityPanel report;

	@BeforeAll
	static void openStartFolder() throws Exception {
		// the archive registry first, so it hears of the download folder the start folder sets
		StartFolder.plugIn();
		EquipmentManager.init(ValnoViaManager.getInstance(), true, false);
		StartFolder.openWithReports();
		StartFolder.awaitOnline(DbType.DB_TYPE_DOWNLOAD);
	}

	@Test
	void theSignatureButtonChecksTheChosenDownloadAndPrintsTheCheck() throws Exception {
		String ok = translation.translate("WORKSHOP.CALIBRATION.OK");
		show(new Viewer(null));
		assertEquals(translation.translate("VIEWER.BUTTON_TOOLTIP_SIGNATURE_CHECK"), signatureButton().getToolTipText());

		DownloadInfo card = store(FileType.WORKSHOP_CARD, workshopCard("D000000012345001"));
		choose(card);
		assertEquals(ok, checkAndPrint());
		// the stored card file cut short: the no-data tab with its message, the button off
		Files.write(storedPath(card), Arrays.copyOf(workshopCard("D000000012345001"), 100));
		choose(card);
		JTabbedPane tabs = ShownDialogs.all(report, JTabbedPane.class).get(0);
		assertEquals(1, tabs.getTabCount());
		assertTrue(tabs.getComponentAt(0) instanceof MessagePanel);
		assertTrue(ShownDialogs.texts(tabs).contains(translation.translate("VIEWER.NO_DATA_TO_DISPLAY_MESSAGE")));
		assertFalse(signatureButton().isEnabled());

		byte[] vu = new VuFile().overview().eventsAndFaults().detailedSpeed().toByteArray();
		DownloadInfo download = store(FileType.MASSMEMORY, vu);
		choose(download);
		assertEquals(ok, checkAndPrint());
		// cut short inside its last block: overview and events still show, the parsing fails; a
		// new viewer, as the one above keeps its check of this file
		Files.write(storedPath(download), Arrays.copyOf(vu, vu.length - 100));
		show(new Viewer(null));
		choose(download);
		assertEquals(translation.translate("WORKSHOP.CALIBRATION.NOK"), checkAndPrint());
	}

	/** The viewer's panels as the main window builds them when the module is shown. */
	private void show(Viewer viewer) throws Exception {
		ShownDialogs.onEdt(() -> {
			settings = (EquipmentFilterPanel) viewer.createSettings();
			report = viewer.createReport();
		});
	}

	/** Stores the download as a card read does. */
	private static DownloadInfo store(FileType type, byte[] bytes) throws Exception {
		Path file = Files.write(Files.createTempFile(dir, "download", ".DDD"), bytes);
		return EquipmentManager.createEquipmentChecked(type, file, 0, true);
	}

	/** Chooses the stored download in the viewer's search panel. */
	private void choose(DownloadInfo info) throws Exception {
		ShownDialogs.onEdt(() -> settings.getEquipmentPanel().loadContainer(info.toExport(false)));
	}

	private static Path storedPath(DownloadInfo info) {
		ContainerRecord record = (ContainerRecord) EquipmentManager
				.findEntries(new ContainerMatchFilter(new SupportedTypeFilter(), info.toExport(false))).iterator().next();
		return ((DownloadSet) record.getEquipments().get(0)).getPaths()[0];
	}

	private AbstractButton signatureButton() {
		return ShownDialogs.button(report.getToolBar(), Viewer.SIGNATURE_CHECKING_ACTION);
	}

	/**
	 * Presses the signature button, reads the parsing state the check dialog shows, prints the
	 * check (preview) and closes both.
	 */
	private String checkAndPrint() throws Exception {
		AbstractButton button = signatureButton();
		assertTrue(button.isEnabled());
		SwingUtilities.invokeLater(button::doClick);
		Dialog check = ShownDialogs.await(StandardDialog.class::isInstance);
		String parsing = null;
		for (JLabel label : ShownDialogs.all(check, JLabel.class)) {
			if (translation.translate("VIEWER.PARSING_STATE").equals(label.getText())) {
				parsing = ShownDialogs.all(label.getParent(), JTextField.class).get(0).getText();
			}
		}
		ShownDialogs.click(check, translation.translate("VIEWER.TISCOMPACT_II_PRINT"));
		Dialog preview = ShownDialogs.await(d -> !ShownDialogs.all(d, JRViewer.class).isEmpty());
		ShownDialogs.onEdt(() -> {
			preview.dispose();
			check.dispose();
		});
		return parsing;
	}
}
