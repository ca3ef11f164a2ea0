package calibration4;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.prideria.ColorScheme;
import app.widgets.TablePanel;
import translation.ResourceTranslator;

/**
 * Read-only technical data of a VU download: the table of calibration records with the fields of
 * the selected record, and the identification of the vehicle unit and of its paired sensor.
 */
public class CalibrationRecordPanel extends TablePanel
{
	private static final long	serialVersionUID	= 3326117407658214713L;

	private JTextField	workshopNameField			= new JTextField();
	private JTextField	workshopAddressField		= new JTextField();
	private JTextField	cardNumberField				= new JTextField();
	private JTextField	cardExpiryDateField			= new JTextField();
	private JTextField	vehicleIdentNumberField		= new JTextField();
	private JTextField	vrnNationField				= new JTextField();
	private JTextField	vehicleRegNumberField		= new JTextField();
	private JTextField	calibrationPurposeField		= new JTextField();
	private JTextField	wAndKFirstField				= new JTextField();
	private JTextField	kConstantField				= new JTextField();
	private JTextField	tyreCircumferenceField		= new JTextField();
	private JTextField	tyreSizeField				= new JTextField();
	private JTextField	authorisedSpeedField		= new JTextField();
	private JTextField	oldOdometerField			= new JTextField();
	private JTextField	newOdometerField			= new JTextField();
	private JTextField	oldTimeField				= new JTextField();
	private JTextField	newTimeField				= new JTextField();
	private JTextField	nextCalibrationDateField	= new JTextField();

	private JTextField	manufacturerNameField		= new JTextField();
	private JTextField	manufacturerAddressField	= new JTextField();
	private JTextField	partNumberField				= new JTextField();
	private JTextField	serialNumberField			= new JTextField();
	private JTextField	softwareVersionField		= new JTextField();
	private JTextField	softwareInstallationField	= new JTextField();
	private JTextField	manufacturingDateField		= new JTextField();
	private JTextField	approvalNumberField			= new JTextField();

	private JTextField	sensorSerialNumberField		= new JTextField();
	private JTextField	sensorSerialMonthField		= new JTextField();
	private JTextField	sensorApprovalNumberField	= new JTextField();
	private JTextField	sensorManufacturerField		= new JTextField();
	private JTextField	sensorPairingDateField		= new JTextField();

	private JPanel		calibrationPanel;

