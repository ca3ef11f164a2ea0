/*
 * Callbacks LicenseCard makes when it marks the card present or removed.
 */
package license;

import java.util.EventListener;

public interface CardStateListener extends EventListener {
	public void cardInserted();
	public void cardRemoved();
}
