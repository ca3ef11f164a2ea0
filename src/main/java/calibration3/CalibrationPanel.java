/*
 * Builds a read-only Swing view of calibration records: a table at the top and, optionally, twelve
 * labelled text fields below it. The constructor fixes the layout once, and the
 * displayDetailedData flag decides whether the label and field rows are placed at all. Callers
 * fill each field through its own setter, and every setter hands off to the inherited
 * setFieldText. The scroll pane, the translator and setFieldText come from TablePanel, so they
 * exist before layoutComponents runs.
 */
package calibration3;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.widgets.TablePanel;
import translation.ResourceTranslator;

public class CalibrationPanel extends TablePanel
{
	private static final long	serialVersionUID	= -2084318441137974356L;
	/**
	 * Inner container that holds the scroll pane and every label and field pair; it is the only
	 * component added directly to this panel.
	 */
	JPanel						mainPanel			= new JPanel();
	GridBagLayout				gridLayout			= new GridBagLayout();

	JLabel						regNumberLabel		= new JLabel();
	JLabel						wAndKLabel			= new JLabel();
	JLabel						identNumberLabel	= new JLabel();
	JLabel						lCodeLabel			= new JLabel();
	JLabel						tyreSizeLabel		= new JLabel();
	JLabel						speedLabel			= new JLabel();
	JLabel						oldOdometerLabel	= new JLabel();
	JLabel						newOdometerLabel	= new JLabel();
	JLabel						oldTimeLabel		= new JLabel();
	JLabel						newTimeLabel		= new JLabel();
	JLabel						nextCalibrationLabel= new JLabel();
	JLabel						purposeLabel		= new JLabel();

	/**
	 * The value fields are created here even when detail rows are hidden, so the setters below
	 * never meet a null field.
	 */
	JTextField					purposeField		= new JTextField();
	JTextField					regNumberField		= new JTextField();
	JTextField					regNumberExtraField	= new JTextField();
	JTextField					identNumberField	= new JTextField();
	JTextField					nextCalibrationField= new JTextField();
	JTextField					oldOdometerField	= new JTextField();
	JTextField					speedField			= new JTextField();
	JTextField					tyreSizeField		= new JTextField();
	JTextField					lCodeField			= new JTextField();
	JTextField					wAndKField			= new JTextField();
	JTextField					wAndKExtraField		= new JTextField();
	JTextField					newTimeField		= new JTextField();
	JTextField					oldTimeField		= new JTextField();
	JTextField					newOdometerField	= new JTextField();

	GridBagLayout				outerLayout			= new GridBagLayout();
	GridBagLayout				panelLayout			= new GridBagLayout();
	/**
	 * Read only inside layoutComponents, which runs once from the constructor, so changing it
	 * later does not change what is shown.
	 */
	boolean						displayDetailedData	= true;

	public CalibrationPanel(ResourceTranslator translation)
	{
		// Defaults to showing the detail rows beneath the table.
		this(translation, true);
	}

	public CalibrationPanel(ResourceTranslator translation, boolean displayDetailedData)
	{
		super(translation);
		// Must be assigned before layoutComponents, because that method reads the flag to decide
		// which rows to add.
		this.displayDetailedData = displayDetailedData;
		layoutComponents();
	}

