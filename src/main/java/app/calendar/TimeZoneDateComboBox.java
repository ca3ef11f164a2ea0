/*
 * Date combo box whose popup is a HighlightedDateChooserPanel set to the time zone given at
 * construction.
 */
package app.calendar;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;

import java.util.TimeZone;

public class TimeZoneDateComboBox extends DateComboBox {
  private static final long serialVersionUID = -1230592111577436420L;
  private TimeZone timeZone = null;

  public TimeZoneDateComboBox(final TimeZone timeZone) {
    super();
    this.timeZone = timeZone;
  }

  @Override
  protected DateChooserPanel createDateChooserPanel() {
    // Each new popup gets the box's model, flags and locale, plus the stored zone.
    return new HighlightedDateChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(), isShowWeekNumbers(), getLocale(), this.timeZone);
  }
}
