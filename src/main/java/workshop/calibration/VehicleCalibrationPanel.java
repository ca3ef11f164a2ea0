/*
 * Drives the vehicle page of the calibration wizard. The constructor keeps the caller's preset
 * lists, initializeComponents builds every field, choice list and bordered sub-panel, and
 * applyTranslations then titles them. Paired getters and setters move wizard data in and out of
 * the widgets, using -1 or an empty string for an empty field. itemStateChanged enables fields,
 * keeps the 57b and 57d checkboxes interlocked and fires ActionEvents whose id and command string
 * tell listeners which pages or modes to switch. isInvalid and the layout code read the same
 * CalibrationSettings visibility keys, and updatePanelLayout detaches or reattaches three
 * sub-panels at fixed grid rows.
 */
package workshop.calibration;

import calibration.CalibrationSettings;
import calibration.ReportKey;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import app.autocomplete.AutoCompleter;
import app.autocomplete.AutoCompleteComboBox;
import app.autocomplete.DateField;
import app.autocomplete.FormPanel;
import app.autocomplete.ListSelector;
import app.autocomplete.MandatoryCheckBox;
import app.autocomplete.RadioButtonGroupPanel;
import app.autocomplete.RangeTextField;

import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

/**
 * Vehicle, valrotix, sensor and NCM entry form for the calibration wizard. The analog flag from
 * FormPanel picks between three fixed range radio buttons and a free numeric range field. It also
 * decides whether mandatory presets apply (isPreset = !analog). Which fields and panels exist at
 * all depends on CalibrationSettings.isVisible at construction time.
 */
public class VehicleCalibrationPanel extends FormPanel implements ItemListener {

	private static final long serialVersionUID4 = -3335700303181769389L;

	/**
	 * The three fixed speed ranges behind the analog radio buttons. getMeasurementRange maps
	 * range1Button, range2Button and range3Button to 125, 140 and 180, and setMeasurementRange
	 * maps those numbers back to the buttons, so a value changed here changes both directions at
	 * once.
	 */
	private static final long RANGE_125 = 125L;
	private static final long RANGE_140 = 140L;
	private static final long RANGE_180 = 180L;

	private JLabel tachoNumberLabel = new JLabel();
	private JLabel tachoTypeLabel = new JLabel();
	private JLabel vehicleManufacturerLabel = new JLabel();
	private JLabel workingSheetLabel = new JLabel();
	private JLabel sensorManufacturerLabel = new JLabel();
	private JLabel sensorSerialLabel = new JLabel();
	private JLabel sensorApprovalLabel = new JLabel();
	private JLabel tachoApprovalLabel = new JLabel();
	private JLabel vehicleTypeLabel = new JLabel();
	private JLabel rangeVLabel = new JLabel();
	private JLabel speedUnitLabel = new JLabel();
	private JLabel vinLabel = new JLabel();
	private JLabel vrnLabel = new JLabel();
	private JLabel odometerBeforeLabel = new JLabel();
	private JLabel distanceUnitLabel = new JLabel();
	private JLabel serialNumberLabel = new JLabel();
	private JLabel grossWeightLabel = new JLabel();
	private JLabel immatriculationDateLabel = new JLabel();
	private JLabel vehicleType2Label = new JLabel();
	private JLabel methodLabel = new JLabel();
	private JLabel measurementRangeLabel = new JLabel();
	private JLabel ncmSerialLabel = new JLabel();
	private JLabel ncmValidationDateLabel = new JLabel();
	private JLabel ncmTypeLabel = new JLabel();

	/**
	 * The constructor registers this panel as item listener on the IMS, VRN-available, M1N1, 57d,
	 * 57b and mech TCO boxes, so changes on those reach itemStateChanged; hall, krypto, inductive
	 * and ADR get no listener here and change nothing else when toggled.
	 */
	private MandatoryCheckBox mechTcoCheckBox = new MandatoryCheckBox();
	private MandatoryCheckBox imsCheckBox = new MandatoryCheckBox();
	private MandatoryCheckBox m1n1CheckBox = new MandatoryCheckBox();
	private MandatoryCheckBox check57d = new MandatoryCheckBox();
	private MandatoryCheckBox check57b = new MandatoryCheckBox();
	private MandatoryCheckBox vrnAvailableCheckBox = new MandatoryCheckBox();
	private MandatoryCheckBox hallCheckBox = new MandatoryCheckBox();
	private MandatoryCheckBox kryptoCheckBox = new MandatoryCheckBox();
	private MandatoryCheckBox inductiveCheckBox = new MandatoryCheckBox();

	/**
	 * tachoTypeCombo and the two vehicle ListSelectors receive the constructor's preset lists as
	 * completion lists and an AutoCompleter each in initializeComponents, so their suggestions
	 * come from those shared lists.
	 */
	private RangeTextField tachoSerialField = new RangeTextField();
	private ListSelector tachoTypeCombo = new ListSelector();

	private RangeTextField vrnField = new RangeTextField();
	private ListSelector vehicleManufacturerCombo = new ListSelector();
	private ListSelector vehicleTypeCombo = new ListSelector();
	private RangeTextField sensorManufacturerField = new RangeTextField();
	private RangeTextField sensorManufacturingDateField = new RangeTextField();
	private RangeTextField sensorSerialField = new RangeTextField();
	private RangeTextField sensorApprovalField = new RangeTextField();
	private RangeTextField tachoApprovalField = new RangeTextField();
	private RangeTextField tachoBrandField = new RangeTextField();
	private RangeTextField tachoManufacturingDateField = new RangeTextField();
	private RangeTextField workingSheetField = new RangeTextField();
	/**
	 * tachoVField, vinField, both odometer fields, grossWeightField and measurementRangeField are
	 * replaced in initializeComponents by formatted instances; the plain objects from these
	 * initializers stay in use only if that replacement throws ParseException before reaching
	 * them.
	 */
	private RangeTextField tachoVField = new RangeTextField();
	private RangeTextField vinField = new RangeTextField();

	private RangeTextField serialNumberField = new RangeTextField();
	private RangeTextField grossWeightField = new RangeTextField();
	private RangeTextField odometerBeforeField = new RangeTextField();
	private RangeTextField odometerAfterField = new RangeTextField();
	private RangeTextField measurementRangeField = new RangeTextField();
	private RangeTextField ncmSerialField = new RangeTextField();
	private RangeTextField ncmTypeField = new RangeTextField();
	/**
	 * Both date fields are created with the UTC time zone rather than the JVM default, and the
	 * Date values their getters and setters exchange pass straight through these fields.
	 */
	private DateField ncmValidationDateField = new DateField(TimeZone.getTimeZone("UTC"));
	private DateField immatriculationDateField = new DateField(TimeZone.getTimeZone("UTC"));
	/**
	 * Non-editable choice list whose entries depend on which VEHICLE_TYPE2_* keys are visible. The
	 * index read by getVehicleType2Index is a position in that filtered list, so the same stored
	 * index can name a different entry under another configuration.
	 */
	private AutoCompleteComboBox vehicleType2Combo = new AutoCompleteComboBox();
	private MandatoryCheckBox adrCheckBox = new MandatoryCheckBox();
	/**
	 * Filled with the visible VEHICLE_METHODE_* entries in a fixed order; as with
	 * vehicleType2Combo, getMethodeIndex is a position in the filtered list, while getMethode
	 * returns the translated text that itemStateChanged compares against.
	 */
	private AutoCompleteComboBox methodCombo = new AutoCompleteComboBox();
	/**
	 * These buttons are shown in analog mode instead of measurementRangeField and are joined in
	 * measurementRangeGroup, so selecting one clears the others.
	 */
	private RadioButtonGroupPanel range1Button = new RadioButtonGroupPanel();
	private RadioButtonGroupPanel range2Button = new RadioButtonGroupPanel();
	private RadioButtonGroupPanel range3Button = new RadioButtonGroupPanel();

	/**
	 * Hold the list objects passed to the constructor, not copies: the save methods and the
	 * setVehicleManufacturer, setVehicleType and setTachoType setters append to them, so the
	 * caller sees each added entry. When a list is null those setters skip both adding and
	 * selecting.
	 */
	private ArrayList vehicleManufacturers;
	private ArrayList vehicleTypes;
	private ArrayList tachoTypes;
	
	/**
	 * Created with placeholder titles in initializeComponents and given translated titles in
	 * applyTranslations; they are null until initializeComponents runs.
	 */
	private TitledBorder calibrationBorder; 
	private TitledBorder vehicleBorder; 
	private TitledBorder sensorBorder; 
	private TitledBorder tachoBorder; 
	private TitledBorder ncmBorder; 

