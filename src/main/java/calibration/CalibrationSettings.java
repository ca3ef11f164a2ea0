package calibration;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class CalibrationSettings extends Properties {

    /**
     * Serialization version
     */
    private static final long serialVersionUID = 1487007103088218802L;

    /**
     * Singleton instance of datasets
     */
    private static CalibrationSettings instance = null;

    /**
     * Private constructor because of singleton instance
     */
    private CalibrationSettings() {
    }

    /**
     * Returns always the singleton instance of this class
     * 
     * @return Instance Singleton instance of datasets
     */
    private static Properties getInstance() {
        // Creation is not synchronized, so the first calls should come from one thread; otherwise
        // two instances might be built.
        if (instance == null) {
            instance = new CalibrationSettings();

            // default is analog mode
            loadCalibrationBundle(true);
        }
        return instance;
    }

    /**
     * Loads the calibration configuration with the correct subset. Allows also to switch between analog and digital
     * mode.
     * 
     * @param isAnalog Analog mode with <code>true</code> in contrast to digital mode with <code>false</code>
     */
    public static void loadCalibrationBundle(boolean isAnalog) {

        Locale newLocal;

        if (isAnalog == true) {
            // The language code picks the analog or digital subset of the bundle, while the
            // country comes from the default locale; for example, a default country of DE and
            // analog mode ask for locale an_DE.
            newLocal = new Locale("an", Locale.getDefault().getCountry());
        }
        else {
            newLocal = new Locale("di", Locale.getDefault().getCountry());
        }

        // The locale fallback of ResourceBundle lets the base file supply any key that the
        // mode-specific file lacks.
        ResourceBundle fieldConfig = ResourceBundle.getBundle("de.vdo.workshopreport.modules.workshop.calibration."
                + "fieldctrl.CalibrationConfig", newLocal);

        Enumeration<String> keys = fieldConfig.getKeys();

        // Keys are put over the existing entries and none are removed, so after a mode switch a
        // key present only in the old mode keeps its old value.
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            // Within the first getInstance call, instance is already set when this runs, so the
            // nested call returns it and does not recurse.
            getInstance().put(key, fieldConfig.getString(key));
        }
    }

    /**
     * Checks the mandatory state for the specified field.
     * 
     * @param key <code>ReportKey</code> Key of the field
     * @return <code>true</code> if field is mandatory to set
     */
    public static boolean isMandatory(ReportKey key) {

        boolean retVal = false;
        String dummy = getInstance().getProperty("MANDATORY." + key.getKey());

        if (dummy != null) {
            retVal = Boolean.parseBoolean(dummy);
        }

        // A field that is not visible is never reported as mandatory, whatever its own flag says.
        return retVal && isVisible(key);
    }

    /**
     * Sets the mandatory state for the specified field.
     * 
     * @param key <code>ReportKey</code> Key of the field
     * @param value mandatory to set
     */
    public static void setMandatory(ReportKey key, Boolean value) {
        // The value is stored as "TRUE" or "FALSE"; Boolean.parseBoolean ignores case, so reading
        // it back still works. A null value throws NullPointerException.
        getInstance().setProperty("MANDATORY." + key.getKey(), value.toString().toUpperCase());
    }

    /**
     * Checks the visible state for the specified field.
     * 
     * @param key <code>ReportKey</code> Key of the field
     * @return <code>true</code> if value is visible to set
     */
    public static boolean isVisible(ReportKey key) {

        boolean retVal = false;
        String dummy = getInstance().getProperty("VISIBLE." + key.getKey());

        if (dummy != null) {
            retVal = Boolean.parseBoolean(dummy);
        }

        return retVal;
    }

    /**
     * Sets the visibility state for the specified field.
     * 
     * @param key <code>ReportKey</code> Key of the field
     * @param value <code>true</code> if it should be possible to set the value
     */
    public static void setVisible(ReportKey key, Boolean value) {
        getInstance().setProperty("VISIBLE." + key.getKey(), value.toString().toUpperCase());
    }

    /**
     * Extracts the correct key name as <code>String</code>
     * 
     * @param key <code>ReportKey</code>
     * @return <code>String</code> the key name
     */
    public static String keyName(ReportKey key) {
        return key.getKey();
    }

    /**
     * Returns a boolean value for the specified key. If the key was not found, the defaultValue is
     * returned.
     * 
     * @param key Key of the field to look-up
     * @param defaultValue The default value if the key is not found
     * @return The boolean value associated with the key, or the default value
     */
    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        boolean retVal = defaultValue;
        String dummy = getInstance().getProperty(key);

        if (dummy != null) {
            retVal = Boolean.parseBoolean(dummy);
        }

        return retVal;
    }

    /**
     * Checks the enabled state for the specified field. Default is <code>true</code> in case of no key was found.
     * 
     * @param key <code>ReportKey</code> Key of the field
     * @return <code>true</code> if field is enabled
     */
    public static boolean isEnabled(ReportKey key) {
        // Unlike the visible and mandatory checks, a missing entry here counts as enabled.
        return getBooleanOrDefault("ENABLED." + key.getKey(), true);
    }

    /**
     * Returns the string value for the specified key from the calibration settings.
     * 
     * @param key Key of the field to look-up
     * @return The string value associated with the key from the calibration settings
     */
    public static String getString(String key) {
        return getInstance().getProperty(key);
    }

    /**
     * Returns the string value for the specified key from the calibration settings.
     * 
     * @param key Key of the field to look-up
     * @param defaultValue The default value if the key is not found
     * @return The string value associated with the key, or the default value
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        String ret = getInstance().getProperty(key);
        if (ret == null) {
            ret = defaultValue;
        }
        return ret;
    }
}
