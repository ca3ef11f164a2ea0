package app.activity2;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;

import com.jidesoft.swing.JideToggleButton;

import app.module.ModuleContract;
import app.prideria.ColorScheme;

/**
 * The row of module buttons under the settings panel. A module's button starts disabled until the
 * frame enables it; selecting a button, by click or by selectModule, hands the module's name to
 * the predicate, which switches the frame to that module.
 */
public class ModuleButtonPanel extends HeaderPanel {

	private static final long serialVersionUID = 6155270815922475838L;

	private final StringPredicate predicate;
	private final ButtonGroup group = new ButtonGroup();
	private final HashMap<String, AbstractButton> buttons = new HashMap<String, AbstractButton>();

	public ModuleButtonPanel(StringPredicate predicate) {
		this.predicate = predicate;
		// The buttons sit in one row with any number of columns and a 4-pixel gap.
		setLayout(new GridLayout(1, 0, 4, 0));
	}

	public void addModuleButton(ModuleContract module) {
		final String name = module.getName();
		JideToggleButton button = new JideToggleButton(module.getText(), module.getIcon());
		button.setName(name);
		button.setToolTipText(module.getTooltip());
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setBackground(ColorScheme.BUTTON_BACKGROUND);
		button.setPreferredSize(new Dimension(80, 80));
		// The button stays disabled until setModuleEnabled enables it.
		button.setEnabled(false);
		button.addActionListener(e -> predicate.matches(name));
		// The button group keeps at most one module button selected.
		group.add(button);
		// A second module with the same name replaces the map entry, but the earlier button stays
		// in the row and the group.
		buttons.put(name, button);
		add(button);
		revalidate();
	}

	/**
	 * Selects the module's button and switches to the module; an unknown name is ignored.
	 */
	public void selectModule(String name) {
		AbstractButton button = buttons.get(name);
		if (button != null) {
			// setSelected fires no action event, so the predicate is called directly.
			button.setSelected(true);
			predicate.matches(name);
		}
	}

	public void setModuleEnabled(String name, boolean enabled) {
		AbstractButton button = buttons.get(name);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}
}
