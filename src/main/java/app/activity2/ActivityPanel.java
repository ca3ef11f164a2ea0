/*
 * Builds a panel with a toolbar across the top, a narrow accent strip on the left and a content
 * area filling the rest. setContent later swaps only the panel inside bottomPanel.
 */
package app.activity2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import app.prideria.ColorScheme;
import translation.ResourceTranslator;

/**
 * Panel mit Werkzeugleiste oben, Abstandhalter links und austauschbarem Inhaltsbereich.
 */
public class ActivityPanel extends JPanel {

	private static final long serialVersionUID = 4649549622863406306L;
	private ToolBar toolBar = null;
	private JPanel content = null;
	private JPanel spacer = null;
	private JPanel bottomPanel = null;
	protected ResourceTranslator translation;
	
	public ActivityPanel(ResourceTranslator translation) {
		super();
		this.translation = translation;
		setOpaque(true);
		setLayout(new GridBagLayout());
		// Must follow the translation assignment, since the toolbar is built from it.
		layoutComponents();
	}

	private void layoutComponents() {
		toolBar = new ToolBar(translation);
		content = new JPanel();
		spacer = new JPanel();		
		bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridBagLayout());
		// Farben setzen
		content.setBackground(ColorScheme.BACKGROUND);
		setBackground(ColorScheme.BACKGROUND);
		setOpaque(true);
		toolBar.setBackground(ColorScheme.BACKGROUND);		
		toolBar.setOpaque(true);
		bottomPanel.setBackground(ColorScheme.PANEL_BACKGROUND);
		bottomPanel.setOpaque(true);
		// Transparent so the bottomPanel background shows through; panels passed to setContent are
		// made opaque instead.
		content.setOpaque(false);
		spacer.setBackground(ColorScheme.ACCENT);
		// Fixed 12 pixel width; the vertical fill and 12 pixel top and bottom insets stretch it
		// down the left column.
		spacer.setPreferredSize(new java.awt.Dimension(12, 25));
		// Spans both columns so the toolbar sits above the strip and the content area.
		add(toolBar, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		add(spacer, new GridBagConstraints(0, 1, 1,1, 0.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(12,0,12,0),0,0));
		// Weights of 1.0 give this cell all extra width and height.
		add(bottomPanel, new GridBagConstraints(1, 1, 1,1, 1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		bottomPanel.add(content, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,10,10,10),0,0));	
	}

	/**
	 * @return the toolBar
	 */
	public ToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * @return the content
	 */
	public JPanel getContent() {
		return content;
	}
	
	/**
	 * Setzt das Inhaltsfenster.
	 * 
	 * @param panel
	 */
	public void setContent(JPanel panel) {
		// Removing first keeps a single child in cell 0,0 of bottomPanel.
		bottomPanel.remove(content);
		content = panel;
		content.setOpaque(true);
		bottomPanel.add(content, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 10, 10, 10), 0, 0));
		// Without revalidate and repaint, the swapped panel is not laid out or shown until another
		// layout pass.
		bottomPanel.revalidate();
		bottomPanel.repaint();
	}

}
