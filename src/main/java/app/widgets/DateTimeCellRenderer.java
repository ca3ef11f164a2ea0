/*
 * Renders date cells of a Swing table as left-aligned text in a chosen DateFormat style and time
 * zone. The constructors pick the formatter once from a date style and a time style. setValue
 * formats each cell value through that formatter and keeps the string, so getFormattedText returns
 * the text of the last rendered cell.
 */
package app.widgets;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DateTimeCellRenderer extends DefaultTableCellRenderer implements Serializable
{
	static final long	serialVersionUID	= -6803159439231523477L;

	protected DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM);

	String text;

	public DateTimeCellRenderer(Locale locale)
	{
		this(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, locale);
	}

	public DateTimeCellRenderer(int dateFormat, int timeFormat, Locale locale)
	{
		super();
		setHorizontalAlignment(SwingConstants.LEFT);
		// A negative style leaves that part out. (MEDIUM, -1) gives a date-only format and (-1,
		// SHORT) a time-only one. (-1, -1) falls back to DateFormat.getInstance(), which ignores
		// the locale.
		if (dateFormat >= 0)
		{
			if (timeFormat >= 0)
			{
				this.dateFormat = SimpleDateFormat.getDateTimeInstance(dateFormat, timeFormat, locale);
			}
			else
			{
				this.dateFormat = DateFormat.getDateInstance(dateFormat, locale);
			}
		}
		else if (timeFormat >= 0)
		{
			this.dateFormat = DateFormat.getTimeInstance(timeFormat, locale);
		}
		else
		{
			this.dateFormat = DateFormat.getInstance();
		}
		// This constructor always renders in UTC; the four-argument one takes the zone from the
		// caller.
		this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public DateTimeCellRenderer(int dateFormat, int timeFormat, Locale locale, TimeZone timeZone)
	{
		super();
		setHorizontalAlignment(SwingConstants.LEFT);

		if (dateFormat >= 0)
		{
			if (timeFormat >= 0)
			{
				this.dateFormat = SimpleDateFormat.getDateTimeInstance(dateFormat, timeFormat, locale);
			}
			else
			{
				this.dateFormat = DateFormat.getDateInstance(dateFormat, locale);
			}
		}
		else if (timeFormat >= 0)
		{
			this.dateFormat = DateFormat.getTimeInstance(timeFormat, locale);
		}
		else
		{
			this.dateFormat = DateFormat.getInstance();
		}
		this.dateFormat.setTimeZone(timeZone);
	}

	@Override
	public void setValue(Object value)
	{
		// Reset first, so null and non-Date values render empty rather than keeping the previous
		// cell's text.
		text = "";
		if (value != null && value instanceof Date)
		{
			long timeInMillis = ((Date) value).getTime();
			// this timestamp marks an unset date and is shown as empty
			if (timeInMillis != 4294967295000L)
			{
				text = dateFormat.format((Date) value);
			}
		}
		super.setValue(text);
	}

	public String getFormattedText()
	{
		return text;
	}

	public DateFormat getDateFormat()
	{
		return dateFormat;
	}
}
