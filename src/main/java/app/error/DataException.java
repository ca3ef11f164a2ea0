/*
 * Checked exception whose four constructors pass message and cause straight to Exception.
 */
package app.error;

public class DataException extends Exception {

	private static final long serialVersionUID = -4240899828908553814L;

	public DataException() {
		super();
	}

	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataException(Throwable cause) {
		super(cause);
	}
}
