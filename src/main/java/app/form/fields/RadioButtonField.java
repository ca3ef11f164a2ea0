/*
 * Wraps a single RadioButtonGroupPanel as a form element, so the form places, shows and reads it
 * through the FormElement methods. Values go in as a Boolean or a "true"/"false" string and come
 * out as a Boolean, or through getTranslations as "TRUE"/"FALSE" under the element id. Selection
 * highlighting only works once a listener has been set.
 */
package app.form.fields;

import app.autocomplete.RadioButtonGroupPanel;

import app.prideria.ColorScheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

/**
 * The input field element realized as radio button
 */
public class RadioButtonField extends FormElement {

	/**
	 * The only component. getComponents returns it alone, and getConstraints gives the one
	 * constraint that matches it.
	 */
	private RadioButtonGroupPanel radioButton = new RadioButtonGroupPanel();

	
	public RadioButtonField() {
		super("RADIOBUTTON");
		// Starts transparent, so the highlight background only shows once setSelected(true) makes
		// the button opaque.
		radioButton.setOpaque(false);
		radioButton.setBackground(ColorScheme.highlightColor);
	}

	
	@Override
	public void applyProperty(FieldProperty ft) {
		super.applyProperty(ft);

		radioButton.setSelected( property.isSelected() );
	}

	
	@Override
	public void setSelected(boolean b) {
		// Without a listener the call does nothing, not even updating selected, so setListener
		// must run first for highlighting to work.
		if (listener != null) {
			if (b) {
				radioButton.setBackground(ColorScheme.highlightColor);
				radioButton.setOpaque(true);
			} else {
				radioButton.setBackground(ColorScheme.normalColor);
				radioButton.setOpaque(false);
			}
			selected = b;
		}
	}


	@Override
	public boolean isPage() {
		return radioButton.isRequiredEmpty();
	}

	
	@Override
	public boolean isVisible() {
		return true;
	}
	
	
	@Override
	public void setTitle(String s) {
		radioButton.setText(s);
	}

	
	@Override
	public String getTitle() {
		return radioButton.getText();
	}

	
	@Override
	public void setListener(ControlListener cl) {
		listener = cl;
		// Each call registers this element as a mouse listener again, so it is meant to be called
		// once.
		radioButton.addMouseListener(this);
	}

	
	@Override
	public GridBagConstraints[] getConstraints() {
		GridBagConstraints[] gbc = new GridBagConstraints[1];

		// One row high and stretched horizontally with weight 1.0, spanning gridWidth columns,
		// with no vertical growth.
		gbc[0] = new GridBagConstraints(gridX, gridY, gridWidth, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);

		return gbc;
	}

	
	@Override
	public Component[] getComponents() {
		Component c[] = new Component[1];

		c[0] = radioButton;

		return c;
	}

	
	@Override
	public void setValue(Object o) {
		try {
			if (o instanceof String) {
				// Any string other than "true" (ignoring case) parses as false; for example, "yes"
				// gives false.
				Boolean b = Boolean.parseBoolean((String) o);
				radioButton.setSelected(b);
			} else {
				// A null or non-Boolean value throws here and is swallowed below, which leaves the
				// current selection unchanged.
				radioButton.setSelected((Boolean)o);
			}
		} catch (Exception ex) {
			// ignore
		}
	}

	
	@Override
	public Object getValue() {
		return new Boolean(radioButton.isSelected());
	}

	
	@Override
	public void removeComponent(Component c) {
		// empty method
	}

	
	@Override
	public void addComponentWithConstraints(Component c, GridBagConstraints gc) {
		// empty method
	}

	
	@Override
	public Map getTranslations() {
		Map map = new HashMap();
		
		// Stores "TRUE" or "FALSE" under the element id; for example, a selected button maps its
		// id to "TRUE".
		map.put(property.getElementId(), Boolean.toString(radioButton.isSelected()).toUpperCase());
		
		return map;
	}


	@Override
	public void setVisible(boolean visible) {
		radioButton.setVisible(visible);
	}


	@Override
	public void setEditable(boolean editable) {
		radioButton.setEnabled(editable);
	}


	@Override
	public void setMandatory(boolean mandatory) {
		radioButton.setMandatoryPreset(mandatory, false);
	}


	@Override
	public void setMinimumSize(Dimension dim) {
		// empty
	}


	@Override
	public void setPreferredSize(Dimension dim) {
		// empty
	}


	@Override
	public void setMaximumSize(Dimension dim) {
		// empty
	}


	@Override
	public void refresh() {
		radioButton.validate();
	}
	
	
}
