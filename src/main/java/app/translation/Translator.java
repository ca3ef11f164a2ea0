package app.translation;

/**
 * Interface for translating messages
 *
 */
public interface Translator {

    /**
     * Maps a message key to display text for the dialogs in this program.
     */
    public String translate(final String str);
    
}
