/*
 * Checked exception for failures opening the start drive, such as a missing serial or a hardware
 * key that cannot be opened.
 */
package valnovia;

public class ValnoViaException extends Exception {

	private static final long serialVersionUID = -8970845346964563317L;

	public ValnoViaException() {
		super();
	}

	public ValnoViaException(String message, Throwable cause) {
		super(message, cause);
	}

	public ValnoViaException(String message) {
		super(message);
	}

	public ValnoViaException(Throwable cause) {
		super(cause);
	}

}
