/*
 * Shows an options page whose content is a tabbed pane with a VDO breach tab and a regulation tab.
 * Both tabs are given one shared ValrotixSettings instance, so they read the same settings.
 */
package app.options;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;

import app.report.ValrotixSettings;

public class InspectionPage extends OptionPage {

    private static final long serialVersionUID = 7230538651154388897L;

    public InspectionPage(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * Unlike the icon constructor, this one registers the page as its own page listener.
     */
    public InspectionPage(String name) {
        super(name);

        addPageListener(this);
    }

    @Override
    public void buildContent() {
        super.buildContent();
        add(createTabbedPane(this), BorderLayout.CENTER);
    }

    private JideTabbedPane createTabbedPane(AbstractDialogPage page) {
        ValrotixSettings inspectionConfig = new ValrotixSettings();
        
        JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
        tabbedPane.setBorder(BorderFactory.createEmptyBorder( 25, 0, 0, 0 ) );
        
        tabbedPane.add(Messages.get("OPTION.VDO_BREACH_TAB"), new VdoBreachPanel(inspectionConfig));
        tabbedPane.add(Messages.get("OPTION.REGULATION_TAB"), new InspectionTolerancePanel(inspectionConfig));
        
        return tabbedPane;
    }
}
