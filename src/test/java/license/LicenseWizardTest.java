package license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.wizard.WizardDialog;

import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.pelretec.SimulatedKey;
import license.card.CardUid;
import license.card.LicenseEntry;
import license.card.LicenseOption;
import license.card.LogEntry;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

/**
 * The licence wizard a licence card opens for a licence the key lacks: EULA, workshop data,
 * then the licence is redeemed from the card into the key.
 */
class LicenseWizardTest {

    /**
     * Thread-safe, since module events may arrive on a thread other than the test's.
     */
    private final List<ModuleEvent> written = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field so unplug removes the same reference; a second written::add would be a
     * different object.
     */
    private final ModuleListener listener = written::add;

    @BeforeEach
    void plugIn() throws Exception {
        StartFolder.plugIn();
        LicenseCard.addModuleListener(listener);
    }

    @AfterEach
    void unplug() {
        LicenseCard.removeModuleListener(listener);
        // Removed after each test, so the next one starts with a freshly plugged key.
        SimulatedKey.uninstall();
    }

    @Test
    void aRefusingCardLeavesTheKeyWithoutTheLicence() throws Exception {
        byte[] record = new byte[28];
        record[0] = 0x15; // module 21
        record[2] = 0x08; // submodule 8
        record[3] = 1; // one licence left
        LicenseCard cards = LicenseCard.getInstance();
        // The licence card stand-in: it refuses every redemption, as a card does that has no log
        // entry left to record it in.
        license.card.LicenseCard refusing = new license.card.LicenseCard() {
            @Override
            public LogEntry useLicense(LicenseEntry licenseEntry, CardUid uid, int noLicenses) {
                // Null is a refused redemption.
                return null;
            }
        };
        LicenseOption option = new LicenseOption(refusing, cards, new LicenseEntry(record, 0));
        // The key must be able to take this licence, or no wizard is offered.
        assertTrue(cards.canUse(new LicenseEntry(record, 0)));

        cards.setLicenses(new Vector<>(List.of(option)));
        Dialog wizard = ShownDialogs.await(d -> d instanceof WizardDialog);
        JCheckBox agree = ShownDialogs.all(wizard, JCheckBox.class).get(0);
        // Changed on the event thread, where Swing components are changed.
        ShownDialogs.onEdt(() -> agree.setSelected(true));
        ShownDialogs.click(wizard, "Next >");
        ShownDialogs.click(wizard, "Finish");

        Dialog refusal = ShownDialogs.awaitText(WorkshopReportBundle.withoutPrefix().translate("LICENSE.FAIL_MSG"));
        ShownDialogs.click(refusal, ShownDialogs.ok());

        // A refusal leaves the key without licence 21/8 and sends no module event.
        assertFalse(ValnoViaManager.getInstance().getSerialKey().hasLicense(21, 8));
        assertTrue(written.isEmpty());
    }
}
