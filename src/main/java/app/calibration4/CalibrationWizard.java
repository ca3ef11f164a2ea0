package app.calibration4;

import app.autocomplete.AutoCompleteCache;
import app.autocomplete.BaseReportPanel;
import app.autocomplete.SerialNumberGenerator;
import app.calibration.CalibrationDialog;
import app.card.CardNumberFormatter;
import app.device.api.ProductInfo;
import app.search.SearchEvent;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.prideria.ColorScheme;
import app.prideria.TachoDescriptions;
import app.viewer2.ViewerFacade;
import app.workshop3.WorkshopPanel;
import calibration2.CalibrationReport;
import calibration2.CalibrationState;
import event.EventBus;
import event.EventListener;
import valrotix.identification.CardIdentification;
import translation.WorkshopReportBundle;
import ui.FocusDelegateComponent;
import vehicle.data.VehicleDataFields;
import valnovia.ValnoViaManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Report panel that walks through a calibration in three kinds of sub-panel: the vehicle id panel,
 * the CTC panel and one CalibrationPanel per record added by addCalibration. At most one of them
 * is meant to be active, and the active one decides which report the "INSPECTION_WIZARD" action
 * builds.
 */
public class CalibrationWizard extends BaseReportPanel implements FocusListener, EventListener {
	
	private static final long serialVersionUID = -7180671687293601103L;
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel contentPanel = ColorScheme.createPanel();
	private VehicleIdPanel vehicleIdPanel = null;
	private CalibrationPanel2 ctcPanel = null;
	/**
	 * Keyed by the Integer position passed to addCalibration, so values come back in ascending
	 * position order. Putting a second panel at the same position replaces the map entry, but the
	 * first panel stays in contentPanel.
	 */
	private TreeMap calibrationPanels = new TreeMap();
	private CalibrationCache calibrationStore;
	private VinVrnTable vehicleDataService;
	private AutoCompleteCache reportCounter;
	private CardIdentification workshopData = null;
	private JPanel placeholderPanel = ColorScheme.createPanel();
	/**
	 * Next free GridBag row in contentPanel. It is reset to 0 whenever the content is rebuilt.
	 */
	private int rowIndex = 0;
	
