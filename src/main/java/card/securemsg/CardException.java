/*
 * Checked exception for card transport failures, optionally carrying the card status word that
 * caused it.
 */
package card.securemsg;

/**
 * Transport level related Exception.
 */
public final class CardException extends Exception
{
	private static final long serialVersionUID = -8419462083967916712L;
	
	/**
	 * Stays -1 unless the message-and-status-word constructor sets it.
	 */
	private short statusWord = -1;
	
	public CardException() {
	}

	public CardException(String message, Throwable cause) {
		super(message, cause);
	}

	public CardException(String message) {
		super(message);
	}

	public CardException(String message, short statusWord) {
		super(message);
		this.statusWord = statusWord;
	}

	public CardException(Throwable cause) {
		super(cause);
	}
	
	public short getStatusWord() {
		return statusWord;
	}
}
