/*
 * Shows a label and one text field bound to a single configuration key. The text is read from the
 * configuration when built and written back by apply only while visible, so a hidden field leaves
 * its stored value untouched. When useAddressDat is set, load replaces the text from a second
 * configuration.
 */
package app.workshop2;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.settings.Configuration;
import ui.LengthLimitedDocument;

public class TextField extends ConfigField {

    private JLabel label = new JLabel();
    private JTextField textField = new JTextField();

    private String configKey;

    public TextField(FieldControl fieldControl, String configKey, Configuration configuration, boolean visible, boolean useAddressDat, String label1Key, int length) {
        super(fieldControl, configuration, visible, useAddressDat);
        this.configKey = configKey;
        if (label1Key != null) {
            label.setText(fieldControl.translate(label1Key));
        }
        // A length of zero or less, as the short constructor passes, keeps the default unlimited
        // document. The limited document is installed before setText so that the loaded text ends
        // up in it.
        if (length > 0) {
            textField.setDocument(new LengthLimitedDocument(length));
        }
        textField.setText(configuration.getStringOrDefault(configKey, ""));
    }

    public TextField(FieldControl fieldControl, String configKey, Configuration configuration, boolean visible, String label1Key) {
        this(fieldControl, configKey, configuration, visible, false, label1Key, -1);
    }

    @Override
    public void layout(int posx, int posy, JComponent component) {
        component.add(label, new GridBagConstraints(posx + 0, posy, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        // The text field spans three columns, posx+1 to posx+3, lining up with the three inputs of
        // CountryZipCityField.
        component.add(textField, new GridBagConstraints(posx + 1, posy, 3, 1, 0.8, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    }

    @Override
    public void apply() {
        if (visible)
            configuration.setString(configKey, textField.getText());
    }

    @Override
    public void setEnabled(boolean enabled) {
        textField.setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        label.setVisible(isVisible);
        textField.setVisible(isVisible);

    }

    @Override
    public void load(Configuration configuration) {
        if(useAddressDat)
            textField.setText(configuration.getStringOrDefault(configKey, ""));
    }
    
  
}
