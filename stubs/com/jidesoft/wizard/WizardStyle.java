// Plain stand-in for the commercial JIDE class com.jidesoft.wizard.WizardStyle, which no package
// registry serves. It has only the member this project calls: setStyle(int)
// (app.calibration.CalibrationWizard, cert.wizard.CertificationWizard, license.LicenseWizardWorker).
package com.jidesoft.wizard;

/**
 * Holds the look chosen for all wizards created afterwards. This stand-in has a single look, so
 * the chosen value is only recorded.
 */
public final class WizardStyle {

    private static int style;

    private WizardStyle() {
    }

    public static void setStyle(int newStyle) {
        style = newStyle;
    }
}
