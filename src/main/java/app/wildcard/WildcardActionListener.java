/*
 * Callback for action events that wildcard panels pass on to listeners.
 */
package app.wildcard;

import java.awt.event.ActionEvent;
import java.util.EventListener;

public interface WildcardActionListener extends EventListener
{
    public void actionPerformed(ActionEvent e);
}
