// Plain stand-in for the commercial JIDE class com.jidesoft.status.StatusBar, which no package
// registry serves. It has only the members this project calls (app.ui3.MainFrame).
package com.jidesoft.status;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A panel that lays out its items in one row. Items are added with the constraint "vary" (the item
 * takes the spare width) or "fix" (the item keeps its preferred width).
 */
public class StatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private boolean autoAddSeparator = true;
    private int column = 0;

    public StatusBar() {
        super(new GridBagLayout());
    }

    /** When on, a separator is put between two items added one after the other. */
    public void setAutoAddSeparator(boolean autoAddSeparator) {
        this.autoAddSeparator = autoAddSeparator;
    }

    /** Adds a vertical separator line after the items added so far. */
    public void addSeparator() {
        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setPreferredSize(new Dimension(2, 16));
        super.addImpl(separator, cell(false), -1);
    }

    /** Turns the "vary"/"fix" constraint into a cell in the next column. */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (autoAddSeparator && comp instanceof StatusBarItem && hasItems()) {
            addSeparator();
        }
        super.addImpl(comp, cell("vary".equals(constraints)), -1);
    }

    private boolean hasItems() {
        for (Component c : getComponents()) {
            if (c instanceof StatusBarItem) {
                return true;
            }
        }
        return false;
    }

    private GridBagConstraints cell(boolean vary) {
        return new GridBagConstraints(column++, 0, 1, 1, vary ? 1.0 : 0.0, 1.0,
                GridBagConstraints.WEST, vary ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL,
                new Insets(1, 2, 1, 2), 0, 0);
    }
}
