/*
 * Abstract base for a stored download record: id, file type, timestamp in seconds and registration
 * nation. It also gives subclasses helpers to build file names, export containers and match
 * patterns. Subclasses supply buildFileName, which they pass through sanitizeFileName, and
 * toExport, which may use getDayTimestamp to group records by UTC day.
 */
package valrotix.download;

import container.ContainerInfo;

public abstract class DownloadInfo implements Comparable {

    protected int recordId;
    protected FileType fileType;
    protected long timestamp;
    protected String registrationNation;

    public DownloadInfo(int id, FileType type, long timestamp, String registrationNation) {
        this.recordId = id;
        this.fileType = type;
        this.timestamp = timestamp;
        this.registrationNation = registrationNation;
    }

    public int getRecordId() {
        return recordId;
    }

    public FileType getFileType() {
        return fileType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRegistrationNation() {
        return registrationNation;
    }

    public abstract String buildFileName(FilenameScheme scheme);

    protected char getReplacementChar(FilenameScheme scheme) {
        // The French scheme replaces with '_', and every other scheme with '-'.
        return scheme == FilenameScheme.FILENAME_SCHEME_FRANCE ? '_' : '-';
    }

    protected String sanitizeFileName(String fileName, FilenameScheme scheme) {
        String invalidChars = "<>?\":|\\/*", target = fileName;
        for (int i = 0; i < invalidChars.length(); i++) {

            target = target.replace(invalidChars.charAt(i), getReplacementChar(scheme));
        }
        return target;
    }

    public long getDayTimestamp() {
        // Rounds down to midnight UTC, so 90000 gives 86400.
        return timestamp - timestamp % (24 * 60 * 60);
    }

    public abstract ContainerInfo toExport(boolean combinePerDay);

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" ");
        sb.append(getFileType());
        sb.append(" ");
        return sb.toString();
    }

    // Each '*'-separated part of the pattern must occur in order in the text.
    protected boolean matchesWildcard(String pattern, String text) {
        String[] cards = pattern.split("\\*");

        for (String card : cards) {
            int idx = text.indexOf(card);
            if (idx == -1) {
                return false;
            }
            // Searching continues after the matched part, so order matters. Parts need not be
            // adjacent or at the ends, and an empty part from a leading '*' matches at once, so
            // "AB*12" matches "XAB3412".
            text = text.substring(idx + card.length());
        }
        return true;
    }

    public void setRecordId(int id) {
        this.recordId = id;
    }
}
