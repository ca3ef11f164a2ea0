/*
 * Turns the date navigation bar into a read-only progress display: the date controls and spacer
 * are removed and both arrows disabled, leaving one large centred label. updateProgress writes the
 * current download count and timestamp into it.
 */
package app.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.prideria.ColorScheme;
import app.workshop3.DateNavigationPanel;
import translation.ResourceTranslator;

public class DownloadProgressPanel extends DateNavigationPanel {
	private JLabel progressLabel = null;
	private JPanel labelPanel = null;
	private DateFormat timeFormat = null;

	private static final long serialVersionUID = 2760279797813829816L;

	public DownloadProgressPanel(ActionListener actionListener, ResourceTranslator translation) {
		super(actionListener, null, translation);
		labelPanel = ColorScheme.createPanel();
		timeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
		// Timestamps are shown in UTC instead of the local time zone.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		progressLabel = new JLabel();
		progressLabel.setFont(new Font("Arial", Font.BOLD, 34));
		progressLabel.setHorizontalAlignment(JLabel.CENTER);
		progressLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		layoutComponents2();
	}
	
	private void layoutComponents2() {
		this.remove(this.spacerPanel);
		this.remove(this.datePanel);
		
		setForwardEnabled(false);
		setBackEnabled(false);
		labelPanel.add(progressLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(labelPanel, new GridBagConstraints(1, 0,  1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	public void updateProgress(int index, int numberOfDownloads, long timestamp) {
		// The timestamp is in seconds. For example, updateProgress(2, 5, t) shows "2/5 " followed
		// by t as a medium date and short time.
		Date date = new Date(timestamp * 1000);
		progressLabel.setText("" + index + "/" + numberOfDownloads + " " + timeFormat.format(date)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
