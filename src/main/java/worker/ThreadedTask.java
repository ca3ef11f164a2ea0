package worker;

import javax.swing.SwingUtilities;

/**
 * This simple class lets a program use a thread to perform a time-consuming
 * task.
 * 
 */
public abstract class ThreadedTask {
	/**
	 * Class to maintain reference to current thread. To stop a thread, we just
	 * set this to null.
	 */
	private static class ThreadHolder {
		private Thread thread;

		ThreadHolder(Thread t) {
			thread = t;
		}

		synchronized Thread getThread() {
			return thread;
		}

		synchronized void clear() {
			thread = null;
		}
	}

	private ThreadHolder threadHolder;

	private Object result; // The return value of construct.
	private int priority = 5;

	/**
	 * Constructor
	 */
	public ThreadedTask() {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};

		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					setResult(construct());
				} finally {
					// Clearing in finally means get() stops waiting even when construct throws;
					// get() then returns whatever result was stored before, possibly null.
					threadHolder.clear();
				}

				// finished runs on the event dispatch thread only after construct returned
				// normally; an exception from construct skips it.
				SwingUtilities.invokeLater(doFinished);
			}
		};

		// The thread is created here but started only by start(), so setPriority can still take
		// effect beforehand.
		Thread t = new Thread(doConstruct);
		threadHolder = new ThreadHolder(t);
	}

	/**
	 * Return the value stored by the construct method, or null if no value
	 * has been stored yet.
	 * 
	 * @return the value created by the construct method
	 */
	protected synchronized Object getResult() {
		return result;
	}

	/**
	 * Set the result.
	 * 
	 * @param x
	 *            the result
	 */
	private synchronized void setResult(Object x) {
		result = x;
	}

	/**
	 * Compute the value to be returned by the <code>get</code> method.
	 * 
	 * @return Object for the return value
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatching thread (not on the worker thread) after
	 * the <code>construct</code> method has returned.
	 */
	public void finished() {
	}

	/**
	 * Cancel the thread by interrupting it and clearing its reference.
	 */
	public void cancel() {
		Thread t = threadHolder.getThread();

		if (t != null) {
			t.interrupt();
		}

		// After clearing, start() does nothing, and get() returns the current result at once
		// instead of joining.
		threadHolder.clear();
	}

	/**
	 * Return the value created by the <code>construct</code> method. Returns
	 * null if the current thread was interrupted while waiting for the
	 * constructing thread.
	 * 
	 * @return the value created by the <code>construct</code> method
	 */
	public Object get() {
		// Loops because the holder may still show the thread for a moment after join returns; once
		// it is cleared the stored result is returned.
		while (true) {
			Thread t = threadHolder.getThread();
			if (t == null) {
				return getResult();
			}
			try {
				t.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag so callers can still see the interruption after null
				// is returned.
				Thread.currentThread().interrupt(); // propagate
				return null;
			}
		}
	}

	/**
	 * Start the thread that calls the <code>construct</code> method.
	 */
	public void start() {
		// Calling start after the task finished or was cancelled finds no thread and is a no-op.
		Thread t = threadHolder.getThread();
		if (t != null) {
			t.setPriority(priority);
			t.start();
		}
	}

	/**
	 * Define the priority of the background task. If you change the priority
	 * while the task is running, it has no influence on the current execution.
	 * 
	 * @param priority
	 *            Priority of the background task
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
}