	/**
	 * Built once by the create*Panel methods. updatePanelLayout removes and re-adds valrotixPanel,
	 * sensorPanel and ncmPanel by reference, so these instances must stay the ones placed on the
	 * page.
	 */
	private JPanel calibrationPanel;
	private JPanel sensorPanel;
	private JPanel valrotixPanel;
	private JPanel vehiclePanel;
	private JPanel ncmPanel;
	
	/**
	 * Makes the three range buttons mutually exclusive; getMeasurementRange relies on that by
	 * testing them in order and stopping at the first selected one.
	 */
	private ButtonGroup measurementRangeGroup = new ButtonGroup();

	/**
	 * Written only by the analog branch of getMeasurementRange, which then returns it; no other
	 * member of this class reads it.
	 */
	private long currentSpeedRange = 0;
	/**
	 * Set by the method combo handler: true only after the two-year inspection entry is chosen
	 * under a GB default locale, and the same value is pushed into CalibrationSettings as the
	 * visibility of PAGE_DEVICECAL.
	 */
	private boolean twoYearInspection = false;

	/**
	 * Receives the superclass translator, the three shared preset lists and the analog flag; the
	 * lists become fields before initializeComponents, which hands them to the selectors as
	 * completion lists.
	 */
	public VehicleCalibrationPanel(ResourceTranslator translation,
			ArrayList vehicleManufacturersPreset, ArrayList vehicleTypesPreset,
			ArrayList tachoTypesPreset, boolean isAnalog) {
		// The superclass stores the translator and the analog flag, which initializeComponents and
		// applyTranslations both read, so this call has to come first.
		super(translation, isAnalog);
		vehicleManufacturers = vehicleManufacturersPreset;
		vehicleTypes = vehicleTypesPreset;
		tachoTypes = tachoTypesPreset;
		// initializeComponents must run before applyTranslations, because applyTranslations sets
		// titles on the TitledBorder fields that initializeComponents creates; in the reverse
		// order those calls would throw NullPointerException.
		initializeComponents();
		applyTranslations();
	}

	/**
	 * Trims the typed or chosen manufacturer and appends it to the shared list when it is
	 * non-empty and not yet present, then returns that same list. Example: selecting " ACME " adds
	 * "ACME" once; a second call finds it and adds nothing. Only the list is extended here, not
	 * the selector's entries.
	 */
	public ArrayList saveVehicleManufacturer() {
		String text = vehicleManufacturerCombo.getSelectedValue().trim();
		if (!vehicleManufacturers.contains(text) && !text.isEmpty()) {
			vehicleManufacturers.add(text);
		}
		return vehicleManufacturers;
	}

	/**
	 * Same rule as saveVehicleManufacturer, applied to vehicleTypeCombo and the shared vehicle
	 * type list.
	 */
	public ArrayList saveVehicleType() {
		String text = vehicleTypeCombo.getSelectedValue().trim();
		if (!vehicleTypes.contains(text) && !text.isEmpty()) {
			vehicleTypes.add(text);
		}
		return vehicleTypes;
	}

	/**
	 * Same rule as saveVehicleManufacturer, applied to tachoTypeCombo and the shared tacho type
	 * list.
	 */
	public ArrayList saveTachoType() {
		String text = tachoTypeCombo.getSelectedValue().trim();
		if (!tachoTypes.contains(text) && !text.isEmpty()) {
			tachoTypes.add(text);
		}
		return tachoTypes;
	}

	public boolean isImsSelected() {
		return imsCheckBox.isSelected();
	}

	public void setImsSelected(boolean index) {
		imsCheckBox.setSelected(index);
	}

	public boolean isM1n1Selected() {
		return m1n1CheckBox.isSelected();
	}

	public void setM1n1Selected(boolean index) {
		m1n1CheckBox.setSelected(index);
	}

	public boolean is57bSelected() {
		return check57b.isSelected();
	}

	public void set57bSelected(boolean index) {
		check57b.setSelected(index);
	}

	public boolean is57dSelected() {
		return check57d.isSelected();
	}

	public void set57dSelected(boolean index) {
		check57d.setSelected(index);
	}

	/**
	 * True only for 57b unchecked and 57d checked; the other three combinations give false.
	 * updateTachoFieldsEnabled uses this to drop the tacho fields' mandatory preset.
	 */
	public boolean isOnly57dSelected() {
		return !is57bSelected() && is57dSelected();
	}

	/**
	 * Returns true when vrnAvailableCheckBox is unchecked.
	 */
	public boolean isVrnNotAvailable() {
		return !vrnAvailableCheckBox.isSelected();
	}

	/**
	 * Checks the box for available == false and unchecks it for available == true, then enables
	 * vrnField and vrnLabel only while the box is unchecked.
	 */
	public void setVrnAvailable(boolean available) {
		vrnAvailableCheckBox.setSelected(!available);
		// The enabled state is set here as well as in itemStateChanged because setSelected with
		// the box's current state fires no ItemEvent, and the field would otherwise keep whatever
		// enabled state it had.
		if (vrnAvailableCheckBox.isSelected()) {
			vrnField.setEnabled(false);
			vrnLabel.setEnabled(false);
		} else {
			vrnField.setEnabled(true);
			vrnLabel.setEnabled(true);
		}
		vrnField.refresh();
	}

	public String getWorkingSheetNumber() {
		return workingSheetField.getText();
	}

	public void setWorkingSheetNumber(String workingSheetNumber) {
		workingSheetField.setText(workingSheetNumber);
	}

	public String getSerialNumber() {
		return serialNumberField.getText();
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumberField.setText(serialNumber);
	}

	/**
	 * Returns -1 for an empty or blank field. Non-blank text is parsed without trimming, so
	 * content that is not a plain number makes Long.parseLong throw NumberFormatException.
	 */
	public long getOdometerAfter() {
		if (odometerAfterField.getText().trim().length() > 0) {
			return Long.parseLong(odometerAfterField.getText());
		} else {
			return -1;
		}
	}

	/**
	 * Writes only values from 0 to 16777214; negatives, including the -1 that getOdometerAfter
	 * returns for an empty field, and larger values clear the field. Example:
	 * setOdometerAfter(getOdometerAfter()) on an empty field leaves it empty.
	 */
	public void setOdometerAfter(long odometer) {
		if (odometer >= 0L && odometer < 16777215L) {
			odometerAfterField.setText(Long.toString(odometer));
		} else {
			odometerAfterField.setText("");
		}
	}

	/**
	 * Same contract as getOdometerAfter: -1 for blank text, Long.parseLong on the untrimmed text
	 * otherwise.
	 */
	public long getOdometerBefore() {
		if (odometerBeforeField.getText().trim().length() > 0) {
			return Long.parseLong(odometerBeforeField.getText());
		} else {
			return -1;
		}
	}

	/**
	 * Same bounds as setOdometerAfter; out-of-range values clear the field instead of being
	 * clamped.
	 */
	public void setOdometerBefore(long odometer) {
		if (odometer >= 0L && odometer < 16777215L) {
			odometerBeforeField.setText(Long.toString(odometer));
		} else {
			odometerBeforeField.setText("");
		}
	}

