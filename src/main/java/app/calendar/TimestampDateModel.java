/*
 * Date model that colors a day green when its start matches one of its timestamps.
 */
package app.calendar;

import com.jidesoft.combobox.DefaultDateModel;

import java.awt.Color;
import java.util.Calendar;

/**
 * Markiert alle Tage, für die Zeitstempel vorliegen.
 * 
 */
public class TimestampDateModel extends DefaultDateModel {

  private Long timestamps[] = null;

  public TimestampDateModel(final Long[] timestamps, final Calendar from, final Calendar until) {
    super(from, until);
    this.timestamps = timestamps;
  }

  public Color getColorForDate(final Calendar date) {
    
    long t;
    for (int i = 0; i < timestamps.length; i++) {
      // Timestamps are in seconds and are scaled to milliseconds. Only an exact match counts, so
      // 1000 seconds matches a date at 1000000 ms but not one a millisecond later.
      t = (timestamps[i]).longValue() * 1000;
      if (t == date.getTimeInMillis()) {
        return Color.green;
      }
    }
    return Color.white;
  }

}
