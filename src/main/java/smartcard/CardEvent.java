/*
 * Carries the card terminal where a card was inserted or removed, together with the object that
 * fired the event.
 */
package smartcard;

import java.util.EventObject;

import javax.smartcardio.CardTerminal;

public class CardEvent extends EventObject
{
    private static final long serialVersionUID = 1877166709200136424L;
    private CardTerminal terminal;

    public CardEvent(Object source, CardTerminal terminal)
    {
	super(source);
	this.terminal = terminal;
    }

    public CardTerminal getTerminal()
    {
	return terminal;
    }
}
