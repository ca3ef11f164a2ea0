package app.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.database.DbType;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.RuntimeConfig;
import app.view.VuFile;
import card.CardBytes;
import container.ContainerRecord;
import filter.SearchFilter;
import filter.SearchFilter.SearchType;
import filter.SupportedTypeFilter;
import sync.storage.EquipmentManager;
import valnovia.ValnoViaManager;
import valrotix.download.ContentType;
import valrotix.download.DownloadSet;
import valrotix.download.VehicleInfo;

/**
 * The archive as the program runs it: the key manager opens with its USB key, the archive folder is
 * chosen, and FileScanner sorts the files dropped there into their folders and TBL_EQUIPMENT.
 */
class ArchiveScanTest {

    static final String VIN = VuFile.VIN;
    static final String CARD = "D000000012345001";
    /**
     * Day 19 000 after the epoch is 2022-01-08, and 3 600 more seconds make 01:00 UTC. That is the
     * 20220108_0100 in the name the VU file is given below.
     */
    static final long NOW = 19_000L * 86_400L + 3_600L;

    @TempDir
    static Path dir;

    /**
     * Kept at class load so the default can be put back after all tests, once the first test has
     * set German.
     */
    static final Locale LOCALE = Locale.getDefault();

    @AfterAll
    static void unplug() {
        SimulatedKey.uninstall();
        Locale.setDefault(LOCALE);
    }

    static List<String> names(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            // Sorted, as Files.list gives no fixed order and the lists are compared with equals.
            return files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    static List<DownloadSet> found(SearchType type, String value) {
        List<DownloadSet> sets = new ArrayList<>();
        Collection<ContainerRecord> records = EquipmentManager.findEntries(new SearchFilter(new SupportedTypeFilter(), value, type));
        for (ContainerRecord record : records) {
            sets.addAll(record.getEquipments());
        }
        return sets;
    }

    @Test
    void droppedFilesAreSortedIntoTheArchiveAndFoundAgain() throws Exception {
        // Keeps Derby's log file in the temporary folder.
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        Locale.setDefault(Locale.GERMANY);
        StartFolder.plugIn();
        ValnoViaManager manager = ValnoViaManager.getInstance();
        EquipmentManager.init(manager, true, false);

        Path archive = dir.resolve("archive");
        Path dropped = Files.createDirectories(archive.resolve("download"));
        // The date and time in this name are kept when the card file is renamed. The card number
        // is added cut to 14 characters: D000000012345001 gives D0000000123450.
        Files.write(dropped.resolve("C_20240105_1330_SCHMIDT.DDD"), CardBytes.workshopCard(CARD));
        Files.write(dropped.resolve("vu.DDD"), new VuFile().overview(NOW).toByteArray());
        // Three bytes that make no readable download; the file goes to quarantine under a name
        // that ends in broken.DDD.
        Files.write(dropped.resolve("broken.DDD"), new byte[] {0x76, 0x01, 0x00});

        manager.getStore(ComponentId.RUNTIME).setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createDirectories(dir.resolve("key")));
        assertEquals(archive, manager.getArchiveManager().useArchive(archive, null));
        // The assertions below read the folders right away, so they rely on the scan being done
        // once the archive database is online.
        StartFolder.awaitOnline(DbType.DB_TYPE_ARCHIVE);

        assertEquals(Arrays.asList("C_20240105_1330_K_SCHMIDT_D0000000123450.DDD"), names(archive.resolve("CardDownload")));
        // The VU file stays in the download folder. It is renamed with the date, the registration
        // with its space, and the VIN.
        assertEquals(Arrays.asList("M_20220108_0100_B-XY 123_" + VIN + ".DDD"), names(dropped));
        List<String> quarantined = names(archive.resolve("quarantine"));
        assertEquals(1, quarantined.size());
        assertTrue(quarantined.get(0).endsWith("broken.DDD"), quarantined.get(0));

        try (Connection db = DriverManager.getConnection("jdbc:derby:" + archive.resolve("WorkshopReportData") + ";user=WorkshopReport")) {
            // Ordered by type so the card row, type 2, comes before the VU row, type 5.
            ResultSet rows = db.createStatement().executeQuery("SELECT TYPE, TIMESTAMP, VIN, CARDNO FROM TBL_EQUIPMENT ORDER BY TYPE");
            assertTrue(rows.next());
            assertEquals(2, rows.getInt("TYPE"));
            assertEquals(CARD, rows.getString("CARDNO"));
            assertTrue(rows.next());
            assertEquals(5, rows.getInt("TYPE"));
            assertEquals(NOW, rows.getLong("TIMESTAMP"));
            assertEquals(VIN, rows.getString("VIN"));
        }

        List<DownloadSet> vehicle = found(SearchType.SEARCH_VIN, VIN);
        assertEquals(1, vehicle.size());
        // an overview without block 0x05 holds no technical data
        assertFalse(((VehicleInfo) vehicle.get(0).getInfo()).getContent().hasContent(ContentType.TECHNICAL_DATA));
        // The stored path is that of the renamed file.
        assertEquals(dropped.resolve(names(dropped).get(0)), vehicle.get(0).getPaths()[0]);
        List<DownloadSet> card = found(SearchType.SEARCH_CARD_NUMBER, CARD);
        assertEquals(1, card.size());
        assertEquals("SCHMIDT", ((valrotix.download.DriverCardInfo) card.get(0).getInfo()).getSureName());
    }

    @Test
    void aSpanishNamedCardFileAndAReportWithADotInItsVrnAreFiledNotQuarantined() throws Exception {
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        StartFolder.plugIn();
        ValnoViaManager manager = ValnoViaManager.getInstance();
        EquipmentManager.init(manager, true, false);

        Path archive = dir.resolve("archive2");
        Path dropped = Files.createDirectories(archive.resolve("download"));
        // the card file as the Spanish file name scheme names it: card number, nation, date
        Files.write(dropped.resolve("C_D0000000123450_D_20240315_1030.TGD"), CardBytes.workshopCard(CARD));
        // The dot in the registration HH.AB123 must not stop the name from being read; the report
        // is moved to Reports under the same name.
        String report = "RPT_HH.AB123_20240105_1330_" + VIN + ".PDF";
        Files.write(dropped.resolve(report), new byte[] {'%', 'P', 'D', 'F'});

        manager.getStore(ComponentId.RUNTIME).setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createDirectories(dir.resolve("key")));
        manager.getArchiveManager().useArchive(archive, null);
        // There is no wait for the database here. The scan counts as done once the quarantine
        // folder exists and the download folder is empty.
        ShownDialogs.await(() -> Files.exists(archive.resolve("quarantine")) && dropped.toFile().list().length == 0);

        // Renamed to the same scheme as a card file of the other naming, with the date and time
        // taken from the Spanish name.
        assertEquals(Arrays.asList("C_20240315_1030_K_SCHMIDT_D0000000123450.DDD"), names(archive.resolve("CardDownload")));
        assertEquals(Arrays.asList(report), names(archive.resolve("Reports")));
        assertEquals(Arrays.asList(), names(archive.resolve("quarantine")));
    }
}
