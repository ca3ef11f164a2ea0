/*
 * Parses one 13-byte slot of the log file, which follows a one-byte pointer, and writes it back in
 * stages. Bytes 0–5 are the UID, byte 6 the license slot, byte 7 the new count, bytes 8–11 a
 * big-endian timestamp and byte 12 a state byte; a slot of all zeros is empty. Module and
 * submodule are not stored in the slot but copied from the matching LicenseEntry, so the
 * LicenseCard passed in must have loaded its licenses first. writeEntry records a pending use,
 * markComplete clears it and erase rolls it back.
 */
package license.card;

import card.securemsg.CardException;

/**
 * One entry in the log area
 * 13 bytes in total
 */
public class LogEntry {

    private int index;
    private boolean empty;
    private CardUid uid;
    private int licenseRecord;
    private int newCount;
    private int licenseDate;
    private byte state;
    private int module;
    private int subModule;

    public LogEntry(byte[] data, int pos, LicenseCard licenseCard) {
        index = pos;
        empty = true;
        uid = new CardUid((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
        licenseRecord = 0;
        newCount = 0;
        licenseDate = 0;
        state = 0;

        for (int i = 0; i < 13; i++)
            empty = empty && (data[1 + 13 * pos + i] == 0x00);
        if (!empty) {
            uid = new CardUid(data[1 + 13 * pos + 0],
                    data[1 + 13 * pos + 1],
                    data[1 + 13 * pos + 2],
                    data[1 + 13 * pos + 3],
                    data[1 + 13 * pos + 4],
                    data[1 + 13 * pos + 5]);
            licenseRecord = data[1 + 13 * pos + 6] & 0x000000ff;
            newCount = data[1 + 13 * pos + 7] & 0x000000ff;
            licenseDate = ((data[1 + 13 * pos + 8] << 24) & 0xffffff00) | ((data[1 + 13 * pos + 9] << 16) & 0x00ff0000) | ((data[1 + 13 * pos + 10] << 8) & 0x0000ff00) | (data[1 + 13 * pos + 11] & 0x000000ff);
            state = data[1 + 13 * pos + 12];
            LicenseEntry licenseEntry = licenseCard.getLicense(licenseRecord);
            // If the referenced license slot is not loaded, module and submodule stay 0.
            if (licenseEntry != null) {
                module = licenseEntry.getModule();
                subModule = licenseEntry.getSubModule();
            }
        }
    }

    protected int getIndex() {
        return index;
    }

    protected boolean isEmpty() {
        return empty;
    }

    protected CardUid getUid() {
        return uid;
    }

    protected int getLicenseRecord() {
        return licenseRecord;
    }

    protected int getNewCount() {
        return newCount;
    }

    protected int getLicenseDate() {
        return licenseDate;
    }

    protected byte getState() {
        return state;
    }

    public int getModule() {
        return module;
    }

    public int getSubModule() {
        return subModule;
    }

    @Override
    public String toString() {
        if (empty)
            return String.format("Entry %1$2d is empty", index);
        else
            return String.format("Entry %1$2d UID %2$12s licenseRecord %3$2d newCount %4$2d licenseDate 0x%5$08X state %6$2d", index, uid.toString(), licenseRecord, newCount, licenseDate, state);
    }

    public void markComplete(KeyedApduChannel cardAPDU) throws CardException {
        cardAPDU.selectFile((byte)0x02, (byte)0x0C, 0x0603);
        byte[] data = new byte[]{0x00};
        // Only the state byte changes; the rest of the slot stays on the card.
        cardAPDU.writeBinary(1 + 13 * index + 12, data);
        this.state = 0;
    }

    public void erase(KeyedApduChannel cardAPDU) throws CardException {
        cardAPDU.selectFile((byte)0x02, (byte)0x0C, 0x0603);
        // State 4 is written first. Then the pointer is set to this slot, the 12 data bytes are
        // zeroed and the state is cleared. An interruption at any point after the first write
        // leaves state 4, which applyLastLog erases again.
        byte[] data = new byte[]{0x04};
        cardAPDU.writeBinary(1 + 13 * index + 12, data);
        data = new byte[]{(byte)index};
        cardAPDU.writeBinary(0, data);
        data = new byte[12];
        for(int i = 0; i < 12; i++)
            data[i] = 0x00;
        cardAPDU.writeBinary(1 + 13 * index, data);
        data = new byte[]{0x00};
        cardAPDU.writeBinary(1 + 13 * index + 12, data);
        this.empty = true;
        this.uid = new CardUid((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
        this.licenseRecord = 0;
        this.newCount = 0;
        this.licenseDate = 0;
        this.state = 0;
    }

    public void writeEntry(KeyedApduChannel cardAPDU, int newLicenseRecord, CardUid newUID, int newLicenseCount) throws CardException {
        cardAPDU.selectFile((byte)0x02, (byte)0x0C, 0x0603);
        byte[] data = new byte[]{(byte) 0xFF};
        // The card sees state 0xFF, then the data, then state 4, then the pointer, then state 2.
        // Only state 2 marks a finished write, so applyLastLog erases a slot left at 0xFF or 4.
        cardAPDU.writeBinary(1 + 13 * index + 12, data);
        data = new byte[12];
        System.arraycopy(newUID.getBytes(), 0, data, 0, 6);
        data[6] = (byte)newLicenseRecord;
        data[7] = (byte)newLicenseCount;
        // Stores seconds since the epoch, keeping the low 32 bits in big-endian order.
        long l = System.currentTimeMillis() / 1000;
        data[8] = (byte)((l >> 24) & 0x000000ff);
        data[9] = (byte)((l >> 16) & 0x000000ff);
        data[10] = (byte)((l >> 8) & 0x000000ff);
        data[11] = (byte)((l >> 0) & 0x000000ff);
        cardAPDU.writeBinary(1 + 13 * index, data);
        data = new byte[]{0x04};
        cardAPDU.writeBinary(1 + 13 * index + 12, data);
        // The pointer byte is set to this slot's index, so the next time the file is read
        // LicenseCard picks the slot before this one.
        data = new byte[]{(byte)index};
        cardAPDU.writeBinary(0, data);
        data = new byte[]{0x02};
        cardAPDU.writeBinary(1 + 13 * index + 12, data);
        this.state = 0;
        this.newCount = newLicenseCount;
        this.licenseRecord = newLicenseRecord;
        this.uid = newUID;
    }
}
