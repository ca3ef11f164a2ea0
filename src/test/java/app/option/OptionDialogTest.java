package app.option;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageList;

import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.locale.Country;
import app.options.GeneralPage;
import app.options.KipasImportPage;
import app.pelretec.SimulatedKey;
import app.settings.WorkshopReportConfig;
import translation.WorkshopReportBundle;

/**
 * The options dialog as the OPTION button opens it: what the user changes on its pages is saved
 * when the dialog is affirmed and is there again when the settings are read anew.
 */
class OptionDialogTest {

    private Locale locale;

    @BeforeEach
    void plugIn() throws Exception {
        // Kept so unplug can restore the default locale for later tests, whatever the country
        // change in the dialog does to it.
        locale = Locale.getDefault();
        StartFolder.plugIn();
    }

    @AfterEach
    void unplug() {
        // Removes the simulated key libraries so the next test does not find them installed.
        SimulatedKey.uninstall();
        Locale.setDefault(locale);
    }

    @Test
    void changedWorkshopAddressAndCountryAreSavedAndReadBack() throws Exception {
        // The dialog is shown on the event thread without waiting for it to return, so this thread
        // can go on to find it and drive it.
        SwingUtilities.invokeLater(() -> OptionDialog.showOptionDialog(null));
        OptionDialog dialog = (OptionDialog) ShownDialogs.await(d -> d instanceof OptionDialog);
        PageList pages = dialog.getPageList();

        // The country first: choosing it reloads the workshop form from the stored values.
        GeneralPage general = page(pages, GeneralPage.class);
        ShownDialogs.onEdt(() -> pages.setCurrentPage(general));
        // The country combo is found by the type of its first item, not by its position on the
        // page.
        JComboBox<?> countries = ShownDialogs.all(general, JComboBox.class).stream()
                .filter(c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof Country).findFirst().get();
        ShownDialogs.onEdt(() -> countries.setSelectedItem(Country.AUSTRIA));

        KipasImportPage workshop = page(pages, KipasImportPage.class);
        ShownDialogs.onEdt(() -> pages.setCurrentPage(workshop));
        // Fields are found through their translated label text, so the test uses the same bundle
        // as the form.
        JTextField address = fieldOf(workshop, WorkshopReportBundle.withoutPrefix().translate("OPTION.WORKSHOP_ADDRESS"));
        // Austria was chosen above, so the reloaded workshop form must now show A here.
        assertEquals("A", fieldOf(workshop, WorkshopReportBundle.withoutPrefix()
                .translate("OPTION.WORKSHOP_COUNTRY_ZIP_CITY")).getText());
        ShownDialogs.onEdt(() -> address.setText("Hauptstrasse 1"));

        ShownDialogs.onEdt(() -> dialog.getOkButton().doClick());
        // A changed country asks for a restart; the settings are saved by then.
        ShownDialogs.click(ShownDialogs.awaitText(WorkshopReportBundle.withoutPrefix()
                .translate("OPTION.MESSAGE_DIALOG_CHANGE_LANGUAGE_MESSAGE")), ShownDialogs.ok());

        // A fresh config read from the start folder checks what was written to disk, not what is
        // held in memory.
        WorkshopReportConfig restarted = new WorkshopReportConfig(StartFolder.root());
        assertEquals("Hauptstrasse 1", restarted.getString(WorkshopReportConfig.WORKSHOP_ADDRESS_KEY));
        // The two keys hold different codes for the same country: AT in the common setting, A for
        // the workshop.
        assertEquals("AT", restarted.getString(WorkshopReportConfig.COMMON_COUNTRY_KEY));
        assertEquals("A", restarted.getString(WorkshopReportConfig.WORKSHOP_COUNTRY_KEY));
    }

    /**
     * Gives the first page of the given type and fails the test if the dialog has none.
     */
    private static <P extends AbstractDialogPage> P page(PageList pages, Class<P> type) {
        for (int i = 0; i < pages.getPageCount(); i++) {
            if (type.isInstance(pages.getPage(i))) {
                return type.cast(pages.getPage(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first text field in the form row of the label. */
    private static JTextField fieldOf(Container page, String label) {
        JLabel found = ShownDialogs.all(page, JLabel.class).stream().filter(l -> label.equals(l.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no label " + label));
        Container row = found.getParent();
        // The label's parent must use GridBagLayout, or this cast fails; a form row means the same
        // gridy.
        GridBagLayout grid = (GridBagLayout) row.getLayout();
        int y = grid.getConstraints(found).gridy;
        // The first text field in component order wins when a row holds more than one.
        for (Component c : row.getComponents()) {
            if (c instanceof JTextField && grid.getConstraints(c).gridy == y) {
                return (JTextField) c;
            }
        }
        throw new AssertionError("no field for " + label);
    }
}
