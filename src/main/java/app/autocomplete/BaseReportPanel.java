package app.autocomplete;

import app.prideria.ColorScheme;
import app.search.SearchEvent;
import app.workshop3.WorkshopPanel;
import translation.ResourceTranslator;
import valnovia.ValnoViaManager;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Base of the tabs of the workshop module. The module hands each tab its toolbar commands and
 * search events and tells it when the tab is shown again.
 */
public abstract class BaseReportPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the module that hosts the tab.
	 */
	protected WorkshopPanel parent;
	protected ResourceTranslator translation;
	/**
	 * It is not assigned here, so it stays null until a subclass sets it.
	 */
	protected ValnoViaManager keyManager;

	public BaseReportPanel(WorkshopPanel parent) {
		this.parent = parent;
		setLayout(new GridBagLayout());
		setBackground(ColorScheme.lightBackground);
	}

	/**
	 * Clears the tab and shows its hint text (or start page).
	 */
	public abstract void showPlaceholder();

	/**
	 * Runs a command of the module's toolbar.
	 */
	public abstract void handleAction(ActionEvent event);

	/**
	 * Shows the container the user picked in the search panel.
	 */
	public abstract void handleEvent(SearchEvent event);

	/**
	 * Called when the tab is selected again; sets up the toolbar for it.
	 */
	public abstract void refresh();
}
