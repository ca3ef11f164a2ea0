/*
 * Builds the workshop panel from which a technician starts three kinds of calibration report. An
 * analog report uses the VIN and VRN typed into a vehicle id pane. A CTC report uses product data
 * shown in a CTC pane. A digital report uses a record pane added through addCalibration. The pane
 * whose alert flag is set acts as the current selection: focusGained moves that flag, and
 * handleAction reads it when the INSPECTION_WIZARD command arrives. Each path presets a
 * CalibrationState, lets the user edit it in CalibrationDialog, and then numbers, shows and saves
 * the result.
 */
package app.calibration4;

import app.autocomplete.AutoCompleteCache;
import app.autocomplete.BaseReportPanel;
import app.autocomplete.ReportNumbers;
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
import identification.CardIdentification;
import translation.WorkshopReportBundle;
import ui.FocusDelegateComponent;
import vehicle.data.VehicleDataFields;
import valnovia.ValnoViaManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
 * Panes sit in contentPanel inside the scroll pane: record panes are stacked on top, and
 * placeholderPanel, holding the vehicle id and CTC panes, is always last and takes the leftover
 * height.
 */
public class CalibrationWizard extends BaseReportPanel implements FocusListener, EventListener {
	
	private static final long serialVersionUID = -7180671687293601103L;
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel contentPanel = ColorScheme.createPanel();
	private VehicleIdPanel vehicleIdPanel = null;
	private CalibrationPanel2 ctcPanel = null;
	/**
	 * Record panes keyed by the Integer position passed to addCalibration; iteration runs in
	 * ascending position, so selection lookup and alert resets visit panes in that order, and a
	 * repeated position replaces the map entry.
	 */
	private TreeMap calibrationPanels = new TreeMap();
	private CalibrationCache calibrationStore;
	private VinVrnTable vehicleDataService;
	private AutoCompleteCache reportCounter;
	/**
	 * Set by setWorkshopData; the digital report reads the technician name, card number and
	 * address from it, so it must be set before a record pane is used for a report.
	 */
	private CardIdentification workshopData = null;
	private JPanel placeholderPanel = ColorScheme.createPanel();
	/**
	 * Next free GridBag row in contentPanel; reset to 0 whenever contentPanel is emptied, and
	 * raised by two for each added record pane, one row for the pane and one for the placeholder
	 * after it.
	 */
	private int rowIndex = 0;
	
