package app.activity2;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import app.prideria.ColorScheme;

/**
 * The module's settings panel in the left column of the main window. The plain panel is what a
 * module without settings shows; modules with settings extend it.
 */
public class HeaderPanel extends JPanel {

	private static final long serialVersionUID = -3526405718125317340L;

	public HeaderPanel() {
		// Subclasses place their children with GridBagConstraints; ModuleButtonPanel replaces this
		// layout.
		super(new GridBagLayout());
		setOpaque(true);
		setBackground(ColorScheme.BACKGROUND);
	}
}
