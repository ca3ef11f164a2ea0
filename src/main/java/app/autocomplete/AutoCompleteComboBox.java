/*
 * Extends a completing combo box with background colors and an enabled state driven by two flags,
 * mandatory and preset. updateState decides whether the box is enabled, remembering in locked when
 * it disabled itself, and then calls updateBackground; setText, setSelectedItem, the flag setters,
 * refresh and focus loss go through it, while key release and item changes only recolor.
 * setCompletionList fills the items, with an empty entry first.
 */
package app.autocomplete;

import com.jidesoft.swing.AutoCompletionComboBox;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import app.prideria.ColorScheme;

public class AutoCompleteComboBox extends AutoCompletionComboBox implements FocusListener, ItemListener, KeyListener {
	private static final long serialVersionUID = -7780656892356435783L;

	private boolean mandatory = false;	// is entry mandatory
	private boolean preset = false;		// is value pre-set
	private boolean locked = false;		// disabled because of a pre-set value
	private JTextField textField;		// internal text field of combo box
	private List completionList = null;

		public AutoCompleteComboBox() {
		super();

		// Typing and focus happen in the editor's text field, so its key and focus listeners are
		// registered there in addition to the box's own.
		textField = (JTextField)getEditor().getEditorComponent();
		setStrict(true);
		setStrictCompletion(true);
		addFocusListener(this);
		addItemListener(this);
		textField.addKeyListener(this);
		textField.addFocusListener(this);
		// Without opacity the text field would not paint the background colors set in
		// updateBackground.
		textField.setOpaque(true);
	}

	public AutoCompleteComboBox(String[] items) {
		super(items);
		textField = (JTextField)getEditor().getEditorComponent();
		setStrict(true);
		setStrictCompletion(true);
		addFocusListener(this);
		addItemListener(this);
		textField.addKeyListener(this);
		textField.addFocusListener(this);
		textField.setOpaque(true);
	}

	public void setMandatoryPreset(boolean isMandatory, boolean isPreset) {
		mandatory = isMandatory;
		preset = isPreset;
		updateState();
	}

	public void setMandatoryPresetAnalog(boolean isMandatory, boolean isPreset, boolean isAnalog) {
		mandatory = isMandatory;
		preset = isPreset;
		updateState();
	}

	public void refresh() {
		updateState();
	}

	public void setText(String text) {
		textField.setText(text);
		updateState();
	}

	public String getText() {
		return textField.getText();
	}

	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
		// With preset set, selecting null or an empty string clears preset, which lets updateState
		// release a lock; the cast requires a String item in that case.
		if( preset && (item==null || ((String)item).equals("")) )
			preset = false;
		updateState();
	}

	public void setCompletionList(List autoCompletionList) {

		// A null list is stored but leaves the items as they were. Otherwise the items are rebuilt
		// as an empty string followed by each entry, so [A, B] gives "", A, B; later changes to
		// the list do not reach the items.
		completionList = autoCompletionList;
		if( completionList != null ) {
			removeAllItems();
			addItem("");
			for( int i=0; i<completionList.size(); i++ )
				addItem(completionList.get(i));
		}
	}

	public List getCompletionList() {
		return completionList;
	}

	private boolean isFilled() {

		boolean filled = false;
		String text = textField.getText();
		// Whitespace-only text counts as empty.
		filled = (text != null && text.trim().length() > 0);
		return filled;
	}

	public boolean isRequiredEmpty() {

		boolean retVal = true;
		// A disabled box, including one locked by a preset value, is never reported as missing its
		// required entry.
		retVal = mandatory && isEnabled() && (false == isFilled());
		return retVal;
	}

	/**
	 * Once disabled from outside, the box stays disabled. A filled, mandatory, pre-set value locks
	 * the box, and the lock is released when that no longer holds.
	 */
	private void updateState() {

		boolean state = isFilled();

		if( isEnabled() ) {
			if( mandatory ) {
				if( state && preset ) {
					setEnabled(false);
					locked = true;
				} else
					setEnabled(true);
			} else {
				setEnabled(true);
			}
		} else if( locked && !(mandatory && state && preset) ) {
			locked = false;
			setEnabled(true);
		} else {
			setEnabled(false);
		}
		// The background is chosen after the enabled state is settled, since updateBackground
		// reads isEnabled.
		updateBackground(state);
	}

	private void updateBackground(boolean state) {

		// Disabled shows the read-only color; an enabled mandatory box is shown in the mandatory
		// color while empty and in the default color once filled.
		if( isEnabled() ) {

			if( mandatory ) {
				if( state && preset ) {
					textField.setBackground(ColorScheme.readOnlyColor);
					setBackground(ColorScheme.readOnlyColor);
				} else if( state ) {
					textField.setBackground(ColorScheme.defaultColor);
					setBackground(ColorScheme.defaultColor);
				} else {
					textField.setBackground(ColorScheme.mandatoryColor);
					setBackground(ColorScheme.mandatoryColor);
				}
			} else {
				textField.setBackground(ColorScheme.defaultColor);
				setBackground(ColorScheme.defaultColor);
			}
		} else {
			textField.setBackground(ColorScheme.readOnlyColor);
			setBackground(ColorScheme.readOnlyColor);
		}
	}

	/* ######################################################
	 * Methods of 'FocusListener' interface
	 *######################################################*/

	@Override
	public void focusGained(FocusEvent e) {
		// Deferred until pending events have run, so the selection is made once the focus change
		// has been handled.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textField.selectAll();
			}
		});
	}

	@Override
	public void focusLost(FocusEvent e) {
		updateState();
	}

	/* ######################################################
	 * Methods of 'ItemListener' interface
	 *######################################################*/

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Item changes only recolor; the enabled and lock state is recomputed on focus loss.
		updateBackground(isFilled());
	}

	/* ######################################################
	 * Methods of 'KeyListener' interface
	 *######################################################*/

	@Override
	public void keyTyped(KeyEvent e) { ; }
	@Override
	public void keyPressed(KeyEvent e) { ; }

	@Override
	public void keyReleased(KeyEvent e) {
		// Typing only recolors; enabling and locking wait for focus loss.
		updateBackground(isFilled());
	}
}
