/*
 * Handles a license card. On insertion it connects, selects the application and authenticates. It
 * then reads the header, license and log files into memory and parses them into LicenseEntry and
 * LogEntry maps keyed by slot. It settles the latest log slot and gives each registered listener
 * the licenses it may use. It also acts as the Transceiver for its KeyedApduChannel, sending raw
 * APDUs over the basic channel. Listeners live in one static Vector shared by all instances, and
 * each notification loops over a copy. LicenseOption calls useLicense and then writeLog to spend
 * licenses.
 */
package license.card;

import java.util.HashMap;
import java.util.Vector;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import card.securemsg.CardException;
import card.securemsg.Transceiver;
import smartcard.CardEvent;
import smartcard.CardEventListener;

public class LicenseCard implements CardEventListener, Transceiver {

    CardChannel channel = null;
    CardTerminal terminal = null;
    /**
     * These are raw file images and only readHeaders fills them. In header, byte 1 is the number
     * of license slots and byte 2 the number of log slots.
     */
    private byte[] header, licenseData, logData;
    private KeyedApduChannel apdu = null;
    /**
     * Both maps use the slot index as key, so get needs an int slot and a cast of the result.
     */
    private HashMap licenses = new HashMap();
    private HashMap logs = new HashMap();

    @Override
    public boolean cardInserted(CardEvent event) {
        try {
            CardTerminal temp = event.getTerminal();
            Card card = temp.connect("*");
            channel = card.getBasicChannel();
            // channel must be set before this, because the secure channel sends every command
            // through this object's transmit.
            apdu = new KeyedApduChannel(this);
            apdu.selectFile((byte)0x01, (byte)0x0C, 0x0600);
            // terminal is recorded only after the application select succeeds, so cardRemoved
            // ignores a card that failed before this point.
            this.terminal = temp;
            notifyStarted();
            notifyReady();
            apdu.mutualAuthenticate();

            // The order matters. The header sizes the file reads. Licenses must load before logs
            // because LogEntry looks up its module through getLicense. The last log is settled
            // before listeners see the counts.
            readHeaders();
            loadLicenses();
            loadLogs();
            applyLastLog();
            refreshListeners();

            return true;

        } catch (javax.smartcardio.CardException e) {
            // Transport errors carry no status word, so -1 is reported in its place.
            notifyError(e.getMessage(), (short) -1);
        } catch (CardException e) {
            notifyError(e.getMessage(), e.getStatusWord());
        }
        return false;
    }

    @Override
    public boolean cardRemoved(CardEvent event) {
        // Only a removal from the terminal accepted in cardInserted counts.
        if (event.getTerminal().equals(terminal)) {
            notifyRemoved();
            terminal = null;
            return true;
        }
        return false;
    }

    private void refreshListeners() {
        if (listeners == null || listeners.isEmpty())
            return;
        Vector temp;
        synchronized (listeners) {
            temp = (Vector) listeners.clone();
        }

        // The loop runs over a copy taken under the lock, so adding or removing a listener during
        // a callback does not disturb it.
        for (LicenseCardListener cardListerner : (Vector<LicenseCardListener>) temp) {
            CardUid uid = cardListerner.getUid();

            for (Object log : logs.values()) {
                LogEntry logEntry = (LogEntry) log;
                if (logEntry.isEmpty() || !logEntry.getUid().equals(uid))
                    continue;

                // Each non-empty log for this listener's UID that the listener has not yet
                // recorded is reported with count -1.
                if (!cardListerner.isLogged(logEntry.getModule(), logEntry.getSubModule())) {
                    cardListerner.updateLicense(logEntry.getModule(), logEntry.getSubModule(), -1);
                }
            }

            Vector options = new Vector();
            for (Object license : licenses.values()) {
                LicenseEntry licenseEntry = (LicenseEntry) license;
                // Empty slots and licenses with a count of 0 are never offered.
                if (licenseEntry.isEmpty() || licenseEntry.getCount() <= 0)
                    continue;

                if (cardListerner.canUse(licenseEntry)) {
                    options.add(new LicenseOption(this, cardListerner, licenseEntry));
                }
            }
            cardListerner.setLicenses(options);
        }
    }

    private void applyLastLog() {
        // Byte 0 of the log file points one past the slot to settle. With 10 log slots, a 0
        // selects slot 9 (it wraps) and a 4 selects slot 3.
        int lastLog = logData[0x0000] & 0xff;
        if (lastLog == 0) {
            lastLog = (header[2] & 0xff) - 1;
        } else {
            lastLog--;
        }
        LogEntry logEntry = (LogEntry) logs.get(lastLog);
        try {
            if (logEntry == null || logEntry.isEmpty())
                return;

            // State 0 needs nothing. State 2 means the log was fully written; it is kept only if
            // the license count already equals its newCount, and erased otherwise. Any other
            // state, such as 0xFF or 4 left by an interrupted writeEntry, is erased.
            switch (logEntry.getState()) {
                case 0:
                    break;
                case 2:
                    LicenseEntry licenseEntry = (LicenseEntry) licenses.get(logEntry.getLicenseRecord());
                    if (licenseEntry != null && licenseEntry.getCount() == logEntry.getNewCount())
                        logEntry.markComplete(apdu);
                    else
                        logEntry.erase(apdu);
                    break;
                default:
                    logEntry.erase(apdu); // rollback
                    break;
            }
        } catch (CardException e) {
            e.printStackTrace(); // todo: error handling
        }
    }

