/*
 * Pairs a label with a MandatoryTextArea inside a scroll pane and exchanges its text in an escaped
 * one-line form. getValue turns each backslash into \\ and each newline into \n, and setValue
 * reverses that. getTranslations gives the raw text under the element id instead. Highlighting
 * colors only the label and needs a listener.
 */
package app.form.fields;

import app.autocomplete.MandatoryTextArea;
import app.prideria.ColorScheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class TextAreaField extends FormElement {
	private JLabel label = new JLabel();
	private MandatoryTextArea textArea = new MandatoryTextArea();

	public TextAreaField() {
		super("TEXTAREA");
	}

	@Override
	public void applyProperty(FieldProperty property) {
		super.applyProperty(property);
	}

	@Override
	public void setSelected(boolean highlight) {
		if (listener != null) {
			if (highlight) {
				label.setBackground(ColorScheme.highlightColor);
				label.setOpaque(true);
			} else {
				label.setBackground(ColorScheme.backgroundColor);
				label.setOpaque(false);
			}
			selected = highlight;
		}
	}

	@Override
	public boolean isPage() {
		return textArea.isMissing();
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void setTitle(String title) {
		label.setText(title);
	}

	@Override
	public String getTitle() {
		return label.getText();
	}

	@Override
	public void setListener(ControlListener listener) {
		this.listener = listener;
		label.addMouseListener(this);
		textArea.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		GridBagConstraints[] constraints = new  GridBagConstraints[2];
		constraints[0] = new GridBagConstraints(gridX, gridY, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		// The text cell starts one column after the label and spans two columns, with weightx 1.0
		// so it takes the extra width.
		constraints[1] = new GridBagConstraints(gridX + 1, gridY, 2, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
		return constraints;
	}

	@Override
	public Component[] getComponents() {
		// Each call wraps the same text area in a new scroll pane with a 100x55 preferred size.
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(100, 55));
		Component[] component = new Component[2];
		component[0] = label;
		component[1] = scrollPane;
		return component;
	}

	@Override
	public void setValue(Object value) {
		try {
			if (value instanceof String) {
				// The next line matches a backslash followed by either a backslash or n, scanning
				// left to right, so an escaped backslash is consumed before the character after it
				// is examined. For example, a\\nb becomes a\nb with a literal backslash, while
				// a\nb becomes a, a newline, then b. The replacement "\\" yields one backslash
				// because Matcher treats backslashes in replacements as escapes.
				String in = (String)value;
				in = Pattern.compile("\\\\([\\\\n])").matcher(in).replaceAll(m -> m.group(1).equals("n") ? "\n" : "\\\\");
				textArea.setText(in);
			} else {
				// A null value throws here; the exception is printed and the text is left as it
				// was.
				textArea.setText(value.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getValue() {
		// Backslashes must be doubled before newlines are escaped, otherwise the backslash added
		// for each newline would be doubled too. For example, a\b followed by a newline and c
		// becomes a\\b\nc.
		String in = textArea.getText();
		in = in.replaceAll("\\\\", "\\\\\\\\");
		in = in.replaceAll("\n", "\\\\n");
		return in;
	}

	@Override
	public Map getTranslations() {
		Map map = new HashMap();
		String data = textArea.getText();
		// Unlike getValue, this stores the text with real newlines and single backslashes.
		map.put(property.getElementId(), data);
		return map;
	}

	@Override
	public void setVisible(boolean visible) {
		this.label.setVisible(visible);
		this.textArea.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
		this.textArea.setEditable(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		this.textArea.configure(mandatory, false);
	}

	@Override
	public void removeComponent(Component component) {
	}

	@Override
	public void refresh() {
		this.textArea.validate();
		this.label.validate();
	}

	@Override
	public void addComponentWithConstraints(Component comp, GridBagConstraints constr) {
	}

	@Override
	public void setMinimumSize(Dimension dim) {
	}

	@Override
	public void setPreferredSize(Dimension dim) {
	}

	@Override
	public void setMaximumSize(Dimension dim) {
	}
}
