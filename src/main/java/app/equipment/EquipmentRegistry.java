/*
 * Keeps an in-memory registry of downloaded equipment files and ties it to the per-database
 * equipment tables and file scanners. migrate registers an EquipmentTable per DbType and releases
 * the loaded latch. A runtime configuration event starts one scanner per configured path and
 * shares the latches with it. createEquipmentInfo records each equipment entry under its
 * upper-cased EUR filename, with the France and Spain filenames as aliases. createEquipmentAt then
 * resolves file names through those aliases to attach files. The list and collect methods walk the
 * registered entries through caller-supplied filters, and the status and sync maps hold per-DbType
 * connection state and sync switches.
 */
package app.equipment;

import app.database.DbType;
import app.settings.BaseConfig;
import app.settings.ComponentEvent;
import app.settings.ComponentId;
import app.settings.ComponentListener;
import app.settings.RuntimeConfig;
import app.storage.DbSyncStorage;
import app.storage.DefaultStorage;
import app.storage.DownloadStorage;
import app.storage.FileScanner;
import app.storage.StorageModule;

import exception.DataException;

import filter.EquipmentFilter;
import filter.FilterParameter;
import filter.SortableFilter;

import container.ContainerInfo;

import sync.storage.ConnectionStatus;
import sync.storage.EquipmentManager;

import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.FileType;
import valrotix.download.FilenameScheme;
import valrotix.download.PdfInfo;
import valrotix.download.VehicleInfo;
import valrotix.download.DriverCardInfo;

import valnovia.DatabaseModule;
import valnovia.ValnoViaManager;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.TreeSet;

public class EquipmentRegistry implements ComponentListener, DatabaseModule, StorageModule
{
    /**
     * DbType to the EquipmentTable created in migrate; saveFile uses the presence of the archive
     * entry to decide whether to import.
     */
    protected TreeMap           m_tablesByType      = null;
    /**
     * DbType to the FileScanner started in onEvent, at most one per type.
     */
    protected TreeMap           m_scannersByType    = null;
    protected TreeMap           m_statusByType      = null;
    protected TreeMap           m_syncByType        = null;
    /**
     * Upper-cased EUR-scheme filename to its FileIndex; this is the only map the list and collect
     * methods iterate.
     */
    protected TreeMap           m_equipmentByKey    = null;
    /**
     * Upper-cased filename in any scheme to the upper-cased EUR key used by m_equipmentByKey; the
     * first mapping for a name is kept.
     */
    protected TreeMap           m_keyAliases        = new TreeMap();
    protected DbTypeLatches     m_latches           = null;