	/**
	 * Builds three titled groups: calibration data on the left over two grid rows, vehicle unit
	 * and sensor stacked on the right.
	 */
	public CalibrationRecordPanel(ResourceTranslator translation)
	{
		super(translation);
		setLayout(new GridBagLayout());

		// Kept as a field because hidePanels hides it. Its rows start at 1, so row 0 stays free
		// for the record table, which spans three columns: the label column and both field
		// columns.
		calibrationPanel = createGroup("TITLE_CALIBRATION_DATA", new Object[][] {
				{ "WORKSHOP_NAME", workshopNameField }, { "WORKSHOP_ADDRESS", workshopAddressField },
				{ "CARD_NUMBER", cardNumberField }, { "CARD_EXPIRY_DATE", cardExpiryDateField },
				{ "VEHICLE_IDENT_NUMBER2", vehicleIdentNumberField },
				{ "VEHICLE_REG_NUMBER", vrnNationField, vehicleRegNumberField },
				{ "CALIBRATION_PURPOSE", calibrationPurposeField }, { "W_AND_K", wAndKFirstField, kConstantField },
				{ "L", tyreCircumferenceField }, { "TYRE_SIZE", tyreSizeField },
				{ "AUTHORISED_SPEED", authorisedSpeedField }, { "OLD_ODOMETER_VALUE", oldOdometerField },
				{ "NEW_ODOMETER_VALUE", newOdometerField }, { "OLD_TIME_VALUE", oldTimeField },
				{ "NEW_TIME_VALUE", newTimeField }, { "NEXT_CALIBRATION_DATE", nextCalibrationDateField } });
		// the table of calibration records sits on top of the fields of the selected one
		calibrationPanel.add(scrollPane, new GridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		// Row 0 of this group and of the sensor group stays empty, and GridBagLayout gives an
		// empty row no height.
		JPanel unitPanel = createGroup("TITLE_VEHICLE_UNIT", new Object[][] {
				{ "MANUFACTURER_NAME", manufacturerNameField }, { "MANUFACTURER_ADDRESS", manufacturerAddressField },
				{ "PART_NUMBER", partNumberField }, { "SERIAL_NUMBER", serialNumberField },
				{ "SOFTWARE_VERSION", softwareVersionField }, { "SOFTWARE_INSTALLATION_DATE", softwareInstallationField },
				{ "MANUFACTURING_DATE", manufacturingDateField }, { "APPROVAL_NUMBER", approvalNumberField } });
		// The first row holds serial number and month side by side, one column each.
		JPanel sensorPanel = createGroup("TITLE_SENSOR", new Object[][] {
				{ "SENSOR_SERIAL_NUMBER", sensorSerialNumberField, sensorSerialMonthField },
				{ "APPROVAL_NUMBER", sensorApprovalNumberField }, { "MANUFACTURER_NAME", sensorManufacturerField },
				{ "SENSOR_PAIRING_DATE", sensorPairingDateField } });

		// Spans both right-hand rows and has vertical weight, so the table grows with the window
		// height.
		add(calibrationPanel, new GridBagConstraints(0, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		// Zero vertical weight with horizontal fill keeps this group at its preferred height.
		add(unitPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		// Vertical weight lets row 1 take spare height, but horizontal fill and the NORTHWEST
		// anchor keep the group at the top of its cell.
		add(sensorPanel, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
	}

	/**
	 * A titled group with one labelled row per entry {key, field[, second field]}, from row 1 on.
	 */
	private JPanel createGroup(String titleKey, Object[][] rows)
	{
		// Non-opaque so the parent's background shows through the group.
		JPanel group = new JPanel(new GridBagLayout());
		group.setOpaque(false);
		group.setBorder(ColorScheme.createTitledBorder(translate(titleKey)));
		// Each entry is {key, field} or {key, field, field}. The key must be a String and every
		// later element a JTextField, or the casts throw ClassCastException.
		for (int i = 0; i < rows.length; i++)
		{
			group.add(new JLabel(translate((String) rows[i][0])), new GridBagConstraints(0, i + 1, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			for (int k = 1; k < rows[i].length; k++)
			{
				JTextField field = (JTextField) rows[i][k];
				// Fields are display-only; text arrives through the setters below.
				field.setEditable(false);
				field.setOpaque(false);
				// A lone field spans columns 1 and 2, so it lines up with a pair split over those
				// columns. Labels take no horizontal weight and fields take all of it.
				group.add(field, new GridBagConstraints(k, i + 1, rows[i].length == 2 ? 2 : 1, 1, 1, 0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			}
		}
		return group;
	}

	private String translate(String key)
	{
		// With no translator the key itself is shown, e.g. "TITLE_SENSOR".
		return translation != null ? translation.translate(key) : key;
	}

	private void setValue(JTextField field, Object value)
	{
		// Null gives an empty field, and any other value shows its toString(), so an Integer 8000
		// shows "8000".
		setFieldText(field, value != null ? value.toString() : "");
	}

	/**
	 * Hides the calibration records when the download holds none.
	 */
	public void hidePanels()
	{
		// Only the calibration group, with its table, is hidden; the unit and sensor groups stay
		// visible. Nothing in this class shows it again.
		calibrationPanel.setVisible(false);
	}

	public void setWorkshopName(String text)				{ setFieldText(workshopNameField, text); }
	public void setWorkshopAddress(String text)				{ setFieldText(workshopAddressField, text); }
	public void setCardNumber(String text)					{ setFieldText(cardNumberField, text); }
	public void setCardExpiryDate(String text)				{ setFieldText(cardExpiryDateField, text); }
	public void setVehicleIdentNumber(String text)			{ setFieldText(vehicleIdentNumberField, text); }
	/**
	 * Nation and registration number share the VEHICLE_REG_NUMBER row in two columns.
	 */
	public void setVrnNation(String text)					{ setFieldText(vrnNationField, text); }
	public void setVehicleRegNumber(String text)			{ setFieldText(vehicleRegNumberField, text); }
	public void setCalibrationPurpose(String text)			{ setFieldText(calibrationPurposeField, text); }
	/**
	 * These setters take Object and go through setValue, so null clears the field.
	 */
	public void setWAndKFirst(Object value)					{ setValue(wAndKFirstField, value); }
	public void setKConstant(Object value)					{ setValue(kConstantField, value); }
	public void setTyreCircumference(String text)			{ setFieldText(tyreCircumferenceField, text); }
	public void setTyreSize(String text)					{ setFieldText(tyreSizeField, text); }
	public void setAuthorisedSpeed(Object value)			{ setValue(authorisedSpeedField, value); }
	public void setOldOdometer(String text)					{ setFieldText(oldOdometerField, text); }
	public void setNewOdometer(String text)					{ setFieldText(newOdometerField, text); }
	public void setOldTime(String text)						{ setFieldText(oldTimeField, text); }
	public void setNewTime(String text)						{ setFieldText(newTimeField, text); }
	public void setNextCalibrationDate(String text)			{ setFieldText(nextCalibrationDateField, text); }
	public void setManufacturerName(String text)			{ setFieldText(manufacturerNameField, text); }
	public void setManufacturerAddress(String text)			{ setFieldText(manufacturerAddressField, text); }
	public void setPartNumber(String text)					{ setFieldText(partNumberField, text); }
	public void setSerialNumber(String text)				{ setFieldText(serialNumberField, text); }
	public void setSoftwareVersion(String text)				{ setFieldText(softwareVersionField, text); }
	public void setSoftwareInstallationDate(String text)	{ setFieldText(softwareInstallationField, text); }
	public void setManufacturingDate(String text)			{ setFieldText(manufacturingDateField, text); }
	public void setApprovalNumber(String text)				{ setFieldText(approvalNumberField, text); }
	public void setSensorSerialNumber(String text)			{ setFieldText(sensorSerialNumberField, text); }
	public void setSensorSerialNumberMonth(Object value)	{ setValue(sensorSerialMonthField, value); }
	public void setSensorApprovalNumber(String text)		{ setFieldText(sensorApprovalNumberField, text); }
	public void setSensorManufacturer(String text)			{ setFieldText(sensorManufacturerField, text); }
	public void setSensorPairingDate(String text)			{ setFieldText(sensorPairingDateField, text); }
}
