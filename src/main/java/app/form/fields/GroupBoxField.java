/*
 * Shows a titled JPanel with a GridBagLayout that child form elements are added into. It acts as a
 * container rather than a value field: setValue does nothing, and getValue and getTranslations
 * return null. The title lives in the panel's TitledBorder, which is rebuilt in the highlight
 * color while the box is selected. isPage and isVisible combine the children's results by walking
 * the inherited firstChild and next links.
 */
package app.form.fields;

import app.prideria.ColorScheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class GroupBoxField extends FormElement {
	private JPanel panel4 = new JPanel();

	public GroupBoxField() {
		super("GROUPBOX");
		panel4.setOpaque(false);
		panel4.setLayout(new GridBagLayout());
	}

	@Override
	public void setSelected(boolean highlight) {
		if (listener != null) {
			// The current border must be a TitledBorder, so setTitle has to run before this; the
			// title is carried into the rebuilt border.
			String title = ((TitledBorder)panel4.getBorder()).getTitle();
			selected = highlight;
			if (selected) {
				panel4.setBorder(ColorScheme.createColoredTitledBorder(title, ColorScheme.highlightColor));
			} else {
				panel4.setBorder(ColorScheme.createTitledBorder(title));
			}
		}
	}

	@Override
	public boolean isPage() {
		boolean alert = false;
		FormElement next = firstChild;
		while (next != null) {
			// ORs the results over all children with no early exit; a group with no children gives
			// false.
			alert |= next.isPage();
			next = next.next;
		}
		return alert;
	}

	@Override
	public boolean isVisible() {
		boolean valid = false;
		FormElement next = firstChild;
		while (next != null) {
			// True if at least one child reports visible, so an empty group reports false.
			valid |= next.isVisible();
			next = next.next;
		}
		return valid;
	}

	@Override
	public void setTitle(String title) {
		if (selected) {
			panel4.setBorder(ColorScheme.createColoredTitledBorder(title, ColorScheme.highlightColor));
		} else {
			panel4.setBorder(ColorScheme.createTitledBorder(title));
		}
		// Revalidates because a new border can change the panel's insets and therefore its size.
		panel4.revalidate();
	}

	@Override
	public String getTitle() {
		// Like setSelected, this needs a TitledBorder already in place from setTitle.
		String title = ((TitledBorder)panel4.getBorder()).getTitle();
		return title;
	}

	@Override
	public void setListener(ControlListener listener) {
		this.listener = listener;
		panel4.addMouseListener(this);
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
		component[0] = panel4;
		return component;
	}

	@Override
	public void setValue(Object value) {
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public Map getTranslations() {
		return null;
	}

	@Override
	public void setVisible(boolean visible) {
		this.panel4.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public void setMandatory(boolean mandatory) {
	}

	@Override
	public void removeComponent(Component component) {
		// Children live directly in this panel, so removal and addition go through it.
		this.panel4.remove(component);
	}

	@Override
	public void refresh() {
		this.panel4.validate();
	}

	@Override
	public void addComponentWithConstraints(Component comp, GridBagConstraints constr) {
		this.panel4.add(comp, constr);
	}
	
	@Override
	public void setMinimumSize(Dimension dim) {
		this.panel4.setMinimumSize(dim);
	}

	@Override
	public void setPreferredSize(Dimension dim) {
		this.panel4.setPreferredSize(dim);
	}

	@Override
	public void setMaximumSize(Dimension dim) {
		this.panel4.setMaximumSize(dim);
	}
}
