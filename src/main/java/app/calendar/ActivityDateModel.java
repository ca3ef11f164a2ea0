/*
 * Date model that colors a calendar day when any activity in its list falls on that day.
 */
package app.calendar;

import com.jidesoft.combobox.DefaultDateModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;

import app.activity2.ActivityPoint;
import app.prideria.ColorScheme;

/**
 * Markiert alle Kalendertage, an denen Aktivitäten existieren.
 * 
 */
public class ActivityDateModel extends DefaultDateModel {

  @SuppressWarnings("rawtypes")
  private ArrayList activities;

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public ActivityDateModel(final ArrayList activities, final Calendar from, final Calendar until) {
    super(from, until);
    this.activities = activities;
  }

  public Color getColorForDate(final Calendar date) {
    // Each day covers the half-open span from the date's millisecond value to 86400000 ms later.
    // With the date at midnight, an activity at 06:00 matches and one at the next midnight does
    // not. An empty list yields white.
    for (ActivityPoint activity: (ArrayList<ActivityPoint>) this.activities) {
      if ((activity.getTimeMillis() >= date.getTimeInMillis()) &&
          (activity.getTimeMillis() < date.getTimeInMillis() + 86400000)) {
        return ColorScheme.activityColor;
      }
    }
    return Color.WHITE;
  }
}
