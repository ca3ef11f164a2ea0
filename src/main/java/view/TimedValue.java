/*
 * Read-only pairing of a timestamp with an index.
 */
package view;

public interface TimedValue {
	long getTimestamp();
	int getIndex();
}
