/*
 * Date chooser that first applies the standard day styling, then recolours each unselected day
 * with the colour a TimestampDateModel gives for it.
 */
package app.autocomplete;

import app.calendar.TimestampDateModel;
import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateModel;
import com.jidesoft.swing.JideButton;
import java.awt.Color;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import javax.swing.JComponent;

/**
 * Date chooser panel that colours the background of each unselected day as
 * supplied by its date model
 */
class ColoredDateChooserPanel extends DateChooserPanel {

	private static final long serialVersionUID = 2740758339119499236L;

	public ColoredDateChooserPanel(DateModel model, boolean disableOnClick, boolean addNoneButton, boolean showWeekNumbers, Locale locale,
			TimeZone tz) {
		super(model, disableOnClick, addNoneButton, showWeekNumbers, locale);
		// The parent constructor takes no time zone, so it is applied afterwards.
		setTimeZone(tz);
	}

	@Override
	protected void updateDateLabel(JComponent dateLabel, Calendar day, boolean selected, boolean today, boolean within) {
		super.updateDateLabel(dateLabel, day, selected, today, within);

		// Selected days, and models of any other type, keep the standard look.
		if (!selected && (getDateModel() instanceof TimestampDateModel)) {
			TimestampDateModel tm = (TimestampDateModel) getDateModel();
			Color backGroundColor = tm.getColorForDate(day);
			// White counts as no colour, so such a day is drawn transparent and disabled. Any
			// other colour becomes the background of the label's button state 0.
			if (!backGroundColor.equals(Color.white)) {
				dateLabel.setOpaque(true);
				((JideButton) dateLabel).setBackgroundOfState(0, backGroundColor);
			} else {
				dateLabel.setOpaque(false);
				dateLabel.setEnabled(false);
			}
		}

	}

}
