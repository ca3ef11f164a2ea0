package app.breach;

import java.text.MessageFormat;

import app.prideria.AppConfig;

/**
 * One breach found in a VU download. Times are UTC seconds. Items sort by start time, then code,
 * id and index, so the breach sets keep distinct breaches that share a start time.
 * <p>
 * Texts are built by {@link #format}: in the template {0} is the count, {1} the begin and {2} the
 * end date, {3} onwards the further arguments.
 */
public class BreachItem implements Comparable {

	private int id;
	private int index;
	private long startTime;
	private long endTime;
	private String code;
	private String title;
	private String shortDescription;
	private String description;
	private int type;
	private String cardNumber = "";
	private boolean selected;

	public BreachItem(long utcTime, String code, String title, String shortDescription, String description) {
		// A breach without an event or fault record has id and type 0, which is why PrintData
		// counts it under its code.
		this(0, utcTime, code, title, 0);
		this.shortDescription = shortDescription;
		this.description = description;
	}

	/**
	 * Breach from an event or fault record; the record's type is also its id, which names its
	 * procedure text.
	 */
	public BreachItem(int index, long begin, long end, String code, String title, String shortDescription,
			String description, int eventFaultType, String cardNumber) {
		// The record type becomes both the id and the type.
		this(eventFaultType, begin, code, title, eventFaultType);
		this.index = index;
		this.endTime = end;
		this.shortDescription = shortDescription;
		this.description = description;
		this.cardNumber = cardNumber;
	}

	public BreachItem(int id, long utcTime, String code, String title, int type) {
		this.id = id;
		this.startTime = utcTime;
		this.code = code;
		this.title = title;
		this.type = type;
	}

	/**
	 * Fills the template; a trailing Boolean among the arguments chooses date and time (true, the
	 * default) or the date only (false).
	 */
	public static String format(String template, long count, long begin, long end, Object... args) {
		boolean withTime = true;
		int n = args.length;
		// Only the last argument is checked. A Boolean in any other position is passed on as an
		// ordinary value. For example, format(t, 2, b, e, "x", false) gives {3} = "x" and dates
		// without times.
		if (n > 0 && args[n - 1] instanceof Boolean) {
			withTime = (Boolean) args[--n];
		}
		Object[] values = new Object[n + 3];
		values[0] = Long.toString(count);
		values[1] = formatTime(begin, withTime);
		values[2] = formatTime(end, withTime);
		System.arraycopy(args, 0, values, 3, n);
		// Single quotes are doubled so MessageFormat prints them literally instead of starting a
		// quoted section. As a result, a template cannot quote braces.
		return MessageFormat.format(template.replace("'", "''"), values);
	}

	/**
	 * Fills {0} to {4} of the template with the five times.
	 */
	public static String formatDescription(String template, long a, long b, long c, long d, long e, boolean withTime) {
		return MessageFormat.format(template.replace("'", "''"), formatTime(a, withTime), formatTime(b, withTime),
				formatTime(c, withTime), formatTime(d, withTime), formatTime(e, withTime));
	}

	private static String formatTime(long utcSeconds, boolean withTime) {
		// A time of 0 means no time, and it becomes an empty text.
		if (utcSeconds == 0L) {
			return "";
		}
		AppConfig config = AppConfig.getInstance();
		// UTC seconds are turned into milliseconds for the formatter.
		return withTime ? config.formatDateTime(utcSeconds * 1000L) : config.formatDate(utcSeconds * 1000L);
	}

	public int getId() {
		return id;
	}

	public long getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public long getUtcTime() {
		return startTime;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int compareTo(Object o) {
		BreachItem other = (BreachItem) o;
		int result = Long.compare(startTime, other.startTime);
		// String.valueOf lets a null code compare as "null" instead of throwing.
		if (result == 0) result = String.valueOf(code).compareTo(String.valueOf(other.code));
		if (result == 0) result = Integer.compare(id, other.id);
		if (result == 0) result = Integer.compare(index, other.index);
		// The end time is compared last so that items differing only in their end still sort
		// apart. The result is 0 only when all five keys match.
		if (result == 0) result = Long.compare(endTime, other.endTime);
		return result;
	}
}
