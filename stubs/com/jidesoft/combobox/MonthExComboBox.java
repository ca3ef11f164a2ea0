// Plain stand-in for the commercial JIDE class com.jidesoft.combobox.MonthExComboBox, which no
// package registry serves. It has only the members this project calls
// (app.report.gv212.CalibrationDialog).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

import com.jidesoft.swing.JideButton;

/**
 * A month field with an arrow button. The button (or a click on the field) opens a popup with a
 * year and its twelve months, plus optional "Today" and "None" buttons. Picking a month selects
 * its first day at midnight.
 */
public class MonthExComboBox extends JPanel {

    private static final long serialVersionUID = 1L;

    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
    private boolean showTodayButton = true;
    private boolean showNoneButton = true;

    private final JTextField field = new JTextField(10);
    private final JButton arrow = new BasicArrowButton(BasicArrowButton.SOUTH);
    private final JPopupMenu popup = new JPopupMenu();

    public MonthExComboBox() {
        super(new BorderLayout());
        setBorder(UIManager.getBorder("TextField.border"));
        field.setEditable(false);
        field.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        add(field, BorderLayout.CENTER);
        add(arrow, BorderLayout.EAST);
        arrow.addActionListener(e -> togglePopup());
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                togglePopup();
            }
        });
        showMonth();
    }

    /** Selects a copy of the given calendar (null: none). */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar == null ? null : (Calendar) calendar.clone();
        showMonth();
    }

    /** The selected date, or null if none. */
    public Date getDate() {
        return calendar == null ? null : calendar.getTime();
    }

    /** The format of the month shown in the field. */
    public void setFormat(SimpleDateFormat format) {
        this.format = format;
        showMonth();
    }

    public void setShowTodayButton(boolean showTodayButton) {
        this.showTodayButton = showTodayButton;
    }

    public void setShowNoneButton(boolean showNoneButton) {
        this.showNoneButton = showNoneButton;
    }

    private void showMonth() {
        field.setText(calendar == null || format == null ? "" : format.format(calendar.getTime()));
    }

    private void select(Calendar month) {
        popup.setVisible(false);
        calendar = month;
        showMonth();
    }

    private void togglePopup() {
        if (!isEnabled()) {
            return;
        }
        if (popup.isVisible()) {
            popup.setVisible(false);
            return;
        }
        Calendar start = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
        int[] year = { start.get(Calendar.YEAR) };
        Locale locale = getLocale();

        JLabel yearLabel = new JLabel(String.valueOf(year[0]), SwingConstants.CENTER);
        JButton previous = new JideButton("\u2039");
        JButton next = new JideButton("\u203A");
        previous.addActionListener(e -> yearLabel.setText(String.valueOf(--year[0])));
        next.addActionListener(e -> yearLabel.setText(String.valueOf(++year[0])));
        JPanel title = new JPanel(new BorderLayout());
        title.add(previous, BorderLayout.WEST);
        title.add(yearLabel, BorderLayout.CENTER);
        title.add(next, BorderLayout.EAST);

        JPanel months = new JPanel(new GridLayout(4, 3, 2, 2));
        String[] names = new DateFormatSymbols(locale).getShortMonths();
        for (int m = 0; m < 12; m++) {
            final int month = m;
            JButton button = new JideButton(names[m]);
            button.addActionListener(e -> select(firstOfMonth(start, year[0], month)));
            months.add(button);
        }

        JPanel content = new JPanel(new BorderLayout(0, 4));
        content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        content.add(title, BorderLayout.NORTH);
        content.add(months, BorderLayout.CENTER);
        if (showTodayButton || showNoneButton) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
            if (showTodayButton) {
                JButton today = new JButton("Today");
                today.addActionListener(e -> {
                    Calendar now = Calendar.getInstance(start.getTimeZone());
                    select(firstOfMonth(now, now.get(Calendar.YEAR), now.get(Calendar.MONTH)));
                });
                buttons.add(today);
            }
            if (showNoneButton) {
                JButton none = new JButton("None");
                none.addActionListener(e -> select(null));
                buttons.add(none);
            }
            content.add(buttons, BorderLayout.SOUTH);
        }

        popup.removeAll();
        popup.add(content);
        popup.pack();
        popup.show(this, 0, getHeight());
    }

    private static Calendar firstOfMonth(Calendar zoneOf, int year, int month) {
        Calendar c = Calendar.getInstance(zoneOf.getTimeZone());
        c.clear();
        c.set(year, month, 1, 0, 0, 0);
        return c;
    }
}
