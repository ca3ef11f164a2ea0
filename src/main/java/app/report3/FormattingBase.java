/*
 * Provides shared formatting helpers for report classes: BCD and hex renderings of numbers, and
 * date and time strings passed on to the AppConfig singleton. It also has tests that treat strings
 * made only of 0xff characters, or the number 0xffffff, as empty. Subclasses use dateFormatter
 * both for its locale and for its format methods.
 */
package app.report3;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import app.prideria.AppConfig;
import app.prideria.TachoDescriptions;
import translation.ResourceTranslator;

public class FormattingBase {

  public AppConfig dateFormatter = AppConfig.getInstance();

  protected static final int MODE_NONE = 0;
  protected static final int MODE_DEFAULT = 1;

  protected ResourceTranslator translation;
  protected TachoDescriptions countryFormatter;

  /**
   * Groups thousands and keeps at most two decimals; for example, 1234.567 becomes "1,234.57" in
   * an English locale.
   */
  protected NumberFormat numberFormat = new DecimalFormat("#,##0.##");

  public FormattingBase(ResourceTranslator translation) {
    this.translation = translation;
    countryFormatter = TachoDescriptions.getInstance();
  }

  /**
   * Left-pads to four digits and splits the digits in half around " / ", so 512 gives "0512" and
   * then "05 / 12". An odd length gets a trailing zero first, so 12345 gives "123 / 450".
   */
  public String formatBcdPair(int bcdVal) {
    String dateStr = Integer.toString(bcdVal);
    if (dateStr.length() < 4) {
      int actLen = 4 - dateStr.length();
      for (int i=0; i < actLen; i++) {
        dateStr = "0" + dateStr;
      }
    }
    if (dateStr.length() % 2 != 0) {
      dateStr = dateStr + "0";
    }
    int middleOfString = dateStr.length() / 2;
    return dateStr.substring(0, middleOfString) + " / " + dateStr.substring(middleOfString);
  }

  public String bcdToHex(int bcdVal) {
    String bcdString = Integer.toHexString(bcdVal);
    return bcdString;
  }

  /**
   * Reads the hex digits of the value as a yyyyMMdd date and reformats it as a medium date in the
   * configured locale. When parsing fails, the raw hex string is returned.
   */
  public String formatHexDate(long bcdVal) {
    String dateStr = Long.toHexString(bcdVal);
    try {
      DateFormat df = new SimpleDateFormat("yyyyMMdd");
      java.util.Date date = df.parse(dateStr);
      df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, dateFormatter.getLocale());
      return df.format(date);
    } catch (java.text.ParseException ex) {
      return dateStr;
    }
  }

  public String formatDateTime(long timeInMillis) {
    return dateFormatter.formatDateTime(timeInMillis);
  }

  public String formatDateShort(long timeInMillis) {
    return dateFormatter.formatDateShort(timeInMillis);
  }

  public String formatLongDateTime (long timeInMillis) {
    return dateFormatter.formatLongDateTime (timeInMillis);
  }

  public String formatTimeOfDay(long timeInMillis) {
    return dateFormatter.formatTime(timeInMillis);
  }

  public String formatDateMedium(long timeInMillis) {
    return dateFormatter.formatDate(timeInMillis);
  }

  /**
   * Rounds down to a multiple of offset; for example, 125 with 60 gives 120. Negative values round
   * toward zero (-70 gives -60), and an offset of zero throws ArithmeticException.
   */
  public long floorToMultiple(long timeValue, long offset) {
    return timeValue - (timeValue % offset);
  }

  /**
   * True when the string holds any character other than 0xff. An empty string gives false, a first
   * character other than 0xff gives true at once, and a string made only of 0xff gives false.
   */
  protected boolean hasDataBesideFill(String value)  {
    int i = 0;
    if (value.length() > 0 && value.charAt(0) == (char)0xff) {
      for (i = 0; i < value.length(); i++) {
        if (value.charAt(i) != (char)0xff) {
          break;
        }
      }
    }
    return i < value.length();
  }

  protected String validOrEmpty(String value) {
    String retVal = "";
    if (hasDataBesideFill(value)) {
      retVal = value;
    } else {
      retVal = "";
    }
    return retVal;
  }

  protected String longOrEmpty(long value) {
    String retVal = "";
    // Only exactly 0xffffff (16777215) maps to an empty string.
    if (value != 0xffffff) {
      retVal = Long.toString(value);
    } else {
      retVal = "";
    }
    return retVal;
  }

  protected String intOrEmpty(int value) {
    String retVal = "";
    if (value != 0xffffff) {
      retVal = Integer.toString(value);
    } else {
      retVal = "";
    }
    return retVal;
  }

  /**
   * The result keeps the runtime array type of first, so an element of second that does not fit
   * that type throws ArrayStoreException.
   */
  public static Object[] concatArrays(Object[] first , Object[] second) {
    Object[] result = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }

}
