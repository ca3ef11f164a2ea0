package app.searchui;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import app.ui3.IconResource;
import app.workshop3.DateNavigationPanel;
import translation.ResourceTranslator;

/**
 * Top panel of the search popup in date mode: back, date picker and forward over the days with
 * stored downloads, and the sort buttons that switch to vehicle or card mode.
 */
public class DateSortPanel extends DateNavigationPanel {

	private static final long serialVersionUID = -3015432687931264018L;

	private final AbstractButton dateSortButton;
	private final AbstractButton vinSortButton;
	private final AbstractButton cardSortButton;

	public DateSortPanel(ActionListener actionListener, ItemListener itemListener, ResourceTranslator translation) {
		super(actionListener, itemListener, translation);
		// All three buttons share the popup's listener; their commands are the sort modes, so one
		// handler switches between modes.
		dateSortButton = VehicleSearchPanel.createSortButton(SORT_BY_DATE, IconResource.CALENDAR, translation, actionListener);
		vinSortButton = VehicleSearchPanel.createSortButton(SORT_BY_VIN, IconResource.MASSMEMORY, translation, actionListener);
		cardSortButton = VehicleSearchPanel.createSortButton(SORT_BY_CARD, IconResource.WORKSHOPCARD, translation, actionListener);
		// Date mode is the mode this panel stands for.
		dateSortButton.setSelected(true);

		JPanel sortPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		sortPanel.setOpaque(false);
		sortPanel.add(dateSortButton);
		sortPanel.add(vinSortButton);
		sortPanel.add(cardSortButton);
		// spacerPanel is laid out by DateNavigationPanel; the sort buttons sit at its right edge.
		spacerPanel.add(sortPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	}

	/**
	 * Sets the days with stored downloads; with days to choose from, the picker and the sort
	 * buttons are usable again.
	 */
	@Override
	public void setTimestamps(Long[] timestamps, Calendar startCalendar, Calendar endCalendar) {
		super.setTimestamps(timestamps, startCalendar, endCalendar);
		// The picker and all sort buttons are enabled whatever timestamps were passed. Disabling
		// is left to the setters below.
		setDateEnabled(true);
		setDateSortEnabled(true);
		setVinSortEnabled(true);
		setCardSortEnabled(true);
	}

	public void setCardSortVisible(boolean visible) {
		cardSortButton.setVisible(visible);
	}

	public void setDateSortEnabled(boolean enabled) {
		dateSortButton.setEnabled(enabled);
	}

	public void setVinSortEnabled(boolean enabled) {
		vinSortButton.setEnabled(enabled);
	}

	public void setCardSortEnabled(boolean enabled) {
		cardSortButton.setEnabled(enabled);
	}
}
