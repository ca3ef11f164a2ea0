package app.widgets;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell of a code or number column (hex event code, speed, count), shown centred.
 */
public class CodeCellRenderer extends DefaultTableCellRenderer
{
	private static final long	serialVersionUID	= -3013870517720913390L;

	public CodeCellRenderer()
	{
		// Only the alignment differs; colours, font and text come from DefaultTableCellRenderer.
		setHorizontalAlignment(SwingConstants.CENTER);
	}
}
