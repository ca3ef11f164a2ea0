package app.calibration;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;

import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.wizard.WizardDialog;

/**
 * Closing a wizard's window counts as pressing its Cancel button, so the wizard's cancel action
 * (which keeps the entered data and sets the result) runs as well.
 */
public class WizardWindowListener extends WindowAdapter {

	private final WizardDialog wizard;

	public WizardWindowListener(WizardDialog wizard) {
		this.wizard = wizard;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		Component cancel = wizard.getButtonPanel().getButtonByName(ButtonNames.CANCEL);
		// If there is no Cancel button, the dialog is closed as cancelled without running the
		// wizard's cancel action.
		if (cancel instanceof AbstractButton) {
			((AbstractButton) cancel).doClick();
		} else {
			wizard.setDialogResult(WizardDialog.RESULT_CANCELLED);
			wizard.setVisible(false);
		}
	}
}
