package app.ui3;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

/** About > collect support files: the zip in the start folder's Support folder. */
class AboutDialogTest {

    @BeforeEach
    void plugIn() throws Exception {
        // with the download folder, where the inspection profile writes config/Inspection_2.xml
        StartFolder.open();
    }

    @AfterEach
    void unplug() {
        SimulatedKey.uninstall();
    }

    @Test
    void supportZipHoldsTheSettingsOfTheStartFolder() throws Exception {
        // Created beforehand; the zip is looked for in it once collecting is finished.
        Path support = Files.createDirectories(StartFolder.root().resolve("Support"));
        // Shown later on the event thread, as setVisible of a modal dialog returns only once the
        // dialog is closed.
        SwingUtilities.invokeLater(() -> {
            AboutDialog about = new AboutDialog();
            about.pack();
            about.setModal(true);
            about.setVisible(true);
        });
        AboutDialog about = (AboutDialog) ShownDialogs.await(d -> d instanceof AboutDialog);
        ShownDialogs.click(about, WorkshopReportBundle.withoutPrefix().translate("ABOUT.COLLECTING_SUPPORTFILES"));
        ShownDialogs.click(ShownDialogs.awaitText(WorkshopReportBundle.withoutPrefix()
                .translate("ABOUT.COLLECTING_SUPPORTFILES_MESSAGE_FINISHED")), ShownDialogs.ok());
        // Disposing on the event thread ends the modal setVisible above.
        ShownDialogs.onEdt(about::dispose);

        Path zip;
        try (Stream<Path> files = Files.list(support)) {
            zip = files.filter(f -> f.toString().endsWith(".zip")).findFirst().get();
        }
        try (ZipFile zipped = new ZipFile(zip.toFile())) {
            // Matched by the end of the entry name, whatever folders lead up to it inside the zip.
            assertTrue(zipped.stream().anyMatch(e -> e.getName().endsWith("config/KeyToolsProp.prop")));
            assertTrue(zipped.stream().anyMatch(e -> e.getName().endsWith("config/Inspection_2.xml")));
        }
    }

    @Test
    void supportZipIsWrittenToAFolderWithASpace() throws Exception {
        Configuration runtime = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);
        // The runtime store outlives this test, so the usual support path is put back in the
        // finally block.
        Path usual = runtime.getPath(RuntimeConfig.SUPPORT_PATH_KEY);
        Path support = Files.createDirectories(StartFolder.root().resolve("Support files"));
        runtime.setPath(RuntimeConfig.SUPPORT_PATH_KEY, support);
        try {
            SwingUtilities.invokeLater(() -> {
                AboutDialog about = new AboutDialog();
                // Collected straight away without showing the dialog; only the finished message is
                // waited for.
                about.collectSupportFiles();
                about.dispose();
            });
            ShownDialogs.click(ShownDialogs.awaitText(WorkshopReportBundle.withoutPrefix()
                    .translate("ABOUT.COLLECTING_SUPPORTFILES_MESSAGE_FINISHED")), ShownDialogs.ok());
            try (Stream<Path> files = Files.list(support)) {
                assertTrue(files.anyMatch(f -> f.toString().endsWith(".zip")));
            }
        } finally {
            runtime.setPath(RuntimeConfig.SUPPORT_PATH_KEY, usual);
        }
    }
}
