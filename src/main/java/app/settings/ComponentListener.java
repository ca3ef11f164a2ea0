/*
 * Callback that BaseConfig.notifyListeners invokes with a ComponentEvent.
 */
package app.settings;

import java.util.EventListener;

public interface ComponentListener extends EventListener {
	public void onEvent( ComponentEvent event );
}