	/**
	 * keyManager, translation and parent are inherited fields set here or by the super
	 * constructor; contentPanel stays empty until showPlaceholder, clearCalibrations or
	 * addCalibration puts placeholderPanel into it.
	 */
	public CalibrationWizard(WorkshopPanel parent) {
		super(parent);
        
		// initialize
		translation = WorkshopReportBundle.withoutPrefix();
		// create listener
		EventBus.register(parent.getFrame(), translation);
		
		// Registered for bus events; handleEvent ignores the search events it receives.
		EventBus.getInstance().addListener(this);
		
		keyManager = ValnoViaManager.getInstance();
		calibrationStore = CalibrationCache.getInstance();
		vehicleDataService = VinVrnTable.getInstance();
		reportCounter = AutoCompleteCache.getInstance();

		vehicleIdPanel = new VehicleIdPanel(parent, translation);
		vehicleIdPanel.setAlert(true);
		ctcPanel = new CalibrationPanel2(parent, translation);
		vehicleIdPanel.setAlert(false);
		try {
			// Only the vehicle id pane starts expanded; a veto is printed and construction
			// continues.
			vehicleIdPanel.setCollapsed(false);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		// The record panes are listed above the placeholder, which holds the vehicle id pane and
		// the CTC pane and takes the remaining height.
		contentPanel.setLayout(new GridBagLayout());
		placeholderPanel.setLayout(new GridBagLayout());
		placeholderPanel.add(vehicleIdPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		// The CTC pane gets weighty 1.0, so extra vertical space in the placeholder goes to its
		// row while the vehicle id pane keeps its preferred height.
		placeholderPanel.add(ctcPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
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
	public void showPlaceholder() {
		// Shows only the placeholder and marks the vehicle id pane as selected, so the toolbar
		// command then starts an analog report. Unlike clearCalibrations, calibrationPanels and
		// the CTC pane's alert are left as they are and no revalidate is requested.
		parent.getToolBar().setButtonEnabled("INSPECTION_WIZARD", true);
		Insets insets = new Insets(10, 10, 10, 10);
		vehicleIdPanel.setAlert(true);
		//remove all panels
		rowIndex = 0;
		contentPanel.removeAll();
		contentPanel.add(placeholderPanel, new GridBagConstraints(0, rowIndex, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
	}

	@Override
	public void handleAction(ActionEvent event) {
		// The first alerted pane wins, checked in the order vehicle id pane, CTC pane, record
		// panes; after showCtcData, for example, the vehicle id alert is off and the CTC alert on,
		// so a CTC report opens. With nothing alerted, or a CTC pane without data, the command
		// does nothing. Exceptions from the report paths, the dialog or the saves are printed and
		// swallowed here.
		try {
			String cmd = event.getActionCommand();			
			VehicleDataFields calibrationRecord = null;

			if (cmd.equals("INSPECTION_WIZARD")) {
				if (vehicleIdPanel.isAlert()) {
					// Analog path: no record and no workshop card are passed; VIN and VRN come
					// from the vehicle id pane.
					createCalibrationReport(true, null, null);						
				} else if (ctcPanel.isAlert()){
					ProductInfo ctcData = ctcPanel.getCtcData();
					if (ctcData != null) {
						createCtcCalibrationReport(true, ctcData);						
					}
				} else {
					CalibrationPanel tempData = findSelectedCalibration();
					if (tempData != null) {
						calibrationRecord = tempData.getCurrentRecord();
						// Digital path: the selected record together with the workshop card set
						// through setWorkshopData.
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
	public void refresh() {
		parent.getToolBar().setButtonVisible("INSPECTION_WIZARD", true);
		parent.getToolBar().setButtonEnabled("INSPECTION_WIZARD", true);
		// Reloads the VIN/VRN choices so vehicles saved by an earlier report appear in the vehicle
		// id pane.
		vehicleIdPanel.loadPresetValues();
	}
	
	public void setWorkshopData(CardIdentification identification) {
		workshopData = identification;
	}

	/**
	 * Appends a record pane and moves the placeholder below it. Trace from an empty view with
	 * rowIndex 0: the pane goes to row 0 and rowIndex becomes 1, so this first pane is expanded
	 * and selected and the vehicle id pane deselected; the placeholder goes to row 1 and rowIndex
	 * ends at 2. The next call puts its pane at row 2 and the placeholder at row 3; empty rows
	 * between them take no height in GridBagLayout.
	 */
	public void addCalibration(calibration.CalibrationRecord calibrationRecord, int pos) {
		try {
			parent.getToolBar().setButtonEnabled("INSPECTION_WIZARD", true);
			CalibrationPanel tempData = new CalibrationPanel(parent, translation, reportCounter);
			tempData.showRecord(calibrationRecord);
			calibrationPanels.put(new Integer(pos), tempData);
			Insets insets = new Insets(5, 10, 0, 10);		
			contentPanel.remove(placeholderPanel);
			contentPanel.add(tempData, new GridBagConstraints(0, rowIndex++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			if (rowIndex == 1) {
				tempData.setCollapsed(false);
				tempData.setAlert(true);
				vehicleIdPanel.setAlert(false);
			}
			contentPanel.add(placeholderPanel, new GridBagConstraints(0, rowIndex++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			contentPanel.revalidate();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the wizard to its starting selection: no record panes, vehicle id pane alerted, CTC
	 * pane not, and only the placeholder shown; revalidate and validate lay the change out at
	 * once.
	 */
	public void clearCalibrations() {
		try {
			parent.getToolBar().setButtonEnabled("INSPECTION_WIZARD", true);
			calibrationPanels.clear();
			vehicleIdPanel.setAlert(true);
			ctcPanel.setAlert(false);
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
		ctcPanel.setAlert(true);
		vehicleIdPanel.setAlert(false);
		if (!calibrationPanels.isEmpty()) {
			for (Iterator it = calibrationPanels.values().iterator(); it.hasNext(); ) {
				CalibrationPanel tempData = (CalibrationPanel) it.next();
				tempData.setAlert(false);
			}
		}
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() instanceof FocusDelegateComponent) {
			vehicleIdPanel.setAlert(false);
			ctcPanel.setAlert(false);
			if (!calibrationPanels.isEmpty()) {
				for (Iterator it = calibrationPanels.values().iterator(); it.hasNext(); ) {
					CalibrationPanel tempData = (CalibrationPanel) it.next();
					tempData.setAlert(false);
				}
			}
			((FocusDelegateComponent) e.getSource()).setAlert(true);
		} else {
			Container compParent = e.getComponent().getParent();
			while ((compParent != null) && !(compParent instanceof FocusDelegateComponent)) {
				compParent = compParent.getParent();
			}
			if (compParent != null) {
				vehicleIdPanel.setAlert(false);
				ctcPanel.setAlert(false);
				if (!calibrationPanels.isEmpty()) {
					for (Iterator it = calibrationPanels.values().iterator(); it.hasNext(); ) {
						CalibrationPanel tempData = (CalibrationPanel) it.next();
						tempData.setAlert(false);
					}
				}
				((FocusDelegateComponent) compParent).setAlert(true);
			}
		}		
	}

	@Override
	public void focusLost(FocusEvent e) {
		// do nothing	
	}
	/**
	 * Returns the alerted record pane with the lowest position, or null when none is alerted or
	 * the map is empty, in which case handleAction does nothing.
	 */
	private CalibrationPanel findSelectedCalibration() {
		if (!calibrationPanels.isEmpty()) {
			for (Iterator it = calibrationPanels.values().iterator(); it.hasNext(); ) {
				CalibrationPanel tempData = (CalibrationPanel) it.next();
				if (tempData.isAlert()) {
					return tempData;
				}
			}
		}
		return null;
	}
	
	/**
	 * Fills a new CalibrationState, opens CalibrationDialog and saves what it returns. Workshop
	 * address and seal fields come from the WORKSHOPREPORT configuration, each defaulting to the
	 * empty string. The digital path (isAnalog false) needs a non-null record and workshop card;
	 * the analog path ignores both and reads the vehicle id pane instead.
	 */
	private void createCalibrationReport(boolean isAnalog, VehicleDataFields calibrationRecord, CardIdentification workshopData) {
		java.util.Locale locale = java.util.Locale.getDefault();
		long calDate;
		
		Configuration config = keyManager.getStore(ComponentId.WORKSHOPREPORT);
		// preset values from the workshop report configuration
		CalibrationState calibration = new CalibrationState(isAnalog);		
		calibration.getTextState().setPlome(config.getStringOrDefault("workshop.calibration.sealnumber", ""));
		// Both name parts are joined with a space and trimmed: "Foo" and "" give "Foo", and two
		// empty parts give "".
		String name = config.getStringOrDefault("workshop.calibration.workshopName", "") + " " + config.getStringOrDefault("workshop.calibration.workshopName2", "");
		calibration.getTextState().setCompany(name.trim());
		calibration.getTextState().setCountry(config.getStringOrDefault("workshop.calibration.workshopCountry", ""));
		calibration.getTextState().setZip(config.getStringOrDefault("workshop.calibration.workshopZip", ""));
		calibration.getTextState().setCity(config.getStringOrDefault("workshop.calibration.workshopCity", ""));
		calibration.getTextState().setStreet(config.getStringOrDefault("workshop.calibration.workshopAddress", ""));
		calibration.getTextState().setStreetName("");
		calibration.getTextState().setPhone(config.getStringOrDefault("workshop.calibration.workshopPhone", ""));
		calibration.getTextState().setFax(config.getStringOrDefault("workshop.calibration.workshopFax", ""));
		calibration.getTextState().setEmail(config.getStringOrDefault("workshop.calibration.workshopEmail", ""));
		
		if (!isAnalog) {
			System.out.println("Create new digital calibration");
			
			// Report date choice: the new time if set, else the old time, else two years before
			// the next calibration date, else now. A value counts as unset when it is 0 or its
			// whole seconds equal 0xFFFFFFFF; an old time of 4294967295000 ms, for example, is
			// skipped.
			long oldTime = calibrationRecord.getOldTimeValue();
			long newTime = calibrationRecord.getNewTimeValue();
			long nextCalDate = calibrationRecord.getNextCalibrationDate();
			calDate = System.currentTimeMillis();
			// 0xFFFFFFFF seconds marks an unset time
			if ((newTime != 0L) && (newTime/1000 != 0xFFFFFFFFL)) {
				calDate = newTime;
			} else if ((oldTime !=0L) && (oldTime/1000 != 0xFFFFFFFFL)) {
				calDate = oldTime;
			} else if ((nextCalDate !=0L) && (nextCalDate/1000 != 0xFFFFFFFFL)) {
				// The year is moved back in a UTC calendar, so month, day and time of day stay
				// those of the next calibration date.
				java.util.Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTimeInMillis(nextCalDate);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-2);
				calDate = calendar.getTimeInMillis();
			}
			// Times are stored in seconds; the next calibration date is passed on even when unset,
			// as 0 or 0xFFFFFFFF seconds.
			calibration.setOldTimeValue(calDate/1000L);
			calibration.setNextCalibrationDateUTS(nextCalDate/1000L);
			calibration.getTimeState().setReason(calibrationRecord.getCalibrationPurpose().intValue());
			calibration.getLogState().setL(calibrationRecord.getL().intValue());
			calibration.getLogState().setTyreSize(calibrationRecord.getTyreSize());
			calibration.getLogState().setWidths(calibrationRecord.getW().intValue(), calibrationRecord.getK().intValue());
		
			// A slash is put before the last two characters: "ABCD" becomes "AB / CD", "12"
			// becomes " / 12", and a shorter string stays as it is. The sensor month string below
			// is formatted the same way.
			String dateTacho = calibrationRecord.getVuSerialNumberMonthStr();
			if (dateTacho.length() >= 2) {
				dateTacho = dateTacho.substring(0, dateTacho.length() - 2) + " / " + dateTacho.substring(dateTacho.length() - 2);
			}
		
			calibration.getCounterState().getTacho().setOdometerBefore(calibrationRecord.getOldOdometer().longValue());
			calibration.getCounterState().getTacho().setOdometer(calibrationRecord.getNewOdometer().longValue());
			calibration.getCounterState().getTacho().setSpeedRange(calibrationRecord.getAuthorisedSpeed().intValue());
			calibration.getCounterState().getTacho().setTachoNumber(calibrationRecord.getVuSerialNumberStr());
			calibration.getCounterState().getTacho().setTachoType(calibrationRecord.getVuPartNumber());
			calibration.getCounterState().getTacho().setBrand(TachoDescriptions.getManufacturerName(calibrationRecord.getVuSerialNumberManufacturerCode()));
			calibration.getCounterState().getTacho().setTachoManufacturingDate(dateTacho);
		
			if (calibrationRecord.getVuSerialNumberManufacturerCode().intValue() == 0xa1) {
				calibration.getTimeState().setVdoDtco(true);
			}

			calibration.getCounterState().setVin(calibrationRecord.getVin());
			calibration.getCounterState().setVrn(calibrationRecord.getVrn());

			// Measurement range is fixed at 220 for every digital report.
			calibration.getCounterState().setMeasurementRange(220L);
		
			String dateSensor = calibrationRecord.getSensorSerialNumberMonthStr();
			if (dateSensor.length() >= 2) {
				dateSensor = dateSensor.substring(0, dateSensor.length() - 2) + " / " + dateSensor.substring(dateSensor.length() - 2);
			}

			calibration.getCounterState().getSensor().setSerialNo(calibrationRecord.getSensorSerialNumberStr());
			calibration.getCounterState().getSensor().setManufacturer(TachoDescriptions.getManufacturerName(calibrationRecord.getSensorSerialNumberManufacturerCode()));
			calibration.getCounterState().getSensor().setManufacturingDate(dateSensor);

			// workshopData must be set here; the name is built as "surname, first name" from the
			// card holder.
			calibration.getTextState().setTechnicianName(workshopData.getHolderSurName() + ", " + workshopData.getHolderFirstName());
			calibration.getTextState().setCardNumber(CardNumberFormatter.formatCardNumber(workshopData.getCardIdentifier()));
			calibration.getTextState().setAddress(workshopData.getWorkshopAddress());
			
			// Test voltages follow the default locale's country: BE gives 20/100/180, PT gives
			// 40/80/180, and any other country 20/80/180.
			switch(locale.getCountry()) {
	    	    case "BE":
	    	    	calibration.getDataState().setVoltage1(20);
	    	    	calibration.getDataState().setVoltage2(100);
	    	    	calibration.getDataState().setVoltage3(180);
	    	    	break;
	    	    case "PT":
	    	    	calibration.getDataState().setVoltage1(40);
	    	    	calibration.getDataState().setVoltage2(80);
	    	    	calibration.getDataState().setVoltage3(180);
	    	    	break;
	  	    default:
	    	    	calibration.getDataState().setVoltage1(20);
	    	    	calibration.getDataState().setVoltage2(80);
	    	    	calibration.getDataState().setVoltage3(180);
	    	    	break;
			}
		} else {
			System.out.println("Create new analog calibration");
			// Analog reports are dated now, and their next calibration date is also set to now.
			calDate = System.currentTimeMillis();
			calibration.setOldTimeValue(calDate/1000L);
			calibration.setNextCalibrationDateUTS(calDate/1000L);
			calibration.getTextState().setCardNumber("ANALOG");
			// The technician preset is the user last stored as selected, which the save step below
			// updates.
			calibration.getTextState().setTechnicianName(parent.createSettings().getCurrentSettings().getSelectedUser());
			calibration.getCounterState().setVin(vehicleIdPanel.getVin());
			calibration.getCounterState().setVrn(vehicleIdPanel.getVrn());
			// On this path the sensor manufacturer is always the name looked up for code 0xa1.
			calibration.getCounterState().getSensor().setManufacturer(TachoDescriptions.getManufacturerName(0xa1));
			// Only BE changes the analog voltages (20/90/180); other countries keep the values
			// CalibrationState starts with.
			if (java.util.Locale.getDefault().getCountry().equals("BE")) {
    	    	calibration.getDataState().setVoltage1(20);
    	    	calibration.getDataState().setVoltage2(90);
    	    	calibration.getDataState().setVoltage3(180);
			}
		}

		// open calibration dialog
		calibration = CalibrationDialog.showCalibrationWizard(parent.getFrame(), calibration, reportCounter, false);
		// When the dialog returns null, nothing is numbered, shown or saved.
		if (calibration != null) {
			// generate serial number
			String reportSerialNo = calibration.getTimeState().getReportSerialNo();			
			// A serial number entered in the dialog is kept; only a null or empty one is replaced
			// by the next number of the analog or digital kind, chosen by the isAnalog flag of the
			// state the dialog returned.
			if ((reportSerialNo == null) || (reportSerialNo.isEmpty())) {
				reportSerialNo = ReportNumbers.nextSerialNumber(calibration.isAnalog() ? ReportNumbers.Kind.REPORT_ANALOG : ReportNumbers.Kind.REPORT_DIGITAL, reportSerialNo);
				calibration.getTimeState().setReportSerialNo(reportSerialNo);
			}
			ViewerFacade.showCardData(calibration);
		
			String calibrationValues = calibration.toPropertyString();
			// The save steps run in order: calibration store, report view, counter cache, VIN/VRN
			// table, last workshop, report server. An exception part way through leaves the earlier
			// saves in place.
			calibrationStore.saveCalibration(calibration.isAnalog(), calibration.getCounterState().getVin(), calibration.getTextState().getCardNumber(), calibrationValues);
			parent.onDownloadChoice(new CalibrationReport(calibration, translation));
			reportCounter.save();
			vehicleDataService.saveVinVrn(calibration.getCounterState().getVin(), calibration.getCounterState().getVrn());
    		// Storing the technician here is what presets the name in the next analog or CTC
    		// report.
    		parent.createSettings().getCurrentSettings().setSelectedUser(calibration.getTextState().getTechnicianName());
    		parent.saveInspection(calibration, false);
		}
	}
	
	/**
	 * Follows the analog path of createCalibrationReport, but dates the report now and takes the
	 * vehicle, tacho, threshold, clock and odometer values from the CTC product data. handleAction
	 * passes true for isAnalog. Each numeric getter on ctcData is unboxed, so a null value throws
	 * here and handleAction prints it.
	 */
	private void createCtcCalibrationReport(boolean isAnalog, ProductInfo ctcData) {
		System.out.println("Create new CTC calibration");
		
		Configuration config = keyManager.getStore(ComponentId.WORKSHOPREPORT);
		// preset values from the workshop report configuration
		CalibrationState calibration = new CalibrationState(isAnalog);		
		long calDate = System.currentTimeMillis();
		calibration.setOldTimeValue(calDate/1000L);
		calibration.setNextCalibrationDateUTS(calDate/1000L);
		
		calibration.getTextState().setPlome(config.getStringOrDefault("workshop.calibration.sealnumber", ""));
		String name = config.getStringOrDefault("workshop.calibration.workshopName", "") + " " + config.getStringOrDefault("workshop.calibration.workshopName2", "");
		calibration.getTextState().setCompany(name.trim());
		calibration.getTextState().setCountry(config.getStringOrDefault("workshop.calibration.workshopCountry", ""));
		calibration.getTextState().setZip(config.getStringOrDefault("workshop.calibration.workshopZip", ""));
		calibration.getTextState().setCity(config.getStringOrDefault("workshop.calibration.workshopCity", ""));
		calibration.getTextState().setStreet(config.getStringOrDefault("workshop.calibration.workshopAddress", ""));
		calibration.getTextState().setStreetName("");
		calibration.getTextState().setPhone(config.getStringOrDefault("workshop.calibration.workshopPhone", ""));
		calibration.getTextState().setFax(config.getStringOrDefault("workshop.calibration.workshopFax", ""));
		calibration.getTextState().setEmail(config.getStringOrDefault("workshop.calibration.workshopEmail", ""));
		
		calibration.getLogState().setL(ctcData.getLValue().intValue());
		calibration.getLogState().setTyreSize(ctcData.getTyreSize());
		calibration.getLogState().setWidths(ctcData.getWValue().intValue(), ctcData.getKValue().intValue());
		calibration.getLogState().setKOld(ctcData.getKOldValue().intValue());
		calibration.getCounterState().getTacho().setTachoType(ctcData.getPartNumber());
		calibration.getCounterState().getTacho().setTachoNumber(ctcData.getSerialNumber());
		calibration.getCounterState().setVin(ctcData.getVin());
		calibration.getCounterState().setVrn(ctcData.getVrn());
		// The lower threshold feeds voltage 1; voltages 2 and 3 both take the upper threshold.
		calibration.getDataState().setVoltage1((double) ctcData.getThresholdLow().intValue());
		calibration.getDataState().setVoltage2(ctcData.getUpperThreshold().intValue());
		calibration.getDataState().setVoltage3(ctcData.getUpperThreshold().intValue());
		calibration.getDataState().setClockDeviation(ctcData.getClockDeviation().floatValue());
		calibration.getDataState().setOdometerChecking(ctcData.getOdometer().intValue());
		calibration.getTextState().setCardNumber("ANALOG");
		calibration.getTextState().setTechnicianName(parent.createSettings().getCurrentSettings().getSelectedUser());

		// open calibration dialog
		calibration = CalibrationDialog.showCalibrationWizard(parent.getFrame(), calibration, reportCounter, false);
		// Numbering and the save sequence match createCalibrationReport: calibration store, report
		// view, counter cache, VIN/VRN table, selected user, inspection.
		if (calibration != null) {
			// generate serial number
			String reportSerialNo = calibration.getTimeState().getReportSerialNo();			
			if ((reportSerialNo == null) || (reportSerialNo.isEmpty())) {
				reportSerialNo = ReportNumbers.nextSerialNumber(calibration.isAnalog() ? ReportNumbers.Kind.REPORT_ANALOG : ReportNumbers.Kind.REPORT_DIGITAL, reportSerialNo);
				calibration.getTimeState().setReportSerialNo(reportSerialNo);
			}
			ViewerFacade.showCardData(calibration);
		
			String calibrationValues = calibration.toPropertyString();

			calibrationStore.saveCalibration(calibration.isAnalog(), calibration.getCounterState().getVin(), calibration.getTextState().getCardNumber(), calibrationValues);
			parent.onDownloadChoice(new CalibrationReport(calibration, translation));
			reportCounter.save();
			vehicleDataService.saveVinVrn(calibration.getCounterState().getVin(), calibration.getCounterState().getVrn());
			parent.createSettings().getCurrentSettings().setSelectedUser(calibration.getTextState().getTechnicianName());
			parent.saveInspection(calibration, false);
		}
	}
}
