/*
 * Guides a workshop user through the vehicle-unit mass-memory downloads found by a search, then
 * builds a DownloadCert record from the chosen download. handleEvent keeps only the MASSMEMORY
 * download sets in equipmentList, and the back/forward buttons page through them using
 * currentIndex. For each set, loadCompanyLocks reads the file and fills tableData and the parallel
 * companyLockKeys with one row per company lock plus an "unknown" row. A toolbar command then
 * calls saveDownload, which reads those rows and may export zip files. It then runs the
 * certification wizard and stores the result in the history, the parent and the settings.
 * tableData must have been filled before a download-mode save.
 */
package app.workshop.download;

import downloadcert.CompanyLockData;

import downloadcert.DownloadCert;

import app.autocomplete.AutoCompleteCache;
import app.autocomplete.BaseReportPanel;

import app.offline.OnlineReport;

import app.card.CardNumberFormatter;

import app.valrotix.model.TachoOverviewBlock;

import app.prideria.AppConfig;
import app.prideria.ColorScheme;
import app.prideria.TachoDescriptions;

import app.search.SearchEvent;

import app.settings.ComponentId;
import app.settings.Configuration;

import app.tacho.CompanyLock;
import app.tacho.TachoFile;

import app.widgets.ObjectTableModel;

import app.workshop3.WorkshopPanel;

import calibration5.CalibrationRecord;

import cert.ui.DownloadProgressPanel;
import cert.ui.ExportCompanyLocksPanel;

import cert.wizard.CertificationDialogs;

import container.ContainerRecord;

import download.DownloadFactory;

import downloadapi.Download;

import valrotix.download.DownloadInfo;
import valrotix.download.FileType;
import valrotix.download.DownloadSet;

import translation.WorkshopReportBundle;

import calibration2.Vehicle;

import valnovia.ValnoViaManager;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jidesoft.dialog.JideOptionPane;

public class CalibrationDownloadPanel extends BaseReportPanel implements ActionListener {

	private static final long serialVersionUID = -730394715292419634L;

	private JPanel contentPanel = ColorScheme.createPanel();
	private DownloadProgressPanel navigationPanel = null;
	private JPanel infoPanel = ColorScheme.createPanel();

	/**
	 * One row per company lock, with columns name, address, report flag and export flag. Row i
	 * belongs to companyLockKeys entry i.
	 */
	private Object[][] tableData = null;
	private ExportCompanyLocksPanel tablePanel = null;
	/**
	 * Full vehicle names, or "NO_COMPANY_LOCK" for the last row, in table row order. Rows are
	 * matched to lock data by the first 14 characters.
	 */
	private ArrayList companyLockKeys = null;
	
	private Download overviewReport = null;
	private CalibrationRecord workshopData = null;
	private DownloadSet massMemoryEquipment = null;
	private ArrayList equipmentList = new ArrayList();
	private DownloadCert downloadData = null;
	
	private ContainerRecord workshopResult = null;
	/**
	 * True when the user records that nothing was downloaded. In that case saveDownload skips
	 * reading the table and exporting.
	 */
	private boolean noDownload = true;
	

	/**
	 * Index into equipmentList of the set being shown. It stays in range only because
	 * updateNavigationButtons disables back at 0 and forward at the last index.
	 */
	private int currentIndex = 0;

