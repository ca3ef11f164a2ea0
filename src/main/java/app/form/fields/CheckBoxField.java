/*
 * Wraps one MandatoryCheckBox as a form element. Its state can come from a FieldProperty or from a
 * String or Boolean value, and it is read back as a Boolean or as a "TRUE"/"FALSE" translation
 * keyed by element id. The box takes up a single grid cell. Highlighting toggles the box's opacity
 * over a background fixed to the highlight color, and it works only once a listener has been
 * attached.
 */
package app.form.fields;

import app.autocomplete.MandatoryCheckBox;
import app.prideria.ColorScheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

public class CheckBoxField extends FormElement {
	private MandatoryCheckBox checkBox = new MandatoryCheckBox();

	public CheckBoxField() {
		super("CHECKBOX");
		// The box starts transparent, so the highlight background set next shows only when
		// setSelected makes it opaque.
		checkBox.setOpaque(false);
		checkBox.setBackground(ColorScheme.highlightColor);
	}

	@Override
	public void applyProperty(FieldProperty property) {
		super.applyProperty(property);
		// This runs after super, so it reads the property the base class has just stored; that
		// property's selected flag becomes the box's initial state.
		checkBox.setSelected(this.property.isSelected());
	}

	@Override
	public void setSelected(boolean highlight) {
		// With no listener, nothing changes here, not even the inherited selected flag.
		if (listener != null) {
			if (highlight) {
				checkBox.setOpaque(true);
			} else {
				checkBox.setOpaque(false);
			}
			checkBox.repaint();
			selected = highlight;
		}
	}

	@Override
	public boolean isPage() {
		return checkBox.isMissing();
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void setTitle(String title) {
		checkBox.setText(title);
	}

	@Override
	public String getTitle() {
		return checkBox.getText();
	}

	@Override
	public void setListener(ControlListener listener) {
		this.listener = listener;
		checkBox.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		GridBagConstraints[] constraints = new  GridBagConstraints[1];
		constraints[0] = new GridBagConstraints(gridX, gridY, gridWidth, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
		return constraints;
	}

	@Override
	public Component[] getComponents() {
		Component[] component = new Component[1];
		component[0] = checkBox;
		return component;
	}

	@Override
	public void setValue(Object value) {
		try {
			if (value instanceof String) {
				// parseBoolean is true only for "true" in any letter case; any other text gives
				// false, so "yes" clears the box.
				Boolean data = Boolean.parseBoolean((String)value);
				checkBox.setSelected(data);
			} else {
				// A null or non-Boolean value throws here and is caught below, which leaves the
				// box unchanged.
				checkBox.setSelected((Boolean)value);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Object getValue() {
		return new Boolean(checkBox.isSelected());
	}

	@Override
	public Map getTranslations() {
		Map map = new HashMap();
		// For example, a ticked box with element id X gives X -> "TRUE".
		map.put(property.getElementId(), Boolean.toString(checkBox.isSelected()).toUpperCase());
		return map;
	}

	@Override
	public void setVisible(boolean visible) {
		this.checkBox.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
		this.checkBox.setEnabled(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		this.checkBox.configureAnalog(mandatory, false, false);
	}

	@Override
	public void removeComponent(Component component) {
	}

	@Override
	public void refresh() {
		this.checkBox.validate();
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
