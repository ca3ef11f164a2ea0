package app.widgets;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Column header cell: the header's font and colours, centred text.
 */
public class HeaderRenderer extends DefaultTableCellRenderer
{
	private static final long	serialVersionUID	= 4209147329581329121L;

	public HeaderRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		// Without a table or header, the font and colours set for the previous cell stay.
		JTableHeader header = (table != null) ? table.getTableHeader() : null;
		if (header != null)
		{
			setFont(header.getFont());
			setForeground(header.getForeground());
			setBackground(header.getBackground());
		}
		// Read on each call, so the border follows the current look and feel.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setText((value == null) ? "" : value.toString());
		// One component serves every header cell, so each call must set every property it shows.
		return this;
	}
}
