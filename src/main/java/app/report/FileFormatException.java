/*
 * Checked exception that carries a numeric error code: each constructor passes the code to
 * applyErrorCode, which stores it and maps it to a message key, and getMessage returns that key
 * rather than any text given to a constructor.
 */
package app.report;

public class FileFormatException extends Exception {

    private static final long serialVersionUID = -2937058293493693816L;
    public static final int NO_ERROR = -1;
    public static final int ERROR_FILE_FORMAT = 0x100;

    private int errorCode = NO_ERROR;
    private String message = "";

    public FileFormatException(int errCode, String message, Throwable cause) {
        super(message, cause);
        applyErrorCode (errCode);
    }

    public FileFormatException(int errCode, Throwable cause) {
        super(cause);
        applyErrorCode (errCode);
    }

    public FileFormatException(int errCode) {
        applyErrorCode (errCode);
    }

    private void applyErrorCode (int errCode) {
        this.errorCode = errCode;
        switch (errCode) {
        case ERROR_FILE_FORMAT:
            this.message = "EXC_MSG_FILE_WRONG_FILEFORMAT";
            break;
        // Only ERROR_FILE_FORMAT has a key; any other code trips this assert when assertions are
        // enabled and otherwise leaves the message empty.
        default: assert (false): "no message found for error code" + errCode;
            break;
        }
    }

    /**
     * Returns the localized message, or an empty string when there is none.
     */
    public String getLocalizedDetail () {
        // Throwable's version calls the overridden getMessage, so this yields the stored key.
        String retVal = super.getLocalizedMessage ();
        if (retVal != null)
            return retVal;
        else
            return "";
    }

    public int getErrorCode () {
        return this.errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
