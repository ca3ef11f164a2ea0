/*
 * JTable that shows row labels from an ObjectTableModel next to a data table. It uses the
 * look-and-feel's table header colors, font and cell border, and sizes its viewport width from the
 * labels in column 0.
 */
package app.widgets;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.LookAndFeel;

import app.prideria.ColorScheme;

public class RowHeaderTable extends JTable
{
	private static final long	serialVersionUID	= -8777169439503744503L;

	protected JTable			dataTable;

	public RowHeaderTable(ObjectTableModel rowHeaders, JTable jTable)
	{
		super(rowHeaders);
		dataTable = jTable;

		setRowSelectionAllowed(false);

		// Width is the widest String label (at least 20) plus 100 from computeColumnWidth plus 10
		// here; a 45-pixel widest label gives 155.
		setPreferredScrollableViewportSize(new Dimension(computeColumnWidth(rowHeaders, 0, 20) + 10, 20));

		JComponent renderer = (JComponent) getDefaultRenderer(Object.class);
		LookAndFeel.installColorsAndFont(renderer, "TableHeader.background", "TableHeader.foreground",
				"TableHeader.font");
		LookAndFeel.installBorder(this, "TableHeader.cellBorder");
	}

	private int computeColumnWidth(ObjectTableModel tv, int column, int minSize)
	{
		int rowCount = tv.getRowCount();
		FontMetrics fm = getToolkit().getFontMetrics(ColorScheme.tableFont);
		int width = minSize;
		int stringWidth;

		for (int i = 0; i < rowCount; i++)
		{
			Object obj = tv.getValueAt(i, column);
			stringWidth = 0;
			// Non-String values, null included, add no width; widths are measured in
			// ColorScheme.tableFont.
			if (obj instanceof String)
			{
				stringWidth = fm.stringWidth((String)obj);
				if (stringWidth > width)
				{
					width = stringWidth;
				}
			}
		}

		return (width + 100);
	}
}
