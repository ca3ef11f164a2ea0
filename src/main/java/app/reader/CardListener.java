/*
 * Reader listener that also decides which card types are supported and receives state text and
 * file bytes: whole, at an offset, or tagged with a string.
 */
package app.reader;

import smartcard.ReaderListener;

public interface CardListener extends ReaderListener {

	public boolean isCardTypeSupported(CardType type);
	public void onState(String text, ReaderState readerState);
	public void onFileRead(int fileId, byte[] file);
	public void onFileReadAt(int fileId, byte[] file, int pos);
	public void onFileReadAs(int fileId, byte[] file, String as);
}
