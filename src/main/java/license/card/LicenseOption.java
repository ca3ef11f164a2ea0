/*
 * Ties one license slot to the listener it was offered to, so the listener can spend licenses from
 * it. redeem writes to the card, updates the listener and then completes the log, in that order.
 */
package license.card;

import card.securemsg.CardException;

/**
 * Adapter that redeems licenses from one license entry
 *
 */
public class LicenseOption {

    private LicenseCard card;
    private LicenseCardListener listener;
    private LicenseEntry license;

    public LicenseOption(LicenseCard parent, LicenseCardListener licenseCardListerner, LicenseEntry licenseEntry) {
        this.card = parent;
        this.listener = licenseCardListerner;
        this.license = licenseEntry;
    }

    public boolean redeem(CardUid uid, int noLicenses) {
        boolean ret = true;
        if(!(license.getCount() >= noLicenses))
            return false;
        try {
            LogEntry logEntry = card.useLicense(license, uid, noLicenses);
            if (logEntry == null)
                return false;
            listener.updateLicense(license.getModule(), license.getSubModule(), noLicenses);
            // The log is completed only after the listener is updated. If this write fails, the
            // card keeps state 2 and redeem returns false.
            card.writeLog(logEntry);
        } catch (CardException e1) {
            e1.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public String toString() {
        return license.toString();
    }
}
