/*
 * Configuration component that tracks an update folder under the runtime download path. A RUNTIME
 * component event supplies that path. onEvent then creates the UpdateDTCO3283 subfolder if needed
 * and calls apply, which rebuilds the properties: the folder, the EXISTS and VALID flags, and
 * whatever SwumUpdateParser reads from swum.xml. VALID becomes "true" only when swum.xml exists
 * and every listed binary file exists. apply resolves against updateDir, so onEvent must have set
 * it first.
 */
package update.dtco;

import app.settings.BaseConfig;
import app.settings.ComponentEvent;
import app.settings.ComponentId;
import app.settings.ComponentListener;
import app.settings.RuntimeConfig;
import update.SwumUpdateParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DtcoUpdater extends BaseConfig implements ComponentListener {

	public static String EXISTS_KEY = "dtco.update.exists";
	public static String VALID_KEY = "dtco.update.valid";
	public static String FOLDER_KEY = "dtco.update.folder";
	public static String THIS_VERSION_KEY = "dtco.update.thisVersion";
	public static String BASE_VERSION_ALL_KEY = "dtco.update.baseVersionAll";
	
	public static String BASE_VERSION_COUNT_KEY = "dtco.update.baseVersionCount";
	public static String BASE_VERSION_KEY = "dtco.update.baseVersion";
	
	public static String BIN_FILE_COUNT_KEY = "dtco.update.binFileCount";
	/**
	 * Used as a prefix with an index suffix, such as dtco.update.binFile_0.
	 */
	public static String BIN_FILE_KEY = "dtco.update.binFile"; //_x

	public static String FOLDER_SUFFIX = ".DTCO3283";

	private Path updateDir = null;
	
	public DtcoUpdater() {
		super(ComponentId.DTCO3283UPDATE);
	}

	@Override
	public void apply() {
		// Cleared so keys parsed from an earlier folder state do not survive a rescan.
		properties.clear();
		setPath(FOLDER_KEY, updateDir);
		setString(EXISTS_KEY, "false");
		setString(VALID_KEY, "false");
		Path xmlFile = updateDir.resolve("swum.xml");
		if (Files.exists(xmlFile)) {
			setString(EXISTS_KEY, "true");
			
			SwumUpdateParser.parse(xmlFile, properties);
			if (allBinFilesExist()) {
				setString(VALID_KEY, "true");
			}
		}
		markLoaded();
	}
	
	private boolean allBinFilesExist() {
		// A missing count counts as zero, so a descriptor listing no binaries is treated as valid.
		int fileCount = getInteger(BIN_FILE_COUNT_KEY, Integer.valueOf(0));
		for (int i=0; i<fileCount; i++) {
			// With a count of 2, paths under keys _0 and _1 are checked; the first missing one
			// ends the check.
			if (!Files.exists(getPath(BIN_FILE_KEY+"_"+i))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void onEvent(ComponentEvent event) {
		if (event.getComponentId() == ComponentId.RUNTIME) {
			Path path = ((BaseConfig)event.getSource()).getPath(RuntimeConfig.DOWNLOAD_PATH_KEY);
			if (path != null) {
				try {

					updateDir = path.resolve("UpdateDTCO3283");
					if (!Files.exists(updateDir)) {
						Files.createDirectory(updateDir);
					}
					// Stored before apply runs; if creating the folder throws, apply is skipped
					// and earlier flags remain.
					setPath(FOLDER_KEY, updateDir);
					apply();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
