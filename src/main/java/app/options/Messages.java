package app.options;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

/**
 * Texts of the option pages: the keys are full "OPTION.*" keys of the main bundle.
 */
final class Messages {

	private static final ResourceTranslator TEXTS = WorkshopReportBundle.withoutPrefix();

	private Messages() {
	}

	static String get(String key) {
		return TEXTS.translate(key);
	}

	/**
	 * Same lookup as get.
	 */
	static String getString(String key) {
		return TEXTS.translate(key);
	}
}
