/*
 * FileScanner variant with no pending-sync step; saveDownload sets the sync value to 1 in the
 * download archive for equipment holding a download entry.
 */
package app.storage;

import app.database.DbType;
import app.equipment.DbTypeLatches;
import valrotix.download.DownloadSet;

import java.nio.file.Path;
import java.sql.SQLException;

public class DownloadStorage extends FileScanner {

	public DownloadStorage(Path basePath, StorageModule storageModul, DbType dbTypeID, DbTypeLatches syncArchive) throws SQLException {
		super(basePath, storageModul, dbTypeID, syncArchive);
	}

	protected void saveDownload(DownloadSet equipment) {
		// Equipment without a DB_TYPE_DOWNLOAD entry is left untouched.
		if(equipment.contains(DbType.DB_TYPE_DOWNLOAD)) {
			try {
				storage.getArchive(DbType.DB_TYPE_DOWNLOAD)
						.updateSync(equipment.getInfo().getRecordId(), 1);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void syncPendingEquipment() {
	}
}
