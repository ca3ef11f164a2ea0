package app.offline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.dialog.StartFolder;
import app.offline.KipasDataImporter.ImportResult;
import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import valnovia.ValnoViaManager;

/** Options > KIPAS import: a CSV file is read in full, then queued for the report server. */
class KipasDataImporterTest {

    /**
     * Being static, this folder is shared by every test of the class.
     */
    @TempDir
    static Path dir;

    @AfterAll
    static void unplug() {
        // Uninstalling keeps the simulated key from staying in place after this class.
        SimulatedKey.uninstall();
    }

    File csv(String name, String... lines) throws Exception {
        // Lines are joined with \n, with no line end after the last.
        return Files.write(dir.resolve(name), String.join("\n", lines).getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    void csvRecordsAreQueuedAsSaveInspectionRequests() throws Exception {
        // Derby reads this property when it boots, so it is set before anything here opens a
        // database.
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        StartFolder.plugIn();
        ValnoViaManager manager = ValnoViaManager.getInstance();
        manager.getStore(ComponentId.WORKSHOPREPORT).setString("workshop.id", "W-42");
        Configuration runtime = manager.getStore(ComponentId.RUNTIME);
        runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createDirectories(dir.resolve("kipas-key")));
        runtime.apply();

        String header = "cardid;vehicle.vin;inspection.date;inspection.sealno";
        KipasDataImporter importer = new KipasDataImporter(null);
        // A first line other than "KIPAS;<version>" is a wrong format.
        assertEquals(ImportResult.ERROR_WRONG_FILE_FORMAT, importer.readCsv(csv("a.csv", "VIN;VRN", "X;Y")));
        // Version 1 files are refused even with a valid header.
        assertEquals(ImportResult.ERROR_WRONG_FILE_VERSION, importer.readCsv(csv("b.csv", "KIPAS;1", header)));
        // A record with three fields against a four-column header is a wrong format.
        assertEquals(ImportResult.ERROR_WRONG_FILE_FORMAT, importer.readCsv(csv("c.csv", "KIPAS;2", header, "C1;V1;1700000000")));
        // Both records share a card id and are still both read.
        assertEquals(ImportResult.PARSING_OK, importer.readCsv(csv("d.csv", "KIPAS;2", header,
                "D000000012345001;WDB96340310123456;1700000000;S-1", "D000000012345001;WDB96340310654321;1700000000;S-2")));
        // writeToDatabase runs on the event thread, as from the options dialog.
        SwingUtilities.invokeAndWait(importer::writeToDatabase);

        OfflineReportStore queue = new OfflineReportStore();
        assertEquals(2, queue.count());
        JSONObject first = new JSONObject(queue.peek());
        assertEquals("saveinspection", first.getString("function"));
        assertEquals("W-42", first.getString("workshopid"));
        assertEquals("D000000012345001", first.getString("cardid"));
        assertEquals(1700000000L, first.getJSONObject("inspection").getLong("date"));
        String vin = first.getJSONObject("vehicle").getString("vin");
        // The queue order is not fixed here, so the seal is checked against the VIN it was given
        // with.
        assertEquals(vin.endsWith("456") ? "S-1" : "S-2", first.getJSONObject("inspection").getString("sealno"));
    }
}
