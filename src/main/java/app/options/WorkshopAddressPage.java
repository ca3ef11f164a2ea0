/*
 * Lays out the workshop address fields from OptionFields in a vertical box below the banner.
 * applyAddress saves those fields and then applies the workshop configuration.
 */
package app.options;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;

import app.workshop2.OptionFields;

public class WorkshopAddressPage extends OptionPage {
    private static final long serialVersionUID = 8545314011274850890L;
    OptionFields addressController = null;

    public WorkshopAddressPage(String pageName, Icon icon, Component owner) {
        super(pageName, icon);
        // Only this constructor creates addressController. With the name-only constructor it stays
        // null, yet buildContent and applyAddress both use it.
        addressController = new OptionFields(owner, workshopConfig);
    }

    public WorkshopAddressPage(String pageName) {
        super(pageName);
        // super(pageName) has already registered this page as a listener, so this adds the same
        // listener a second time.
        addPageListener(this);
    }

    @Override
    public void buildContent() {
        super.buildContent();
        add(createAddressPanel(this), BorderLayout.CENTER);
    }

    private JPanel createAddressPanel(AbstractDialogPage owner) {
        int posy = 0;
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        JPanel workshopAddressPanel = new JPanel();
        workshopAddressPanel.setLayout(new GridBagLayout());
        // layout places the fields starting at row 0 of the grid panel and returns the next row
        // index.
        posy = addressController.layout(0, posy, workshopAddressPanel);
        panel.add(Box.createVerticalStrut(6));
        panel.add(workshopAddressPanel);
        panel.add(Box.createVerticalStrut(600));
        return panel;
    }

    public void applyAddress() {
        // save first writes the field values into workshopConfig, and apply afterwards makes them
        // take effect.
        addressController.save();
        workshopConfig.apply();
    }
}
