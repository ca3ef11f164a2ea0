package app.calibration.wizard;

/**
 * The wizard dialog that hosts a check wizard page; pages that print cast it to its JDialog.
 */
public interface WizardHost {
}
