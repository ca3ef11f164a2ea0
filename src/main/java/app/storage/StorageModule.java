/*
 * Storage services shared by the FileScanner variants: creating and loading DownloadSets,
 * per-DbType archive tables, saving files and data, and a per-type sync switch.
 */
package app.storage;

import app.database.DbType;
import app.equipment.EquipmentTable;
import sync.storage.ConnectionStatus;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;

import java.nio.file.Path;

public interface StorageModule {
	public DownloadSet createEquipmentInfo(DownloadInfo downloadInfo);
	public DownloadSet createEquipmentAt(DbType dbID, Path path);
	public EquipmentTable getArchive(DbType dbID);
	public void saveFile(DownloadInfo info, Path path);
	public void storeData(DbType dbID, ConnectionStatus status);
	/**
	 * DbSyncStorage toggles this after each sync according to the unsynced count.
	 */
	public void setSyncEnabled(DbType dbID, boolean state);
	public boolean isSyncEnabled(DbType dbID);

	public DownloadSet loadEquipment(DownloadInfo info);
}
