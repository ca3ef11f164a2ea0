/*
 * Check box that shows a mandatory, unchecked box in the mandatory colour and disables a box that
 * is both preset and checked. Either configure method stores the flags, registers the box as its
 * own item listener and applies the state. Afterwards item changes only recolour the box, while
 * the enabled state changes only through configure or refreshState.
 */
package app.autocomplete;

import app.prideria.ColorScheme;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

public class MandatoryCheckBox extends JCheckBox implements ItemListener {

	private static final long serialVersionUID = 2173751602415028914L;

	private Color normalBackground = UIManager.getColor("CheckBox.background");

	private boolean mandatory = false;

	private boolean preset = false;

	public void configure(boolean mandatory, boolean preset) {
		this.mandatory = mandatory;
		this.preset = preset;

		addItemListener(this);
		updateEnabledState();
	}

	public void configureAnalog(boolean mandatory, boolean preset, boolean analog) {
		this.mandatory = mandatory;
		this.preset = preset;

		addItemListener(this);
		updateEnabledState();
	}

	public void refreshState() {
		updateEnabledState();
	}

	public void setSelected(boolean b) {
		super.setSelected(b);

		// Unchecking a preset box clears preset for good, so a later refreshState leaves the box
		// enabled.
		if (preset && !super.isSelected()) {
			preset = false;
		}
	}

	private boolean isChecked() {
		boolean isSelected = false;
		isSelected = isSelected();
		return (isSelected);
	}

	public boolean isMissing() {
		boolean retVal = true;
		retVal = mandatory && (!isChecked());
		return (retVal);
	}

	private void updateEnabledState() {
		boolean isSelected = isChecked();
		// The colour is chosen before the enabled state changes, so a preset, checked box that
		// this call locks keeps the normal background until the next update.
		updateBackground(isSelected);
		if (isEnabled()) {
			if (mandatory) {
				if (isSelected && preset) {
					setEnabled(false);
				} else {
					setEnabled(true);
				}
			} else {
				if (isSelected && preset) {
					setEnabled(false);
				} else {
					setEnabled(true);
				}
			}
		} else {
			// Once disabled, nothing here enables the box again.
			setEnabled(false);
		}
	}

	private void updateBackground(boolean isSelected) {

		if (isEnabled()) {
			if (mandatory) {
				if (isSelected && preset) {
					setBackground(normalBackground);
					setOpaque(true);
				} else if (isSelected) {
					setBackground(normalBackground);
					setOpaque(true);
				} else {
					setBackground(ColorScheme.MANDATORY_COLOR);
					setOpaque(true);
				}
			} else {
				setBackground(normalBackground);
				setOpaque(true);
			}
		} else {
			setBackground(ColorScheme.DISABLED_COLOR);
			setOpaque(true);
		}

	}

	public void itemStateChanged(ItemEvent e) {
		updateBackground(isChecked());
	}

}
