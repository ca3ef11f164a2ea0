/*
 * Content flags for a download, each a single bit in bits 32 to 38, so they sit above the two
 * 16-bit day fields of a ContentMask. includedIn tests whether that bit is set in a given mask.
 */
package valrotix.download;

public enum ContentType {

    OVERVIEW(0x0000000100000000L),
    ACTIVITY(0x0000000200000000L),
    TECHNICAL_DATA(0x0000000400000000L),
    DETAILED_SPEED(0x0000000800000000L),
    EVENTS_AND_FAULTS(0x0000001000000000L),
    CARD_DOWNLOAD(0x0000002000000000L),
    SVA(0x0000004000000000L);

    private long value;

    public static ContentType[] getAll() {
        return values().clone();
    }

    private ContentType(long bitValue) {
        value = bitValue;
    }

    public long getValue() {
        return value;
    }

    public boolean includedIn(long l) {
        return (l & value) != 0;
    }
}
