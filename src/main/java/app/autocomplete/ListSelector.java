package app.autocomplete;

import app.prideria.ColorScheme;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Editable combo box that offers values entered before but also takes new text. Like
 * AutoCompleteComboBox, its background shows whether a mandatory value is missing, and a
 * mandatory value that was pre-set locks the box. Delete in the open list removes the shown
 * entry from the offered values and from the list given to setCompletionList; that removal is the
 * only action the box fires, while its listeners can still find the entry in that list.
 */
public class ListSelector extends JComboBox implements FocusListener {

	private static final long serialVersionUID = 1L;

	private boolean mandatory = false;
	private boolean preset = false;
	private boolean locked = false;
	private final JTextField textField;
	private List completionList;
	private boolean removing = false;

	public ListSelector() {
		setEditable(true);
		textField = (JTextField) getEditor().getEditorComponent();
		textField.setOpaque(true);
		textField.addFocusListener(this);
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				String entry = textField.getText();
				// This acts only while the list is open, the text is non-empty and the text is one
				// of the offered values.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && isPopupVisible() && !entry.isEmpty()
						&& ((DefaultComboBoxModel) getModel()).getIndexOf(entry) >= 0) {
					// Consuming the key keeps the editor from also deleting a character.
					e.consume();
					removing = true;
					// The event is fired before the entry leaves completionList, so listeners can
					// still find it there.
					fireActionEvent();
					removing = false;
					if (completionList != null) {
						completionList.remove(entry);
					}
					// Clearing the selection first keeps removeItem from selecting a neighbouring
					// value. It also drops a pre-set lock.
					setSelectedItem("");
					removeItem(entry);
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateBackground();
			}
		});
	}

	/** The editor field the user types into. */
	public JTextField getTextField() {
		return textField;
	}

	/** The text shown in the editor, typed or selected. */
	public String getSelectedValue() {
		return textField.getText();
	}

	/**
	 * Replaces the values offered by an empty entry followed by the given ones; null keeps the
	 * current values.
	 */
	public void setCompletionList(List values) {
		if (values != null) {
			completionList = values;
			removeAllItems();
			// The empty first entry lets the user pick no value.
			addItem("");
			for (int i = 0; i < values.size(); i++) {
				// The list is kept by reference, so Delete also removes entries from the caller's
				// list.
				addItem(values.get(i));
			}
		}
	}

	/** Offers one more value. */
	public void addValue(String value) {
		addItem(value);
	}

	@Override
	protected void fireActionEvent() {
		// All other action events are suppressed, including picking from the list or pressing
		// Enter.
		if (removing) {
			super.fireActionEvent();
		}
	}

	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
		// An empty value cannot stay locked as pre-set.
		if (preset && (item == null || "".equals(item))) {
			preset = false;
		}
		refresh();
	}

	public void setMandatoryPreset(boolean isMandatory, boolean isPreset) {
		mandatory = isMandatory;
		preset = isPreset;
		refresh();
	}

	public boolean isRequiredEmpty() {
		return mandatory && isEnabled() && !isFilled();
	}

	/** Locks a filled, mandatory, pre-set value until that no longer holds, and updates the background. */
	public void refresh() {
		// The locked flag records that this method disabled the box, so only that lock is undone;
		// a box disabled elsewhere stays disabled.
		if (isEnabled() && mandatory && preset && isFilled()) {
			setEnabled(false);
			locked = true;
		} else if (locked && !(mandatory && preset && isFilled())) {
			locked = false;
			setEnabled(true);
		}
		updateBackground();
	}

	private boolean isFilled() {
		String text = textField.getText();
		return text != null && text.trim().length() > 0;
	}

	private void updateBackground() {
		if (!isEnabled()) {
			textField.setBackground(ColorScheme.readOnlyColor);
		} else if (mandatory && !isFilled()) {
			textField.setBackground(ColorScheme.mandatoryColor);
		} else {
			textField.setBackground(ColorScheme.defaultColor);
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Selecting all lets typing replace the shown value.
		textField.selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) {
		refresh();
	}
}
