package event;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import com.jidesoft.dialog.JideOptionPane;

import app.device.api.ProductInfo;
import translation.ResourceTranslator;

/**
 * Hands device readings to the registered listeners, and device errors to the user in the main
 * window. Created once by register.
 */
public class EventBus {

	/**
	 * Written only under the class lock in register, while getInstance reads it without that lock.
	 */
	private static EventBus instance = null;

	private final JFrame frame;
	private final ResourceTranslator translation;
	private final List<EventListener> listeners = new ArrayList<EventListener>();

	private EventBus(JFrame frame, ResourceTranslator translation) {
		this.frame = frame;
		this.translation = translation;
	}

	/** Creates the bus for the given main window; later calls keep the first bus. */
	public static synchronized EventBus register(JFrame frame, ResourceTranslator translation) {
		if (instance == null) {
			instance = new EventBus(frame, translation);
		}
		return instance;
	}

	/**
	 * Null until register has run once.
	 */
	public static EventBus getInstance() {
		return instance;
	}

	public synchronized void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public void fireCtcData(ProductInfo ctcData) {
		// The loop runs over a copy taken under the lock, so a listener added during delivery
		// misses this reading and cannot break the iteration.
		for (EventListener listener : listenersCopy()) {
			listener.showCtcData(ctcData);
		}
	}

	/** Shows the translated message of a device error. */
	public void showError(String messageKey) {
		JideOptionPane.showMessageDialog(frame, translation.translate(messageKey), "", JideOptionPane.ERROR_MESSAGE);
	}

	private synchronized List<EventListener> listenersCopy() {
		return new ArrayList<EventListener>(listeners);
	}
}
