package app.autocomplete;

import ui.LengthLimitedDocument;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Limits a text field to a number of characters and, while the user types at its end, completes
 * the text with the first value of the surrounding combo box that starts with it (ignoring case).
 * The completed part is selected, so typing on replaces it.
 */
public class AutoCompleter {

	private final JTextField field;
	private final boolean upperCase;

	public AutoCompleter(JTextField field, int maxLength) {
		this(field, maxLength, false);
	}

	public AutoCompleter(JComboBox box, int maxLength) {
		// The editor component must be a JTextField; otherwise the cast throws.
		this((JTextField) box.getEditor().getEditorComponent(), maxLength, false);
	}

	/**
	 * @param upperCase typed letters are turned into capitals (vehicle registration numbers, VINs)
	 */
	public AutoCompleter(JComboBox box, int maxLength, boolean upperCase) {
		this((JTextField) box.getEditor().getEditorComponent(), maxLength, upperCase);
	}

	private AutoCompleter(JTextField field, int maxLength, boolean upperCase) {
		this.field = field;
		this.upperCase = upperCase;
		// Replacing the document drops any text the field held.
		field.setDocument(new CompletingDocument(maxLength));
	}

	/**
	 * First value of the combo box around the field that starts with the given text. A text set
	 * whole, as a value picked from the list is, matches the value equal to it if the list holds it.
	 */
	String findMatch(String text, boolean whole) {
		Component box = SwingUtilities.getAncestorOfClass(JComboBox.class, field);
		// A field outside a combo box, or empty text, gets no completion.
		if (box == null || text.isEmpty()) {
			return null;
		}
		ComboBoxModel model = ((JComboBox) box).getModel();
		String match = null;
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			// This matches items that start with the text, ignoring case.
			if (item != null && item.toString().regionMatches(true, 0, text, 0, text.length())) {
				// The first match is kept, unless whole is set and a later item has exactly the
				// text's length. For "ab" with items "abc" and "AB", whole gives "AB", otherwise
				// "abc".
				if (match == null || whole && item.toString().length() == text.length()) {
					match = item.toString();
				}
			}
		}
		return match;
	}

	private class CompletingDocument extends LengthLimitedDocument {

		private static final long serialVersionUID = 1L;

		private boolean completing = false;

		CompletingDocument(int maxLength) {
			super(maxLength);
		}

		@Override
		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
			// Upper-casing before the insert makes the field and the lookup both see capitals.
			if (str != null && upperCase) {
				str = str.toUpperCase();
			}
			super.insertString(offset, str, attr);
			// Only typing at the end is completed, not text set by the program.
			if (completing || str == null || !field.isFocusOwner() || offset + str.length() != getLength()) {
				return;
			}
			String typed = getText(0, getLength());
			// An insert at offset 0 that reaches the end set the whole text at once.
			String match = findMatch(typed, offset == 0);
			if (match != null && match.length() > typed.length()) {
				completing = true;
				try {
					// Only the missing tail of the match is appended, so the typed part keeps its
					// case. For example, typed "ab" and match "Abcd" give "abcd".
					super.insertString(getLength(), match.substring(typed.length()), attr);
				} finally {
					completing = false;
				}
				field.select(typed.length(), getLength());
			}
		}
	}
}
