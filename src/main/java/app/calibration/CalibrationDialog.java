/*
 * Runs the calibration wizard as a modal dialog and returns the edited calibration only when the
 * user confirms it with OK. The wizard is shown in a loop. Any result other than OK asks a yes/no
 * question about unsaved changes, and answering No shows the wizard again. On OK the wizard's
 * calibration data replaces the passed-in object, is marked as having a valid seal number, and is
 * returned. Every other way out of the loop returns null.
 */
package app.calibration;

import calibration2.CalibrationState;

import translation.WorkshopReportBundle;

import app.autocomplete.AutoCompleteCache;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dimension;

import javax.swing.JFrame;

public class CalibrationDialog
{
    public static CalibrationState showCalibrationWizard(JFrame owner, CalibrationState calibration, AutoCompleteCache autoCompletion, boolean isUpdate)
    {
        translation.ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
        CalibrationWizard wizardCalibration = new CalibrationWizard(owner, calibration, autoCompletion);
        wizardCalibration.setModal(true);
        wizardCalibration.setPreferredSize(new Dimension(800, 700));
        // Packing after setting the preferred size fixes the final window size, so the centering
        // call below centers the 800 by 700 window.
        wizardCalibration.pack();
        JideSwingUtilities.globalCenterWindow(wizardCalibration);
        boolean finishDialog = false;
        boolean saveCalibration = false;
        int result = -1;
        while (!finishDialog)
        {
            // Because the dialog is modal, this call blocks until the wizard closes, so the result
            // read next is the one from this showing.
            wizardCalibration.setVisible(true);
            result = wizardCalibration.getDialogResult();
            if (result != JideOptionPane.OK_OPTION)
            {
                int dialogResult
                        = JideOptionPane.showConfirmDialog(owner,
                                                           translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DATA_CHANGED_NOT_STORED_MSG"),
                                                           translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DATA_CHANGED_NOT_STORED_TITLE"),
                                                           JideOptionPane.YES_NO_OPTION);
                // Only an explicit No reopens the wizard. Yes, or closing the confirmation any
                // other way, ends the loop with saveCalibration still false.
                if (dialogResult == JideOptionPane.NO_OPTION)
                {
                    finishDialog = false;
                }
                else
                {
                    finishDialog = true;
                }
            }
            else
            {
                if (result == JideOptionPane.OK_OPTION)
                {
                    calibration = wizardCalibration.getCalibrationData();
                    autoCompletion = wizardCalibration.getAutoCompletion();
                    finishDialog = true;
                    saveCalibration = true;

                    // The flag is set on the object taken from the wizard, which is the object
                    // returned to the caller.
                    calibration.setSealNumberOK(true);
                }
            }
        }
        if (saveCalibration)
        {
            return calibration;
        }
        // Null tells the caller the wizard was left without confirming.
        return null;
    }
}
