/*
 * Lays out one fixed-size button per stored entry in a grid three columns wide, or a single
 * no-downloads label. Each button's visible content (timestamp, two text lines, up to six icons)
 * goes to a StatusLayerUI laid over it through a JLayer, while the button itself only carries the
 * action command and listener. Callers clear the panel, add the buttons, then call finishRow once
 * so the grid is padded and held at the top.
 */
package app.searchui;

import filter.FilterParameter;

import container.ContainerType;

import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;

import app.prideria.ColorScheme;

import translation.ResourceTranslator;

import com.jidesoft.swing.JideButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.plaf.LayerUI;

public class EquipmentListPanel extends JPanel {
	private static final long serialVersionUID = 8231218762377563972L;

	/**
	 * Counts buttons added since the last finishRow; it picks each new button's grid cell and
	 * finishRow resets it to zero.
	 */
	private int buttonCount = 0;

	private SymbolIcons iconFactory = SymbolIcons.getInstance();
	private JLabel emptyLabel = new JLabel();
	private ResourceTranslator translation = null;

	public EquipmentListPanel(ResourceTranslator translation) {
		setOpaque(true);
		setLayout(new GridBagLayout());

		this.translation = translation;
	}

	/**
	 * The button goes to column buttonCount%3 and row buttonCount/3, so with four buttons already
	 * present the fifth lands at column 1, row 1.
	 */
	public void addEquipment(long timestamp, String str1, String str2, String cmd, ActionListener listener, ContainerType containerType, boolean quickcheck, boolean massmemory, boolean inspection, boolean download, boolean calibrationReport, FilterParameter filterParameter) {
		// Create equipment button.
		JComponent equipmentButton = createEquipmentButton(timestamp, str1, str2, cmd, listener, containerType, quickcheck, massmemory, inspection, download, calibrationReport, filterParameter);

		// Add equipment button.
		add(equipmentButton, new GridBagConstraints(buttonCount%3, buttonCount/3, 1, 1, 0.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		buttonCount++;
	}

	private JComponent createEquipmentButton(long timestamp, String str1, String str2, String cmd, ActionListener listener, ContainerType containerType, boolean quickcheck, boolean massmemory, boolean inspection, boolean download, boolean report, FilterParameter filterParameter) {
		JideButton ret = new JideButton();
		ret.setButtonStyle(JideButton.TOOLBOX_STYLE);
		ret.setBackgroundOfState(0, ColorScheme.BUTTON_BACKGROUND);
		ret.setOpaque(true);
		ret.setActionCommand(cmd);
		ret.addActionListener(listener);

		ImageIcon icon1 = null;
		ImageIcon icon2 = null;
		ImageIcon icon3 = null;
		ImageIcon icon4 = null;
		ImageIcon icon5 = null;
		ImageIcon icon6 = null;

		// The large first icon shows the container kind: mass memory for vehicle containers and
		// the workshop card icon for every other type; the other five icons stay null unless their
		// flag is set.
		if(containerType == ContainerType.CONTAINER_VEHICLE)
			icon1 = iconFactory.getSymbolIcon(IconResource.MASSMEMORY, IconSize.ID_ICON_SIZE_XL);
		else {
			icon1 = iconFactory.getSymbolIcon(IconResource.WORKSHOPCARD, IconSize.ID_ICON_SIZE_XL);
		}

		if(massmemory)
			icon2 = iconFactory.getSymbolIcon(IconResource.MASSMEMORY, IconSize.ID_ICON_SIZE_L);

		if(quickcheck)
			icon3 = iconFactory.getSymbolIcon(IconResource.QUICKCHECK, IconSize.ID_ICON_SIZE_L);

		if(report)
			icon4 = iconFactory.getSymbolIcon(IconResource.CALIBRATION_REPORT, IconSize.ID_ICON_SIZE_L);

		if(download)
			icon5 = iconFactory.getSymbolIcon(IconResource.DOWNLOADCERT, IconSize.ID_ICON_SIZE_L);

		if(inspection)
			icon6 = iconFactory.getSymbolIcon(IconResource.INSPECTION_REPORT, IconSize.ID_ICON_SIZE_L);

		LayerUI layerUI = new StatusLayerUI(timestamp, str1, str2, icon1, icon2, icon3, icon4, icon5, icon6, filterParameter);
		JLayer<JComponent> jlayer = new JLayer<JComponent>(ret, layerUI);

		// The fixed 250 by 100 size matches the column width that finishRow uses for padding.
		ret.setPreferredSize(new Dimension(250, 100));
		ret.setMinimumSize(new Dimension(250, 100));
		ret.setMaximumSize(new Dimension(250, 100));

		return jlayer;
	}

	public void showNoDownloads() {
		emptyLabel.setText(translation.translate("NO_DOWNLOADS_AVAILABLE"));
		add(emptyLabel, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void finishRow() {
		// With fewer than three buttons the first row is padded by an empty panel covering the
		// missing columns; one button gives a 500-pixel-wide filler at column 1, so the row keeps
		// its three-column width.
		if(buttonCount < 3) {
			JPanel p1 = new JPanel();
			p1.setMinimumSize(new Dimension(250*(3-buttonCount), 100));
			p1.setMaximumSize(new Dimension(250*(3-buttonCount), 100));
			p1.setPreferredSize(new Dimension(250*(3-buttonCount), 100));
			add(p1, new GridBagConstraints(buttonCount, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		// This last panel takes all vertical weight in a row below the buttons, which keeps the
		// grid anchored at the top.
		add(new JPanel(), new GridBagConstraints(0, buttonCount++, 1, 1, 0.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonCount = 0;
	}
}
