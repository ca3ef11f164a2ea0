/*
 * Checked exception for data errors that offers the four standard Exception constructors: message,
 * cause, both, or neither.
 */
package exception;

public class DataException extends Exception
{
    /**
     * Fixed, so that serialized instances stay readable for as long as this value is unchanged.
     */
    private static final long serialVersionUID = 4195163716353839686L;

    public DataException()
    {
        super();
    }

    public DataException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DataException(String message)
    {
        super(message);
    }

    public DataException(Throwable cause)
    {
        super(cause);
    }
    
}
