package app.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;

import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.prideria.AppConfig;
import app.searchui.DateSortPanel;
import app.searchui.EquipmentListPanel;
import card.CardBytes;
import sync.storage.EquipmentManager;
import valrotix.download.FileType;

/**
 * The viewer's search popup: an earlier offered day picked in its date chooser lists that day's
 * downloads; the search by owner lists each download of the owner.
 */
class ViewerSearchTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void openStartFolder() throws Exception {
		// This runs once before the tests, which store their downloads through
		// createEquipmentChecked.
		StartFolder.openDownloads();
	}

	@Test
	void anEarlierDayPickedInTheSearchPopupListsItsDownloads() throws Exception {
		// The second download is two days later, so the picked day has to select only one of them.
		long earlier = VuFile.DAY + 7 * 86_400; // 15 January 2022
		for (long day : new long[] { earlier, earlier + 2 * 86_400 }) {
			// Each download is dated an hour into its day.
			Path file = Files.write(dir.resolve(day + ".DDD"), new VuFile().overview(day + 3_600).toByteArray());
			EquipmentManager.createEquipmentChecked(FileType.MASSMEMORY, file, 0, true);
		}
		JFrame frame = showViewer();
		ShownDialogs.onEdt(() -> ShownDialogs.button(frame, "SEARCH_DIALOG").doClick());
		// The arrow button opens the chooser popup whose day buttons are searched below.
		ShownDialogs.onEdt(() -> ShownDialogs.all(shown(DateComboBox.class), BasicArrowButton.class).get(0).doClick());
		for (AbstractButton day : ShownDialogs.all(shown(DateChooserPanel.class), AbstractButton.class)) {
			if (day.isEnabled() && day.getText().equals("15")) {
				ShownDialogs.onEdt(() -> day.doClick());
			}
		}
		ShownDialogs.onEdt(() -> ShownDialogs.button(shown(DateComboBox.class).getTopLevelAncestor(), "EQUIPMENT_CMD_0").doClick());
		// formatDate takes milliseconds.
		String date = AppConfig.getInstance().formatDate(earlier * 1000);
		assertTrue(ShownDialogs.texts(frame).contains(date), ShownDialogs.texts(frame));
	}

	@Test
	void twoSameTimeDownloadsOfOneHolderGiveTwoResultsByOwner() throws Exception {
		for (String number : new String[] { "D000000012345001", "D000000012345101" }) {
			Path file = Files.write(dir.resolve(number + ".DDD"), CardBytes.workshopCard(number));
			// Both cards get the same time, so two results show that equal times are not merged
			// into one.
			EquipmentManager.createEquipmentChecked(FileType.WORKSHOP_CARD, file, VuFile.DAY + 3_600, true);
		}
		JFrame frame = showViewer();
		ShownDialogs.onEdt(() -> ShownDialogs.button(frame, "SEARCH_DIALOG").doClick());
		// the owner search opens with the only owner, Karl Schmidt, chosen
		ShownDialogs.onEdt(() -> ShownDialogs.button(shown(DateSortPanel.class), DateSortPanel.SORT_BY_CARD).doClick());
		// The results are read before the popup is closed again, and the count is asserted
		// afterwards.
		List<AbstractButton> results = ShownDialogs.all(shown(EquipmentListPanel.class), AbstractButton.class);
		ShownDialogs.onEdt(() -> ShownDialogs.button(frame, "SEARCH_DIALOG").doClick());
		assertEquals(2, results.size());
	}

	/** The viewer's search panel in a shown frame, as the main window builds it. */
	private static JFrame showViewer() throws Exception {
		Viewer viewer = new Viewer(null);
		return ShownDialogs.onEdt(() -> {
			JFrame f = new JFrame();
			f.add(viewer.createSettings());
			viewer.createReport();
			f.pack();
			f.setVisible(true);
			return f;
		});
	}

	/** The first component of this type in a shown window. */
	private static <C extends Container> C shown(Class<C> type) {
		// getWindows also returns hidden windows, so only showing ones count.
		for (Window w : Window.getWindows()) {
			List<C> found = ShownDialogs.all(w, type);
			if (w.isShowing() && !found.isEmpty()) {
				return found.get(0);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}
}
