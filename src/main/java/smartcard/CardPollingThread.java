/*
 * Watches the card terminals from a background thread and tells registered listeners when cards
 * are inserted or removed. Each pass of run lists terminals with a new card and terminals with a
 * removed card, then fires one event per terminal to a copy of the shared listener list. It then
 * waits up to 500 ms for the next change. A card error pauses the loop and fetches the terminal
 * list again. stopPolling ends the loop once the current wait returns.
 */
package smartcard;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

public class CardPollingThread extends Thread
{
    private final static String className = CardPollingThread.class.getName();
    private final static Logger logger = Logger.getLogger(className);

    private boolean running = true;
    /**
     * Static, so all instances share it; it is created on the first addListener.
     */
    private static Vector listeners = null;

    public static synchronized void addListener(CardEventListener l)
    {
	if (listeners == null)
	    listeners = new Vector();

	listeners.addElement(l);
    }

    public static synchronized void removeListener(CardEventListener l)
    {
	if (listeners != null)
	    listeners.removeElement(l);
    }

    protected synchronized void fireCardInserted(CardTerminal terminal)
    {
	if (listeners == null || listeners.isEmpty())
	    return;

	CardEvent event = new CardEvent(this, terminal);
	Vector targets;

	synchronized (this)
	{
	    // Iterating a copy lets listeners register or unregister during delivery without
	    // disturbing this loop.
	    targets = (Vector)listeners.clone();
	}

	Iterator i = targets.iterator();

	while (i.hasNext())
	{
	    CardEventListener l = (CardEventListener)i.next();

	    // A listener returning true consumes the event, and later listeners are not called.
	    if (l.cardInserted(event))
		return;
	}
    }

    protected synchronized void fireCardRemoved(CardTerminal terminal)
    {
	if (listeners == null || listeners.isEmpty())
	    return;

	CardEvent event = new CardEvent(this, terminal);
	Vector targets;

	synchronized (this)
	{
	    targets = (Vector)listeners.clone();
	}

	Iterator i = targets.iterator();

	while (i.hasNext())
	{
	    CardEventListener l = (CardEventListener)i.next();

	    if (l.cardRemoved(event))
		return;
	}
    }

    public CardPollingThread()
    {
	logger.entering(className, "ControllCardPolling");

	setName("ControllCardPolling - Thread");
	running = true;

	logger.exiting(className, "ControllCardPolling");
    }

    public void run()
    {
	logger.entering(className, "run");

	String lastMessage = "my start error message";

	running = true;

	CardTerminals terminals = null;
	TerminalFactory factory = TerminalFactory.getDefault();
	terminals = factory.terminals();

	// loop starts true, so the first pass reads terminal states before any wait.
	for (boolean loop = true; running; )
	{
	    try
	    {
		if (loop)
		{
		    // process changed terminals

		    List terminalsWithNewCard = terminals.list(CardTerminals.State.CARD_INSERTION);

		    for (Iterator it = terminalsWithNewCard.iterator(); it.hasNext(); )
		    {
			CardTerminal terminal = (CardTerminal)it.next();

			fireCardInserted(terminal);
		    }

		    List terminalsWithNoCard = terminals.list(CardTerminals.State.CARD_REMOVAL);

		    for (Iterator it = terminalsWithNoCard.iterator(); it.hasNext(); )
		    {
			CardTerminal terminal = (CardTerminal)it.next();

			fireCardRemoved(terminal);
		    }
		}

		// Returns false on a 500 ms timeout, so the next pass skips listing and only waits again.
		loop = terminals.waitForChange(500);
	    }
	    catch (Exception ex)
	    {
		if (ex instanceof CardException)
		{
		    // Prints only when the message is null or not a suffix of the previous one, so a
		    // repeating error prints once.
		    if (lastMessage != null && ex.getMessage() != null && !lastMessage.endsWith(ex.getMessage()) || ex.getMessage() == null)
			ex.printStackTrace();

		    lastMessage = ex.getMessage();

		    try
		    {
			Thread.sleep(500);
		    }
		    catch (InterruptedException e)
		    {
			e.printStackTrace();
		    }

		    // After a card error, a fresh terminal list is fetched from the factory before polling
		    // resumes.
		    terminals = factory.terminals();

		    logger.log(Level.FINEST, "Exception catched", ex);
		}
		else
		{
		    ex.printStackTrace();

		    try
		    {
			Thread.sleep(500);
		    }
		    catch (InterruptedException e)
		    {
			e.printStackTrace();
		    }

		}
	    }
	}
    }

    public void stopPolling()
    {
	logger.entering(className, "stop");

	// The loop sees this only after the current waitForChange returns, so stopping can take up to
	// 500 ms.
	running = false;

	logger.exiting(className, "stop");
    }
}
