package app.autocomplete;

import app.prideria.ColorScheme;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JRadioButton;

/**
 * Radio button of a button group that shows the mandatory colour while a mandatory group has no
 * selection, and locks a pre-set selected button.
 */
public class RadioButtonGroupPanel extends JRadioButton implements ItemListener {

	/**
	 * Only a mandatory, pre-set button that is already selected gets locked. Once disabled it no
	 * longer counts as required-empty and is painted in the disabled colour.
	 */
	private static final long serialVersionUID = 1L;

	private boolean mandatory = false;
	private boolean preset = false;

	public RadioButtonGroupPanel() {
		addItemListener(this);
	}

	public void setMandatoryPreset(boolean isMandatory, boolean isPreset) {
		mandatory = isMandatory;
		preset = isPreset;
		if (mandatory && preset && isSelected()) {
			setEnabled(false);
		}
		updateBackground();
	}

	/** True if the button is mandatory and neither it nor another button of its group is selected. */
	public boolean isRequiredEmpty() {
		return mandatory && isEnabled() && !isGroupSelected();
	}

	private boolean isGroupSelected() {
		ButtonModel model = getModel();
		ButtonGroup group = model instanceof javax.swing.DefaultButtonModel
				? ((javax.swing.DefaultButtonModel) model).getGroup() : null;
		return group == null ? isSelected() : group.getSelection() != null;
	}

	private void updateBackground() {
		if (!isEnabled()) {
			setBackground(ColorScheme.DISABLED_COLOR);
			setOpaque(true);
		} else if (mandatory && !isGroupSelected()) {
			setBackground(ColorScheme.MANDATORY_COLOR);
			setOpaque(true);
		} else if (ColorScheme.MANDATORY_COLOR.equals(getBackground())) {
			setOpaque(false);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		ButtonModel model = getModel();
		ButtonGroup group = model instanceof javax.swing.DefaultButtonModel
				? ((javax.swing.DefaultButtonModel) model).getGroup() : null;
		if (group == null) {
			updateBackground();
			return;
		}
		// A selection in the group clears the others, so every button of the group repaints its
		// state, not only the one whose item changed.
		for (Enumeration<AbstractButton> en = group.getElements(); en.hasMoreElements();) {
			AbstractButton button = en.nextElement();
			if (button instanceof RadioButtonGroupPanel) {
				((RadioButtonGroupPanel) button).updateBackground();
			}
		}
	}
}
