/*
 * Swing form panel for entering IMS calibration values: a combo box with three translated choices
 * and three numeric range fields for nominal speed, measured speed and relative speed deviation.
 * The constructor builds the components and then applies translated texts. Getters and setters
 * move values between the fields and doubles, using -1 for empty speeds and NaN for an empty
 * deviation, the same defaults ImsData starts with. CalibrationSettings decides whether the whole
 * IMS block and each of its rows is shown, and isInvalid checks only the fields that are shown.
 */
package calibration.ui;

import calibration.CalibrationSettings;

import app.autocomplete.FormPanel;
import app.autocomplete.RangeTextField;

import translation.ResourceTranslator;
import ui.LengthLimitedDocument;

import calibration.ReportKey;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ImsCalibrationPanel extends FormPanel {
	private static final long serialVersionUID = 2252485202573378075L;
	
	private JLabel imsLabel = new JLabel();
	private JLabel nominalSpeedLabel = new JLabel();
	private JLabel speedLabel = new JLabel();
	private JLabel relativeDeviationLabel = new JLabel();
	private JLabel nominalSpeedUnitLabel = new JLabel();
	private JLabel speedUnitLabel = new JLabel();
	private JLabel percentageLabel = new JLabel();
	/**
	 * Filled in buildComponents with the OK, NOK and not-relevant texts; its selection is
	 * exchanged with callers as that display text.
	 */
	private JComboBox okNokCombo = new JComboBox();
	private RangeTextField nominalSpeedField, speedField, relativeDeviationField;
	private TitledBorder border;

    
	/** Creates a new instance of ImsCalibrationPanel */
	public ImsCalibrationPanel(ResourceTranslator translation, boolean isAnalog) {
		super(translation, isAnalog);
		// Must run before applyTranslations, which sets the title on border, and border stays null
		// until buildComponents creates it.
		buildComponents();
		applyTranslations();
	}
	
	/**
	 * Returns the translated display text of the selected entry, so the stored value depends on
	 * the translation that was active. Index 0 is preselected, so the selection is not null on a
	 * freshly built panel.
	 */
	public String getIndependentMovement() {
		return okNokCombo.getSelectedItem().toString();
	}
	
	/**
	 * The combo is not editable, so a string that matches none of the three translated items
	 * leaves the current selection unchanged.
	 */
	public void setIndependentMovement(String index) {
		okNokCombo.setSelectedItem(index);
	}
	
	/**
	 * Text that is blank after trimming counts as no value and yields -1, the sentinel that
	 * setNominalSpeed turns back into an empty field; any other text is converted by
	 * parseDoubleValue.
	 */
	public double getNominalSpeed() {
		if (nominalSpeedField.getText().trim().length() > 0)
			return parseDoubleValue(nominalSpeedField);
		else return -1;
	}
	
	/**
	 * Any negative value clears the field, so a -1 read from an empty field round-trips as empty.
	 */
	public void setNominalSpeed(double nominalSpeed) {
		if (nominalSpeed < 0)
			nominalSpeedField.setText("");
		else
			nominalSpeedField.setValue(new Double(nominalSpeed));
	}
	
	public double getSpeed() {
		if (speedField.getText().trim().length() > 0)
			return parseDoubleValue(speedField);
		else return -1;
	}
	
	public void setSpeed(double speed) {
		if (speed < 0)
			speedField.setText("");
		else
			speedField.setValue(new Double(speed));
	}

	/**
	 * The deviation may legitimately be negative (its range is -100 to 100), so NaN rather than -1
	 * marks an empty field here.
	 */
	public double getRelativeSpeedDeviation() {
		if (relativeDeviationField.getText().trim().length() > 0)
			return parseDoubleValue(relativeDeviationField);
		else return Double.NaN;
	}

	public void setRelativeSpeedDeviation(double relativeSpeedDeviation) {
		// Tested with isNaN because NaN never compares equal to anything, itself included.
		if (Double.isNaN(relativeSpeedDeviation))
			relativeDeviationField.setText("");
		else
			relativeDeviationField.setValue(new Double(relativeSpeedDeviation));
	}
	
	private void applyTranslations() {
		border.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_IMS"));
		imsLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS"));
		nominalSpeedLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_NOMINAL_SPEED"));
		speedLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_SPEED"));
		relativeDeviationLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_RELATIVE_SPEED_DEVIATION"));
		percentageLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_LBL_PERCENTAGE"));
		nominalSpeedUnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
		speedUnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
	}
	
	private void buildComponents() {
		GridBagConstraints gbc;
		JPanel panelFill;
		
		// Placeholder title, replaced by the translated text in applyTranslations.
		border = new TitledBorder("MOD_CAL_TITLE_IMS");
		setLayout(new GridBagLayout());
		setOpaque(true);
		
		// Both speed fields accept 0.0 to 999.9; the deviation field accepts -100.0 to 100.0.
		nominalSpeedField = new RangeTextField(createNumberFormat(1, 3, 1, 1),
											 	Double.valueOf(0.0), Double.valueOf(999.9), Double.valueOf(0.0), Double.valueOf(999.9));
		speedField = new RangeTextField(createNumberFormat(1, 3, 1, 1),
			 	 								Double.valueOf(0.0), Double.valueOf(999.9), Double.valueOf(0.0), Double.valueOf(999.9));
		relativeDeviationField = new RangeTextField(createNumberFormat(1, 3, 1, 2),
			 	 				   				Double.valueOf(-100.0), Double.valueOf(100.0), Double.valueOf(-100.0), Double.valueOf(100.0));
		
		// The length limits fit the widest allowed values: "999.9" is five characters and "-100.0"
		// is six.
		nominalSpeedField.setDocument(new LengthLimitedDocument(5));
		speedField.setDocument(new LengthLimitedDocument(5));
		relativeDeviationField.setDocument(new LengthLimitedDocument(6));
		
		nominalSpeedField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.IMS_NOMINAL_SPEED), false);
		speedField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.IMS_SPEED), false);
		relativeDeviationField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.IMS_RELAVTIVE_SPEED_DEVIATION), false);
		
		// The combo is fixed to the three choices added below; free text cannot be typed in.
		okNokCombo.setEditable(false);
		okNokCombo.addItem(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_OK"));
		okNokCombo.addItem(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_NOK"));
		okNokCombo.addItem(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_NOT_RELEVANT"));
		okNokCombo.setSelectedIndex(0);
		
		Insets insets = new Insets(2, 4, 2, 4);

		// Placed in row 1 with weights 1,1 and BOTH fill, it takes up all spare space so the IMS
		// block stays at the top left.
		panelFill = new JPanel();
		panelFill.setOpaque(true);

		// ims
		if (CalibrationSettings.isVisible(ReportKey.PANEL_IMS)) {
			gbc = new GridBagConstraints(0, 0, 2, 1, 1, 0,
					  	  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			add(buildImsPanel(), gbc);
		}

		// fill
		gbc = new GridBagConstraints(0, 1, 1, 1, 1, 1,
			  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0);
		add(panelFill, gbc);		
    }

	private JPanel buildImsPanel() {
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlIms = new JPanel(new GridBagLayout());
		GridBagConstraints gbc;
		
		pnlIms.setBorder(border);
		pnlIms.setOpaque(true);
		
		// Advanced only after a visible row, so hidden rows leave no gaps; for example, with
		// IMS_IMS hidden the nominal speed row lands in row 0.
		int rowCount = 0;
		
		if (CalibrationSettings.isVisible(ReportKey.IMS_IMS)) {
			gbc = new GridBagConstraints(0, rowCount, 1, 1, 0, 0,
					  	 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlIms.add(imsLabel, gbc);

			// The combo spans columns 1 and 2, covering both the field column and the unit column
			// that the other rows use.
			gbc = new GridBagConstraints(1, rowCount, 2, 1, 1, 0,
					  	 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlIms.add(okNokCombo, gbc);
			rowCount ++;
		}

		if (CalibrationSettings.isVisible(ReportKey.IMS_NOMINAL_SPEED)) {
			gbc = new GridBagConstraints(0, rowCount, 1, 1, 0, 0,
	 		  	 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlIms.add(nominalSpeedLabel, gbc);
	
			// Only the field column gets weightx 1, so extra width goes to the inputs while labels
			// and units keep their natural size.
			gbc = new GridBagConstraints(1, rowCount, 1, 1, 1, 0,
					 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlIms.add(nominalSpeedField, gbc);

			gbc = new GridBagConstraints(2, rowCount, 1, 1, 0, 0,
					 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlIms.add(nominalSpeedUnitLabel, gbc);
			rowCount ++;
		}
		
		if (CalibrationSettings.isVisible(ReportKey.IMS_SPEED)) {
			gbc = new GridBagConstraints(0, rowCount, 1, 1, 0, 0,
					  	 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlIms.add(speedLabel, gbc);
	
			gbc = new GridBagConstraints(1, rowCount, 1, 1, 1, 0,
					  	 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlIms.add(speedField, gbc);
	
			gbc = new GridBagConstraints(2, rowCount, 1, 1, 0, 0,
					  	 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlIms.add(speedUnitLabel, gbc);
			rowCount ++;
		} 

		if (CalibrationSettings.isVisible(ReportKey.IMS_RELAVTIVE_SPEED_DEVIATION)) {
			gbc = new GridBagConstraints(0, rowCount, 1, 1, 0, 0,
					  	 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlIms.add(relativeDeviationLabel, gbc);
	
			gbc = new GridBagConstraints(1, rowCount, 1, 1, 1, 0,
				  		 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlIms.add(relativeDeviationField, gbc);
	
			gbc = new GridBagConstraints(2, rowCount, 1, 1, 0, 0,
					  	 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlIms.add(percentageLabel, gbc);
			rowCount ++;
		}
		
		return pnlIms;
	}

	@Override
	public boolean isInvalid() {
		// ORs together the required-but-empty flags of the visible fields; with the IMS panel
		// hidden, the result is false. The |= operator evaluates every check, so their order does
		// not matter.
		boolean retVal = false;
		if (CalibrationSettings.isVisible(ReportKey.PANEL_IMS)) {
			if (CalibrationSettings.isVisible(ReportKey.IMS_NOMINAL_SPEED))
				retVal |= nominalSpeedField.isRequiredEmpty();
			if (CalibrationSettings.isVisible(ReportKey.IMS_RELAVTIVE_SPEED_DEVIATION))
				retVal |= relativeDeviationField.isRequiredEmpty();
			if (CalibrationSettings.isVisible(ReportKey.IMS_SPEED))
				retVal |= speedField.isRequiredEmpty();
		}
		return retVal;
	}

	@Override
	public String getValueAsString() {
		// Returns the string "true" whatever the fields contain.
		return new Boolean(true).toString();
	}
}
