/*
 * File naming conventions that a download record can render its name under.
 */
package valrotix.download;

public enum FilenameScheme {
    FILENAME_SCHEME_FRANCE, FILENAME_SCHEME_SPAIN, FILENAME_SCHEME_EUR;

    public static FilenameScheme[] getAll() {
        return values().clone();
    }
}
