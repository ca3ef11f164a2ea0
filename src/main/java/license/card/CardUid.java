/*
 * Holds a six-byte card UID that prints as twelve uppercase hex digits; compare, equals and
 * compareTo all order it byte by byte.
 */
package license.card;

/**
 * Class for > 1 byte UIDs
 *
 */
public class CardUid implements Comparable {

    private byte[] bytes;

    public CardUid(byte uid1, byte uid2, byte uid3, byte uid4, byte uid5, byte uid6) {
        bytes = new byte[]{uid1, uid2, uid3, uid4, uid5, uid6};
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public String toString() {
        return String.format("%1$02X%2$02X%3$02X%4$02X%5$02X%6$02X", bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
    }

    public int compare(CardUid o) {
        int ret = 0;
        // Stops at the first byte that differs. Bytes compare as signed values, so 0x7F against
        // 0x80 gives a positive result.
        for (int i = 0; i < bytes.length && ret == 0; i++) {
            ret = Byte.compare(bytes[i], o.bytes[i]);
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        return compare((CardUid) obj) == 0;
    }

    @Override
    public int compareTo(Object other) {
        return compare((CardUid) other);
    }
}
