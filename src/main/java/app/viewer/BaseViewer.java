package app.viewer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;

import app.prideria.AppConfig;
import app.prideria.TachoDescriptions;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

/**
 * Basic class for checking viewers, used as a base for signature checking and
 * card parsing.
 */
public abstract class BaseViewer {
  /**
   * Initial state.
   */
  public static final int STATE_UNKNOWN = 0;
  /**
   * Everything was ok.
   */
  public static final int STATE_OK = 1;
  /**
   * An error occurred.
   */
  public static final int STATE_NOK = 2;

  /**
   * Current checking state.
   */
  protected int state = STATE_UNKNOWN;

  /**
   * Resource handler
   */
  protected ResourceTranslator appSettings;

  /**
   * Translation handler
   */
  protected TachoDescriptions translator;

  protected JPanel panel;

  public AppConfig timeFormat = AppConfig.getInstance();

  /**
   * The translator's locale is taken from the global configuration once, at construction. Later
   * locale changes are not picked up here.
   */
  public BaseViewer() {
    appSettings = WorkshopReportBundle.withoutPrefix();
    translator = TachoDescriptions.getInstance();
    translator.setLocale(AppConfig.getInstance().getLocale());
  }

  /**
   * Format a BCD encoded date to definite format.
   * 
   * @param bcdVal
   *          BCD encoded date
   * @return Formatted date as String
   */
  public String formatBcdDate(long bcdVal) {
    // A BCD value shown in hex gives its decimal digits back, one digit per nibble, so the hex
    // string reads as yyyyMMdd. A leading zero nibble is dropped, which shortens the string.
    String dateStr = Long.toHexString(bcdVal);
    try {
      // SimpleDateFormat is lenient by default, so out-of-range digits roll over into a
      // neighbouring date instead of failing to parse.
      DateFormat df = new SimpleDateFormat("yyyyMMdd");
      java.util.Date date = df.parse(dateStr);

      // Reformats in the configured locale's medium date style.
      df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, timeFormat.getLocale());

      return df.format(date);
    } catch (ParseException ex) {
      // Do nothing, just return string
    }

    // If parsing fails, the raw hex digit string is returned unchanged.
    return dateStr;
  }

  public String formatDateTime(long timeInMillis) {
    String hdrStr = timeFormat.formatDateTime(timeInMillis);
    return hdrStr;
  }

  public String formatDate(long timeInMillis) {
    String hdrStr = timeFormat.formatDate(timeInMillis);
    return hdrStr;
  }

  /**
   * Both STATE_UNKNOWN and STATE_NOK count as invalid.
   */
  public boolean isInvalid() {
    return (state != STATE_OK);
  }

  public int getState() {
    return state;
  }

  public JPanel getPanel() {
    return panel;
  }

  /**
   * Returns the icon for the current signature checking state.
   * 
   * @return Path to the icon file.
   * 
   */
  public String getStateIcon() {
    // Stays empty if state holds a value other than the three constants.
    String retVal = "";

    SymbolIcons iconHandling = SymbolIcons.getInstance();
    // Show state icon
    switch (state) {
    case STATE_UNKNOWN:
      retVal = iconHandling.getSymbolPath(IconResource.SIGNATURE_UNKNOWN, IconSize.ID_ICON_SIZE_XXL);
      break;
    case STATE_OK:
      retVal = iconHandling.getSymbolPath(IconResource.SIGNATURE_OK, IconSize.ID_ICON_SIZE_XXL);
      break;
    case STATE_NOK:
      retVal = iconHandling.getSymbolPath(IconResource.SIGNATURE_NOK, IconSize.ID_ICON_SIZE_XXL);
      break;
    }
    return retVal;
  }
}
