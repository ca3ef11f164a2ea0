/*
 * Static facade over one EquipmentRegistry, which init creates and registers with the module
 * listener. Most methods check for a null registry and fall back to an empty collection, OFFLINE,
 * false or null, so calls made before init do nothing. The two collect methods call the registry
 * directly, so init must run before them. Imported files reach storage in two ways. saveEquipment
 * and createEquipment go through storeEquipment, which deletes files of a loaded set when replace
 * is set and then scans. createEquipmentChecked goes through replaceEquipmentEntry, which looks up
 * matching container groups and refuses duplicates unless replace is set.
 */
package sync.storage;

import app.database.DbType;
import app.database.ModuleListener;
import app.equipment.EquipmentRegistry;
import app.settings.ComponentId;
import app.settings.Configuration;
import container.ContainerInfo;
import container.ContainerRecord;
import exception.DataException;
import filter.CombinedContainerFilter;
import filter.EquipmentFilter;
import filter.FilterParameter;
import filter.SortableFilter;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.FileType;
import valrotix.download.FilenameScheme;
import valnovia.ValnoViaManager;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class EquipmentManager {

	/**
	 * These defaults are never reported until init has run, because the support getters return
	 * false while the registry is null.
	 */
	private static boolean supportsEU = true;
	private static boolean supportsRUS = false;
	private static EquipmentRegistry registry;

	/**
	 * Each call replaces the shared registry and registers the new one with the listener.
	 */
	public static void init(ModuleListener add, boolean supportEU, boolean supportRUS) {
		supportsEU = supportEU;
		supportsRUS = supportRUS;
		registry = new EquipmentRegistry();
		add.addModule(registry);
	}

	/**
	 * Without a registry the caller gets an empty HashSet rather than null.
	 */
	public static Collection findEquipment(SortableFilter filter) {
		Collection ret = new HashSet();

		if (registry != null) {
			ret = registry.listEquipmentInfos(filter);
		}

		return ret;
	}

	public static Collection findEntries(EquipmentFilter filter) {
		Collection ret = new ArrayList();

		if (registry != null) {
			ret = registry.listEquipmentGroups(filter);
		}

		return ret;
	}

	/**
	 * Returns whether the equipment was already active, not whether anything was stored. For
	 * example, exists true with replace false stores nothing and still returns true.
	 */
	public static boolean saveEquipment(DownloadInfo equipmentInfo, Path path, boolean replace) throws SQLException, DataException {
		boolean exists = false;

		if (registry != null) {

			exists = registry.isActiveEquipment(equipmentInfo);

			if (!exists || replace) {
				storeEquipment(equipmentInfo, path, replace);
			}
		}

		return exists;
	}

	/**
	 * Parses the file into a DownloadInfo and stores it without a duplicate check; returns null
	 * when there is no registry.
	 */
	public static DownloadInfo createEquipment(FileType type, Path path, long timestamp, boolean replace) throws DataException, SQLException {
		DownloadInfo equipmentInfo = null;
		if (registry != null) {
			equipmentInfo = registry.parseEquipmentInfo(type, path, timestamp);

			storeEquipment(equipmentInfo, path, replace);
		}

		return equipmentInfo;
	}

	private static void storeEquipment(DownloadInfo equipmentInfo, Path path, boolean replace) throws DataException, SQLException {

		if (registry != null) {
			DownloadSet equipment = registry.loadEquipment(equipmentInfo);
			// Files are deleted only when a stored set was found and replace is requested. The
			// scan below runs in both cases.
			if (equipment != null && replace) {
				
				equipment.deleteFiles();
			}
			
			registry.scanWithAll(equipmentInfo, path);
		}
	}

	/**
	 * Unlike createEquipment, this path searches existing container groups first and can reject
	 * the entry.
	 */
	public static DownloadInfo createEquipmentChecked(FileType type, Path path, long timestamp, boolean replace) throws DataException, SQLException {
		
		DownloadInfo equipmentInfo = null;
		
		if (registry != null) {
			equipmentInfo = registry.parseEquipmentInfo(type, path, timestamp);
			replaceEquipmentEntry(equipmentInfo, path, replace);
		}

		return equipmentInfo;
	}

	private static void replaceEquipmentEntry(DownloadInfo equipmentInfo, Path path, boolean replace) throws DataException, SQLException {

		if (registry != null) {
			// The parsed equipment is turned into container info, which serves as the filter for
			// finding groups that already hold it.
			ContainerInfo containerInfo = equipmentInfo.toExport(true);
			Collection collection = registry.listEquipmentGroups(new CombinedContainerFilter(containerInfo, true));
			if (collection.isEmpty()) {
				
				registry.scanWithAll(equipmentInfo, path);
			}
			else {
				// The exception is raised before any file is deleted, so a refused duplicate
				// leaves stored data untouched.
				if (!replace) {
					throw new DataException("Entry already exist");
				}
				for (Iterator i = collection.iterator(); i.hasNext();) {
					ContainerRecord container = (ContainerRecord) i.next();

					for (Iterator j = container.getEquipments().iterator(); j.hasNext();) {

						DownloadSet equipment = (DownloadSet) j.next();

						// Only non-empty sets have their files deleted; every matching container
						// is visited.
						if (!equipment.isEmpty()) {
							equipment.deleteFiles();
						}
					}
				}
				// Rescans once after the files of all matching sets are gone.
				registry.scanWithAll(equipmentInfo, path);
			}
		}
	}

	public static void collectCards(FilterParameter filter, TreeSet cardNumberList, TreeSet cardOwnerList) {
		registry.collectCardNumbersAndOwners(filter, cardNumberList, cardOwnerList);
	}

	public static void collectVehicles(FilterParameter filter, TreeSet vinList, TreeSet vrnList) {
		registry.collectVinAndVrn(filter, vinList, vrnList);
	}

	public static ConnectionStatus getStatus(DbType id) {

		if (registry != null) {
			return registry.getStatus(id);
		}
		// With no registry every database type reads as OFFLINE.
		return ConnectionStatus.OFFLINE;
	}

	public static boolean isConnected() {

		if (registry != null) {
			// True when the registry reports any syncing at all, regardless of database type.
			return registry.isAnySyncing();
		}
		return false;
	}

	/**
	 * Loaded lazily from the DOWNLOAD store on the first getFilenameScheme call and then reused.
	 */
	private static Configuration settings = null;

	public static FilenameScheme getFilenameScheme() {
		if (settings == null) {
			settings = ValnoViaManager.getInstance().getStore(ComponentId.DOWNLOAD);
		}
		// The map is rebuilt on each call. The "namingconvention" setting selects a scheme by key,
		// so "FR" yields the France scheme and an unlisted value yields null.
		HashMap filenameScheme = new HashMap();

		filenameScheme.put("EUR", FilenameScheme.FILENAME_SCHEME_EUR);
		filenameScheme.put("FR", FilenameScheme.FILENAME_SCHEME_FRANCE);
		filenameScheme.put("E", FilenameScheme.FILENAME_SCHEME_SPAIN);

		String namingConvention = settings.awaitString("namingconvention");
		FilenameScheme result = (FilenameScheme) filenameScheme.get(namingConvention);
		return result;
	}

	public static boolean isRussiaSupported() {

		// Support flags are only reported once a registry exists.
		if (registry == null) {
			return false;
		}

		return supportsRUS;
	}

	public static boolean isEuSupported() {

		if (registry == null) {
			return false;
		}

		return supportsEU;
	}
}
