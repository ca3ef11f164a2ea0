/*
 * Checked exception for failures to take or release the application file lock, carrying a message,
 * a cause, or both.
 */
package app.filelock;

public class LockException extends Exception {

	private static final long serialVersionUID = -5800741667629107607L;

	public LockException() {
		super();
	}

	public LockException(String message, Throwable cause) {
		super(message, cause);
	}

	public LockException(String message) {
		super(message);
	}

	public LockException(Throwable cause) {
		super(cause);
	}

}
