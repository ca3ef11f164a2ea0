/*
 * Holds paths derived from the program folder and broadcasts them. apply notifies the listeners,
 * and listeners such as DbManager read the archive and download paths from the event source once
 * those keys have been set.
 */
package app.settings;

import java.nio.file.Path;
import java.nio.file.Paths;

public class RuntimeConfig extends BaseConfig {

	public static String ROOT_PATH_KEY;
	public static String CONFIG_PATH_KEY;
	public static String JASPER_PATH_KEY;
	public static String SUPPORT_PATH_KEY;
	public static String DOWNLOAD_PATH_KEY;
	public static String SDCARD_PATH_KEY;
	
	public static String ARCHIVE_PATH_KEY;
	public static final String PROGRAM_DATA_PATH_KEY = "runtime.path.programmdata";
	
	public static String SERIAL_KEY;
	public static String HW_SERIAL_KEY;
	
	static {
		ROOT_PATH_KEY      = "runtime.root.path.valnovia";
		CONFIG_PATH_KEY    = "runtime.root.path.valnovia.config";
		JASPER_PATH_KEY    = "runtime.root.path.valnovia.Jasper";
		SUPPORT_PATH_KEY   = "runtime.root.path.valnovia.Support";
		DOWNLOAD_PATH_KEY  = "runtime.root.path.download";
		SDCARD_PATH_KEY    = "runtime.root.path.sdcard";

		ARCHIVE_PATH_KEY   = "runtime.root.path.archive";
		SERIAL_KEY         = "runtime.key.serial";
		HW_SERIAL_KEY      = "runtime.key.hw_serial";
	}  

	public RuntimeConfig( Path path ) {
		super(ComponentId.RUNTIME);

		final String root = path.toString();

		// For folder /opt/app this stores /opt/app, /opt/app/config, /opt/app/Jasper and
		// /opt/app/Support, each made absolute. The download and archive paths are left unset.
		setPath( ROOT_PATH_KEY, path ); 
		setPath( CONFIG_PATH_KEY,   Paths.get(root,  "config") ); 
		setPath( JASPER_PATH_KEY,   Paths.get(root,  "Jasper")); 
		setPath( SUPPORT_PATH_KEY,  Paths.get(root,  "Support") );

		// The values are complete after construction, so the configuration is marked loaded at
		// once.
		markLoaded();
	}


	@Override
	public void apply() {
		notifyListeners();
	}

}
