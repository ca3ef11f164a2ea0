/*
 * Card services for file operations: file lookup, the command channel and reader, state reports,
 * decoded file handling, factors, and output writes.
 */
package app.reader;

public interface CardInterface {

	public CardFile getFile(int fileId);
	public ApduCommand getApdu();
	public CardReader getCard();
	public void showState(String text, ReaderState readerState);
	public void handleFile(int fileId, byte[] file);
	public int getFactor(int factorId);
	public void writeFile(byte[] data);
	public void writeFileAt(byte[] data, int pos);
}
