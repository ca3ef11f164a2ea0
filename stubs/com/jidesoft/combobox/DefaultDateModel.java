// Plain stand-in for the commercial JIDE class com.jidesoft.combobox.DefaultDateModel, which no
// package registry serves. It has only the members this project calls: the (min, max) constructor
// and setTimeZone (app.calendar.ActivityDateModel, app.calendar.TimestampDateModel,
// app.viewer.speed.SpeedProfileReport).
package com.jidesoft.combobox;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date model that allows the days between a first and a last date (either may be null for no
 * limit). Its time zone, if set, is the one the date chooser lays out its days in.
 */
public class DefaultDateModel implements DateModel {

    private final Calendar min;
    private final Calendar max;
    private TimeZone timeZone;

    public DefaultDateModel(Calendar min, Calendar max) {
        this.min = min == null ? null : (Calendar) min.clone();
        this.max = max == null ? null : (Calendar) max.clone();
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /** The time zone set on this model, or null if none was set. */
    TimeZone timeZone() {
        return timeZone;
    }

    /** Whether any part of the day starting at the given instant lies within [min, max]. */
    boolean isValidDay(Calendar dayStart) {
        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DATE, 1);
        if (min != null && dayEnd.getTimeInMillis() <= min.getTimeInMillis()) {
            return false;
        }
        return max == null || dayStart.getTimeInMillis() <= max.getTimeInMillis();
    }
}
