/*
 * Connection states reported per database type; copyValues returns a fresh copy of the array.
 */
package sync.storage;

public enum ConnectionStatus {

	OFFLINE,
	OUT_OF_SYNC,
	SCANNING,
	ONLINE;

	static public ConnectionStatus[] copyValues() {
		return values().clone();
	}
}
