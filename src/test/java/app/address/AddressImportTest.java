package app.address;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.crypto.CryptoUtil;
import app.crypto.KeyPairTool;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.option.OptionDialog;
import app.options.KipasImportPage;
import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.WorkshopReportConfig;
import calibration.CalibrationSettings;
import com.jidesoft.dialog.PageList;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

/**
 * The address file import of the workshop option page under German settings. The shipped
 * public.key has no private half here, so the test makes a key pair of its own with KeyPairTool and
 * puts it beside this class, ahead of the shipped key on the test classpath, while it runs.
 */
class AddressImportTest {

    private final ResourceTranslator texts = WorkshopReportBundle.withoutPrefix();
    private Locale locale;
    private Path keys;

    @BeforeEach
    void plugIn() throws Exception {
        locale = Locale.getDefault();
        StartFolder.plugIn().setModuleMask(21, 8);
        // a German workshop: the start makes the stored country the default locale
        ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT).setString(WorkshopReportConfig.COMMON_COUNTRY_KEY, "DE");
        // Does the start's step itself. It keeps the current language and takes only the country
        // from the store value.
        Locale.setDefault(new Locale(locale.getLanguage(), "DE"));
        // Resolved from the class file on disk, so this only works while the test classes are a
        // directory and not a jar. The key pair written here is found ahead of the shipped
        // public.key.
        keys = Path.of(AddressImportTest.class.getResource("AddressImportTest.class").toURI()).getParent();
        KeyPairTool.main(new String[] {keys.toString()});
    }

    @AfterEach
    void unplug() throws Exception {
        // Both keys go after each test so the shipped public.key is found again. Files.delete
        // throws if KeyPairTool wrote no key.
        Files.delete(keys.resolve("public.key"));
        Files.delete(keys.resolve("private.key"));
        SimulatedKey.uninstall();
        Locale.setDefault(locale);
        // This runs after the locale is restored, so the bundle is loaded again under the original
        // default.
        CalibrationSettings.loadCalibrationBundle(true);
    }

    @Test
    void germanAddressFileImportsAndAnotherCountrysIsRefused(@TempDir Path dir) throws Exception {
        // Shown from a later event-thread task so the test thread stays free to wait for the
        // dialog and drive it.
        SwingUtilities.invokeLater(() -> OptionDialog.showOptionDialog(null));
        OptionDialog dialog = (OptionDialog) ShownDialogs.await(d -> d instanceof OptionDialog);
        PageList pages = dialog.getPageList();
        KipasImportPage workshop = (KipasImportPage) pages.getPage(0);
        ShownDialogs.onEdt(() -> pages.setCurrentPage(workshop));
        JButton importButton = ShownDialogs.all(workshop, JButton.class).stream()
                .filter(b -> texts.translate("OPTION.WORKSHOP_ADR_IMPORT").equals(b.getText())).findFirst().get();
        assertTrue(importButton.isVisible());

        // Under the German setting, nation 1 is refused as another country. This happens while
        // nothing has been imported yet.
        importFile(importButton, padr(dir, "Werkstatt Wien", 1), "OPTION.ADDRESS_DATA_IMPORT_ERROR_WRONG_COUNTRY_MSG");
        importFile(importButton, padr(dir, "Werkstatt Berlin", 13), "OPTION.ADDRESS_DATA_IMPORT_SUCCESSFULL_MSG");
        assertTrue(ShownDialogs.texts(workshop).contains("Werkstatt Berlin"));
        // a refused file after it keeps the address imported before
        importFile(importButton, padr(dir, "Werkstatt Wien", 1), "OPTION.ADDRESS_DATA_IMPORT_ERROR_WRONG_COUNTRY_MSG");
        assertTrue(ShownDialogs.texts(workshop).contains("Werkstatt Berlin"));

        ShownDialogs.onEdt(() -> dialog.getOkButton().doClick());
        ShownDialogs.onEdt(() -> { }); // the dialog saves once it is closed
        assertTrue(Files.exists(StartFolder.root().resolve("config/address.dat")));
        assertEquals("Werkstatt Berlin", ValnoViaManager.getInstance().getStore(ComponentId.ADDRESSXML)
                .getString("workshop.calibration.workshopName"));
    }

    /** Picks the file in the import button's chooser and answers the message that follows. */
    private void importFile(JButton importButton, Path file, String messageKey) throws Exception {
        SwingUtilities.invokeLater(importButton::doClick);
        Dialog chooserDialog = ShownDialogs.await(d -> !ShownDialogs.all(d, JFileChooser.class).isEmpty());
        JFileChooser chooser = ShownDialogs.all(chooserDialog, JFileChooser.class).get(0);
        ShownDialogs.onEdt(() -> {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
        });
        // The message is found by its shown text, so the key is translated the same way the page
        // translates it.
        ShownDialogs.click(ShownDialogs.awaitText(texts.translate(messageKey)), ShownDialogs.ok());
        ShownDialogs.onEdt(() -> { }); // the page shows the import once the message is closed
    }

    /** An address file of the workshop, signed with the test's private key. */
    private Path padr(Path dir, String name, int nationNumeric) throws Exception {
        // The file name comes from the workshop name, so the second Wien file overwrites the first
        // one in the same directory.
        Path xml = Files.writeString(dir.resolve(name + ".xml"), "<request><workshop><sealnumber>12345</sealnumber><name1>" + name
                + "</name1><address1>Hauptstrasse 1</address1><zip>10115</zip><city>Berlin</city><countrycode>" + nationNumeric
                + "</countrycode></workshop></request>");
        Path padr = dir.resolve(name + ".padr");
        // Signed with the private key that KeyPairTool wrote in plugIn. The import checks the file
        // against the public.key written beside it.
        AddressDataHandler.readFile(xml, new Properties(), null).writeRequestFile(padr, CryptoUtil.readPrivateKey(keys.resolve("private.key")));
        return padr;
    }
}
