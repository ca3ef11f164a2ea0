/*
 * Holds one lazily created instance whose date and time formatters all render in UTC, using the
 * default locale's styles, and keeps that default locale. Creating the instance also switches the
 * JVM-wide default time zone to UTC, so the first getInstance call changes how all other Date
 * formatting in the process behaves. The format methods turn millisecond timestamps into display
 * strings and return an empty string for the sentinel value.
 */
package app.prideria;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppConfig {
	
	/**
	 * Captured when the instance is built; later changes to the default locale reach neither this
	 * field nor the formatters.
	 */
	Locale locale = Locale.getDefault();

	private static AppConfig instance;

	private DateFormat dateFormat;
	private DateFormat shortDateFormat;
	private DateFormat timeFormat;
	private DateFormat dayOfWeekFormat;
	private DateFormat dateTimeFormat;
	private DateFormat longDateTimeFormat;
	
	private AppConfig() {

		dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
		shortDateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		dayOfWeekFormat = new SimpleDateFormat("EEE");
		dateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,	DateFormat.MEDIUM);
		longDateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		
		// The formatters were created before this change and keep their original zone, which is
		// why each one has its zone set explicitly below.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		longDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		shortDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dayOfWeekFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public final static AppConfig getInstance() {

		if (instance == null) {

			instance = new AppConfig();
		}
		return instance;
	}
	
	public Locale getLocale(){
		
		return this.locale;
	}
	
	// 4294967295000L is 0xFFFFFFFF seconds in milliseconds and is treated as an unset time
	public String formatDateTime(long timeInMillis){
		
		String retVal = "";
		// Unlike formatDate, epoch zero also counts as unset here, so formatDateTime(0L) gives an
		// empty string while formatDate(0L) prints 1 January 1970.
		if (timeInMillis != 4294967295000L && timeInMillis != 0L ){
			retVal = this.dateTimeFormat.format(new Date(timeInMillis));
		}
		return retVal;
	}
	
	public String formatLongDateTime(long timeInMillis){
		
		String retVal = "";
		if (timeInMillis != 4294967295000L && timeInMillis != 0L ){
			retVal = this.longDateTimeFormat.format(new Date(timeInMillis));
		}
		return retVal;
	}
	
	public String formatDate(long timeInMillis){
		
		String retVal = "";
		if (timeInMillis != 4294967295000L){
			retVal = this.dateFormat.format(new Date(timeInMillis));
		}
		return retVal;
	}
	
	public String formatDateShort(long timeInMillis){
		
		String retVal = "";
		if (timeInMillis != 4294967295000L){
			retVal = this.shortDateFormat.format(new Date(timeInMillis));
		}
		return retVal;
	}

	public String formatDayOfWeek(long timeInMillis){
		
		String retVal = "";
		if (timeInMillis != 4294967295000L){
			retVal = this.dayOfWeekFormat.format(new Date(timeInMillis));
		}
		return retVal;
	}
	
	public String formatTime(long timeInMillis){
		
		String retVal = "";
		if (timeInMillis != 4294967295000L){
			retVal = this.timeFormat.format(new Date(timeInMillis));
		}
		return retVal;
	}

	/**
	 * The zone all formats use.
	 */
	public TimeZone getTimeZone() {
		return TimeZone.getTimeZone("UTC");
	}

	/**
	 * @return the dateFormat
	 */
	public DateFormat getDateFormat() {
		// Returns the shared formatter itself, so changing its pattern or zone alters every later
		// format call.
		return dateFormat;
	}

	/**
	 * @return the dateTimeFormat
	 */
	public DateFormat getDateTimeFormat() {
		return dateTimeFormat;
	}

	/**
	 * @return the longDateTimeFormat
	 */
	public DateFormat getLongDateTimeFormat() {
		return longDateTimeFormat;
	}

}
