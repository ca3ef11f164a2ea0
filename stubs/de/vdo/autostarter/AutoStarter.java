// Plain stand-in for the maker's autostarter, a separate program that installs the start of the
// application when its start drive is plugged in; no package registry serves it. It has only the
// member this project calls: startAutoStarter(Frame, String) (app.options.SecurityUpdatePage).
package de.vdo.autostarter;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Starts the autostarter installation for the given program path. The program is not part of this
 * build, so the stand-in only tells the user so.
 */
public final class AutoStarter {

    private AutoStarter() {
    }

    public static void startAutoStarter(Frame owner, String programPath) {
        JOptionPane.showMessageDialog(owner, "The autostarter is not installed: " + programPath,
                "Autostarter", JOptionPane.INFORMATION_MESSAGE);
    }
}
