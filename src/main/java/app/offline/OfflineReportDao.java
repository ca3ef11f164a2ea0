/*
 * Stores offline inspection reports as text keyed by VIN in one database table, and answers
 * lookups by VIN, by seal number inside the stored text, and by count. The instance registers
 * itself with ValnoViaManager as a database module. For the download database, migrate stores the
 * connection, creates the table if the catalog lacks it and releases a semaphore permit. Every
 * report method first acquires that permit, so it blocks until migrate has run, and only one
 * statement runs at a time. Failures are printed and returned as null, false or -1 instead of
 * being thrown.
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

public class OfflineReportDao implements DatabaseModule
{
	private static final String TABLE_NAME = "TBL_OFFLINE_REPORT";
	private static final long VERSION = 0;
	
	private static final String SQL_INSERT =
			"INSERT INTO " + TABLE_NAME + " (VIN, DATA) " +
			" VALUES ( ?, ? )";
	
	private static final String SQL_DELETE =
			"DELETE FROM " + TABLE_NAME + " WHERE VIN = ? ";
	
	private static final String SQL_UPDATE =
			"UPDATE " + TABLE_NAME + " SET DATA = ? WHERE VIN = ? ";
	
	private static final String SQL_SELECT_ALL =
			"SELECT DATA FROM " + TABLE_NAME;
	
	private static final String SQL_SELECT_BY_VIN =
			"SELECT DATA FROM " + TABLE_NAME + " WHERE VIN = ? ";
	
	private static final String SQL_SELECT_BY_SEAL =
			"SELECT * FROM " + TABLE_NAME + " WHERE DATA LIKE ?";
	
	private static final String SQL_COUNT =
			"SELECT COUNT(*) FROM " + TABLE_NAME;
	
	/**
	 * Starts with no permits, so report methods wait until migrate releases one; after that it
	 * gives mutual exclusion around the shared connection.
	 */
	private final Semaphore lock;
	/**
	 * Set only by migrate; every row method uses it and assumes it has been set.
	 */
	private Connection connection = null;
	
	/**
	 * Returns the flag from Statement.execute, which is false for DDL that yields no result set;
	 * migrate ignores it.
	 */
	private boolean createTable() throws SQLException
	{
		boolean result = false;
		// VIN is the primary key, so saving a second report for the same VIN fails with an
		// SQLException, which saveReport prints before it returns false.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" +
				"VIN VARCHAR(25) NOT NULL, " +
				"DATA LONG VARCHAR, " +
				"PRIMARY KEY (VIN)" + 
				")";
		
		Statement statement = connection.createStatement();
		result = statement.execute(sql);
		statement.close();
		
		return result;
	}
	
	/**
	 * Called only by saveReport, which holds the permit around it.
	 */
	private void insertRow(String vin, String data) throws SQLException
	{
		PreparedStatement pstmt = null;
		pstmt = connection.prepareStatement(SQL_INSERT);
		pstmt.setString(1, vin);
		pstmt.setString(2, data);
		pstmt.execute();
		pstmt.close();
	}

	private void deleteRow(String vin) throws SQLException
	{
		PreparedStatement pstmt = null;
		pstmt = connection.prepareStatement(SQL_DELETE);
		pstmt.setString(1, vin);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * The binding order differs from the insert: DATA is parameter 1 and VIN is parameter 2. An
	 * unknown VIN updates no rows and raises no error.
	 */
	private void updateRow(String vin, String data) throws SQLException
	{
		PreparedStatement pstmt = null;
		pstmt = connection.prepareStatement(SQL_UPDATE);
		pstmt.setString(1, data);
		pstmt.setString(2, vin);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * Returns DATA from the first row the query yields, or null if the table is empty; with no
	 * ORDER BY, the database decides which row comes first.
	 */
	private String selectAnyData() throws SQLException
	{
		String result = null;
		PreparedStatement pstmt = null;
		pstmt = connection.prepareStatement(SQL_SELECT_ALL);
		ResultSet resultSet = pstmt.executeQuery();
		
		while(resultSet.next())
		{
			result = resultSet.getString("DATA");
			break; // return first Datarow
		}
		
		pstmt.close();
		resultSet.close();
		
		return result;
	}
	
	/**
	 * VIN is the primary key, so at most one row matches; null means either no row or a row whose
	 * DATA is NULL.
	 */
	private String selectData(String vin) throws SQLException
	{
		String result = null;
		PreparedStatement pstmt = null;
		pstmt = connection.prepareStatement(SQL_SELECT_BY_VIN);
		pstmt.setString(1, vin);		
		ResultSet resultSet = pstmt.executeQuery();
		
		if(resultSet.next())
		{
			result = resultSet.getString("DATA");
		}
		
		pstmt.close();
		resultSet.close();
		
		return result;
	}
	
	
	/**
	 * Looks for the seal number as text inside the stored JSON, because it has no column of its
	 * own.
	 */
	private boolean selectBySeal(String seal) throws SQLException
	{
		String result = null;
		PreparedStatement pstmt = null;
		pstmt = connection.prepareStatement(SQL_SELECT_BY_SEAL);
		// For seal 4711 the pattern is %"sealno":"4711"%, which matches only stored text with
		// exactly that key and value spelling, with no space around the colon.
		pstmt.setString(1, "%\"sealno\":\""+ seal +"\"%");
		ResultSet resultSet = pstmt.executeQuery();
		
		if(resultSet.next())
		{
			result = resultSet.getString("DATA");
		}
				
		pstmt.close();
		resultSet.close();
		
		// A matching row whose DATA is NULL or empty counts as no match.
		return result != null && result.length() > 0;
	}
	
	/**
	 * Package-private. It registers this module with ValnoViaManager; report methods stay blocked
	 * on the zero-permit semaphore until migrate releases it.
	 */
	OfflineReportDao()
	{		
		this.lock = new Semaphore(0);
		ValnoViaManager.getInstance().addModule(this);
	}
	
	/* (non-Javadoc)
	 * @see valnovia.DatabaseModule#migrate(java.sql.Connection, long, app.database.DbType)
	 */
	@Override
	public void migrate(Connection dbConnection, long version, DbType dbTypeId) throws SQLException
	{
		// Any other database type is skipped, which leaves the connection unset and the semaphore
		// without a permit.
		if(dbTypeId != DbType.DB_TYPE_DOWNLOAD)
			return;
		
		this.connection = dbConnection;
		
		// An empty result from this catalog query means the table does not exist yet.
		String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '"+ TABLE_NAME +"'"; 
		Statement statement = null;
		try
		{
			statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(sql);
			
			if(!resultSet.next())
			{
				createTable();
			}
			
			resultSet.close();
			System.out.println("Init database table " + TABLE_NAME);
		}
		finally
		{
			if(statement != null)
				statement.close();
			// Released in finally so that waiting callers get through even if the catalog query or
			// the table creation throws.
			lock.release();
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see valnovia.DatabaseModule#getName()
	 */
	@Override
	public String getName()
	{
		return TABLE_NAME;
	}
	
	/* (non-Javadoc)
	 * @see valnovia.DatabaseModule#getVersion()
	 */
	@Override
	public long getVersion()
	{
		return VERSION;
	}
	
	/**
	 * Returns true once the insert succeeds; on SQLException it gives the permit back and returns
	 * false. If interrupted while waiting, no permit was taken, so none is released.
	 */
	public boolean saveReport(String vin, String data)
	{
		try
		{
			this.lock.acquire();
			this.insertRow(vin, data);
			System.out.println("Insert Inspcetion to table " + TABLE_NAME);
			this.lock.release();
			return true;
		}
		catch (SQLException e)
		{
			lock.release();
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true even when no row has this VIN, because the update count is not checked.
	 */
	public boolean updateReport(String vin, String data)
	{
		try
		{
			this.lock.acquire();
			this.updateRow(vin, data);
			System.out.println("Update Inspcetion from table " + TABLE_NAME);
			this.lock.release();
			return true;
		}
		catch (SQLException e)
		{
			lock.release();
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Deleting an unknown VIN is not an error, and nothing reports whether a row was removed.
	 */
	public void removeReport(String vin)
	{
		try
		{
			this.lock.acquire();
			this.deleteRow(vin);
			System.out.println("Remove Inspcetion from table " + TABLE_NAME);
			this.lock.release();
		}
		catch (SQLException e)
		{
			lock.release();
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
	}
	
	// Get net Datarow from OfflineReport
	public String getAnyReport()
	{
		// Stays null when the table is empty, on SQLException, or when the wait is interrupted.
		String data = null;
		try
		{
			this.lock.acquire();
			data = this.selectAnyData();
			System.out.println("Get net Inspcetion from table " + TABLE_NAME);
			this.lock.release();
		}
		catch (SQLException e)
		{
			lock.release();
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		return data;
	}
	
	public String getReport(String vin)
	{
		String data = null;
		try
		{
			this.lock.acquire();
			data = this.selectData(vin);
			System.out.println("Get Inspcetion from table " + TABLE_NAME);
			this.lock.release();
		}
		catch (SQLException e)
		{
			lock.release();
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * True only when a row exists and its DATA is not NULL; an error or an interruption gives
	 * false.
	 */
	public boolean hasReport(String vin)
	{
		boolean result = false;
		try
		{
			this.lock.acquire();
			String data = this.selectData(vin);
			if(data != null)
				result = true;
			
			this.lock.release();
		}
		catch (SQLException e)
		{
			lock.release();
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * A database error or an interruption also yields false, so the seal reads as taken whenever
	 * the check could not run.
	 */
	public boolean isSealAvailable(String seal)
	{
		boolean result = false;
		
		try
		{
			this.lock.acquire();
			result = !this.selectBySeal(seal);
			this.lock.release();
		}
		catch (SQLException e)
		{
			lock.release();
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}	
		
		return result;
	}
	
	// TODO: Optimize
	public int countReports()
	{
		// -1 marks failure or interruption; COUNT(*) returns exactly one row, so the loop assigns
		// once.
		int count = -1;
		try
		{
			this.lock.acquire();
			
			PreparedStatement pstmt = null;
			pstmt = connection.prepareStatement(SQL_COUNT);
			ResultSet resultSet = pstmt.executeQuery();
			
			while(resultSet.next())
			{
				count = resultSet.getInt(1);
			}
			
			pstmt.close();
			resultSet.close();
			
			this.lock.release();
		}
		catch (SQLException e)
		{
			lock.release();
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		return count;
	}
}
