package app.searchui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jidesoft.swing.JideButton;

import app.prideria.ColorScheme;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import app.workshop3.DateNavigationPanel;
import filter.FilterParameter;
import sync.storage.EquipmentManager;
import translation.ResourceTranslator;

/**
 * Top panel of the search popup in vehicle mode: the sort buttons and two boxes, VRN and VIN, of
 * the vehicles stored. Choosing in a box fires the box's command to the search listener.
 */
public class VehicleSearchPanel extends JPanel {

	private static final long serialVersionUID = 4023151364787427915L;

	protected AbstractButton dateSortButton;
	protected AbstractButton vinSortButton;
	protected AbstractButton cardSortButton;
	protected ResourceTranslator translation;
	protected FilterParameter filterParameter;

	private final JComboBox vrnBox;
	private final JComboBox vinBox;

	public VehicleSearchPanel(ActionListener actionListener, ResourceTranslator translation, FilterParameter filterParameter) {
		super(new GridBagLayout());
		// Set first, because the overridable methods called below read these fields. A subclass
		// override runs before the subclass's own field initialisers.
		this.translation = translation;
		this.filterParameter = filterParameter;
		setBackground(ColorScheme.PANEL_BACKGROUND);

		JPanel sortPanel = createSortPanel(actionListener);
		// Must follow createSortPanel, which creates the buttons this method selects.
		selectDateSort();

		// Sorted and without duplicates, so the items must be mutually comparable. The first set
		// feeds the VRN box, the second the VIN box.
		TreeSet box1 = new TreeSet();
		TreeSet box2 = new TreeSet();
		fillItemLists(box1, box2);
		// The boxes are built from arrays of the filled sets, so later changes to the sets do not
		// reach them.
		vrnBox = new JComboBox(box1.toArray());
		vinBox = new JComboBox(box2.toArray());
		vrnBox.setActionCommand(getVrnCommand());
		vinBox.setActionCommand(getVinCommand());
		// The listener is added after the boxes are filled, so their initial selection of the
		// first item fires nothing.
		vrnBox.addActionListener(actionListener);
		vinBox.addActionListener(actionListener);

		add(sortPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(new JLabel(getVrnLabel()), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 10, 2, 10), 0, 0));
		add(vrnBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 10), 0, 0));
		add(new JLabel(getVinLabel()), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 10, 5, 10), 0, 0));
		add(vinBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 5, 10), 0, 0));
	}

	private JPanel createSortPanel(ActionListener actionListener) {
		dateSortButton = createSortButton(DateNavigationPanel.SORT_BY_DATE, IconResource.CALENDAR, translation, actionListener);
		vinSortButton = createSortButton(DateNavigationPanel.SORT_BY_VIN, IconResource.MASSMEMORY, translation, actionListener);
		cardSortButton = createSortButton(DateNavigationPanel.SORT_BY_CARD, IconResource.WORKSHOPCARD, translation, actionListener);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panel.setOpaque(false);
		panel.add(dateSortButton);
		panel.add(vinSortButton);
		panel.add(cardSortButton);
		return panel;
	}

	/**
	 * A sort button of the search popup; the command is its sort mode, the tooltip the text of
	 * that key. It shows as selected while its mode is shown.
	 */
	static AbstractButton createSortButton(String cmd, IconResource icon, ResourceTranslator translation, ActionListener listener) {
		JideButton button = new JideButton(SymbolIcons.getInstance().getSymbolIcon(icon, IconSize.ID_ICON_SIZE_XL));
		button.setButtonStyle(JideButton.TOOLBOX_STYLE);
		button.setBackgroundOfState(0, ColorScheme.BUTTON_BACKGROUND);
		button.setFocusable(false);
		button.setPreferredSize(new Dimension(40, 40));
		// The command doubles as the tooltip key.
		button.setToolTipText(translation.translate(cmd));
		button.setActionCommand(cmd);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * Marks the sort button of the mode this panel shows.
	 */
	protected void selectDateSort() {
		dateSortButton.setSelected(false);
		vinSortButton.setSelected(true);
		cardSortButton.setSelected(false);
	}

	protected String getVrnLabel() {
		return translation.translate("VRN");
	}

	protected String getVinLabel() {
		return translation.translate("VIN");
	}

	protected String getVrnCommand() {
		return "START_SEARCH_VEHICLE_1";
	}

	protected String getVinCommand() {
		return "START_SEARCH_VEHICLE_2";
	}

	protected void fillItemLists(TreeSet comboBoxItemList1, TreeSet comboBoxItemList2) {
		if (filterParameter != null) {
			// The lists go in swapped order: list 2 (the VIN box) first, then list 1 (the VRN
			// box). Without a filter both boxes stay empty.
			EquipmentManager.collectVehicles(filterParameter, comboBoxItemList2, comboBoxItemList1);
		}
	}

	public void setCardSortVisible(boolean visible) {
		cardSortButton.setVisible(visible);
	}

	public String getVrn() {
		return selection(vrnBox);
	}

	public String getVin() {
		return selection(vinBox);
	}

	public void resetVinSelection() {
		// Index -1 clears the selection. JComboBox still fires the box's command, and the getter
		// then returns "".
		vinBox.setSelectedIndex(-1);
	}

	public void resetVrnSelection() {
		vrnBox.setSelectedIndex(-1);
	}

	private static String selection(JComboBox box) {
		Object item = box.getSelectedItem();
		// No selection gives an empty string, never null.
		return item == null ? "" : item.toString();
	}
}
