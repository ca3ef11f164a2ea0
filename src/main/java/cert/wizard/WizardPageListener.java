/*
 * Links one wizard page to its index in CertificationWizard. On event 3200 it copies the page into
 * the certification; if the source button is named "NEXT" and the page has missing fields, it
 * blocks leaving the page and shows a message. Event 3199 fills the page from the certification,
 * and any other ID is printed to standard error.
 */
package cert.wizard;

import app.autocomplete.WizardPage;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

class WizardPageListener implements PageListener {
	/**
	 * Holds -1 only until the constructor stores the page's index.
	 */
	int				pageIndex	= -1;
	CertificationWizard	owner;
	WizardPage		page;

	public WizardPageListener(CertificationWizard owner, WizardPage page, int tab) {
		pageIndex = tab;
		this.owner = owner;
		this.page = page;
	}

	public void pageEventFired(PageEvent arg0) {
		if (arg0.getID() == 3200) {
			owner.loadPage(pageIndex);

			// The source is cast to JButton, and only a button named "NEXT" is checked. Any other
			// button name allows closing the page even with missing fields.
			if (((JButton) arg0.getSource()).getName().equals("NEXT") && owner.hasMissingFields(pageIndex)) {
				page.setAllowClosing(false);
				JideOptionPane.showMessageDialog(owner.owner,
				                                 owner.translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_MSG"),
				                                 owner.translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				page.setAllowClosing(true);
			}
		} else if (arg0.getID() == 3199) {
			owner.savePage(pageIndex);
		} else {
			System.err.println("Unknown: " + arg0.getID() + " / " + pageIndex);
		}
	}

}
