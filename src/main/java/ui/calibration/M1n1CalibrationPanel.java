package ui.calibration;

import app.autocomplete.FormPanel;
import app.autocomplete.RangeTextField;
import calibration.CalibrationSettings;
import calibration.ReportKey;
import translation.ResourceTranslator;
import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel for the calibration wizard, to set the M1N1 calibration parameters
 * that the calibration settings mark as visible
 * 
 */
public class M1n1CalibrationPanel extends FormPanel {

	private static final long serialVersionUID = -4958167197881536667L;
	private JLabel installLocationLabel = new JLabel();
	private JLabel wireColorLabel = new JLabel();
	private RangeTextField installLocationField = new RangeTextField();
	private RangeTextField wireColorField = new RangeTextField();
	private TitledBorder panelBorder;

	/**
	 * Constructor - sets up the panel and translates its texts
	 * 
	 * @param translation
	 */
	public M1n1CalibrationPanel(ResourceTranslator translation, boolean isAnalog) {
		super(translation, isAnalog);
		initComponents();
		// This must run after initComponents, because it sets the title on panelBorder, which is
		// only created there.
		applyTranslations();
	}

	/**
	 * Gets the value of placeholder, which is
	 * ReportKey.M1N1_INSTALL_LOCATION
	 * 
	 * @return String - value of placeholder
	 */
	public String getInstallLocation() {
		return installLocationField.getText();
	}

	/**
	 * Method for setting the value of the placeholder
	 * ReportKey.M1N1_INSTALL_LOCATION
	 * 
	 * @param installLocation
	 */
	public void setInstallLocation(String installLocation) {
		installLocationField.setText(installLocation);
	}

	/**
	 * Method for retrieving the value of ReportKey.M1N1_WIRE_COLOR
	 * field
	 * 
	 * @return
	 */
	public String getWireColor() {
		return wireColorField.getText();
	}

	/**
	 * Method for setting the value of ReportKey.M1N1_WIRE_COLOR
	 * field
	 * 
	 * @param wireColor
	 */
	public void setWireColor(String wireColor) {
		wireColorField.setText(wireColor);
	}

	/**
	 * Translates the strings to the correct language as per config
	 */
	private void applyTranslations() {
		panelBorder
				.setTitle(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_M1N1"));
		installLocationLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_M1N1_INSTALL_LOCATION"));
		wireColorLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_M1N1_WIRE_COLOR"));
	}

	/**
	 * Initializes the fields, sets up the layout of the panel
	 */
	private void initComponents() {
		// This placeholder title is replaced by applyTranslations, which the constructor runs
		// right after this method, so the border has to exist before then.
		panelBorder = new TitledBorder("MOD_CAL_TITLE_M1N1");

		setLayout(new GridBagLayout());
		setOpaque(true);

		// Both fields are limited to 25 characters. Replacing the document discards any text set
		// earlier, so this happens before any setter is called.
		installLocationField.setDocument(new LengthLimitedDocument(25));
		wireColorField.setDocument(new LengthLimitedDocument(25));

		// Whether the field is mandatory is read from the calibration settings once, when the
		// panel is built.
		installLocationField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.M1N1_INSTALL_LOCATION),
						false);
		wireColorField
				.setMandatoryPreset(
						CalibrationSettings
								.isMandatory(ReportKey.M1N1_WIRE_COLOR), false);

		Insets insets = new Insets(2, 4, 2, 4);

		JPanel panelFill = new JPanel();
		panelFill.setOpaque(true);

		if (CalibrationSettings.isVisible(ReportKey.PANEL_M1N1)) {
			add(createInputPanel(),
					new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}

		// The filler takes all the spare vertical space (weighty 1.0), which keeps the input panel
		// pinned to the top even when it is missing.
		add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
	}

	/**
	 * Creates a small panel from the parameters that are allowed to be shown on
	 * a calibration report
	 * 
	 * @return JPanel
	 */
	private JPanel createInputPanel() {
		Insets insets = new Insets(2, 4, 2, 4);
		
		JPanel pnlTyre = new JPanel(new GridBagLayout());
		pnlTyre.setBorder(panelBorder);
		pnlTyre.setOpaque(true);

		int rowCount = 0;

		if (CalibrationSettings.isVisible(ReportKey.M1N1_INSTALL_LOCATION)) {
			pnlTyre.add(
					installLocationLabel,
					new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							insets, 0, 0));
			pnlTyre.add(
					installLocationField,
					new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
			// Rows are counted only for fields that are shown, so a hidden install location lets
			// the wire colour move up to row 0 and leaves no gap.
			rowCount++;
		}

		if (CalibrationSettings.isVisible(ReportKey.M1N1_WIRE_COLOR)) {
			pnlTyre.add(
					wireColorLabel,
					new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							insets, 0, 0));
			pnlTyre.add(
					wireColorField,
					new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}

		return pnlTyre;
	}

	/**
	 * Validates the input and if anything is not valid returns true
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isInvalid() {
		boolean retVal = false;

		// When the whole panel is hidden, the panel is never invalid, which matches initComponents
		// adding no input panel in that case.
		if (CalibrationSettings.isVisible(ReportKey.PANEL_M1N1)) {
			// A hidden field is never counted as invalid, even when it is marked mandatory,
			// because the user has no way to fill it in.
			if (CalibrationSettings.isVisible(ReportKey.M1N1_INSTALL_LOCATION)) {
				// The |= keeps checking every visible field instead of stopping at the first empty
				// one, so each isRequiredEmpty call still runs.
				retVal |= installLocationField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(ReportKey.M1N1_WIRE_COLOR)) {
				retVal |= wireColorField.isRequiredEmpty();
			}
		}
		return retVal;
	}

	/**
	 * Always returns "true"
	 * 
	 * @return String
	 */
	@Override
	public String getValueAsString() {
		// This is always "true", whatever the fields contain.
		return new Boolean(true).toString();
	}
}