    private void loadLicenses() {
        for (int i = 0; i < (header[1] & 0xff); i++) {
            LicenseEntry licenseEntry = new LicenseEntry(licenseData, i);
            licenses.put(i, licenseEntry);
        }
    }

    private void loadLogs() {
        for (int i = 0; i < (header[2] & 0xff); i++) {
            LogEntry logEntry = new LogEntry(logData, i, this);
            logs.put(i, logEntry);
        }
    }

    private void readHeaders() throws CardException {
        apdu.selectFile((byte)0x02, (byte)0x0C, 0x0601);
        header = apdu.readBinaryFully(0, 3);

        apdu.selectFile((byte)0x02, (byte)0x0C, 0x0602);
        // Each license slot is 28 bytes, and each log slot is 13 bytes after a one-byte pointer.
        // With 5 licenses and 10 logs this reads 140 and 131 bytes.
        licenseData = apdu.readBinaryFully(0, 28 * (header[1] & 0xff));

        apdu.selectFile((byte)0x02, (byte)0x0C, 0x0603);
        logData = apdu.readBinaryFully(0, 1 + 13 * (header[2] & 0xff));
    }

    @Override
    public byte[] transmit(byte[] data) throws CardException {
        try {
            // Smartcardio errors are wrapped so callers only deal with CardException.
            ResponseAPDU respApdu = channel.transmit(new CommandAPDU(data));
            // The returned bytes include the trailing status word.
            return respApdu.getBytes();
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    // < --------------- Listener management --------------- >
    private static Vector listeners = null;

    /**
     * The listener Vector is created on first use and shared by every LicenseCard. The class lock
     * guards its creation and the Vector's own lock guards its contents.
     */
    public static synchronized void addListener(LicenseCardListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }

    public static synchronized void removeListener(LicenseCardListener listener) {
        if (listeners != null) {
            synchronized (listeners) {
                listeners.removeElement(listener);
            }
        }
    }

    protected void notifyStarted() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        Vector temp;
        synchronized (listeners) {
            temp = (Vector) listeners.clone();
        }
        for (LicenseCardListener listener : (Vector<LicenseCardListener>) temp) {
            listener.onReaderConnected();
        }
    }

    protected void notifyReady() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        Vector temp;
        synchronized (listeners) {
            temp = (Vector) listeners.clone();
        }
        for (LicenseCardListener listener : (Vector<LicenseCardListener>) temp) {
            listener.onReaderDisconnected();
        }

    }

    protected void notifyError(String errorMessage, short errorcode) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        Vector temp;
        synchronized (listeners) {
            temp = (Vector) listeners.clone();
        }
        for (LicenseCardListener listener : (Vector<LicenseCardListener>) temp) {
            listener.onReaderError(errorMessage, errorcode);
        }
    }

    protected void notifyRemoved() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        Vector temp;
        synchronized (listeners) {
            temp = (Vector) listeners.clone();
        }
        for (LicenseCardListener listener : (Vector<LicenseCardListener>) temp) {
            listener.onReaderIdle();
        }
    }

    public LicenseEntry getLicense(int licenseFileRecord) {
        return (LicenseEntry) licenses.get(licenseFileRecord);
    }

    public LogEntry useLicense(LicenseEntry licenseEntry, CardUid uid, int noLicenses) throws CardException {
        // Picks the slot the same way as applyLastLog, using the pointer byte as it was read at
        // insertion.
        int lastLog = logData[0x0000] & 0xff;
        if (lastLog == 0) {
            lastLog = (header[2] & 0xff) - 1;
        } else {
            lastLog--;
        }
        LogEntry logEntry = (LogEntry) logs.get(lastLog);

        // Refuses when the slot is missing or the count would go negative. The log is written
        // before the count is consumed, so an interruption leaves a state-2 log whose newCount
        // does not match, and applyLastLog erases it.
        if (logEntry != null && licenseEntry.getCount() - noLicenses >= 0) {
            logEntry.writeEntry(apdu, licenseEntry.getIndex(), uid, licenseEntry.getCount() - noLicenses);

            licenseEntry.consume(apdu, noLicenses);
            return logEntry;
        } else {
            return null;
        }
    }

    /**
     * Clears the pending state on the card once the listener has been updated.
     */
    public void writeLog(LogEntry logEntry) throws CardException {
        logEntry.markComplete(apdu);
    }
}
