package app.activity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DefaultDateModel;

import app.activity2.ActivityPoint;
import app.activity2.ActivityType;
import app.report3.CardReportBase;
import app.ui.activity.DriverActivityPanel;
import app.widgets.ObjectTableModel;
import calibration6.CardRecord;
import parse.errors.TachoParseException;
import translation.ResourceTranslator;
import valrotix.api.CardFileAccess;
import values.FormattedDate;
import view.TachoStatusView;

/**
 * Presenter of the card activities tab: the days of the driver activity file in the upper table
 * and the date picker, and for the chosen day the activity chart, the time per activity and the
 * list of activity changes, whose selected entry is shown in detail.
 */
public class ActivityChangesPanel extends CardReportBase implements ActionListener, ListSelectionListener {

	private DriverActivityPanel activityPanel;
	private TimeZone timeZone;
	/**
	 * The empty arrays let showDays and showDay run with no data when the activity file cannot be
	 * read.
	 */
	private CardRecord[] days = new CardRecord[0];
	private TachoStatusView[] changes = new TachoStatusView[0];
	private long dayStart;

	public ActivityChangesPanel(ResourceTranslator translation, CardFileAccess cardDataInterface,
			DriverActivityPanel jPanelControlCardActivities, String timeZoneId) {
		super(translation, cardDataInterface);
		this.activityPanel = jPanelControlCardActivities;
		this.timeZone = TimeZone.getTimeZone(timeZoneId);
		// If parsing fails, days stays empty, so the tab shows no days and is cleared.
		try {
			days = cardDataInterface.getEfDriverActivityFile().getTimelineRecords();
		} catch (TachoParseException e) {
			e.printStackTrace();
		}
		showDays();
	}

