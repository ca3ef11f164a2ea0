package license.card;

import java.util.Vector;

import smartcard.ReaderListener;

/**
 * Interface for listeners which make use of licenses
 *
 */
public interface LicenseCardListener extends ReaderListener {

    CardUid getUid();

    boolean canUse(LicenseEntry licenseEntry);

    boolean isLogged(int module, int submodule);

    void setLicenses(Vector options);

    /**
     * The count is -1 for logged usage found on the card, or the number of licenses redeemed
     * through LicenseOption.
     */
    void updateLicense(int module, int submodule, int count);

}
