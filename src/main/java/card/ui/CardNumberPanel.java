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
 * Read-only view of the VU events and faults: the inherited table on top and, for the selected
 * record, the cards in the driver and co-driver slots at its begin and end (nation, card number,
 * card owner), the number of similar events and the record purpose.
 */
public class CardNumberPanel extends TablePanel
{
	private static final long	serialVersionUID	= 6245127780352716342L;

	/**
	 * Row 0 and 1 are the driver slot (setSlot1*), rows 2 and 3 the co-driver slot (setSlot2*).
	 */
	private static final String[]	ROW_KEYS	= { "DRIVER_SLOT_BEGIN", "DRIVER_SLOT_END", "CODRIVER_SLOT_BEGIN",
			"CODRIVER_SLOT_END" };

	private JPanel					detailPanel	= new JPanel(new GridBagLayout());
	// [row][0] nation, [row][1] card number, [row][2] card owner; rows in the order of ROW_KEYS
	private JTextField[][]			slotFields	= new JTextField[4][3];
	private JTextField				similarField	= new JTextField();
	private JTextField				purposeField	= new JTextField();

	public CardNumberPanel(ResourceTranslator translation)
	{
		super(translation);
		setLayout(new GridBagLayout());
		detailPanel.setOpaque(false);

		// Grid layout: row 0 holds the column headers, rows 1 to 4 the slots, row 5 the similar
		// count and row 6 the purpose. Column 0 holds the labels and columns 1 to 3 the values.
		addLabel(0, 1, "NATION");
		addLabel(0, 2, "CARD_NUMBER");
		addLabel(0, 3, "CARD_OWNER");
		for (int row = 0; row < slotFields.length; row++)
		{
			addLabel(row + 1, 0, ROW_KEYS[row]);
			for (int col = 0; col < 3; col++)
			{
				slotFields[row][col] = new JTextField();
				// The nation column gets weight 0.2 against 1.0, so the card number and owner take
				// most of the extra width.
				addField(slotFields[row][col], row + 1, col + 1, 1, col == 0 ? 0.2 : 1.0);
			}
		}
		addLabel(5, 0, "SIMILAR");
		// Width 3 spans all three value columns.
		addField(similarField, 5, 1, 3, 1.0);
		addLabel(6, 0, "EVENT_RECORD_PURPOSE");
		addField(purposeField, 6, 1, 3, 1.0);

		// The table gets all extra height (weighty 1). The detail grid, with weighty 0, keeps its
		// preferred height.
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 4, 2, 4), 0, 0));
		add(detailPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
	}

	private void addLabel(int row, int col, String key)
	{
		// Without a translator, the raw key is shown.
		JLabel label = new JLabel(translation != null ? translation.translate(key) : key);
		detailPanel.add(label, new GridBagConstraints(col, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
	}

	private void addField(JTextField field, int row, int col, int width, double weight)
	{
		// Read-only and non-opaque, so the panel background shows through.
		field.setEditable(false);
		field.setOpaque(false);
		detailPanel.add(field, new GridBagConstraints(col, row, width, 1, weight, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
	}

	/**
	 * In each row, Value sets the nation, SecondValue the card number and ThirdValue the card
	 * owner.
	 */
	public void setSlot1BeginValue(String text)			{ setFieldText(slotFields[0][0], text); }
	public void setSlot1BeginSecondValue(String text)	{ setFieldText(slotFields[0][1], text); }
	public void setSlot1BeginThirdValue(String text)	{ setFieldText(slotFields[0][2], text); }
	public void setSlot1EndValue(String text)			{ setFieldText(slotFields[1][0], text); }
	public void setSlot1EndSecondValue(String text)		{ setFieldText(slotFields[1][1], text); }
	public void setSlot1EndThirdValue(String text)		{ setFieldText(slotFields[1][2], text); }
	public void setSlot2BeginValue(String text)			{ setFieldText(slotFields[2][0], text); }
	public void setSlot2BeginSecondValue(String text)	{ setFieldText(slotFields[2][1], text); }
	public void setSlot2BeginThirdValue(String text)	{ setFieldText(slotFields[2][2], text); }
	public void setSlot2EndValue(String text)			{ setFieldText(slotFields[3][0], text); }
	public void setSlot2EndSecondValue(String text)		{ setFieldText(slotFields[3][1], text); }
	public void setSlot2EndThirdValue(String text)		{ setFieldText(slotFields[3][2], text); }

	public void setSimilarValue(String text)
	{
		setFieldText(similarField, text);
	}

	public void setEventPurposeValue(String text)
	{
		setFieldText(purposeField, text);
	}
}