	/**
	 * Turns a null text into an empty string so callers can compare or store it without a null
	 * check; the other string getters with this shape behave the same, while
	 * getWorkingSheetNumber, getSerialNumber and the NCM getters return the field text as it is.
	 */
	public String getSensorManufacturer() {
		String text = sensorManufacturerField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setSensorManufacturer(String manufacturer) {
		sensorManufacturerField.setText(manufacturer);
	}

	public String getSensorManufacturingDate() {
		String text = sensorManufacturingDateField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setSensorManufacturingDate(String date) {
		sensorManufacturingDateField.setText(date);
	}

	public String getSensorSerial() {
		String text = sensorSerialField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setSensorSerial(String sensorSerial) {
		sensorSerialField.setText(sensorSerial);
	}

	public String getSensorApprovalNo() {
		String text = sensorApprovalField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setSensorApprovalNo(String sensorApprovalNo) {
		sensorApprovalField.setText(sensorApprovalNo);
	}

	public boolean isHallSelected() {
		return hallCheckBox.isSelected();
	}

	public void setHallSelected(boolean index) {
		hallCheckBox.setSelected(index);
	}

	public boolean isKryptoSelected() {
		return kryptoCheckBox.isSelected();
	}

	public void setKryptoSelected(boolean index) {
		kryptoCheckBox.setSelected(index);
	}

	public boolean isInductiveSelected() {
		return inductiveCheckBox.isSelected();
	}

	public void setInductiveSelected(boolean index) {
		inductiveCheckBox.setSelected(index);
	}

	/**
	 * Returns -1 for blank text, the same empty marker used by the odometer getters and by
	 * setTachoV in reverse.
	 */
	public long getTachoV() {
		if (tachoVField.getText().trim().length() > 0) {
			return Long.parseLong(tachoVField.getText());
		} else {
			return -1;
		}
	}

	/**
	 * Any negative value clears the field. There is no upper bound here, while
	 * initializeComponents gave tachoVField the range 0 to 999.
	 */
	public void setTachoV(long speedRange) {
		if (speedRange < 0L) {
			tachoVField.setText("");
		} else {
			tachoVField.setText(Long.toString(speedRange));
		}
	}

	public String getTachoApprovalNo() {
		String text = tachoApprovalField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setTachoApprovalNo(String approvalNo) {
		tachoApprovalField.setText(approvalNo);
	}

	public String getTachoBrand() {
		String text = tachoBrandField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setTachoBrand(String brand) {
		tachoBrandField.setText(brand);
	}

	public String getTachoManufacturingDate() {
		String text = tachoManufacturingDateField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setTachoManufacturingDate(String tachoManufacturingDate) {
		tachoManufacturingDateField.setText(tachoManufacturingDate);
	}

	public String getTachoSerialNo() {
		String text = tachoSerialField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setTachoSerialNo(String appNummer) {
		tachoSerialField.setText(appNummer);
	}

	/**
	 * Reads the selector's current value, which may be typed text not yet in the shared list;
	 * saveTachoType is what stores such text.
	 */
	public String getTachoType() {
		String text = tachoTypeCombo.getSelectedValue();
		if (text == null) {
			text = "";
		}
		return text;
	}

	/**
	 * Appends an unknown non-empty type to both the shared list and the selector before selecting
	 * it, so the selection always has a matching entry. A null argument reaches isEmpty and throws
	 * NullPointerException unless the list already contains null.
	 */
	public void setTachoType(String tachoType) {
		if (tachoTypes != null) {
			if (!tachoTypes.contains(tachoType) && !tachoType.isEmpty()) {
				tachoTypes.add(tachoType);
				tachoTypeCombo.addValue(tachoType);
			}
			tachoTypeCombo.setSelectedItem(tachoType);
		}
	}

	public void setMechTcoSelected(boolean mechTco) {
		mechTcoCheckBox.setSelected(mechTco);
	}

	public boolean isMechTcoSelected() {
		return mechTcoCheckBox.isSelected();
	}

	public String getVehicleManufacturer() {
		String text = vehicleManufacturerCombo.getSelectedValue();
		if (text == null) {
			text = "";
		}
		return text;
	}

	/**
	 * Same add-then-select rule as setTachoType, on the manufacturer list and selector.
	 */
	public void setVehicleManufacturer(String vehicleManufacturer) {
		if (vehicleManufacturers != null) {
			if (!vehicleManufacturers.contains(vehicleManufacturer)
					&& !vehicleManufacturer.isEmpty()) {
				vehicleManufacturers.add(vehicleManufacturer);
				vehicleManufacturerCombo.addValue(vehicleManufacturer);
			}
			vehicleManufacturerCombo.setSelectedItem(vehicleManufacturer);
		}
	}

	public String getVehicleType() {
		String text = vehicleTypeCombo.getSelectedValue();
		if (text == null) {
			text = "";
		}
		return text;
	}

	/**
	 * Same add-then-select rule as setTachoType, on the vehicle type list and selector.
	 */
	public void setVehicleType(String vehicleType) {
		if (vehicleTypes != null) {
			if (!vehicleTypes.contains(vehicleType) && !vehicleType.isEmpty()) {
				vehicleTypes.add(vehicleType);
				vehicleTypeCombo.addValue(vehicleType);
			}
			vehicleTypeCombo.setSelectedItem(vehicleType);
		}
	}

	public String getVin() {
		String text = vinField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public void setVin(String vin) {
		vinField.setText(vin);
	}

	public String getVrn() {
		String text = vrnField.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	/**
	 * Re-applies the enabled state from vrnAvailableCheckBox after writing the text, so a loaded
	 * VRN stays greyed out while the box is checked.
	 */
	public void setVrn(String vrn) {
		vrnField.setText(vrn);
		if (vrnAvailableCheckBox.isSelected()) {
			vrnField.setEnabled(false);
			vrnLabel.setEnabled(false);
		} else {
			vrnField.setEnabled(true);
			vrnLabel.setEnabled(true);
		}
		vrnField.refresh();
	}

	/**
	 * Returns -1 for blank text; otherwise the superclass helper parseDoubleValue turns the field
	 * into a number.
	 */
	public double getVehicleGrossWeight() {
		if (grossWeightField.getText().trim().length() > 0) {
			return parseDoubleValue(grossWeightField);
		} else {
			return -1;
		}
	}

	/**
	 * Any value above -1 is stored through setValue, so -0.5 would be written while -1 and below
	 * clear the field; -1 from the getter therefore round-trips to an empty field.
	 */
	public void setVehicleGrossWeight(double vehicleGrossWeight) {
		if (vehicleGrossWeight > -1) {
			grossWeightField.setValue(vehicleGrossWeight);
		} else {
			grossWeightField.setText("");
		}
	}

	public Date getImmatriculationDate() {
		return immatriculationDateField.getDate();
	}

	public void setImmatriculationDate(Date date) {
		immatriculationDateField.setDate(date);
	}

	/**
	 * The int index from the combo is widened to long; it is a position among the entries added
	 * for the visible VEHICLE_TYPE2_* keys.
	 */
	public long getVehicleType2Index() {
		return vehicleType2Combo.getSelectedIndex();
	}

	/**
	 * Negative indices and an empty combo leave the selection unchanged; otherwise the long is
	 * narrowed to int before selection.
	 */
	public void setVehicleType2Index(long index) {
		if (index >= 0 && vehicleType2Combo.getItemCount() > 0)
			vehicleType2Combo.setSelectedIndex((int) index);
	}

	public boolean isAdrSelected() {
		return adrCheckBox.isSelected();
	}

	public void setAdrSelected(boolean adr) {
		adrCheckBox.setSelected(adr);
	}

	/**
	 * Returns an empty string when no method entry was added, because the visible
	 * VEHICLE_METHODE_* keys produced none; otherwise the selected entry's translated text.
	 */
	public String getMethode() {
		String ret = "";
		if (methodCombo.getItemCount() > 0) {
			ret = methodCombo.getSelectedItem().toString();
		}
		return ret;
	}

	/**
	 * Selection is by translated text, so the argument must equal one of the strings added in
	 * initializeComponents.
	 */
	public void setMethode(String methode) {
		methodCombo.setSelectedItem(methode);
	}

	/**
	 * -1 when the combo has no entries, otherwise the selected position in the filtered method
	 * list.
	 */
	public int getMethodeIndex() {
		int ret = -1;
		if (methodCombo.getItemCount() > 0) {
			ret = methodCombo.getSelectedIndex();
		}
		return ret;
	}

	/**
	 * In analog mode the buttons are tested in order and the last case is a fallback: with range1
	 * and range2 unselected the result is 180 even if range3 is unselected too. In digital mode
	 * blank text gives -1 and other text is parsed untrimmed.
	 */
	public long getMeasurementRange() {
		if (analog) {
			if (range1Button.isSelected()) {
				currentSpeedRange = RANGE_125;
			} else if (range2Button.isSelected()) {
				currentSpeedRange = RANGE_140;
			} else {
				currentSpeedRange = RANGE_180;
			}
			return currentSpeedRange;
		} else {
			if (measurementRangeField.getText().trim().length() > 0) {
				return Long.parseLong(measurementRangeField.getText());
			} else {
				return -1;
			}
		}
	}

	/**
	 * Analog mode selects the button for 125, 140 or 180 and ignores other values, leaving the
	 * current selection in place; digital mode writes the number, clearing the field for
	 * negatives.
	 */
	public void setMeasurementRange(long speedRange) {
		if (analog) {
			switch ((int) speedRange) {
			case (int) RANGE_125:
				range1Button.setSelected(true);
				break;
			case (int) RANGE_140:
				range2Button.setSelected(true);
				break;
			case (int) RANGE_180:
				range3Button.setSelected(true);
				break;
			default:
				break;
			}
		} else {
			if (speedRange < 0L) {
				measurementRangeField.setText("");
			} else {
				measurementRangeField.setText(Long.toString(speedRange));
			}
		}
	}

	/**
	 * Returns the raw field text without the null-to-empty conversion used by the sensor and tacho
	 * getters.
	 */
	public String getNcmSerialNo() {
		return ncmSerialField.getText();
	}

	public void setNcmSerialNo(String ncmSerialNo) {
		ncmSerialField.setText(ncmSerialNo);
	}

	public Date getNcmValidationDate() {
		return ncmValidationDateField.getDate();
	}

	public void setNcmValidationDate(Date date) {
		ncmValidationDateField.setDate(date);
	}

	public String getNcmType() {
		return ncmTypeField.getText();
	}

	public void setNcmType(String ncmType) {
		ncmTypeField.setText(ncmType);
	}
	
	/**
	 * Called with true, removes the tacho, sensor and NCM panels from this form; with false, adds
	 * them back where their visibility keys allow, using the same grid rows 2, 3 and 4 as
	 * initializeComponents so they return to their places above the fill panel.
	 */
	public void updatePanelLayout(boolean is57d) {
		//create insets
		Insets insets = new Insets(2, 4, 2, 4);
		if (is57d) {
			// 57d selected -> hide tacho, sensor and NCM panels
			remove(valrotixPanel);
			remove(sensorPanel);
			remove(ncmPanel);
			revalidate();
		} else {
			// restore original layout
			if (CalibrationSettings.isVisible(ReportKey.PANEL_VEHICLE_TACHO)) {
				add(valrotixPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(ReportKey.PANEL_VEHICLE_SENSOR)) {
				add(sensorPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(ReportKey.PANEL_VEHICLE_NCM)) {
				add(ncmPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			revalidate();			
		}
	}

	/**
	 * Reflects the last method selection handled under a GB locale; false until such a selection
	 * happens.
	 */
	public boolean isTwoYearInspection() {
		return twoYearInspection;
	}
	
	/**
	 * @return the ncmPanel
	 */
	public JPanel getNcmPanel() {
		return ncmPanel;
	}

	/**
	 * Replaces the placeholder border titles and sets every label, checkbox and radio text; it
	 * does not touch the combo entries, which initializeComponents already filled with translated
	 * strings.
	 */
	private void applyTranslations() {
		// This bundle translator is separate from the inherited translation field; the combo
		// entries, and the strings itemStateChanged compares them with, come from the inherited
		// one.
		ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
		calibrationBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_CALIBRATION"));
		vehicleBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_VEHICLE"));
		tachoBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TACHO"));
		sensorBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_SENSOR"));
		ncmBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_NCM"));
		mechTcoCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_MECH_TCO"));
		imsCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_IMS"));
		m1n1CheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_M1N1"));
		check57d.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_57D"));
		check57b.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_57B"));
		vrnAvailableCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VRN_AVAILABLE"));
		vinLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VIN"));
		vrnLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VRN"));
		vehicleManufacturerLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_MANUFACTURER_TYPE"));
		vehicleTypeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE"));
		workingSheetLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_WORKING_SHEET_NO"));
		tachoTypeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHO_TYPE"));
		tachoNumberLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHO_NUMBER"));
		odometerBeforeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_ODOMETER_BEFORE"));
        // The speed range label takes a different key for analog and digital forms, matching the
        // different controls createVehiclePanel places for the measurement range.
        if (analog) {
    		rangeVLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_RANGE_V_ANALOG"));        	
        } else {
    		rangeVLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_RANGE_V_DIGITAL"));        	
        }
		distanceUnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_UNIT_DISTANCE_KM"));
		speedUnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_UNIT_SPEED_KMH"));
		sensorSerialLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORSERIAL"));
		sensorManufacturerLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORMANUFACTURER"));
		sensorApprovalLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORAPPROVALNO"));
		tachoApprovalLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHOAPPROVALNO"));
		hallCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_HALL"));
		kryptoCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_KRYPTO"));
		inductiveCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_INDUKTIVE"));
		serialNumberLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_SERIAL_NUMBER"));
		grossWeightLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_GROSS_WEIGHT"));
		immatriculationDateLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_IMMATRICULATION_DATE"));
		vehicleType2Label.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2"));
		adrCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_ADR"));
		methodLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE"));
		measurementRangeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_MEASUREMENT_RANGE"));
		range1Button.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_V1"));
		range2Button.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_V2"));
		range3Button.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_V3"));
		ncmSerialLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_NCM_SERIAL_NO"));
		ncmValidationDateLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_NCM_VALIDATION_DATE"));
		ncmTypeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_NCM_TYPE"));
	}

	/**
	 * Builds everything in a fixed order: borders, layout, completion lists, formatted fields,
	 * listeners, defaults, mandatory presets, length limits, the vehicle type choice list, the
	 * sub-panels and finally the method choice list. Fields must be replaced before they are
	 * configured and placed, or the configured objects would not be the ones shown.
	 */
	private void initializeComponents() {
		calibrationBorder = new TitledBorder("MOD_CAL_TITLE_CALIBRATION");
		vehicleBorder = new TitledBorder("MOD_CAL_TITLE_VEHICLE");
		tachoBorder = new TitledBorder("MOD_CAL_TITLE_TACHO");
		sensorBorder = new TitledBorder("MOD_CAL_TITLE_SENSOR");
		ncmBorder = new TitledBorder("MOD_CAL_TITLE_NCM");

		// The page is a one-column GridBagLayout; each sub-panel takes its own row and the fill
		// panel takes the last row.
		setLayout(new GridBagLayout());
		setOpaque(true);

		// Each selector's text field gets an AutoCompleter built from it; the instances are not
		// kept, so they live only through what they attach to the text field.
		vehicleManufacturerCombo.setCompletionList(vehicleManufacturers);
		new AutoCompleter(vehicleManufacturerCombo.getTextField(), 25);
		vehicleTypeCombo.setCompletionList(vehicleTypes);
		new AutoCompleter(vehicleTypeCombo.getTextField(), 25);
		tachoTypeCombo.setCompletionList(tachoTypes);
		new AutoCompleter(tachoTypeCombo.getTextField(), 25);
		// set up masked and numeric text fields
		try {
			// A 17-position mask where each position accepts only the listed letters, digits,
			// hyphen and space; the masked field replaces the plain vinField.
			MaskFormatter maskFormatter = new MaskFormatter("*****************");
			maskFormatter
					.setValidCharacters("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ- ");
			vinField = new RangeTextField(maskFormatter);
			// odometer is limited to 8 digits
			odometerBeforeField = new RangeTextField(createNumberFormat(1, 8,
					0, 0));
			odometerBeforeField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(99999999L));
			odometerAfterField = new RangeTextField(createNumberFormat(1, 8, 0,
					0));
			odometerAfterField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(99999999L));
			tachoVField = new RangeTextField(createNumberFormat(1, 3, 0, 0));
			tachoVField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(999L));
			grossWeightField = new RangeTextField(createNumberFormat(1, 5, 1, 1));
			grossWeightField.setRangeAndValidate(Double.valueOf(0.0), Double.valueOf(99999.9));
			measurementRangeField = new RangeTextField(createNumberFormat(1, 3, 0, 0));
			measurementRangeField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(999L));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		//create buttongroup
		measurementRangeGroup.add(range1Button);
		measurementRangeGroup.add(range2Button);
		measurementRangeGroup.add(range3Button);
		
		// Listeners are registered before the defaults below are applied, so a default that
		// changes a box's state already runs itemStateChanged during construction.
		imsCheckBox.addItemListener(this);
		vrnAvailableCheckBox.addItemListener(this);
		m1n1CheckBox.addItemListener(this);
		check57d.addItemListener(this);
		check57b.addItemListener(this);
		mechTcoCheckBox.addItemListener(this);

		// set default values
		vrnAvailableCheckBox.setSelected(false);
		// If this changes the state it fires EVENT_57B_CHECKING_ENABLED and calls
		// updateTachoFieldsEnabled during construction; the tacho presets that sets are then
		// overwritten by the setMandatoryPreset calls further down.
		check57b.setSelected(true);
		range1Button.setSelected(true);
		// set mandatory preset
		boolean isPreset = !analog;
		vrnField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_VRN), isPreset);
		vinField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_VIN), isPreset);
		tachoTypeCombo.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_TACHO_TYPE), isPreset);
		tachoSerialField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_TACHO_SERIAL_NO), isPreset);
		tachoVField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_TACHO_V), isPreset);
		odometerBeforeField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.VEHICLE_TACHO_ODOMETER_BEFORE),
						isPreset);
		// Fields given false as second argument, like odometerAfterField here, ignore the analog
		// mode, while those given isPreset follow it. updateTachoFieldsEnabled later re-presets
		// six tacho fields with !analog, which equals isPreset.
		odometerAfterField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.VEHICLE_TACHO_ODOMETER_AFTER),
						false);
		tachoBrandField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_TACHO_BRAND), isPreset);
		vehicleManufacturerCombo
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.VEHICLE_MANUFACTURER),
						false);
		vehicleTypeCombo.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_TYPE), false);
		sensorSerialField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_SENSOR_SERIAL_NO), isPreset);
		sensorManufacturerField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.VEHICLE_SENSOR_MANUFACTURER),
						isPreset);
		sensorManufacturingDateField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.VEHICLE_SENSOR_MANUFACTURING_DATE),
						isPreset);
		sensorApprovalField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.VEHICLE_SENSOR_APPROVAL_NO),
						isPreset);
		// Checkboxes are set up through configure with the same two arguments as the text fields,
		// the configuration flag and the preset flag.
		hallCheckBox.configure(CalibrationSettings.isMandatory(ReportKey.VEHICLE_SENSOR_HALL), isPreset);
		kryptoCheckBox.configure(CalibrationSettings.isMandatory(ReportKey.VEHICLE_SENSOR_KRYPTO), isPreset);
		inductiveCheckBox.configure(CalibrationSettings.isMandatory(ReportKey.VEHICLE_SENSOR_INDUKTIVE), isPreset);
		tachoManufacturingDateField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.VEHICLE_TACHO_MANUFACTURING_DATE),
						isPreset);
		workingSheetField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_WORKING_SHEET_NUMBER), isPreset);
		serialNumberField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_SERIAL_NUMBER), false);
		mechTcoCheckBox.configure(CalibrationSettings.isMandatory(
				ReportKey.VEHICLE_TACHO_MECH), false);
		imsCheckBox.configure(CalibrationSettings.isMandatory(
				ReportKey.VEHICLE_IMS), false);
		m1n1CheckBox.configure(CalibrationSettings.isMandatory(
				ReportKey.VEHICLE_M1N1), false);
		check57d.configure(CalibrationSettings.isMandatory(
				ReportKey.VEHICLE_57D_CHECK), false);
		check57b.configure(CalibrationSettings.isMandatory(
				ReportKey.VEHICLE_57B_CHECK), false);
		vrnAvailableCheckBox.configure(CalibrationSettings.isMandatory(
				ReportKey.VEHICLE_VRN_AVAILABLE), false);
		grossWeightField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_GROSS_WEIGHT), false);
		immatriculationDateField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.VEHICLE_IMMATRICULATION_DATE),
						false);
		adrCheckBox.configure(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_ADR), false);
		measurementRangeField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_MEASUREMENT_RANGE), isPreset);
		// All three radio buttons read the single VEHICLE_MEASUREMENT_RANGE key, as does
		// measurementRangeField in digital mode.
		range1Button.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_MEASUREMENT_RANGE), false);
		range2Button.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_MEASUREMENT_RANGE), false);
		range2Button.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_MEASUREMENT_RANGE), false);
		ncmSerialField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_NCM_SERIAL_NO), false);
		ncmValidationDateField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_NCM_VALIDATION_DATE), false);
		ncmTypeField.setMandatoryPreset(CalibrationSettings
				.isMandatory(ReportKey.VEHICLE_NCM_TYPE), false);
		// With isPreset equal to !analog, the VIN field is editable only on analog forms.
		vinField.setEnabled(!isPreset);
		// set max char length
		vrnField.setDocument(new LengthLimitedDocument(13));
		workingSheetField.setDocument(new LengthLimitedDocument(15));
		serialNumberField.setDocument(new LengthLimitedDocument(10));
		sensorManufacturerField.setDocument(new LengthLimitedDocument(40));
		sensorManufacturingDateField.setDocument(new LengthLimitedDocument(15));
		sensorSerialField.setDocument(new LengthLimitedDocument(25));
		tachoBrandField.setDocument(new LengthLimitedDocument(40));
		tachoManufacturingDateField.setDocument(new LengthLimitedDocument(15));
		tachoSerialField.setDocument(new LengthLimitedDocument(17));
		// The odometer and tacho speed limits match the ranges set above: 8 characters hold
		// 99999999 and 3 characters hold 999.
		odometerBeforeField.setDocument(new LengthLimitedDocument(8));
		odometerAfterField.setDocument(new LengthLimitedDocument(8));
		tachoVField.setDocument(new LengthLimitedDocument(3));
		sensorApprovalField.setDocument(new LengthLimitedDocument(30));
		tachoApprovalField.setDocument(new LengthLimitedDocument(30));
		grossWeightField.setDocument(new LengthLimitedDocument(5));
		ncmSerialField.setDocument(new LengthLimitedDocument(16));
		ncmTypeField.setDocument(new LengthLimitedDocument(16));

		// preset the vehicle type2/ situation combobox
		vehicleType2Combo.setEditable(false);
		// The listener is added before the entries; if the combo's model selects the first added
		// entry, as Swing's default model does, the vehicle type handler runs during construction.
		vehicleType2Combo.addItemListener(this);
		// Entries are added in this fixed order and only for visible keys, which fixes what each
		// index returned by getVehicleType2Index means.
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TYPE2_BUS)) {
			vehicleType2Combo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_BUS"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TYPE2_TRUCK)) {
			vehicleType2Combo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_TRUCK"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TYPE2_CABINE)) {
			vehicleType2Combo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_CABINE"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TYPE2_GOODS)) {
			vehicleType2Combo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_GOODS"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TYPE2_PASSANGER)) {
			vehicleType2Combo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_PASSANGER"));
		}
		//make odometer fields visible as default
		odometerBeforeField.setVisible(true);
		odometerAfterField.setVisible(true);
		odometerBeforeLabel.setVisible(true);
		distanceUnitLabel.setVisible(true);
		// This visible and enabled odometer state is what the two-year branch of itemStateChanged
		// restores and the other method branches clear.
		odometerBeforeField.setEnabled(true);
		odometerAfterField.setEnabled(true);
		odometerBeforeLabel.setEnabled(true);
		distanceUnitLabel.setEnabled(true);
		//create insets
		Insets insets = new Insets(2, 4, 2, 4);
		//create a panel for filling the space between entry fields and all other elements in the page
		JPanel panelFill = new JPanel();
		panelFill.setOpaque(true);
		
		//create all build in panels
		calibrationPanel = createCalibrationPanel();
		vehiclePanel = createVehiclePanel();
		valrotixPanel = createValrotixPanel();
		sensorPanel = createSensorPanel();
		ncmPanel = createNcmPanel();
		
		//for default add panels to the page and add a fill panel, so all objects are on top of the page
		//place calibration panel on page if visible
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_METHODE)) {
			// Rows 0 to 4 are fixed even when a panel is hidden; GridBagLayout gives a row without
			// components no height, so hidden panels leave no gap.
			add(calibrationPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		//place vehicle panel on page if visible
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_VEHICLE)) {
			add(vehiclePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		//place valrotix panel on page if visible
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_TACHO)) {
			add(valrotixPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		//place sensor panel on page if visible
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_SENSOR)) {
			add(sensorPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_NCM)) {
			add(ncmPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		//place panelFill on page
		add(panelFill, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				insets, 0, 0));

		// The listener is added before the entries, so an automatic first selection during addItem
		// can run the method handler while the form is still being built.
		methodCombo.setEditable(false);
		methodCombo.addItemListener(this);
		// Entries follow this fixed order and only for visible keys; itemStateChanged matches them
		// by translated text, so each key used here must match the one it compares with there.
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE_6YEAR)) {
			methodCombo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE_2YEAR)) {
			methodCombo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE_MINOR_WORK)) {
			methodCombo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE_INITCALIBR)) {
			methodCombo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INITCALIBR"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE_RECALIBR)) {
			methodCombo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_RECALIBR"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE_INSTALLATION)) {
			methodCombo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INSTALLATION"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE_2YEAR_RECALIBR)) {
			methodCombo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR_RECALIBR"));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE_INTERVENTION)) {
			methodCombo
					.addItem(translation
							.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INTERVENTION"));
		}
	}
	
	/**
	 * Places the visible IMS, M1N1, 57b and 57d boxes side by side in row 0, then the method label
	 * and combo in the next row.
	 */
	private JPanel createCalibrationPanel() {
		//create insets
		Insets insets = new Insets(2, 4, 2, 4);

		//create calibration panel and add items
		JPanel pnlCalibration = new JPanel(new GridBagLayout());
		pnlCalibration.setBorder(calibrationBorder);
		pnlCalibration.setOpaque(true);
		int rowCount = 0;
		int colCount = 0;
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_IMS)) {
			// colCount advances only for a placed box, so visible boxes pack to the left. Example:
			// with IMS hidden, M1N1 lands in column 0 and 57b in column 1.
			pnlCalibration.add(imsCheckBox, new GridBagConstraints(colCount++, rowCount, 1,
					1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_M1N1)) {
			pnlCalibration.add(m1n1CheckBox, new GridBagConstraints(colCount++, rowCount, 1,
					1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_57B_CHECK)) {
			pnlCalibration.add(check57b, new GridBagConstraints(colCount++, rowCount, 1, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_57D_CHECK)) {
			pnlCalibration.add(check57d, new GridBagConstraints(colCount++, rowCount, 1, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		// Advanced unconditionally, so the method row is row 1 even when no checkbox is visible;
		// the empty row 0 then takes no height.
		rowCount++;
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_METHODE)) {
			pnlCalibration.add(methodLabel, new GridBagConstraints(0, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			// The combo spans columns 1 to 3 so it stretches under the checkboxes to its right.
			pnlCalibration.add(methodCombo, new GridBagConstraints(1, rowCount, 3, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		return pnlCalibration;
	}

	/**
	 * Lays out the sensor rows: serial number with manufacturing date, manufacturer, approval
	 * number, then a row of sensor type boxes.
	 */
	private JPanel createSensorPanel() {
		//create insets
		Insets insets = new Insets(2, 4, 2, 4);

		//create sensor panel and add items
		JPanel pnlSensor = new JPanel(new GridBagLayout());
		pnlSensor.setBorder(sensorBorder);
		pnlSensor.setOpaque(true);
		int rowCount = 0;
		// The serial label is shared by two fields, so it appears if either is visible; the fields
		// keep fixed columns 1 and 2, so a hidden serial field leaves column 1 empty.
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_SENSOR_SERIAL_NO) 
				|| CalibrationSettings
				.isVisible(ReportKey.VEHICLE_SENSOR_MANUFACTURING_DATE)) {
			pnlSensor.add(sensorSerialLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_SERIAL_NO)) {
				pnlSensor.add(sensorSerialField, new GridBagConstraints(1, rowCount, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_MANUFACTURING_DATE)) {
				pnlSensor.add(sensorManufacturingDateField, new GridBagConstraints(2, rowCount,
						1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_SENSOR_MANUFACTURER)) {
			pnlSensor.add(sensorManufacturerLabel, new GridBagConstraints(0, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlSensor.add(sensorManufacturerField, new GridBagConstraints(1, rowCount, 2, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_SENSOR_APPROVAL_NO)) {
			pnlSensor.add(sensorApprovalLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlSensor.add(sensorApprovalField, new GridBagConstraints(1, rowCount, 2, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		// The sensor type boxes are packed left the same way as the calibration checkboxes.
		int colCount = 0;
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_SENSOR_HALL)) {
			pnlSensor.add(hallCheckBox, new GridBagConstraints(colCount++, rowCount, 1, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_SENSOR_KRYPTO)) {
			pnlSensor.add(kryptoCheckBox, new GridBagConstraints(colCount++, rowCount, 1, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_SENSOR_INDUKTIVE)) {
			pnlSensor.add(inductiveCheckBox, new GridBagConstraints(colCount++, rowCount, 1,
					1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		rowCount++;
		return pnlSensor;
	}

	/**
	 * Stacks the NCM type, serial number and validation date rows, each label in column 0 and its
	 * field in column 1, skipping invisible ones without leaving gaps.
	 */
	private JPanel createNcmPanel() {
		//create insets
		Insets insets = new Insets(2, 4, 2, 4);

		//create NCM panel and add items
		JPanel pnlSensor = new JPanel(new GridBagLayout());
		pnlSensor.setBorder(ncmBorder);
		pnlSensor.setOpaque(true);
		int rowCount = 0;
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_NCM_TYPE)) {
			pnlSensor.add(ncmTypeLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlSensor.add(ncmTypeField, new GridBagConstraints(1, rowCount, 1, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_NCM_SERIAL_NO)) {
			pnlSensor.add(ncmSerialLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlSensor.add(ncmSerialField, new GridBagConstraints(1, rowCount, 1, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_NCM_VALIDATION_DATE)) {
			pnlSensor.add(ncmValidationDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlSensor.add(ncmValidationDateField, new GridBagConstraints(1, rowCount, 1, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		return pnlSensor;
	}

	/**
	 * Lays out the tacho rows: mech TCO box, type with brand, serial with manufacturing date,
	 * odometers before and after, speed range and approval number; row numbers advance only for
	 * emitted rows.
	 */
	private JPanel createValrotixPanel() {
		//create insets
		Insets insets = new Insets(2, 4, 2, 4);

		//create items
		JPanel pnlValrotix = new JPanel(new GridBagLayout());
		pnlValrotix.setBorder(tachoBorder);
		pnlValrotix.setOpaque(true);
		int rowCount = 0;
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_MECH)) {
			pnlValrotix.add(mechTcoCheckBox, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_TYPE) 
				|| CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_BRAND)) {
			pnlValrotix.add(tachoTypeLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_TYPE)) {
				pnlValrotix.add(tachoTypeCombo, new GridBagConstraints(1, rowCount, 1, 1, 1.0,
						0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_BRAND)) {
				pnlValrotix.add(tachoBrandField, new GridBagConstraints(2, rowCount, 2, 1, 1.0,
						0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_SERIAL_NO) 
				|| CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_MANUFACTURING_DATE)) {
			pnlValrotix.add(tachoNumberLabel, new GridBagConstraints(0, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_SERIAL_NO)) {
				pnlValrotix.add(tachoSerialField, new GridBagConstraints(1, rowCount, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_MANUFACTURING_DATE)) {
				pnlValrotix.add(tachoManufacturingDateField, new GridBagConstraints(2, rowCount,
						2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			rowCount++;
		}
		// The odometer label and distance unit appear when either odometer field is visible; the
		// method handler in itemStateChanged later hides or shows them as a group.
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_ODOMETER_BEFORE) 
				|| CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_ODOMETER_AFTER)) {
			pnlValrotix.add(odometerBeforeLabel, new GridBagConstraints(0, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_ODOMETER_BEFORE)) {
				pnlValrotix.add(odometerBeforeField, new GridBagConstraints(1, rowCount, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_ODOMETER_AFTER)) {
				pnlValrotix.add(odometerAfterField, new GridBagConstraints(2, rowCount, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			pnlValrotix.add(distanceUnitLabel, new GridBagConstraints(3, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		// The speed range row puts the field across columns 1 and 2 and the unit in column 3,
		// matching the odometer row's unit column.
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_V)) {
			pnlValrotix.add(rangeVLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlValrotix.add(tachoVField, new GridBagConstraints(1, rowCount, 2, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			pnlValrotix.add(speedUnitLabel, new GridBagConstraints(3, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TACHO_APPROVAL_NO)) {
			pnlValrotix.add(tachoApprovalLabel, new GridBagConstraints(0, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlValrotix.add(tachoApprovalField, new GridBagConstraints(1, rowCount, 2, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		return pnlValrotix;
	}

	/**
	 * Stacks the vehicle rows from VIN to measurement range; invisible rows are skipped, so row
	 * numbers stay consecutive.
	 */
	private JPanel createVehiclePanel() {
		//create insets
		Insets insets = new Insets(2, 4, 2, 4);

		//create items
		JPanel pnlFahrzeug = new JPanel(new GridBagLayout());
		pnlFahrzeug.setBorder(vehicleBorder);
		pnlFahrzeug.setOpaque(true);
		int rowCount = 0;
		if (CalibrationSettings.isVisible(ReportKey.VEHICLE_VIN)) {
			pnlFahrzeug.add(vinLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlFahrzeug.add(vinField, new GridBagConstraints(1, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings.isVisible(ReportKey.VEHICLE_VRN)) {
			pnlFahrzeug.add(vrnLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			// The VRN field and the availability box share the row's spare width 0.7 to 0.3.
			pnlFahrzeug.add(vrnField, new GridBagConstraints(1, rowCount, 1, 1, 0.7,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			if (CalibrationSettings
					.isVisible(ReportKey.VEHICLE_VRN_AVAILABLE)) {
				pnlFahrzeug.add(vrnAvailableCheckBox, new GridBagConstraints(2, rowCount, 1, 1,
						0.3, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_MANUFACTURER) 
				|| CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TYPE)) {
			pnlFahrzeug.add(vehicleManufacturerLabel, new GridBagConstraints(0, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			if (CalibrationSettings
					.isVisible(ReportKey.VEHICLE_MANUFACTURER)) {
				pnlFahrzeug.add(vehicleManufacturerCombo, new GridBagConstraints(1, rowCount, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TYPE)) {
				pnlFahrzeug.add(vehicleTypeCombo, new GridBagConstraints(2, rowCount, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_TYPE2)) {
			pnlFahrzeug.add(vehicleType2Label, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlFahrzeug.add(vehicleType2Combo, new GridBagConstraints(1, rowCount, 2, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_GROSS_WEIGHT)) {
			pnlFahrzeug.add(grossWeightLabel, new GridBagConstraints(0, rowCount, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlFahrzeug.add(grossWeightField, new GridBagConstraints(1, rowCount, 2, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_IMMATRICULATION_DATE)) {
			pnlFahrzeug.add(immatriculationDateLabel, new GridBagConstraints(0, rowCount, 1,
					1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			pnlFahrzeug.add(immatriculationDateField, new GridBagConstraints(1, rowCount, 2, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_WORKING_SHEET_NUMBER)) {
			pnlFahrzeug.add(workingSheetLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlFahrzeug.add(workingSheetField, new GridBagConstraints(1, rowCount, 2, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_SERIAL_NUMBER)) {
			pnlFahrzeug.add(serialNumberLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlFahrzeug.add(serialNumberField, new GridBagConstraints(1, rowCount, 2, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings
				.isVisible(ReportKey.VEHICLE_ADR)) {
			pnlFahrzeug.add(adrCheckBox, new GridBagConstraints(0, rowCount, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			rowCount++;
		}
		// Analog forms get the three radio buttons in columns 1 to 3; digital forms get the
		// numeric field across columns 1 and 2 plus the speed unit.
		if (CalibrationSettings.isVisible(
				ReportKey.VEHICLE_MEASUREMENT_RANGE)) {
			if (analog) {
				pnlFahrzeug.add(measurementRangeLabel, new GridBagConstraints(0, rowCount,
						1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, insets, 0, 0));
				pnlFahrzeug.add(range1Button, new GridBagConstraints(1, rowCount, 1, 1, 0.0,
						0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
				pnlFahrzeug.add(range2Button, new GridBagConstraints(2, rowCount, 1, 1, 0.0,
						0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
				pnlFahrzeug.add(range3Button, new GridBagConstraints(3, rowCount, 1, 1, 0.0,
						0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			} else {
				pnlFahrzeug.add(measurementRangeLabel, new GridBagConstraints(0, rowCount,
						1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, insets, 0, 0));
				pnlFahrzeug.add(measurementRangeField, new GridBagConstraints(1, rowCount,
						2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
				pnlFahrzeug.add(speedUnitLabel, new GridBagConstraints(3, rowCount, 1, 1,
						0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			rowCount++;
		}
		return pnlFahrzeug;
	}

	/** adapt the mandatory state of the tacho fields */
	private void updateTachoFieldsEnabled() {
    	// Passes literal true or false instead of the CalibrationSettings.isMandatory values used
    	// at construction, so after any 57b change the six tacho fields follow only the 57b/57d
    	// combination. Example: 57b off and 57d on presets all six as not mandatory; turning 57b
    	// back on makes them mandatory even where the configuration marks them optional.
    	if (isOnly57dSelected()) {
    		// 57d only: the tacho fields are not mandatory
    		tachoTypeCombo.setMandatoryPreset(false, !analog);
    		tachoBrandField.setMandatoryPreset(false, !analog);
    		tachoSerialField.setMandatoryPreset(false, !analog);
    		tachoManufacturingDateField.setMandatoryPreset(false, !analog);
    		odometerBeforeField.setMandatoryPreset(false, !analog);
    		tachoVField.setMandatoryPreset(false, !analog);
    	} else {
    		tachoTypeCombo.setMandatoryPreset(true, !analog);
    		tachoBrandField.setMandatoryPreset(true, !analog);
    		tachoSerialField.setMandatoryPreset(true, !analog);
    		tachoManufacturingDateField.setMandatoryPreset(true, !analog);
    		odometerBeforeField.setMandatoryPreset(true, !analog);
    		tachoVField.setMandatoryPreset(true, !analog);    		
    	}
	}
	
	/**
	 * Checkbox events are matched through getItem and translate into enabling or ActionEvents with
	 * paired ids and commands: 0 to 7 for IMS, M1N1, 57b and 57d, 10 and 11 for mech TCO. Combo
	 * events are matched through getSource; 12 to 16 cover method choices, 17 and 18 vehicle
	 * types.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() instanceof JCheckBox) {
			// Both state changes are handled explicitly, and vrnField.refresh follows each enable
			// change so the field redraws its state.
			if (event.getItem().equals(vrnAvailableCheckBox)) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					vrnField.setEnabled(false);
					vrnField.refresh();
					vrnLabel.setEnabled(false);
				}
				if (event.getStateChange() == ItemEvent.DESELECTED) {
					vrnField.setEnabled(true);
					vrnField.refresh();
					vrnLabel.setEnabled(true);
				}
			} else if (event.getItem().equals(check57d)) {
				// Unchecking 57d forces 57b on. Trace: with 57b off, that setSelected re-enters
				// this method through the 57b branch, which fires EVENT_57B_CHECKING_ENABLED,
				// re-enables IMS and M1N1 and updates the tacho presets.
				if (check57d.isSelected()) {
					ActionEvent e = new ActionEvent(this, 6,
							"EVENT_57D_CHECKING_ENABLED");
					fireAction(e);
				} else {
					ActionEvent e = new ActionEvent(this, 7,
							"EVENT_57D_CHECKING_DISABLED");
					fireAction(e);
					// force 57b
					check57b.setSelected(true);
				}
			} else if (event.getItem().equals(check57b)) {
				// Unchecking 57b forces 57d on and disables IMS and M1N1. Each setSelected that
				// changes a box re-enters this method: a checked IMS box fires
				// EVENT_REMOVE_IMS_PAGE, a checked M1N1 box fires EVENT_REMOVE_M1N1_PAGE, and an
				// unchecked 57d fires EVENT_57D_CHECKING_ENABLED, all before
				// updateTachoFieldsEnabled runs.
				if (check57b.isSelected()) {
					ActionEvent e = new ActionEvent(this, 4,
							"EVENT_57B_CHECKING_ENABLED");
					fireAction(e);
					imsCheckBox.setEnabled(true);
					m1n1CheckBox.setEnabled(true);
					updateTachoFieldsEnabled();
				} else {
					ActionEvent e = new ActionEvent(this, 5,
							"EVENT_57B_CHECKING_DISABLED");
					fireAction(e);
					// force 57d
					imsCheckBox.setSelected(false);
					m1n1CheckBox.setSelected(false);
					imsCheckBox.setEnabled(false);
					m1n1CheckBox.setEnabled(false);
					check57d.setSelected(true);
					updateTachoFieldsEnabled();
				}
			} else if (event.getItem().equals(m1n1CheckBox)) {
				// Ids 3 and 2 ask listeners to insert or remove the M1N1 page; the IMS branch
				// below uses 1 and 0 the same way.
				if (m1n1CheckBox.isSelected()) {
					ActionEvent e = new ActionEvent(this, 3,
							"EVENT_INSERT_M1N1_PAGE");
					fireAction(e);
				} else {
					ActionEvent e = new ActionEvent(this, 2,
							"EVENT_REMOVE_M1N1_PAGE");
					fireAction(e);
				}
			} else if (event.getItem().equals(imsCheckBox)) {
				if (imsCheckBox.isSelected()) {
					ActionEvent e = new ActionEvent(this, 1,
							"EVENT_INSERT_IMS_PAGE");
					fireAction(e);
				} else {
					ActionEvent e = new ActionEvent(this, 0,
							"EVENT_REMOVE_IMS_PAGE");
					fireAction(e);
				}
			} else if (event.getItem().equals(mechTcoCheckBox)) {
				if (mechTcoCheckBox.isSelected()) {
					ActionEvent e = new ActionEvent(this, 10,
							"EVENT_MECH_TCO_ENABLED");
					fireAction(e);
				} else {
					ActionEvent e = new ActionEvent(this, 11,
							"EVENT_MECH_TCO_DISABLED");
					fireAction(e);
				}
			}
		} else if (event.getSource() instanceof JComboBox) {
			// The default locale is read on each event, so a change of default locale takes effect
			// at the next selection.
			Locale locale = Locale.getDefault();
			if (event.getSource().equals(methodCombo)) {
				// Method selections change state only when the default locale's country is GB;
				// elsewhere this handler does nothing for methodCombo.
				if (locale.getCountry().equalsIgnoreCase("GB")) {
					// Each branch needs both the visible key and a text match. The recalibration,
					// installation and intervention entries have no branch, so choosing them keeps
					// the previous odometer state and twoYearInspection.
					if (CalibrationSettings
							.isVisible(ReportKey.VEHICLE_METHODE_6YEAR)
							&& methodCombo
									.getSelectedItem()
									.equals(translation
											.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR"))) {
						twoYearInspection = false;
						// The device calibration page's visibility is kept equal to
						// twoYearInspection, so only the two-year branch turns it on.
						CalibrationSettings.setVisible(ReportKey.PAGE_DEVICECAL,
								twoYearInspection);
						ActionEvent e = new ActionEvent(this, 12,
								"EVENT_6YEAR_CALIBRATION_ENABLED");
						fireAction(e);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (CalibrationSettings
							.isVisible(ReportKey.VEHICLE_METHODE_2YEAR)
							&& methodCombo
									.getSelectedItem()
									.equals(translation
											.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR"))) {
						// The only branch that shows and enables the odometer widgets; the others
						// hide and disable them. revalidate then makes the page relayout.
						twoYearInspection = true;
						CalibrationSettings.setVisible(ReportKey.PAGE_DEVICECAL,
								twoYearInspection);
						ActionEvent e = new ActionEvent(this, 13,
								"EVENT_2YEAR_INSP_ENABLED");
						fireAction(e);
						odometerBeforeField.setVisible(true);
						odometerAfterField.setVisible(true);
						odometerBeforeLabel.setVisible(true);
						distanceUnitLabel.setVisible(true);
						odometerBeforeField.setEnabled(true);
						odometerAfterField.setEnabled(true);
						odometerBeforeLabel.setEnabled(true);
						distanceUnitLabel.setEnabled(true);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (CalibrationSettings
							.isVisible(ReportKey.VEHICLE_METHODE_MINOR_WORK)
							&& methodCombo
									.getSelectedItem()
									.equals(translation
											.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK"))) {
						twoYearInspection = false;
						CalibrationSettings.setVisible(ReportKey.PAGE_DEVICECAL,
								twoYearInspection);
						ActionEvent e = new ActionEvent(this, 14,
								"EVENT_MINOR_WORK_ENABLED");
						fireAction(e);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (CalibrationSettings
							.isVisible(ReportKey.VEHICLE_METHODE_INITCALIBR)
							&& methodCombo
									.getSelectedItem()
									.equals(translation
											.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INITCALIBR"))) {
						twoYearInspection = false;
						CalibrationSettings.setVisible(ReportKey.PAGE_DEVICECAL,
								twoYearInspection);
						ActionEvent e = new ActionEvent(this, 15,
								"EVENT_INITIAL_CALIBRATION");
						fireAction(e);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (CalibrationSettings
							.isVisible(ReportKey.VEHICLE_METHODE_2YEAR_RECALIBR)
							&& methodCombo
									.getSelectedItem()
									.equals(translation
											.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR_RECALIBR"))) {
						twoYearInspection = false;
						CalibrationSettings.setVisible(ReportKey.PAGE_DEVICECAL,
								twoYearInspection);
						ActionEvent e = new ActionEvent(this, 16,
								"EVENT_2YEAR_RECALIBRATION");
						fireAction(e);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					}
				}
			} else if (event.getSource().equals(vehicleType2Combo)) {
				if (!analog
						&& vehicleType2Combo
								.getSelectedItem()
								.equals(translation
										.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_TRUCK"))
						|| vehicleType2Combo
								.getSelectedItem()
								.equals(translation
										.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_CABINE"))) {
					ActionEvent e = new ActionEvent(this, 18,
							"EVENT_VEHICLE_TYPE_TRUCK_OR_CABIN");
					fireAction(e);
				} else if (!analog
						&& vehicleType2Combo
								.getSelectedItem()
								.equals(translation
										.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_BUS"))) {
					// Fired only on a digital form when the selected entry equals the bus text
					// from the same translator that filled the combo.
					ActionEvent e = new ActionEvent(this, 17,
							"EVENT_VEHICLE_TYPE_BUS");
					fireAction(e);
				}
			}
		}
	}

	/**
	 * Runs every check for visible items, combined with the non-short-circuit |=, so each check
	 * executes even after an earlier one reports a gap. Returns true if any visible field is
	 * missing required input.
	 */
	@Override
	public boolean isInvalid() {
		boolean retVal = false;
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_METHODE)) {
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_IMS)) {
				// Each check is gated twice, by its panel key and by its own key, so a field on a
				// hidden panel is not checked.
				retVal |= imsCheckBox.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_M1N1)) {
				retVal |= m1n1CheckBox.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_57B_CHECK)) {
				retVal |= check57b.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_57D_CHECK)) {
				retVal |= check57d.isMissing();
			}
		}
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_VEHICLE)) {
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_VIN)) {
				retVal |= vinField.isRequiredEmptyFor(true);
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_VRN)) {
				retVal |= vrnField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_VRN_AVAILABLE)) {
				retVal |= vrnAvailableCheckBox.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_MANUFACTURER)) {
				retVal |= vehicleManufacturerCombo.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TYPE)) {
				retVal |= vehicleTypeCombo.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_WORKING_SHEET_NUMBER)) {
				retVal |= workingSheetField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SERIAL_NUMBER)) {
				retVal |= serialNumberField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_APPROVAL_NO)) {
				retVal |= sensorApprovalField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_HALL)) {
				retVal |= hallCheckBox.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_KRYPTO)) {
				retVal |= kryptoCheckBox.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_INDUKTIVE)) {
				retVal |= inductiveCheckBox.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_GROSS_WEIGHT)) {
				retVal |= grossWeightField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_IMMATRICULATION_DATE)) {
				retVal |= immatriculationDateField.isInvalid();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TYPE2)) {
				retVal |= vehicleType2Combo.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_ADR)) {
				retVal |= adrCheckBox.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_MEASUREMENT_RANGE)) {
				// Here || stops at the first button that reports required-empty, so later buttons
				// are not asked.
				if (analog) {
					retVal |= range1Button.isRequiredEmpty()
							|| range2Button.isRequiredEmpty()
							|| range3Button.isRequiredEmpty();
				} else {
					retVal |= measurementRangeField.isRequiredEmpty();
				}
			}
		}
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_TACHO)) {
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_MECH)) {
				retVal |= mechTcoCheckBox.isMissing();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_TYPE)) {
				retVal |= tachoTypeCombo.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_BRAND)) {
				retVal |= tachoBrandField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_SERIAL_NO)) {
				retVal |= tachoSerialField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_MANUFACTURING_DATE)) {
				retVal |= tachoManufacturingDateField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_ODOMETER_BEFORE)) {
				retVal |= odometerBeforeField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_ODOMETER_AFTER)) {
				retVal |= odometerAfterField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_V)) {
				retVal |= tachoVField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_TACHO_APPROVAL_NO)) {
				retVal |= tachoApprovalField.isRequiredEmpty();
			}
		}
		if (CalibrationSettings.isVisible(
				ReportKey.PANEL_VEHICLE_SENSOR)) {
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_SERIAL_NO)) {
				retVal |= sensorSerialField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_MANUFACTURING_DATE)) {
				retVal |= sensorManufacturingDateField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(
					ReportKey.VEHICLE_SENSOR_MANUFACTURER)) {
				retVal |= sensorManufacturerField.isRequiredEmpty();
			}
		}
		return retVal;
	}

	/**
	 * Returns the string "true" regardless of any field contents.
	 */
	@Override
	public String getValueAsString() {
		return (new Boolean(true)).toString();
	}
}
