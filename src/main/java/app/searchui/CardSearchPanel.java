/*
 * Adapts the vehicle search panel to card searches: its two combo boxes are relabelled for card
 * owner and card number and fire the card search commands, which SearchActionListener routes to
 * searchCard(1) and searchCard(2). The lists are filled from stored cards, and the selectDateSort
 * override selects the card sort button instead of the date sort button.
 */
package app.searchui;

import filter.FilterParameter;

import sync.storage.EquipmentManager;

import translation.ResourceTranslator;

import java.awt.event.ActionListener;
import java.util.TreeSet;

public class CardSearchPanel extends VehicleSearchPanel {

	private static final long serialVersionUID = -7330945545008860520L;

	public static final String CARD_SEARCH_FIRST_COMMAND = "START_SEARCH_CARD_1";
	public static final String CARD_SEARCH_SECOND_COMMAND = "START_SEARCH_CARD_2";

	public CardSearchPanel(ActionListener actionListener, ResourceTranslator translation, FilterParameter filterParameter) {
		super(actionListener, translation, filterParameter);
	}

	@Override
	protected void selectDateSort() {
		dateSortButton.setSelected(false);
		vinSortButton.setSelected(false);
		cardSortButton.setSelected(true);
	}

	@Override
	protected String getVrnLabel() {
		return translation.translate("CARD_OWNER");
	}

	@Override
	protected String getVinLabel() {
		return translation.translate("CARD_NUMBER");
	}

	@Override
	protected String getVrnCommand() {
		return CARD_SEARCH_FIRST_COMMAND;
	}

	@Override
	protected String getVinCommand() {
		return CARD_SEARCH_SECOND_COMMAND;
	}

	@Override
	protected void fillItemLists(TreeSet comboBoxItemList1, TreeSet comboBoxItemList2) {
		if(filterParameter != null) {
			// The lists are filled only when a filter is set; note that the second list is passed
			// before the first in this call.
			EquipmentManager.collectCards(filterParameter, comboBoxItemList2, comboBoxItemList1);
		}
	}
}
