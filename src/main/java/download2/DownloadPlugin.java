/*
 * Download settings component that keeps its values in the inherited properties map and stores
 * them as config/download_2.xml under a directory supplied by the runtime component. apply does
 * nothing until onEvent has run, because onEvent records that directory. onEvent then loads the
 * file, and on any read failure it moves the old file aside, resets to defaults and writes a fresh
 * file. The class also holds the element, attribute and default names shared with
 * DownloadConfigXml, and derives the naming convention and detailed-speed default from a locale.
 */
package download2;

import app.settings.BaseConfig;
import app.settings.ComponentEvent;
import app.settings.ComponentId;
import app.settings.ComponentListener;
import app.settings.RuntimeConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

public class DownloadPlugin extends BaseConfig implements ComponentListener {

	/**
	 * Written into every new file and compared by readConfig; a file carrying any other version is
	 * replaced with defaults on load.
	 */
	public final static String DEFAULT_VERSION = "2.0";
	public final static String CONVENTION_EUR = "EUR";
	public final static String CONVENTION_FR = "FR";
	public final static String CONVENTION_E = "E";
	
	public final static String DEFAULT_OVERVIEW = "TRUE";
	public final static String DEFAULT_ACTIVITIES = "TRUE";
	public final static String ACTIVITIES_ALL = "all";
	public final static String DEFAULT_DAYS = "10";
	public final static String DEFAULT_TECHNICAL_DATA = "TRUE";
	public final static String DEFAULT_EVENTS_FAULTS = "TRUE";
	public final static String DEFAULT_CARD_DOWNLOAD = "FALSE";
	public final static String DEFAULT_DETAILED_SPEED = "TRUE";
	public final static String DEFAULT_SPEED_PROFILES = "FALSE";
	public final static String DEFAULT_REVOLUTION_PROFILES = "FALSE";
	public final static String DEFAULT_HIGH_RESOLUTION_SPEED = "FALSE";
	public final static String DEFAULT_ADDITIONAL_INPUT = "FALSE";
	public final static String DEFAULT_ADDITIONAL_DATA_AT_VEHICLE_STOP = "FALSE";
	public final static String DEFAULT_LONG_TERM_SPEED_RECORDING = "FALSE";
	public final static String DEFAULT_TRACE_BUFFER = "FALSE";
	/**
	 * Value getDetailedSpeedFlag returns for every convention other than E.
	 */
	public final static String DEFAULT_FALSE_EXTRA_1 = "FALSE";
	public final static String DEFAULT_FALSE_EXTRA_2 = "FALSE";
	
	public final static String TAG_DOWNLOAD = "download";
	public final static String TAG_DEFAULT = "default";
	
	public final static String TAG_OVERVIEW = "overview";
	public final static String TAG_ACTIVITIES = "activities";
	public final static String TAG_TECHNICAL_DATA = "technicaldata";
	public final static String TAG_EVENTS_FAULTS = "eventsfaults";
	public final static String TAG_DETAILED_SPEED = "detailedspeed";
	public final static String TAG_CARD_DOWNLOAD = "carddownload";
	public final static String TAG_TRACE_BUFFER = "tracebuffer";
	public final static String TAG_LONG_TERM_SPEED_RECORDING = "longtermspeedrecording";
	
	public final static String TAG_VDO_OVERVIEW = "vdooverview";
	public final static String TAG_SPEED_PROFILES = "speedprofiles";
	public final static String TAG_REVOLUTION_PROFILES = "revolutionprofiles";
	public final static String TAG_HIGH_RESOLUTION_SPEED = "highresolutionspeed";
	public final static String TAG_ADDITIONAL_INPUT = "additionalinput";
	public final static String TAG_ADDITIONAL_DATA_AT_VEHICLE_STOP = "additionaldataatvehiclestop";
	
	public final static String ATTR_VERSION = "version";
	public final static String ATTR_NAMING_CONVENTION = "namingconvention";
	public final static String ATTR_ACTIVITIES_TYPE = "activitiestype";
	public final static String ATTR_BEGIN = "begin";
	public final static String ATTR_END = "end";
	public final static String ATTR_DAYS = "days";
	
	public final static String ACTIVITIES_ALL_2 = "all";
	public final static String ACTIVITIES_FROM_TO = "fromto";
	public final static String ACTIVITIES_SINCE_LAST = "sincelast";
	public final static String ACTIVITIES_LAST_DAYS = "lastdays";
	
	public final static String CONVENTION_EUR_2 = "EUR";
	public final static String CONVENTION_FR_2 = "FR";
	public final static String CONVENTION_E_2 = "E";
	
	/**
	 * Null until a runtime event supplies the download path; apply writes nothing before then.
	 */
	private Path dataDir = null;

	
	public DownloadPlugin() {
		super( ComponentId.DOWNLOAD);
	}

	@Override
	public void apply() {

		// Saves the current properties, using the JVM default locale for any defaults; the success
		// flag from writeConfig is not checked.
		if (dataDir != null) {
	
			Path path = dataDir.resolve("config").resolve("download_2.xml");
			Locale local = Locale.getDefault();
			
			DownloadConfigXml.writeConfig( path, properties, local );
		}
	}

