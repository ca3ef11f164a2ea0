/*
 * Form for the workshop's own details: a FieldControl whose fields, built in loadConfig, are bound
 * to keys of the workshop Configuration. With a license and the calibration setting
 * EXTERNEAL_ADDRESSFILE.ACTIV on, fields that report isUseAddressDat are disabled and filled from
 * a separate address-data Configuration. The import button can replace that address data from a
 * .padr file. updateControls decides each field's source and enabled state and is rerun after
 * license, country or import changes. save writes the form, the address data and the ADDRESSXML
 * store.
 */
package app.workshop2;

import com.jidesoft.dialog.JideOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.address.AddressModule;
import calibration.CalibrationSettings;
import app.settings.ComponentId;
import app.settings.Configuration;
import valnovia.ValnoViaManager;

public class WorkshopAddressPanel extends FieldControl implements ActionListener
{
	/**
	 * Last enable state given, reused when updateControls is rerun after a country change or an
	 * import.
	 */
	private boolean enabled = true;
	private boolean hasLicense;

	/**
	 * Source for address-bound fields while the external address file is active; may be null,
	 * which save checks for.
	 */
	private Configuration addressData;

	protected String country = "";
	
	protected ButtonField addressImport;

	public WorkshopAddressPanel(Component owner,Configuration config,Configuration addressDat,boolean hasLicense)
	{
		// Field initializers such as enabled and country run only after super returns.
		// addressImport has no initializer and must already be set when its visibility is applied
		// below.
		super(owner, config);

		this.configuration = config;
		this.addressData = addressDat;
		this.country = config.getStringOrDefault("workshop.calibration.workshopCountry","");
		this.hasLicense = hasLicense;
		// The import button shows only with a license and the external address file active.
		addressImport.setVisible(CalibrationSettings.getBooleanOrDefault("EXTERNEAL_ADDRESSFILE.ACTIV", false) && this.hasLicense);
	}

	@Override
	protected void loadConfig(Configuration config)
	{
		addressImport = new ButtonField(this, true, false, true, "OPTION.WORKSHOP_ADR_IMPORT","WORKSHOP_ADR_IMPORT", this);

		addField(WorkshopField.WORKSHOP_BORDER, new TitledBorderPanel(this, true, "OPTION.BORDER_WOKSHOP"));
		addField(WorkshopField.WORKSHOP_ID_NUMBER, new TextField(this, "workshop.id", config, true, false, "OPTION.WORKSHOP_ID",8));
		addField(WorkshopField.WORKSHOP_ADDRESS_IMPORT, addressImport);
		addField(WorkshopField.WORKSHOP_SEALNO, new TextField(this, "workshop.calibration.sealnumber",config, true, true, "OPTION.WORKSHOP_SEAL",20));

		addField(WorkshopField.WORKSHOP_OPTION1, new TextField(this, "workshop.calibration.option1", config, false,"OPTION.WORKSHOP_OPTION1"));
		addField(WorkshopField.WORKSHOP_OPTION1B, new TextField(this, "workshop.calibration.option1b", config, false,"OPTION.WORKSHOP_OPTION1B"));
		addField(WorkshopField.WORKSHOP_OPTION2, new TextField(this, "workshop.calibration.option2", config, false,"OPTION.WORKSHOP_OPTION2"));
		addField(WorkshopField.WORKSHOP_OPTION3, new TextField(this, "workshop.calibration.option3", config, false,"OPTION.WORKSHOP_OPTION3"));
		addField(WorkshopField.WORKSHOP_OPTION4, new TextField(this, "workshop.calibration.option4", config, false,"OPTION.WORKSHOP_OPTION4"));
		addField(WorkshopField.WORKSHOP_OPTION5, new TextField(this, "workshop.calibration.option5", config, false,"OPTION.WORKSHOP_OPTION5"));

		addField(WorkshopField.WORKSHOP_NAME, new TextField(this, "workshop.calibration.workshopName", config, true, true,"OPTION.WORKSHOP_NAME",36));
		addField(WorkshopField.WORKSHOP_NAME2, new TextField(this, "workshop.calibration.workshopName2", config, true, true,null,36));
		addField(WorkshopField.WORKSHOP_ADDRESS, new TextField(this, "workshop.calibration.workshopAddress", config, true, true,"OPTION.WORKSHOP_ADDRESS",36));
		addField(WorkshopField.WORKSHOP_ADDRESS2, new TextField(this, "workshop.calibration.workshopAddress2", config, false, true, null,36));
		addField(WorkshopField.WORKSHOP_COUNTRY_ZIP_CITY, new CountryZipCityField(this,"workshop.calibration.workshopCountry","workshop.calibration.workshopZip", "workshop.calibration.workshopCity", config, true, true,"OPTION.WORKSHOP_COUNTRY_ZIP_CITY"));
		addField(WorkshopField.WORKSHOP_PHONE, new TextField(this, "workshop.calibration.workshopPhone", config, true,"OPTION.WORKSHOP_PHONE"));
		addField(WorkshopField.WORKSHOP_FAX, new TextField(this, "workshop.calibration.workshopFax", config, true,"OPTION.WORKSHOP_FAX"));
		addField(WorkshopField.WORKSHOP_EMAIL, new TextField(this, "workshop.calibration.workshopEmail", config, true,"OPTION.WORKSHOP_EMAIL"));
	}

