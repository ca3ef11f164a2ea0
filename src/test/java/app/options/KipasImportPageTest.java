package app.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.offline.OfflineReportStore;
import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

/**
 * The KIPAS import of the workshop option page: the CSV file the user picks is queued, one
 * inspection request per row, in the download key's database.
 */
class KipasImportPageTest {

    private final ResourceTranslator texts = WorkshopReportBundle.withoutPrefix();

    @BeforeEach
    void plugIn() throws Exception {
        StartFolder.plugIn();
        Configuration runtime = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);
        // A new temporary folder for each run, so the count at the end sees only the rows of this
        // test.
        runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createTempDirectory("downloadkey"));
        runtime.apply();
    }

    @AfterEach
    void unplug() {
        SimulatedKey.uninstall();
    }

    @Test
    void importedCsvRowsAreQueued(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("inspections.csv");
        // A KIPAS version line, a column header and two data rows; only the data rows become
        // requests.
        Files.write(csv, ("KIPAS;2\n"
                + "cardid;vehicle.vin;vehicle.vrn;inspection.date;inspection.reason\n"
                + "DF00000012345600;WDB9066331S123456;B-AB 123;1500000000;1\n"
                + "DF00000012345600;WDB9066331S654321;B-CD 456;1500003600;2\n").getBytes(StandardCharsets.UTF_8));

        KipasImportPage page = new KipasImportPage("Workshop", null, null, false, "ALWAYS");
        // buildContent creates Swing components, so it runs on the event thread.
        ShownDialogs.onEdt(page::buildContent);
        JButton importButton = ShownDialogs.all(page, JButton.class).stream()
                .filter(b -> texts.translate("OPTION.BUTTON_KIPAS2_IMPORT").equals(b.getText())).findFirst().get();
        assertTrue(importButton.isEnabled());

        // The click runs on the event thread without waiting, so this thread is free to answer the
        // file chooser it opens.
        SwingUtilities.invokeLater(importButton::doClick);
        ShownDialogs.choose(csv.toFile());
        ShownDialogs.click(ShownDialogs.awaitText(texts.translate("OPTION.KIPAS_DATA_IMPORT_SUCCESSFULL_MSG")), ShownDialogs.ok());

        // Two data rows give two queued requests; the two header lines add none.
        assertEquals(2, new OfflineReportStore().count());
    }
}
