/*
 * Guards against a second running copy by taking an exclusive, non-blocking OS file lock on a file
 * in the user's home directory. acquire returns the lock to hold while running, and release gives
 * it up. Both report failures as LockException.
 */
package app.filelock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLock {

	private static final String className = AppLock.class.getName();
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * The lock file lives in the user.home directory, or under C: when that property is unset.
	 * Every copy must pass the same fileName to contend for one lock.
	 */
	public FileLock acquire(String fileName) throws LockException {
		logger.entering(className, "createFileLock");
		
		// Windows specific
		String tempFolder = System.getProperty("user.home", "C:");
		
		// Create the file to lock on
		File file = new File(tempFolder + File.separator + fileName);

		try {
			// The file and channel stay open on success, because closing the channel would release
			// the returned lock.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			FileChannel channel = raf.getChannel();

			// Try acquiring the lock on the Channel's entire file
			try {
				// tryLock returns null when another process holds the lock and throws
				// OverlappingFileLockException when this JVM already holds it, so both cases end
				// in LockException.
				FileLock lock = channel.tryLock();
				if (lock == null) {
					throw new LockException("Application Allready Started");
				}

				// Everything is ok
				logger.exiting(className, "createFileLock");
				return lock;

			} catch (IOException e) {
				logger.log(Level.FINE, e.getLocalizedMessage(), e);
				throw new LockException("File common error", e);
			} catch (OverlappingFileLockException e) {
				logger.log(Level.FINE, e.getLocalizedMessage(), e);
				throw new LockException("File common error", e);
			}
		} catch (FileNotFoundException e) {
			logger.log(Level.FINE, e.getLocalizedMessage(), e);
			throw new LockException("File not found", e);
		}

	}

	/**
	 * Releases a lock obtained from {@link #acquire(String)}.
	 */
	public void release(FileLock lock) throws LockException {
		try {
			lock.release();
		} catch (IOException e) {
			throw new LockException("File common error", e);
		}
	}

}
