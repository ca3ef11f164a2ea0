/*
 * Runs the license redemption wizard for one LicenseOption and card UID. doInBackground builds a
 * modal JIDE wizard with the agreement page followed by the workshop address page, then shows it;
 * the call blocks until the dialog is closed. On the workshop page's FINISH button, the address
 * data is committed and the option is redeemed against the UID. The outcome is shown in a message
 * dialog. closeWizard lets LicenseCard dismiss the dialog when the card goes idle.
 */
package license;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import license.card.CardUid;
import license.card.LicenseOption;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

public class LicenseWizardWorker extends SwingWorker{

	private WizardDialog wizard = new WizardDialog();

	private LicenseOption license;
	
	private CardUid uid;
	
	private ResourceTranslator messages = WorkshopReportBundle.withoutPrefix();
	
	public LicenseWizardWorker(LicenseOption license, CardUid uid) {
		this.license = license;
		this.uid = uid;
	}


	@Override
	protected Void doInBackground() throws Exception {
		WizardStyle.setStyle(2);
		
		wizard.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Closing from the title bar disposes the dialog, which also ends the blocking setVisible
		// call below.
		wizard.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				wizard.dispose();
			}

		});
		wizard.setFinishAction(new AbstractAction("Finish") {
			private static final long serialVersionUID = 1216479814971886852L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is disposed only if the current page agrees to close; otherwise it
				// stays open.
				if (wizard.closeCurrentPage(wizard.getButtonPanel().getButtonByName("FINISH"))) {
					wizard.dispose();
				}
			}
		});
		wizard.setCancelAction(new AbstractAction("Cancel") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (wizard.closeCurrentPage(wizard.getButtonPanel().getButtonByName("CANCEL"))) {
					wizard.dispose();
				}
			}
		});

		AbstractWizardPage page1 = new EulaPage();
		WorkshopPage page2 = new WorkshopPage();
		page2.addPageListener(new PageListener() {
            @Override
            public void pageEventFired(PageEvent e) {
                // Reacts only to page events with this id that come from a button named FINISH;
                // other buttons and ids are ignored.
                if (e.getID() == 3200 && e.getSource() instanceof JButton) {
                    JButton button = (JButton) e.getSource();
                     if(button.getName().equals("FINISH")) {
                      // Address data is saved before redeeming, so it is kept even when redemption
                      // fails.
                      page2.commit();
                      // Redeems one unit against the card UID; the returned flag selects the
                      // success or the failure message.
                      if(license.redeem(uid, 1)) 
                    	  JOptionPane.showMessageDialog(wizard, messages.translate("LICENSE.SUCCESS_MSG"), 
                    			  messages.translate("LICENSE.SUCCESS_TITLE"), JOptionPane.INFORMATION_MESSAGE);
                	  else 
                		  JOptionPane.showMessageDialog(wizard, messages.translate("LICENSE.FAIL_MSG"), 
                				  messages.translate("LICENSE.FAIL_TITLE"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

        });		
		
		PageList model = new PageList();
		model.append(page1); 
		model.append(page2);
		wizard.setPageList(model);
		wizard.setStepsPaneNavigable(true);
		wizard.setMinimumSize(new Dimension(900, 700));
		wizard.pack();
		wizard.setResizable(true);
		JideSwingUtilities.globalCenterWindow(wizard);
		// Because the dialog is modal, setVisible blocks this worker until the dialog is disposed,
		// so doInBackground only returns null after that.
		wizard.setModal(true);
		wizard.setVisible(true);
		return null;
	}
	
	public void closeWizard(){
		// Called by LicenseCard when the reader goes idle; disposing also releases the blocked
		// setVisible call.
		wizard.dispose();
	}

}
