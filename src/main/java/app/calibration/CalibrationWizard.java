/*
 * Runs a modal wizard dialog in which a calibration record is edited across form pages for
 * workshop, vehicle, owner, device, tyre, IMS, M1N1, 57d and manipulation data, plus extra pages
 * supplied by a wildcard page manager. The constructor works on a clone of the given state.
 * initPages builds every page, copies the clone into the panels, reads the mode flags back from
 * the vehicle panel and assembles the page list. Vehicle-panel action events flip those flags and
 * rebuild the list, while page events check mandatory input before Next is allowed. Finish and
 * Cancel both copy the panels back into the clone, which callers read through getCalibrationData.
 */
package app.calibration;

import app.wildcard.WildcardActionListener;
import app.wildcard.WildcardPageManager;

import calibration2.CalibrationState;
import calibration2.CustomerData;
import calibration2.DeviceSettings;
import calibration2.ManipulationInfo;
import calibration2.SensorData2;
import calibration2.TechnicianCard;
import calibration2.TyreData2;
import calibration2.Vehicle;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import app.autocomplete.AutoCompleteCache;
import app.autocomplete.FormPanel;
import app.autocomplete.WizardPage;

import calibration.CalibrationSettings;
import calibration.ReportKey;

import app.workshop.WorkshopPanel;
import workshop.calibration.VehicleCalibrationPanel;
import app.calibration.owner.OwnerPanel;
import app.calibration.wizard.DeviceCalibrationPanel;
import calibration.wizard.TyreCalibrationPanel;
import calibration.ui.ImsCalibrationPanel;
import ui.calibration.M1n1CalibrationPanel;
import workshop.calibration.wizard.Agb57dCalibrationPanel;
import manipulation.ManipulationPanel;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CalibrationWizard extends WizardDialog implements
		WildcardActionListener, PageListener {
	private static final long serialVersionUID = 6113674261292230059L;
	/**
	 * Event IDs compared with ActionEvent.getID() in actionPerformed. DEVICE_CALIBRATED and
	 * DEVICE_NOT_CALIBRATED are acted on only when the device calibration panel is the source.
	 * Every other ID is acted on only when the vehicle panel is the source. The values must stay
	 * distinct because a single if-else chain tests them in turn and takes the first match.
	 */
	public static final int IMS_DESELECTED = 0;
	public static final int IMS_SELECTED = 1;
	public static final int M1N1_DESELECTED = 2;
	public static final int M1N1_SELECTED = 3;
	public static final int EXTENDED_MODE_ON = 4;
	public static final int EXTENDED_MODE_OFF = 5;
	public static final int AGB_SELECTED = 6;
	public static final int AGB_DESELECTED = 7;
	public static final int DEVICE_CALIBRATED = 8;
	public static final int DEVICE_NOT_CALIBRATED = 9;
	public static final int MEASUREMENT_ENABLED = 10;
	public static final int MEASUREMENT_DISABLED = 11;
	public static final int SIX_YEAR_INTERVAL = 12;
	public static final int TWO_YEAR_INTERVAL = 13;
	public static final int TYRE_REFRESH = 14;
	public static final int TYRE_RESET = 15;
	public static final int TYRE_RECALCULATE = 16;
	public static final int BUS_DEFAULT_ON = 17;
	public static final int BUS_DEFAULT_OFF = 18;
	
	/**
	 * Working copy made by clone() in the constructor. Every panel reads from and writes into this
	 * object rather than into the reference the caller passed in.
	 */
	private CalibrationState calibrationData;
	private AutoCompleteCache autoCompletion;
	/**
	 * Replaced by a fresh PageList on every buildPageList call. The banner pages themselves are
	 * created once and appended again on each rebuild.
	 */
	private PageList pageList = new PageList();

	/**
	 * Mode flags that decide which optional pages buildPageList includes. They are first read from
	 * the vehicle panel after loadDataIntoPanels, and later changed only by vehicle-panel events
	 * in actionPerformed.
	 */
	private boolean imsEnabled = false;
	private boolean m1n1Enabled = false;
	private boolean agbEnabled = false;
	
	/**
	 * Follows the 57b selection on the vehicle panel. It adds the device calibration, tyre and
	 * manipulation pages and places the wildcard pages ahead of the manipulation page.
	 */
	private boolean extendedMode = false;

	/**
	 * Form panels, one per page, created by the create...Page methods. loadDataIntoPanels,
	 * saveDataToCalibration and commitPages touch all of them whether or not their page is
	 * currently in the list, so each must exist before those methods run.
	 */
	private WorkshopPanel workshopPanel;
	private DeviceCalibrationPanel deviceCalPanel;
	private VehicleCalibrationPanel vehiclePanel;
	private OwnerPanel customerPanel;
	private TyreCalibrationPanel tyrePanel;
	private ManipulationPanel manipulationPanel;
	private ImsCalibrationPanel imsPanel;
	private M1n1CalibrationPanel m1n1Panel;
	private Agb57dCalibrationPanel panel57d;

	/**
	 * Pages wrapping the panels above. They are built once in initPages and reused by every
	 * rebuild, so a page that is dropped and added again keeps the same panel and its values.
	 */
	private WizardPage workshopBanner;
	private WizardPage vehicleBanner;
	private WizardPage customerBanner;
	private WizardPage devCalBanner;
	private WizardPage tyreBanner;
	private WizardPage manipulationBanner;
	private WizardPage imsBanner;
	private WizardPage m1n1Banner;
	private WizardPage agbBanner;

	protected ResourceTranslator translator;
	protected JFrame frame;
	/**
	 * Supplies the extra wildcard pages, whose list buildPageList reads on each rebuild. It
	 * forwards panel actions and page events to this wizard.
	 */
	private WildcardPageManager wizardModel;

	public CalibrationWizard(JFrame owner, CalibrationState calibrationData,
			AutoCompleteCache autoCompletion) {
		super(owner, true);
		WizardStyle.setStyle(2);
		// Editing happens on the result of clone(), so this class writes into that object and not
		// into the passed one. The edited state is returned by getCalibrationData.
		this.calibrationData = (CalibrationState) calibrationData.clone();
		this.autoCompletion = autoCompletion;
		
		translator = WorkshopReportBundle.withoutPrefix();
		setTitle(translator.translate("WORKSHOP.CALIBRATION.WIZARD.TITLE_WIZARD"));

		// The wildcard manager is built from the calibration's wildcard panels and supplies extra pages.
		// buildPageList inserts those pages in different places depending on the mode.
		wizardModel = new WildcardPageManager(this.calibrationData.getPanels());
		// Registering this wizard routes wildcard-panel actions to actionPerformed, which ignores
		// sources other than the device and vehicle panels. Wildcard page events go to
		// pageEventFired for the Next-button check.
		wizardModel.addListener(this);
		wizardModel.addPageListener(this);
		// Called last because page creation needs translator and autoCompletion, and buildPageList
		// needs wizardModel.
		initPages();
	}

	private void initPages() {
		// The bundle for this analog or digital flag is loaded before any page is built, so every
		// later CalibrationSettings.isVisible check is made against it.
		boolean isAnalog = calibrationData.isAnalog();
		CalibrationSettings.loadCalibrationBundle(isAnalog);
		workshopBanner = createWorkshopPage(isAnalog);
		vehicleBanner = createVehiclePage(isAnalog);
		customerBanner = createCustomerPage(isAnalog);
		devCalBanner = createDevCalPage(isAnalog);
		tyreBanner = createTyrePage(isAnalog);
		manipulationBanner = createManipulationPage(isAnalog);

		imsBanner = createImsPage(isAnalog);
		m1n1Banner = createM1n1Page(isAnalog);
		agbBanner = create57dPage(isAnalog);
		
		// Every panel must exist before this call, because it writes into each of them.
		loadDataIntoPanels();
		
		// The flags are read only after loadDataIntoPanels has set the vehicle panel's selections
		// from the stored vehicle, so the first page list matches the record.
		imsEnabled = vehiclePanel.isImsSelected();
		m1n1Enabled = vehiclePanel.isM1n1Selected();
		agbEnabled = vehiclePanel.is57dSelected();
		extendedMode = vehiclePanel.is57bSelected();
		
		buildPageList();
		setPageList(pageList);
		
		// Picks the opening page. isInvalid returns true when mandatory input is missing, so a
		// digital record whose workshop panel is complete opens on the vehicle page when that page
		// is visible. An analog record, or one with missing workshop data, opens on the workshop
		// page if it is visible, and otherwise on the first page of the list.
		if (!isAnalog && !workshopPanel.isInvalid() && CalibrationSettings.isVisible(ReportKey.PAGE_VEHICLE))
			setCurrentPage(vehicleBanner, false);
		else if (CalibrationSettings.isVisible(ReportKey.PAGE_WORKSHOP))
			setCurrentPage(workshopBanner, false);
		else
			setCurrentPage(pageList.getPage(0), false);

		// Finish writes all panels into the clone first, then checks only the page currently
		// shown. isPageValid returns false when nothing is missing, which closes the dialog with
		// RESULT_AFFIRMED. Otherwise a message is shown and the dialog stays open, although the
		// panel values have already been committed.
		setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish")){
			private static final long serialVersionUID = 1584461029480095052L;

			@Override
			public void actionPerformed(ActionEvent e) {
				commitPages();
				final WizardPage current = (WizardPage) getCurrentPage();
				if(isPageValid(current.getFormPanel()) == false){
					setDialogResult(RESULT_AFFIRMED);
					setVisible(false);
				}else{
					JideOptionPane.showMessageDialog(null,translator.translate("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_MSG"),translator.translate("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
				}
			
			}
		});

		
		// Cancel commits the panels into the clone as well, so the clone holds the edits either
		// way. Only the dialog result, RESULT_CANCELLED, tells the caller to discard them.
		setCancelAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
			private static final long serialVersionUID = 9193241554788593796L;

			public void actionPerformed(ActionEvent e) {
				commitPages();
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
			}
		});
		addWindowListener(new WizardWindowListener(this));
	}
	
	/**
	 * Rebuilds the page order from the mode flags. The order is workshop, vehicle and owner; then
	 * device calibration and tyre when extendedMode is set; then IMS and M1N1 when enabled; then
	 * wildcard pages and AGB when agbEnabled is set without extendedMode; then wildcard pages and
	 * manipulation when extendedMode is set. Example: agbEnabled true and extendedMode false give
	 * workshop, vehicle, owner, the wildcard pages, AGB. With both flags false, no wildcard or
	 * manipulation page is added. Most pages also need CalibrationSettings.isVisible, but the
	 * wildcard and manipulation pages are added without it.
	 */
	private void buildPageList() {
		pageList = new PageList();
		
		if (CalibrationSettings.isVisible(ReportKey.PAGE_WORKSHOP))
			pageList.append(workshopBanner);
		if (CalibrationSettings.isVisible(ReportKey.PAGE_VEHICLE))
			pageList.append(vehicleBanner);
		if (CalibrationSettings.isVisible(ReportKey.PAGE_OWNER))
			pageList.append(customerBanner);
		
		if (extendedMode && CalibrationSettings.isVisible(ReportKey.PAGE_DEVICECAL))
			pageList.append(devCalBanner);
		if (extendedMode && CalibrationSettings.isVisible(ReportKey.PAGE_TYRE))
			pageList.append(tyreBanner);
		
		if (imsEnabled && CalibrationSettings.isVisible(ReportKey.PAGE_IMS))
			pageList.append(imsBanner);
		if (m1n1Enabled && CalibrationSettings.isVisible(ReportKey.PAGE_M1N1))
			pageList.append(m1n1Banner);

		// The wildcard pages go ahead of the AGB page only outside extended mode. In extended mode
		// the block below adds them instead, so they are never appended twice.
		if (agbEnabled) {
			if (!extendedMode) {
				for (int i = 0; i < wizardModel.getPages().size(); i++){
					pageList.append((AbstractDialogPage) wizardModel.getPages().get(i));
				}
			}
			if (CalibrationSettings.isVisible(ReportKey.PAGE_AGB))
				pageList.append(agbBanner);
		}
		
		if(extendedMode){
			for (int i = 0; i < wizardModel.getPages().size(); i++) {
				pageList.append((AbstractDialogPage) wizardModel.getPages().get(i));
			}
			// Appended without a visibility check, so the manipulation page is in the list exactly
			// when extended mode is on.
			pageList.append(manipulationBanner);
		}
		
	}

	/**
	 * Builds the workshop page and marks it as the wizard's first step. This wizard listens to the
	 * panel's actions and the page's events, and setParent links the panel back to its page, as in
	 * every create...Page method.
	 */
	private WizardPage createWorkshopPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_WORKSHOP_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_WORKSHOP_BANNER_TITLE");
		
		workshopPanel = new WorkshopPanel(translator, autoCompletion.getAuthNumbers(),
				autoCompletion.getTechNames(), autoCompletion.getCardNumbers(), isAnalog);
		workshopPanel.addActionListener(this);

		WizardPage retVal = new WizardPage(title,msg, workshopPanel);		
		retVal.addPageListener(this);
		retVal.setFirstStep(true);
		workshopPanel.setParent(retVal);
		return retVal;
	}

	/**
	 * Builds the vehicle page. Its panel is the source of the mode events that actionPerformed
	 * turns into page-list rebuilds. Its pick lists for manufacturers, types and tacho types come
	 * from the autocompletion cache.
	 */
	private WizardPage createVehiclePage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_VEHICLE_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_VEHICLE_BANNER_TITLE");
		vehiclePanel = new VehicleCalibrationPanel(translator, autoCompletion.getManufacturers(),
				autoCompletion.getTypes(), autoCompletion.getTachoTypes(), isAnalog);
		vehiclePanel.addActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, vehiclePanel);
		retVal.addPageListener(this);
		vehiclePanel.setParent(retVal);
		return retVal;
	}

	/**
	 * Builds the owner page, giving the panel the company columns held by the autocompletion
	 * cache.
	 */
	private WizardPage createCustomerPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_CUSTOMER_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_CUSTOMER_BANNER_TITLE");
		customerPanel = new OwnerPanel(translator, autoCompletion.getCompanyColumns(), isAnalog);
		customerPanel.addActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, customerPanel);
		retVal.addPageListener(this);
		customerPanel.setParent(retVal);
		return retVal;
	}

	/**
	 * Builds the device calibration page. Its panel reports calibrated or not calibrated, and
	 * actionPerformed passes that on to the manipulation panel.
	 */
	private WizardPage createDevCalPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_DEV_CALIBRATION_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_DEV_CALIBRATION_BANNER_TITLE");
		deviceCalPanel = new DeviceCalibrationPanel(translator, isAnalog);
		deviceCalPanel.addActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, deviceCalPanel);
		retVal.addPageListener(this);
		deviceCalPanel.setParent(retVal);
		return retVal;
	}

	/**
	 * Builds the tyre page. On EXTENDED_MODE_OFF some of its sub-panels are handed to the 57d
	 * panel.
	 */
	private WizardPage createTyrePage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_TYRE_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_TYRE_BANNER_TITLE");
		tyrePanel = new TyreCalibrationPanel(translator, isAnalog);
		tyrePanel.addActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, tyrePanel);
		retVal.addPageListener(this);
		tyrePanel.setParent(retVal);
		return retVal;
	}

	/**
	 * Builds the IMS page. It is listed only while imsEnabled is set, and its input is checked
	 * only then.
	 */
	private WizardPage createImsPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_IMS_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_IMS_BANNER_TITLE");
		imsPanel = new ImsCalibrationPanel(translator, isAnalog);
		imsPanel.addActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, imsPanel);
		retVal.addPageListener(this);
		imsPanel.setParent(retVal);
		return retVal;
	}

	/**
	 * Builds the M1N1 page. It is listed only while m1n1Enabled is set, and its input is checked
	 * only then.
	 */
	private WizardPage createM1n1Page(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_M1N1_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_M1N1_BANNER_TITLE");
		m1n1Panel = new M1n1CalibrationPanel(translator, isAnalog);
		m1n1Panel.addActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, m1n1Panel);
		retVal.addPageListener(this);
		m1n1Panel.setParent(retVal);
		return retVal;
	}

	/**
	 * Builds the 57d page. Its final-step flag is set and cleared only in actionPerformed, when
	 * extended mode is switched.
	 */
	private WizardPage create57dPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_57D_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_57D_BANNER_TITLE");
		panel57d = new Agb57dCalibrationPanel(translator, isAnalog);
		panel57d.addActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, panel57d);
		retVal.addPageListener(this);
		panel57d.setParent(retVal);
		return retVal;
	}

	/**
	 * Builds the manipulation page, which starts as the final step. The last constructor argument
	 * is taken from the record's time state. The page list contains this page only in extended
	 * mode.
	 */
	private WizardPage createManipulationPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_MANIPULATION_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_MANIPULATION_BANNER_TITLE");
		manipulationPanel = new ManipulationPanel(translator, autoCompletion.getRemarks(), isAnalog,calibrationData.getTimeState().isVdoDtco());
		manipulationPanel.addActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, manipulationPanel);
		retVal.addPageListener(this);
		retVal.setFinalStep(true);
		manipulationPanel.setParent(retVal);
		return retVal;
	}

	/**
	 * Returns the workshop panel's current Swing size, which has zero width and height until the
	 * panel has been laid out.
	 */
	public Dimension getWorkshopPanelSize() {
		return workshopPanel.getSize();
	}

	/**
	 * Copies every panel into the clone first. Then it calls the panels' own store methods for the
	 * owner record, vehicle manufacturer, vehicle type, tacho type and remark.
	 */
	public void commitPages() {
		saveDataToCalibration();
		customerPanel.saveOwnerRecord();

		vehiclePanel.saveVehicleManufacturer();
		vehiclePanel.saveVehicleType();
		vehiclePanel.saveTachoType();

		manipulationPanel.storeRemark();
		
		workshopPanel.getPreSetTechAuthNos();
		workshopPanel.getPreSetTechNames();
		workshopPanel.getPreSetTechCardNumbers();
	}

	/**
	 * Copies every panel into the clone section by section, mirroring loadDataIntoPanels. Panels
	 * whose pages are not in the list are copied too, so their values return to the record as they
	 * were loaded unless they were edited while the page was listed.
	 */
	public void saveDataToCalibration() {
		// Dates are stored as whole seconds, and dividing milliseconds by 1000 truncates, so 5_999
		// ms becomes 5 s. An analog record keeps the date in the old time value field, and a
		// digital one in the next-calibration UTS field.
		if (calibrationData.isAnalog()) {
			calibrationData.setOldTimeValue(manipulationPanel.getNextCalibrationDate().getTime() / 1000);
		} else {
			calibrationData.setNextCalibrationDateUTS(manipulationPanel.getNextCalibrationDate().getTime() / 1000);
		}
		final CustomerData owner = calibrationData.getPageState();
		owner.setCompany(customerPanel.getCompany());
		owner.setName(customerPanel.getOwnerName());
		owner.setAddress(customerPanel.getAddress());
		owner.setCity(customerPanel.getCity());
		owner.setZip(customerPanel.getZip());
		owner.setCountry(customerPanel.getCountry());
		owner.setPhone(customerPanel.getPhone());
		owner.setFax(customerPanel.getFax());
		owner.setEmail(customerPanel.getEmail());
		owner.setVat(customerPanel.getVat());
		owner.setOwnerNumber(customerPanel.getNumber());
		
		final Vehicle vehicle = calibrationData.getCounterState();
		vehicle.setIms(vehiclePanel.isImsSelected());
		vehicle.setM1n1(vehiclePanel.isM1n1Selected());
		vehicle.setCalibration57b(vehiclePanel.is57bSelected());
		vehicle.setCalibration57d(vehiclePanel.is57dSelected());
		// The AGB flag is taken from the only-57d selection, which is read separately from the 57d
		// flag set just above.
		vehicle.setAgb(vehiclePanel.isOnly57dSelected());
		vehicle.setVin(vehiclePanel.getVin());
		vehicle.setVrn(vehiclePanel.getVrn());
		// isVrnNotAvailable reads the "not available" box inverted, i.e. it returns the availability
		vehicle.setVrnAvailable(vehiclePanel.isVrnNotAvailable());
		vehicle.setManufacturer(vehiclePanel.getVehicleManufacturer());
		vehicle.setType(vehiclePanel.getVehicleType());
		vehicle.setWorkingSheetNumber(vehiclePanel.getWorkingSheetNumber());
		vehicle.setVehicleSerialNumber(vehiclePanel.getSerialNumber());
		vehicle.setGrossWeight(vehiclePanel.getVehicleGrossWeight());
		vehicle.setImmatriculationDate(vehiclePanel.getImmatriculationDate());
		vehicle.setVehicleType(vehiclePanel.getVehicleType2Index());
		vehicle.setAdr(vehiclePanel.isAdrSelected());
		vehicle.setMethode(vehiclePanel.getMethode());
		vehicle.setMethodeId(vehiclePanel.getMethodeIndex());
		vehicle.setMeasurementRange(vehiclePanel.getMeasurementRange());
		vehicle.setNcmSerial(vehiclePanel.getNcmSerialNo());
		vehicle.setNcmValidationDate(vehiclePanel.getNcmValidationDate());
		vehicle.setNcmType(vehiclePanel.getNcmType());
		vehicle.getTacho().setTachoType(vehiclePanel.getTachoType());
		vehicle.getTacho().setTachoNumber(vehiclePanel.getTachoSerialNo());
		vehicle.getTacho().setApprovalNo(vehiclePanel.getTachoApprovalNo());
		vehicle.getTacho().setBrand(vehiclePanel.getTachoBrand());
		vehicle.getTacho().setTachoManufacturingDate(vehiclePanel.getTachoManufacturingDate());
		vehicle.getTacho().setOdometerBefore(vehiclePanel.getOdometerBefore());
		vehicle.getTacho().setOdometer(vehiclePanel.getOdometerAfter());
		vehicle.getTacho().setSpeedRange(vehiclePanel.getTachoV());
		vehicle.getTacho().setMechTco(vehiclePanel.isMechTcoSelected());
		vehicle.getSensor().setManufacturer(vehiclePanel.getSensorManufacturer());
		vehicle.getSensor().setManufacturingDate(vehiclePanel.getSensorManufacturingDate());
		vehicle.getSensor().setSerialNo(vehiclePanel.getSensorSerial());
		vehicle.getSensor().setApprovalNo(vehiclePanel.getSensorApprovalNo());
		vehicle.getSensor().setHall(vehiclePanel.isHallSelected());
		vehicle.getSensor().setKrypto(vehiclePanel.isKryptoSelected());
		vehicle.getSensor().setInductive(vehiclePanel.isInductiveSelected());
		
		final DeviceSettings device = calibrationData.getDataState();
		device.setVoltage1(deviceCalPanel.getSpeedV1());
		device.setVoltage2(deviceCalPanel.getSpeedV2());
		device.setVoltage3(deviceCalPanel.getSpeedV3());
		device.setClockDeviation(deviceCalPanel.getClockDeviation());
		device.setOdometerChecking(deviceCalPanel.getOdometerCheck());
		device.setDeviceChange(deviceCalPanel.getDeviceChangeIndex());
		device.setDistanceBench1000(deviceCalPanel.getDistanceBench1000());
		device.setSpeedBench40(deviceCalPanel.getSpeedBench40());
		device.setSpeedBench80(deviceCalPanel.getSpeedBench80());
		
		final TyreData2 tyre = calibrationData.getLogState();
		tyre.setMeasuringMethod(tyrePanel.getMethod());
		tyre.setTreadDepth(tyrePanel.getTreadDepth());
		tyre.setTreadDepthCutted(tyrePanel.isTread());
		tyre.setTyreSize(tyrePanel.getTyreSize());
		tyre.setTyrePressure(tyrePanel.getTyrePressure());
		tyre.setTyreManufacturer(tyrePanel.getTyreManufacturer());
		tyre.setTyreType(tyrePanel.getTyreType());
		// W and K are stored as a pair, matching setWK in loadDataIntoPanels.
		tyre.setWidths(tyrePanel.getW(), tyrePanel.getK());
		tyre.setWNew(tyrePanel.getWNew());
		tyre.setWOld(tyrePanel.getWOld());
		tyre.setL(tyrePanel.getL());
		tyre.setKOld(tyrePanel.getKAlt());
		tyre.setLOld(tyrePanel.getLAlt());
		tyre.setGearParam(tyrePanel.getGearParam());
		tyre.setCorrectionValue(tyrePanel.getCorrection());
		tyre.setRemarks(tyrePanel.getRemarks());
		
		// The IMS and M1N1 values are copied unconditionally, whatever the state of imsEnabled and
		// m1n1Enabled.
		calibrationData.getFlagState().setIndependentMovement(imsPanel.getIndependentMovement());
		calibrationData.getFlagState().setNominalSpeed(imsPanel.getNominalSpeed());
		calibrationData.getFlagState().setSpeed(imsPanel.getSpeed());
		calibrationData.getFlagState().setRelativeSpeedDeviation(imsPanel.getRelativeSpeedDeviation());
		
		calibrationData.getRangeState().setInstallLocation(m1n1Panel.getInstallLocation());
		calibrationData.getRangeState().setWireColor(m1n1Panel.getWireColor());
		
		final ManipulationInfo manipulation = calibrationData.getTimeState();
		manipulation.setManipulationDetected(manipulationPanel.isManipulationDetected());
		manipulation.setDeviceOk(manipulationPanel.isDeviceOk());
		manipulation.setBatteryExchanged(manipulationPanel.isBatteryExchanged());
		manipulation.setCardSlotCleaned(manipulationPanel.isCardSlotCleaned());
		manipulation.setErrorMemoryErased(manipulationPanel.isErrorMemoryErased());
		manipulation.setPrintoutPositionDateSerial(manipulationPanel.isPrintoutPositionDateSerial());
		manipulation.setRemarks(manipulationPanel.getRemarks());
		manipulation.setReportSerialNo(manipulationPanel.getReportSerialNo());
		manipulation.setSealNo(manipulationPanel.getSealNo());
		manipulation.setInvoiceNumber(manipulationPanel.getInvoiceNumber());
		manipulation.setCertificate(manipulationPanel.getCertificate());
		
		final TechnicianCard workshop = calibrationData.getTextState();
		workshop.setPlome(workshopPanel.getPlombNumber());
		workshop.setCompany(workshopPanel.getWorkshopName());
		workshop.setAddress(workshopPanel.getAddress());
		workshop.setWorkshopApproval(workshopPanel.getApprovalNo());
		workshop.setWorkshopQualification(workshopPanel.getQualificationNo());
		workshop.setPhone(workshopPanel.getPhone());
		workshop.setFax(workshopPanel.getFax());
		workshop.setEmail(workshopPanel.getEmail());
		workshop.setTechnicianName(workshopPanel.getTechnicianName());
		workshop.setTechnicianAuthorisationNo(workshopPanel.getTechnicianAuthNo());
		workshop.setCardNumber(workshopPanel.getTechnicianCardNo());
		
		final SensorData2 agb = calibrationData.getSealState();
		agb.setVset(panel57d.getVset());
		agb.setManufacturer(panel57d.getManufacturer());
		agb.setType(panel57d.getType());
		agb.setSerialNumber(panel57d.getSerialNumber());
		agb.setProductionDate(panel57d.getProductionDate());
		agb.setWHall(panel57d.getWHall());
	}

	/**
	 * Fills every panel from the clone, the reverse of saveDataToCalibration. initPages relies on
	 * it running before the mode flags are read from the vehicle panel.
	 */
	public void loadDataIntoPanels() {
		// Seconds are turned back into milliseconds. The 1000L factor keeps the product in long
		// arithmetic: 3_000_000 s gives 3_000_000_000 ms, which is above the int maximum of
		// 2_147_483_647.
		if (calibrationData.isAnalog())
			manipulationPanel.setNextCalibrationDate(new Date(calibrationData.getOldTimeValue() * 1000L));
		else
			manipulationPanel.setNextCalibrationDate(new Date(calibrationData.getNextCalibrationDateUTS() * 1000L));

		final CustomerData owner = calibrationData.getPageState();
		customerPanel.setCompany(owner.getCompany());
		customerPanel.setOwnerName(owner.getName());
		customerPanel.setAddress(owner.getAddress());
		customerPanel.setCity(owner.getCity());
		customerPanel.setZip(owner.getZip());
		customerPanel.setCountry(owner.getCountry());
		customerPanel.setPhone(owner.getPhone());
		customerPanel.setFax(owner.getFax());
		customerPanel.setEmail(owner.getEmail());
		customerPanel.setVat(owner.getVat());
		customerPanel.setNumber(owner.getOwnerNumber());

		final Vehicle vehicle = calibrationData.getCounterState();
		// These four selections are what initPages reads back into imsEnabled, m1n1Enabled,
		// agbEnabled and extendedMode.
		vehiclePanel.setImsSelected(vehicle.isIms());
		vehiclePanel.setM1n1Selected(vehicle.isM1n1());
		vehiclePanel.set57bSelected(vehicle.isCalibration57b());
		vehiclePanel.set57dSelected(vehicle.isCalibration57d());
		vehiclePanel.setVin(vehicle.getVin());
		vehiclePanel.setVrn(vehicle.getVrn());
		vehiclePanel.setVrnAvailable(vehicle.isVrnAvailable());
		vehiclePanel.setVehicleManufacturer(vehicle.getManufacturer());
		vehiclePanel.setVehicleType(vehicle.getType());
		vehiclePanel.setWorkingSheetNumber(vehicle.getWorkingSheetNumber());
		vehiclePanel.setSerialNumber(vehicle.getVehicleSerialNumber());
		vehiclePanel.setVehicleGrossWeight(vehicle.getGrossWeight());
		vehiclePanel.setImmatriculationDate(vehicle.getImmatriculationDate());
		// The vehicle's vehicle-type value goes to the type-2 index control, while getType above
		// feeds the text type field. saveDataToCalibration maps them back the same way.
		vehiclePanel.setVehicleType2Index(vehicle.getVehicleType());
		vehiclePanel.setAdrSelected(vehicle.isAdr());
		// Only the method value is loaded here, whereas saving writes both the method and the
		// method index taken from the panel.
		vehiclePanel.setMethode(vehicle.getMethode());
		vehiclePanel.setMeasurementRange(vehicle.getMeasurementRange());
		vehiclePanel.setNcmSerialNo(vehicle.getNcmSerial());
		vehiclePanel.setNcmValidationDate(vehicle.getNcmValidationDate());
		vehiclePanel.setNcmType(vehicle.getNcmType());
		vehiclePanel.setTachoType(vehicle.getTacho().getTachoType());
		vehiclePanel.setTachoSerialNo(vehicle.getTacho().getTachoNumber());
		vehiclePanel.setTachoApprovalNo(vehicle.getTacho().getApprovalNo());
		vehiclePanel.setTachoBrand(vehicle.getTacho().getBrand());
		vehiclePanel.setTachoManufacturingDate(vehicle.getTacho().getTachoManufacturingDate());
		vehiclePanel.setOdometerBefore(vehicle.getTacho().getOdometerBefore());
		vehiclePanel.setOdometerAfter(vehicle.getTacho().getOdometer());
		vehiclePanel.setTachoV(vehicle.getTacho().getSpeedRange());
		vehiclePanel.setMechTcoSelected(vehicle.getTacho().getMechTco());
		vehiclePanel.setSensorManufacturer(vehicle.getSensor().getManufacturer());
		vehiclePanel.setSensorManufacturingDate(vehicle.getSensor().getManufacturingDate());
		vehiclePanel.setSensorSerial(vehicle.getSensor().getSerialNo());
		vehiclePanel.setSensorApprovalNo(vehicle.getSensor().getApprovalNo());
		vehiclePanel.setHallSelected(vehicle.getSensor().getHall());
		vehiclePanel.setKryptoSelected(vehicle.getSensor().getKrypto());
		vehiclePanel.setInductiveSelected(vehicle.getSensor().getInductive());
		
		final DeviceSettings device = calibrationData.getDataState();
		deviceCalPanel.setSpeedV1(device.getVoltage1());
		deviceCalPanel.setSpeedV2(device.getVoltage2());
		deviceCalPanel.setSpeedV3(device.getVoltage3());
		deviceCalPanel.setClockDeviation(device.getClockDeviation());
		deviceCalPanel.setOdometerCheck(device.getOdometerChecking());
		deviceCalPanel.setDeviceChangeIndex(device.getDeviceChange());
		deviceCalPanel.setDistanceBench1000(device.getDistanceBench1000());
		deviceCalPanel.setSpeedBench40(device.getSpeedBench40());
		deviceCalPanel.setSpeedBench80(device.getSpeedBench80());
		
		final TyreData2 tyre = calibrationData.getLogState();
		tyrePanel.setMethod(tyre.getMeasuringMethod());
		tyrePanel.setTreadDepth(tyre.getTreadDepth());
		tyrePanel.setTread(tyre.isTreadDepthCutted());
		tyrePanel.setTyreSize(tyre.getTyreSize());
		tyrePanel.setTyrePressure(tyre.getTyrePressure());
		tyrePanel.setTyreManufacturer(tyre.getTyreManufacturer());
		tyrePanel.setTyreType(tyre.getTyreType());
		tyrePanel.setWK(tyre.getWidth(), tyre.getK());
		tyrePanel.setWNew(tyre.getWNew());
		tyrePanel.setWOld(tyre.getWOld());
		tyrePanel.setL(tyre.getL());
		tyrePanel.setKAlt(tyre.getKOld());
		tyrePanel.setLAlt(tyre.getLOld());
		tyrePanel.setGearParam(tyre.getGearParam());
		tyrePanel.setCorrection(tyre.getCorrectionValue());
		tyrePanel.setRemarks(tyre.getRemarks());

		imsPanel.setIndependentMovement(calibrationData.getFlagState().getIndependentMovement());
		imsPanel.setNominalSpeed(calibrationData.getFlagState().getNominalSpeed());
		imsPanel.setSpeed(calibrationData.getFlagState().getSpeed());
		imsPanel.setRelativeSpeedDeviation(calibrationData.getFlagState().getRelativeSpeedDeviation());

		m1n1Panel.setInstallLocation(calibrationData.getRangeState().getInstallLocation());
		m1n1Panel.setWireColor(calibrationData.getRangeState().getWireColor());
		
		final ManipulationInfo manipulation = calibrationData.getTimeState();
		manipulationPanel.setManipulationDetected(manipulation.isManipulationDetected());
		manipulationPanel.setDeviceOk(manipulation.isDeviceOk());
		manipulationPanel.setBatteryExchanged(manipulation.isBatteryExchanged());
		manipulationPanel.setCardSlotCleaned(manipulation.isCardSlotCleaned());
		manipulationPanel.setErrorMemoryErased(manipulation.isErrorMemoryErased());
		manipulationPanel.setPrintoutPositionDateSerial(manipulation.isPrintoutPositionDateSerial());
		manipulationPanel.setRemarks(manipulation.getRemarks());
		manipulationPanel.setReportSerialNo(manipulation.getReportSerialNo());
		manipulationPanel.setSealNo(manipulation.getSealNo());
		manipulationPanel.setInvoiceNumber(manipulation.getInvoiceNumber());
		manipulationPanel.setCertificate(manipulation.getCertificate());
		
		
		final TechnicianCard workshop = calibrationData.getTextState();
		// The panel shows a single address string: the stored address when it is not blank,
		// otherwise one built from street, country, zip and city. Building needs a non-blank
		// street, zip and city, and gives "S, C-Z T" for street S, country C, zip Z and city T. A
		// blank country leaves "S, -Z T". If any of the other three is blank, the field stays
		// empty. Saving writes this string back as the address, so later loads take the first
		// branch.
		String adress = "";
		if (workshop.getAddress().trim().length() > 0)
			adress = workshop.getAddress();
		else {
			final String street = workshop.getStreet();
			final String country = workshop.getCountry2();
			final String zip = workshop.getZip();
			final String city = workshop.getCity();

			if (!street.trim().isEmpty() && !zip.trim().isEmpty() && !city.trim().isEmpty()) {
				adress += street + ", ";
				adress += country + "-";
				adress += zip + " ";
				adress += city;
			}
		}
		workshopPanel.setPlombNumber(workshop.getPlome());
		workshopPanel.setWorkshopName(workshop.getCompany());
		workshopPanel.setAddress(adress);
		workshopPanel.setApprovalNo(workshop.getWorkshopApproval());
		workshopPanel.setQualificationNo(workshop.getWorkshopQualification());
		workshopPanel.setPhone(workshop.getPhone());
		workshopPanel.setFax(workshop.getFax());
		workshopPanel.setEmail(workshop.getEmail());
		workshopPanel.setTechnicianName(workshop.getTechnicianName());
		workshopPanel.setTechnicianAuthNo(workshop.getTechnicianAuthorisationNo());
		workshopPanel.setTechnicianCardNo(workshop.getCardNumber());
		
		final SensorData2 agb = calibrationData.getSealState();
		panel57d.setVset(agb.getVset());
		panel57d.setManufacturer(agb.getManufacturer());
		panel57d.setType(agb.getType());
		panel57d.setSerialNumber(agb.getSerialNumber());
		panel57d.setProductionDate(agb.getProductionDate());
		panel57d.setWHall(agb.getWHall());

	}

	/**
	 * Returns the working clone. After Finish or Cancel it holds the committed panel values.
	 */
	public CalibrationState getCalibrationData() {
		return calibrationData;
	}

	public AutoCompleteCache getAutoCompletion() {
		return autoCompletion;
	}

	/**
	 * Handles panel actions. Device-panel events only update the manipulation panel. Vehicle-panel
	 * events update the mode flags, layouts or dates and then rebuild the page list. Events from
	 * any other source change nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The current page's title is taken before any rebuild, so the steps pane can select the
		// same page again afterwards.
		final String fullTitle = getCurrentPage().getFullTitle();
		
		if (e.getSource().equals(deviceCalPanel)) {
			if (e.getID() == DEVICE_CALIBRATED)
				manipulationPanel.setDeviceCalibrated(true);
			else if (e.getID() == DEVICE_NOT_CALIBRATED)
				manipulationPanel.setDeviceCalibrated(false);
		} else if (e.getSource().equals(vehiclePanel)) {
			if (e.getID() == IMS_SELECTED) {
				// Analog records ignore IMS_SELECTED, so this event never adds the IMS page for
				// them.
				if (!calibrationData.isAnalog())
					imsEnabled = true;
			} else if (e.getID() == IMS_DESELECTED)
				imsEnabled = false;
			else if (e.getID() == M1N1_SELECTED)
				m1n1Enabled = true;
			else if (e.getID() == M1N1_DESELECTED)
				m1n1Enabled = false;
			else if (e.getID() == AGB_SELECTED)
				agbEnabled = true;
			else if (e.getID() == AGB_DESELECTED)
				agbEnabled = false;
			else if (e.getID() == EXTENDED_MODE_ON) {
				// Extended mode shows the vehicle page's tacho panels again and takes the tyre, W/K/L,
				// report data and NCM panels back from the 57d page. The manipulation page then
				// becomes the final step in place of the AGB page.
				extendedMode = true;
				vehiclePanel.updatePanelLayout(false);
				panel57d.updatePanelLayout(false, null, null, null, null);
				tyrePanel.relayoutPanels();
				manipulationPanel.relayoutPanels();

				agbBanner.setFinalStep(false);
				manipulationBanner.setFinalStep(true);
			} else if (e.getID() == EXTENDED_MODE_OFF) {
				extendedMode = false;
				vehiclePanel.updatePanelLayout(true);
				// Leaving extended mode lends the tyre, W/K/L, report data and NCM panels to the 57d
				// page, as their own pages are left out of the list. The manipulation page keeps its
				// final-step flag because the page list simply drops it.
				panel57d.updatePanelLayout(true, tyrePanel.getPortugueseTyrePanel(), tyrePanel.getWklPanel(), manipulationPanel.getReportNoPanel(), vehiclePanel.getNcmPanel());
				agbBanner.setFinalStep(true);

			} else if (e.getID() == MEASUREMENT_ENABLED) {
				tyrePanel.setMechTco(true);
			} else if (e.getID() == MEASUREMENT_DISABLED) {
				tyrePanel.setMechTco(false);
			} else if (e.getID() == SIX_YEAR_INTERVAL) {
				// The new date is the old time value plus six years, computed in UTC. Because
				// Calendar is lenient, a leap-day base rolls to the next day when the target year
				// is not a leap year. The result is stored as the next-calibration UTS value in
				// both cases, but only a digital record shows it on the manipulation panel.
				final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTimeInMillis(calibrationData.getOldTimeValue() * 1000L);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 6);
				final long newCalDate = calendar.getTimeInMillis() / 1000;
				calibrationData.setNextCalibrationDateUTS(newCalDate);
				if (!calibrationData.isAnalog())
					manipulationPanel.setNextCalibrationDate(new Date(newCalDate * 1000L));
				tyrePanel.showWRow();
			} else if (e.getID() == TWO_YEAR_INTERVAL) {
				// Same steps as the six-year case, with two years added.
				final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTimeInMillis(calibrationData.getOldTimeValue() * 1000L);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 2);
				final long newCalDate = calendar.getTimeInMillis() / 1000;
				calibrationData.setNextCalibrationDateUTS(newCalDate);
				if (!calibrationData.isAnalog())
					manipulationPanel.setNextCalibrationDate(new Date(newCalDate * 1000L));
				tyrePanel.showLAltRow();
			} else if (e.getID() == TYRE_REFRESH) {
				tyrePanel.hideWRow();
			} else if (e.getID() == TYRE_RESET) {
				tyrePanel.showTypeRow();
			} else if (e.getID() == TYRE_RECALCULATE) {
				tyrePanel.hideTypeRow();
			} else if (e.getID() == BUS_DEFAULT_ON) {
				deviceCalPanel.applyBusDefault(true);
			} else if (e.getID() == BUS_DEFAULT_OFF) {
				deviceCalPanel.applyBusDefault(false);
			}
			
			// Every vehicle-panel event rebuilds the list, including events that change no flag.
			// The steps pane can be null, in which case only the dialog receives the new list.
			buildPageList();
			setPageList(pageList);
			if(getStepsPane() != null){
				getStepsPane().setPageList(pageList);
				getStepsPane().setSelectedPage(fullTitle);
			}
		}
	}
	
	/**
	 * Acts only on events with ID 3200 whose source is the button named NEXT. Missing mandatory
	 * input blocks the move and shows a message. Otherwise, if getValueAsString returns anything
	 * but "true", that text is shown as a question, and the move is allowed only on Yes. Any other
	 * source leaves the page free to close.
	 */
	@Override
	public void pageEventFired(PageEvent arg0) {
		if(arg0.getID() == 3200){
			WizardPage page = (WizardPage) getCurrentPage();
			boolean nextPressed = false;
			if(arg0.getSource() instanceof JButton){
				// Next is recognised by the button's component name, so if that name changes,
				// neither check below runs.
				nextPressed = ((JButton)arg0.getSource()).getName().equals("NEXT");
			}
			boolean alert = isPageValid(page.getFormPanel());
			String dialogMsg = page.getFormPanel().getValueAsString();
			if (nextPressed && alert) {				
				page.setAllowClosing(false);
				JideOptionPane.showMessageDialog(frame,translator.translate("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_MSG"),translator.translate("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			} else if (nextPressed && !dialogMsg.equals("true")) {
				final int ret = JideOptionPane.showConfirmDialog(frame, dialogMsg, translator.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_FAILED_TITLE"),JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.YES_OPTION){
					page.setAllowClosing(true);
				}else{
					page.setAllowClosing(false);
				}
			} else {
				page.setAllowClosing(true);
			}
		}
	}

	// returns true when mandatory input on the given page is missing
	private boolean isPageValid(FormPanel pane) {
		// Chooses the check by which panel the page shows.
		if (pane.equals(customerPanel))
			return customerPanel.isInvalid();
		else if (pane.equals(vehiclePanel))
			return vehiclePanel.isInvalid();
		else if (pane.equals(deviceCalPanel))
			return deviceCalPanel.isInvalid();
		else if (pane.equals(tyrePanel))
			return tyrePanel.isInvalid();
		else if (pane.equals(imsPanel)) {
			// The IMS page counts as complete while imsEnabled is off.
			if (imsEnabled)
				return imsPanel.isInvalid();
			else
				return false;
		} 
		else if (pane.equals(m1n1Panel)) {
			// The M1N1 page counts as complete while m1n1Enabled is off.
			if (m1n1Enabled)
				return m1n1Panel.isInvalid();
			else
				return false;
		} 
		else if (pane.equals(manipulationPanel))
			return manipulationPanel.hasMissingFields(!extendedMode && agbEnabled);
		else if (pane.equals(workshopPanel))
			return workshopPanel.isInvalid();
		else if (pane.equals(panel57d)) {
			// In AGB mode without extended mode, the 57d page also shows tyre and manipulation
			// sub-panels, so it is incomplete if any of the three panels is. agbEnabled is true in
			// this branch, so the manipulation check matches the one for the manipulation page.
			if (!extendedMode && agbEnabled)
				return panel57d.isInvalid() || tyrePanel.isInvalid() || manipulationPanel.hasMissingFields(agbEnabled);
			else
				return panel57d.isInvalid();
		} else
			return pane.isInvalid();
	}
}
