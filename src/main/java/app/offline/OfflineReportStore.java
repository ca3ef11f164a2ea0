/*
 * Keeps reports as strings in a single database table that acts as a queue. enqueue inserts a row,
 * peek reads one DATA value, dequeue deletes by the string's hash code, and count returns the
 * number of rows. The store registers itself as a database module in its constructor, and migrate,
 * given the database connection, creates the table if it is missing and keeps that connection. A
 * semaphore that starts with no permits makes every queue operation wait until migrate has run for
 * the download database. After one release there is a single permit, so only one operation uses
 * the connection at a time.
 */
package app.offline;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Semaphore;

import app.database.DbType;
import valnovia.DatabaseModule;
import valnovia.ValnoViaManager;

public class OfflineReportStore implements DatabaseModule {

    private static final String TABLE_NAME = "TBL_OFFLINE_REPORT_KIPAS";
    private static final long VERSION = 0;
    private static final String INSERT_SQL = "INSERT INTO "
            + TABLE_NAME + " (HASHCODE, SAVED, DATA) " + " VALUES ( ?, ?, ? )";
    private static final String DELETE_SQL = "DELETE FROM " + TABLE_NAME + " WHERE HASHCODE = ?";
    private static final String SELECT_DATA_SQL = "SELECT DATA FROM " + TABLE_NAME;
    private static final String COUNT_SQL = "SELECT COUNT(*) FROM " + TABLE_NAME;

    private Connection connection = null;

    private final Semaphore lock;

    private boolean createTable() throws SQLException {
        String sql;
        boolean result;
        Statement statement;

        // HASHCODE is the key that deleteData matches on, and SAVED is always written as 0 by
        // insertData.
        sql = "CREATE TABLE " + TABLE_NAME + " (HASHCODE INT, SAVED INT, DATA LONG VARCHAR)";
        statement = connection.createStatement();
        // For CREATE TABLE, execute returns false because no result set is produced, so success
        // yields false.
        result = statement.execute(sql);
        statement.close();

        return result;
    }


    private void insertData(final String data) throws SQLException {
        PreparedStatement pstmt = null;

        pstmt = connection.prepareStatement(INSERT_SQL);
        // Equal strings have equal hash codes, so queuing the same report twice gives two rows
        // with the same key.
        pstmt.setInt(1, data.hashCode());
        pstmt.setInt(2, 0);
        pstmt.setString(3, data);
        pstmt.execute();
        pstmt.close();
    }

    private void deleteData(final String data) throws SQLException {
        PreparedStatement pstmt = null;

        pstmt = connection.prepareStatement(DELETE_SQL);
        // Removes every row with a matching HASHCODE, so duplicates of the same text go too, as
        // does any other text that shares the hash code.
        pstmt.setInt(1, data.hashCode());
        pstmt.execute();
        pstmt.close();
    }

    private String readFirstData() throws SQLException {
        String result = null;
        PreparedStatement pstmt = null;

        // With no ORDER BY, the row returned is whichever the database yields first. The result is
        // null when the table is empty.
        pstmt = connection.prepareStatement(SELECT_DATA_SQL);
        ResultSet resultSet = pstmt.executeQuery();
        if (resultSet.next()) {
            result = resultSet.getString("DATA");
        }
        pstmt.close();
        resultSet.close();

        return result;
    }

    public OfflineReportStore() {
        // With zero permits, enqueue, dequeue, peek and count block in acquire until migrate
        // releases.
        this.lock = new Semaphore(0);
        ValnoViaManager.getInstance().addModule(this);
    }

    @Override
    public void migrate(final Connection connection, final long version, final DbType dbTypeId)
            throws SQLException {
        // Only the download database gets this table. Calls for other databases neither keep the
        // connection nor release the semaphore.
        if (dbTypeId != DbType.DB_TYPE_DOWNLOAD) {
            return;
        }
        this.connection = connection;

        String sql = null;
        Statement statement = null;
        ResultSet resultSet = null;

        // Looks the table up by name in the system catalog; no row means the table does not exist
        // yet.
        sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + TABLE_NAME + "'";
        statement = (Statement) connection.createStatement();
        resultSet = statement.executeQuery(sql);
        if (!resultSet.next()) {
            createTable();
        }
        statement.close();
        resultSet.close();

        //nachfolgende methoden duerfen erst ausgefuehrt werden, wenn datenbank migrate() abgeschlossen
        lock.release();
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public long getVersion() {
        return VERSION;
    }

    /**
     * Returns false when the report could not be queued.
     */
    public boolean enqueue(final String data) {
        try {
            // If the wait is interrupted, no permit was taken, so none is released; the interrupt
            // flag is set again for the caller, and the method returns false.
            lock.acquire();
            insertData(data);
            lock.release();
            return true;
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
            e1.printStackTrace();
        }
        return false;
    }

    public void dequeue(final String data) {
        try {
            lock.acquire();
            deleteData(data);
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
            e1.printStackTrace();
        }
    }

    public String peek() {
        String data = null;

        try {
            lock.acquire();
            data = readFirstData();
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
            e1.printStackTrace();
        }

        return data;
    }

    public int count() {
        // Stays -1 when the query fails or the wait is interrupted, so -1 means the count is
        // unknown rather than zero.
        int count = -1;
        try {
            lock.acquire();

            PreparedStatement pstmt = null;

            pstmt = connection.prepareStatement(COUNT_SQL);
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                count = resultSet.getInt(1);
            }
            pstmt.close();
            resultSet.close();

            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
            e1.printStackTrace();
        }

        return count;
    }
}
