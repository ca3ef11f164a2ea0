package app.signature;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * Base for the checkers. Subclasses compute checkState during construction, and it starts as idle.
 */
public abstract class CheckBase {
    // --------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------
    public static final int STATE_IDLE    = 0;
    public static final int STATE_PASSED  = 1;
    public static final int STATE_FAILED  = 2;

    // --------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------
    /** Basic stage checks. */
    protected int checkState = STATE_IDLE;
    protected JPanel panel;

    /**
     * These formatters are kept per instance. DateFormat is not thread-safe, so formatDate and
     * formatDateTime must not run concurrently on one object.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
    private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * The value's hex digits are read as a yyyyMMdd string, so each nibble must be a decimal digit
     * (BCD). If parsing fails, the raw hex string is returned instead of a formatted date.
     */
    public String bcdToDate(long bcdVal) {
       String dateStr;
        dateStr = Long.toHexString(bcdVal);
        try {
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date d;
            d = df.parse(dateStr);
            df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            dateStr = df.format(d);
        } catch (ParseException ex) {
            //do nothing
        }
        return dateStr;
    }

    /**
     * 0xFFFFFFFF seconds, that is 4294967295000 ms, marks a time as not valid and yields an empty
     * string. Any other value, including 0, is formatted.
     */
    public String formatDate(long timeInMillis) {
        String retVal = "";

        // only process if the time is not "not valid".
        if (timeInMillis != 0xFFFFFFFFL * 1000L)
        {
            retVal = dateFormat.format(new Date(timeInMillis));
        }

        return retVal;
    }

    // --------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------

    /**
     * Check the state of the verification.
     *
     * @return true if the verification failed or if it has not
     *         yet been verified.
     */
    public boolean isNotPassed()
    {
        return checkState != STATE_PASSED;
    }

   /**
     * Проверка verification result state.
     *
     * @return содержит 1 if everything is ok
     *         содержит 2 if the verification fails
     *         содержит 0 if it has not yet been checked
     */
    public int getCheckState()
    {
        return checkState;
    }

    /**
     * Follows the same not-valid rule as formatDate, but formats date and time.
     */
    public String formatDateTime(long timeInMillis) {
        String retVal = "";

        // only process if the time is not "not valid".
        if (timeInMillis != 0xFFFFFFFFL * 1000L)
        {
            retVal = dateTimeFormat.format(new Date(timeInMillis));
        }

        return retVal;
    }

    public JPanel getPanel()
    {
        return panel;
    }
}