	public CalibrationWizard(WorkshopPanel parent) {
		super(parent);
        
		// initialize
		translation = WorkshopReportBundle.withoutPrefix();
		// create listener
		EventBus.register(parent.getFrame(), translation);
		
		// Registers this wizard with the bus as a whole. Nothing shown here ever removes it.
		EventBus.getInstance().addListener(this);
		
		keyManager = ValnoViaManager.getInstance();
		calibrationStore = CalibrationCache.getInstance();
		vehicleDataService = VinVrnTable.getInstance();
		reportCounter = AutoCompleteCache.getInstance();

		vehicleIdPanel = new VehicleIdPanel(parent, translation);
		// The vehicle id panel is set active and then inactive again around creating the CTC
		// panel, so it ends up inactive after construction.
		vehicleIdPanel.setActive(true);
		ctcPanel = new CalibrationPanel2(parent, translation);
		vehicleIdPanel.setActive(false);
		try {
			vehicleIdPanel.setCollapsed(false);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		
		// The scroll pane is rebuilt around contentPanel. The one created in the field initializer
		// is dropped.
		scrollPane = new JScrollPane(contentPanel);
		scrollPane.setBorder(null);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setOpaque(false);
                
		scrollPane.getViewport().add(contentPanel);
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
	}
	
	/**
	 * Starts the wizard for the workshop.
	 */
	@Override
	public void startWizard() {
		parent.getFunctionPanel().setFlagValue("INSPECTION_WIZARD", true);
		Insets insets = new Insets(10, 10, 10, 10);
		vehicleIdPanel.setActive(true);
		//remove all panels
		rowIndex = 0;
		contentPanel.removeAll();
		contentPanel.add(placeholderPanel, new GridBagConstraints(0, rowIndex, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
	}

	@Override
	public void handleAction(ActionEvent event) {
		try {
			String cmd = event.getActionCommand();			
			VehicleDataFields calibrationRecord = null;

			if (cmd.equals("INSPECTION_WIZARD")) {
				// Checked in priority order: vehicle id panel (analog report), then the CTC panel,
				// then the first active calibration panel (digital report). If nothing is active,
				// or the CTC panel returns no data, no report is created.
				if (vehicleIdPanel.isActive()) {
					createCalibrationReport(true, null, null);						
				} else if (ctcPanel.isActive()){
					ProductInfo ctcData = ctcPanel.getCtcData();
					if (ctcData != null) {
						createCtcCalibrationReport(true, ctcData);						
					}
				} else {
					CalibrationPanel tempData = findSelectedCalibration();
					if (tempData != null) {
						calibrationRecord = tempData.getCurrentRecord();
						createCalibrationReport(false, calibrationRecord, workshopData);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleEvent(SearchEvent event) {
		//Nothing to do
	}

	@Override
	public void restart() {
		parent.getFunctionPanel().setFlag("INSPECTION_WIZARD", true);
		parent.getFunctionPanel().setFlagValue("INSPECTION_WIZARD", true);
		vehicleIdPanel.loadPresetValues();
	}
	
	public void setWorkshopData(CardIdentification identification) {
		workshopData = identification;
	}

	/**
	 * Adds a record panel and moves the placeholder below it, so every call takes two rows. Only
	 * the first panel after a reset (rowIndex becomes 1) is expanded and made active, which
	 * deactivates the vehicle id panel.
	 */
	public void addCalibration(valrotix.calibration.CalibrationRecord calibrationRecord, int pos) {
		try {
			parent.getFunctionPanel().setFlagValue("INSPECTION_WIZARD", true);
			CalibrationPanel tempData = new CalibrationPanel(parent, translation, reportCounter);
			tempData.showRecord(calibrationRecord);
			calibrationPanels.put(new Integer(pos), tempData);
			Insets insets = new Insets(5, 10, 0, 10);		
			// The placeholder is taken out before the new row is added and put back after it, so
			// it always fills the last row and takes the spare height (weighty 1.0).
			contentPanel.remove(placeholderPanel);
			contentPanel.add(tempData, new GridBagConstraints(0, rowIndex++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			if (rowIndex == 1) {
				tempData.setCollapsed(false);
				tempData.setActive(true);
				vehicleIdPanel.setActive(false);
			}
			contentPanel.add(placeholderPanel, new GridBagConstraints(0, rowIndex++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			contentPanel.revalidate();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the wizard to vehicle id entry: drops all record panels and rebuilds the layout with
	 * only the placeholder.
	 */
	public void clearCalibrations() {
		try {
			parent.getFunctionPanel().setFlagValue("INSPECTION_WIZARD", true);
			calibrationPanels.clear();
			vehicleIdPanel.setActive(true);
			ctcPanel.setActive(false);
			Insets insets = new Insets(5, 10, 0, 10);
	
			//remove all panels
			rowIndex = 0;
			contentPanel.removeAll();
			contentPanel.add(placeholderPanel, new GridBagConstraints(0, rowIndex, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			contentPanel.revalidate();
			validate();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void showCtcData(ProductInfo ctcData) {
		ctcPanel.setCtcData(ctcData);
		try {
			ctcPanel.setCollapsed(false);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		ctcPanel.setActive(true);
		vehicleIdPanel.setActive(false);
		// Showing CTC data makes the CTC panel the only active step.
		if (!calibrationPanels.isEmpty()) {
			for (Iterator it = calibrationPanels.values().iterator(); it.hasNext(); ) {
				CalibrationPanel tempData = (CalibrationPanel) it.next();
				tempData.setActive(false);
			}
		}
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() instanceof FocusDelegateComponent) {
			vehicleIdPanel.setActive(false);
			ctcPanel.setActive(false);
			if (!calibrationPanels.isEmpty()) {
				for (Iterator it = calibrationPanels.values().iterator(); it.hasNext(); ) {
					CalibrationPanel tempData = (CalibrationPanel) it.next();
					tempData.setActive(false);
				}
			}
			((FocusDelegateComponent) e.getSource()).setActive(true);
		} else {
			Container compParent = e.getComponent().getParent();
			// Walks up the parent chain to the nearest enclosing FocusDelegateComponent. A null
			// result means there is none.
			while ((compParent != null) && !(compParent instanceof FocusDelegateComponent)) {
				compParent = compParent.getParent();
			}
			if (compParent != null) {
				vehicleIdPanel.setActive(false);
				ctcPanel.setActive(false);
				if (!calibrationPanels.isEmpty()) {
					for (Iterator it = calibrationPanels.values().iterator(); it.hasNext(); ) {
						CalibrationPanel tempData = (CalibrationPanel) it.next();
						tempData.setActive(false);
					}
				}
				((FocusDelegateComponent) compParent).setActive(true);
			}
		}		
	}

	@Override
	public void focusLost(FocusEvent e) {
		// do nothing	
	}
	/**
	 * Returns the active calibration panel with the lowest position, or null when none is active.
	 */
	private CalibrationPanel findSelectedCalibration() {
		if (!calibrationPanels.isEmpty()) {
			for (Iterator it = calibrationPanels.values().iterator(); it.hasNext(); ) {
				CalibrationPanel tempData = (CalibrationPanel) it.next();
				if (tempData.isActive()) {
					return tempData;
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds a CalibrationState, shows the dialog and, if it is confirmed, stores and displays the
	 * report. For digital reports (isAnalog false), calibrationRecord and workshopData must not be
	 * null.
	 */
	private void createCalibrationReport(boolean isAnalog, VehicleDataFields calibrationRecord, CardIdentification workshopData) {
		java.util.Locale locale = java.util.Locale.getDefault();
		long calDate;
		
		Configuration config = keyManager.getStore(ComponentId.WORKSHOPREPORT);
		// preset values from the workshop report configuration
		CalibrationState calibration = new CalibrationState(isAnalog);		
		calibration.getTextState().setSealNumber(config.getStringOrDefault("workshop.calibration.sealnumber", ""));
		calibration.getTextState().setNameAuthority(config.getStringOrDefault("workshop.calibration.nameAuthority", ""));
		// Both name parts are joined with a space and then trimmed, so a missing second part
		// leaves no trailing space. For example, "Auto" and "" give "Auto".
		String name = config.getStringOrDefault("workshop.calibration.workshopName", "") + " " + config.getStringOrDefault("workshop.calibration.workshopName2", "");
		calibration.getTextState().setWorkshopName(name.trim());
		calibration.getTextState().setWorkshopCountry(config.getStringOrDefault("workshop.calibration.workshopCountry", ""));
		calibration.getTextState().setWorkshopZip(config.getStringOrDefault("workshop.calibration.workshopZip", ""));
		calibration.getTextState().setWorkshopCity(config.getStringOrDefault("workshop.calibration.workshopCity", ""));
		calibration.getTextState().setWorkshopAddress(config.getStringOrDefault("workshop.calibration.workshopAddress", ""));
		calibration.getTextState().setWorkshopAddressExtra("");
		calibration.getTextState().setWorkshopPhone(config.getStringOrDefault("workshop.calibration.workshopPhone", ""));
		calibration.getTextState().setWorkshopFax(config.getStringOrDefault("workshop.calibration.workshopFax", ""));
		calibration.getTextState().setWorkshopEmail(config.getStringOrDefault("workshop.calibration.workshopEmail", ""));
		// This overwrites the nameAuthority value set a few lines above with the option1 entry,
		// which is also read with an empty default.
		calibration.getTextState().setNameAuthority(config.getStringOrDefault("workshop.calibration.option1", ""));
		calibration.getTextState().setOption2(config.getStringOrDefault("workshop.calibration.option2", ""));
		
		if (!isAnalog) {
			System.out.println("Create new digital calibration");
			
			long oldTime = calibrationRecord.getOldCalibrationTime();
			long newTime = calibrationRecord.getNewCalibrationTime();
			long nextCalDate = calibrationRecord.getNextCalibrationDate();
			calDate = System.currentTimeMillis();
			// 0xFFFFFFFF seconds marks an unset time
			if ((newTime != 0L) && (newTime/1000 != 0xFFFFFFFFL)) {
				calDate = newTime;
			} else if ((oldTime !=0L) && (oldTime/1000 != 0xFFFFFFFFL)) {
				calDate = oldTime;
			} else if ((nextCalDate !=0L) && (nextCalDate/1000 != 0xFFFFFFFFL)) {
				java.util.Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTimeInMillis(nextCalDate);
				// The year is shifted in UTC. For example, a next date of 2024-03-01 gives a
				// calibration date of 2022-03-01.
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-2);
				calDate = calendar.getTimeInMillis();
			}
			calibration.setOldTimeValue(calDate/1000L);
			// The next calibration date is passed on in seconds even when it holds the unset
			// marker or 0.
			calibration.setNextCalibrationDateUTS(nextCalDate/1000L);
			calibration.getTimeState().setCalibrationPurpose(calibrationRecord.getCalibrationPurpose().intValue());
			calibration.getLogState().setLValue(calibrationRecord.getLValue().intValue());
			calibration.getLogState().setTyreSize(calibrationRecord.getTyreSize());
			calibration.getLogState().setWAndK(calibrationRecord.getWValue().intValue(), calibrationRecord.getKValue().intValue());
		
			String dateTacho = calibrationRecord.getVuManufacturingDate();
			if (dateTacho.length() >= 2) {
				// Puts " / " before the last two characters. For example, "052019" becomes "0520 /
				// 19". Strings shorter than 2 are kept as they are.
				dateTacho = dateTacho.substring(0, dateTacho.length() - 2) + " / " + dateTacho.substring(dateTacho.length() - 2);
			}
		
			calibration.getCounterState().getCounters().setOldOdometer(calibrationRecord.getOldOdometer().longValue());
			calibration.getCounterState().getCounters().setNewOdometer(calibrationRecord.getNewOdometer().longValue());
			calibration.getCounterState().getCounters().setAuthorisedSpeed(calibrationRecord.getAuthorisedSpeed().intValue());
			calibration.getCounterState().getCounters().setSerialNumber(calibrationRecord.getVuSerialNumber());
			calibration.getCounterState().getCounters().setPartNumber(calibrationRecord.getVuPartNumber());
			calibration.getCounterState().getCounters().setManufacturerName(TachoDescriptions.getManufacturerName(calibrationRecord.getVuManufacturerCode()));
			calibration.getCounterState().getCounters().setVuSerialNumberMonth(dateTacho);
		
			// This manufacturer code is the same one the analog branch uses for the sensor
			// manufacturer.
			if (calibrationRecord.getVuManufacturerCode().intValue() == 0xa1) {
				calibration.getTimeState().setFlagged(true);
			}

			calibration.getCounterState().setIdentifier(calibrationRecord.getVin());
			calibration.getCounterState().setRegistration(calibrationRecord.getVrn());

			calibration.getCounterState().setDeviceVersion(220L);
		
			String dateSensor = calibrationRecord.getSensorManufacturingDate();
			if (dateSensor.length() >= 2) {
				dateSensor = dateSensor.substring(0, dateSensor.length() - 2) + " / " + dateSensor.substring(dateSensor.length() - 2);
			}

			calibration.getCounterState().getSensorState().setSensorSerialNumber(calibrationRecord.getSensorSerialNumber());
			calibration.getCounterState().getSensorState().setSensorManufacturer(TachoDescriptions.getManufacturerName(calibrationRecord.getSensorManufacturerCode()));
			calibration.getCounterState().getSensorState().setSensorSerialNumberMonth(dateSensor);

			calibration.getTextState().setHolderName(workshopData.getHolderSurname() + ", " + workshopData.getHolderFirstNames());
			calibration.getTextState().setCardNumber(CardNumberFormatter.formatCardNumber(workshopData.getCardNumber()));
			calibration.getTextState().setWorkshopLocation(workshopData.getWorkshopLocation());
			
			// Speed thresholds depend on the country of the default locale, and only BE and PT
			// have their own values.
			switch(locale.getCountry()) {
	    	    case "BE":
	    	    	calibration.getDataState().setThresholdLow(20);
	    	    	calibration.getDataState().setThresholdMid(100);
	    	    	calibration.getDataState().setThresholdHigh(180);
	    	    	break;
	    	    case "PT":
	    	    	calibration.getDataState().setThresholdLow(40);
	    	    	calibration.getDataState().setThresholdMid(80);
	    	    	calibration.getDataState().setThresholdHigh(180);
	    	    	break;
	  	    default:
	    	    	calibration.getDataState().setThresholdLow(20);
	    	    	calibration.getDataState().setThresholdMid(80);
	    	    	calibration.getDataState().setThresholdHigh(180);
	    	    	break;
			}
		} else {
			System.out.println("Create new analog calibration");
			calDate = System.currentTimeMillis();
			calibration.setOldTimeValue(calDate/1000L);
			calibration.setNextCalibrationDateUTS(calDate/1000L);
			calibration.getTextState().setCardNumber("ANALOG");
			calibration.getTextState().setHolderName(parent.createSettings().getCurrentSettings().getSettingsValue());
			calibration.getCounterState().setIdentifier(vehicleIdPanel.getVin());
			calibration.getCounterState().setRegistration(vehicleIdPanel.getVrn());
			calibration.getCounterState().getSensorState().setSensorManufacturer(TachoDescriptions.getManufacturerName(0xa1));
			// The analog branch changes thresholds only for BE. Otherwise it keeps the
			// CalibrationState defaults.
			if (java.util.Locale.getDefault().getCountry().equals("BE")) {
    	    	calibration.getDataState().setThresholdLow(20);
    	    	calibration.getDataState().setThresholdMid(90);
    	    	calibration.getDataState().setThresholdHigh(180);
			}
		}

		// open calibration dialog
		calibration = CalibrationDialog.showCalibrationWizard(parent.getFrame(), calibration, reportCounter, false);
		if (calibration != null) {
			// generate serial number
			String reportSerialNo = calibration.getTimeState().getReportSerialNo();			
			// A serial number is generated only when the dialog left none, so a number typed in is
			// kept.
			if ((reportSerialNo == null) || (reportSerialNo.isEmpty())) {
				reportSerialNo = SerialNumberGenerator.generateSerialNumber(calibration.isAnalog() ? SerialNumberGenerator.ReportType.REPORT_ANALOG : SerialNumberGenerator.ReportType.REPORT_DIGITAL, reportSerialNo);
				calibration.getTimeState().setReportSerialNo(reportSerialNo);
			}
			ViewerFacade.showCardData(calibration);
		
			String calibrationValues = calibration.toPropertyString();
			// The save steps run in order: calibration store, report view, counter cache, VIN/VRN
			// table, last workshop. An exception part way through leaves the earlier saves in
			// place.
			calibrationStore.saveCalibration(calibration.isAnalog(), calibration.getCounterState().getVehicleId(), calibration.getTextState().getWorkshopId(), calibrationValues);
			parent.showReport(new CalibrationReport(calibration, translation));
			reportCounter.save();
			vehicleDataService.saveVinVrn(calibration.getCounterState().getVehicleId(), calibration.getCounterState().getVrn());
    		parent.createSettings().getCurrentSettings().setLastWorkshop(calibration.getTextState().getWorkshopCode());
		}
	}
	
	/**
	 * CTC variant: device values come from ctcData instead of a calibration record. It passes true
	 * from handleAction, so the report is treated as analog.
	 */
	private void createCtcCalibrationReport(boolean isAnalog, ProductInfo ctcData) {
		System.out.println("Create new CTC calibration");
		
		Configuration config = keyManager.getStore(ComponentId.WORKSHOPREPORT);
		// preset values from the workshop report configuration
		CalibrationState calibration = new CalibrationState(isAnalog);		
		long calDate = System.currentTimeMillis();
		calibration.setOldTimeValue(calDate/1000L);
		calibration.setNextCalibrationDateUTS(calDate/1000L);
		
		calibration.getTextState().setSealNumber(config.getStringOrDefault("workshop.calibration.sealnumber", ""));
		calibration.getTextState().setNameAuthority(config.getStringOrDefault("workshop.calibration.nameAuthority", ""));
		String name = config.getStringOrDefault("workshop.calibration.workshopName", "") + " " + config.getStringOrDefault("workshop.calibration.workshopName2", "");
		calibration.getTextState().setWorkshopName(name.trim());
		calibration.getTextState().setWorkshopCountry(config.getStringOrDefault("workshop.calibration.workshopCountry", ""));
		calibration.getTextState().setWorkshopZip(config.getStringOrDefault("workshop.calibration.workshopZip", ""));
		calibration.getTextState().setWorkshopCity(config.getStringOrDefault("workshop.calibration.workshopCity", ""));
		calibration.getTextState().setWorkshopAddress(config.getStringOrDefault("workshop.calibration.workshopAddress", ""));
		calibration.getTextState().setWorkshopAddressExtra("");
		calibration.getTextState().setWorkshopPhone(config.getStringOrDefault("workshop.calibration.workshopPhone", ""));
		calibration.getTextState().setWorkshopFax(config.getStringOrDefault("workshop.calibration.workshopFax", ""));
		calibration.getTextState().setWorkshopEmail(config.getStringOrDefault("workshop.calibration.workshopEmail", ""));
		
		calibration.getLogState().setLValue(ctcData.getLValue().intValue());
		calibration.getLogState().setTyreSize(ctcData.getTyreSize());
		calibration.getLogState().setWAndK(ctcData.getWValue().intValue(), ctcData.getKValue().intValue());
		calibration.getLogState().setProductCode(ctcData.getProductCode().intValue());
		calibration.getLogState().setFirmwareVersion(ctcData.getFirmwareVersion().floatValue());		
		calibration.getCounterState().getCounters().setPartNumber(ctcData.getPartNumber());
		calibration.getCounterState().getCounters().setSerialNumber(ctcData.getSerialNumber());
		calibration.getCounterState().setIdentifier(ctcData.getVin());
		calibration.getCounterState().setRegistration(ctcData.getVrn());
		calibration.getDataState().setThresholdLow((double) ctcData.getThresholdLow().intValue());
		calibration.getDataState().setThresholdMid(ctcData.getUpperThreshold().intValue());
		// The mid and high thresholds both take the upper threshold.
		calibration.getDataState().setThresholdHigh(ctcData.getUpperThreshold().intValue());
		calibration.getDataState().setFactor(ctcData.getFactor().floatValue());
		calibration.getDataState().setRevision(ctcData.getRevision().intValue());
		calibration.getTextState().setCardNumber("ANALOG");
		calibration.getTextState().setHolderName(parent.createSettings().getCurrentSettings().getSettingsValue());

		// open calibration dialog
		calibration = CalibrationDialog.showCalibrationWizard(parent.getFrame(), calibration, reportCounter, false);
		if (calibration != null) {
			// generate serial number
			String reportSerialNo = calibration.getTimeState().getReportSerialNo();			
			if ((reportSerialNo == null) || (reportSerialNo.isEmpty())) {
				reportSerialNo = SerialNumberGenerator.generateSerialNumber(calibration.isAnalog() ? SerialNumberGenerator.ReportType.REPORT_ANALOG : SerialNumberGenerator.ReportType.REPORT_DIGITAL, reportSerialNo);
				calibration.getTimeState().setReportSerialNo(reportSerialNo);
			}
			ViewerFacade.showCardData(calibration);
		
			String calibrationValues = calibration.toPropertyString();

			calibrationStore.saveCalibration(calibration.isAnalog(), calibration.getCounterState().getVehicleId(), calibration.getTextState().getWorkshopId(), calibrationValues);
			parent.showReport(new CalibrationReport(calibration, translation));
			reportCounter.save();
			vehicleDataService.saveVinVrn(calibration.getCounterState().getVehicleId(), calibration.getCounterState().getVrn());
			parent.createSettings().getCurrentSettings().setLastWorkshop(calibration.getTextState().getWorkshopCode());
		}
	}
}
