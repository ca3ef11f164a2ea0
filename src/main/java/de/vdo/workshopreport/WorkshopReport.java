package de.vdo.workshopreport;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import app.filelock.LockException;
import app.prideria.ColorScheme;
import app.ui3.MainFrame;
import app.ui3.ModuleManager;
import sync.storage.EquipmentManager;
import valnovia.ValnoViaException;
import valnovia.ValnoViaManager;

/**
 * Starts the program from its start folder (the first argument, else the current folder), which
 * holds serial.txt, config/ and Jasper/: opens the USB key that serial.txt names, the archive,
 * the card reader and the drive monitor, takes the lock file and shows the main window.
 */
public class WorkshopReport {
	private static final Logger logger = Logger.getLogger(WorkshopReport.class.getName());

	private static MainFrame mainFrame;
	/**
	 * Set when the class initializes, so logTiming counts from then.
	 */
	private static long startTime = System.currentTimeMillis();

	public static void main(String[] args) throws Exception {
		// With no argument, "" resolves to the current working folder.
		int result = start(Paths.get(args.length > 0 ? args[0] : "").toAbsolutePath());
		// On success main returns and the Swing event thread keeps the program running.
		if (result != 0) {
			System.exit(result);
		}
	}

	/**
	 * @return 0 once the main window shows, 1 when the key check fails, 2 when the program already
	 *         runs
	 */
	public static int start(Path startFolder) throws Exception {
		try {
			ValnoViaManager.open(startFolder);
		} catch (ValnoViaException | IOException e) {
			System.err.println(e.getMessage());
			return 1;
		}
		ColorScheme.installFontDefaults();
		ValnoViaManager manager = ValnoViaManager.getInstance();
		// The last argument is true only when the key's product name ends with "Russia".
		EquipmentManager.init(manager, true, manager.getSerialKey().getProductName().endsWith("Russia"));
		manager.startServices();
		manager.startDriveMonitor();
		ModuleManager moduleManager;
		try {
			moduleManager = new ModuleManager();
		} catch (LockException e) {
			System.err.println("The program is already running.");
			// The services and drive monitor started above are stopped before returning.
			manager.shutdown();
			return 2;
		}
		// invokeAndWait assigns mainFrame before the next line. The method reference there reads
		// mainFrame at once and would fail on null.
		SwingUtilities.invokeAndWait(() -> {
			mainFrame = new MainFrame(moduleManager);
			mainFrame.setVisible(true);
		});
		SwingUtilities.invokeLater(mainFrame::startup);
		logTiming("started");
		return 0;
	}

	/**
	 * Null until start has shown the window.
	 */
	public static MainFrame getMainFrame() {
		return mainFrame;
	}

	/** Logs a step with the milliseconds since the start. */
	public static void logTiming(String step) {
		logger.info((System.currentTimeMillis() - startTime) + " ms: " + step);
	}
}
