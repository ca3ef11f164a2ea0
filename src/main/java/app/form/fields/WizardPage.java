/*
 * Represents one wizard page: a transparent JPanel with a GridBagLayout that child elements are
 * added into. The inherited tree links all point back at the page itself. The constructor sets the
 * page number and an element id built from the inherited type and that number. The title is only
 * stored in a field and is not drawn. Selection draws a two-pixel highlight line border, and
 * isPage and isVisible combine the children's results.
 */
package app.form.fields;

import app.prideria.ColorScheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class WizardPage extends FormElement {
	private JPanel panel3 = new JPanel();
	private String title;

	public WizardPage(int pageNo) {
		super("WIZARDPAGE");
		panel3.setOpaque(false);
		panel3.setLayout(new GridBagLayout());
		// The inherited panel gets its own transparent JPanel, separate from panel3, which holds
		// the children.
		panel = new JPanel();
		panel.setOpaque(false);
		// The page is the root of its own tree: parent, page and current element all point at this
		// object.
		parent = this;
		page = this;
		currentElement = this;
		pageNumber = pageNo;
		// For example, page 3 gives the type text followed by _P3.
		getProperty().setElementId(type + "_P" + pageNo);
		// This takes effect only if the inherited listener is already non-null at this point;
		// otherwise setSelected returns without changing anything.
		setSelected(true);
	}

	@Override
	public void setSelected(boolean highlight) {
		if (listener != null) {
			if (highlight) {
				panel3.setBorder(BorderFactory.createLineBorder(ColorScheme.highlightColor, 2));
			} else {
				// A null border removes the highlight outline entirely.
				panel3.setBorder(null);
			}
			selected = highlight;
		}
	}

	@Override
	public boolean isPage() {
		boolean alert = false;
		FormElement next = firstChild;
		while (next != null) {
			// ORs the results over every child; a page with no children gives false.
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
			valid |= next.isVisible();
			next = next.next;
		}
		return valid;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setListener(ControlListener listener) {
		this.listener = listener;
		panel3.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		GridBagConstraints[] constraints = new  GridBagConstraints[1];
		// Zero insets, unlike the 2- and 4-pixel insets used by fields, so the page fills its cell
		// exactly.
		constraints[0] = new GridBagConstraints(gridX, gridY, gridWidth, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		return constraints;
	}

	@Override
	public Component[] getComponents() {
		Component[] component = new Component[1];
		component[0] = panel3;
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
		this.panel3.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public void setMandatory(boolean mandatory) {
	}

	@Override
	public void removeComponent(Component component) {
		this.panel3.remove(component);
	}

	@Override
	public void refresh() {
		this.panel3.validate();
	}

	@Override
	public void addComponentWithConstraints(Component comp, GridBagConstraints constr) {
		this.panel3.add(comp, constr);
	}

	@Override
	public void setMinimumSize(Dimension dim) {
		this.panel3.setMinimumSize(dim);
	}

	@Override
	public void setPreferredSize(Dimension dim) {
		this.panel3.setPreferredSize(dim);
	}

	@Override
	public void setMaximumSize(Dimension dim) {
		this.panel3.setMaximumSize(dim);
	}
}
