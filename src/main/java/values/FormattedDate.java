package values;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date or Calendar value represented by a formatted string or formatted
 * toString() With interface Comparable FormattedDate can be used in sorted
 * collections. FormattedDate holds Date/Calendar as long time in milliseconds.
 * 
 * @see SimpleDateFormat
 */
public class FormattedDate implements Comparable
{
	/**
	 * ! Only value is the UNIX time in milliseconds from 01-01-1970 (synonym for
	 * System.currentTimeMillis()
	 */
	private long timeMillis;

	/**
	 * Style defined by the constants FormattedDate.xxx
	 */
	private int style;
	/**
	 * id is a number other then -1 is used to identify the control in a list e.g.
	 */
	private int id;
	/**
	 * add on is an extra text concatenated after the formatted date
	 */
	private String addOn;

	/**
	 * Language for formatting locale
	 */
	private Locale locale;

	public static final int DEFAULT = 0;
	public static final int YEAR_MONTH = 1;
	public static final int YEAR = 2;
	public static final int TIME_SECONDS = 3;
	public static final int TIME_MINUTES = 4;
	public static final int MINUTES_SECONDS = 5;
	public static final int SECONDS = 6;
	public static final int DATE = 7;
	/**
	 * DATE_TIME_MEDIUM and DATE_TIME_PARENS do not follow numeric order; code must compare against
	 * the names, not the numbers.
	 */
	public static final int DATE_TIME_MEDIUM = 9;
	public static final int DATE_TIME_PARENS = 8;
	public static final int LONG_DATE_TIME_PARENS = 10;

	private boolean ascending = false;
	private String secondSortingValue = "";
	
	/**
	 * Formatting uses UTC unless the time-zone constructor is used; toCalendar() instead uses the
	 * JVM default zone.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone("UTC");

	/**
	 * Creates new date from the given date, formatted in the given time zone.
	 * 
	 * @param date date to represent
	 */
	public FormattedDate(Date date, int style, Locale locale,TimeZone timeZone)
	{
		this(date, style, "", -1, locale);
		this.timeZone = timeZone;
	}
	
	/**
	 * Creates new date from the given date.
	 * 
	 * @param date date to represent
	 */
	public FormattedDate(Date date, int style, Locale locale)
	{
		this(date, style, "", -1, locale);
	}

	/**
	 * Creates new date from the given date plus a second sorting value.
	 * 
	 * @param date date to represent
	 * @param secondSorting, string compared as second criterion if the dates are equal.
	 * This way you can store a format keyword of the object itself.
	 */
	public FormattedDate(Date date, int style, Locale locale, String secondSorting)
	{
		this(date, style, "", -1, locale);
		secondSortingValue = secondSorting; 
	}

	public FormattedDate(Date date, int style, int id, Locale locale)
	{
		this(date, style, "", id, locale);
	}

	public FormattedDate(Calendar calendar, int style, Locale locale)
	{
		this(calendar, style, "", -1, locale);
	}

	public FormattedDate(Calendar calendar, int style, int id, Locale locale)
	{
		this(calendar, style, "", id, locale);
	}

	public FormattedDate(Calendar calendar, int style, String addOn, int id,
			Locale locale)
	{
		this(calendar.getTimeInMillis(), style, addOn, id, locale);
	}

	public FormattedDate(Date date, int style, String addOn, int id,
			Locale locale)
	{
		this(date.getTime(), style, addOn, id, locale);
	}

	/**
	 * Creates new date from the internal formatted date object. String layout
	 * implemented by SimlpeDateFormat for style is managed by the code.
	 * 
	 * @param timeInMillies
	 * @param style is one of the constants FormattedDate.DEFAULT
	 * @param addOn
	 * @param id
	 * @param locale
	 */
	public FormattedDate(long timeInMillies, int style, String addOn, int id,
			Locale locale)
	{
		timeMillis = timeInMillies;
		this.style = style;
		this.id = id;
		this.locale = locale;
		// A null addOn becomes empty so toString can append it without printing "null".
		if (addOn == null)
			this.addOn = "";
		else
			this.addOn = addOn;
	}

	/**
	 * Ordering needs some different order as given by the JVM
	 * @param asc true for ascending order, false (default) for descending order
	 */
	public void setAscending(boolean asc)
	{
		ascending = asc;
	}
	
