/*
 * Shows a label and a country drop-down bound to one configuration key that holds an ISO 3166
 * alpha-2 code. The constructor selects the stored country, and apply writes the selected
 * country's code back while the field is visible. When useAddressDat is set, load can reselect the
 * country from a second configuration.
 */
package app.workshop2;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import app.locale.Country;
import app.settings.Configuration;

public class ComboField extends ConfigField {

    private JLabel label = new JLabel();
    private JComboBox combo = new JComboBox();

    private String configKey;

    public ComboField(FieldControl fieldControl, String configKey, Configuration configuration, boolean visible, boolean useAddressDat, String label1Key, ItemListener listener) {
        super(fieldControl, configuration, visible, useAddressDat);
        this.configKey = configKey;
        if (label1Key != null) {
            label.setText(fieldControl.translate(label1Key));
        }
        // The list comes from Country.getCountries(). The listener is attached only after the
        // initial selection, so selecting the stored country here does not notify it.
        combo = new JComboBox(Country.getCountries());
        // With no stored value, the JVM default locale's country is used; for example, a default
        // locale of de_DE looks up "DE".
        combo.setSelectedItem(Country.fromIso3166Alpha2Code(configuration.getStringOrDefault(configKey, Locale.getDefault().getCountry())));
        combo.addItemListener(listener);
    }

    @Override
    public void layout(int posx, int posy, JComponent component) {
        component.add(label, new GridBagConstraints(posx + 0, posy, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        component.add(combo, new GridBagConstraints(posx + 1, posy, 3, 1, 0.8, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    }

    @Override
    public void apply() {
        if (visible)
            configuration.setString(configKey, ((Country) combo.getSelectedItem()).getIso3166Alpha2Code());
    }

    @Override
    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        label.setVisible(isVisible);
        combo.setVisible(isVisible);
    }

    @Override
    public void load(Configuration configuration) {
        if (useAddressDat) {
            Object toSelect = Country.fromIso3166Alpha2Code(configuration.getStringOrDefault(configKey, Locale.getDefault().getCountry()));
            // Reselecting is skipped when the loaded country is already shown. A real change goes
            // through setSelectedItem and so reaches the item listener.
            if (!combo.getSelectedItem().equals(toSelect))
                combo.setSelectedItem(toSelect);
        }
    }

    public Country getSelectedCountry() {
        return (Country) combo.getSelectedItem();
    }

}
