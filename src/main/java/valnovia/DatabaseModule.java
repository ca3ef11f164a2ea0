/*
 * Database module contract: a name, a version, and a migrate step on a JDBC connection.
 */
package valnovia;

import app.database.DbType;

import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseModule {

	String getName();
	long getVersion();

	void migrate(Connection connection, long version, DbType dbType) throws SQLException;

}
