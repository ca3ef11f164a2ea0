/*
 * FileScanner variant whose removal step only waits on syncArchive.awaitDownloadIndexed, without
 * calling the inherited removal, and whose database reconcile step does nothing.
 */
package app.storage;

import app.database.DbType;
import app.equipment.DbTypeLatches;

import java.nio.file.Path;
import java.sql.SQLException;

public class DefaultStorage extends FileScanner {
	public DefaultStorage(Path basePath, StorageModule storageModul, DbType dbTypeID, DbTypeLatches syncArchive) throws SQLException {
		super(basePath, storageModul, dbTypeID, syncArchive);
	}

	@Override
	protected void removeStoredEquipment() throws SQLException {
		syncArchive.awaitDownloadIndexed();
	}

	@Override
	protected void reconcileDatabase() throws SQLException {		
	}
}
