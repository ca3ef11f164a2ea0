/*
 * Collapsible pane with two looks: setAlert(true) paints the pane in alertColor with a non-opaque
 * title pane, and setAlert(false) restores an opaque title pane and normalColor. isAlert reports
 * the last state set. Both constructors register a mouse listener on the pane and start in the
 * normal, opaque look.
 */
package app.autocomplete;

import app.prideria.ColorScheme;
import com.jidesoft.pane.CollapsiblePane;
import java.awt.Color;
import java.awt.GridBagLayout;
import javax.swing.ImageIcon;
import translation.ResourceTranslator;

public abstract class AlertCollapsiblePane extends CollapsiblePane implements Alertable {
	
	private static final long serialVersionUID = -7592195755555003464L;

	protected ResourceTranslator translation;

	protected Color alertColor = ColorScheme.MANDATORY_COLOR;

	protected Color normalColor = ColorScheme.NORMAL_COLOR;

	protected ImageIcon icon;

	protected String text = "";

	protected boolean analog = false;

	protected boolean alert = false;

	public AlertCollapsiblePane(final ResourceTranslator translation) {
		this(translation, false);
	}
	
	public AlertCollapsiblePane(final ResourceTranslator translation, final boolean isAnalog) {
		super();
		analog = isAnalog;
		this.translation = translation;
		addMouseListener(new AlertPaneMouseListener(this));
		
		setLayout(new GridBagLayout());
		setTitlePaneOpaque(true);
		setOpaque(true);		
		// Clicking the title does not fold or unfold the pane.
		setCollapseOnTitleClick(false);
	}

	/**
	 * Setzt die AlertColor
	 * 
	 * @param alertColor
	 *            Farbe bei einem Alert
	 */
	public void setAlertColor(final Color alertColor) {
		// Only setAlert(true) reads this, so a pane already in alert keeps its old colour until
		// setAlert is called again.
		this.alertColor = alertColor;
	}

	public void setAlert(boolean alert) {
		if (alert) {
			this.alert = true;
			setTitlePaneOpaque(false);
			setOpaque(true);
			setBackground(alertColor);
		} else {
			this.alert = false;
			setTitlePaneOpaque(true);
			setOpaque(true);
			setBackground(normalColor);
		}
	}

	public boolean isAlert() {
		return (alert);
	}

}