	private void layoutComponents()
	{
		// The outer grid holds only mainPanel, while panelLayout arranges everything inside it.
		setLayout(outerLayout);
		mainPanel.setLayout(panelLayout);

		// All value fields are display-only, so the user can select and copy text but not change
		// it.
		purposeField.setEditable(false);
		regNumberField.setDoubleBuffered(true);
		regNumberField.setEditable(false);
		regNumberExtraField.setEditable(false);
		identNumberField.setEditable(false);
		nextCalibrationField.setEditable(false);
		oldOdometerField.setEditable(false);
		speedField.setEditable(false);
		tyreSizeField.setEditable(false);
		lCodeField.setEditable(false);
		wAndKField.setEditable(false);
		wAndKExtraField.setEditable(false);
		newTimeField.setEditable(false);
		oldTimeField.setEditable(false);
		newOdometerField.setEditable(false);

		// Weights of 1 in both directions make mainPanel take all space this panel receives.
		this.add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		// The table occupies row 0 across columns 0 to 3, and its weighty of 1 gives it all spare
		// height. The detail rows have weighty 0 and stay at their preferred height below it.
		mainPanel.add(scrollPane, new GridBagConstraints(0, 0, 4, 1, 1., 1., GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		// When false, only the table is added. Fields still exist and setters still write to them,
		// but nothing shows them.
		if (displayDetailedData)
		{
			// Each row puts its label in column 0 with weightx 0, so labels keep their natural
			// width. The value goes in columns 1 to 3. The add calls are not in row order, and
			// only gridy decides placement: rows 1 to 12 run from next calibration down to new
			// time.
			mainPanel.add(purposeLabel, new GridBagConstraints(0, 4, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(regNumberLabel, new GridBagConstraints(0, 3, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(purposeField, new GridBagConstraints(1, 4, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			// Row 3 holds two values: regNumberExtraField in column 1 and regNumberField spanning
			// columns 2 and 3.
			mainPanel.add(regNumberField, new GridBagConstraints(2, 3, 2, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			mainPanel.add(nextCalibrationField, new GridBagConstraints(1, 1, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			// This label alone uses insets of 4 at the bottom and 2 on the right instead of 2 and
			// 4.
			mainPanel.add(nextCalibrationLabel, new GridBagConstraints(0, 1, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 4, 2), 0, 0));

			mainPanel.add(identNumberLabel, new GridBagConstraints(0, 2, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(regNumberExtraField, new GridBagConstraints(1, 3, 1, 1, 0.5, 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(identNumberField, new GridBagConstraints(1, 2, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			// Row 5 is split like row 3: wAndKField spans columns 1 and 2, and wAndKExtraField
			// sits alone in column 3.
			mainPanel.add(wAndKField, new GridBagConstraints(1, 5, 2, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(wAndKExtraField, new GridBagConstraints(3, 5, 1, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(wAndKLabel, new GridBagConstraints(0, 5, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			mainPanel.add(lCodeField, new GridBagConstraints(1, 6, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(lCodeLabel, new GridBagConstraints(0, 6, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			mainPanel.add(tyreSizeField, new GridBagConstraints(1, 7, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(tyreSizeLabel, new GridBagConstraints(0, 7, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			mainPanel.add(speedField, new GridBagConstraints(1, 8, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(speedLabel, new GridBagConstraints(0, 8, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			mainPanel.add(oldOdometerField, new GridBagConstraints(1, 9, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(oldOdometerLabel, new GridBagConstraints(0, 9, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			mainPanel.add(newOdometerLabel, new GridBagConstraints(0, 10, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(newOdometerField, new GridBagConstraints(1, 10, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			mainPanel.add(oldTimeField, new GridBagConstraints(1, 11, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(newTimeField, new GridBagConstraints(1, 12, 3, 1, 1., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(oldTimeLabel, new GridBagConstraints(0, 11, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			mainPanel.add(newTimeLabel, new GridBagConstraints(0, 12, 1, 1, 0., 0., GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		}

		// Runs after every component is placed. Both calls only change properties of components
		// that already exist, so their relative order has no effect.
		populateLabels();
		makeFieldsOpaque();
	}

	/**
	 * Makes mainPanel and each value field non-opaque, so the surrounding panel background shows
	 * through where their white fill would be.
	 */
	private void makeFieldsOpaque()
	{
		// make the white background of text fields migrate to panel background
		mainPanel.setOpaque(false);
		purposeField.setOpaque(false);
		regNumberField.setOpaque(false);
		regNumberExtraField.setOpaque(false);
		identNumberField.setOpaque(false);
		nextCalibrationField.setOpaque(false);
		oldOdometerField.setOpaque(false);
		speedField.setOpaque(false);
		tyreSizeField.setOpaque(false);
		lCodeField.setOpaque(false);
		wAndKField.setOpaque(false);
		wAndKExtraField.setOpaque(false);
		newTimeField.setOpaque(false);
		oldTimeField.setOpaque(false);
		newOdometerField.setOpaque(false);
		// Only the table viewport keeps an explicit white background, so the table area stays
		// white while the fields blend in.
		scrollPane.getViewport().setBackground(Color.WHITE);
	}

	/**
	 * Sets text on all twelve labels whether or not their rows were added. Because it only assigns
	 * text, calling it again, for example after the translator changes its output, simply relabels
	 * in place.
	 */
	public void populateLabels()
	{
		// Without a translator, the lookup keys themselves become the visible label text.
		if (translation != null)
		{
			identNumberLabel.setText(translation.translate("VEHICLE_IDENT_NUMBER2"));
			regNumberLabel.setText(translation.translate("VEHICLE_REG_NUMBER"));
			wAndKLabel.setText(translation.translate("W_AND_K"));
			lCodeLabel.setText(translation.translate("L"));
			tyreSizeLabel.setText(translation.translate("TYRE_SIZE"));
			speedLabel.setText(translation.translate("AUTHORISED_SPEED"));
			oldOdometerLabel.setText(translation.translate("OLD_ODOMETER_VALUE"));
			newOdometerLabel.setText(translation.translate("NEW_ODOMETER_VALUE"));
			oldTimeLabel.setText(translation.translate("OLD_TIME_VALUE"));
			newTimeLabel.setText(translation.translate("NEW_TIME_VALUE"));
			nextCalibrationLabel.setText(translation.translate("NEXT_CALIBRATION_DATE"));
			purposeLabel.setText(translation.translate("CALIBRATION_PURPOSE"));
		}
		else
		{
			identNumberLabel.setText("VEHICLE_IDENT_NUMBER");
			regNumberLabel.setText("VEHICLE_REG_NUMBER");
			wAndKLabel.setText("W_AND_K");
			lCodeLabel.setText("L");
			tyreSizeLabel.setText("TYRE_SIZE");
			speedLabel.setText("AUTHORISED_SPEED");
			oldOdometerLabel.setText("OLD_ODOMETER_VALUE");
			newOdometerLabel.setText("NEW_ODOMETER_VALUE");
			oldTimeLabel.setText("OLD_TIME_VALUE");
			newTimeLabel.setText("NEW_TIME_VALUE");
			nextCalibrationLabel.setText("NEXT_CALIBRATION_DATE");
			purposeLabel.setText("CALIBRATION_PURPOSE");
		}

	}

	/**
	 * Each setter passes its own field to the inherited setFieldText, so any shared handling of
	 * the text happens in one place.
	 */
	public void setPurpose(String text)
	{
		setFieldText(purposeField, text);
	}

	public void setRegNumber(String text)
	{
		setFieldText(regNumberField, text);
	}

	public void setRegNumberExtra(String text)
	{
		setFieldText(regNumberExtraField, text);
	}

	public void setIdentNumber(String text)
	{
		setFieldText(identNumberField, text);
	}

	public void setNextCalibration(String text)
	{
		setFieldText(nextCalibrationField, text);
	}

	public void setOldOdometer(String text)
	{
		setFieldText(oldOdometerField, text);
	}

	public void setSpeed(String text)
	{
		setFieldText(speedField, text);
	}

	public void setTyreSize(String text)
	{
		setFieldText(tyreSizeField, text);
	}

	public void setLCode(String text)
	{
		setFieldText(lCodeField, text);
	}

	public void setWAndK(String text)
	{
		setFieldText(wAndKField, text);
	}

	public void setWAndKExtra(String text)
	{
		setFieldText(wAndKExtraField, text);
	}

	public void setNewTime(String text)
	{
		setFieldText(newTimeField, text);
	}

	public void setOldTime(String text)
	{
		setFieldText(oldTimeField, text);
	}

	public void setNewOdometer(String text)
	{
		setFieldText(newOdometerField, text);
	}
}
