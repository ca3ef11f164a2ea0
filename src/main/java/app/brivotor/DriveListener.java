/*
 * Callbacks for hearing that drives were attached or removed.
 */
package app.brivotor;

import java.util.EventListener;

public interface DriveListener extends EventListener {
	
	void driveAttached(DriveEvent driveEvent);

	void driveRemoved(DriveEvent driveEvent);
}
