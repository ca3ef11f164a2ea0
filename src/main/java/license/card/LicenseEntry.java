/*
 * Parses one 28-byte slot of the license file and writes back its remaining count. A slot is empty
 * when bytes 0–7 and 12–27 are zero and bytes 8–11 are 0xFF. Otherwise byte 0 is the module and
 * bytes 1–2 the big-endian submodule. Byte 3 is the count, and bytes 4–7 and 8–11 are big-endian
 * start and end values.
 */
package license.card;

import card.securemsg.CardException;

/**
 * One entry in the license area
 * 28 bytes in total
 */
public class LicenseEntry {

    private int index;
    private boolean empty;
    private int module;
    private int subModule;
    private int count;
    private int start;
    private int end;

    public LicenseEntry(byte[] data, int pos) {
        index = pos;
        empty = true;
        module = 0;
        subModule = 0;
        count = 0;
        start = 0;
        // An end of -1 is the same value that four 0xFF bytes would parse to.
        end = -1;
        for(int i = 0; i < 8; i++)
            empty = empty && (data[pos * 28 + i] == 0x00);
        for(int i = 8; i < 12; i++)
            empty = empty && (data[pos * 28 + i] == (byte) 0xFF);
        for(int i = 12; i < 28; i++)
            empty = empty && (data[pos * 28 + i] == 0x00);
        if(!empty)
        {
            module = data[pos * 28 + 0] & 0x000000ff;
            // For example, bytes 0x01 0x2C give submodule 300.
            subModule = ((data[pos * 28 + 1] << 8) & 0x0000ff00) | (data[pos * 28 + 2] & 0x000000ff);
            count = data[pos * 28 + 3] & 0x000000ff;
            start = ((data[pos * 28 + 4] << 24) & 0xffffff00) | ((data[pos * 28 + 5] << 16) & 0x00ff0000) | ((data[pos * 28 + 6] << 8) & 0x0000ff00) | ((data[pos * 28 + 7] << 0) & 0x000000ff);
            end = ((data[pos * 28 + 8] << 24) & 0xffffff00) | ((data[pos * 28 + 9] << 16) & 0x00ff0000) | ((data[pos * 28 + 10] << 8) & 0x0000ff00) | ((data[pos * 28 + 11] << 0) & 0x000000ff);
        }
    }

    protected int getIndex() {
        return index;
    }

    public boolean isEmpty() {
        return empty;
    }

    public int getModule() {
        return module;
    }

    public int getSubModule() {
        return subModule;
    }

    public int getCount()
    {
        return count;
    }

    public int getStart()
    {
        return start;
    }
    
    public int getEnd()
    {
        return end;
    }

    @Override
    public String toString() {
        if(empty)
            return String.format("Entry %1$2d is empty", index);
        else
            return String.format("Entry %1$2d Module 0x%2$02X SubModul 0x%3$04x count %4$3d start 0x%5$08X ende 0x%6$08X", index, module, subModule, count, start, end);
    }

    public boolean matchesModule(int moudleId) {
        boolean ret = false;
        // Only the module is compared; the submodule is ignored.
        if(this.module == moudleId)
            ret = true;
        return ret;
    }

    public void consume(KeyedApduChannel cardAPDU,int noLicenses) throws CardException {
        // Writes nothing if the request is larger than the count. Otherwise the new count goes
        // into one byte at offset 3 of this slot, so slot 2 writes byte 59. A count read from one
        // byte always fits back into one.
        if(this.count - noLicenses >= 0) {
            cardAPDU.selectFile((byte)0x02, (byte)0x0C, 0x0602);
            byte[] data = new byte[]{(byte)(this.count - noLicenses)};
            cardAPDU.writeBinary(3 + this.index * 28, data);
        }
    }
}
