/*
 * Checked exception for a card-reported PIN error carrying its status word; the no-argument
 * constructor leaves the word at -1.
 */
package card.securemsg;

/**
 * PIN verification error reported by the card.
 */
public final class PinException extends Exception
{
	private static final long serialVersionUID = -8419462083967916712L;
	
	private short statusWord = -1;

	public PinException() {
	}

	public PinException(String message, short statusWord) {
		super(message);
		this.statusWord = statusWord;
	}
	
	public short getStatusWord() {
		return statusWord;
	}
}
