/*
 * Provides one-shot gates that let threads wait until a database of a given DbType has been
 * loaded, indexed or synced. Each gate is a CountDownLatch with count 1, so the first mark call
 * for a type releases every current and future waiter, and later marks change nothing. The mark
 * methods switch on the DbType and count down the matching latch, while each await method blocks
 * on one fixed latch. Loaded and indexed gates exist only for archive and download, and synced
 * also covers the SD card; marks for any other type fall into the default case and have no effect.
 */
package app.equipment;

import app.database.DbType;

import java.util.concurrent.CountDownLatch;

public class DbTypeLatches
{
    /**
     * Released by markLoaded, which EquipmentRegistry.migrate calls once that database's equipment
     * table has been registered.
     */
    private CountDownLatch m_archiveLoaded = null;
    private CountDownLatch m_downloadLoaded = null;

    private CountDownLatch m_archiveIndexed = null;
    private CountDownLatch m_downloadIndexed = null;

    private CountDownLatch m_downloadSynced = null;
    private CountDownLatch m_archiveSynced = null;
    private CountDownLatch m_sdCardSynced = null;

    /**
     * Every latch starts at count 1: awaiting before the matching mark blocks, and awaiting after
     * it returns at once.
     */
    public DbTypeLatches()
    {
        m_archiveLoaded = new CountDownLatch(1);
        m_downloadLoaded = new CountDownLatch(1);
        m_archiveIndexed = new CountDownLatch(1);
        m_downloadIndexed = new CountDownLatch(1);
        m_downloadSynced = new CountDownLatch(1);
        m_archiveSynced = new CountDownLatch(1);
        m_sdCardSynced = new CountDownLatch(1);
    }

    /**
     * A repeated mark for the same type leaves the latch at zero and wakes nobody new.
     */
    public void markLoaded(DbType dbTypeId)
    {
        switch(dbTypeId)
        {
            case DB_TYPE_ARCHIVE:
                m_archiveLoaded.countDown();
                break;
            case DB_TYPE_DOWNLOAD:
                m_downloadLoaded.countDown();
                break;
            default:
                break;
        }
    }
    public void awaitArchiveLoaded()
    {
        try
        {
            m_archiveLoaded.await();
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the wait early. The stack trace is printed and the method returns
            // normally, so the caller cannot tell this apart from a completed mark.
            e.printStackTrace();
        }
    }
    public void awaitDownloadLoaded()
    {
        try
        {
            m_downloadLoaded.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    public void markIndexed(DbType dbTypeId)
    {
        switch(dbTypeId)
        {
            case DB_TYPE_ARCHIVE:
                m_archiveIndexed.countDown();
                break;
            case DB_TYPE_DOWNLOAD:
                m_downloadIndexed.countDown();
                break;
            default:
                break;
        }
    }

    public void markSynced(DbType dbTypeId)
    {
        switch(dbTypeId)
        {
            case DB_TYPE_ARCHIVE:
                m_archiveSynced.countDown();
                break;
            case DB_TYPE_DOWNLOAD:
                m_downloadSynced.countDown();
                break;
            // Only the synced gates have an SD card latch.
            case DB_TYPE_SDCARD:
                m_sdCardSynced.countDown();
                break;
            default:
                break;
        }
    }
    public void awaitArchiveIndexed()
    {
        try
        {
            m_archiveIndexed.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    public void awaitDownloadIndexed()
    {
        try
        {
            m_downloadIndexed.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    public void awaitArchiveSynced()
    {
        try
        {
            m_archiveSynced.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    public void awaitDownloadSynced()
    {
        try
        {
            m_downloadSynced.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    public void awaitSdCardSynced()
    {
        try
        {
            m_sdCardSynced.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
