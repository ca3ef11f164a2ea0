package syvavex;

/**
 * Communication or locking failure for a HID key.
 */
public class PelreTecException extends Exception
{
    private static final long serialVersionUID = 1983930039307650579L;

    public PelreTecException()
    {
    }

    public PelreTecException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public PelreTecException(String message)
    {
        super(message);
    }

    public PelreTecException(Throwable cause)
    {
        super(cause);
    }

}
