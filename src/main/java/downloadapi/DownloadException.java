package downloadapi;

/**
 * The Class DownloadException.
 */
public class DownloadException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 7305077139930482188L;

	/**
	 * Instantiates a new download exception.
	 */
	public DownloadException() {
		super();
	}

	/**
	 * Instantiates a new download exception.
	 *
	 * @param message the message
	 */
	public DownloadException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new download exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public DownloadException(String message, Throwable cause) {
		// Keeps the cause so the underlying failure stays in the stack trace.
		super(message, cause);
	}

	/**
	 * Instantiates a new download exception.
	 *
	 * @param cause the cause
	 */
	public DownloadException(Throwable cause) {
		// With only a cause, the message is taken from the cause's toString.
		super(cause);
	}

}
