// Plain stand-in for the commercial JIDE class com.jidesoft.wizard.AbstractWizardPage, which no
// package registry serves. It has only the members this project calls or overrides
// (license.EulaPage, license.WorkshopPage); title, description, page and button events come from
// jide-oss's AbstractDialogPage.
package com.jidesoft.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import com.jidesoft.dialog.AbstractDialogPage;

/**
 * A page of a {@link WizardDialog}. Its content is built once, the first time the page is shown,
 * by {@link #createWizardContent()}. Each time the page is shown the dialog first sets the default
 * button states and then calls {@link #setupWizardButtons()}, where a page may change them with
 * {@code fireButtonEvent}.
 */
public abstract class AbstractWizardPage extends AbstractDialogPage {

    private static final long serialVersionUID = 1L;

    public AbstractWizardPage(String name) {
        super(name);
    }

    public AbstractWizardPage(String name, Icon icon) {
        super(name, icon);
    }

    /** Builds the page's content; called once, when the page is first shown. */
    public abstract JComponent createWizardContent();

    /**
     * The number of items the page wants in the wizard's left pane. This stand-in's left pane is
     * always the list of steps, so the value is not used.
     */
    public int getLeftPaneItems() {
        return 0;
    }

    /** Called each time the page is shown, after the dialog has set the default button states. */
    public void setupWizardButtons() {
    }

    /** A thin line border with some padding, for the page content. */
    public Border getContentThinBorder() {
        return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    /** The window the page is shown in, or null while it is not in one. */
    public Component getOwner() {
        return SwingUtilities.getWindowAncestor(this);
    }

    @Override
    public void lazyInitialize() {
        setLayout(new BorderLayout());
        JComponent content = createWizardContent();
        if (content != null) {
            add(content, BorderLayout.CENTER);
        }
    }
}
