/*
 * Text area that colours and locks itself from two flags. Mandatory and empty shows the mandatory
 * colour, filled shows the filled colour, and filled with preset is disabled, read-only and shown
 * in the disabled colour. Two parallel paths apply the same rules: applyRequirement, setText and
 * refresh go through updateState, while configure goes through updateEditState, which sets no
 * disabled text colour. Key releases only recolour the area, focusLost reapplies the full state,
 * and focusGained selects all text. Text of spaces only counts as empty.
 */
package app.autocomplete;

import app.prideria.ColorScheme;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MandatoryTextArea extends JTextArea implements FocusListener, KeyListener {

	private static final long serialVersionUID = -9016607084302920960L;

	private boolean mandatory = false;

	private boolean preset = false;

	public MandatoryTextArea() {
		super();
		addKeyListener(this);
	}

	public void applyRequirement(boolean mandatory, boolean preset) {
		this.mandatory = mandatory;
		this.preset = preset;

		updateState();
		addKeyListener(this);
	}

	public void applyRequirementAnalog(boolean mandatory, boolean preset,
			boolean analog) {
		this.mandatory = mandatory;
		this.preset = preset;

		updateState();
		addKeyListener(this);
	}

	public void refresh() {
		updateState();
	}

	public void setText(String txt) {
		super.setText(txt);

		// An empty or null text clears preset for good, so the field can no longer be locked.
		if (preset && (txt == null || txt.equals(""))) {
			preset = false;
		}

		// The state is reapplied on every call, so setting non-blank text on a preset field
		// disables it at once.
		updateState();
	}

	public String getText() {
		return super.getText();
	}

	private boolean hasText() {
		boolean filled = false;

		// The text is trimmed, so "  " counts as empty and a mandatory field holding it is
		// missing.
		filled = ((getText() != null) && (getText().trim().length() > 0));

		return (filled);
	}

	public boolean isFilled() {
		return (hasText());
	}

	public boolean isMissing() {
		boolean retVal = true;

		retVal = mandatory && (!hasText());

		return (retVal);
	}

	/**
	 * Both mandatory branches act alike: only filled plus preset locks the field. An already
	 * disabled field stays disabled, because only the enabled branch can enable it again.
	 */
	private void updateState() {
		boolean filled = hasText();
		updateBackground(filled);
		if (isEnabled()) {
			if (mandatory) {
				if (filled && preset) {
					setEditable(false);
					setEnabled(false);
					// Locked text stays black instead of taking the look-and-feel's disabled text
					// colour.
					setDisabledTextColor(Color.BLACK);
				} else {
					setEditable(true);
					setEnabled(true);
					setDisabledTextColor(Color.BLACK);
				}
			} else {
				if (filled && preset) {
					setEditable(false);
					setEnabled(false);
					setDisabledTextColor(Color.BLACK);
				} else {
					setEditable(true);
					setEnabled(true);
					setDisabledTextColor(Color.BLACK);
				}
			}
		} else {
			setEditable(false);
			setEnabled(false);
		}
	}

	private void updateBackground(boolean filled) {
		if (isEnabled()) {
			if (mandatory) {
				if (filled && preset) {
					setBackground(ColorScheme.DISABLED_COLOR);
				} else if (filled) {
					setBackground(ColorScheme.FILLED_COLOR);
				} else {
					setBackground(ColorScheme.MANDATORY_COLOR);
				}
			} else {
				if (filled && preset) {
					setBackground(ColorScheme.DISABLED_COLOR);
				} else {
					setBackground(ColorScheme.FILLED_COLOR);
				}
			}
		} else {
			setBackground(ColorScheme.DISABLED_COLOR);
		}
	}

	/** Überschriebene KeyListener Methoden */
	public void keyTyped(KeyEvent e) {
	}

	/** Überschriebene KeyListener Methoden */
	public void keyPressed(KeyEvent e) {
	}

	/** Überschriebene KeyListener Methoden */
	public void keyReleased(KeyEvent e) {
		// Only the colour follows typing; the enabled state is reapplied on focus loss or setText.
		updateBackground(hasText());
	}

	/**
	 * Überschriebene FocusListener Methoden. Markiert den gesamten Text des
	 * Textfeldes
	 */
	public void focusGained(FocusEvent e) {
		// This is queued on the event thread, so the selection happens after the current focus
		// event has been handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				selectAll();
			}
		});
	}

	public void focusLost(FocusEvent e) {
		updateState();
	}

	private boolean hasContent() {
		boolean filled = false;
		String value = getText();

		filled = value != null && value.trim().length() > 0;

		return filled;
	}

	/**
	 * Ermittelt, ob das Feld konsistent ist, d.h. falls eingestellt ein
	 * Textinhalt vorhanden ist, dies gibt false zurueck, im anderen Fall true.
	 * 
	 * @return true, falls ein Inhalt nicht gegeben ist, false sonst.
	 */
	public boolean isContentMissing() {
		// The current enabled state is passed in, so a disabled field, such as a locked preset
		// one, never counts as missing. An enabled mandatory field holding only spaces does count
		// as missing.
		return isValidWhen(isEnabled());
	}

	/**
	 * Ermittelt, ob das Feld konsistent ist, d.h. falls eingestellt ein
	 * Textinhalt vorhanden ist, dies gibt false zurueck, im anderen Fall true.
	 * 
	 * @param isEnabled
	 *            TRUE mit ausgewertet wird, FALSE nicht
	 * @return true, falls ein Inhalt nicht gegeben ist, false sonst.
	 */
	public boolean isValidWhen(final boolean isEnabled) {
		boolean retVal = true;

		retVal = mandatory && isEnabled && (!hasContent());

		return retVal;
	}

	public void configure(final boolean mandatory, final boolean preset) {
		this.mandatory = mandatory;
		this.preset = preset;
		// Unlike applyRequirement, this registers no key listener and leaves the disabled text
		// colour unchanged.
		updateEditState();
	}

	private void updateEditState() {
		boolean filled = hasContent();

		this.updateBackgroundState(filled);

		if (isEnabled()) {
			if (mandatory) {
				if (filled && preset) {
					setEditable(false);
					setEnabled(false);
				} else {
					setEditable(true);
					setEnabled(true);
				}
			} else {
				if (filled && preset) {
					setEditable(false);
					setEnabled(false);
				} else {
					setEditable(true);
					setEnabled(true);
				}
			}
		} else {
			setEditable(false);
			setEnabled(false);
		}
	}

	private void updateBackgroundState(final boolean filled) {
		if (isEnabled()) {
			if (mandatory) {
				if (filled && preset) {
					setBackground(ColorScheme.DISABLED_COLOR);
				} else if (filled) {
					setBackground(ColorScheme.FILLED_COLOR);
				} else {
					setBackground(ColorScheme.MANDATORY_COLOR);
				}
			} else {
				if (filled && preset) {
					setBackground(ColorScheme.DISABLED_COLOR);
				} else {
					setBackground(ColorScheme.FILLED_COLOR);
				}
			}
		} else {
			setBackground(ColorScheme.DISABLED_COLOR);
		}
	}

}
