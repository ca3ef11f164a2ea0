/*
 * Receives every action and item event of the search popup and routes it to one
 * EquipmentSearchDialog: toggling it, switching between date, vehicle and card modes, stepping
 * through days, running combo searches, and passing a clicked record to the SearchPanel host.
 * lastCommand holds the current mode so a repeated click on the active sort button does nothing,
 * and pendingEvents makes a handler return at once while another is running.
 */
package app.searchui;

import filter.FilterParameter;

import app.search.SearchPanel;

import com.jidesoft.popup.JidePopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;

public class SearchActionListener implements ActionListener, ItemListener {
	private EquipmentSearchDialog searchDialog = null;
	private JidePopup popup = null;
	private String lastCommand = "";

	private SearchPanel equipmentHost;

	public SearchActionListener(SearchPanel equipmentPanel, FilterParameter filterParameter, boolean visibleSortedByCardButton) {
		searchDialog = new EquipmentSearchDialog(this, this, filterParameter, visibleSortedByCardButton);
		equipmentHost = equipmentPanel;
	}

	// Counts the events currently being handled.
	private Integer pendingEvents = 0;

	@Override
	public void actionPerformed(ActionEvent event) {
		// Ignore events that arrive while another event is being handled.
	    synchronized (pendingEvents) {
	            if (pendingEvents > 0) {
	                    return;
	            }
	            pendingEvents++;
	    }

		String cmd = event.getActionCommand();

		switch (cmd) {
		case "SEARCH_DIALOG":
			popup = searchDialog.getPopup();
			popup.setOwner(equipmentHost.getChooseButton());

			if(searchDialog.isPopupVisible())
				searchDialog.hide();
			else {
				// show() always opens the date view, so the recorded mode matches it.
				lastCommand = "SORT_BY_DATE";
				searchDialog.show();
			}

			break;
		case "SORT_BY_DATE":

			// Reloads only when switching in from another mode.
			if (lastCommand.equals("SORT_BY_DATE") == false) {
				lastCommand = "SORT_BY_DATE";
				searchDialog.reload(true);
			}

			break;
		case "SORT_BY_VIN":

			if (lastCommand.equals("SORT_BY_VIN") == false) {
				lastCommand = "SORT_BY_VIN";
				searchDialog.showVehicleSearch();

				// Restore vehicle combo-boxes by simulating first click.
				searchDialog.searchVehicle(1);
			}
			break;

		case "SORT_BY_CARD":

			if (lastCommand.equals("SORT_BY_CARD") == false) {
				lastCommand = "SORT_BY_CARD";
				searchDialog.showCardSearch();

				// Restore card combo-boxes by simulating first click.
				searchDialog.searchCard(1);
			}
			break;

		// Back calls next, which moves to a higher index, an older day, since dates is newest
		// first; forward moves to a newer day.
		case "NAVIGATION_BACK":
			searchDialog.next();
			break;
		case "NAVIGATION_FORWARD":
			searchDialog.previous();
			break;
		case "START_SEARCH_VEHICLE_1":
			if (searchDialog != null) {
				searchDialog.searchVehicle(1);
			}
			break;
		case "START_SEARCH_VEHICLE_2":
			if (searchDialog != null) {
				searchDialog.searchVehicle(2);
			}
			break;
		case CardSearchPanel.CARD_SEARCH_FIRST_COMMAND:
			if (searchDialog != null) {
				searchDialog.searchCard(1);
			}
			break;
		case CardSearchPanel.CARD_SEARCH_SECOND_COMMAND:
			if (searchDialog != null) {
				searchDialog.searchCard(2);
			}
			break;
		default:
			// List buttons carry the EQUIPMENT_CMD_ prefix from rebuildList; the chosen record
			// goes to the host and the popup closes.
			if (cmd.startsWith("EQUIPMENT_CMD_")) {
				equipmentHost.showContainer(searchDialog.getResult(cmd));
				searchDialog.hide();

			}

			break;
		}

		synchronized (pendingEvents) {
			pendingEvents--;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {		// Ignore events that arrive while another event is being handled.
	    synchronized (pendingEvents) {
	            if (pendingEvents > 0) {
	                    return;
	            }
	            pendingEvents++;
	    }

		// Only selections are handled; the Calendar's milliseconds are divided by 1000 to match
		// the second-based day timestamps, so 86,400,000 ms becomes 86400.
		if(event.getStateChange() == ItemEvent.SELECTED) {
			long dateInMilli = 0l;
			if(event.getItem() != null) {
				dateInMilli = ((Calendar) event.getItem()).getTimeInMillis()/1000;

				searchDialog.selectDate(dateInMilli);
			}
		}
		synchronized (pendingEvents) {
			pendingEvents--;
		}
	}
}
