/*
 * Puts a label and three text fields for country, zip code and city on one row, each bound to its
 * own configuration key. The fields are filled from the configuration when built and written back
 * by apply while visible. The user can never edit the country text, because setEnabled always
 * disables it. It changes only through setCountry, and load refreshes just zip and city.
 */
package app.workshop2;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.settings.Configuration;
import ui.LengthLimitedDocument;

public class CountryZipCityField extends ConfigField {

    private JLabel label = new JLabel();
    private JTextField countryField = new JTextField();
    private JTextField zipField = new JTextField();
    private JTextField cityField = new JTextField();

    protected String countryKey;
    protected String zipKey;
    protected String cityKey;

    public CountryZipCityField(FieldControl fieldControl, String configKey1, String configKey2, String configKey3, Configuration configuration, boolean visible, boolean useAddressDat, String label1Key) {
        super(fieldControl, configuration, visible, useAddressDat);

        countryKey = configKey1;
        zipKey = configKey2;
        cityKey = configKey3;

        label.setText(fieldControl.translate(label1Key));

        // The documents are installed before setText because setDocument replaces the field's
        // content; if this were done afterwards, the loaded zip and city text would be lost.
        zipField.setDocument(new LengthLimitedDocument(10));
        cityField.setDocument(new LengthLimitedDocument(32));

        countryField.setText(configuration.getStringOrDefault(countryKey, ""));
        zipField.setText(configuration.getStringOrDefault(zipKey, ""));
        cityField.setText(configuration.getStringOrDefault(cityKey, ""));
    }

    @Override
    public void layout(int posx, int posy, JComponent component) {
        // Unlike the other fields, nothing is added to the panel while hidden. FieldControl.layout
        // still advances posy past this row.
        if (visible) {
            // The weights 0.2, 0.05, 0.15 and 0.6 sum to 1.0 over columns posx to posx+3, so the
            // city gets most of the spare width.
            component.add(label, new GridBagConstraints(posx + 0, posy, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
            component.add(countryField, new GridBagConstraints(posx + 1, posy, 1, 1, 0.05, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
            component.add(zipField, new GridBagConstraints(posx + 2, posy, 1, 1, 0.15, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
            component.add(cityField, new GridBagConstraints(posx + 3, posy, 1, 1, 0.6, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        }
    }

    @Override
    public void apply() {
        if (visible) {
            configuration.setString(countryKey, countryField.getText());
            configuration.setString(zipKey, zipField.getText());
            configuration.setString(cityKey, cityField.getText());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        zipField.setEnabled(enabled);
        cityField.setEnabled(enabled);
        // The country field is disabled whatever enabled says, so the user cannot type into it.
        countryField.setEnabled(false);
    }

    public void setCountry(String text) {
        countryField.setText(text);
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        label.setVisible(isVisible);
        countryField.setVisible(isVisible);
        zipField.setVisible(isVisible);
        cityField.setVisible(isVisible);
    }

    @Override
    public void load(Configuration configuration) {
        if(useAddressDat) {
            // Country is not reloaded here; it is set from outside through setCountry.
            zipField.setText(configuration.getStringOrDefault(zipKey, ""));
            cityField.setText(configuration.getStringOrDefault(cityKey, ""));
        }
    }

}
