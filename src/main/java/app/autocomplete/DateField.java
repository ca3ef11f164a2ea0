package app.autocomplete;

import app.calendar.TimeZoneDateComboBox;
import app.prideria.ColorScheme;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TimeZone;

/**
 * Date input of the calibration pages; a mandatory date that is missing shows in the mandatory
 * colour, and a mandatory date that was pre-set cannot be changed.
 */
public class DateField extends TimeZoneDateComboBox implements ItemListener {

	private static final long serialVersionUID = 1L;

	private boolean mandatory = false;
	private boolean preset = false;

	public DateField(TimeZone timeZone) {
		super(timeZone);
		// Listening to its own item events re-checks colour and lock on every date change.
		addItemListener(this);
	}

	public void setMandatoryPreset(boolean isMandatory, boolean isPreset) {
		mandatory = isMandatory;
		preset = isPreset;
		updateState();
	}

	/** True if the date is mandatory but missing. */
	public boolean isInvalid() {
		// A disabled field never counts as invalid.
		return mandatory && isEnabled() && getDate() == null;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		updateState();
	}

	private void updateState() {
		boolean filled = getDate() != null;
		// Once disabled here, the field is never enabled again by this class.
		if (mandatory && preset && filled) {
			setEnabled(false);
		}
		// The read-only colour takes precedence over the mandatory colour.
		if (!isEnabled()) {
			setBackground(ColorScheme.readOnlyColor);
		} else if (mandatory && !filled) {
			setBackground(ColorScheme.mandatoryColor);
		} else {
			setBackground(ColorScheme.defaultColor);
		}
	}
}
