/*
 * Date chooser panel that runs in a given time zone and colors the unselected days that a
 * TimestampDateModel marks.
 */
package app.calendar;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateModel;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * Hebt die Tage eines TimestampDateModel farbig hervor.
 * 
 */
public class HighlightedDateChooserPanel extends DateChooserPanel {
  private static final long serialVersionUID = 2740758339119499236L;

  public HighlightedDateChooserPanel(final DateModel model, final boolean showTodayMarker,
      final boolean showNoDateButton, final boolean showWeekNumbers, final Locale locale, final TimeZone timeZone) {
    super(model, showTodayMarker, showNoDateButton, showWeekNumbers, locale);
    setTimeZone(timeZone);
  }

  @Override
  protected void updateDateLabel(final JComponent dateLabel, final Calendar date, final boolean isSelected, final boolean isToday,
      final boolean withinCurrentMonth) {
    super.updateDateLabel(dateLabel, date, isSelected, isToday, withinCurrentMonth);

    // Only unselected days under a TimestampDateModel are changed; other models keep the
    // superclass rendering.
    if (isSelected == false && (getDateModel() instanceof TimestampDateModel)) {
      final TimestampDateModel model = (TimestampDateModel) getDateModel();
      final Color bgColor = model.getColorForDate(date);
      if (bgColor.equals(Color.white) == false) {
        // A marked day becomes opaque, with the model's color as the background of state 0; the
        // cast requires the day label to be a JideButton.
        dateLabel.setOpaque(true);
        ((JideButton) dateLabel).setBackgroundOfState(0, bgColor);
      } else {
        // Days without a timestamp are made transparent and disabled, so among unselected days
        // only marked ones stay enabled.
        dateLabel.setOpaque(false);
        dateLabel.setEnabled(false);
      }
    }
  }
}
