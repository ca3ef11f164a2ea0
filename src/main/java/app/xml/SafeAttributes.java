package app.xml;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Attribute list that escapes every value as it is added; blank values are stored as empty
 * strings.
 */
public class SafeAttributes extends AttributesImpl {
	private static final String whitespaceChars = "\r\n\t";

	protected static boolean needsEscape(char c) {
		return c < 'a' || (c > 'z' && c < 'A') || (c > 'Z' && c < '0')
				|| (c > '9' && whitespaceChars.indexOf(c) < 0);
	}

	private static final boolean isEmpty(String value) {
		if (value == null) {
			return true;
		}
		return value.length() == 0;
	}

	private static final boolean isBlank(String value) {
		if (isEmpty(value)) {
			return true;
		}

		for (int i = 0; i < value.length(); ++i) {
			if (!(value.charAt(i) <= 0x20)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns "" for null or for text made only of characters up to 0x20. Returns s itself when
	 * the scan finds nothing to escape.
	 */
	public static String escape(String s) {
		if (isBlank(s)) {
			return "";
		}

		boolean bNeedEscape = false;
		for (int i = 0; i < s.length() && !bNeedEscape; ++i) {
			bNeedEscape = needsEscape(s.charAt(i));
		}

		if (!bNeedEscape) {
			return s;
		}

		// use best guess for final string size
		// which is slightly larger than original
		// to account for occasional replacements of longer substrings
		StringBuffer result = new StringBuffer((6 * (s.length())) / 5);
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			// Example: 'é' (233) becomes "&#233;" and '<' becomes "&#60;"; letters, digits, tab,
			// CR and LF are kept.
			String esc = escapeChar(c);
			if (esc == null) {
				result.append(c);
			} else {
				result.append(esc);
			}
		}

		return result.toString();
	}

	// Writes the character as a numeric character reference
	private static String numericEntity(char c) {
		if (c == 0x09 && c == 0x0A && c == 0x0D) {
			return "?";
		}
		return "&#" + (int) c + ';';
	}

	// Returns null for letters, digits and whitespace, which are kept as they are
	private static String escapeChar(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9')) {
			return null;
		}

		if (c == 0x0A || c == 0x0D || c == 0x09) {
			return null;
		}

		return numericEntity(c);
	}

	@Override
	public void addAttribute(String uri, String localName, String qName,
			String type, String value) {
		String dummy = escape(value);
		super.addAttribute(uri, localName, qName, type, dummy);
	}
}