	/**
	 * Fills the day table and the date picker (range = first to last day) and shows the last day.
	 */
	private void showDays() {
		String[] headers = { " ", translation.translate("DATE"), translation.translate("DAY_DISTANCE"),
				translation.translate("PRESENCE_COUNTER") };
		Object[][] values = new Object[days.length][headers.length];
		for (int i = 0; i < days.length; i++) {
			values[i][0] = Integer.toString(i + 1);
			// The record date is in seconds; multiplying by 1000L turns it into milliseconds in
			// long arithmetic.
			values[i][1] = new FormattedDate(new Date(days[i].getRecordDate() * 1000L), FormattedDate.DATE,
					dateFormatter.getLocale(), timeZone);
			values[i][2] = Integer.toString(days[i].getDayDistance());
			values[i][3] = days[i].getPresenceCounter();
		}
		activityPanel.initTable(new ObjectTableModel(values, headers), 50, false, 0, true, null, new int[] { 0, -1, -1, -1 },
				20);
		activityPanel.getTable2().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int row = activityPanel.getTable2().getSelectedRow();
				// Events during an ongoing selection change are skipped, and so is a cleared
				// selection (row -1).
				if (!e.getValueIsAdjusting() && row >= 0) {
					// Only the date picker is set here; the day itself is shown through
					// actionPerformed.
					activityPanel.getDateCombo().setCalendar(dayCalendar(days[row]));
				}
			}
		});
		DateComboBox dateCombo = activityPanel.getDateCombo();
		if (days.length > 0) {
			// The picker's range runs from the first record to the last record of the array.
			DefaultDateModel model = new DefaultDateModel(dayCalendar(days[0]), dayCalendar(days[days.length - 1]));
			model.setTimeZone(timeZone);
			dateCombo.setDateModel(model);
			// The listener is registered before the calendar is set, so a change event from that
			// call reaches actionPerformed.
			dateCombo.addActionListener(this);
			dateCombo.setCalendar(dayCalendar(days[days.length - 1]));
		} else {
			// With no days the tab is cleared.
			showDay(null);
		}
	}

	private Calendar dayCalendar(CardRecord day) {
		Calendar cal = new GregorianCalendar(timeZone, dateFormatter.getLocale());
		cal.setTimeInMillis(day.getRecordDate() * 1000L);
		return cal;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Calendar chosen = activityPanel.getDateCombo().getCalendar();
		CardRecord shown = null;
		if (chosen != null) {
			for (int i = 0; i < days.length; i++) {
				Calendar day = dayCalendar(days[i]);
				// Days are compared by year and day of year in the panel's time zone. If several
				// records match, the last one wins; if none matches, the tab is cleared.
				if (day.get(Calendar.YEAR) == chosen.get(Calendar.YEAR)
						&& day.get(Calendar.DAY_OF_YEAR) == chosen.get(Calendar.DAY_OF_YEAR)) {
					shown = days[i];
				}
			}
		}
		showDay(shown);
	}

	/**
	 * Shows one day: chart, totals per activity and the changes table (begin, end, duration,
	 * activity); null clears the tab.
	 */
	private void showDay(CardRecord day) {
		// Null change infos count as a day without changes.
		changes = (day != null && day.getChangeInfos() != null) ? day.getChangeInfos() : new TachoStatusView[0];
		dayStart = (day != null) ? day.getRecordDate() : 0L;
		long[] totals = new long[ActivityType.values().length];
		ArrayList points = new ArrayList();
		String[] headers = { " ", translation.translate("BEGIN_TIME"), translation.translate("END_TIME"),
				translation.translate("DURATION"), translation.translate("ACTIVITY") };
		Object[][] values = new Object[changes.length][headers.length];
		for (int i = 0; i < changes.length; i++) {
			int begin = changes[i].getMinutes();
			// The last change lasts until minute 1440, the end of the day. Math.max keeps
			// out-of-order minutes from giving negative durations.
			int end = (i + 1 < changes.length) ? changes[i + 1].getMinutes() : 1440;
			ActivityType type = ActivityType.fromInfo(changes[i]);
			totals[type.ordinal()] += Math.max(end - begin, 0);
			// The point's time is the day start in seconds plus minutes times 60. For example,
			// minute 605 is dayStart + 36300 s.
			points.add(new ActivityPoint(new Date((dayStart + begin * 60L) * 1000L), type));
			values[i][0] = Integer.toString(i + 1);
			values[i][1] = formatMinutes(begin);
			values[i][2] = formatMinutes(end);
			values[i][3] = formatMinutes(Math.max(end - begin, 0));
			values[i][4] = translation.translate(type.getLabel());
		}
		activityPanel.getActivityGraph().setActivities(points, day != null ? new Date(dayStart * 1000L) : null);
		activityPanel.setSummaryValues(formatMinutes(totals[ActivityType.DRIVING.ordinal()]),
				formatMinutes(totals[ActivityType.WORKING.ordinal()]),
				formatMinutes(totals[ActivityType.AVAILABILITY.ordinal()]),
				formatMinutes(totals[ActivityType.RESTING.ordinal()]),
				formatMinutes(totals[ActivityType.UNKNOWN.ordinal()]));
		activityPanel.createTableWithOptions(new ObjectTableModel(values, headers), 50, false, 0, true, null,
				new int[] { 0, -1, -1, -1, -1 });
		activityPanel.addSelectionListener(this);
		if (changes.length > 0) {
			// Selecting row 0 reaches valueChanged, which shows that change's details.
			activityPanel.selectRow(0);
		} else {
			showChange(null);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Column 0 holds the 1-based row number as a string, so subtracting one gives the index
		// into changes.
		Object selected = activityPanel.getSelectedValue(0);
		if (selected instanceof String) {
			showChange(changes[Integer.parseInt((String) selected) - 1]);
		}
	}

	/**
	 * The fields of one activity change: slot (bit 15), card status (bit 13), crew or single
	 * driving, or with no card whether the activity is known (bit 14), activity and time.
	 */
	private void showChange(TachoStatusView change) {
		if (change == null) {
			activityPanel.setCardSlot("");
			activityPanel.setCardState("");
			activityPanel.setVehicleLeading("");
			activityPanel.setWork("");
			activityPanel.setChangeInfo("");
			return;
		}
		activityPanel.setCardSlot(translation.translate(change.isBit15Set() ? "CODRIVER" : "DRIVER"));
		activityPanel.setCardState(translation.translate(change.isCardInserted() ? "CARD_INSERTED" : "CARD_NOT_INSERTED"));
		if (change.isCardInserted()) {
			activityPanel.setVehicleLeading(translation.translate(change.isBit14Set() ? "CREW" : "SINGLE"));
		} else {
			activityPanel.setVehicleLeading(translation.translate(change.isMarkedUnknown() ? "UNKNOWN" : "KNOWN"));
		}
		activityPanel.setWork(translation.translate(ActivityType.fromInfo(change).getLabel()));
		// The change time is the day start plus the change's minutes, converted to milliseconds.
		activityPanel.setChangeInfo(formatDateTime((dayStart + change.getMinutes() * 60L) * 1000L));
	}

	/**
	 * Minutes as h:mm, for example 605 gives "10:05".
	 */
	private static String formatMinutes(long minutes) {
		return String.format("%d:%02d", minutes / 60, minutes % 60);
	}

	public String getTitle() {
		return translation.translate("ACTIVITIES_TAB");
	}
}