	public void applyEnableAndLicense(boolean enable, boolean hasLicense)
	{
		enabled = enable;
		this.hasLicense = hasLicense;
		// The ID field's visibility follows the license only where resolveVisible allows that
		// field; its enabled state follows enable.
		if (resolveVisible(WorkshopField.WORKSHOP_ID_NUMBER, true))
		{
			getField(WorkshopField.WORKSHOP_ID_NUMBER).setVisible(hasLicense);
			getField(WorkshopField.WORKSHOP_ID_NUMBER).setEnabled(enable);
		}
		// Rerun so every field picks its source and enabled state under the new license.
		updateControls(enable);
	}

	protected void updateControls(boolean enable)
	{
		// Worked case: licensed with the flag on, an address-bound field is disabled and loaded
		// from addressData. Every other field follows enable and reloads from configuration, and
		// without a license every field takes that second path.
		boolean useAddressDat = hasLicense && CalibrationSettings.getBooleanOrDefault("EXTERNEAL_ADDRESSFILE.ACTIV", false);
		for (ConfigField componentControl : (Collection<ConfigField>) getFields())
		{
			if (componentControl.isUseAddressDat() && useAddressDat)
			{
				componentControl.setEnabled(false);
				componentControl.load(addressData);
			}
			else
			{
				componentControl.setEnabled(enable);
				componentControl.load(configuration);
			}
		}
	}

	public void setCountry(String text)
	{
		country=text;
		ConfigField field = getField(WorkshopField.WORKSHOP_COUNTRY_ZIP_CITY);
		// Fields are reloaded only when the country field is a CountryZipCityField.
		if (field instanceof CountryZipCityField)
		{
			((CountryZipCityField)field).setCountry(text);
			updateControls(enabled);
		}
		// The calibration bundle is reloaded before the flag is read again, so the import button's
		// visibility follows the reloaded settings.
		CalibrationSettings.loadCalibrationBundle(true);
		addressImport.setVisible(CalibrationSettings.getBooleanOrDefault("EXTERNEAL_ADDRESSFILE.ACTIV", false) && hasLicense);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		JFileChooser fc = new JFileChooser();
		String title = resolver.translate("OPTION.ADDRESS_DATA_IMPORT_DLG_MSG");
		File selectedFile = null;
		int approvedButton = -1;
		// Single-file selection filtered to the padr extension; any result other than approve,
		// such as cancel, skips the import.
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(title);
		fc.setFileFilter(new FileNameExtensionFilter(resolver.translate("OPTION.ADDRESS_DATA_FILE_DESCRIPTION"),"padr"));

		approvedButton = fc.showDialog(null,resolver.translate("OPTION.ADDRESS_DATA_IMPORT_DLG_BTN"));
		
		if(approvedButton == JFileChooser.APPROVE_OPTION)
		{
			selectedFile = fc.getSelectedFile();
			// The result replaces addressData only when it reports no error, so a failed import
			// keeps the previous address data for later loads and saves.
			Configuration imported = AddressModule.fromFile(selectedFile.toPath());

			// The import reports failure through the address.last_error key of the returned
			// Configuration; null means success.
			String error = imported.getString("address.last_error");
			if (error == null)
				addressData = imported;

			if(error != null)
			{
				// WRONG_COUNTRY gets its own message; every other error text shows the generic
				// failure message.
				if (error.equals("WRONG_COUNTRY"))
				{
					JideOptionPane.showMessageDialog(owner, 
													 resolver.translate("OPTION.ADDRESS_DATA_IMPORT_ERROR_WRONG_COUNTRY_MSG"), 
								 					 resolver.translate("OPTION.ADDRESS_DATA_IMPORT_TITLE"), 
							 						 JideOptionPane.ERROR_MESSAGE);
				}
				else
				{
					JideOptionPane.showMessageDialog(owner, 
								 					 resolver.translate("OPTION.ADDRESS_DATA_IMPORT_ERROR_MSG"), 
								 					 resolver.translate("OPTION.ADDRESS_DATA_IMPORT_TITLE"), 
							 						 JideOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				JideOptionPane.showMessageDialog(owner, 
								 				 resolver.translate("OPTION.ADDRESS_DATA_IMPORT_SUCCESSFULL_MSG"), 
								 				 resolver.translate("OPTION.ADDRESS_DATA_IMPORT_TITLE"), 
							 					 JideOptionPane.INFORMATION_MESSAGE);
			}
		}
		// Runs even after a cancel or failure; after a success it reloads address-bound fields
		// from the new data.
		updateControls(enabled);
	}

	@Override
	public void save()
	{
		// The form's own fields are saved first, then the address data and the ADDRESSXML store
		// are applied when present.
		super.save();
		if (addressData !=null)
			addressData.apply();

		Configuration config = ValnoViaManager.getInstance().getStore(ComponentId.ADDRESSXML);
		if (config != null)
			config.apply();
	}
}
