/*
 * Supplies a PIN for a reader and is notified of PIN prompts with a retry count.
 */
package app.reader;

public interface PinListener {
	
	public char[] getPin(final CardReader reader);
	public void onPinRequest(final String text, final short retries);
}
