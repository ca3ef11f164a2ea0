/*
 * Shows one calibration record as a collapsible panel of read-only label and text-field rows. The
 * constructor builds the grid and the label texts. showRecord then takes a VehicleDataFields
 * record, builds a DigitalCalibrationHeader for the title and pushes each value into its field. On
 * the way, formatTime and formatInt turn marker values into empty text, and setFieldText turns
 * null into empty text. Each text field is non-editable, non-focusable and transparent, so the
 * panel only displays data. Any exception during construction or display is printed and leaves the
 * fields as they were.
 */
package app.calibration4;

import calibration2.CalibrationState;

import app.autocomplete.AutoCompleteCache;
import app.prideria.AppConfig;
import app.prideria.ColorScheme;
import app.prideria.TachoDescriptions;
import app.workshop3.WorkshopPanel;
import translation.ResourceTranslator;
import ui.FocusDelegateComponent;
import values.FormattedDate;
import vehicle.data.VehicleDataFields;

import com.jidesoft.swing.AutoCompletionComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class CalibrationPanel extends FocusDelegateComponent {
	private static final long serialVersionUID = 5983024481693768776L;

	CalibrationState calibrationState = null;

	AutoCompleteCache autoCompletion;

	TitledBorder border = new TitledBorder("");

	JLabel headerLabel = new JLabel();
	JLabel subHeaderLabel = new JLabel();

	AutoCompletionComboBox regionComboBox;

	AutoCompletionComboBox typeComboBox;

	/**
	 * The inner panel holds the whole label and field grid and fills this component's single cell.
	 */
	JPanel panel = ColorScheme.createPanel();

	JLabel regNumberLabel = new JLabel();
	JLabel wAndKLabel = new JLabel();
	JLabel vinLabel = new JLabel();
	JLabel lLabel = new JLabel();
	JLabel tyreSizeLabel = new JLabel();
	JLabel authorisedSpeedLabel = new JLabel();
	JLabel oldOdometerLabel = new JLabel();
	JLabel newOdometerLabel = new JLabel();
	JLabel oldTimeLabel = new JLabel();
	JLabel newTimeLabel = new JLabel();
	JLabel nextCalibrationDateLabel = new JLabel();
	JLabel purposeLabel = new JLabel();
	JLabel vuSerialLabel = new JLabel();
	JLabel sensorSerialLabel = new JLabel();
	JLabel sensorManufacturerLabel = new JLabel();

	JTextField purposeField = new JTextField();
	JTextField regNumberField = new JTextField();
	JTextField regNumberPartField = new JTextField();
	JTextField vinField = new JTextField();
	JTextField nextCalibrationDateField = new JTextField();
	JTextField oldOdometerField = new JTextField();
	JTextField authorisedSpeedField = new JTextField();
	JTextField tyreSizeField = new JTextField();
	JTextField lField = new JTextField();
	JTextField wAndKField = new JTextField();
	JTextField wAndKExtraField = new JTextField();
	JTextField newTimeField = new JTextField();
	JTextField oldTimeField = new JTextField();
	JTextField newOdometerField = new JTextField();
	JTextField vuSerialField = new JTextField();
	JTextField vuSerialExtraField = new JTextField();
	JTextField sensorSerialField = new JTextField();
	JTextField sensorManufacturerField = new JTextField();
	JTextField sensorSerialExtraField = new JTextField();

	/**
	 * Holds the record passed to the latest showRecord call, so callers can read back what is
	 * displayed.
	 */
	VehicleDataFields currentRecord = null;

	TachoDescriptions tachoDescriptions;

	public CalibrationPanel(WorkshopPanel parent, ResourceTranslator translation, AutoCompleteCache autoCompletion) {
		super(translation, parent);

		this.autoCompletion = autoCompletion;
		// The shared descriptions instance is used by showRecord to turn the calibration purpose
		// code into text.
		tachoDescriptions = TachoDescriptions.getInstance();

		this.autoCompletion = autoCompletion;

		try {
			// The panel starts collapsed, so only the title component is visible until the user
			// expands it.
			super.setCollapsed(true);
			super.setCollapsible(true);
			// layoutFields already sets the label texts and the transparency, so the setLabelTexts
			// call after it writes the same texts again.
			layoutFields();
			setLabelTexts();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showRecord(VehicleDataFields calibrationRecord) {
		// The argument is stored before any formatting, so currentRecord reflects the request even
		// when formatting fails. With a null record, the exception at the next step is caught,
		// currentRecord stays null and every field keeps its old text.
		currentRecord = null;
		try {
			this.currentRecord = calibrationRecord;

			// Pads the calibration number to at least four digits: 7 becomes "0007", while 12345
			// stays "12345".
			NumberFormat nf = new DecimalFormat("0000");
			String number = nf.format(calibrationRecord.getCalibrationNumber());
			String vrn = calibrationRecord.getVrn();
			String vin = calibrationRecord.getVin();
			String time = "";

			// The header time prefers the new time value. When that formats to empty (0 or the
			// 0xffffffff-second marker), it falls back to the old time value.
			if (!formatTime(calibrationRecord.getNewTimeValue()).equals("")) {
				time = formatTime(calibrationRecord.getNewTimeValue());
			} else {
				time = formatTime(calibrationRecord.getOldTimeValue());
			}

			// A fresh header component replaces the title on every call, carrying the number, VRN,
			// VIN and chosen time.
			this.setTitleLabelComponent(new DigitalCalibrationHeader(translation, number, vrn, vin, time));

			setRegNumber(calibrationRecord.getVrn());
			setVin(calibrationRecord.getVin());
			setTyreSize(calibrationRecord.getTyreSize());

			setNextCalibrationDate(formatTime(calibrationRecord.getNextCalibrationDate()));
			setNewTime(formatTime(calibrationRecord.getNewTimeValue()));
			setOldTime(formatTime(calibrationRecord.getOldTimeValue()));
			// Odometer values go through formatInt, so the 0xffffff marker shows as an empty field
			// instead of 16777215.
			setNewOdometer(formatInt(calibrationRecord.getNewOdometer()));
			setOldOdometer(formatInt(calibrationRecord.getOldOdometer()));
			setAuthorisedSpeed(calibrationRecord.getAuthorisedSpeedStr());
			// L is nullable. A null value gives an empty string rather than "null".
			Integer l = calibrationRecord.getL();
			String lStr = "";
			if (l != null) {
				lStr = Integer.toString(l);
			}
			setLValue(lStr);
			setWAndK(calibrationRecord.getWStr());
			setWAndKExtra(calibrationRecord.getKStr());
			// The purpose code is resolved through the instance, while the nation code and the
			// manufacturer name use static lookups on TachoDescriptions.
			setPurpose(tachoDescriptions.getCalibrationPurpose(calibrationRecord.getCalibrationPurpose()));
			setRegNumberPart(TachoDescriptions.getNationCode(calibrationRecord.getVrnNation()));
			setVuSerial(calibrationRecord.getVuPartNumber());
			setVuSerialExtra(calibrationRecord.getVuSerialNumberStr());
			setSensorSerial(calibrationRecord.getSensorSerialNumberStr());
			setSensorManufacturer(TachoDescriptions.getManufacturerName(calibrationRecord.getSensorSerialNumberManufacturerCode()));
			// This throws if getSensorSerialNumberMonthStr returns null, so the sensor date field and anything
			// after it stays as it was.
			String date = calibrationRecord.getSensorSerialNumberMonthStr();

			// Inserts " / " before the last two characters: "0823" becomes "08 / 23". Strings
			// shorter than two characters are shown unchanged.
			if (date.length() >= 2) {
				date = date.substring(0, date.length() - 2) + " / " + date.substring(date.length() - 2);
			}

			setSensorSerialExtra(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public VehicleDataFields getCurrentRecord() {
		// Returns whatever showRecord last stored, which is null before the first call.
		return currentRecord;
	}

	/**
	 * This and each setter below go through setFieldText, so null shows as an empty field and the
	 * caret returns to the start.
	 */
	public void setPurpose(String text) {
		setFieldText(purposeField, text);
	}

	public void setRegNumber(String text) {
		setFieldText(regNumberField, text);
	}

	public void setRegNumberPart(String text) {
		setFieldText(regNumberPartField, text);
	}

	public void setVin(String text) {
		setFieldText(vinField, text);
	}

	public void setNextCalibrationDate(String text) {
		setFieldText(nextCalibrationDateField, text);
	}

	public void setOldOdometer(String text) {
		setFieldText(oldOdometerField, text);
	}

	public void setAuthorisedSpeed(String text) {
		setFieldText(authorisedSpeedField, text);
	}

	public void setTyreSize(String text) {
		setFieldText(tyreSizeField, text);
	}

	public void setLValue(String text) {
		setFieldText(lField, text);
	}

	public void setWAndK(String text) {
		setFieldText(wAndKField, text);
	}

	public void setWAndKExtra(String text) {
		setFieldText(wAndKExtraField, text);
	}

	public void setNewTime(String text) {
		setFieldText(newTimeField, text);
	}

	public void setOldTime(String text) {
		setFieldText(oldTimeField, text);
	}

	public void setNewOdometer(String text) {
		setFieldText(newOdometerField, text);
	}

	public void setVuSerialExtra(String text) {
		setFieldText(vuSerialExtraField, text);
	}

	public void setVuSerial(String text) {
		setFieldText(vuSerialField, text);
	}

	public void setSensorSerial(String text) {
		setFieldText(sensorSerialField, text);
	}

	public void setSensorManufacturer(String text) {
		setFieldText(sensorManufacturerField, text);
	}

	public void setSensorSerialExtra(String text) {
		setFieldText(sensorSerialExtraField, text);
	}

	private void layoutFields() {
		// This component's only child is the inner panel, with both weights 1.0, so the grid takes
		// all the space this component is given.
		setLayout(new GridBagLayout());

		add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		// Make all text fields non-editable
		regNumberField.setEditable(false);
		regNumberPartField.setEditable(false);
		vinField.setEditable(false);
		vuSerialExtraField.setEditable(false);
		vuSerialField.setEditable(false);
		sensorSerialField.setEditable(false);
		sensorManufacturerField.setEditable(false);
		sensorSerialExtraField.setEditable(false);
		purposeField.setEditable(false);
		nextCalibrationDateField.setEditable(false);
		oldOdometerField.setEditable(false);
		authorisedSpeedField.setEditable(false);
		tyreSizeField.setEditable(false);
		lField.setEditable(false);
		wAndKField.setEditable(false);
		wAndKExtraField.setEditable(false);
		newTimeField.setEditable(false);
		oldTimeField.setEditable(false);
		newOdometerField.setEditable(false);

		// Turning off focus as well keeps tabbing and clicks from landing in any of these
		// display-only fields.
		regNumberField.setFocusable(false);
		regNumberPartField.setFocusable(false);
		vinField.setFocusable(false);
		vuSerialExtraField.setFocusable(false);
		vuSerialField.setFocusable(false);
		sensorSerialField.setFocusable(false);
		sensorManufacturerField.setFocusable(false);
		sensorSerialExtraField.setFocusable(false);
		purposeField.setFocusable(false);
		nextCalibrationDateField.setFocusable(false);
		oldOdometerField.setFocusable(false);
		authorisedSpeedField.setFocusable(false);
		tyreSizeField.setFocusable(false);
		lField.setFocusable(false);
		wAndKField.setFocusable(false);
		wAndKExtraField.setFocusable(false);
		newTimeField.setFocusable(false);
		oldTimeField.setFocusable(false);
		newOdometerField.setFocusable(false);

		// One shared inset of 2 px vertically and 4 px horizontally spaces every cell of the grid.
		Insets insets = new Insets(2, 4, 2, 4);

		// Column 0 holds labels with weight 0, and columns 1 to 3 hold values. Single-value rows
		// span all three columns, and rows start at gridy 1, leaving row 0 empty.
		panel.add(nextCalibrationDateLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(nextCalibrationDateField, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(vinLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(vinField, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(regNumberLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		// The nation code takes column 1 with weight 0.5, and the registration number spans
		// columns 2 and 3 with weight 1.0, so the number gets the larger share.
		panel.add(regNumberPartField, new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(regNumberField, new GridBagConstraints(2, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(purposeLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(purposeField, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(wAndKLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		// W spans columns 1 and 2, and K sits alone in column 3.
		panel.add(wAndKField, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(wAndKExtraField, new GridBagConstraints(3, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(lLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(lField, new GridBagConstraints(1, 6, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(tyreSizeLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(tyreSizeField, new GridBagConstraints(1, 7, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(authorisedSpeedLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(authorisedSpeedField, new GridBagConstraints(1, 8, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(oldOdometerLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(oldOdometerField, new GridBagConstraints(1, 9, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(newOdometerLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(newOdometerField, new GridBagConstraints(1, 10, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(oldTimeLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(oldTimeField, new GridBagConstraints(1, 11, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(newTimeLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(newTimeField, new GridBagConstraints(1, 12, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(vuSerialLabel, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		// The VU part number uses column 1, and the VU serial number spans columns 2 and 3.
		panel.add(vuSerialField, new GridBagConstraints(1, 13, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(vuSerialExtraField, new GridBagConstraints(2, 13, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(sensorSerialLabel, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		// Unlike the VU row, the sensor serial cell has weightx 0.0, so extra width in this row
		// goes to the date field beside it.
		panel.add(sensorSerialField, new GridBagConstraints(1, 14, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(sensorSerialExtraField, new GridBagConstraints(2, 14, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		// The manufacturer row is the last row at gridy 15. Its value spans all three value
		// columns like the single-value rows above.
		panel.add(sensorManufacturerLabel, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(sensorManufacturerField, new GridBagConstraints(1, 15, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		setLabelTexts();
		// Transparency is applied after all cells are added, covering the inner panel and each
		// text field.
		setFieldsOpaque();

	}

	private void setFieldsOpaque() {
		// The inner panel and every field are made transparent so the collapsible container's
		// background shows behind the values.
		panel.setOpaque(false);
		purposeField.setOpaque(false);
		regNumberField.setOpaque(false);
		regNumberPartField.setOpaque(false);
		vinField.setOpaque(false);
		nextCalibrationDateField.setOpaque(false);
		oldOdometerField.setOpaque(false);
		authorisedSpeedField.setOpaque(false);
		tyreSizeField.setOpaque(false);
		lField.setOpaque(false);
		wAndKField.setOpaque(false);
		wAndKExtraField.setOpaque(false);
		newTimeField.setOpaque(false);
		oldTimeField.setOpaque(false);
		newOdometerField.setOpaque(false);
		vuSerialField.setOpaque(false);
		vuSerialExtraField.setOpaque(false);
		sensorSerialField.setOpaque(false);
		sensorManufacturerField.setOpaque(false);
		sensorSerialExtraField.setOpaque(false);

	}

	private void setLabelTexts() {
		// Each label text is looked up through the translator by its resource key, so the labels
		// follow the translator's language.
		vinLabel.setText(translation.translate("WORKSHOP.CALIBRATION.VEHICLE_IDENT_NUMBER"));
		regNumberLabel.setText(translation.translate("WORKSHOP.CALIBRATION.VEHICLE_REG_NUMBER"));
		wAndKLabel.setText(translation.translate("WORKSHOP.CALIBRATION.W_AND_K"));
		lLabel.setText(translation.translate("WORKSHOP.CALIBRATION.L"));
		tyreSizeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.TYRE_SIZE"));
		authorisedSpeedLabel.setText(translation.translate("WORKSHOP.CALIBRATION.AUTHORISED_SPEED"));
		oldOdometerLabel.setText(translation.translate("WORKSHOP.CALIBRATION.OLD_ODOMETER_VALUE"));
		newOdometerLabel.setText(translation.translate("WORKSHOP.CALIBRATION.NEW_ODOMETER_VALUE"));
		oldTimeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.OLD_TIME_VALUE"));
		newTimeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.NEW_TIME_VALUE"));
		nextCalibrationDateLabel.setText(translation.translate("WORKSHOP.CALIBRATION.NEXT_CALIBRATION_DATE"));
		purposeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.CALIBRATION_PURPOSE"));
		vuSerialLabel.setText(translation.translate("WORKSHOP.CALIBRATION.VU_PART_SERIAL_NUMBER"));
		sensorSerialLabel.setText(translation.translate("WORKSHOP.CALIBRATION.SENSOR_SERIAL_NUMBER"));
		// The sensor date field and the K field have no label of their own, so only the labels set
		// here appear in column 0.
		sensorManufacturerLabel.setText(translation.translate("WORKSHOP.CALIBRATION.SENSOR_SERIAL_MANUFACTURER"));
	}

	/**
	 * Formats time; returns an empty string for 0 and the invalid value 0xffffffff seconds
	 */
	private String formatTime(long timeInMillis) {
		String retVal = "";

		// check if time value is valid or not
		if ((timeInMillis != 0xffffffffL * 1000) && (timeInMillis != 0)) {
			// The date is formatted in UTC with the application locale from AppConfig, so the
			// shown time does not depend on the machine's zone.
			FormattedDate date = new FormattedDate(new Date(timeInMillis), 7,
					AppConfig.getInstance().getLocale(), TimeZone.getTimeZone("UTC"));

			retVal = date.toString();
		}

		return retVal;
	}

	protected void setFieldText(JTextField textField, String value) {
		if (value != null) {
			textField.setText(value);
		} else {
			textField.setText("");
		}
		// Resetting the caret to 0 keeps the start of long values visible in narrow fields.
		textField.setCaretPosition(0);
	}

	/**
	 * Formats integer values; returns an empty string for the invalid value 0xffffff
	 */
	protected String formatInt(int value) {
		String retVal = "";

		// Only the exact value 0xffffff (16777215) is blanked. Every other int, including
		// negatives and 0, is printed in decimal, for example 123456 → "123456".
		if (value != 0xffffff) {
			retVal = Integer.toString(value);
		} else {
			retVal = "";
		}

		return retVal;
	}
}
