/*
 * Wizard page for entering the workshop address before a license is redeemed. The constructor
 * loads the workshop report and address configuration stores and builds a WorkshopFields form over
 * them. createWizardContent lays that form out. commit saves it, and LicenseWizardWorker calls
 * commit on FINISH.
 */
package license;

import com.jidesoft.wizard.AbstractWizardPage;

import java.awt.GridBagLayout;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import app.settings.ComponentId;
import app.settings.Configuration;
import app.workshop2.WorkshopFields;
import app.locale.Country;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

public class WorkshopPage extends AbstractWizardPage { 

	private static final long serialVersionUID = 1183699293396151170L;

	private ResourceTranslator messages = WorkshopReportBundle.withoutPrefix();
	
	protected Configuration workshopConfig;
	
	 /**
	  * Created in the constructor with both stores; shared by createWizardContent and commit.
	  */
	 WorkshopFields addressForm = null; 
	
		public WorkshopPage() {
			
			super("WORKSHOP");
			workshopConfig = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);
			setTitle(messages.translate("LICENSE.WORKSHOP.TITLE"));
			setDescription(messages.translate("LICENSE.WORKSHOP.DESCRIPTION"));
			
			Configuration secondConfig = ValnoViaManager.getInstance().getStore(ComponentId.ADDRESSXML);
			addressForm = new WorkshopFields( getOwner(), workshopConfig, secondConfig,true );
		}
		
	 
		@Override
		public JComponent createWizardContent() {
			JPanel workshopAddressPanel = new JPanel();
			int posy = 0;
			
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			workshopAddressPanel.setLayout(new GridBagLayout());
			
			// The form lays itself out in the grid starting at column 0, row posy.
			posy = addressForm.layout(0, posy, workshopAddressPanel);
			addressForm.applyEnableAndLicense(true,true);
			// The country comes from the stored setting; if none is stored, it falls back to the
			// JVM default locale's country code.
			Country initialCountry = Country.fromIso3166Alpha2Code(workshopConfig.getStringOrDefault("valnovia.common.country", Locale.getDefault().getCountry()));
			addressForm.setCountry(initialCountry.getNationAlpha());
			
			panel.add(Box.createVerticalStrut(6));
			panel.add(workshopAddressPanel);
			// A tall fixed strut keeps the form at the top of the page.
			panel.add(Box.createVerticalStrut(600));
			
			return panel;
		}
		
		
		@Override
		public int getLeftPaneItems() {
			return 0;
		}

		@Override
		public void setupWizardButtons() {
			fireButtonEvent(3301, "BACK");
			fireButtonEvent(3301, "FINISH");
			fireButtonEvent(3302, "NEXT");
		}

		public void commit() {
			// The form is saved before the configuration is applied.
			addressForm.save();
			workshopConfig.apply();
		}
	 
}
