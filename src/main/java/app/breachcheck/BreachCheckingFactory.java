package app.breachcheck;

import java.util.Locale;

import app.breach.BreachChecker;
import app.report.ValrotixSettings;
import downloadapi.Download;
import translation.ResourceTranslator;

/**
 * Creates the breach check for a VU download.
 */
public class BreachCheckingFactory {

	/**
	 * The locale is not passed on; the texts come from the translation alone.
	 */
	public static BreachChecking create(Locale locale, Download download, ResourceTranslator translation,
			ValrotixSettings settings) {
		return new BreachChecker(download, translation, settings);
	}
}
