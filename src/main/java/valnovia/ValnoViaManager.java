/*
 * Central singleton built from the start drive path. It reads the serial from serial.txt, opens
 * the hardware key for that serial, and sets up the configuration stores, the archive manager and
 * a removable drive monitor. Drive events then route each attached drive by its serial, either
 * into the runtime download or SD card path or to the archive check. Removing the start drive ends
 * the process. open must run before getInstance returns anything but null, and startDriveMonitor
 * and startServices start the background work.
 */
package valnovia;

import app.database.DbManager;
import app.database.ModuleListener;
import app.brivotor.DriveEvent;
import app.brivotor.DriveListener;
import app.brivotor.RemovableDriveMonitor;
import app.pelretec.DeviceException;
import app.pelretec.HidException;
import app.reader.CardReader;
import app.settings.ComponentId;
import app.settings.ConfigRegistry;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import app.user.CardUserManager;
import syvavex.PelreTecDevice;
import syvavex.PelreTecException;
import license.LicenseCard;
import smartcard.CardPollingThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class ValnoViaManager implements DriveListener, ModuleListener {

	private ConfigRegistry storeManager;
	private PelreTecDevice   serialKeyStore;
	private DbManager dbModuleManager;
	private ArchiveManager archiveManager= null;
	private RemovableDriveMonitor driveMonitor=null;
	/**
	 * Set only by open; later open calls return it unchanged and ignore their path argument.
	 */
	private static ValnoViaManager instance=null;
	private Path keyPath=null;
	private String serialNumber="";
	private Configuration runtimeStore=null;
	private CardPollingThread workerThread=null;
	
	public static ValnoViaManager getInstance() {
		return instance;
	}
	
	public static ValnoViaManager open(Path valnoViaPath) throws ValnoViaException, IOException {
		if(instance==null) {
			instance=new ValnoViaManager(valnoViaPath);
			// Applies the runtime store once, after construction has written the serial entries
			// into it.
			instance.getStore(ComponentId.RUNTIME).apply();
		}
		return instance;
	}

	
	private ValnoViaManager(Path valnoViaPath) throws ValnoViaException, IOException {
		keyPath=valnoViaPath;
		serialNumber=readSerialNumber(keyPath);
		
		// A missing, empty or unreadable serial.txt gives an empty serial and aborts construction.
		if(serialNumber.length()==0) {
			throw new ValnoViaException("No serial found on start drive!");
		}
		dbModuleManager=new DbManager();

		try {
			// Any failure to open the hardware key aborts construction through
			// ValnoViaException.
			serialKeyStore=new PelreTecDevice(serialNumber);
		} catch (HidException | DeviceException | IOException e) {
			e.printStackTrace();
			throw new ValnoViaException(e);
		}
		
		storeManager=new ConfigRegistry(valnoViaPath);
		runtimeStore=storeManager.getConfiguration(ComponentId.RUNTIME);
		runtimeStore.addListener(dbModuleManager);
		runtimeStore.setString(RuntimeConfig.SERIAL_KEY,serialNumber);
		try {
			// Failure to read the hardware version is only logged, and construction continues
			// without this entry.
			runtimeStore.setString(RuntimeConfig.HW_SERIAL_KEY,serialKeyStore.getHwVersionString()+serialNumber);
		} catch (PelreTecException e) {
			e.printStackTrace();
		}
		
		// Created after the store registry because its constructor fetches stores through
		// getStore.
		archiveManager=new ArchiveManager(this);
		driveMonitor=new RemovableDriveMonitor();
		driveMonitor.addListener(this);
	}

	/**
	 * Returns the first line of serial.txt under the given path, or an empty string when the file
	 * is missing, empty or cannot be read.
	 */
	private String readSerialNumber(Path path) {
		
		String serialNumber="";
	    
		try {
	    	File file=path.resolve("serial.txt").toFile();
	    	if(file.exists()) {
	    		BufferedReader stringReader=new BufferedReader(new FileReader(file));
	    		serialNumber = stringReader.readLine();
	    		stringReader.close();
	    		// An empty file yields no line
	    		if(serialNumber==null) {
	    			serialNumber="";
	    		}
	    	}
	    } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serialNumber;
	}

	public ArchiveManager getArchiveManager() {
		return archiveManager;
	}

	public Configuration getStore(ComponentId id) {
		
		return storeManager.getConfiguration(id);
	}
	
	public PelreTecDevice getSerialKey() {
		return serialKeyStore;
	}

	@Override
	public void addModule(DatabaseModule dbModul) {
		dbModuleManager.addModule(dbModul);
	}

	@Override
	public void driveAttached(DriveEvent event) {
		for (Path path : (List<Path>) event.getPaths()) {
			try {
				// Each attached path is handled on its own; paths that no longer exist are
				// skipped, and an IOException skips only that path.
				if(path.toFile().exists()) {
					FileStore store = Files.getFileStore(path);
					
					// A drive carrying the same serial, other than the start drive itself, becomes
					// the download path when its volume is named DOWNLOADKEY and the SD card path
					// otherwise; any other drive is checked as the archive.
					if(readSerialNumber(path).equals(serialNumber)) {
						System.out.println("Attached SN "+serialNumber+" : "+path.toString()+" : " + store.type() + " : " + store.name());
						if(!path.toAbsolutePath().equals(keyPath.toAbsolutePath())) {
							if(store.name().equals("DOWNLOADKEY")) {
								runtimeStore.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, path);
								runtimeStore.apply();
							} else {
								runtimeStore.setPath(RuntimeConfig.SDCARD_PATH_KEY, path);
								runtimeStore.apply();
							}
						}
					} else {
						if(archiveManager.matchesArchive(path)) {
							System.out.println("Attached Archive "+path.toString()+" : " + store.type() + " : " + store.name());
						}
						
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void driveRemoved(DriveEvent event) {
		for (Path path : (List<Path>) event.getPaths()) {
			System.out.println("Removed "+path);
			// Losing the start drive stops the monitor and ends the process with status -9.
			if(path.equals(keyPath)) {
				System.out.println("Start Drive unpluged!");
				driveMonitor.requestStop();
				System.exit(-9);
			}
		}
	}
	
	public void shutdown() {
		// Either background part may be absent, since the polling thread exists only after
		// startServices has run.
		if(driveMonitor!=null) {
			driveMonitor.requestStop();
		}
		if(workerThread!=null) {
			workerThread.stopPolling();
		}
	}

	public void startServices() {
		CardUserManager.getInstance();

		workerThread = new CardPollingThread();

		CardReader annex1b = new CardReader();
		CardPollingThread.addListener(annex1b);
		
		license.card.LicenseCard dtcoCard = new license.card.LicenseCard();
		CardPollingThread.addListener(dtcoCard);
    
		LicenseCard.getInstance();
		
		// Started last, once both card listeners have been registered.
		workerThread.start();
	}

	public void startDriveMonitor() {
		driveMonitor.start();
	}

}
