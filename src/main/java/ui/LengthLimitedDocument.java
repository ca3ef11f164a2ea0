package ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that holds at most a given number of characters; what does not fit is cut off.
 */
public class LengthLimitedDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    private final int maxLength;

    public LengthLimitedDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null) {
            return;
        }
        // Text beyond the remaining room is cut off. With no room left, or a limit of 0 or less,
        // nothing is inserted and no error is raised.
        int room = maxLength - getLength();
        if (room > 0) {
            super.insertString(offset, str.length() > room ? str.substring(0, room) : str, attr);
        }
    }
}
