/*
 * A date combo box whose popup calendar tints each unselected day that an ActivityDateModel
 * reports as having activity. The box builds its popup through createDateChooserPanel. Each time a
 * day label is refreshed, the inner panel reads the outer box's time zone and asks the model for a
 * color.
 */
package app.calendar;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DateModel;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class ActivityDateComboBox extends DateComboBox {
  private static final long serialVersionUID = 826067234384076887L;

  public ActivityDateComboBox() {
    super();
  }

  /**
   * Time zone handed to the popup panel; the no-argument constructor leaves it at UTC.
   */
  private TimeZone timeZone = TimeZone.getTimeZone("UTC");

  public ActivityDateComboBox(final TimeZone timeZone) {
    super();
    this.timeZone = timeZone;
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  protected DateChooserPanel createDateChooserPanel() {
    // Passes the box's own model, display flags and locale, so the popup shows the same dates and
    // buttons as the box.
    return new ActivityDateChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(), isShowWeekNumbers(), getLocale());
  }

  private class ActivityDateChooserPanel extends DateChooserPanel {
    private static final long serialVersionUID = -3316944528756456438L;

    public ActivityDateChooserPanel(final DateModel model, final boolean showTodayMarker,
        final boolean showNoDateButton, final boolean showWeekNumbers, final Locale locale) {
      super(model, showTodayMarker, showNoDateButton, showWeekNumbers, locale);
      setTimeZone(ActivityDateComboBox.this.timeZone);
    }

    @Override
    protected void updateDateLabel(final JComponent dateLabel, final Calendar date, final boolean isSelected, final boolean isToday,
        final boolean withinCurrentMonth) {
      super.updateDateLabel(dateLabel, date, isSelected, isToday, withinCurrentMonth);

      // Selected days keep the superclass look; the tint applies only when the model is an
      // ActivityDateModel.
      if (isSelected == false && (getDateModel() instanceof ActivityDateModel)) {
        final ActivityDateModel model = (ActivityDateModel) getDateModel();
        final Color bgColor = model.getColorForDate(date);
        if (bgColor.equals(Color.WHITE) == false) {
          dateLabel.setOpaque(true);
          ((JideButton) dateLabel).setBackgroundOfState(0, bgColor);
        } else {
          // White from the model means no activity; turning opacity off lets the default
          // background show through.
          dateLabel.setOpaque(false);
        }
      }
    }
  }
}
