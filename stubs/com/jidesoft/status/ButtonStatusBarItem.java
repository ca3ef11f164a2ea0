// Plain stand-in for the commercial JIDE class com.jidesoft.status.ButtonStatusBarItem, which no
// package registry serves. It has only the members this project calls (app.ui3.MainFrame).
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.Icon;

import com.jidesoft.swing.JideButton;

/**
 * A status bar item holding one flat button; action listeners are called when it is clicked.
 */
public class ButtonStatusBarItem extends StatusBarItem {

    private static final long serialVersionUID = 1L;

    private final JideButton button = new JideButton();

    public ButtonStatusBarItem() {
        button.setFocusable(false);
        button.setOpaque(false);
        add(button, BorderLayout.CENTER);
    }

    public void setIcon(Icon icon) {
        button.setIcon(icon);
    }

    public void addActionListener(ActionListener listener) {
        button.addActionListener(listener);
    }
}
