/*
 * Abstract base for input panels. It keeps a ResourceTranslator for subclasses, paints the panel
 * background, and offers a text setter that blanks unset values.
 */
package app.widgets;

import javax.swing.JPanel;
import javax.swing.JTextField;

import app.prideria.ColorScheme;
import translation.ResourceTranslator;

public abstract class TextInputPanel extends JPanel
{
	private static final long	serialVersionUID	= -2752520661492132203L;

	protected ResourceTranslator	translation			= null;

	public TextInputPanel(ResourceTranslator translation)
	{
		this.translation = translation;

		setBackground(ColorScheme.panelBackground);
	}

	protected void setFieldTextTrimmed(JTextField textField, String value)
	{
		if (value != null)
		{
			// a value made only of 0xFF filler characters is shown as empty
			if (value.length() > 0 && value.charAt(0) == (char)255)
			{
				int i = 0;
				// Only a value made entirely of filler is blanked; for example filler, filler, 'A'
				// is kept unchanged, filler included.
				while (i < value.length() && value.charAt(i) == (char)255)
				{
					i++;
				}
				if (i >= value.length())
					value = "";
			}
		}
		else
			value = "";

		textField.setText(value);
		textField.setCaretPosition(0);
	}
}
