/*
 * Keeps a table, inside one database connection, of module names and the schema version last
 * applied for each. The constructor creates the table when the system catalog lacks it, so the
 * other methods assume it exists. getVersion reports -1 for an unknown name, and callers use that
 * to choose between insertVersion and updateVersion.
 */
package app.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class VersionTable
{

	private static final String SELECT_TABLE_ID_SQL = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = 'TBL_VERSION'";
	private static final String CREATE_TABLE_SQL = "CREATE TABLE TBL_VERSION ( "
		+ "NAME VARCHAR(40) NOT NULL PRIMARY KEY, "
		+ "VERSION BIGINT "
		+ ")";
	private static final String UPDATE_VERSION_SQL = "UPDATE TBL_VERSION SET VERSION = ? "
		+ " WHERE NAME = ?";
	private static final String INSERT_VERSION_SQL = "INSERT INTO TBL_VERSION ( NAME, VERSION ) VALUES ( ?, ? )";
	private static final String DELETE_VERSION_SQL = "delete from TBL_VERSION WHERE NAME=?";
	private static final String SELECT_VERSION_SQL = "SELECT VERSION FROM TBL_VERSION WHERE NAME=?";

	private Connection connection;	
	
	public VersionTable( Connection dbConnection ) throws SQLException
	{
		Statement stmSelect = dbConnection.createStatement();
		// Derby stores unquoted identifiers in upper case, so the table is looked up as
		// TBL_VERSION.
		ResultSet resultSet = stmSelect.executeQuery(SELECT_TABLE_ID_SQL);
		if ( !resultSet.next() ) {
			stmSelect.execute(CREATE_TABLE_SQL);
		}
		connection = dbConnection;	
	}
	
	
	
	public long getVersion( String name ) throws SQLException {
		// -1 stays when no row matches; NAME is the primary key, so at most one row returns.
		long ret = -1;		
		final PreparedStatement stmSelect = connection.prepareStatement( SELECT_VERSION_SQL );
		stmSelect.setString( 1, name );
		final ResultSet  resultSet = stmSelect.executeQuery();
		while( resultSet.next() ) {
		    // A SQL NULL in VERSION reads as 0.
		    ret = resultSet.getLong( "VERSION" );
		}
		return ret;
	}
	
	
	
	/**
	 * A name already present violates the primary key and throws SQLException.
	 */
	public void insertVersion( String name, long version ) throws SQLException {
		final PreparedStatement pstmt = connection.prepareStatement( INSERT_VERSION_SQL );
		pstmt.setString( 1, name);
		pstmt.setLong(   2, version );
	    pstmt.executeUpdate();
	}
	
	
	
	/**
	 * A name with no row updates nothing and raises no error.
	 */
	public void updateVersion( String name, long version ) throws SQLException {
		final PreparedStatement pstmt = connection.prepareStatement( UPDATE_VERSION_SQL );
		pstmt.setLong(   1, version );
		pstmt.setString( 2, name);
	    pstmt.executeUpdate();
	}

	
	
	public void deleteVersion( String name ) throws SQLException {
		final PreparedStatement pstmt = connection.prepareStatement( DELETE_VERSION_SQL );
		pstmt.setString( 1, name );
	    pstmt.executeUpdate();
	}
	
	
}
