package app.autocomplete;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.dialog.StartFolder;
import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import app.workshop.download.DownloadCertTable;
import valnovia.ValnoViaManager;

/** A table built on AbstractTable creates itself in the download database and opens on migrate. */
class AbstractTableTest {

    @TempDir
    static Path dir;

    @AfterAll
    static void unplug() {
        SimulatedKey.uninstall();
    }

    @Test
    void downloadCertificatesAreStoredInTheirOwnTable() throws Exception {
        // The Derby log goes into the temporary directory instead of the working directory.
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        StartFolder.plugIn();
        DownloadCertTable certs = DownloadCertTable.getInstance();
        Configuration runtime = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);
        // The download path is set and applied before the first save, because the table lives in
        // the database under it.
        runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createDirectories(dir.resolve("table-key")));
        runtime.apply();

        certs.saveCert("WDB96340310123456", "D000000012345001", "C1", "first");
        // Same VIN, card and certificate id "C1" as above, so only the later data, "second", is
        // kept.
        certs.saveCert("WDB96340310123456", "D000000012345001", "C1", "second");
        certs.saveCert("WDB96340310123456", "D000000012345001", "C2", "other");

        assertEquals(Arrays.asList("second", "other"), certs.getDataByCardId("D000000012345001"));
    }
}
