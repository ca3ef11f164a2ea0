package app.activity2;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

import app.search.SearchPanel;
import app.user.UserSelectionPanel;
import filter.FilterParameter;

/**
 * The settings panel of the modules that work on stored downloads: the module's title, the search
 * panel over the downloads the filter accepts, and the card/user panel. The card/user panel is a
 * single panel shared by the modules, so each module takes it back into its own panel when it is
 * shown (refreshCardPanel).
 */
public class EquipmentFilterPanel extends HeaderPanel {

	private static final long serialVersionUID = 2950937104542934871L;

	private final SearchPanel equipmentPanel;

	public EquipmentFilterPanel(FilterParameter filterParameter, String title, boolean visibleSortedByCardButton) {
		this(filterParameter, title, visibleSortedByCardButton, true);
	}

	/**
	 * @param searchVisible whether the search panel shows from the start; a module that shows it
	 *        only on some of its tabs starts with it hidden
	 */
	public EquipmentFilterPanel(FilterParameter filterParameter, String title, boolean visibleSortedByCardButton,
			boolean searchVisible) {
		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 16f));
		equipmentPanel = new SearchPanel(filterParameter, visibleSortedByCardButton);
		equipmentPanel.setVisible(searchVisible);

		// Grid rows are 0 for the title, 1 for the search panel and 2 for the card/user panel (see
		// refreshCardPanel).
		add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		add(equipmentPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
	}

	public SearchPanel getEquipmentPanel() {
		return equipmentPanel;
	}

	/**
	 * Takes the shared card/user panel into this panel, below the search panel.
	 */
	public void refreshCardPanel() {
		// Adding a component to a Swing container takes it out of its previous parent, which moves
		// the shared panel here. Row 2 gets the remaining height.
		add(getCurrentSettings(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		revalidate();
		repaint();
	}

	/**
	 * The card/user panel: the technician chosen, or the holder of the workshop card read.
	 */
	public UserSelectionPanel getCurrentSettings() {
		// Each call returns the same shared instance, so every module holds the same panel.
		return UserSelectionPanel.getInstance();
	}
}
