package app.autocomplete;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.wizard.AbstractWizardPage;

import javax.swing.JComponent;

/**
 * Wizard page that shows one FormPanel. The first step has no Back button, the final step no
 * Next button.
 */
public class WizardPage extends AbstractWizardPage {

	private static final long serialVersionUID = 1L;

	private final FormPanel formPanel;
	private boolean firstStep = false;
	private boolean finalStep = false;
	private boolean pageComplete = true;

	public WizardPage(String title, String description, FormPanel content) {
		super(title);
		setDescription(description);
		this.formPanel = content;
	}

	@Override
	public JComponent createWizardContent() {
		return formPanel;
	}

	@Override
	public void setupWizardButtons() {
		// Buttons are only disabled here and never re-enabled, so clearing a flag does not bring a
		// button back through this method.
		if (firstStep) {
			fireButtonEvent(ButtonEvent.DISABLE_BUTTON, ButtonNames.BACK);
		}
		if (finalStep) {
			fireButtonEvent(ButtonEvent.DISABLE_BUTTON, ButtonNames.NEXT);
			// On the last page the focus moves to Finish.
			fireButtonEvent(ButtonEvent.CHANGE_BUTTON_FOCUS, ButtonNames.FINISH);
		}
	}

	public FormPanel getFormPanel() {
		return formPanel;
	}

	/**
	 * Takes effect the next time setupWizardButtons runs.
	 */
	public void setFirstStep(boolean firstStep) {
		this.firstStep = firstStep;
	}

	public void setFinalStep(boolean finalStep) {
		this.finalStep = finalStep;
	}

	public boolean isPageComplete() {
		return pageComplete;
	}

	public void setPageComplete(boolean pageComplete) {
		this.pageComplete = pageComplete;
	}
}
