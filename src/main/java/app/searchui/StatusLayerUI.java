package app.searchui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.LayerUI;

import app.prideria.AppConfig;
import filter.FilterParameter;

/**
 * Paints a search result onto its button: the main icon (vehicle or card) at the left, the two
 * text lines and the date beside it, and along the bottom the icons of the kinds of files stored
 * for it (mass memory, quick check, calibration report, download certificate, inspection report).
 * The date shows the time too unless the results are combined per day.
 */
public class StatusLayerUI extends LayerUI<JComponent> {

	private static final long serialVersionUID = -4682412466914563154L;

	private final String dateText;
	private final String line1;
	private final String line2;
	private final ImageIcon mainIcon;
	private final ImageIcon[] statusIcons;

	public StatusLayerUI(long timestamp, String line1, String line2, ImageIcon mainIcon, ImageIcon massmemory,
			ImageIcon quickcheck, ImageIcon report, ImageIcon downloadCert, ImageIcon inspection,
			FilterParameter filterParameter) {
		AppConfig settings = AppConfig.getInstance();
		this.dateText = filterParameter != null && filterParameter.isCombinedPerDay() ? settings.formatDate(timestamp)
				: settings.formatDateTime(timestamp);
		// Null lines become empty, as Graphics.drawString throws on a null string.
		this.line1 = line1 == null ? "" : line1;
		this.line2 = line2 == null ? "" : line2;
		this.mainIcon = mainIcon;
		// This array fixes the order of the bottom icons; null ones are skipped without leaving a
		// gap.
		this.statusIcons = new ImageIcon[] { massmemory, quickcheck, report, downloadCert, inspection };
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		// Drawn on a copy so the hint, font and colour do not leak into later painting; the copy
		// is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Text starts 8 px after the main icon: a 32 px icon puts it at x = 48.
		int x = 8;
		if (mainIcon != null) {
			mainIcon.paintIcon(c, g2, x, 8);
			x += mainIcon.getIconWidth() + 8;
		}
		g2.setColor(Color.BLACK);
		Font font = c.getFont();
		g2.setFont(font.deriveFont(Font.BOLD));
		int lineHeight = g2.getFontMetrics().getHeight();
		// Baselines step by the bold line height: at 16 px they fall at 24, 40 and 56.
		g2.drawString(line1, x, 8 + lineHeight);
		g2.setFont(font);
		g2.drawString(line2, x, 8 + 2 * lineHeight);
		g2.drawString(dateText, x, 8 + 3 * lineHeight);

		int iconX = x;
		for (ImageIcon icon : statusIcons) {
			if (icon != null) {
				// Icons sit 4 px above the bottom edge, 4 px apart.
				icon.paintIcon(c, g2, iconX, c.getHeight() - icon.getIconHeight() - 4);
				iconX += icon.getIconWidth() + 4;
			}
		}
		g2.dispose();
	}
}
