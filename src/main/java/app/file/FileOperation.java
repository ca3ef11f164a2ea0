/*
 * Base for card steps; each subclass runs one command sequence in execute through the given
 * CardInterface.
 */
package app.file;

import app.reader.CardInterface;
import card.securemsg.CardException;
import card.securemsg.PinException;

public abstract class FileOperation {
	public abstract void execute(CardInterface dataIf) throws CardException, PinException;
}