    public EquipmentRegistry()
    {
        // The scanner map and latches must exist before the listener is added, because onEvent
        // reads both.
        m_equipmentByKey = new TreeMap();
        m_tablesByType = new TreeMap();
        m_scannersByType = new TreeMap();
        m_latches = new DbTypeLatches();
        ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).addListener(this);
        m_statusByType = new TreeMap();
        m_syncByType = new TreeMap();
    }

    @Override
    public String getName()
    {
        return EquipmentTable.TABLE_NAME;
    }

    @Override
    public long getVersion()
    {
        return EquipmentTable.VERSION;
    }

    @Override
    public void migrate(Connection dbConnection, long version, DbType dbTypeId) throws SQLException
    {
        // Queries the system catalog for the table and creates it only when no row comes back, so
        // migrating an existing database leaves its data alone.
        EquipmentTable equipmentTBL = new EquipmentTable(dbConnection);
        Statement stmSelect = dbConnection.createStatement();
        ResultSet resultSet = stmSelect.executeQuery(EquipmentTable.TABLE_EXISTS_SQL);
        if (!resultSet.next())
        {
            stmSelect.execute(EquipmentTable.CREATE_TABLE_SQL);
        }
        m_tablesByType.put(dbTypeId, equipmentTBL);
        // Counts down the loaded latch only after the table is in m_tablesByType, so a thread
        // released by awaitArchiveLoaded finds it through getArchive.
        m_latches.markLoaded(dbTypeId);
    }

    @Override
    public synchronized DownloadSet createEquipmentAt(DbType dbTypeId, Path file)
    {
        FileIndex equipment = null;
        String fileName = file.getFileName().toString();
        String addon = "";
        if (fileName.toUpperCase().startsWith("ERR_"))
        {
            // The prefix test is case-insensitive, so both "ERR_" and "err_" are removed before
            // lookup.
            fileName = fileName.substring(4);
        }
        String key1 = fileName.toUpperCase();
        String key2 = (String)m_keyAliases.get(key1);
        if (key2 != null)
        {
            equipment = (FileIndex)m_equipmentByKey.get(key2);
        }
        if (equipment != null)
        {
            equipment.addFile(dbTypeId, file);
        }
        else
        {
            //wenn letzter Unterstrich Russland wird nicht betrachtet
            int index = fileName.lastIndexOf('.');
            // Retry without the last underscore segment of the base name, e.g. "ABC_X.DDD" becomes
            // prefix "ABC", addon "_X", suffix ".DDD" and is looked up again as "ABC.DDD". A name
            // whose only dot is at position 0 skips the retry.
            if (index > 0)
            {
                String prefix = fileName.substring(0,index);
                String suffix = fileName.substring(index);
                index = prefix.lastIndexOf('_');
                if (index != -1)
                {
                    addon = prefix.substring(index);
                    prefix = prefix.substring(0, index);
                }
                // The comparison is case-sensitive on the name as it was before upper-casing.
                if (!addon.equals("_RUS"))
                {
                    fileName = prefix + suffix;
                    key1 = fileName.toUpperCase();
                    key2 = (String) m_keyAliases.get(key1);
                    if (key2 != null)
                    {
                        equipment = (FileIndex) m_equipmentByKey.get(key2);
                    }
                    if (equipment != null)
                    {
                        equipment.addFile(dbTypeId, file);
                    }
                }
            }
        }
        return equipment;
    }

    @Override
    public synchronized DownloadSet createEquipmentInfo(DownloadInfo equipmentInfo)
    {
        FileIndex equipment = new FileIndex(equipmentInfo);
        // The three schemes produce the names under which files of this equipment may arrive; all
        // of them are stored upper-cased.
        String key1 = equipment.getInfo().buildFileName(FilenameScheme.FILENAME_SCHEME_EUR);
        String key2 = equipment.getInfo().buildFileName(FilenameScheme.FILENAME_SCHEME_FRANCE);
        String key3 = equipment.getInfo().buildFileName(FilenameScheme.FILENAME_SCHEME_SPAIN);
        if (!m_equipmentByKey.containsKey(key1.toUpperCase()))
        {
            // every filename scheme resolves to the EUR key
            if (!m_keyAliases.containsKey(key1.toUpperCase()))
            {
                m_keyAliases.put(key1.toUpperCase(), key1.toUpperCase());
            }
            if (!m_keyAliases.containsKey(key2.toUpperCase()))
            {
                m_keyAliases.put(key2.toUpperCase(), key1.toUpperCase());
            }
            if (!m_keyAliases.containsKey(key3.toUpperCase()))
            {
                m_keyAliases.put(key3.toUpperCase(), key1.toUpperCase());
            }
            m_equipmentByKey.put(key1.toUpperCase(), equipment);
        }
        else
        {
            equipment = (FileIndex)m_equipmentByKey.get(key1.toUpperCase());
            // A record id of -1 means no database row is known yet. The existing entry adopts the
            // caller's id only in that case and never overwrites a known one.
            if ((equipment.getInfo().getRecordId() == -1) && (equipmentInfo.getRecordId() != -1))
            {
                equipment.getInfo().setRecordId(equipmentInfo.getRecordId());
            }
        }
        return equipment;
    }

    @Override
    public synchronized DownloadSet loadEquipment(DownloadInfo equipmentInfo)
    {
        FileIndex equipment = new FileIndex(equipmentInfo);
        String key = equipment.getInfo().buildFileName(FilenameScheme.FILENAME_SCHEME_EUR);
        if (m_equipmentByKey.containsKey(key.toUpperCase()))
        {
            equipment = (FileIndex)m_equipmentByKey.get(key.toUpperCase());
        }
        else
        {
            equipment = null;
        }
        return equipment;
    }

    @Override
    public void saveFile(DownloadInfo equipmentInfo, Path file)
    {
        // Importing requires both a migrated archive table and an archive scanner; the scanner
        // exists only after onEvent has seen an archive path.
        if (m_tablesByType.containsKey(DbType.DB_TYPE_ARCHIVE))
        {
            ((FileScanner)m_scannersByType.get(DbType.DB_TYPE_ARCHIVE)).importFile(equipmentInfo, file, true);
        }
    }

    @Override
    public EquipmentTable getArchive(DbType dbTypeId)
    {
        return (EquipmentTable)m_tablesByType.get(dbTypeId);
    }

    /**
     * Returns the day timestamp of each accepted non-empty entry, ordered and de-duplicated by the
     * filter's comparator.
     */
    public synchronized Collection listEquipmentInfos(SortableFilter filter)
    {
        TreeSet ret = new TreeSet(filter.getComparator());
        for (DownloadSet equipment : (Collection<DownloadSet>)m_equipmentByKey.values())
        {
            if (!equipment.isEmpty())
            {
                DownloadInfo eInfo = equipment.getInfo();
                if (filter.accepts(eInfo))
                {
                    ret.add(eInfo.getDayTimestamp());
                }
            }
        }
        return ret;
    }

    public synchronized Collection listEquipmentGroups(EquipmentFilter filter)
    {
        // Entries are grouped by the ContainerInfo they export to. With combined-per-day set,
        // entries that export to equal containers share one EquipmentBuffer, and filter.collect
        // adds each entry to it.
        TreeMap ret = new TreeMap(filter.getComparator());
        ArrayList ret2 = new ArrayList();
        for (DownloadSet equipment : (Collection<DownloadSet>)m_equipmentByKey.values())
        {
            if (!equipment.isEmpty())
            {
                DownloadInfo eInfo = equipment.getInfo();
                if (filter.accepts(eInfo))
                {
                    ContainerInfo cInfo = eInfo.toExport(filter.isCombinedPerDay());
                    if (!ret.containsKey(cInfo))
                    {
                        ret.put(cInfo, new EquipmentBuffer(cInfo));
                    }
                    EquipmentBuffer c = (EquipmentBuffer)ret.get(cInfo);
                    filter.collect(c, equipment);
                }
            }
        }
        // Copies the groups into a list in the comparator's order of containers.
        ret2.addAll(ret.values());
        return ret2;
    }

    public synchronized boolean isActiveEquipment(DownloadInfo equipmentInfo)
    {
        boolean ret = false;
        String key = equipmentInfo.buildFileName(FilenameScheme.FILENAME_SCHEME_EUR).toUpperCase();
        ret = m_equipmentByKey.containsKey(key);
        if (ret)
        {
            ret = !((FileIndex)m_equipmentByKey.get(key)).isEmpty();
        }
        return ret;
    }

    public synchronized void scanWithAll(DownloadInfo equipmentInfo, Path file) throws SQLException
    {
        // Every scanner imports the file before any scanner is told about the equipment, so the
        // second loop runs only after all imports have returned.
        for (FileScanner scanner : (Collection<FileScanner>)m_scannersByType.values())
        {
            scanner.importFile(equipmentInfo, file, true);
        }
        for (FileScanner scanner : (Collection<FileScanner>)m_scannersByType.values())
        {
            scanner.addEquipment(equipmentInfo);
        }
    }

    /**
     * Adds the VIN and VRN of each accepted vehicle or PDF entry. The sets drop duplicates, and
     * the EU and Russia checks run independently, so each enabled region adds its own file types.
     */
    public synchronized void collectVinAndVrn(FilterParameter filter, TreeSet vinList, TreeSet vrnList)
    {
        for (DownloadSet equipment : (Collection<DownloadSet>)m_equipmentByKey.values())
        {
            if (filter.accepts(equipment.getInfo()))
            {
                if (EquipmentManager.isEuSupported())
                {
                    switch (equipment.getInfo().getFileType())
                    {
                        case MASSMEMORY:
                        case SVA_DOWNLOAD:
                        case QUICKCKECK:
                            // Mass-memory, SVA and quick-check types carry VehicleInfo, while the
                            // PDF types carry PdfInfo; the cast follows the file type.
                            vinList.add(((VehicleInfo) equipment.getInfo()).getVin());
                            vrnList.add(((VehicleInfo) equipment.getInfo()).getVrn());
                            break;
                        case DL_CERT_PDF:
                        case REP_PDF:
                        case INSP_PDF:
                        case DL_NON_CERT_PDF:
                            vinList.add(((PdfInfo) equipment.getInfo()).getVin());
                            vrnList.add(((PdfInfo) equipment.getInfo()).getVrn());
                            break;
                        default:
                            break;
                    }
                }
                if (EquipmentManager.isRussiaSupported())
                {
                    switch (equipment.getInfo().getFileType())
                    {
                        case MASSMEMORY_RU:
                        case SVA_DOWNLOAD_RU:
                        case QUICKCKECK_RU:
                            vinList.add(((VehicleInfo) equipment.getInfo()).getVin());
                            vrnList.add(((VehicleInfo) equipment.getInfo()).getVrn());
                            break;
                        case INSP_PDF_RU:
                        case DL_NON_CERT_PDF_RU:
                        case REP_PDF_RU:
                        case DL_CERT_PDF_RU:
                            vinList.add(((PdfInfo) equipment.getInfo()).getVin());
                            vrnList.add(((PdfInfo) equipment.getInfo()).getVrn());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public synchronized void collectCardNumbersAndOwners(FilterParameter filter, TreeSet cardNumberList, TreeSet cardOwnerList)
    {
        for (DownloadSet equipment : (Collection<DownloadSet>)m_equipmentByKey.values())
        {
            if (filter.accepts(equipment.getInfo()))
            {
                if (EquipmentManager.isEuSupported())
                {
                    switch (equipment.getInfo().getFileType())
                    {
                        case DRIVER_CARD:
                        case CONTROL_CARD:
                        case WORKSHOP_CARD:
                        case COMPANY_CARD:
                            cardNumberList.add(((DriverCardInfo) equipment.getInfo()).getCardNumber());
                            // Owners are stored as "Surname, Firstname", so two cards of the same
                            // person add one owner entry.
                            cardOwnerList.add(((DriverCardInfo) equipment.getInfo()).getSureName() + ", " + ((DriverCardInfo) equipment.getInfo()).getFirstName());
                            break;
                        default:
                            break;
                    }
                }
                if (EquipmentManager.isRussiaSupported())
                {
                    switch (equipment.getInfo().getFileType())
                    {
                        case DRIVER_CARD_RU:
                        case CONTROL_CARD_RU:
                        case WORKSHOP_CARD_RU:
                        case COMPANY_CARD_RU:
                            cardNumberList.add(((DriverCardInfo) equipment.getInfo()).getCardNumber());
                            cardOwnerList.add(((DriverCardInfo) equipment.getInfo()).getSureName() + ", " + ((DriverCardInfo) equipment.getInfo()).getFirstName());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public DownloadInfo parseEquipmentInfo(FileType type, Path path, long timestamp) throws DataException
    {
        return FileScanner.parseFile(type, path, timestamp);
    }

    @Override
    public void onEvent(ComponentEvent event)
    {
        if (event.getComponentId() == ComponentId.RUNTIME)
        {
            FileScanner scanner = null;
            Path path = ((BaseConfig)event.getSource()).getPath(RuntimeConfig.ARCHIVE_PATH_KEY);
            if (path != null)
            {
                if (!m_scannersByType.containsKey(DbType.DB_TYPE_ARCHIVE))
                {
                    try
                    {
                        scanner = new DownloadStorage(path, this, DbType.DB_TYPE_ARCHIVE, m_latches);
                        scanner.start();
                        // The scanner is stored only after start returns; if construction or start
                        // throws SQLException the slot stays empty and the next runtime event
                        // tries again.
                        m_scannersByType.put(DbType.DB_TYPE_ARCHIVE, scanner);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            path = ((BaseConfig)event.getSource()).getPath(RuntimeConfig.DOWNLOAD_PATH_KEY);
            if (path != null)
            {
                if (!m_scannersByType.containsKey(DbType.DB_TYPE_DOWNLOAD))
                {
                    try
                    {
                        // The download path gets a DbSyncStorage and the SD card a DefaultStorage,
                        // while the archive uses DownloadStorage, all sharing the same latches.
                        scanner = new DbSyncStorage(path, this, DbType.DB_TYPE_DOWNLOAD, m_latches);
                        scanner.start();
                        m_scannersByType.put(DbType.DB_TYPE_DOWNLOAD, scanner);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            path = ((BaseConfig)event.getSource()).getPath(RuntimeConfig.SDCARD_PATH_KEY);
            if (path != null)
            {
                if (!m_scannersByType.containsKey(DbType.DB_TYPE_SDCARD))
                {
                    try
                    {
                        scanner = new DefaultStorage(path, this, DbType.DB_TYPE_SDCARD, m_latches);
                        scanner.start();
                        m_scannersByType.put(DbType.DB_TYPE_SDCARD, scanner);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void storeData(DbType dbType, ConnectionStatus status)
    {
        m_statusByType.put(dbType, status);
    }


    public ConnectionStatus getStatus(DbType id)
    {
        // A DbType with no stored status reports OFFLINE.
        if (m_statusByType.containsKey(id))
        {
            return (ConnectionStatus)m_statusByType.get(id);
        }
        else
        {
            return ConnectionStatus.OFFLINE;
        }
    }

    @Override
    public void setSyncEnabled(DbType dbType, boolean sync)
    {
        m_syncByType.put(dbType, sync);
    }

    @Override
    public boolean isSyncEnabled(DbType dbType)
    {
        Boolean b = (Boolean)m_syncByType.get(dbType);
        // A DbType never set through setSyncEnabled counts as disabled.
        if (b == null)
            b = false;
        return b;
    }

    public boolean isAnySyncing()
    {
        boolean ret = false;
        for (Boolean b : (Collection<Boolean>)m_syncByType.values())
        {
            ret = ret || b;
        }
        return ret;
    }
}
