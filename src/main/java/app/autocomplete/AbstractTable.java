package app.autocomplete;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Semaphore;

import app.database.DbType;
import valnovia.DatabaseModule;
import valnovia.ValnoViaManager;

/**
 * Base of a single table in the download database. The table registers itself with the key
 * manager; migrate() adopts the download connection, creates the table when the catalog lacks it
 * and then opens access. Queries run under the semaphore (also named lock), which starts without
 * permits, so they wait until migrate() has run.
 */
public abstract class AbstractTable implements DatabaseModule {

	private final String tableName;
	protected Connection connection = null;
	/**
	 * A query that acquires waits until migrate has released a permit.
	 */
	protected final Semaphore semaphore = new Semaphore(0);
	protected final Semaphore lock = semaphore;

	protected AbstractTable(String tableName) {
		this.tableName = tableName;
		ValnoViaManager.getInstance().addModule(this);
	}

	@Override
	public String getName() {
		return getTableName();
	}

	public String getTableName() {
		return tableName;
	}

	protected abstract boolean createTable() throws SQLException;

	/**
	 * Only a DB_TYPE_DOWNLOAD connection is adopted; other types leave the table locked.
	 */
	@Override
	public void migrate(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
		// Other database types return without releasing, so queries on this table keep waiting.
		if (dbTypeId != DbType.DB_TYPE_DOWNLOAD) {
			return;
		}
		try {
			connection = dbConnection;
			// The catalog lookup compares the name exactly, with case counting.
			PreparedStatement statement = connection.prepareStatement("SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = ?");
			statement.setString(1, getTableName());
			ResultSet resultSet = statement.executeQuery();
			if (!resultSet.next()) {
				createTable();
			}
			statement.close();
		} finally {
			// The permit is released even when the lookup or creation fails. Each download-type
			// call adds one permit.
			semaphore.release();
		}
	}
}
