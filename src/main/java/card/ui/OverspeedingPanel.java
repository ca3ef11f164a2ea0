package card.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.widgets.TablePanel;
import translation.ResourceTranslator;

/**
 * Read-only view of the VU overspeedings: the inherited table on top, then the card in the driver
 * slot at the selected overspeeding (nation, card number) and the overspeed control data (last
 * control, first overspeeding since, number of overspeedings since).
 */
public class OverspeedingPanel extends TablePanel
{
	private static final long	serialVersionUID	= -1862203650812736190L;

	private JPanel				detailPanel			= new JPanel(new GridBagLayout());
	private JTextField			speedingNationField	= new JTextField();
	private JTextField			speedingCardField	= new JTextField();
	private JTextField			lastControlField	= new JTextField();
	private JTextField			firstSinceField		= new JTextField();
	private JTextField			countSinceField		= new JTextField();

	public OverspeedingPanel(ResourceTranslator translation)
	{
		super(translation);
		setLayout(new GridBagLayout());
		detailPanel.setOpaque(false);

		// Only row 0 has two fields: nation, then card number.
		addRow(0, "DRIVER_SLOT_BEGIN", speedingNationField, speedingCardField);
		addRow(1, "LAST_OVERSPEED_CONTROL_TIME", lastControlField);
		addRow(2, "FIRST_OVERSPEED_SINCE", firstSinceField);
		addRow(3, "NUMBER_OF_OVERSPEEDINGS", countSinceField);

		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 4, 2, 4), 0, 0));
		add(detailPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
	}

	/**
	 * One labelled row; a single field spans both value columns.
	 */
	private void addRow(int row, String key, JTextField... fields)
	{
		detailPanel.add(new JLabel(translation != null ? translation.translate(key) : key), new GridBagConstraints(0,
				row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		for (int i = 0; i < fields.length; i++)
		{
			fields[i].setEditable(false);
			fields[i].setOpaque(false);
			// Width is 3 - fields.length. Two fields get width 1 each at columns 1 and 2, with
			// weights 0.2 and 1.0. One field gets width 2 from column 1. Callers pass one or two
			// fields.
			detailPanel.add(fields[i], new GridBagConstraints(i + 1, row, 3 - fields.length, 1,
					fields.length > 1 && i == 0 ? 0.2 : 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(2, 4, 2, 4), 0, 0));
		}
	}

	/**
	 * Sets the nation of the driver-slot card.
	 */
	public void setSpeedingValueSecond(String text)
	{
		setFieldText(speedingNationField, text);
	}

	/**
	 * Sets the card number of the driver-slot card.
	 */
	public void setSpeedingValueThird(String text)
	{
		setFieldText(speedingCardField, text);
	}

	public void setControlValueFirst(String text)
	{
		setFieldText(lastControlField, text);
	}

	public void setControlValueSecond(String text)
	{
		setFieldText(firstSinceField, text);
	}

	public void setControlValueThird(String text)
	{
		setFieldText(countSinceField, text);
	}
}
