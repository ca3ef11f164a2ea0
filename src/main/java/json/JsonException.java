package json;

import org.json.JSONException;

public class JsonException extends JSONException {
	private static final long serialVersionUID = 0L;
	
	/**
	 * This field, not Throwable's own cause, is what getCause returns, so it stays null for
	 * message-only exceptions.
	 */
	private Throwable cause;

	/**
	 * Constructor from an error message.
	 * @param message
	 */
	public JsonException(String message) {
		super(message);
	}
	
	/**
	 * Constructor from a cause, taking over its message.
	 * @param cause
	 */
	public JsonException(Throwable cause) {
		// cause must not be null, and its message may itself be null.
		super(cause.getMessage());
		this.cause = cause;
	}

	/**
	 * @return Return the cause Throwable, if any. This value is null 
	 * when the JsonException was generated directly rather than 
	 * re-thrown.
	 */
	@Override
	public Throwable getCause() {
		return this.cause;
	}

}
