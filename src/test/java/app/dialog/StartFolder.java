package app.dialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import app.database.DbType;
import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import app.ui3.MainFrame;
import app.workshop3.WorkshopPanel;
import sync.storage.ConnectionStatus;
import sync.storage.EquipmentManager;
import valnovia.ValnoViaManager;

/**
 * For tests: the program's start folder with serial.txt, opened by ValnoViaManager behind the
 * simulated key. ValnoViaManager opens once per JVM, so every test shares the folder of the first
 * open; the key is plugged in again for each test.
 */
public final class StartFolder {

    /**
     * This serial is written to serial.txt on the first open and given to the key.
     */
    private static final String SERIAL = "1234567";
    private static SimulatedKey key;

    private StartFolder() {
    }

    /** Plugs in the key (module mask 0) and returns the opened manager. */
    public static synchronized SimulatedKey plugIn() throws Exception {
        ValnoViaManager manager = ValnoViaManager.getInstance();
        // After the first open, the key takes the serial the store already holds, so it matches
        // the opened folder.
        String serial = manager == null ? SERIAL : manager.getStore(ComponentId.RUNTIME).getString(RuntimeConfig.SERIAL_KEY);
        // A new key on each call resets the module bits an earlier test set; it is installed
        // before the first open.
        key = new SimulatedKey(serial).install();
        if (manager == null) {
            Path root = Files.createTempDirectory("start");
            Files.write(root.resolve("serial.txt"), (SERIAL + "\n").getBytes(StandardCharsets.US_ASCII));
            ValnoViaManager.open(root);
        }
        return key;
    }

    /** Plugs in the key and gives the start folder, with a download database in "download". */
    public static synchronized Path open() throws Exception {
        plugIn();
        Configuration runtime = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);
        // The path is set only once, so later calls keep the folder and the databases already in
        // it.
        if (runtime.getPath(RuntimeConfig.DOWNLOAD_PATH_KEY) == null) {
            runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createDirectories(root().resolve("download")));
            runtime.apply();
        }
        return root();
    }

    /**
     * Opens the start folder with the archive registry started first, so it hears of the download
     * folder, and waits until the download database is online.
     */
    public static synchronized Path openDownloads() throws Exception {
        plugIn();
        // This must run before open() sets the download path, so that the registry hears of it.
        EquipmentManager.init(ValnoViaManager.getInstance(), true, false);
        open();
        awaitOnline(DbType.DB_TYPE_DOWNLOAD);
        return root();
    }

    /** The key plugged in last, whose module bits a test sets. */
    public static SimulatedKey key() {
        return key;
    }

    /** Opens the start folder with the report designs the build compiled into target/Jasper. */
    public static synchronized Path openWithReports() throws Exception {
        Path jasper = Files.createDirectories(open().resolve("Jasper"));
        // basedir names the project folder when the build sets it; otherwise the working folder is
        // used. If target/Jasper is missing, the stream throws.
        try (DirectoryStream<Path> reports = Files.newDirectoryStream(Paths.get(System.getProperty("basedir", "."), "target", "Jasper"))) {
            for (Path report : reports) {
                // The start folder is shared by all tests, so reports already copied are
                // overwritten.
                Files.copy(report, jasper.resolve(report.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return root();
    }

    /**
     * Chooses the folder "archive" of the start folder as the archive, as the options do, and
     * waits until it is online (EquipmentManager.init must have run).
     */
    public static synchronized Path openArchive() throws Exception {
        Path archive = Files.createDirectories(root().resolve("archive"));
        ValnoViaManager.getInstance().getArchiveManager().useArchive(archive, null);
        awaitOnline(DbType.DB_TYPE_ARCHIVE);
        return archive;
    }

    /** Waits until the database of this type is online. */
    public static void awaitOnline(DbType type) throws InterruptedException {
        // The wait lasts at most a minute.
        ShownDialogs.await(() -> EquipmentManager.getStatus(type) == ConnectionStatus.ONLINE);
    }

    /** The workshop module with its panels, as the main window builds it when the module is chosen. */
    public static WorkshopPanel workshopModule(MainFrame frame) throws Exception {
        // The panels are Swing components, so they are built on the event thread, in the order the
        // main window uses.
        return ShownDialogs.onEdt(() -> {
            WorkshopPanel module = new WorkshopPanel(frame);
            module.createSettings();
            module.createReport();
            return module;
        });
    }

    public static Path root() {
        // ROOT_PATH_KEY holds the temporary folder made by the first plugIn of this JVM.
        return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.ROOT_PATH_KEY);
    }
}
