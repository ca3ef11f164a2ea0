/*
 * Packs a download's requested content flags and a day range into one long, and turns it back into
 * a long. The constructor splits the long into content bits and start and end times in seconds.
 * The setters replace those times, and toLong rebuilds the long by dividing the times back to
 * whole days, so any sub-day part of a set timestamp is dropped.
 */
package valrotix.download;

public class ContentMask {

    private long contentBits = 0;
    private long startTime = 0;
    private long endTime = 0;

    // Bits 0-15 hold the start day, bits 16-31 the end day, higher bits the content flags.
    public ContentMask(long bits) {
        contentBits = bits;
        long end = (contentBits >> 16) & 0xFFFF;
        long begin = contentBits & 0xFFFF;
        // Day numbers become seconds, so day 11 gives 950400.
        endTime = end * 24 * 60 * 60;
        startTime = begin * 24 * 60 * 60;
    }

    public ContentMask() {
        contentBits = 0;
    }

    public long toLong() {
        long ret = contentBits & 0xFFFFFFFF00000000L;
        ret = ret | ((endTime / (24 * 60 * 60) << 16) & ~0xFFFFL);
        ret = ret | ((startTime / (24 * 60 * 60)) & 0xFFFFL);
        return ret;
    }

    public boolean isValid() {
        boolean ret = true;
        ret = ret && ContentType.OVERVIEW.includedIn(contentBits);
        ret = ret && ContentType.ACTIVITY.includedIn(contentBits);
        ret = ret && ContentType.EVENTS_AND_FAULTS.includedIn(contentBits);
        ret = ret && ContentType.DETAILED_SPEED.includedIn(contentBits);
        ret = ret && ContentType.TECHNICAL_DATA.includedIn(contentBits);

        if (ContentType.ACTIVITY.includedIn(contentBits)) {
            // Inclusive day count. Start day 10 and end day 11 give 2 and pass, while end day 12
            // gives 3 and fails.
            long span = endTime / (24 * 60 * 60) - startTime / (24 * 60 * 60) + 1;

            ret = ret && span <= 2;
        }
        return ret;
    }

    public void addContent(ContentType content) {
        contentBits |= content.getValue();
    }

    public boolean hasContent(ContentType content) {
        return content.includedIn(contentBits);
    }

    public void setStartTime(long timestamp) {
        startTime = timestamp;
    }

    public void setEndTime(long timestamp) {
        endTime = timestamp;
    }
}
