/*
 * Builds the workshop address form and reacts to the country drop-down. loadConfig registers the
 * rows in display order, each bound to a configuration key. Rows built with useAddressDat refresh
 * from address data through load, while the workshop id and country selection do not. Choosing a
 * country changes the country of the JVM default locale, reloads the calibration bundle and passes
 * the country on to setCountry.
 */
package app.workshop2;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import app.locale.Country;
import app.settings.Configuration;
import calibration.CalibrationSettings;

public class WorkshopFields extends WorkshopAddressPanel implements ItemListener {

    public WorkshopFields(Component owner, Configuration config, Configuration addressDat, boolean hasLicense) {
        super(owner, config, addressDat, hasLicense);
        // This runs after loadConfig, so it overrides the visibility that addField resolved for
        // the import button. The button shows only when EXTERNEAL_ADDRESSFILE.ACTIV is true, which
        // defaults to false.
        addressImport.setVisible(CalibrationSettings.getBooleanOrDefault("EXTERNEAL_ADDRESSFILE.ACTIV", false));
    }

    @Override
    protected void loadConfig(final Configuration config) {
        // The button is kept in addressImport before registration so the constructor can reach it.
        // Because isAlwaysVisible is true, it stays enabled even when the form is disabled.
        addressImport = new ButtonField(this, true, false, true, "LICENSE.WORKSHOP.WORKSHOP_ADR_IMPORT", "WORKSHOP_ADR_IMPORT", this);
        addField(WorkshopField.WORKSHOP_COUNTRY_SELECTION, new ComboField(this, "valnovia.common.country", config, true, false, "LICENSE.WORKSHOP.WORKSHOP_COUNTRY_SELECTION", this));
        addField(WorkshopField.WORKSHOP_ADDRESS_IMPORT, addressImport);
        addField(WorkshopField.WORKSHOP_ID_NUMBER, new TextField(this, "workshop.id", config, true, false, "LICENSE.WORKSHOP.WORKSHOP_ID", 8));
        addField(WorkshopField.WORKSHOP_SEALNO, new TextField(this, "workshop.calibration.sealnumber", config, true, true, "LICENSE.WORKSHOP.WORKSHOP_SEAL", 20));

        // The five option rows start hidden. Unless a bundle entry shows them, apply skips them
        // and their stored values are left unchanged.
        addField(WorkshopField.WORKSHOP_OPTION1, new TextField(this, "workshop.calibration.option1", config, false, "LICENSE.WORKSHOP.WORKSHOP_OPTION1"));
        addField(WorkshopField.WORKSHOP_OPTION2, new TextField(this, "workshop.calibration.option2", config, false, "LICENSE.WORKSHOP.WORKSHOP_OPTION2"));
        addField(WorkshopField.WORKSHOP_OPTION3, new TextField(this, "workshop.calibration.option3", config, false, "LICENSE.WORKSHOP.WORKSHOP_OPTION3"));
        addField(WorkshopField.WORKSHOP_OPTION4, new TextField(this, "workshop.calibration.option4", config, false, "LICENSE.WORKSHOP.WORKSHOP_OPTION4"));
        addField(WorkshopField.WORKSHOP_OPTION5, new TextField(this, "workshop.calibration.option5", config, false, "LICENSE.WORKSHOP.WORKSHOP_OPTION5"));

        addField(WorkshopField.WORKSHOP_NAME, new TextField(this, "workshop.calibration.workshopName", config, true, true, "LICENSE.WORKSHOP.WORKSHOP_NAME", 36));
        addField(WorkshopField.WORKSHOP_NAME2, new TextField(this, "workshop.calibration.workshopName2", config, true, true, null, 36));
        addField(WorkshopField.WORKSHOP_ADDRESS, new TextField(this, "workshop.calibration.workshopAddress", config, true, true, "LICENSE.WORKSHOP.WORKSHOP_ADDRESS", 36));

        addField(WorkshopField.WORKSHOP_COUNTRY_ZIP_CITY, new CountryZipCityField(this, "workshop.calibration.workshopCountry", "workshop.calibration.workshopZip", "workshop.calibration.workshopCity", config, true, true, "LICENSE.WORKSHOP.WORKSHOP_COUNTRY_ZIP_CITY"));
        addField(WorkshopField.WORKSHOP_PHONE, new TextField(this, "workshop.calibration.workshopPhone", config, true, "LICENSE.WORKSHOP.WORKSHOP_PHONE"));
        addField(WorkshopField.WORKSHOP_FAX, new TextField(this, "workshop.calibration.workshopFax", config, true, "LICENSE.WORKSHOP.WORKSHOP_FAX"));
        addField(WorkshopField.WORKSHOP_EMAIL, new TextField(this, "workshop.calibration.workshopEmail", config, true, "LICENSE.WORKSHOP.WORKSHOP_EMAIL"));
    }

    @Override
    public void itemStateChanged(ItemEvent e1) {
        // A JComboBox notifies item listeners for both the deselected and the selected item, so
        // this runs twice per change. Both passes read the current selection, not the event.
        ComboField ccc = (ComboField) getField(WorkshopField.WORKSHOP_COUNTRY_SELECTION);
        Country country = ccc.getSelectedCountry();
        // Only the country part changes: with a default locale of de_DE, picking the country coded
        // AT gives de_AT. Locale.setDefault affects the whole JVM.
        Locale newLocale = new Locale(Locale.getDefault().getLanguage(), country.getIso3166Alpha2Code());
        Locale.setDefault(newLocale);
        CalibrationSettings.loadCalibrationBundle(true);

        setCountry(country.getNationAlpha());
    }

}
