/*
 * Lets the user edit two whole-number X and Y values in millimetres, while the configuration keeps
 * them in typographic points. Building the panel reads each stored value and converts it to
 * millimetres for a spinner. saveToConfig converts the spinner values back to points and applies
 * the configuration. Both directions round to whole numbers, so a stored value can shift slightly
 * on a round trip.
 */
package app.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import app.settings.Configuration;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

public class ValidationPlatePanel extends JPanel {

	private static final long serialVersionUID = 5487008924946072162L;

	private ResourceTranslator translator = WorkshopReportBundle.withoutPrefix();

	/**
	 * One point is 1/72 inch, which is 25.4/72 mm; pointsPerMm is its reciprocal.
	 */
	private final double mmPerPoint = 0.35277777777777775;
	private final double pointsPerMm = 2.834645669291339;

	/**
	 * Pattern "0" drops all decimals, rounding half-even as DecimalFormat does by default.
	 */
	private DecimalFormat format = new DecimalFormat("0");

	private JLabel xLabel = new JLabel();
	private JLabel yLabel = new JLabel();

	/* Input Field for X and Y Parameter */
	private JSpinner xSpinner = null;
	private JSpinner ySpinner = null;

	/* numberModel to limit range of possible values. */
	private SpinnerNumberModel xModel = null;
	private SpinnerNumberModel yModel = null;

	public ValidationPlatePanel(Configuration config) {

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		initPanel(config);

	}

	/**
	 * Add the X and Y parameter spinners with their labels to the panel.
	 */
	private void initPanel(Configuration config) {

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		// The range is 0 to 20 in steps of 1. SpinnerNumberModel throws IllegalArgumentException
		// when the start value lies outside it, so a stored value above about 58 points fails
		// here. A value that is not a number already fails in Float.parseFloat.
		xModel = new SpinnerNumberModel(Integer.parseInt(readMmValue(config, "option.dialog.xParameterValidationPlate")), 0, 20, 1);
		yModel = new SpinnerNumberModel(Integer.parseInt(readMmValue(config, "option.dialog.yParameterValidationPlate")), 0, 20, 1);

		xSpinner = new JSpinner(xModel);
		ySpinner = new JSpinner(yModel);

		xLabel.setText(translator.translate("OPTION.VALIDATION_PLATE_X_PARAMETER"));
		yLabel.setText(translator.translate("OPTION.VALIDATION_PLATE_Y_PARAMETER"));

		contentPanel.add(xLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		contentPanel.add(xSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		contentPanel.add(yLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		contentPanel.add(ySpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));

		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the content panel takes the rest of
		// the row.
		add(contentPanel, new GridBagConstraints(0, 0, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

	}

	/**
	 * Save all changes to the options config
	 */
	public void saveToConfig(Configuration config) {

		// The models were built with int values, so the spinners hold Integer objects and these
		// casts hold.
		int xParameter = (Integer) xSpinner.getValue();
		int yParameter = (Integer) ySpinner.getValue();

		// Example: 10 mm times 2.8346 is 28.35, stored as "28".
		config.setString("option.dialog.xParameterValidationPlate", mmToPoints(xParameter));
		config.setString("option.dialog.yParameterValidationPlate", mmToPoints(yParameter));

		config.apply();

	}

	private String readMmValue(Configuration config, String configurationParameter) {

		// A missing key falls back to 28 points. 28 times 0.35278 is 9.88, formatted as "10", so
		// the spinner starts at 10.
		String initialValue = Integer.toString(28);
		float parameter = Float.parseFloat(config.getStringOrDefault(configurationParameter, initialValue));
		parameter = (float) (parameter * mmPerPoint);
		return format.format(parameter);
	}

	/**
	 * Int arguments from saveToConfig widen to float, and the result is rounded to whole points.
	 */
	private String mmToPoints(float parameter) {
		parameter = (float) (parameter * pointsPerMm);
		return format.format(parameter);
	}

}
