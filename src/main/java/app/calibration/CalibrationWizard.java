package app.calibration;

import app.wildcard.WildcardActionListener;
import app.wildcard.WildcardPageManager;

import calibration2.CalibrationState;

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

/**
 * A modal wizard that edits a cloned calibration state across a set of pages. The pages shown
 * depend on the IMS, M1N1, AGB and extended-mode options. The int constants are event IDs sent by
 * the panels and handled in actionFired.
 */
public class CalibrationWizard extends WizardDialog implements
		WildcardActionListener, PageListener {
	private static final long serialVersionUID = 6113674261292230059L;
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
	
	private CalibrationState calibrationData;
	private AutoCompleteCache autoCompletion;
	private PageList pageList = new PageList();

	private boolean imsEnabled = false;
	private boolean m1n1Enabled = false;
	private boolean agbEnabled = false;
	
	private boolean extendedMode = false;

	private WorkshopPanel workshopPanel;
	private DeviceCalibrationPanel deviceCalPanel;
	private VehicleCalibrationPanel vehiclePanel;
	private OwnerPanel customerPanel;
	private TyreCalibrationPanel tyrePanel;
	private ManipulationPanel manipulationPanel;
	private ImsCalibrationPanel imsPanel;
	private M1n1CalibrationPanel m1n1Panel;
	private Agb57dCalibrationPanel panel57d;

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
	private WildcardPageManager wizardModel;

	public CalibrationWizard(JFrame owner, CalibrationState calibrationData,
			AutoCompleteCache autoCompletion) {
		super(owner, true);
		// The style is set before any page is added so that it applies to the whole dialog.
		WizardStyle.setStyle(2);
		// The wizard works on a clone, so edits stay out of the caller's object until the caller
		// reads getCalibrationData after the dialog closes.
		this.calibrationData = (CalibrationState) calibrationData.clone();
		this.autoCompletion = autoCompletion;
		
		translator = WorkshopReportBundle.withoutPrefix();
		setTitle(translator.translate("WORKSHOP.CALIBRATION.WIZARD.TITLE_WIZARD"));

		// The wildcard manager is built from the history entries and supplies extra pages.
		// buildPageList inserts those pages in different places depending on the mode.
		wizardModel = new WildcardPageManager(this.calibrationData.getHistoryEntries());
		wizardModel.addListener(this);
		wizardModel.addPageListener2(this);
		initPages();
	}

	/**
	 * Every panel is created before any data is loaded, because loadDataIntoPanels writes into all
	 * of them at once, hidden pages included. The option flags are then read back from the loaded
	 * vehicle panel so that the first page list matches the stored selections.
	 */
	private void initPages() {
		boolean isAnalog = calibrationData.isAnalog();
		// The calibration bundle must be loaded before any page is created, since the
		// CalibrationSettings visibility checks below depend on it.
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
		
		loadDataIntoPanels();
		
		imsEnabled = vehiclePanel.isImsSelected();
		m1n1Enabled = vehiclePanel.isM1n1Selected();
		agbEnabled = vehiclePanel.is57dSelected();
		extendedMode = vehiclePanel.is57bSelected();
		
		buildPageList();
		setPageList(pageList);
		
		// Digital calibrations whose workshop data already passes start on the vehicle page.
		// Otherwise the wizard opens on the workshop page if it is visible, and on the first
		// listed page if it is not. pageList.getPage(0) assumes at least one page is visible.
		if (!isAnalog && !workshopPanel.isInvalid() && CalibrationSettings.isVisible(ReportKey.PAGE_VEHICLE))
			setCurrentPage(vehicleBanner, false);
		else if (CalibrationSettings.isVisible(ReportKey.PAGE_WORKSHOP))
			setCurrentPage(workshopBanner, false);
		else
			setCurrentPage(pageList.getPage(0), false);

		setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish")){
			private static final long serialVersionUID = 1584461029480095052L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Panel values are written back before the check so that the calibration state
				// holds the latest input. This write happens even when finishing is then refused.
				commitPages();
				final WizardPage current = (WizardPage) getCurrentPage();
				// isPageValid returns true when mandatory input is missing, so finishing is only
				// allowed on a false result. Only the page that is current at the moment of
				// finishing is checked here.
				if(isPageValid(current.getFormPanel()) == false){
					setDialogResult(RESULT_AFFIRMED);
					setVisible(false);
				}else{
					JideOptionPane.showMessageDialog(null,translator.translate("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_MSG"),translator.translate("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
				}
			
			}
		});

		
		setCancelAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
			private static final long serialVersionUID = 9193241554788593796L;

			public void actionPerformed(ActionEvent e) {
				// Cancel also commits the panels. A caller must therefore tell the two outcomes
				// apart by the dialog result, not by whether the calibration state has changed.
				commitPages();
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
			}
		});
		addWindowListener(new WizardWindowListener(this));
	}
	
	/**
	 * The list is rebuilt from scratch each time, so its order is fixed by this method: workshop,
	 * vehicle, owner, the extended pages, IMS, M1N1, then either the AGB branch or the extended
	 * tail. The wildcard pages are added in only one of two places. With AGB on and extended mode
	 * off they come before the AGB page; in extended mode they come before the manipulation page.
	 * With neither mode on, they are left out.
	 */
	private void buildPageList() {
		pageList = new PageList();
		
		if (CalibrationSettings.isVisible(ReportKey.PAGE_WORKSHOP))
			pageList.append(workshopBanner);
		if (CalibrationSettings.isVisible(ReportKey.PAGE_VEHICLE))
			pageList.append(vehicleBanner);
		if (CalibrationSettings.isVisible(ReportKey.PAGE_OWNER))
			pageList.append(customerBanner);
		
		// The device and tyre pages appear only in extended mode and only when the settings make
		// them visible.
		if (extendedMode && CalibrationSettings.isVisible(ReportKey.PAGE_DEVICECAL))
			pageList.append(devCalBanner);
		if (extendedMode && CalibrationSettings.isVisible(ReportKey.PAGE_TYRE))
			pageList.append(tyreBanner);
		
		if (imsEnabled && CalibrationSettings.isVisible(ReportKey.PAGE_IMS))
			pageList.append(imsBanner);
		if (m1n1Enabled && CalibrationSettings.isVisible(ReportKey.PAGE_M1N1))
			pageList.append(m1n1Banner);

		if (agbEnabled) {
			if (!extendedMode) {
				// The size is read again on every pass, so the loop follows the current manager
				// contents. The cast assumes every managed page is an AbstractDialogPage.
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
			// In extended mode the manipulation page is always appended last, whatever the
			// visibility settings say. It is the page marked as the final step.
			pageList.append(manipulationBanner);
		}
		
	}

	private WizardPage createWorkshopPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_WORKSHOP_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_WORKSHOP_BANNER_TITLE");
		
		workshopPanel = new WorkshopPanel(translator, autoCompletion.getAuthNumbers(),
				autoCompletion.getTechNames(), autoCompletion.getCardNumbers(), isAnalog);
		workshopPanel.setActionListener(this);

		WizardPage retVal = new WizardPage(title,msg, workshopPanel);		
		retVal.addPageListener(this);
		// The workshop page is marked as the first step; the manipulation and AGB pages take turns
		// as the final step.
		retVal.setFirstStep(true);
		workshopPanel.setPage(retVal);
		return retVal;
	}

	private WizardPage createVehiclePage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_VEHICLE_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_VEHICLE_BANNER_TITLE");
		vehiclePanel = new VehicleCalibrationPanel(translator, autoCompletion.getManufacturers(),
				autoCompletion.getTypes(), autoCompletion.getTachoTypes(), isAnalog);
		vehiclePanel.setActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, vehiclePanel);
		retVal.addPageListener(this);
		vehiclePanel.setPage(retVal);
		return retVal;
	}

	private WizardPage createCustomerPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_CUSTOMER_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_CUSTOMER_BANNER_TITLE");
		customerPanel = new OwnerPanel(translator, autoCompletion.getCompanyColumns(), isAnalog);
		customerPanel.setActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, customerPanel);
		retVal.addPageListener(this);
		customerPanel.setPage(retVal);
		return retVal;
	}

	private WizardPage createDevCalPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_DEV_CALIBRATION_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_DEV_CALIBRATION_BANNER_TITLE");
		deviceCalPanel = new DeviceCalibrationPanel(translator, isAnalog);
		deviceCalPanel.setActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, deviceCalPanel);
		retVal.addPageListener(this);
		deviceCalPanel.setPage(retVal);
		return retVal;
	}

	private WizardPage createTyrePage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_TYRE_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_TYRE_BANNER_TITLE");
		tyrePanel = new TyreCalibrationPanel(translator, isAnalog);
		tyrePanel.setActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, tyrePanel);
		retVal.addPageListener(this);
		tyrePanel.setPage(retVal);
		return retVal;
	}

	private WizardPage createImsPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_IMS_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_IMS_BANNER_TITLE");
		imsPanel = new ImsCalibrationPanel(translator, isAnalog);
		imsPanel.setActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, imsPanel);
		retVal.addPageListener(this);
		imsPanel.setPage(retVal);
		return retVal;
	}

	private WizardPage createM1n1Page(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_M1N1_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_M1N1_BANNER_TITLE");
		m1n1Panel = new M1n1CalibrationPanel(translator, isAnalog);
		m1n1Panel.setActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, m1n1Panel);
		retVal.addPageListener(this);
		m1n1Panel.setPage(retVal);
		return retVal;
	}

	private WizardPage create57dPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_57D_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_57D_BANNER_TITLE");
		panel57d = new Agb57dCalibrationPanel(translator, isAnalog);
		panel57d.setActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, panel57d);
		retVal.addPageListener(this);
		panel57d.setPage(retVal);
		return retVal;
	}

	private WizardPage createManipulationPage(boolean isAnalog) {
		final String msg = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_MANIPULATION_BANNER_MSG");
		final String title = translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_MANIPULATION_BANNER_TITLE");
		// The manipulation panel receives the check mode at construction, so changing it later has
		// no effect on this panel.
		manipulationPanel = new ManipulationPanel(translator, autoCompletion.getRemarks(), isAnalog,calibrationData.getTimeState().getCheckMode());
		manipulationPanel.setActionListener(this);

		WizardPage retVal = new WizardPage(title, msg, manipulationPanel);
		retVal.addPageListener(this);
		retVal.setFinalStep(true);
		manipulationPanel.setPage(retVal);
		return retVal;
	}

	/**
	 * The size is only meaningful once the dialog has been laid out.
	 */
	public Dimension getWorkshopPanelSize() {
		return workshopPanel.getSize();
	}

	/**
	 * Data is written to the calibration state first; the store calls then record the entered
	 * values in the auto-completion cache. Panels that are not shown are saved as well.
	 */
	public void commitPages() {
		saveDataToCalibration();
		customerPanel.storeCompany();

		vehiclePanel.storeManufacturer();
		vehiclePanel.storeType();
		vehiclePanel.storeTachoType();

		manipulationPanel.storeRemark();
		
		workshopPanel.storeAuthNumber();
		workshopPanel.storeTechName();
		workshopPanel.storeCardNumber();
	}

	/**
	 * The next calibration date is stored in a different field depending on whether the device is
	 * analog. loadDataIntoPanels reads the same split back. Dates are saved in Unix seconds, so
	 * the milliseconds from the Date are divided by 1000.
	 */
	public void saveDataToCalibration() {
		if (calibrationData.isAnalog()) {
			calibrationData.setOldTimeValue(manipulationPanel.getNextCalibrationDate().getTime() / 1000);
		} else {
			calibrationData.setNextCalibrationDateUTS(manipulationPanel.getNextCalibrationDate().getTime() / 1000);
		}
		calibrationData.getPageState().setCompany(customerPanel.getCompany());
		calibrationData.getPageState().setContactName(customerPanel.getContactName());
		calibrationData.getPageState().setAddress(customerPanel.getAddress());
		calibrationData.getPageState().setCity(customerPanel.getCity());
		calibrationData.getPageState().setZip(customerPanel.getZip());
		calibrationData.getPageState().setCountry(customerPanel.getCountry());
		calibrationData.getPageState().setPhone(customerPanel.getPhone());
		calibrationData.getPageState().setFax(customerPanel.getFax());
		calibrationData.getPageState().setEmail(customerPanel.getEmail());
		calibrationData.getPageState().setVat(customerPanel.getVat());
		calibrationData.getPageState().setNumber(customerPanel.getNumber());
		
		calibrationData.getCounterState().setImsSelected(vehiclePanel.isImsSelected());
		calibrationData.getCounterState().setM1n1Selected(vehiclePanel.isM1n1Selected());
		calibrationData.getCounterState().set57bSelected(vehiclePanel.is57bSelected());
		calibrationData.getCounterState().set57dSelected(vehiclePanel.is57dSelected());
		calibrationData.getCounterState().setSpeedMax(vehiclePanel.getSpeedMax());
		calibrationData.getCounterState().setVehicleWidth(vehiclePanel.getVehicleWidth());
		calibrationData.getCounterState().setMax(vehiclePanel.getMax());
		calibrationData.getCounterState().setMaxValue(vehiclePanel.getMaxValue());
		calibrationData.getCounterState().setMinValue(vehiclePanel.getMinValue());
		calibrationData.getCounterState().setLimitValue(vehiclePanel.getLimitValue());
		calibrationData.getCounterState().setOffset(vehiclePanel.getOffset());
		calibrationData.getCounterState().setOffsetValue(vehiclePanel.getOffsetValue());
		calibrationData.getCounterState().setMeasure(vehiclePanel.getMeasure());
		calibrationData.getCounterState().setMeasureValue(vehiclePanel.getMeasureValue());
		calibrationData.getCounterState().setRatio(Double.valueOf(vehiclePanel.getRatio()));
		calibrationData.getCounterState().setRatioValue(vehiclePanel.getRatioValue());
		calibrationData.getCounterState().setScale(vehiclePanel.getScale());
		calibrationData.getCounterState().setScaleValue(vehiclePanel.getScaleValue());
		calibrationData.getCounterState().setFactor(vehiclePanel.getFactor());
		calibrationData.getCounterState().setFactorValue(vehiclePanel.getFactorValue());
		calibrationData.getCounterState().setShift(vehiclePanel.getShift());
		calibrationData.getCounterState().setShiftValue(vehiclePanel.getShiftValue());
		calibrationData.getCounterState().getTimingState().setTimeout(vehiclePanel.getTimeout());
		calibrationData.getCounterState().getTimingState().setTimeoutValue(vehiclePanel.getTimeoutValue());
		calibrationData.getCounterState().getTimingState().setRetry(vehiclePanel.getRetry());
		calibrationData.getCounterState().getTimingState().setRetryValue(vehiclePanel.getRetryValue());
		calibrationData.getCounterState().getTimingState().setDelay(vehiclePanel.getDelay());
		calibrationData.getCounterState().getTimingState().setDelayValue(vehiclePanel.getDelayValue());
		calibrationData.getCounterState().getTimingState().setHold(vehiclePanel.getHold());
		calibrationData.getCounterState().getTimingState().setHoldValue(vehiclePanel.getHoldValue());
		calibrationData.getCounterState().getTimingState().setWait(vehiclePanel.getWait());
		calibrationData.getCounterState().getControlState().setWaitValue(vehiclePanel.getWaitValue());
		calibrationData.getCounterState().getControlState().setPause(vehiclePanel.getPause());
		calibrationData.getCounterState().getControlState().setPauseValue(vehiclePanel.getPauseValue());
		calibrationData.getCounterState().getControlState().setStop(vehiclePanel.getStop());
		calibrationData.getCounterState().getControlState().setStopValue(vehiclePanel.getStopValue());
		calibrationData.getCounterState().getControlState().setStart(vehiclePanel.getStart());
		calibrationData.getCounterState().getControlState().setStartValue(vehiclePanel.getStartValue());
		
		calibrationData.getDeviceState().setDeviceType(deviceCalPanel.getDeviceType());
		calibrationData.getDeviceState().setSerialNumber(deviceCalPanel.getSerialNumber());
		calibrationData.getDeviceState().setSoftwareVersion(deviceCalPanel.getSoftwareVersion());
		calibrationData.getDeviceState().setApprovalNumber(deviceCalPanel.getApprovalNumber());
		calibrationData.getDeviceState().setManufacturingDate(deviceCalPanel.getManufacturingDate());
		calibrationData.getDeviceState().setSensorType(deviceCalPanel.getSensorType());
		calibrationData.getDeviceState().setSensorSerialNumber(deviceCalPanel.getSensorSerialNumber());
		calibrationData.getDeviceState().setSensorApprovalNumber(deviceCalPanel.getSensorApprovalNumber());
		calibrationData.getDeviceState().setPairingDate(deviceCalPanel.getPairingDate());
		
		calibrationData.getLogState().setTyreSize(tyrePanel.getTyreSize());
		calibrationData.getLogState().setTyrePressure(tyrePanel.getTyrePressure());
		calibrationData.getLogState().setTreadDepth(tyrePanel.getTreadDepth());
		calibrationData.getLogState().setCircumference(tyrePanel.getCircumference());
		calibrationData.getLogState().setMeasuredDistance(tyrePanel.getMeasuredDistance());
		calibrationData.getLogState().setMeasuredRange(tyrePanel.getRangeStart(), tyrePanel.getRangeEnd());
		calibrationData.getLogState().setRevolutions(tyrePanel.getRevolutions());
		calibrationData.getLogState().setWFactor(tyrePanel.getWFactor());
		calibrationData.getLogState().setKConstant(tyrePanel.getKConstant());
		calibrationData.getLogState().setLFactor(tyrePanel.getLFactor());
		calibrationData.getLogState().setMeasuringMethod(tyrePanel.getMeasuringMethod());
		calibrationData.getLogState().setTemperature(tyrePanel.getTemperature());
		calibrationData.getLogState().setAxleLoad(tyrePanel.getAxleLoad());
		calibrationData.getLogState().setTestDistance(tyrePanel.getTestDistance());
		calibrationData.getLogState().setImpulses(tyrePanel.getImpulses());
		calibrationData.getLogState().setMeasuringTime(tyrePanel.getMeasuringTime());
		
		calibrationData.getFlagState().setImsType(imsPanel.getImsType());
		calibrationData.getFlagState().setImsSerialNumber(imsPanel.getImsSerialNumber());
		calibrationData.getFlagState().setImsApprovalNumber(imsPanel.getImsApprovalNumber());
		calibrationData.getFlagState().setImsInstallDate(imsPanel.getImsInstallDate());
		
		calibrationData.getRangeState().setVehicleCategory(m1n1Panel.getVehicleCategory());
		calibrationData.getRangeState().setCategoryRemark(m1n1Panel.getCategoryRemark());
		
		calibrationData.getTimeState().setSealCondition(manipulationPanel.getSealCondition());
		calibrationData.getTimeState().setManipulationFound(manipulationPanel.getManipulationFound());
		calibrationData.getTimeState().setManipulationDescription(manipulationPanel.getManipulationDescription());
		calibrationData.getTimeState().setInspector(manipulationPanel.getInspector());
		calibrationData.getTimeState().setInspectionResult(manipulationPanel.getInspectionResult());
		calibrationData.getTimeState().setCableCheck(manipulationPanel.getCableCheck());
		calibrationData.getTimeState().setSensorCheck(manipulationPanel.getSensorCheck());
		calibrationData.getTimeState().setInspectionResult(manipulationPanel.getInspectionResult());
		calibrationData.getTimeState().setDisplayCheck(manipulationPanel.getDisplayCheck());
		calibrationData.getTimeState().setPrinterCheck(manipulationPanel.getPrinterCheck());
		calibrationData.getTimeState().setClockCheck(manipulationPanel.getClockCheck());
		calibrationData.getTimeState().setRemark(manipulationPanel.getRemark());
		
		calibrationData.getTextState().setAuthorisationNumber(workshopPanel.getAuthorisationNumber());
		calibrationData.getTextState().setTechnicianName(workshopPanel.getTechnicianName());
		calibrationData.getTextState().setFullAddress(workshopPanel.getFullAddress());
		calibrationData.getTextState().setPhone(workshopPanel.getPhone());
		calibrationData.getTextState().setFax(workshopPanel.getFax());
		calibrationData.getTextState().setEmail(workshopPanel.getEmail());
		calibrationData.getTextState().setCardNumber(workshopPanel.getCardNumber());
		calibrationData.getTextState().setCardExpiry(workshopPanel.getCardExpiry());
		calibrationData.getTextState().setCalibrationPlace(workshopPanel.getCalibrationPlace());
		calibrationData.getTextState().setRemark(workshopPanel.getRemark());
		calibrationData.getTextState().setWorkshopName(workshopPanel.getWorkshopName());
		
		calibrationData.getSealState().setSealNumber(panel57d.getSealNumber());
		calibrationData.getSealState().setSealType(panel57d.getSealType());
		calibrationData.getSealState().setSealDate(panel57d.getSealDate());
		calibrationData.getSealState().setSealLocation(panel57d.getSealLocation());
		calibrationData.getSealState().setPreviousSeal(panel57d.getPreviousSeal());
		calibrationData.getSealState().setSealRemark(panel57d.getSealRemark());
	}

	/**
	 * Stored Unix seconds are multiplied by 1000L for Date. The long literal keeps the
	 * multiplication in long arithmetic when the getter returns an int.
	 */
	public void loadDataIntoPanels() {
		if (calibrationData.isAnalog())
			manipulationPanel.setNextCalibrationDate(new Date(calibrationData.getOldTimeValue() * 1000L));
		else
			manipulationPanel.setNextCalibrationDate(new Date(calibrationData.getNextCalibrationDateUTS() * 1000L));

		customerPanel.setCompany(calibrationData.getPageState().getCompany());
		customerPanel.setContactName(calibrationData.getPageState().getContactName());
		customerPanel.setAddress(calibrationData.getPageState().getAddress());
		customerPanel.setCity(calibrationData.getPageState().getCity());
		customerPanel.setZip(calibrationData.getPageState().getZip());
		customerPanel.setCountry(calibrationData.getPageState().getCountry());
		customerPanel.setPhone(calibrationData.getPageState().getPhone());
		customerPanel.setFax(calibrationData.getPageState().getFax());
		customerPanel.setEmail(calibrationData.getPageState().getEmail());
		customerPanel.setVat(calibrationData.getPageState().getVat());
		customerPanel.setNumber(calibrationData.getPageState().getNumber());

		vehiclePanel.setRegistration(calibrationData.getCounterState().getRegistration());
		vehiclePanel.setRegistrationCountry(calibrationData.getCounterState().getRegistrationCountry());
		vehiclePanel.setSpeedMax(calibrationData.getCounterState().getSpeedMax());
		vehiclePanel.setVehicleWidth(calibrationData.getCounterState().getVehicleWidth());
		vehiclePanel.setMax(calibrationData.getCounterState().getMax());
		vehiclePanel.setMaxValue(calibrationData.getCounterState().getMaxValue());
		vehiclePanel.setMinValue(calibrationData.getCounterState().getMinValue());
		vehiclePanel.setLimitValue(calibrationData.getCounterState().getLimitValue());
		vehiclePanel.setOffset(calibrationData.getCounterState().getOffset());
		vehiclePanel.setOffsetValue(calibrationData.getCounterState().getOffsetValue());
		vehiclePanel.setMeasure(calibrationData.getCounterState().getMeasure());
		vehiclePanel.setMeasureValue(calibrationData.getCounterState().getMeasureValue());
		vehiclePanel.setRatio(calibrationData.getCounterState().getRatio().doubleValue());
		vehiclePanel.setRatioValue(calibrationData.getCounterState().getRatioValue());
		vehiclePanel.setScale(calibrationData.getCounterState().getScale());
		vehiclePanel.setScaleValue(calibrationData.getCounterState().getScaleValue());
		vehiclePanel.setFactor(calibrationData.getCounterState().getFactor());
		vehiclePanel.setFactorValue(calibrationData.getCounterState().getFactorValue());
		vehiclePanel.setShift(calibrationData.getCounterState().getShift());
		vehiclePanel.setShiftValue(calibrationData.getCounterState().getShiftValue());
		vehiclePanel.setTimeout(calibrationData.getCounterState().getTimingState().getTimeout());
		vehiclePanel.setTimeoutValue(calibrationData.getCounterState().getTimingState().getTimeoutValue());
		vehiclePanel.setRetry(calibrationData.getCounterState().getTimingState().getRetry());
		vehiclePanel.setRetryValue(calibrationData.getCounterState().getTimingState().getRetryValue());
		vehiclePanel.setDelay(calibrationData.getCounterState().getTimingState().getDelay());
		vehiclePanel.setDelayValue(calibrationData.getCounterState().getTimingState().getDelayValue());
		vehiclePanel.setHold(calibrationData.getCounterState().getTimingState().getHold());
		vehiclePanel.setHoldValue(calibrationData.getCounterState().getTimingState().getHoldValue());
		vehiclePanel.setWait(calibrationData.getCounterState().getTimingState().getWait());
		vehiclePanel.setWaitValue(calibrationData.getCounterState().getControlState().getWaitValue());
		vehiclePanel.setPause(calibrationData.getCounterState().getControlState().getPause());
		vehiclePanel.setPauseValue(calibrationData.getCounterState().getControlState().getPauseValue());
		vehiclePanel.setStop(calibrationData.getCounterState().getControlState().getStop());
		vehiclePanel.setStopValue(calibrationData.getCounterState().getControlState().getStopValue());
		vehiclePanel.setStart(calibrationData.getCounterState().getControlState().getStart());
		vehiclePanel.setStartValue(calibrationData.getCounterState().getControlState().getStartValue());
		
		deviceCalPanel.setDeviceType(calibrationData.getDeviceState().getDeviceType());
		deviceCalPanel.setSerialNumber(calibrationData.getDeviceState().getSerialNumber());
		deviceCalPanel.setSoftwareVersion(calibrationData.getDeviceState().getSoftwareVersion());
		deviceCalPanel.setApprovalNumber(calibrationData.getDeviceState().getApprovalNumber());
		deviceCalPanel.setManufacturingDate(calibrationData.getDeviceState().getManufacturingDate());
		deviceCalPanel.setSensorType(calibrationData.getDeviceState().getSensorType());
		deviceCalPanel.setSensorSerialNumber(calibrationData.getDeviceState().getSensorSerialNumber());
		deviceCalPanel.setSensorApprovalNumber(calibrationData.getDeviceState().getSensorApprovalNumber());
		deviceCalPanel.setPairingDate(calibrationData.getDeviceState().getPairingDate());
		
		tyrePanel.setTyreSize(calibrationData.getLogState().getTyreSize());
		tyrePanel.setTyrePressure(calibrationData.getLogState().getTyrePressure());
		tyrePanel.setTreadDepth(calibrationData.getLogState().getTreadDepth());
		tyrePanel.setCircumference(calibrationData.getLogState().getCircumference());
		tyrePanel.setMeasuredDistance(calibrationData.getLogState().getMeasuredDistance());
		tyrePanel.setMeasuredRange(calibrationData.getLogState().getRangeStart(),calibrationData.getLogState().getRangeEnd());
		tyrePanel.setRevolutions(calibrationData.getLogState().getRevolutions());
		tyrePanel.setWFactor(calibrationData.getLogState().getWFactor());
		tyrePanel.setKConstant(calibrationData.getLogState().getKConstant());
		tyrePanel.setLFactor(calibrationData.getLogState().getLFactor());
		tyrePanel.setMeasuringMethod(calibrationData.getLogState().getMeasuringMethod());
		tyrePanel.setTemperature(calibrationData.getLogState().getTemperature());
		tyrePanel.setAxleLoad(calibrationData.getLogState().getAxleLoad());
		tyrePanel.setTestDistance(calibrationData.getLogState().getTestDistance());
		tyrePanel.setImpulses(calibrationData.getLogState().getImpulses());
		tyrePanel.setMeasuringTime(calibrationData.getLogState().getMeasuringTime());

		imsPanel.setImsType(calibrationData.getFlagState().getImsType());
		imsPanel.setImsSerialNumber(calibrationData.getFlagState().getImsSerialNumber());
		imsPanel.setImsApprovalNumber(calibrationData.getFlagState().getImsApprovalNumber());
		imsPanel.setImsInstallDate(calibrationData.getFlagState().getImsInstallDate());

		m1n1Panel.setVehicleCategory(calibrationData.getRangeState().getVehicleCategory());
		m1n1Panel.setCategoryRemark(calibrationData.getRangeState().getCategoryRemark());
		
		manipulationPanel.setWorkshopName(calibrationData.getTextState().getWorkshopName());
		manipulationPanel.setMeasure(calibrationData.getCounterState().getMeasure());
		manipulationPanel.setSealCondition(calibrationData.getTimeState().getSealCondition());
		manipulationPanel.setManipulationFound(calibrationData.getTimeState().getManipulationFound());
		manipulationPanel.setManipulationDescription(calibrationData.getTimeState().getManipulationDescription());
		manipulationPanel.setInspector(calibrationData.getTimeState().getInspector());
		manipulationPanel.setInspectionResult(calibrationData.getTimeState().getInspectionResult());
		manipulationPanel.setCableCheck(calibrationData.getTimeState().getCableCheck());
		manipulationPanel.setSensorCheck(calibrationData.getTimeState().getSensorCheck());
		manipulationPanel.setDisplayCheck(calibrationData.getTimeState().getDisplayCheck());
		manipulationPanel.setPrinterCheck(calibrationData.getTimeState().getPrinterCheck());
		manipulationPanel.setClockCheck(calibrationData.getTimeState().getClockCheck());
		manipulationPanel.setRemark(calibrationData.getTimeState().getRemark());
		
		
		// A non-blank full address is used as it stands. Otherwise an address in the form "street,
		// country-zip city" is built, but only when street, zip and city are all non-blank.
		// Country may be blank, which gives "street, -zip city". If any of the three required
		// parts is blank, the field is left empty. These getters must not return null.
		String adress = "";
		if (calibrationData.getTextState().getFullAddress().trim().length() > 0)
			adress = calibrationData.getTextState().getFullAddress();
		else {
			final String street = calibrationData.getTextState().getStreet();
			final String country = calibrationData.getTextState().getCountry();
			final String zip = calibrationData.getTextState().getZip();
			final String city = calibrationData.getTextState().getCity();

			if (!street.trim().isEmpty() && !zip.trim().isEmpty() && !city.trim().isEmpty()) {
				adress += street + ", ";
				adress += country + "-";
				adress += zip + " ";
				adress += city;
			}
		}
		workshopPanel.setAuthorisationNumber(calibrationData.getTextState().getAuthorisationNumber());
		workshopPanel.setTechnicianName(calibrationData.getTextState().getTechnicianName());
		workshopPanel.setFullAddress(adress);
		workshopPanel.setPhone(calibrationData.getTextState().getPhone());
		workshopPanel.setFax(calibrationData.getTextState().getFax());
		workshopPanel.setEmail(calibrationData.getTextState().getEmail());
		workshopPanel.setCardNumber(calibrationData.getTextState().getCardNumber());
		workshopPanel.setCardExpiry(calibrationData.getTextState().getCardExpiry());
		workshopPanel.setCalibrationPlace(calibrationData.getTextState().getCalibrationPlace());
		workshopPanel.setRemark(calibrationData.getTextState().getRemark());
		workshopPanel.setWorkshopName(calibrationData.getTextState().getWorkshopName());
		
		panel57d.setSealNumber(calibrationData.getSealState().getSealNumber());
		panel57d.setSealType(calibrationData.getSealState().getSealType());
		panel57d.setSealDate(calibrationData.getSealState().getSealDate());
		panel57d.setSealLocation(calibrationData.getSealState().getSealLocation());
		panel57d.setPreviousSeal(calibrationData.getSealState().getPreviousSeal());
		panel57d.setSealRemark(calibrationData.getSealState().getSealRemark());

	}

	public CalibrationState getCalibrationData() {
		return calibrationData;
	}

	public AutoCompleteCache getAutoCompletion() {
		return autoCompletion;
	}

	@Override
	public void actionFired(ActionEvent e) {
		// The title is captured before the list is rebuilt so that the steps pane can reselect the
		// same page afterwards, even if pages were added or removed in front of it.
		final String fullTitle = getCurrentPage().getFullTitle();
		
		if (e.getSource().equals(deviceCalPanel)) {
			if (e.getID() == DEVICE_CALIBRATED)
				manipulationPanel.setDeviceCalibrated(true);
			else if (e.getID() == DEVICE_NOT_CALIBRATED)
				manipulationPanel.setDeviceCalibrated(false);
		} else if (e.getSource().equals(vehiclePanel)) {
			// IMS can only be switched on for digital calibrations. Switching it off is allowed
			// for both kinds.
			if (e.getID() == IMS_SELECTED) {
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
				// Extended mode disables the AGB option, detaches the linked 57d values and clears
				// the tyre links and manipulation checks. The manipulation page then becomes the
				// final step in place of the AGB page.
				extendedMode = true;
				vehiclePanel.setAgbOptionEnabled(false);
				panel57d.setLinkedValues(false, null, null, null, null);
				tyrePanel.clearLinkedValues();
				manipulationPanel.resetChecks();

				agbBanner.setFinalStep(false);
				manipulationBanner.setFinalStep(true);
			} else if (e.getID() == EXTENDED_MODE_OFF) {
				extendedMode = false;
				vehiclePanel.setAgbOptionEnabled(true);
				// Leaving extended mode feeds the current tyre, check date and VIN values into the
				// 57d panel, so those must be read after extended mode has been switched off. The
				// manipulation page keeps its final-step flag because the page list simply drops
				// it.
				panel57d.setLinkedValues(true, tyrePanel.getTyreDimension(), tyrePanel.getEffectiveCircumference(), manipulationPanel.getCheckDate(), vehiclePanel.getVin());
				agbBanner.setFinalStep(true);

			} else if (e.getID() == MEASUREMENT_ENABLED) {
				tyrePanel.setMeasurementEnabled(true);
			} else if (e.getID() == MEASUREMENT_DISABLED) {
				tyrePanel.setMeasurementEnabled(false);
			} else if (e.getID() == SIX_YEAR_INTERVAL) {
				// The base date is the stored old time value in Unix seconds, handled in UTC. For
				// example, 1,600,000,000 (mid-September 2020) becomes the same moment in 2026.
				// Calendar moves 29 February to 28 February in a year that is not a leap year.
				final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTimeInMillis(calibrationData.getOldTimeValue() * 1000L);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 6);
				// The division turns milliseconds back into Unix seconds, so any sub-second part
				// is dropped.
				final long newCalDate = calendar.getTimeInMillis() / 1000;
				calibrationData.setNextCalibrationDateUTS(newCalDate);
				tyrePanel.applySixYearInterval();
			} else if (e.getID() == TWO_YEAR_INTERVAL) {
				final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTimeInMillis(calibrationData.getOldTimeValue() * 1000L);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 2);
				final long newCalDate = calendar.getTimeInMillis() / 1000;
				calibrationData.setNextCalibrationDateUTS(newCalDate);
				tyrePanel.applyTwoYearInterval();
			} else if (e.getID() == TYRE_REFRESH) {
				tyrePanel.refreshValues();
			} else if (e.getID() == TYRE_RESET) {
				tyrePanel.resetValues();
			} else if (e.getID() == TYRE_RECALCULATE) {
				tyrePanel.recalculate();
			} else if (e.getID() == BUS_DEFAULT_ON) {
				deviceCalPanel.applyBusDefault(true);
			} else if (e.getID() == BUS_DEFAULT_OFF) {
				deviceCalPanel.applyBusDefault(false);
			}
			
			// Every vehicle-panel event rebuilds the page list, including events that do not
			// change which pages are shown. Device-panel events do not rebuild it.
			buildPageList();
			setPageList(pageList);
			// The steps pane exists only in some wizard styles, so it is updated only when
			// present.
			if(getStepsPane() != null){
				getStepsPane().setPageList(pageList);
				getStepsPane().setSelectedPage(fullTitle);
			}
		}
	}
	
	@Override
	public void pageEventFired(PageEvent arg0) {
		// Only page events with ID 3200 are handled here; every other page event passes through
		// untouched. The outcome is expressed through setAllowClosing, which decides whether the
		// wizard may leave the current page.
		if(arg0.getID() == 3200){
			WizardPage page = (WizardPage) getCurrentPage();
			boolean nextPressed = false;
			if(arg0.getSource() instanceof JButton){
				// A page change counts as a forward step only when it comes from a button named
				// "NEXT". Going back, or any other source, always lets the page close without
				// checks.
				nextPressed = ((JButton)arg0.getSource()).getName().equals("NEXT");
			}
			boolean alert = isPageValid(page.getFormPanel());
			// The form panel reports its cross-field check as a string. The exact value "true"
			// means the input passed; any other text is shown to the user as the question in the
			// confirm dialog.
			String dialogMsg = page.getFormPanel().getValueAsString();
			// Missing mandatory fields block the step outright. A failed verification message only
			// asks the user, and answering Yes still lets the step go ahead.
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
		if (pane.equals(customerPanel))
			return customerPanel.isInvalid();
		else if (pane.equals(vehiclePanel))
			return vehiclePanel.isInvalid();
		else if (pane.equals(deviceCalPanel))
			return deviceCalPanel.isInvalid();
		else if (pane.equals(tyrePanel))
			return tyrePanel.isInvalid();
		else if (pane.equals(imsPanel)) {
			if (imsEnabled)
				return imsPanel.isInvalid();
			else
				return false;
		} 
		else if (pane.equals(m1n1Panel)) {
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
			// In AGB-only mode the 57d page also covers the tyre and manipulation data, since
			// those pages are not in the list in that mode.
			if (!extendedMode && agbEnabled)
				return panel57d.isInvalid() || tyrePanel.isInvalid() || manipulationPanel.hasMissingFields(agbEnabled);
			else
				return panel57d.isInvalid();
		} else
			return pane.isInvalid();
	}
}
