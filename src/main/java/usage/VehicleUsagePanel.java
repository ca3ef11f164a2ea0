/*
 * Shows vehicle usage data as a table above six labelled, read-only text fields in a single grid.
 * The constructor places the inherited table inside the inherited scroll pane, lays out the rows
 * once, then sets label text and transparency. Callers then push values in through one setter per
 * field, and each setter hands off to the inherited setFieldText.
 */
package usage;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.widgets.TablePanel;
import translation.ResourceTranslator;

public class VehicleUsagePanel extends TablePanel
{
	private static final long	serialVersionUID	= 2390333155283637019L;
	/**
	 * Inner container holding the scroll pane and all rows; this panel's own layout contains only
	 * it.
	 */
	JPanel						dataPanel			= new JPanel();
	GridBagLayout				gridLayout			= new GridBagLayout();

	JLabel						regNumberLabel		= new JLabel();
	JLabel						firstUseLabel		= new JLabel();
	JLabel						lastUseLabel		= new JLabel();
	JLabel						odometerBeginLabel	= new JLabel();
	JLabel						odometerEndLabel	= new JLabel();

	JTextField					regNumberField		= new JTextField();
	JTextField					firstUseField		= new JTextField();
	JTextField					lastUseField		= new JTextField();
	JTextField					odometerBeginField	= new JTextField();
	JTextField					odometerEndField	= new JTextField();
	JLabel						blockCounterLabel	= new JLabel();
	JTextField					blockCounterField	= new JTextField();
	/**
	 * Sits in the same row as regNumberField, to its left, and is filled separately through
	 * setRegNumberExtra.
	 */
	JTextField					regNumberExtraField	= new JTextField();

	GridBagLayout				outerLayout			= new GridBagLayout();
	GridBagLayout				panelLayout			= new GridBagLayout();

	public VehicleUsagePanel(ResourceTranslator translation)
	{
		super(translation);
		// The layout is built once here, so every component must already exist from the field
		// initializers.
		layoutComponents();
	}

	private void layoutComponents()
	{
		setLayout(outerLayout);
		dataPanel.setLayout(panelLayout);

		regNumberField.setEditable(false);
		firstUseField.setEditable(false);
		lastUseField.setEditable(false);
		odometerBeginField.setEditable(false);
		odometerEndField.setEditable(false);
		blockCounterField.setEditable(false);
		regNumberExtraField.setEditable(false);

		// The table is put into the viewport before the scroll pane joins the grid, so the scroll
		// pane arrives with its content in place.
		scrollPane.getViewport().add(table);

		// Labels sit in column 0 with weightx 0, and the values span columns 1 and 2. Rows 5 to 10
		// hold, in order, registration, first use, last use, odometer begin, odometer end and
		// block counter. The add calls are not in row order; gridy alone decides position.
		dataPanel.add(regNumberLabel, new GridBagConstraints(0, 5, 1, 1, 0., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(firstUseLabel, new GridBagConstraints(0, 6, 1, 1, 0., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(lastUseLabel, new GridBagConstraints(0, 7, 1, 1, 0., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(firstUseField, new GridBagConstraints(1, 6, 2, 1, 1., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(lastUseField, new GridBagConstraints(1, 7, 2, 1, 1., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(odometerBeginLabel, new GridBagConstraints(0, 8, 1, 1, 0., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(blockCounterLabel, new GridBagConstraints(0, 10, 1, 1, 0., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(odometerEndLabel, new GridBagConstraints(0, 9, 1, 1, 0., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(odometerBeginField, new GridBagConstraints(1, 8, 2, 1, 1., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(blockCounterField, new GridBagConstraints(1, 10, 2, 1, 1., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(odometerEndField, new GridBagConstraints(1, 9, 2, 1, 1., 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		// Column weights come from the single-column cells: column 1 gets 0.5 from this field and
		// column 2 gets 9.5 from regNumberField. The fields spanning both columns need only 1,
		// which the 10 already covers. So 200 pixels of extra width give 10 to column 1 and 190 to
		// column 2, keeping this field narrow.
		dataPanel.add(regNumberExtraField, new GridBagConstraints(1, 5, 1, 1, 0.5, 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		dataPanel.add(regNumberField, new GridBagConstraints(2, 5, 1, 1, 9.5, 0., GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		// The table covers rows 0 to 4 across all three columns, and its weighty of 1 takes all
		// spare height while the detail rows stay at preferred height.
		dataPanel.add(scrollPane, new GridBagConstraints(0, 0, 3, 5, 1., 1., GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		this.add(dataPanel, new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		// Runs after placement. Both calls only adjust existing components.
		populateLabels();
		makeFieldsOpaque();
	}

	/**
	 * Clearing opacity on dataPanel and the fields lets the outer panel's background show instead
	 * of their white fill.
	 */
	private void makeFieldsOpaque()
	{
		// make the white background of text fields migrate to panel background
		dataPanel.setOpaque(false);
		regNumberField.setOpaque(false);
		firstUseField.setOpaque(false);
		lastUseField.setOpaque(false);
		odometerBeginField.setOpaque(false);
		odometerEndField.setOpaque(false);
		blockCounterField.setOpaque(false);
		regNumberExtraField.setOpaque(false);
		// The viewport is set white explicitly so the table area keeps a white background while
		// the fields blend in.
		scrollPane.getViewport().setBackground(Color.WHITE);
	}

	/**
	 * Assigns text to all six labels, so it can be rerun to relabel without touching layout.
	 */
	public void populateLabels()
	{
		// With no translator, the raw key strings are shown as label text.
		if (translation != null)
		{
			regNumberLabel.setText(translation.translate("VEHICLE_REG_NUMBER"));
			firstUseLabel.setText(translation.translate("VEHICLE_FIRST_USE"));
			lastUseLabel.setText(translation.translate("VEHICLE_LAST_USE"));
			odometerBeginLabel.setText(translation.translate("VEHICLE_ODOMETER_BEGIN"));
			odometerEndLabel.setText(translation.translate("VEHICLE_ODOMETER_END"));
			blockCounterLabel.setText(translation.translate("VU_DATA_BLOCK_COUNTER"));
		}
		else
		{
			regNumberLabel.setText("VEHICLE_REG_NUMBER");
			firstUseLabel.setText("VEHICLE_FIRST_USE");
			lastUseLabel.setText("VEHICLE_LAST_USE");
			odometerBeginLabel.setText("VEHICLE_ODOMETER_BEGIN");
			odometerEndLabel.setText("VEHICLE_ODOMETER_END");
			blockCounterLabel.setText("VU_DATA_BLOCK_COUNTER");
		}
	}

	/**
	 * Each setter passes its field to the inherited setFieldText, so any shared handling of the
	 * text happens in one place.
	 */
	public void setRegNumber(String text)
	{
		setFieldText(regNumberField, text);
	}

	public void setFirstUse(String text)
	{
		setFieldText(firstUseField, text);
	}

	public void setLastUse(String text)
	{
		setFieldText(lastUseField, text);
	}

	public void setOdometerBegin(String text)
	{
		setFieldText(odometerBeginField, text);
	}

	public void setOdometerEnd(String text)
	{
		setFieldText(odometerEndField, text);
	}

	public void setBlockCounter(String text)
	{
		setFieldText(blockCounterField, text);
	}

	public void setRegNumberExtra(String text)
	{
		setFieldText(regNumberExtraField, text);
	}
}
