package app.activity2;

import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.prideria.ColorScheme;
import app.ui3.SymbolIcons;
import translation.ResourceTranslator;

/**
 * One-row grid toolbar. Right-index entries fill columns from 0 upward, followed by a filler that
 * takes the spare width. Left-aligned buttons use columns from 100 upward, so they come after that
 * filler as long as fewer than 100 right-index entries are added.
 */
public class ToolBar extends JPanel {

	/** Position als Parameter */
	public static final int ALIGN_LEFT = 0;
	/** Position als Parameter */
	public static final int ALIGN_RIGHT = 1;
	
	private static final long serialVersionUID = -8952903999646188616L;
	private SymbolIcons iconManager = SymbolIcons.getInstance();
	/**
	 * Maps a button id to its button. A second button with the same id replaces the earlier map
	 * entry, but both stay on the panel.
	 */
	private TreeMap buttons = new TreeMap();
	/**
	 * Next free column for right-index entries. The filler always sits at this column.
	 */
	private int rightIndex = 0;
	private int leftIndex = 100;
	private JPanel trailingFiller = new JPanel();
	
	public ToolBar(ResourceTranslator translation) {
		trailingFiller.setOpaque(false);
		setOpaque(true);
		setLayout(new GridBagLayout());
		// Minimum and preferred size are both 100x100. That fits the 80x80 buttons.
		setMinimumSize(new Dimension(100, 100));
		setPreferredSize(new Dimension(100, 100));
		// With no buttons yet, the filler occupies column 0.
		add(trailingFiller, new GridBagConstraints(rightIndex,0,1,1,1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
	}

	/**
	 * Fgt einen Button ohne ToolTip hinzu.
	 * 
	 * @param buttonId	Name des Buttons (Action Command)
	 * @param position	Position
	 * @param listener	Action Listener
	 * @param normalIcon	Icon fr Normal-zustand
	 */
	public void addButton(String buttonId, int position, ActionListener listener, String normalIcon) {
		JButton button = createButton(buttonId, listener, normalIcon, null, null);
		if (position == ALIGN_LEFT) {
			// Each left-aligned button takes the next column from 100 upward, with a 10 px right
			// gap.
			add(button, new GridBagConstraints(leftIndex++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		} else {
			// The filler is taken out and added again one column further, so it always stays after
			// the newest entry. Example: after two such buttons they sit in columns 0 and 1 and
			// the filler in column 2.
			remove(trailingFiller);
			add(button, new GridBagConstraints(rightIndex++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			add(trailingFiller, new GridBagConstraints(rightIndex, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		// The id is registered after the button is added. The setButton* methods ignore ids that
		// were never registered.
		buttons.put(buttonId, button);
	}

	/**
	 * Fgt einen Button mit ToolTip hinzu.
	 * 
	 * @param buttonId	Name des Buttons (Action Command)
	 * @param position	Position
	 * @param listener	Action Listener
	 * @param normalIcon	Icon fr Normal-zustand
	 * @param toolTipText	ToolTip
	 */
	public void addButtonWithToolTip(String buttonId, int position, ActionListener listener, String normalIcon,
			String toolTipText) {
		JButton button = createButton(buttonId, listener, normalIcon, toolTipText, null);
		if (position == ALIGN_LEFT) {
			add(button, new GridBagConstraints(leftIndex++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		} else {
			remove(trailingFiller);
			add(button, new GridBagConstraints(rightIndex++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			add(trailingFiller, new GridBagConstraints(rightIndex, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		buttons.put(buttonId, button);
	}

	/**
	 * Fgt einen Button mit ToolTip und Text hinzu.
	 * 
	 * @param buttonId	Name des Buttons (Action Command)
	 * @param position	Position
	 * @param listener	Action Listener
	 * @param normalIcon	Icon fr Normal-zustand
	 * @param toolTipText	ToolTip
	 * @param text	Beschriftung
	 */
	public void addButtonWithToolTipAndText(String buttonId, int position,
			ActionListener listener, String normalIcon, String toolTipText, String text) {
		JButton button = createButton(buttonId, listener, normalIcon, toolTipText, text);
		if (position == ALIGN_LEFT) {
			add(button, new GridBagConstraints(leftIndex++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		} else {
			remove(trailingFiller);
			add(button, new GridBagConstraints(rightIndex++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			add(trailingFiller, new GridBagConstraints(rightIndex, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		buttons.put(buttonId, button);
	}

	/**
	 * Fügt einen Platzhalter vor dem Füllbereich der Toolbar hinzu.
	 * Beliebig vervielfltigbar zum Absetzen von Gruppen.
	 * 
	 * @param width Breite des Zwischenraums
	 */
	public void addSpace(int width) {
		JPanel spacePanel = new JPanel();
		spacePanel.setPreferredSize(new Dimension(width, 10));
		spacePanel.setMinimumSize(new Dimension(width, 10));
		spacePanel.setMaximumSize(new Dimension(width, 10));
		remove(trailingFiller);
		add(spacePanel, new GridBagConstraints(rightIndex++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(trailingFiller, new GridBagConstraints(rightIndex, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Setzt einen Button aktiv oder inaktiv.
	 * 
	 * @param buttonId	Name des Buttons
	 * @param enabled	Status Aktiv/inAktiv
	 */
	public void setButtonEnabled(String buttonId, boolean enabled) {
		// An unknown id is ignored without error, and the same holds for the other setters.
		if(buttons.containsKey(buttonId)) {
			((JButton)buttons.get(buttonId)).setEnabled(enabled);
		}
	}
	
	/**
	 * Setzt einen Button sichtbar oder unsichtbar.
	 * 
	 * @param buttonId	Name des Buttons
	 * @param enabled	Sichtbarkeit
	 */
	public void setButtonVisible(String buttonId, boolean enabled) {
		if(buttons.containsKey(buttonId)) {
			((JButton)buttons.get(buttonId)).setVisible(enabled);
		}
	}
	
	/**
	 * Setzt das ToolTip fr einen Button
	 * @param buttonId	Name des Buttons
	 * @param toolTip	ToolTip-Inhalt
	 */
	public void setButtonToolTip(String buttonId, String toolTip) {
		if(buttons.containsKey(buttonId)) {
			((JButton)buttons.get(buttonId)).setToolTipText(toolTip);
		}
	}
	
	/**
	 * Setzt den Text eines Buttons.
	 * @param buttonId	Name des Buttons
	 * @param text	Neuer Buttontext
	 */
	public void setButtonText(String buttonId, String text) {
		if(buttons.containsKey(buttonId)) {
			((JButton)buttons.get(buttonId)).setText(text);
		}
	}
	
	/**
	 * The icon is placed above the text, the font is 11 pt, and the size is fixed at 80x80. The id
	 * is used both as the component name and as the action command. A null tip or text leaves the
	 * button without one.
	 */
	private JButton createButton(String cmd, ActionListener listener, String icon, String tip,
			String text) {
		JideButton btn = new JideButton(iconManager.getCachedIcon(icon));
		btn.setButtonStyle(JideButton.TOOLBOX_STYLE);
		// State 0 gets the button background colour. The later setBackground call sets the plain
		// component background to white.
		btn.setBackgroundOfState(0, ColorScheme.BUTTON_BACKGROUND);
		btn.setVerticalTextPosition(SwingConstants.BOTTOM);
		btn.setHorizontalTextPosition(SwingConstants.CENTER);
		btn.setOpaque(true);
		Font f = btn.getFont();
		f = f.deriveFont(11f);
		btn.setFont(f);
		btn.setName(cmd);
		btn.setPreferredSize(new Dimension(80, 80));
		btn.setMinimumSize(new Dimension(80, 80));
		btn.setVisible(true);
		btn.setBackground(Color.WHITE);
		btn.setActionCommand(cmd);
		btn.setActionCommand(cmd);
		btn.setToolTipText(tip);
		btn.setText(text);
		btn.addActionListener(listener);
		return btn;
	}
	
}
