/*
 * FileScanner variant that keeps persistence on and writes sync progress to the archive of its own
 * dbType. Each synced equipment has its record's sync value set, and when syncing finishes the
 * type's sync switch stays on only while unsynced rows remain.
 */
package app.storage;

import app.database.DbType;
import app.equipment.DbTypeLatches;
import valrotix.download.DownloadSet;

import java.nio.file.Path;
import java.sql.SQLException;

public class DbSyncStorage extends FileScanner {

	public DbSyncStorage(Path basePath, StorageModule storageModul, DbType dbTypeID, DbTypeLatches syncArchive) throws SQLException {
		super(basePath, storageModul, dbTypeID, syncArchive);
	}

	@Override
	protected void removeStoredEquipment() throws SQLException {
		super.removeStoredEquipment();
	}
	
	@Override
	protected void onEquipmentSynced(DownloadSet equipment, int synced) {
		try {
			storage.getArchive(dbType).updateSync(equipment.getInfo().getRecordId(), synced);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean isPersistEnabled() {		
		return true;
	}

	@Override
	protected void onSyncFinished() {		
		try {
			// For example, 3 unsynced rows keep syncing enabled, while 0 turns it off.
			int count = storage.getArchive(dbType).countUnsynced();
			storage.setSyncEnabled(dbType, count > 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
