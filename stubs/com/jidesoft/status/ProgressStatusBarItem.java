// Plain stand-in for the commercial JIDE class com.jidesoft.status.ProgressStatusBarItem, which no
// package registry serves. It has only the members this project calls (app.user.CardUserManager).
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A status bar item that shows either a progress bar or a status text, each with its own icon.
 * Setting the progress or the indeterminate flag shows the progress bar; {@link #showStatus()}
 * shows the status text.
 */
public class ProgressStatusBarItem extends StatusBarItem {

    private static final long serialVersionUID = 1L;

    private static final String PROGRESS = "progress";
    private static final String STATUS = "status";

    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    private final JLabel progressIconLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JLabel statusLabel = new JLabel();

    public ProgressStatusBarItem() {
        cardPanel.setOpaque(false);

        JPanel progressPanel = new JPanel(new BorderLayout(4, 0));
        progressPanel.setOpaque(false);
        progressPanel.add(progressIconLabel, BorderLayout.WEST);
        progressPanel.add(progressBar, BorderLayout.CENTER);

        cardPanel.add(progressPanel, PROGRESS);
        cardPanel.add(statusLabel, STATUS);
        add(cardPanel, BorderLayout.CENTER);
        cards.show(cardPanel, PROGRESS);
    }

    /** Sets the progress (0 to 100) and shows the progress bar. */
    public void setProgress(int progress) {
        progressBar.setValue(progress);
        cards.show(cardPanel, PROGRESS);
    }

    /** Switches the progress bar between indeterminate and normal mode and shows it. */
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        cards.show(cardPanel, PROGRESS);
    }

    public void setStatus(String status) {
        statusLabel.setText(status);
    }

    /** Shows the status text instead of the progress bar. */
    public void showStatus() {
        cards.show(cardPanel, STATUS);
    }

    public void setStatusIcon(Icon icon) {
        statusLabel.setIcon(icon);
    }

    public void setProgressIcon(Icon icon) {
        progressIconLabel.setIcon(icon);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        progressBar.setToolTipText(text);
        statusLabel.setToolTipText(text);
    }
}
