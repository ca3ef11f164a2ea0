// Plain stand-in for the commercial JIDE class com.jidesoft.combobox.DateChooserPanel, which no
// package registry serves. It has only the members this project calls or overrides: the
// (model, showTodayButton, showNoneButton, showWeekNumbers, locale) constructor, setTimeZone,
// getDateModel and the updateDateLabel hook (app.calendar.ActivityDateComboBox,
// app.calendar.HighlightedDateChooserPanel, app.autocomplete.ColoredDateChooserPanel).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.jidesoft.swing.JideButton;

/**
 * A month calendar: a title with buttons to the previous/next month and year, a grid of day
 * buttons (optionally with week numbers) and optional "Today" and "None" buttons. Clicking an
 * enabled day picks it. Each day button is a {@link JideButton} that is styled by
 * {@link #updateDateLabel}, which subclasses override to colour days.
 */
public class DateChooserPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final int CELLS = 42; // 6 weeks

    private final DateModel dateModel;
    private final boolean showWeekNumbers;
    private final Locale locale;
    private TimeZone timeZone;

    /** First day of the month shown, at midnight in the panel's time zone. */
    private Calendar shownMonth;
    /** The picked day at midnight in the panel's time zone, or null. */
    private Calendar selectedDay;

    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel grid = new JPanel();
    private final JideButton[] dayButtons = new JideButton[CELLS];
    private final Calendar[] cellDays = new Calendar[CELLS];
    private final JLabel[] weekLabels = new JLabel[6];

    /** Told about each pick: the day picked, or null for "None". Set by DateComboBox. */
    Consumer<Calendar> pickListener;

    public DateChooserPanel(DateModel model, boolean showTodayButton, boolean showNoneButton,
            boolean showWeekNumbers, Locale locale) {
        super(new BorderLayout(0, 4));
        this.dateModel = model;
        this.showWeekNumbers = showWeekNumbers;
        this.locale = locale == null ? Locale.getDefault() : locale;
        TimeZone modelZone = model instanceof DefaultDateModel ? ((DefaultDateModel) model).timeZone() : null;
        this.timeZone = modelZone != null ? modelZone : TimeZone.getDefault();
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel title = new JPanel(new BorderLayout());
        title.setOpaque(false);
        JPanel back = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        back.setOpaque(false);
        back.add(navButton("\u00AB", Calendar.YEAR, -1));
        back.add(navButton("\u2039", Calendar.MONTH, -1));
        JPanel forward = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        forward.setOpaque(false);
        forward.add(navButton("\u203A", Calendar.MONTH, 1));
        forward.add(navButton("\u00BB", Calendar.YEAR, 1));
        monthLabel.setFont(monthLabel.getFont().deriveFont(Font.BOLD));
        title.add(back, BorderLayout.WEST);
        title.add(monthLabel, BorderLayout.CENTER);
        title.add(forward, BorderLayout.EAST);
        add(title, BorderLayout.NORTH);

        grid.setOpaque(false);
        add(grid, BorderLayout.CENTER);

        if (showTodayButton || showNoneButton) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
            buttons.setOpaque(false);
            if (showTodayButton) {
                JButton today = new JButton("Today");
                today.addActionListener(e -> pick(startOfDay(Calendar.getInstance(timeZone, this.locale))));
                buttons.add(today);
            }
            if (showNoneButton) {
                JButton none = new JButton("None");
                none.addActionListener(e -> pick(null));
                buttons.add(none);
            }
            add(buttons, BorderLayout.SOUTH);
        }

        for (int i = 0; i < CELLS; i++) {
            JideButton button = new JideButton();
            button.setHorizontalAlignment(SwingConstants.CENTER);
            button.setMargin(new Insets(1, 1, 1, 1));
            button.setFocusable(false);
            final int cell = i;
            button.addActionListener(e -> pick((Calendar) cellDays[cell].clone()));
            dayButtons[i] = button;
        }
        for (int i = 0; i < weekLabels.length; i++) {
            weekLabels[i] = new JLabel("", SwingConstants.CENTER);
            weekLabels[i].setForeground(Color.GRAY);
        }

        shownMonth = firstOfMonth(Calendar.getInstance(timeZone, this.locale));
        rebuild();
    }

    public DateModel getDateModel() {
        return dateModel;
    }

    /** Lays the days out in the given time zone (days start at midnight there). */
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone == null) {
            return;
        }
        Calendar shownInstant = shownMonth;
        this.timeZone = timeZone;
        shownMonth = firstOfMonth(shownInstant);
        if (selectedDay != null) {
            selectedDay = startOfDay(selectedDay);
        }
        rebuild();
    }

    /**
     * Styles one day button. {@code dateLabel} is the day's {@link JideButton}; {@code date} is the
     * day at midnight in the panel's time zone. The default sets the day number, enables the day
     * if the model allows it, greys days outside the shown month, shows today in bold and fills
     * the selected day.
     */
    protected void updateDateLabel(JComponent dateLabel, Calendar date, boolean isSelected,
            boolean isToday, boolean withinCurrentMonth) {
        JideButton button = (JideButton) dateLabel;
        button.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
        button.setEnabled(!(dateModel instanceof DefaultDateModel) || ((DefaultDateModel) dateModel).isValidDay(date));
        Font font = button.getFont();
        if (font != null) {
            button.setFont(font.deriveFont(isToday ? Font.BOLD : Font.PLAIN));
        }
        button.setBorder(isToday ? BorderFactory.createLineBorder(Color.GRAY) : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        Color selection = UIManager.getColor("List.selectionBackground");
        button.setOpaque(isSelected);
        button.setBackgroundOfState(0, isSelected ? (selection != null ? selection : Color.BLUE) : null);
        if (isSelected) {
            Color text = UIManager.getColor("List.selectionForeground");
            button.setForeground(text != null ? text : Color.WHITE);
        } else {
            button.setForeground(withinCurrentMonth ? UIManager.getColor("Label.foreground") : Color.GRAY);
        }
    }

    /** Shows the month of the given instant and marks its day as picked (null: none). */
    void setSelectedDate(Calendar date) {
        selectedDay = date == null ? null : startOfDay(date);
        shownMonth = firstOfMonth(date != null ? date : Calendar.getInstance(timeZone, locale));
        rebuild();
    }

    private void pick(Calendar day) {
        selectedDay = day;
        if (day != null) {
            shownMonth = firstOfMonth(day);
        }
        rebuild();
        if (pickListener != null) {
            pickListener.accept(day == null ? null : (Calendar) day.clone());
        }
    }

    private JButton navButton(String text, int field, int amount) {
        JButton button = new JideButton(text);
        button.setFocusable(false);
        button.addActionListener(e -> {
            shownMonth.add(field, amount);
            rebuild();
        });
        return button;
    }

    private Calendar startOfDay(Calendar instant) {
        Calendar day = Calendar.getInstance(timeZone, locale);
        day.setTimeInMillis(instant.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private Calendar firstOfMonth(Calendar instant) {
        Calendar first = startOfDay(instant);
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.getTimeInMillis() == b.getTimeInMillis();
    }

    /** Lays out the weekday header and the 42 day buttons for the shown month. */
    private void rebuild() {
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", locale);
        monthFormat.setTimeZone(timeZone);
        monthLabel.setText(monthFormat.format(shownMonth.getTime()));

        grid.removeAll();
        grid.setLayout(new GridLayout(7, showWeekNumbers ? 8 : 7, 1, 1));
        int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
        String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
        if (showWeekNumbers) {
            grid.add(new JLabel());
        }
        for (int i = 0; i < 7; i++) {
            int weekday = (firstDayOfWeek - 1 + i) % 7 + 1;
            JLabel name = new JLabel(weekdays[weekday], SwingConstants.CENTER);
            name.setForeground(Color.GRAY);
            grid.add(name);
        }

        Calendar day = (Calendar) shownMonth.clone();
        int lead = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        day.add(Calendar.DATE, -lead);
        Calendar today = startOfDay(Calendar.getInstance(timeZone, locale));
        int month = shownMonth.get(Calendar.MONTH);
        for (int i = 0; i < CELLS; i++) {
            if (showWeekNumbers && i % 7 == 0) {
                weekLabels[i / 7].setText(String.valueOf(day.get(Calendar.WEEK_OF_YEAR)));
                grid.add(weekLabels[i / 7]);
            }
            cellDays[i] = (Calendar) day.clone();
            updateDateLabel(dayButtons[i], (Calendar) day.clone(), sameDay(day, selectedDay),
                    sameDay(day, today), day.get(Calendar.MONTH) == month);
            grid.add(dayButtons[i]);
            day.add(Calendar.DATE, 1);
        }
        grid.revalidate();
        grid.repaint();
    }
}
