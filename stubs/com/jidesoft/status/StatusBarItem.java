// Plain stand-in for the commercial JIDE class com.jidesoft.status.StatusBarItem, which no package
// registry serves. It has only what this project uses: the type itself (StatusPoller.getStatusItem
// returns it) as the common base of the label, button and progress items.
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Base of the items shown in a {@link StatusBar}: a small panel that lays out its own content.
 */
public abstract class StatusBarItem extends JPanel {

    private static final long serialVersionUID = 1L;

    protected StatusBarItem() {
        super(new BorderLayout());
    }
}
