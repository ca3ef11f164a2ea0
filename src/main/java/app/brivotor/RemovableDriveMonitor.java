package app.brivotor;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Polls the file system roots every 500 ms and reports drives that appeared or vanished since the
 * previous poll; stop it with requestStop, which ends the loop after the current sleep.
 */
public class RemovableDriveMonitor extends Thread {
	
	private ArrayList knownDrives = new ArrayList();
	FileSystem fileSystem = FileSystems.getDefault();

	private Vector listeners = null;
	private boolean running = false;
	private boolean stopRequested = false;

public RemovableDriveMonitor() {
	super();

	setName(RemovableDriveMonitor.class.getName());
}
    
    /**
     * Polls the root directories and notifies listeners about attached and removed drives.
     */
    public void run() {
	
		running = true;
		ArrayList<Path> attachedDriveList;
		ArrayList<Path> removedDriveList;
		
		do	{
			attachedDriveList = new ArrayList();
			removedDriveList = new ArrayList();
				
			ArrayList tempDriveList = new ArrayList<Path>();
			Iterable<Path> pathes = fileSystem.getRootDirectories();
			for (Path path : pathes) {
				// Roots matching A:\ or B:\ are skipped, so they are never reported as attached or
				// removed.
				if (!Paths.get("A:\\").endsWith(path) && !Paths.get("B:\\").endsWith(path)) { // ignore A: and B:
					// A root that exists but is not ready is left out of this poll, so it counts
					// as removed until it becomes readable again.
					if (Files.exists(path)) { // only if Drive is ready
						tempDriveList.add(path);
					}
				}
			}

  //
  // check for recently attached drives
  //
  for( Path path : (ArrayList<Path>) tempDriveList )  {
    // Paths are compared with equals, so the same root must produce an equal Path on every poll
    // for it to stay known.
    if( knownDrives.contains( path ) == false ) {
      attachedDriveList.add( path );
    }
  }

  //
  // check for recently removed drives
  //
  for( Path path : (ArrayList<Path>) knownDrives )  {
    if( tempDriveList.contains( path ) == false )  {
      removedDriveList.add( path );
    }
  }

  //
  // update drive list
  //
  synchronized( knownDrives )  {
    knownDrives.removeAll( removedDriveList );
    knownDrives.addAll( attachedDriveList );
  }

  //
  // notify in case of attached and removed paths
  //
  if( !removedDriveList.isEmpty() )notifyRemoved( removedDriveList );
  if( !attachedDriveList.isEmpty() ) notifyAttached( attachedDriveList );

  //
  // wait 500 milliseconds before polling again
  //
  try  {
    Thread.sleep( 500 );
  }
  catch( InterruptedException e ) {
    e.printStackTrace();
  }
} while( stopRequested == false );

running = false;
}

  /**
   * The new listener is told about every drive known so far through driveAttached, so it does not have
   * to wait for the next change.
   */
  public synchronized void addListener(DriveListener listener)
  {
      if (listeners == null) {
          listeners = new Vector();
      }

      listeners.addElement(listener);

      // The event wraps the live knownDrives list rather than a copy, so a listener that keeps it
      // will see later updates.
      synchronized (knownDrives) {
          // inform the new listener about the currently known drives
          listener.driveAttached(new DriveEvent(this, knownDrives));
      }
  }

	/**
	 * Removing a listener that was never added does nothing; the empty Vector only keeps listeners
	 * non-null.
	 */
	public synchronized void removeListener(DriveListener listener)
	{
		if (listeners == null)	{
			listeners = new Vector();
		}

		listeners.remove(listener);	
	}


	protected void notifyAttached(ArrayList pathList)
	{
		if (listeners == null || listeners.isEmpty()) {
			return;
		}

		DriveEvent event = new DriveEvent(this, pathList);

		Vector targets;

		synchronized(this)	{
			// Listeners are called on a copy taken under the monitor lock, so a listener may add
			// or remove listeners during the callback.
			targets = (Vector)listeners.clone();
		}

		Iterator e = targets.iterator();

		while (e.hasNext()) {
			DriveListener l = (DriveListener)e.next();			

			l.driveAttached(event);
		}
	}

	protected void notifyRemoved(ArrayList pathList)
	{
		if (listeners == null || listeners.isEmpty())	{
			return;
		}

    DriveEvent event = new DriveEvent(this, pathList);

    Vector targets;

    synchronized (this) {
      targets = (Vector) listeners.clone();
    }

    Iterator e = targets.iterator();

    while (e.hasNext()) {
      DriveListener l = (DriveListener) e.next();

      l.driveRemoved(event);
    }
  }

	public boolean isRunning()	{
		return running;
	}

	public void requestStop()	{
		stopRequested = true;
	}
}
