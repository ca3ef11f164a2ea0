/*
 * A date-navigation panel reused to show one large status line for download progress. The
 * constructor builds a bold, centred label and a UTC date formatter and then lays out the panel.
 * The layout drops the inherited spacer and date panels and disables the back and forward
 * controls. updateProgress rewrites the label as "index/total date".
 */
package cert.ui;

import app.prideria.ColorScheme;
import app.workshop3.DateNavigationPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import translation.ResourceTranslator;

public class DownloadProgressPanel extends DateNavigationPanel {
	private JLabel statusLabel = null;
	private JPanel contentPanel = null;
	private DateFormat dateFormat = null;
	
	private static final long serialVersionUID = 2760279797813829816L;

	public DownloadProgressPanel(ActionListener actionListener, ItemListener itemListener, ResourceTranslator translation) {
		super(actionListener, itemListener, translation);
		
		contentPanel = ColorScheme.createPanel();
		// Medium date style with short time style, fixed to UTC so the shown time does not depend
		// on the machine's zone.
		dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		statusLabel = new JLabel();
		statusLabel.setFont(new Font("Arial", Font.BOLD, 34));
		statusLabel.setHorizontalAlignment(JLabel.CENTER);
		statusLabel.setHorizontalTextPosition(JLabel.CENTER);
		
		buildLayout();
	}	
	
	/**
	 * The inherited spacerPanel and datePanel must be removed before contentPanel is added in
	 * their place; navigation stays disabled because this panel only reports progress.
	 */
	private void buildLayout() {
		this.remove(spacerPanel);
		this.remove(datePanel);
		
		setForwardEnabled(false);
		setBackEnabled(false);
		
		contentPanel.add(statusLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		this.add(contentPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * The timestamp is taken in seconds and scaled to milliseconds for Date. For example, (3, 10,
	 * 0) shows "3/10 " followed by 1 January 1970 00:00 UTC in the default locale's format.
	 */
	public void updateProgress(int index, int numberOfDownloads, long timestamp) {
		Date date = new Date(timestamp * 1000);
		statusLabel.setText(index + "/" + numberOfDownloads + " " + dateFormat.format(date));
	}
}
