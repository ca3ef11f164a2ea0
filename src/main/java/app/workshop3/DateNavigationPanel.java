/*
 * Builds a one-row navigation strip: a back button, a date combo box fixed to UTC, a spacer and a
 * forward button, placed left to right with GridBagLayout. Button clicks go to the caller's
 * ActionListener, carrying BACK_COMMAND or FORWARD_COMMAND, and date selections go to the caller's
 * ItemListener; the panel reacts to neither itself. The caller fills the chooser through
 * setTimestamps and then drives the view with the enable, visible and date setters. Every child is
 * built in the constructor, so these setters work right after construction.
 */
package app.workshop3;

import com.jidesoft.combobox.DateModel;
import com.jidesoft.swing.JideButton;

import app.prideria.ColorScheme;

import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;

import app.calendar.TimeZoneDateComboBox;
import app.calendar.TimestampDateModel;

import translation.ResourceTranslator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Provide the current date navigation panel
 * Include the back and forward buttons and a date chooser between them
 */
public class DateNavigationPanel extends JPanel {
	private static final long serialVersionUID = 8760719288660752125L;

	/**
	 * Set as the buttons' action commands, so one shared ActionListener can tell back from forward
	 * by comparing getActionCommand with these values.
	 */
	public static final String BACK_COMMAND = "NAVIGATION_BACK";
	public static final String FORWARD_COMMAND = "NAVIGATION_FORWARD";

	public static final String SORT_BY_DATE = "SORT_BY_DATE";
	public static final String SORT_BY_VIN = "SORT_BY_VIN";
	public static final String SORT_BY_CARD = "SORT_BY_CARD";

	public SymbolIcons iconFactory = SymbolIcons.getInstance();

	protected JButton backButton = null;
	protected JButton forwardButton = null;

	private TimeZoneDateComboBox dateChooser = null;

	protected ActionListener actionListener = null;
	private ItemListener itemListener = null;

	protected ResourceTranslator translation = null;

	protected JPanel backButtonPanel = null;
	protected JPanel forwardButtonPanel = null;
	protected JPanel spacerPanel = null;
	protected JPanel datePanel = null;

	/**
	 * The fields must be assigned before layoutComponents runs, because it registers both
	 * listeners and calls translation.translate for the tooltips, so a null translator fails
	 * there.
	 */
	public DateNavigationPanel(
			ActionListener actionListener,
			ItemListener itemListener,
			ResourceTranslator translation) {
		this.actionListener = actionListener;
		this.itemListener = itemListener;

		this.translation = translation;

		setOpaque(true);
		setLayout(new GridBagLayout());

		setBackground(ColorScheme.PANEL_BACKGROUND);

		layoutComponents();
	}

	private void layoutComponents() {
		// back button panel
		backButtonPanel = ColorScheme.createPanel();
		// Minimum, preferred and maximum are all pinned to 40x40, the button's own size, so this
		// cell keeps its size when the window is resized.
		backButtonPanel.setMaximumSize(new Dimension(40, 40));
		backButtonPanel.setMinimumSize(new Dimension(40, 40));
		backButtonPanel.setPreferredSize(new Dimension(40, 40));

		// forward button panel
		forwardButtonPanel = ColorScheme.createPanel();
		forwardButtonPanel.setMaximumSize(new Dimension(40, 40));
		forwardButtonPanel.setMinimumSize(new Dimension(40, 40));
		forwardButtonPanel.setPreferredSize(new Dimension(40, 40));
		
		// spacer panel
		spacerPanel = ColorScheme.createPanel();

		// date panel
		datePanel = ColorScheme.createPanel();

		// initialize the date chooser
		dateChooser = new TimeZoneDateComboBox(TimeZone.getTimeZone("UTC"));
		// The chooser uses UTC, the same zone that setDateFromTimestamp switches to. The none and
		// today buttons are hidden and editing is turned off, so a date can only be picked from
		// the popup.
		dateChooser.setShowNoneButton(false);
		dateChooser.setShowTodayButton(false);
		dateChooser.addItemListener(itemListener);
		dateChooser.setEnabled(true);
		dateChooser.setEditable(false);

		// create the back button
		backButton = createNavigationButton(
			iconFactory.getSymbolPath(IconResource.ARROW_LEFT, IconSize.ID_ICON_SIZE_XL),
			BACK_COMMAND,
			translation.translate("WORKSHOP.CALIBRATION.NAVIGATION_BACK"));

		backButtonPanel.add(backButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// add the chooser to the panel
		datePanel.add(dateChooser, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// create the forward button
		forwardButton = createNavigationButton(
			iconFactory.getSymbolPath(IconResource.ARROW_RIGHT, IconSize.ID_ICON_SIZE_XL),
			FORWARD_COMMAND,
			translation.translate("WORKSHOP.CALIBRATION.NAVIGATION_FORWARD"));

		forwardButtonPanel.add(forwardButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// add everything to the main panel
		add(backButtonPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// This is the only top-level cell with a horizontal weight of 1, so it takes all extra
		// width. With fill NONE and CENTER, the date panel stays at its preferred size, centered
		// between the buttons.
		add(datePanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// spacer panel between the date panel and the forward button
		add(spacerPanel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// The forward panel goes in column 3, after the zero-weight spacer in column 2.
		add(forwardButtonPanel, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void setTimestamps(Long[] timestamps, Calendar startCalendar, Calendar endCalendar) {
		// Each call replaces the chooser's whole model with a new TimestampDateModel built from
		// the given array and the start and end calendars.
		DateModel dm = new TimestampDateModel(timestamps, startCalendar, endCalendar);
		dateChooser.setDateModel(dm);
	}

	public JButton createNavigationButton(String iconUrl, String cmd, String toolTip) {
		JideButton button = new JideButton(iconFactory.getCachedIcon(iconUrl));
		button.setButtonStyle(1);
		button.setBackgroundOfState(0, ColorScheme.BUTTON_BACKGROUND);

		button.setOpaque(true);
		// The button is not focusable, so clicking it does not take keyboard focus from other
		// components.
		button.setFocusable(false);

		button.setMinimumSize(new Dimension(40, 40));
		button.setPreferredSize(new Dimension(40, 40));
		button.setToolTipText(toolTip);
		button.setActionCommand(cmd);
		button.addActionListener(actionListener);

		return button;
	}

	public void setBackEnabled(boolean enable) {
		backButton.setEnabled(enable);
	}

	public void setForwardEnabled(boolean enable) {
		forwardButton.setEnabled(enable);
	}

	/**
	 * Only the button is hidden. Its 40x40 panel stays in the layout, so the date chooser does not
	 * shift when a button disappears.
	 */
	public void setBackVisible(boolean visible) {
		backButton.setVisible(visible);
	}

	public void setForwardVisible(boolean visible) {
		forwardButton.setVisible(visible);
	}
	
	public void setDateEnabled(boolean enabled) {
		dateChooser.setEnabled(enabled);
	}
	
	// timestamp is in seconds; the default time zone is switched to UTC while the date is set
	public void setDateFromTimestamp(long timestamp) {
		// The JVM-wide default zone is set to UTC only for the setDate call and then put back to
		// the saved zone, so any default-zone conversion during that call uses UTC.
		TimeZone timeZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Converts seconds to milliseconds in long arithmetic. For example, 86400 becomes 86400000
		// ms, exactly one day after the epoch in UTC.
		dateChooser.setDate(new Date(timestamp * 1000));
		TimeZone.setDefault(timeZone);
	}
	
	public void clearDateEdit() {
		dateChooser.resetEdit();
	}
}
