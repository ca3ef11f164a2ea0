/*
 * Card insertion and removal callbacks; returning true stops delivery to remaining listeners.
 */
package smartcard;

import java.util.EventListener;

public interface CardEventListener extends EventListener
{
    public boolean cardInserted(CardEvent event);
    public boolean cardRemoved(CardEvent event);
}
