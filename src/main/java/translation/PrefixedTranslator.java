package translation;

/**
 * Translator implementation using a prefix.
 */
public class PrefixedTranslator extends ResourceTranslator {

	/**
	 * Use a prefixed translator
	 */
	PrefixedTranslator(String prefix) {
		// Behaves exactly like a prefixed ResourceTranslator.
		super(prefix);
	}
}
