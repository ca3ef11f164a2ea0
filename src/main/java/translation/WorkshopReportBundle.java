package translation;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Implementation of a ResourceBundle, that uses an original bundle, possibly
 * generated from properties, But can be augmented by overrides at runtime.
 *
 */
public class WorkshopReportBundle extends ResourceBundle {

	/**
	 * Created lazily, without synchronization; getCurrent() returns null until getInstance() has
	 * been called.
	 */
	private static WorkshopReportBundle instance = null;

	private ResourceBundle parentBundle = null;
	private Properties overrides = new Properties();

	public static WorkshopReportBundle getInstance() {
		if (instance == null) {
			instance = new WorkshopReportBundle();
		}
		return instance;
	}

	/**
	 * Create a new bundle for the default locale.
	 */
	private WorkshopReportBundle() {
		Locale actLocale = Locale.getDefault();

		// The locale is fixed at creation, so changing the default locale later has no effect on
		// this bundle.
		parentBundle = ResourceBundle
				.getBundle("de.vdo.workshopreport.resources.WorkshopReport", actLocale);
	}

	/**
	 * Create a new Translator from this RessourceBundle wrapper.
	 *
	 * @param prefix
	 *            The prefix to be used for key translations.
	 * @return A new translator.
	 */
	public static ResourceTranslator withPrefix(String prefix) {
		return new ResourceTranslator(prefix);
	}

	/**
	 * Create a new Translator from this RessourceBundle wrapper, without a
	 * prefix.
	 *
	 * @return A new translator.
	 */
	public static ResourceTranslator withoutPrefix() {
		return new ResourceTranslator();
	}

	/**
	 * Retrieves the current bundle being used by this wrapper.
	 *
	 * @return the current ResourceBundle in use.
	 */
	public static ResourceBundle getCurrent() {
		return instance;
	}

	/**
	 * Override some key/value pairs in the bundle.
	 *
	 * @param newValues
	 *            New key/value pairs to override other default
	 *            values.
	 */
	public void addOverrides(Properties newValues) {
		// Add the new values to our own bundle, overriding any old values with
		// an identical key
		overrides.putAll(newValues);
	}

	/**
	 * Retrieves the named Object from the bundle.
	 *
	 * @param key
	 *            The key of the item to lookup.
	 * @returns The object named by the key.
	 */
	@Override
	protected Object handleGetObject(String key) {
		// First check in overrides, then in the base bundle
		if (overrides.containsKey(key)) {
			// Overrides take precedence over the base bundle for the same key.
			return overrides.get(key);
		}
		return parentBundle.getObject(key);
	}

	@Override
	public Enumeration getKeys() {
		// Lists only the base bundle keys; keys that exist only in the overrides are not
		// enumerated.
		return parentBundle.getKeys();
	}

}
