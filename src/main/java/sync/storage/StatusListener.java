/*
 * Receives the new connection status of a database type when the poller sees it change.
 */
package sync.storage;

import app.database.DbType;

import java.util.EventListener;

public interface StatusListener extends EventListener {
	
	public void onStatusChanged(DbType dbType, ConnectionStatus status);
	
}