	private AutoCompleteCache settings;
	private DownloadCertTable history;

	
	public CalibrationDownloadPanel(WorkshopPanel parent) {
		super(parent);
		
		translation = WorkshopReportBundle.withoutPrefix();
		
		keyManager = ValnoViaManager.getInstance();
		settings = AutoCompleteCache.getInstance();
		history = DownloadCertTable.getInstance();
		
		tablePanel = new ExportCompanyLocksPanel(translation);
		// This panel is the navigation listener, so the back/forward commands arrive at
		// actionPerformed.
		navigationPanel = new DownloadProgressPanel(this, null, translation);
		
		contentPanel.add(navigationPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 6), 0, 0));
		contentPanel.add(tablePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
	}

	
	@Override
	public void showPlaceholder() {
		Insets insets = new Insets(0, 0, 0, 0);
		JPanel panel = ColorScheme.createPanel();
		
		String labelText = "";
		
		if (parent.isCardInserted()) {
			labelText = "<html><center><b>" + translation.translate("WORKSHOP.CALIBRATION.INFO_TEXT_CHOOSE_DOWNLOAD") + "</b></html>";
		} else {
			labelText = "<html><center><b>" + translation.translate("WORKSHOP.CALIBRATION.INFO_TEXT_INSERT_CARD") + "</b></html>";
		}
		
		JLabel lable = new JLabel(labelText);
		lable.setHorizontalAlignment(JLabel.CENTER);
		
		panel.add(lable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

		removeAll();
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		validate();
		repaint();
		
		// Resets the paging state so that no navigation is possible while the placeholder is
		// visible.
		currentIndex = 0;
		navigationPanel.setBackEnabled(false);
		navigationPanel.setForwardEnabled(false);
	}
	
	
	@Override
	public void handleAction(ActionEvent event) {
		String cmd = event.getActionCommand();

		// Both toolbar commands end in saveDownload; only the noDownload flag differs.
		if (cmd.equals("DOWNLOAD_WIZARD")) {
			noDownload = false;
			saveDownload();
		} else if (cmd.equals("NONE_DOWNLOAD_WIZARD")) {
			noDownload = true;
			saveDownload();
		}
	}

	
	@Override
	public void handleEvent(SearchEvent event) {
		
		if (parent.isCardInserted()) {
			massMemoryEquipment = null;
			equipmentList.clear();
			currentIndex = 0;
			DownloadInfo equipmentInfo = null;
			workshopResult = event.getContainer();
			
			// This local list holds every set in the container and shadows the field, which
			// receives only the MASSMEMORY sets.
			ArrayList equipmentList = workshopResult.getEquipments();
			
			for (int i = 0; i < equipmentList.size(); i++) {
				DownloadSet tempEquipment = (DownloadSet) equipmentList.get(i);
				equipmentInfo = tempEquipment.getInfo();
				FileType equipmentType = equipmentInfo.getFileType();
				
				if( equipmentType == FileType.MASSMEMORY){
					// After the loop this holds the last mass-memory set found, so the panel opens
					// on the final entry with forward disabled.
					massMemoryEquipment = tempEquipment;
					this.equipmentList.add(massMemoryEquipment);
				}
			}

			if (this.equipmentList.size() > 0) {
				noDownload = false;
				showEquipment(massMemoryEquipment);
 
			} else {
				noDownload = true;
				showPlaceholder();
			}
		} else {
			showPlaceholder();
		}
	}


	@Override
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		
		if (cmd.equals("NAVIGATION_BACK")) {
			showPreviousEquipment();
		} else if (cmd.equals("NAVIGATION_FORWARD")) {
			showNextEquipment();
		}
	}


	@Override
	public void refresh() {
		parent.getToolBar().setButtonEnabled("DOWNLOAD_WIZARD", true);
		parent.getToolBar().setButtonEnabled("NONE_DOWNLOAD_WIZARD", true);
		
		// Both buttons start hidden. With a card, NONE_DOWNLOAD_WIZARD is always shown, and
		// DOWNLOAD_WIZARD is shown only when there is at least one mass-memory set.
		parent.getToolBar().setButtonVisible("DOWNLOAD_WIZARD", false);
		parent.getToolBar().setButtonVisible("NONE_DOWNLOAD_WIZARD", false);
		
		if (parent.isCardInserted()) {
			if (equipmentList.size() > 0) {
				parent.getToolBar().setButtonVisible("DOWNLOAD_WIZARD", true);
				parent.getToolBar().setButtonVisible("NONE_DOWNLOAD_WIZARD", true);
				
			} else {
				parent.getToolBar().setButtonVisible("DOWNLOAD_WIZARD", false);
				parent.getToolBar().setButtonVisible("NONE_DOWNLOAD_WIZARD", true);
			}
		}
	}


	public void setWorkshopData(CalibrationRecord cardData) {
		this.workshopData = cardData;
		
		// Redraws with the current set or the placeholder. The card data itself is only read
		// later, in saveDownload, for technician details and the owner lookup.
		if (parent.isCardInserted() && massMemoryEquipment != null) {
			showEquipment(massMemoryEquipment);
		} else {
			showPlaceholder();
		}
	}


	public void clearWorkshopData() {
		workshopData = null;
		
		showPlaceholder();
	}


	/**
	 * Only the first path of the set is read, so a set with no paths throws here. The index and
	 * progress are set to the set passed in.
	 */
	private void showEquipment(DownloadSet equipment) {
		// Only the first path of the set is read, so a set with no paths throws here.
		Path[] paths = equipment.getPaths();
		Path filePath = paths[0];
		
		DownloadInfo equipmentInfo = equipment.getInfo();

		// The index comes from the set's position, so any set in equipmentList can be shown
		// directly. The buttons and progress use this index.
		currentIndex = equipmentList.indexOf(equipment);
		updateNavigationButtons();
		
		navigationPanel.updateProgress(currentIndex + 1, equipmentList.size(), equipmentInfo.getTimestamp());
		loadCompanyLocks(filePath);

		Insets insets = new Insets(0, 0, 0, 0);
		// Replaces the placeholder with the table panel plus the info panel. Paging later only
		// reloads the table inside contentPanel.
		removeAll();

		add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

		add(infoPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

		validate();
		repaint();
	}


	@SuppressWarnings("unchecked")
	private void loadCompanyLocks(Path filePath) {
		HashMap companyLockList = new HashMap();
		companyLockKeys = new ArrayList();
		// Holds one table row's values. The two flags become the report and export checkboxes.
		final class CompanyInfo { public String companyName; public String companyAddress; public boolean reportSelected;	public boolean exportSelected; }
		CompanyInfo companyInfo;
		
		if (null != filePath) {
			try {
				// If reading fails, the stack trace is printed and only the read-only "unknown"
				// row is shown below.
				overviewReport = DownloadFactory.fromFile(filePath.toAbsolutePath().toString());
				overviewReport.run();
			} catch (IOException ex) {
				ex.printStackTrace();
				overviewReport = null;
			} 
			// An empty array when the file could not be read, so only the "unknown" row is built.
			CompanyLock[] companyLocks = new CompanyLock[0];
			if (overviewReport != null) {
				TachoFile overviewBlock = overviewReport.getOverview();
				companyLocks = overviewBlock.getCompanyLockArray();
			}
			int colSize = 4; 
			int rowSize = companyLocks.length;
			String cardnumber;
	
			// Walks from the newest lock back to the oldest, keeping the first entry per
			// 14-character prefix. Names shorter than 14 characters throw. Only the entry at the
			// last index gets both boxes pre-ticked. For example, locks A1, B, A2 where A1 and A2
			// share a prefix give rows A2 (ticked) and then B.
			for (int i = rowSize-1; i >= 0; i--) {
				cardnumber = companyLocks[i].getVehicleName();
				companyInfo = (CompanyInfo)companyLockList.get(cardnumber.substring(0, 14));
				if (null == companyInfo) {
					companyInfo = new CompanyInfo();
					companyLockList.put(cardnumber.substring(0, 14), companyInfo);
					companyLockKeys.add(cardnumber);
					companyInfo.companyName = companyLocks[i].getRegistrationText();
					companyInfo.companyAddress = companyLocks[i].getRegistrationNumber();
					if (i == rowSize - 1) {
						companyInfo.reportSelected = true;
						companyInfo.exportSelected = true;
					}
				}
			}
			
			companyInfo = new CompanyInfo();
			companyInfo.companyName = translation.translate("WORKSHOP.CALIBRATION.UNKNOWN");
			companyInfo.companyAddress = translation.translate("WORKSHOP.CALIBRATION.UNKNOWN");
			cardnumber = "NO_COMPANY_LOCK";
			companyLockKeys.add(cardnumber);
			// The 14-character key of "NO_COMPANY_LOCK" is "NO_COMPANY_LOC", which keeps this row
			// separate from real locks.
			companyLockList.put(cardnumber.substring(0, 14), companyInfo);
			
			String[] colHeaders = new String[colSize];
			colHeaders[0] = translation.translate("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_NAME");
			colHeaders[1] = translation.translate("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_ADDRESS");
			colHeaders[2] = translation.translate("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_REPORT");
			colHeaders[3] = translation.translate("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_EXPORT");
			
			// The map and companyLockKeys have the same size, so each key fills exactly one row in
			// insertion order.
			tableData = new Object[companyLockList.size()][colSize];
			
			boolean[] tableEditable = new boolean[colSize];
			for (int i = 0; i < colSize; i++) { 
				tableEditable[i] = false;
				// Only the report and export columns are editable, and only when the file was
				// read. The "unknown" row from an unread file cannot be ticked.
				if (i > 1 && overviewReport != null) 
					tableEditable[i] = true;
			}
			
			for (int k = 0; k < companyLockList.size(); k++) {
				companyInfo = (CompanyInfo) companyLockList.get(((String)companyLockKeys.get(k)).substring(0, 14));
			
				if (null != companyInfo) {
					tableData[k][0] = companyInfo.companyName;
					tableData[k][1] = companyInfo.companyAddress;
					tableData[k][2] = companyInfo.reportSelected; 
					tableData[k][3] = companyInfo.exportSelected;
				} else {
					tableData[k][0] = "";
					tableData[k][1] = "";
					tableData[k][2] = Boolean.FALSE; 
					tableData[k][3] = Boolean.FALSE;
				}
				
			}
			ObjectTableModel tvs = new ObjectTableModel(tableData, colHeaders, tableEditable);
			tablePanel.createTable(tvs);
		}
	}
	

	private void saveDownload() {
		int selectedCompanyLocks = 0;
		int selectedCompanyLock = -1;
		boolean defaultSelected = false;
		int selectedExports = 0;
		ArrayList companyLockDataList = new ArrayList();
		
		if (!noDownload) {
			// Counts the rows ticked for report and remembers the last one, noting whether the
			// "unknown" row is among them. It also counts the rows ticked for export.
			for (int i = 0; i < tableData.length; i++) {
				if (tableData[i][2].toString().equals("true")) {
					selectedCompanyLocks++;
					selectedCompanyLock = i;
					if (((String)companyLockKeys.get(i)).equals("NO_COMPANY_LOCK")) {
						defaultSelected = true;
					}
					companyLockDataList.add(new CompanyLockData((String)tableData[i][0], (String)tableData[i][1], (String)companyLockKeys.get(i)));
				} 
				if (tableData[i][3].toString().equals("true")) {
					selectedExports++;
				}
			}
		}
		downloadData = new DownloadCert(noDownload, companyLockDataList);
		
		if (!noDownload) {
			downloadData.getRecord().setDownloaded(true);
			if (overviewReport != null && overviewReport.isOverviewLoaded()) {
				// download time rounded down to the start of its day
				downloadData.setTimestamp(roundDown(overviewReport.getOverview().getCurrentDateTime() * 1000L, 86400000L));
				downloadData.getRecord().setDownloadDate(new Date(roundDown(overviewReport.getOverview().getCurrentDateTime() * 1000L, 86400000L)));
				downloadData.getCustomer().setVin(overviewReport.getOverview().getVin());
				downloadData.getCustomer().setVrn(overviewReport.getOverview().getVrn());
			}
			if (overviewReport != null && overviewReport.isTechnicalDataLoaded()) {
				TachoOverviewBlock technicalData = overviewReport.getTechnicalData();
				downloadData.getVehicleUnit().setVin(technicalData.getApprovalNumber());
				downloadData.getVehicleUnit().setBrand(TachoDescriptions.getManufacturerName(technicalData.getVuManufacturerCode()));
				downloadData.getVehicleUnit().setManufacturingDate(AppConfig.getInstance().formatDate(technicalData.getManufacturingDate() * 1000L));
				downloadData.getVehicleUnit().setManufacturer(technicalData.getPartNumber());
				downloadData.getVehicleUnit().setFileDate(Long.toString(technicalData.getVuSerialNumber()));
			}
			// With exactly one ticked row, the customer comes from that row, or is blanked if it
			// is the "unknown" row. With several rows including "unknown", the customer is
			// blanked. With several rows without "unknown", no customer fields are set here.
			if (selectedCompanyLocks == 1) {
				if (defaultSelected) {
					downloadData.setDefaultSelected(defaultSelected);
					downloadData.getCustomer().setCompanyName("");
					downloadData.getCustomer().setAddress("");
					downloadData.getCustomer().setCompCardDetails("");
				} else {
					downloadData.getCustomer().setCompanyName(tableData[selectedCompanyLock][0].toString());
					downloadData.getCustomer().setAddress(tableData[selectedCompanyLock][1].toString());
					downloadData.getCustomer().setCompCardDetails((String)companyLockKeys.get(selectedCompanyLock));
				}
			} else {
				if (selectedCompanyLocks > 1 && defaultSelected) {
					downloadData.setDefaultSelected(defaultSelected);
					downloadData.getCustomer().setCompanyName("");
					downloadData.getCustomer().setAddress("");
					downloadData.getCustomer().setCompCardDetails("");
				}
			}
			OnlineReport onlineReport = OnlineReport.getInstance();
			// The owner lookup needs the VIN, which is only filled when isOverviewLoaded() returned true
			// above.
			if(onlineReport.isOnline() && workshopData != null && onlineReport.requestOwner(workshopData.getCardIdentifier(), downloadData.getCustomer().getVin())){
				Vehicle vehicleData = onlineReport.getOwnerDetails();
				downloadData.getCustomer().setManufacturer(vehicleData.getManufacturer());
				downloadData.getCustomer().setVehicleType(vehicleData.getType());
			} 
		} else {
			downloadData.getRecord().setDownloaded(false);
		}
		
		if (workshopData != null) {
			downloadData.getWorkshop().setTechnicianCardNumber(CardNumberFormatter.formatCardNumber(workshopData.getCardIdentifier()));
			downloadData.getWorkshop().setTechnicianName(workshopData.getHolderFirstName() + ", " + workshopData.getHolderSurName());
		}
		
		// Records the number of report-ticked rows, which is 0 in no-download mode because the
		// table is not read.
		downloadData.getCustomer().setEntryCount(selectedCompanyLocks);

		Configuration configIF = keyManager.getStore(ComponentId.WORKSHOPREPORT);

		downloadData.getWorkshop().setApprovalNo( configIF.getStringOrDefault("workshop.calibration.sealnumber", "") );
		String address = "";
		// Builds "address, country-zip city". For example, "Main St", "DE", "12345", "Town" give
		// "Main St, DE-12345 Town", and missing settings leave the separators in place.
		address += configIF.getStringOrDefault("workshop.calibration.workshopAddress", "") + ", ";
		address += configIF.getStringOrDefault("workshop.calibration.workshopCountry", "") + "-";
		address += configIF.getStringOrDefault("workshop.calibration.workshopZip", "") + " ";
		address += configIF.getStringOrDefault("workshop.calibration.workshopCity", "");
		downloadData.getWorkshop().setWorkshopAddress( address );
		String name = configIF.getStringOrDefault("workshop.calibration.workshopName", "") + " ";
		name = name + configIF.getStringOrDefault("workshop.calibration.workshopName2", "");
		downloadData.getWorkshop().setWorkshopName( name );

		// The export runs before the wizard, so its zip names use the timestamp, VRN and VIN
		// filled above.
		if (selectedExports > 0 && !noDownload) {
			exportMassMemory();
		}
		
		// The wizard opens in no-download mode, or when at least one report row is ticked.
		// Otherwise the record is built but not shown or saved.
		if (selectedCompanyLocks > 0 && !noDownload || noDownload) {
				
			// A null result means nothing is stored. In no-download mode the last argument is
			// always true.
			downloadData = CertificationDialogs.showWizard(parent.getFrame(), downloadData, settings, noDownload, (noDownload ? true : defaultSelected));

			
			if (downloadData != null) {
				
				String 	downloadValues 	= downloadData.toPropertyString();
				String	vin 			= downloadData.getCustomer().getVin();
				String	cardid			= downloadData.getWorkshop().getTechnicianCardNumber();
				
				// The history entry is keyed by VIN and formatted technician card number and holds
				// the record's property string.
				history.saveCert(vin, cardid, "", downloadValues);
				parent.addDownloadCert(downloadData);	
			
				settings.save();
				
			}
		}
	}
	
	
	/**
	 * Rounds down to a whole multiple of offset. With offset 86,400,000 ms this gives the start of
	 * the UTC day.
	 */
	private long roundDown(long timeValue, long offset) {
		return (timeValue - (timeValue % offset));
	}

	
	private void updateNavigationButtons() {
		
		// For example, with three sets at index 1 both buttons are enabled, at index 0 only
		// forward is enabled, and at index 2 only back is enabled.
		if (equipmentList.size() == 1) {
			navigationPanel.setBackEnabled(false);
			navigationPanel.setForwardEnabled(false);
		} else {
			if (currentIndex == 0) {
				navigationPanel.setBackEnabled(false);
				navigationPanel.setForwardEnabled(true);
			} else {
				if (currentIndex == equipmentList.size() - 1) {
					navigationPanel.setBackEnabled(true);
					navigationPanel.setForwardEnabled(false);
				} else {
					navigationPanel.setBackEnabled(true);
					navigationPanel.setForwardEnabled(true);
				}
			}
		}
	}
	

	private void showPreviousEquipment() {
		if (equipmentList.size() > 0) {
			// There is no bounds check here; the back button is disabled at index 0, which keeps
			// the index valid.
			currentIndex--;
			massMemoryEquipment = (DownloadSet)equipmentList.get(currentIndex); 

			DownloadInfo equipmentInfo = massMemoryEquipment.getInfo();

			navigationPanel.updateProgress(currentIndex + 1, equipmentList.size(), equipmentInfo.getTimestamp());
			updateNavigationButtons();

			Path[] path = massMemoryEquipment.getPaths();

			// Reloading the table resets all checkboxes for the newly shown set.
			loadCompanyLocks(path[0]);
		}
	}

	
	private void showNextEquipment() {
		if (equipmentList.size() > 0) {
			currentIndex++;
			massMemoryEquipment = (DownloadSet)equipmentList.get(currentIndex); 
			DownloadInfo equipmentInfo = massMemoryEquipment.getInfo();

			navigationPanel.updateProgress(currentIndex + 1, equipmentList.size(), equipmentInfo.getTimestamp());
			updateNavigationButtons();

			Path[] path = massMemoryEquipment.getPaths();

			loadCompanyLocks(path[0]);
		}
	}


	private boolean exportMassMemory() {
		boolean extractMassMemrory = false;
		
		// True if any row is ticked for export. If not, no directory dialog appears and the method
		// returns false.
		for (int i = 0; i < tableData.length; i++) {
			if (tableData[i][3].equals(Boolean.TRUE)) {
				extractMassMemrory = true;
			}
		}

		if (extractMassMemrory) {
			
			Configuration config = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);
			
			String exportPath = config.getStringOrDefault("workshop.quickcheck.path", "c:\\");
			
			// Cancelling returns an empty path, and the export then proceeds only if that path
			// exists.
			exportPath = chooseExportDirectory(exportPath);
			
			File fileDir = new File(exportPath);
			
			if (fileDir.exists()) {

				// The chosen directory becomes the default for the next export.
				config.setString( "workshop.quickcheck.path", fileDir.getAbsolutePath());
				config.apply();
			
				for (int i = 0; i < tableData.length; i++) {
	
					System.out.println(tableData[i][0] + " " + tableData[i][1] + " " + (String)companyLockKeys.get(i) + " " + tableData[i][2] + " " + tableData[i][3]);
					
					if (tableData[i][3].equals(Boolean.TRUE)) {
						TachoFile overviewBlock = overviewReport.getOverview();
						CompanyLock[] companyLocks = overviewBlock.getCompanyLockArray();
						ArrayList temp = new ArrayList();
						
						
						for (int j = 0; j < companyLocks.length; j++) {
							// Collects every lock whose vehicle name shares this row's
							// 14-character key. The mass data written for the row is built from
							// those locks only.
							if (companyLocks[j].getVehicleName().startsWith(((String)companyLockKeys.get(i)).substring(0, 14)))
								temp.add(companyLocks[j]);
						}

						byte[] data = overviewReport.getMassData((CompanyLock[])temp.toArray(new CompanyLock[1]));
						
						DateFormat df = new SimpleDateFormat("yyyyMMdd");
						
						
			    		// The date comes from downloadData's timestamp, which is set only when
			    		// isOverviewLoaded() was true.
			    		String zipFileName = "DL_EXPORT_" + 
			    				downloadData.getCustomer().getVrn() + 
			    				"_" + df.format(new Date(downloadData.getTimestamp())) + 
			    				"_" + downloadData.getCustomer().getVin() +
			    				"_" + tableData[i][0].toString().toUpperCase();

			    		// Each of these characters becomes '_'. For example, a VRN "AB 12" appears
			    		// as "AB_12" in the file name.
			    		String invalidChars = " <>?\":|\\/*";
			    		
			    		for (int x = 0; x < invalidChars.length(); x++) {
				    		zipFileName = zipFileName.replace(invalidChars.charAt(x), '_');
			    		}
			    		
			    		File file = new File(fileDir, zipFileName + ".zip");

						try {
							file.createNewFile();

							ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
							
							zip.setMethod(ZipOutputStream.DEFLATED);
	
							Path[] filePath = massMemoryEquipment.getPaths();
							// The single zip entry is named after the downloaded file, and its
							// content is the filtered mass data rather than the whole file.
							ZipEntry entry = new ZipEntry(filePath[0].getFileName().toString());
							zip.putNextEntry(entry);
							zip.write(data);
							zip.close();
						} catch (IOException ex) {
							ex.printStackTrace();
							String msg = translation.translate("WORKSHOP.CALIBRATION.DIALOG.ERROR_MESSAGE") + "\n" + ex.getLocalizedMessage() + "\n" + file.getAbsolutePath().toString();							
							JideOptionPane.showMessageDialog(parent.getFrame(), msg, translation.translate("WORKSHOP.CALIBRATION.DIALOG.ERROR_TITLE"), JideOptionPane.ERROR_MESSAGE);
							// After a failed write the loop continues with the other rows, but the
							// method then returns false.
							extractMassMemrory = false;
						}
					}
				}
			}
		}
		return extractMassMemrory;
	}

	
	private String chooseExportDirectory(String fileName) {
		JFileChooser fc = new JFileChooser();
		String title = "EXPORT_DL_DIR_TITLE";
		String selectedFile = fileName;
		int approvedButton = -1;
		
		title = translation.translate("WORKSHOP.CALIBRATION.EXPORT_DL_DIR_TITLE");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(title);
		fc.setSelectedFile(new File(selectedFile));
		fc.setCurrentDirectory(new File(selectedFile));
		// A null parent means the dialog is not tied to the application frame.
		approvedButton = fc.showDialog(null, translation.translate("WORKSHOP.CALIBRATION.EXPORT_DL_DIR_OK"));
		
		if (approvedButton == JFileChooser.APPROVE_OPTION) {
			selectedFile = fc.getSelectedFile().getAbsolutePath();
		} else {
			// Any result other than approve, such as cancel or error, yields an empty path.
			selectedFile = "";
		}

		return selectedFile;
	}
}
