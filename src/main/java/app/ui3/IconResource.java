package app.ui3;

/**
 * File bases icon resources which can be requested via file name, e.g., to create a button.
 * To receive an Icon, use:
 * SymbolIcons.getInstance().getSymbolIcon(IconResource iconRes, IconSize size)
 * or
 * SymbolIcons.getInstance().getCachedIcon(String iconRes)
 * 
 */
public enum IconResource {
	// start files on ui
	WORKSHOPCARD("03_werkstattkarte/werkstattkarte"),
	MASSMEMORY("05_massenspeicherdownload/lkw"),
	QUICKCHECK("05_massenspeicherdownload/lkw_quick"),
	SIGNATURE_NOK("06_signature/nicht_ok"),
	SIGNATURE_OK("06_signature/ok"),
	SIGNATURE_UNKNOWN("06_signature/unbekannt"),
	COLLECT_SUPPORTFILES("08_funktionen/collectOpen"),
	EXPORT("08_funktionen/exportieren"), 
	PRINT("08_funktionen/drucken"),
	OPTION("08_funktionen/einstellungen"),  
	NETVIEWER("08_funktionen/netViewer"),
	ONLINE("08_funktionen/online"),
	UPDATER("08_funktionen/updater"),
	OPTION_CALIBRATION ("10_module/verstossmodul"),
	DOWNLOADCERT("10_module/downloadcert"),
	DOWNLOADCERT_OK("10_module/downloadcert_ok"),
	DOWNLOADCERT_NON("10_module/downloadcert_non"),
	INSPECTION_REPORT("10_module/inspection_report"),
	CALIBRATION_REPORT("10_module/calibration_report"),
	WORKSHOP ("10_module/toolbox"),
	VIEWER("10_module/viewer"),
	REMINDER("10_module/reminder"), 
	REMINDER_NEXT_DAYS("10_module/reminder_demnaechst"), 
	REMINDER_TODAY("10_module/reminder_heute"), 
	REMINDER_OVERDUE("10_module/reminder_ueberfaellig"), 
	CALENDAR("10_module/kalender"), 
	/**
	 * SEARCH and WARNING share the same base path, so both load the same image.
	 */
	SEARCH("11_symbole/warning"),
	PRINT_INSPECTION_REPORT("10_module/edit_calibration_report"),
	PRINT_DOWNLOADCERT_OK("10_module/edit_downloadcert_ok"),
	PRINT_DOWNLOADCERT_NON("10_module/edit_downloadcert_non"),
	PRINT_QUICKCHECK_REPORT("10_module/edit_inspection_report"),
	PRINT_QUICKCHECK_ANALYSIS("10_module/print_analysis"),
	PRINT_ACTIONS("10_module/print_actions"),
	STATISTIC("10_module/statistic"),
	DTCO3283("10_module/DTCO3283"),
	// end files on ui
	// start files on buttons in module panels
	ARROW_LEFT("11_symbole/navigieren_zurueck"),
	ARROW_RIGHT("11_symbole/navigieren_vor"),
	ARROW_LEFT2("11_symbole/arrow_left"),
	ARROW_RIGHT2("11_symbole/arrow_right"),
	INFO ("11_symbole/information"),
	CHECK ("11_symbole/check"),
	WARNING("11_symbole/warning"),
	ERROR("11_symbole/error"),
	ANALOG_CALIBRATION ("11_symbole/analog_calibration"),
	CTC_II ("11_symbole/CTCII"),
	VIEW ("11_symbole/view"),
	// end files on buttons in module panels
	ARROW_LEFT_GREY ("arrow_grey_left"),
	ARROW_LEFT_BLUE ("arrow_blue_left"),
	ARROW_RIGHT_GREY ("arrow_grey_right"),
	ARROW_RIGHT_BLUE ("arrow_blue_right"),
	APPLICATION ("01_application/applikation"),	
	ARCHIVE ("07_storage/archive"),	
	ARCHIVE_OUT_OF_SYNC ("07_storage/archive_ofs"),
	SD_CARD ("07_storage/sd_karte"),
	VALNOVIA ("07_storage/Valnovia");
	
	
	/**
	 * returns a copy of the enum values
	 * 
	 * @return copy of enum values
	 */
	public static IconResource[] copyValues() {
		return IconResource.values().clone();
	}
	
	// Base path (without file extension)
	private String basePath;
	
	/**
	 * Initializes the enum with base path for the base name of the icons (set will depend on the selected icon size).
	 * 
	 * @param name Base path of the icons
	 */
	private IconResource(String name) {
		this.basePath = name;
	}
	/**
	 * builds the icon file name via basePath, size dimension and png extension
	 * 
	 * @return file name considering the size
	 */
	public String sizedFileName(IconSize size) {
		// Example: CHECK with ID_ICON_SIZE_L gives "11_symbole/check_24x24.png".
		return basePath + "_" + size.getDimension() + ".png";
	}
	
	/**
	 * Unsized name, e.g. "11_symbole/check.png"; a matching unsized file must exist for entries
	 * requested this way.
	 */
	public String fileName() {
		return basePath + ".png";
	}
}
