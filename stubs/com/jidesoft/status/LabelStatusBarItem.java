// Plain stand-in for the commercial JIDE class com.jidesoft.status.LabelStatusBarItem, which no
// package registry serves. It has only the members this project calls (app.ui3.MainFrame,
// sync.storage.StatusPoller, app.offline.OnlineReport).
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A status bar item showing an icon and a text. Disabling the item greys out its label.
 */
public class LabelStatusBarItem extends StatusBarItem {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();

    public LabelStatusBarItem() {
        add(label, BorderLayout.CENTER);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }

    /** Horizontal alignment of icon and text, a SwingConstants value such as LEFT. */
    public void setAlignment(int alignment) {
        label.setHorizontalAlignment(alignment);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        label.setToolTipText(text);
    }
}
