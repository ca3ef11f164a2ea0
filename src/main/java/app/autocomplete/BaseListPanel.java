package app.autocomplete;

import translation.ResourceTranslator;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Panel with a grid bag layout that keeps the translator its rows and captions use.
 */
public class BaseListPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * This holds the translator passed to the constructor.
	 */
	protected ResourceTranslator settings;

	public BaseListPanel(ResourceTranslator translation) {
		super(new GridBagLayout());
		this.settings = translation;
	}
}
