package translation;

import java.io.Serializable;

import app.translation.Translator;

/**
 * Translator implementation, that uses a global ResourceBundle, allowing overrides
 * to change it at runtime.  Consequently existing instances of ResourceTranslator
 * will use the new bundle that was added by the addOverrides() method, without the
 * need to recreate them.
 */
public class ResourceTranslator implements Translator, Serializable {

	// Prefix for all translations
	private Object  prefix;
	/**
	 * All instances share the bundle singleton, so overrides added later are seen without creating
	 * new translators. It is not serialized; a translator read back takes the singleton again.
	 */
	private transient WorkshopReportBundle bundle;

	/**
	 * Use an empty prefix
	 */
	ResourceTranslator() {
		bundle = WorkshopReportBundle.getInstance();
		prefix = "";
	}

	/**
	 * Use a prefixed translator
	 */
	ResourceTranslator(String prefix) {
		bundle = WorkshopReportBundle.getInstance();
		// A dot is appended, so a prefix of "A" and a key of "B" look up "A.B".
		this.prefix = prefix + ".";
	}

	private Object readResolve() {
		bundle = WorkshopReportBundle.getInstance();
		return this;
	}

	/**
	 * Translates a single resource
	 */
	@Override
	public String translate(String s) {
		try {
			return (String) bundle.getString(prefix + s);
		} catch (Exception e) {
			return "" + prefix + s;
		}
	}

}
