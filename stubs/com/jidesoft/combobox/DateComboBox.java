// Plain stand-in for the commercial JIDE class com.jidesoft.combobox.DateComboBox, which no
// package registry serves. It has only the members this project calls or overrides
// (app.calendar.ActivityDateComboBox, app.calendar.TimeZoneDateComboBox,
// app.ui.activity.DriverActivityPanel, app.statistics.DriverStatisticsPanel,
// app.viewer.speed.SpeedProfileReport, app.workshop3.DateNavigationPanel,
// app.download.DownloadRecordPanel), plus what ItemSelectable requires for its item events.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A date field with an arrow button. The button (or, when the field is not editable, a click on
 * the field) opens a popup with the {@link DateChooserPanel} made by
 * {@link #createDateChooserPanel()}; picking a day there sets the date. When the date changes,
 * item listeners get DESELECTED (old calendar) / SELECTED (new calendar) events, their items
 * copies of the {@link Calendar}s, and action listeners an
 * action event, all with this combo box as source.
 */
public class DateComboBox extends JPanel implements ItemSelectable {

    private static final long serialVersionUID = 1L;

    private DateModel dateModel = new DefaultDateModel(null, null);
    private Calendar calendar;
    private boolean showTodayButton = true;
    private boolean showNoneButton = true;
    private boolean showWeekNumbers = true;
    private boolean editable = true;

    private final JTextField field = new JTextField(10);
    private final JButton arrow = new BasicArrowButton(BasicArrowButton.SOUTH);
    private final JPopupMenu popup = new JPopupMenu();

    /**
     * This stub builds on JPanel, unlike JIDE, whose DateComboBox extends AbstractComboBox, so
     * that class's combo box members are not available here.
     */
    public DateComboBox() {
        super(new BorderLayout());
        setBorder(UIManager.getBorder("TextField.border"));
        field.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        add(field, BorderLayout.CENTER);
        add(arrow, BorderLayout.EAST);

        arrow.addActionListener(e -> togglePopup());
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!editable) {
                    togglePopup();
                }
            }
        });
        field.addActionListener(e -> commitEdit());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (editable) {
                    commitEdit();
                }
            }
        });

        calendar = Calendar.getInstance();
        showDate();
    }

    /**
     * Creates the panel shown in the popup; called each time the popup opens, so it always uses
     * the current model, options and locale.
     */
    protected DateChooserPanel createDateChooserPanel() {
        return new DateChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(),
                isShowWeekNumbers(), getLocale());
    }

    public DateModel getDateModel() {
        return dateModel;
    }

    public void setDateModel(DateModel dateModel) {
        this.dateModel = dateModel;
    }

    public boolean isShowTodayButton() {
        return showTodayButton;
    }

    public void setShowTodayButton(boolean showTodayButton) {
        this.showTodayButton = showTodayButton;
    }

    public boolean isShowNoneButton() {
        return showNoneButton;
    }

    public void setShowNoneButton(boolean showNoneButton) {
        this.showNoneButton = showNoneButton;
    }

    public boolean isShowWeekNumbers() {
        return showWeekNumbers;
    }

    public void setShowWeekNumbers(boolean showWeekNumbers) {
        this.showWeekNumbers = showWeekNumbers;
    }

    /** Alignment of the date text, a SwingConstants value such as CENTER. */
    public void setHorizontalAlignment(int alignment) {
        field.setHorizontalAlignment(alignment);
    }

    /** Whether the date can be typed; if not, clicking the field opens the popup. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        field.setEditable(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        arrow.setEnabled(enabled);
        if (!enabled) {
            popup.setVisible(false);
        }
    }

    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        showDate();
    }

    /** The selected date, or null if none. */
    public Date getDate() {
        return calendar == null ? null : calendar.getTime();
    }

    /**
     * Selects the date (null: none). It is held in a calendar of the model's time zone if one was
     * set on the model, else of the default time zone at the time of the call.
     */
    public void setDate(Date date) {
        Calendar c = null;
        if (date != null) {
            TimeZone zone = dateModel instanceof DefaultDateModel ? ((DefaultDateModel) dateModel).timeZone() : null;
            c = Calendar.getInstance(zone != null ? zone : TimeZone.getDefault(), getLocale());
            c.setTime(date);
        }
        changeTo(c);
    }

    /** A copy of the selected date's calendar, or null if none. */
    public Calendar getCalendar() {
        return calendar == null ? null : (Calendar) calendar.clone();
    }

    /** Selects a copy of the given calendar (null: none). */
    public void setCalendar(Calendar calendar) {
        changeTo(calendar == null ? null : (Calendar) calendar.clone());
    }

    /** Drops any typed, not yet committed text and shows the selected date again. */
    public void resetEdit() {
        showDate();
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    @Override
    public void addItemListener(ItemListener listener) {
        listenerList.add(ItemListener.class, listener);
    }

    @Override
    public void removeItemListener(ItemListener listener) {
        listenerList.remove(ItemListener.class, listener);
    }

    @Override
    public Object[] getSelectedObjects() {
        Calendar selected = getCalendar();
        return selected == null ? new Object[0] : new Object[] { selected };
    }

    private void changeTo(Calendar newCalendar) {
        Calendar old = calendar;
        calendar = newCalendar;
        showDate();
        boolean same = old == null ? newCalendar == null
                : newCalendar != null && old.getTimeInMillis() == newCalendar.getTimeInMillis();
        if (same) {
            return;
        }
        if (old != null) {
            fireItem((Calendar) old.clone(), ItemEvent.DESELECTED);
        }
        if (newCalendar != null) {
            fireItem((Calendar) newCalendar.clone(), ItemEvent.SELECTED);
        }
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(event);
        }
    }

    private void fireItem(Calendar item, int stateChange) {
        ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, stateChange);
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(event);
        }
    }

    private DateFormat format() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
        if (calendar != null) {
            format.setTimeZone(calendar.getTimeZone());
        }
        return format;
    }

    private void showDate() {
        field.setText(calendar == null ? "" : format().format(calendar.getTime()));
    }

    /** Takes the typed text as the new date; text that is not a date is replaced by the old one. */
    private void commitEdit() {
        String text = field.getText().trim();
        if (text.isEmpty()) {
            if (showNoneButton) {
                changeTo(null);
            } else {
                showDate();
            }
            return;
        }
        try {
            DateFormat format = format();
            Date parsed = format.parse(text);
            Calendar c = Calendar.getInstance(format.getTimeZone(), getLocale());
            c.setTime(parsed);
            changeTo(c);
        } catch (ParseException e) {
            showDate();
        }
    }

    private void togglePopup() {
        if (!isEnabled()) {
            return;
        }
        if (popup.isVisible()) {
            popup.setVisible(false);
            return;
        }
        DateChooserPanel panel = createDateChooserPanel();
        panel.setSelectedDate(calendar);
        panel.pickListener = day -> {
            popup.setVisible(false);
            changeTo(day);
        };
        popup.removeAll();
        popup.add(panel);
        popup.pack();
        popup.show(this, 0, getHeight());
    }
}
