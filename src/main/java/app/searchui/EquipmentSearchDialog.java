/*
 * Runs the equipment chooser popup: grid row 0 holds one top panel (date navigation, vehicle
 * search or card search), swapped by setCurrentPanel, and row 1 holds a scrollable
 * EquipmentListPanel showing searchResults. Date mode first loads the days with downloads into
 * dates, then the records for dates[selectedIndex]; vehicle and card modes query by the chosen
 * combo value. Every path ends in rebuildList, which turns searchResults into buttons and records
 * each button's command in containerCommands, so getResult can hand the clicked record back to the
 * action listener.
 */
package app.searchui;

import filter.DayFilter;
import filter.DescendingFilter;
import filter.FilterParameter;
import filter.SearchFilter;

import container.ContainerInfo;
import container.ContainerRecord;
import container.ContainerType;
import container.CardContainer;
import container.VehicleContainer;

import sync.storage.EquipmentManager;

import app.card.CardNumberFormatter;

import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.FileType;

import app.prideria.AppConfig;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import com.jidesoft.popup.JidePopup;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EquipmentSearchDialog {
	public static final String OPEN_DIALOG_COMMAND = "OPEN_DIALOG";
	public static final String CLOSE_DIALOG_COMMAND = "CLOSE_DIALOG";
	private static final String DIALOG_TRANSLATION_KEY = "EQUIPMENT.SEARCH.DIALOG";

	private AppConfig settings = AppConfig.getInstance();
	private ResourceTranslator translation = null;

	/**
	 * Maps each button command "EQUIPMENT_CMD_n" to the ContainerRecord it stands for; filled by
	 * rebuildList and read by getResult.
	 */
	private HashMap containerCommands = new HashMap();

	private JidePopup popup = null;
	private JPanel currentPanel = null;

	private DateSortPanel dateNavigationPanel = null;
	private VehicleSearchPanel vehicleSearchPanel = null;
	private CardSearchPanel cardSearchPanel = null;
	private EquipmentListPanel equipmentListPanel = null;
	private JScrollPane scrollPane = null;
	private FilterParameter filterParameter = null;

	/**
	 * Index into dates of the day shown; show, showVehicleSearch and showCardSearch reset it to 0,
	 * and selectDate, next and previous move it.
	 */
	private int selectedIndex = 0;

	/**
	 * Day timestamps in seconds (they are multiplied by 1000 for Date); the code treats element 0
	 * as the newest day and the last element as the oldest.
	 */
	private Long[] dates = null;
	private Collection dateCollection = null;

	/**
	 * Records currently listed; null makes rebuildList show the no-downloads label instead of
	 * buttons.
	 */
	private ContainerRecord[] searchResults = null;
	private ActionListener listener = null;
	private boolean visibleSortedByCardButton = false;

	public EquipmentSearchDialog(ActionListener actionListener, ItemListener itemListener, FilterParameter filterParameter, boolean visibleSortedByCardButton) {


		listener = actionListener;
		this.filterParameter = filterParameter;
		this.visibleSortedByCardButton = visibleSortedByCardButton;


		// Get the translation for the dialog.
		translation = WorkshopReportBundle.withPrefix(DIALOG_TRANSLATION_KEY);

		popup = new JidePopup();
		popup.setLayout(new GridBagLayout());
		popup.setResizable(false);
		popup.setMovable(true);
		popup.setAttachable(true);
		popup.setFocusable(true);

		// Preferred Size sets initial size of popup, minimum / maximum sets possible boundaries.
		popup.setPreferredPopupSize(new Dimension(770, 500));
		popup.setMaximumSize(new Dimension(770, 500));
		popup.setMinimumSize(new Dimension(770, 500));

		// Create first/fixed panel.
		dateNavigationPanel = new DateSortPanel(actionListener, itemListener, translation);

		// Create search panels.
		vehicleSearchPanel = new VehicleSearchPanel(actionListener, translation, filterParameter);
		// Both search panels are built here but reach the popup only when showVehicleSearch or
		// showCardSearch replaces them with fresh instances; the date panel is added later through
		// reload.
		cardSearchPanel = new CardSearchPanel(actionListener, translation, filterParameter);
		// Next create list/scale panel.

		equipmentListPanel = new EquipmentListPanel(translation);
		scrollPane = new JScrollPane(equipmentListPanel);

		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// Only the list is added here, at row 1, taking all extra space; row 0 is left for
		// whichever top panel setCurrentPanel installs.
		popup.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public JidePopup getPopup() {
		return popup;
	}

	public boolean isPopupVisible() {
		return popup.isPopupVisible();
	}

	public void show() {

		// Opening always starts on the newest day, before reload reads dates[selectedIndex].
		selectedIndex = 0;
		reload(true);
		popup.showPopup();
	}

	public void hide() {
		popup.hidePopup();
	}

	/**
	 * reload(true) rebuilds the day list and shows the day at selectedIndex, or the disabled empty
	 * state; reload(false) only refreshes searchResults for the current day and needs dates filled
	 * by an earlier reload(true) that found downloads.
	 */
	public void reload(boolean initialize) {

		dateNavigationPanel.setCardSortVisible(visibleSortedByCardButton);

		if(initialize) {

			dateCollection = null;

			// Get all downloaded files sorted per day.
			dateCollection = EquipmentManager.findEquipment(new DescendingFilter(filterParameter));

			// Initialize date panel, if there are downloads available.
			if(dateCollection.isEmpty() == false) {

				dates = (Long[]) dateCollection.toArray(new Long[0]);

				// With dates newest first, the last entry is the earliest day and the first the
				// latest; for dates {300, 200, 100} the range is 100 to 300 seconds.
				long min = dates[dates.length-1];
				long max = dates[0];

				Date startDate = new Date(min*1000);
				Date endDate = new Date(max*1000);


				Calendar startCalendar = new GregorianCalendar(settings.getLocale());
				// Both calendars use the user's locale but the UTC zone, so the range the panel
				// receives is read in UTC rather than in the local zone.
				startCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

				Calendar endCalendar = new GregorianCalendar(settings.getLocale());
				endCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

				startCalendar.setTime(startDate);
				endCalendar.setTime(endDate);

				dateNavigationPanel.setTimestamps(dates, startCalendar, endCalendar);
				dateNavigationPanel.setDateFromTimestamp(dates[selectedIndex]);

				// selectDate runs reload(false), updateNavigation and rebuildList, so this branch
				// also installs the date panel and fills the list.
				selectDate(dates[selectedIndex]);
			}
			else {
				// With no downloads every navigation and sort control is disabled, and the list
				// shows the no-downloads label.
				dateNavigationPanel.setDateEnabled(false);
				dateNavigationPanel.setDateSortEnabled(false);
				dateNavigationPanel.setCardSortEnabled(false);
				dateNavigationPanel.setVinSortEnabled(false);
				dateNavigationPanel.setBackEnabled(false);
				dateNavigationPanel.setForwardEnabled(false);

				searchResults = null;

				setCurrentPanel(dateNavigationPanel);

				// Build/rebuild the equipment-list.
				rebuildList();
			}
		}
		else {

			// Get all equipment for current day.
			TreeSet t = new TreeSet(new Comparator() {
				// Orders newest first; equal timestamps fall back to ContainerInfo.compareTo
				// reversed, and records equal under both count as one, so the TreeSet keeps only
				// one of them.
				@Override
				public int compare(Object x, Object y) {
					ContainerRecord a = (ContainerRecord) x;
					ContainerRecord b = (ContainerRecord) y;
					int ret = 0;

					ret = Long.compare(b.getContainerInfo().getTimestamp(), a.getContainerInfo().getTimestamp());
					ret = ret != 0 ? ret : b.getContainerInfo().compareTo(a.getContainerInfo());

					return ret;
				}
			});

			// DayFilter selects the records of dates[selectedIndex], so selectedIndex must be a
			// valid index here.
			t.addAll(EquipmentManager.findEntries(new DayFilter(dates[selectedIndex], filterParameter)));
			searchResults = (ContainerRecord[]) t.toArray(new ContainerRecord[0]);
		}
	}

	/**
	 * The list is not rebuilt here; the listener follows this with searchVehicle(1), which fills
	 * searchResults and rebuilds.
	 */
	public void showVehicleSearch() {
		selectedIndex = 0;
		dateNavigationPanel.clearDateEdit();
		searchResults = null;
		vehicleSearchPanel = new VehicleSearchPanel(listener, translation, filterParameter);
		vehicleSearchPanel.setCardSortVisible(visibleSortedByCardButton);

		setCurrentPanel(vehicleSearchPanel);
	}

	/**
	 * combobox 1 means the first combo (registration) changed, so the VIN is ignored and its
	 * selection reset; 2 is the reverse; any other value keeps both, and then a non-empty
	 * registration wins over the VIN.
	 */
	public void searchVehicle(int combobox) {
		String vin = "";
		String vrn = "";

		// Get the search parameters.
		vrn = vehicleSearchPanel.getVrn();
		vin = vehicleSearchPanel.getVin();

		switch(combobox) {
		case 1:
			vin = new String();
			vehicleSearchPanel.resetVinSelection();
			break;
		case 2:
			vrn = new String();
			vehicleSearchPanel.resetVrnSelection();
			break;
		default: break;
		}

		// An empty registration falls through to a VIN search even when the VIN is empty too; the
		// filter's result then decides the list.
		if(vrn.isEmpty() == false) {

			// Get all equipment for vehicle sorted by date.
			TreeSet t = new TreeSet(new Comparator() {
				@Override
				public int compare(Object x, Object y) {
					ContainerRecord a = (ContainerRecord) x;
					ContainerRecord b = (ContainerRecord) y;

					// Compare by timestamps, newest first, with ContainerInfo.compareTo as a tie-break.
					int ret = Long.compare(b.getContainerInfo().getTimestamp(), a.getContainerInfo().getTimestamp());
					return ret != 0 ? ret : b.getContainerInfo().compareTo(a.getContainerInfo());
				}
			});

			t.addAll(EquipmentManager.findEntries(new SearchFilter(filterParameter, vrn, SearchFilter.SearchType.SEARCH_VRN)));

			// An empty result is stored as null so rebuildList shows the no-downloads label rather
			// than an empty grid.
			if(t.size() > 0)
				searchResults = (ContainerRecord[]) t.toArray(new ContainerRecord[0]);
			else
				searchResults = null;
		}
		else {

			// Get all equipment for vehicle sorted by date.
			TreeSet t = new TreeSet(new Comparator() {
				@Override
				public int compare(Object x, Object y) {
					ContainerRecord a = (ContainerRecord) x;
					ContainerRecord b = (ContainerRecord) y;

					// Compare by timestamps, newest first, with ContainerInfo.compareTo as a tie-break.
					int ret = Long.compare(b.getContainerInfo().getTimestamp(), a.getContainerInfo().getTimestamp());
					return ret != 0 ? ret : b.getContainerInfo().compareTo(a.getContainerInfo());
				}
			});

			t.addAll(EquipmentManager.findEntries(new SearchFilter(filterParameter, vin, SearchFilter.SearchType.SEARCH_VIN)));

			if(t.size() > 0)
				searchResults = (ContainerRecord[]) t.toArray(new ContainerRecord[0]);
			else
				searchResults = null;
		}

		// Build/rebuild the equipment-list.
		rebuildList();
	}

	/**
	 * Unlike the vehicle variant, this rebuilds at once, showing the no-downloads label until
	 * searchCard fills searchResults.
	 */
	public void showCardSearch() {

		selectedIndex = 0;
		dateNavigationPanel.clearDateEdit();
		searchResults = null;
		cardSearchPanel = new CardSearchPanel(listener, translation, filterParameter);
		cardSearchPanel.setCardSortVisible(visibleSortedByCardButton);

		setCurrentPanel(cardSearchPanel);

		// Build/rebuild the equipment-list.
		rebuildList();
	}

	/**
	 * Same selection rules as searchVehicle, with the first combo holding the card owner and the
	 * second the card number.
	 */
	public void searchCard(int combobox) {
		String cardOwner = "";
		String cardNumber = "";

		// Get the search parameters.
		cardOwner = cardSearchPanel.getVrn();
		cardNumber = cardSearchPanel.getVin();

		switch(combobox) {
		case 1:
			cardNumber = new String();
			cardSearchPanel.resetVinSelection();
			break;
		case 2:
			cardOwner = new String();
			cardSearchPanel.resetVrnSelection();
			break;
		default: break;
		}

		if(cardOwner.isEmpty() == false) {

			// Get all equipment for card sorted by date.
			TreeSet t = new TreeSet(new Comparator() {
				@Override
				public int compare(Object x, Object y) {
					ContainerRecord a = (ContainerRecord) x;
					ContainerRecord b = (ContainerRecord) y;

					// Compare by timestamps, newest first, with ContainerInfo.compareTo as a tie-break.
					int ret = Long.compare(b.getContainerInfo().getTimestamp(), a.getContainerInfo().getTimestamp());
					return ret != 0 ? ret : b.getContainerInfo().compareTo(a.getContainerInfo());
				}
			});

			t.addAll(EquipmentManager.findEntries(new SearchFilter(filterParameter, cardOwner, SearchFilter.SearchType.SEARCH_CARD_OWNER)));

			if(t.size() > 0)
				searchResults = (ContainerRecord[]) t.toArray(new ContainerRecord[0]);
			else
				searchResults = null;
		}
		else {

			// Get all equipment for card sorted by date.
			TreeSet t = new TreeSet(new Comparator() {
				@Override
				public int compare(Object x, Object y) {
					ContainerRecord a = (ContainerRecord) x;
					ContainerRecord b = (ContainerRecord) y;

					// Compare by timestamps, newest first, with ContainerInfo.compareTo as a tie-break.
					int ret = Long.compare(b.getContainerInfo().getTimestamp(), a.getContainerInfo().getTimestamp());
					return ret != 0 ? ret : b.getContainerInfo().compareTo(a.getContainerInfo());
				}
			});

			t.addAll(EquipmentManager.findEntries(new SearchFilter(filterParameter, cardNumber, SearchFilter.SearchType.SEARCH_CARD_NUMBER)));

			if(t.size() > 0)
				searchResults = (ContainerRecord[]) t.toArray(new ContainerRecord[0]);
			else
				searchResults = null;
		}

		rebuildList();
	}

	public void selectDate(long tempDate) {

		// indexOf compares boxed Long values with equals, so tempDate must be one of the stored
		// day timestamps; with dates {300, 200, 100}, selectDate(200) gives index 1.
		selectedIndex = Arrays.asList(dates).indexOf(tempDate);

		reload(false);
		updateNavigation();
		rebuildList();
	}

	/**
	 * Enables back and forward by position: with three dates, index 0 enables back only, index 2
	 * forward only, and index 1 both; a single date disables both.
	 */
	private void updateNavigation() {

		if(dates.length == 1) {
			dateNavigationPanel.setBackEnabled(false);
			dateNavigationPanel.setForwardEnabled(false);
		}
		else if(selectedIndex ==  dates.length - 1 - (dates.length - 1)) {
			dateNavigationPanel.setBackEnabled(true);
			dateNavigationPanel.setForwardEnabled(false);
		}
		else if(selectedIndex ==  dates.length - 1) {
			dateNavigationPanel.setBackEnabled(false);
			dateNavigationPanel.setForwardEnabled(true);
		}
		else {
			dateNavigationPanel.setBackEnabled(true);
			dateNavigationPanel.setForwardEnabled(true);
		}

		// First panel is always a date-panel.
		setCurrentPanel(dateNavigationPanel);
	}

	/**
	 * Only one top panel lives in row 0 at a time; the previous one is removed before the new one
	 * is added, while the list at row 1 stays.
	 */
	private void setCurrentPanel(JPanel comp) {
		if(currentPanel != null) {
			popup.remove(currentPanel);
		}

		currentPanel = comp;

		popup.add(currentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		currentPanel.revalidate();
	}

	/**
	 * Clears the list and adds buttons for searchResults, numbering commands from 0 again on each
	 * rebuild.
	 */
	private void rebuildList() {
		String cmd = null;
		ContainerInfo containerInfo = null;
		ContainerType containerType = null;
		VehicleContainer vInfo = null;
		CardContainer cInfo = null;
		FileType equipmentType = null;
		DownloadInfo equipmentInfo = null;

		boolean downloadCert = false;
		boolean inspection = false;
		boolean calibrationReport = false;
		boolean quickcheck = false;
		boolean massmemory = false;

		ArrayList equipments = null;

		int i = 0;

		equipmentListPanel.removeAll();

		if(searchResults != null) {

			for(ContainerRecord container : searchResults) {
				containerInfo = container.getContainerInfo();
				containerType = containerInfo.getType();


				// The number grows per record, not per button, so in the per-download mode every
				// button of one record shares a command and opens the same record.
				cmd = "EQUIPMENT_CMD_" + (i++);
				containerCommands.put(cmd, container);


				// For vehicle records, combined mode makes one button per record, each icon flag
				// set when any of its downloads has a matching file type.
				if(containerType == ContainerType.CONTAINER_VEHICLE) {
					vInfo = (VehicleContainer) containerInfo;

					// Get all equipments for current day.
					equipments = container.getEquipments();

					// Check if equipments should be displayed combined or not.
					if(filterParameter.isCombinedPerDay()) {


						// Check if possible icons must be added to the button.
						for(int j = 0; j < equipments.size(); j++) {
							equipmentInfo = ((DownloadSet) equipments.get(j)).getInfo();
							equipmentType = equipmentInfo.getFileType();

							// Mass memory and quick check are exclusive in this else-if, so one
							// download sets at most one of them, while the PDF types are checked
							// on their own.
							if(equipmentType == FileType.MASSMEMORY || equipmentType == FileType.MASSMEMORY_RU) {
								if(massmemory == false)
									massmemory = true;
							}
							else if(equipmentType == FileType.QUICKCKECK || equipmentType == FileType.QUICKCKECK_RU) {
								if(quickcheck == false)
									quickcheck = true;
							}

							if(equipmentType == FileType.DL_CERT_PDF || equipmentType == FileType.DL_NON_CERT_PDF || equipmentType == FileType.DL_CERT_PDF_RU || equipmentType == FileType.DL_NON_CERT_PDF_RU) {
								if(downloadCert == false)
									downloadCert = true;
							}

							if(equipmentType == FileType.INSP_PDF || equipmentType == FileType.INSP_PDF_RU) {
								if(inspection == false)
									inspection = true;
							}

							if(equipmentType == FileType.REP_PDF || equipmentType == FileType.REP_PDF_RU) {
								if(calibrationReport == false)
									calibrationReport = true;
							}
						}

						// Timestamps are stored in seconds and passed in milliseconds; the flags
						// are cleared afterwards because they are declared outside the record loop
						// and would otherwise carry into the next record's button.
						equipmentListPanel.addEquipment(containerInfo.getTimestamp()*1000, vInfo.getVin(), vInfo.getVrn(), cmd, listener, containerType, quickcheck, massmemory, inspection, downloadCert, calibrationReport, filterParameter);

						// Reset boolean values.
						downloadCert = false;
						inspection = false;
						calibrationReport = false;
						quickcheck = false;
						massmemory = false;
					}
					else {
						// Add separate buttons for each equipment found in the vehicle-container.
						for(int k = 0; k < equipments.size(); k++) {
							equipmentInfo = ((DownloadSet) equipments.get(k)).getInfo();
							equipmentType = equipmentInfo.getFileType();

							// Per-download mode makes buttons only for mass memory and quick check
							// downloads, each with its own timestamp and one icon; other file
							// types get no button.
							if(equipmentType == FileType.MASSMEMORY || equipmentType == FileType.MASSMEMORY_RU)
								equipmentListPanel.addEquipment(equipmentInfo.getTimestamp()*1000, vInfo.getVin(), vInfo.getVrn(), cmd, listener, containerType, false, true, false, false, false, filterParameter);
							else if(equipmentType == FileType.QUICKCKECK || equipmentType == FileType.QUICKCKECK_RU)
								equipmentListPanel.addEquipment(equipmentInfo.getTimestamp()*1000, vInfo.getVin(), vInfo.getVrn(), cmd, listener, containerType, true, false, false, false, false, filterParameter);
						}
					}
				}
				else {
					StringBuffer sb = new StringBuffer();

					cInfo = (CardContainer) containerInfo;

					// Get all equipments for current day.
					equipments = container.getEquipments();
					// Card records read only their first download, so each needs at least one, and
					// a card record yields exactly one button.
					equipmentInfo = ((DownloadSet) equipments.get(0)).getInfo();
					equipmentType = equipmentInfo.getFileType();

					String sureName = cInfo.getSurname();
					String firstName = cInfo.getFirstName();
					// The second text line reads "surname, first name"; the first line is the
					// formatted card number.
					sb.append(sureName + ", ");
					sb.append(firstName);

					// Combined mode shows the container's timestamp, the other mode that of the
					// first download.
					if(filterParameter.isCombinedPerDay())
						equipmentListPanel.addEquipment(containerInfo.getTimestamp()*1000, CardNumberFormatter.formatCardNumber(cInfo.getCardNumber()), sb.toString(), cmd, listener, containerType, false, false, false, false, false, filterParameter);
					else
						equipmentListPanel.addEquipment(equipmentInfo.getTimestamp()*1000, CardNumberFormatter.formatCardNumber(cInfo.getCardNumber()), sb.toString(), cmd, listener, containerType, false, false, false, false, false, filterParameter);

				}
			}

			// Padding follows only a non-null result list.
			equipmentListPanel.finishRow();
		}
		else
			equipmentListPanel.showNoDownloads();

		// Components were removed and added, so the popup is repainted and laid out again.
		popup.repaint();
		popup.revalidate();
	}

	/**
	 * Returns null for any command not recorded by rebuildList.
	 */
	public ContainerRecord getResult(String cmd) {
		return (ContainerRecord) containerCommands.get(cmd);
	}

	/**
	 * Moves to a higher index, an older day since dates is newest first; there is no bounds check,
	 * so callers must not step past the last day.
	 */
	public void next() {
		selectedIndex++;

		dateNavigationPanel.setDateFromTimestamp(dates[selectedIndex]);
		selectDate(dates[selectedIndex]);
	}

	/**
	 * Moves to a newer day; callers must not step below index 0.
	 */
	public void previous() {
		selectedIndex--;

		dateNavigationPanel.setDateFromTimestamp(dates[selectedIndex]);
		selectDate(dates[selectedIndex]);
	}
}
