package parse.errors;

/**
 * Raised when tachograph data cannot be parsed. The message is a key such as
 * DATASIZE_MISMATCH or TO_LESS_DATA.
 */
public class TachoParseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * getMessage returns the key unchanged.
     */
    public TachoParseException(String key) {
        super(key);
    }
}
