/*
 * Shows a label followed by two MandatoryCheckBox controls on one grid row. The pair's state is
 * exchanged as a Properties holding "check1" and "check2" as "true"/"false" strings. setValue
 * accepts either such a Properties or its printed "{key=value, key=value}" string form, and
 * getValue builds a fresh Properties. getTranslations emits two entries, suffixed _1 and _2.
 * Highlighting colors the label and both boxes and needs a listener; isPage always reports false.
 */
package app.form.fields;

import app.autocomplete.MandatoryCheckBox;
import app.prideria.ColorScheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;

public class DoubleCheckBoxField extends FormElement {
	private JLabel label = new JLabel();
	private MandatoryCheckBox checkBox1 = new MandatoryCheckBox();
	private MandatoryCheckBox checkBox2;

	public DoubleCheckBoxField() {
		super("DOUBLE_CHECKBOX");
		checkBox1.setOpaque(false);
		checkBox1.setBackground(ColorScheme.highlightColor);
		checkBox2 = new MandatoryCheckBox();
		checkBox2.setOpaque(false);
		checkBox2.setBackground(ColorScheme.highlightColor);
	}

	@Override
	public void applyProperty(FieldProperty property) {
		super.applyProperty(property);
		// Only the first box takes the property's selected flag; the second keeps its default
		// state.
		checkBox1.setSelected(this.property.isSelected());
	}

	@Override
	public void setSelected(boolean highlight) {
		// With no listener attached, neither the colors nor the selected flag change.
		if (listener != null) {
			if (highlight) {
				label.setBackground(ColorScheme.highlightColor);
				label.setOpaque(true);
				checkBox1.setBackground(ColorScheme.highlightColor);
				checkBox1.setOpaque(true);
				checkBox2.setBackground(ColorScheme.highlightColor);
				checkBox2.setOpaque(true);
			} else {
				// Deselecting resets the background as well as the opacity, whereas CheckBoxField
				// only toggles opacity.
				label.setBackground(ColorScheme.backgroundColor);
				label.setOpaque(false);
				checkBox1.setBackground(ColorScheme.backgroundColor);
				checkBox1.setOpaque(false);
				checkBox2.setBackground(ColorScheme.backgroundColor);
				checkBox2.setOpaque(false);
			}
			selected = highlight;
		}
	}

	@Override
	public boolean isPage() {
		return false;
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
		checkBox1.addMouseListener(this);
		checkBox2.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		GridBagConstraints[] constraints = new  GridBagConstraints[3];
		// The label sits at gridX and each box one column further on. Only the last cell has
		// weightx 1.0, so it absorbs all extra width and the label and first box keep their
		// preferred widths.
		constraints[0] = new GridBagConstraints(gridX, gridY, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
		constraints[1] = new GridBagConstraints(gridX + 1, gridY, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		constraints[2] = new GridBagConstraints(gridX + 2, gridY, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		return constraints;
	}

	@Override
	public Component[] getComponents() {
		// The order matches getConstraints: label, first box, second box.
		Component[] component = new Component[3];
		component[0] = label;
		component[1] = checkBox1;
		component[2] = checkBox2;
		return component;
	}

	@Override
	public void setValue(Object value) {
		try {
			if (value instanceof String) {
				// Turns the Hashtable-style text "{check1=true, check2=false}" into the lines
				// "check1=true" and "check2=false", which Properties.load can read.
				String propString = ((String)value).replaceAll(", ", "\n");
				propString = propString.replace("{", "");
				propString = propString.replace("}", "");
				Properties prop = new Properties();
				prop.load(new StringReader(propString));
				// A missing key gives null, and parseBoolean turns null into false.
				checkBox1.setSelected(Boolean.parseBoolean(prop.getProperty("check1")));
				checkBox2.setSelected(Boolean.parseBoolean(prop.getProperty("check2")));
			} else if (value instanceof Properties) {
				Properties prop = (Properties)value;
				checkBox1.setSelected(Boolean.parseBoolean(prop.getProperty("check1")));
				checkBox2.setSelected(Boolean.parseBoolean(prop.getProperty("check2")));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Object getValue() {
		Properties prop = new Properties();
		// The values are stored as strings because getProperty, which setValue uses, returns only
		// String values.
		prop.put("check1", Boolean.toString(checkBox1.isSelected()));
		prop.put("check2", Boolean.toString(checkBox2.isSelected()));
		return prop;
	}

	@Override
	public Map getTranslations() {
		Map map = new HashMap();
		// For example, element id X with only the second box ticked gives X_1 -> "FALSE" and X_2
		// -> "TRUE".
		map.put(property.getElementId() + "_1", Boolean.toString(checkBox1.isSelected()).toUpperCase());
		map.put(property.getElementId() + "_2", Boolean.toString(checkBox2.isSelected()).toUpperCase());
		return map;
	}

	@Override
	public void setVisible(boolean visible) {
		this.label.setVisible(visible);
		this.checkBox1.setVisible(visible);
		this.checkBox2.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
		// The label stays enabled; only the two boxes follow the editable flag.
		this.checkBox1.setEnabled(editable);
		this.checkBox2.setEnabled(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		this.checkBox1.configureAnalog(mandatory, false, false);
		this.checkBox2.configureAnalog(mandatory, false, false);
	}

	@Override
	public void removeComponent(Component component) {
	}

	@Override
	public void refresh() {
		this.checkBox1.validate();
		this.checkBox2.validate();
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
