/*
 * Holds a date together with an activity type, both replaceable through setters. getTimeMillis
 * reads the date directly, so it throws a NullPointerException when the date is null.
 */
package app.activity2;

import java.util.Date;

public class ActivityPoint {

	protected Date date;
	protected ActivityType type;

	public ActivityPoint(Date date, ActivityType type) {
		super();
		this.date = date;
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public long getTimeMillis() {
		return date.getTime();
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public ActivityType getType() {
		return type;
	}

	public void setType(ActivityType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "ActivityPoint [date=" + date + ", type=" + type + "]";
	}

	
	
}
