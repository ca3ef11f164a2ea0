/*
 * Runs the certification wizard modally and reopens it until the user finishes with complete data
 * or confirms leaving. It returns the edited DownloadCert only when the wizard was affirmed with
 * no missing fields, and otherwise null.
 */
package cert.wizard;

import downloadcert.DownloadCert;

import translation.WorkshopReportBundle;

import app.autocomplete.AutoCompleteCache;
import translation.ResourceTranslator;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.WizardDialog;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CertificationDialogs {
	/**
	 * Finishing with missing fields asks for confirmation: YES reopens the wizard, while NO or
	 * closing the prompt ends and returns null. Cancelling also asks: only NO reopens, and any
	 * other answer ends with null. Reopening reuses the same wizard object, so entered values stay
	 * in its pages.
	 */
	public static DownloadCert showWizard(JFrame owner, DownloadCert downloadCertData, AutoCompleteCache autoCompletion, boolean isNonDownloadCert,
	                                      boolean defaultSelected) {
		ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();

		CertificationWizard wizardCertification = new CertificationWizard(owner, downloadCertData, autoCompletion, isNonDownloadCert, defaultSelected);
		wizardCertification.setModal(true);
		wizardCertification.setPreferredSize(new Dimension(700, 620));
		wizardCertification.pack();
		JideSwingUtilities.globalCenterWindow(wizardCertification);

		boolean finishDialog = false;
		int result = WizardDialog.RESULT_CANCELLED;
		while (!finishDialog) {
			// The dialog is modal, so this call blocks until the wizard hides itself; only then is
			// its result valid.
			wizardCertification.setVisible(true);

			result = wizardCertification.getDialogResult();
			if (result == WizardDialog.RESULT_AFFIRMED) {
				downloadCertData = wizardCertification.getCertification();

				if (!downloadCertData.hasMissingFields()) {
					finishDialog = true;
				} else {
					int inputResult = JideOptionPane.showConfirmDialog(owner, translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_MSG"),
					                                                   translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_TITLE"),
					                                                   JOptionPane.YES_NO_OPTION);
					if (inputResult == JOptionPane.YES_OPTION) {
						finishDialog = false;
					} else {
						finishDialog = true;
					}
				}
			} else {
				int inputResult = JideOptionPane.showConfirmDialog(owner, translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DATA_CHANGED_NOT_STORED_MSG"),
				                                                   translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DATA_CHANGED_NOT_STORED_TITLE"),
				                                                   JOptionPane.YES_NO_OPTION);

				// Closing the confirmation window returns CLOSED_OPTION, not NO_OPTION, so it ends
				// the loop like YES.
				if (inputResult == JOptionPane.NO_OPTION) {
					finishDialog = false;
				} else {
					finishDialog = true;
				}
			}
		}

		// The missing-field check is repeated because the loop can also end after the user
		// declines to complete the data.
		if (result == WizardDialog.RESULT_AFFIRMED && !downloadCertData.hasMissingFields()) {
			return downloadCertData;
		} else {
			return null;
		}
	}
}
