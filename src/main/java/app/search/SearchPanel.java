package app.search;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jidesoft.swing.JideButton;

import app.prideria.AppConfig;
import app.prideria.ColorScheme;
import app.searchui.SearchActionListener;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import container.CardContainer;
import container.ContainerInfo;
import container.ContainerRecord;
import container.VehicleContainer;
import filter.ContainerMatchFilter;
import filter.FilterParameter;
import sync.storage.EquipmentManager;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

/**
 * The search panel of a module: a button that opens the search popup over the stored downloads
 * the filter accepts, and the container shown now. Each container shown is handed to the
 * listeners.
 */
public class SearchPanel extends JPanel {

	private static final long serialVersionUID = -5218036431624958219L;

	private final ResourceTranslator translation = WorkshopReportBundle.withPrefix("EQUIPMENT.SEARCH");
	private final FilterParameter filterParameter;
	private final ArrayList<SearchListener> listeners = new ArrayList<SearchListener>();
	private final JButton chooseButton;
	private final JLabel line1 = new JLabel();
	private final JLabel line2 = new JLabel();
	private final JLabel dateLabel = new JLabel();
	/**
	 * Null until a container is shown, or after a search that found nothing; refresh then does
	 * nothing.
	 */
	private ContainerRecord current = null;

	public SearchPanel(FilterParameter filterParameter, boolean visibleSortedByCardButton) {
		super(new GridBagLayout());
		this.filterParameter = filterParameter;
		setOpaque(false);

		chooseButton = new JideButton(translation.translate("CHOOSE"),
				SymbolIcons.getInstance().getSymbolIcon(IconResource.SEARCH, IconSize.ID_ICON_SIZE_XL));
		chooseButton.setToolTipText(translation.translate("CHOOSE_TOOLTIP"));
		chooseButton.setBackground(ColorScheme.BUTTON_BACKGROUND);
		chooseButton.setActionCommand("SEARCH_DIALOG");
		chooseButton.addActionListener(new SearchActionListener(this, filterParameter, visibleSortedByCardButton));

		add(chooseButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		add(line1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(line2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(dateLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	public Component getChooseButton() {
		return chooseButton;
	}

	public void addSearchListener(SearchListener listener) {
		listeners.add(listener);
	}

	/**
	 * Shows the container and hands it to the listeners.
	 */
	public void showContainer(ContainerRecord container) {
		current = container;
		// A null container, or info of another kind, shows the no-selection text and an empty
		// second line.
		ContainerInfo info = container == null ? null : container.getContainerInfo();
		if (info instanceof VehicleContainer) {
			line1.setText(((VehicleContainer) info).getVrn());
			line2.setText(((VehicleContainer) info).getVin());
		} else if (info instanceof CardContainer) {
			line1.setText(((CardContainer) info).getSurname() + ", " + ((CardContainer) info).getFirstName());
			line2.setText(((CardContainer) info).getCardNumber());
		} else {
			line1.setText(translation.translate("NO_SELECTION"));
			line2.setText("");
		}
		// The timestamp is in seconds: 86,400 becomes 86,400,000 ms. The long factor keeps the
		// product from overflowing int.
		dateLabel.setText(info == null ? "" : formatDate(info.getTimestamp() * 1000L));

		SearchEvent event = new SearchEvent(this, container);
		// Listeners are told from a copy, so one may add or remove listeners during the call
		// without a ConcurrentModificationException.
		for (SearchListener listener : new ArrayList<SearchListener>(listeners)) {
			listener.onCardInfoLoaded(event);
		}
	}

	/**
	 * Shows the stored container that matches the given one, with the downloads stored for it now.
	 */
	public void loadContainer(ContainerInfo containerInfo) {
		Collection found = EquipmentManager.findEntries(new ContainerMatchFilter(filterParameter, containerInfo));
		// Only the first match the collection yields is shown. With none, the panel shows no
		// selection and listeners get a null container.
		showContainer(found.isEmpty() ? null : (ContainerRecord) found.iterator().next());
	}

	/**
	 * Shows the container shown now again, as it is stored now.
	 */
	public void refresh() {
		if (current != null) {
			loadContainer(current.getContainerInfo());
		}
	}

	private String formatDate(long timeInMillis) {
		AppConfig settings = AppConfig.getInstance();
		// The date alone when the filter combines results per day, otherwise date and time.
		return filterParameter.isCombinedPerDay() ? settings.formatDate(timeInMillis) : settings.formatDateTime(timeInMillis);
	}
}
