/*
 * Shows a single tab holding a ValidationPlatePanel bound to the workshop configuration.
 * refreshValidation writes the panel's values back into that configuration once the content has
 * been built.
 */
package app.options;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;

public class ValidationOptionPage extends OptionPage {
    private static final long serialVersionUID = 2810964292309965566L;
    private ValidationPlatePanel validationPanel = null;

    public ValidationOptionPage(String pageName, Icon icon) {
        super(pageName, icon);
    }

    public ValidationOptionPage(String pageName) {
        super(pageName);
        // super(pageName) has already called addPageListener(this), so this is a second call with
        // the same listener.
        addPageListener(this);
    }

    @Override
    public void buildContent() {
        super.buildContent();
        add(createValidationTab(this), BorderLayout.CENTER);
    }

    private JideTabbedPane createValidationTab(AbstractDialogPage owner) {
        JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(25, 0, 0, 0));
        validationPanel = new ValidationPlatePanel(workshopConfig);
        tabbedPane.add(texts.translate("OPTION.VALIDATION_PLATE"), validationPanel);
        return tabbedPane;
    }

    public void refreshValidation() {
        // validationPanel is created only in createValidationTab, so this call does nothing until
        // buildContent has run.
        if (validationPanel != null) {
            validationPanel.saveToConfig(workshopConfig);
        }
    }

}