	@Override

	public void onEvent(ComponentEvent event) {

		// Only runtime-component events are handled, and their source is cast to BaseConfig to
		// read the download path.
		if (event.getComponentId() == ComponentId.RUNTIME) {
			Path path = ((BaseConfig)event.getSource()).getPath(RuntimeConfig.DOWNLOAD_PATH_KEY);
			if (path != null) {
				dataDir = path;
				path = dataDir.resolve("config").resolve("download_2.xml");

				Locale local = Locale.getDefault();

				// Any nonzero result (missing file, parse failure or wrong version) leads to
				// backup and reset.
				if (DownloadConfigXml.readConfig( path, properties, local ) != 0) {

					try {
						// A read-only backup is made writable and deleted so the move can take its
						// name; the moved file is then made read-only.
						Path path2 = dataDir.resolve("config").resolve("download_2.xml.bak");
						if (Files.exists(path2) && !Files.isWritable(path2)) {
							path2.toFile().setWritable(true);
							Files.deleteIfExists(path2);
						}
						// When the config file does not exist, Files.move throws
						// NoSuchFileException, which is caught below so that defaults are still
						// written.
						Files.move(path, path2);
						if (Files.exists(path2)) {
							path2.toFile().setWritable(false);
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// Defaults replace whatever values a failed parse left behind. Writing them at
					// once means the next load reads a valid version 2.0 file.
					fillDefaults( properties, local );
					DownloadConfigXml.writeConfig(path, properties, local);
				}
				// Marked loaded whether the file was read or regenerated.
				markLoaded();
			}
		}
	}

	/**
	 * Clearing first drops keys left by a partial parse, such as begin or end. The activities type
	 * is reset to all, which needs no range attributes.
	 */
	private static void fillDefaults( Properties profileValues, Locale locale) {
		
		profileValues.clear();
		profileValues.setProperty(ATTR_VERSION, DEFAULT_VERSION);
		profileValues.setProperty(ATTR_NAMING_CONVENTION, getNamingConvention( locale ));
		profileValues.setProperty(ATTR_ACTIVITIES_TYPE, ACTIVITIES_ALL );
		
		profileValues.setProperty(TAG_ACTIVITIES, DEFAULT_ACTIVITIES);
		profileValues.setProperty(TAG_OVERVIEW, DEFAULT_OVERVIEW);
		profileValues.setProperty(TAG_TECHNICAL_DATA, DEFAULT_TECHNICAL_DATA);
		profileValues.setProperty(TAG_EVENTS_FAULTS, DEFAULT_EVENTS_FAULTS);

		profileValues.setProperty(TAG_DETAILED_SPEED, getDetailedSpeedFlag( getNamingConvention(locale) ));
		profileValues.setProperty(TAG_CARD_DOWNLOAD, DEFAULT_CARD_DOWNLOAD);
		profileValues.setProperty(TAG_SPEED_PROFILES, DEFAULT_SPEED_PROFILES);
		profileValues.setProperty(TAG_REVOLUTION_PROFILES, DEFAULT_REVOLUTION_PROFILES);
		profileValues.setProperty(TAG_HIGH_RESOLUTION_SPEED, DEFAULT_HIGH_RESOLUTION_SPEED);
		profileValues.setProperty(TAG_ADDITIONAL_INPUT, DEFAULT_ADDITIONAL_INPUT);
		profileValues.setProperty(TAG_ADDITIONAL_DATA_AT_VEHICLE_STOP, DEFAULT_ADDITIONAL_DATA_AT_VEHICLE_STOP);
		profileValues.setProperty(TAG_LONG_TERM_SPEED_RECORDING, DEFAULT_LONG_TERM_SPEED_RECORDING);
		profileValues.setProperty(TAG_TRACE_BUFFER, DEFAULT_TRACE_BUFFER);
	}

	/**
	 * Country FR gives FR, ES gives E, and every other country, including an empty one, gives EUR;
	 * for example, Locale("es","ES") yields E.
	 */
	static String getNamingConvention( Locale locale) {

		String ret = CONVENTION_EUR;
		switch(locale.getCountry()) {
		case "FR" :
			ret = CONVENTION_FR; break;
		case "ES" :
			ret = CONVENTION_E; break;
		}
		return ret;
	}
	
	/**
	 * E yields DEFAULT_DETAILED_SPEED (TRUE) and any other value yields FALSE; a null argument
	 * makes the switch throw NullPointerException.
	 */
	static String getDetailedSpeedFlag( String nameingConfention ) {
		
		String ret = DownloadPlugin.DEFAULT_FALSE_EXTRA_1;
		
		switch( nameingConfention ) {
		// CONVENTION_E_2 has the same text as the CONVENTION_E returned by getNamingConvention, so
		// an ES locale enables detailed speed by default.
		case CONVENTION_E_2:
			ret = DownloadPlugin.DEFAULT_DETAILED_SPEED;
			break;
		}
		return ret;
	}
}
