package app.printdata;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;

import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.PageList;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.WizardDialog;

import app.autocomplete.FormPanel;
import app.autocomplete.WizardPage;
import app.calibration.WizardWindowListener;
import app.calibration.wizard.WizardHost;
import app.calibration.wizard2.CheckWizardPage1;
import app.calibration.wizard2.CheckWizardPage3;
import app.calibration.wizard2.CheckWizardPage5;
import app.calibration.wizard2.ChecklistPage;
import app.calibration.wizard2.RemarksPage;
import app.calibration.wizard2.WorkshopInfoPage;
import app.workshop3.WorkshopPanel;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

/**
 * Quick-check wizard: vehicle, workshop, the checklists of pages 2 and 3, remarks and the found
 * breaches. The pages are filled from the print data and write back into it only on finish.
 */
public class PrintDataDialog extends WizardDialog implements WizardHost {

	private static final long serialVersionUID = 6014620398172813313L;

	private ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
	private CheckWizardPage1 vehiclePage;
	private WorkshopInfoPage workshopPage;
	private ChecklistPage checklistPage;
	private CheckWizardPage3 page3;
	private RemarksPage remarksPage;
	private CheckWizardPage5 breachPage;

	private PrintDataDialog(WorkshopPanel parent, PrintData data) {
		// Modal, so setVisible(true) in show blocks until the finish or cancel action hides the
		// dialog.
		super(parent.getFrame(), true);
		setTitle(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Title"));
		vehiclePage = new CheckWizardPage1(translation, data);
		workshopPage = new WorkshopInfoPage(translation, data);
		checklistPage = new ChecklistPage(translation, data);
		page3 = new CheckWizardPage3(translation, data);
		remarksPage = new RemarksPage(translation, data);
		breachPage = new CheckWizardPage5(translation, data, parent.getQuickCheckTab(), this);

		// First and last pages are made ahead so their step flags can be set; the append order is
		// the order the user walks through.
		WizardPage first = page("Page1", vehiclePage);
		WizardPage last = page("Page5", breachPage);
		first.setFirstStep(true);
		last.setFinalStep(true);
		PageList pages = new PageList();
		pages.append(first);
		pages.append(page("Workshop", workshopPage));
		pages.append(page("Page2", checklistPage));
		pages.append(page("Page3", page3));
		pages.append(page("Page4", remarksPage));
		pages.append(last);
		// loaded once the pages have their wizard page as parent, which their events go to
		workshopPage.loadData();
		checklistPage.loadData();
		page3.loadProperties();
		remarksPage.loadData();
		breachPage.loadProperties();
		setPageList(pages);

		setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Every page saves here, in page order; the cancel action saves nothing.
				vehiclePage.saveProperties();
				workshopPage.saveData();
				checklistPage.saveData();
				page3.saveProperties();
				remarksPage.saveData();
				breachPage.saveProperties();
				// The result is set before hiding, because hiding hands control back to show,
				// which reads it.
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
			}
		});
		setCancelAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
			}
		});
		addWindowListener(new WizardWindowListener(this));
	}

	/**
	 * Wraps a form in a wizard page whose texts come from keys built from the name, e.g.
	 * "Workshop" gives "WORKSHOP.CALIBRATION.CheckWizard.Workshop.Title" and the matching
	 * ".Description". The form gets the page as its parent.
	 */
	private WizardPage page(String name, FormPanel content) {
		WizardPage page = new WizardPage(translation.translate("WORKSHOP.CALIBRATION.CheckWizard." + name + ".Title"),
				translation.translate("WORKSHOP.CALIBRATION.CheckWizard." + name + ".Description"), content);
		content.setParent(page);
		return page;
	}

	/**
	 * Shows the wizard modally.
	 * @return the data with the entries made, or null when the wizard was cancelled
	 */
	public static PrintData show(WorkshopPanel parent, PrintData data) {
		PrintDataDialog dialog = new PrintDataDialog(parent, data);
		// Set before pack, so pack sizes the dialog to 700 by 620.
		dialog.setPreferredSize(new Dimension(700, 620));
		dialog.pack();
		JideSwingUtilities.globalCenterWindow(dialog);
		dialog.setVisible(true);
		// On finish the same object passed in is returned, not a copy.
		return dialog.getDialogResult() == RESULT_AFFIRMED ? data : null;
	}
}