	/**
	 * Formatted String by SimpleDateFormat of the internal java.util.Date object
	 * as defined by FormattedDate.style
	 */
	public String toString()
	{
		/**
		 * if undefined then return the empty String only!
		 */
		if (timeMillis == 4294967295000L || timeMillis == 0)
			return "";
		// The df picked for DATE_TIME_PARENS and LONG_DATE_TIME_PARENS comes from the default
		// branch and is never used, because those styles return early below.
		DateFormat df;
		switch (style)
		{
		case YEAR_MONTH:
			df = new SimpleDateFormat("yyyy / MM", locale);
			break;
		case YEAR:
			df = new SimpleDateFormat("yyyy", locale);
			break;
		case TIME_SECONDS:
			df = new SimpleDateFormat("HH:mm:ss", locale);
			break;
		case TIME_MINUTES:
			df = new SimpleDateFormat("HH:mm", locale);
			break;
		case MINUTES_SECONDS:
			df = new SimpleDateFormat("mm:ss", locale);
			break;
		case SECONDS:
			df = new SimpleDateFormat("ss", locale);
			break;
		case DATE:
			df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale);
			break;
		case DATE_TIME_MEDIUM:
			df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM, locale);
			break;
		default: // default, medium date and short time
			df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.SHORT, locale);
		}
		// The parenthesised styles return without appending addOn.
		if (style == DATE_TIME_PARENS)
		{
			DateFormat df2 = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale);
			DateFormat df3 = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, locale);
			df2.setTimeZone(timeZone);
			df3.setTimeZone(timeZone);
			return df2.format(timeMillis) +
			     " (" + df3.format(timeMillis) + ")";
		}
		else if (style == LONG_DATE_TIME_PARENS) 
		{
			DateFormat df2 = SimpleDateFormat.getDateInstance(DateFormat.LONG, locale);
			DateFormat df3 = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
			df2.setTimeZone(timeZone);
			df3.setTimeZone(timeZone);
			return df2.format(timeMillis) +
			     " (" + df3.format(timeMillis) + ")";
		}
		df.setTimeZone(timeZone);
		return df.format(timeMillis) + addOn;
	}

	/**
	 * Calendar with same time as represented by that FormattedDate
	 */
	public Calendar toCalendar()
	{
		return toCalendar(false);
	}
	
	public Calendar toCalendar(boolean useUTC)
	{
		Calendar cal;
		// The calendar's zone changes only the field view; the instant stays timeMillis either
		// way.
		if (useUTC)
		{
			cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"), locale);
		}
		else
		{
			cal = new GregorianCalendar(locale);
		}
		cal.setTimeInMillis(timeMillis);
		return cal;
	}

	/**
	 * @return the id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * @return the addOn
	 */
	public String getAddOn()
	{
		return addOn;
	}

	/**
	 * Sorting by time, then by the second sorting value. The result is negated
	 * unless the order is ascending.
	 * 
	 * @param dateWrapper
	 * @return 0 if this = dateWrapper, otherwise negative or positive according to the order
	 */
	public int compareValue(FormattedDate dateWrapper)
	{
		int retVal = 0;
		if (dateWrapper.timeMillis == timeMillis)
			retVal = 0;
		else if (timeMillis > dateWrapper.timeMillis)
			retVal = 1;
		else
			retVal = -1;

		// The tie break uses only this object's secondSortingValue; if it is empty, equal times
		// compare as 0 even when the other object has a value, so the order may not be symmetric.
		if (retVal == 0 && secondSortingValue.length() > 0)
			retVal = secondSortingValue.compareTo(dateWrapper.secondSortingValue); 
		
		// Descending is the default, so a newer date sorts first unless setAscending(true) was
		// called.
		if (!ascending)
			retVal = -retVal;

		return retVal;
	}

	/**
	 * Sorting like for any other java container.
	 * 
	 * @param other
	 * @return result of compareValue
	 * @throws ClassCastException if other is not of the same type
	 */
	public int compareTo(Object other)
	{
		// Each object uses its own ascending flag, so a collection that mixes flags has no
		// consistent order.
		return compareValue((FormattedDate) other);
	}
}
// end of FormattedDate.java
