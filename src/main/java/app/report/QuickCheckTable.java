package app.report;

import app.autocomplete.AbstractTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Singleton access to the quick check table, which stores one data record per VIN.
 */
public class QuickCheckTable extends AbstractTable {
	/**
	 * Table name is used in CREATE TABLE, while the SQL strings below repeat the same name
	 * literally.
	 */
	public static final String TABLE_NAME = "TBL_QUICKCHECK";
	private static final long VERSION = 0x00;
	
	
	private static final String SQL_SELECT_BY_VIN = "SELECT * FROM TBL_QUICKCHECK WHERE VIN = ?";
	private static final String SQL_UPDATE = "UPDATE TBL_QUICKCHECK SET VIN = ?, CARDID = ?, DATA = ? WHERE VIN = ?";
	private static final String SQL_INSERT = "INSERT INTO TBL_QUICKCHECK (VIN, CARDID, DATA, CURRENTTIME) "
		+ "  VALUES ( ?, ?, ?, ? )";
	private static final String SQL_SELECT_ALL = "SELECT * FROM TBL_QUICKCHECK";
	
	/**
	 * Lazily created and not synchronized; the constructor sets INSTANCE itself, so getInstance
	 * just calls new and discards the result.
	 */
	private static QuickCheckTable INSTANCE = null;
	
	
	
	private QuickCheckTable ()
	{
		super(TABLE_NAME);
		INSTANCE = this;
	}
	
	public static QuickCheckTable getInstance() {
		if (INSTANCE == null) {
			new QuickCheckTable();
		}
		return INSTANCE;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public long getVersion() {
		return VERSION;
	}
	
	
	
	
	/**
	 * Saves the data of a vehicle: the record with the given VIN is updated, or a new one is inserted.
	 * 
	 * @param vin the vehicle identification number
	 * @param cardid the card id
	 * @param dataPropertyString the data to store
	 */
	public void saveRecord(String vin, String cardid, String dataPropertyString) {
		try {
			
			// Every path through the try releases the semaphore once; an exception raised before
			// acquire completes still lands in the catch and releases it.
			semaphore.acquire();
			// Check if there is a record with VIN. If yes, then we need to update, if no we need to insert!
			PreparedStatement pstmt = null; 
			pstmt = connection.prepareStatement(SQL_SELECT_BY_VIN);
			pstmt.setString(1, vin);
			
			ResultSet resultSet = pstmt.executeQuery();
			
			// At most one row per VIN is expected: an existing row is overwritten and only new
			// rows get CURRENTTIME.
			boolean found = resultSet.next();
			resultSet.close();
			pstmt.close();
			if (found){
				// a record was found, therefore it should be updated
				pstmt = null;
				pstmt = connection.prepareStatement(SQL_UPDATE);
				pstmt.setString (1, vin);
				pstmt.setString(2, cardid);
				pstmt.setString(3, dataPropertyString);
				pstmt.setString(4, vin);
				
				pstmt.execute();
				pstmt.close();
						
			} else {
				// no record was found, therefore we need to insert
				pstmt = null;
				pstmt = connection.prepareStatement( SQL_INSERT );
				
				pstmt.setString (1, vin);
				pstmt.setString(2, cardid);
				pstmt.setString(3, dataPropertyString);
				// CURRENTTIME is BIGINT but is bound as a decimal string in milliseconds.
				pstmt.setString(4, Long.toString(System.currentTimeMillis()));
				
				pstmt.execute();
				pstmt.close();
			}
			semaphore.release();
		} catch (Exception e) {
			semaphore.release();
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an ArrayList containing all the data-properties of the data-table
	 */
	public ArrayList getAllData () {
		// Returns only the DATA column of each row; on error, whatever was read before the
		// failure.
		ArrayList dataPropertyString = new ArrayList();
		
		try {
			semaphore.acquire();
			
			PreparedStatement pstmt = null;
			
			pstmt = connection.prepareStatement(SQL_SELECT_ALL);
			
			ResultSet resultSet = pstmt.executeQuery();
			
			while (resultSet.next()) {
				dataPropertyString.add(resultSet.getString("DATA"));
			}
			
			pstmt.close();
			resultSet.close();
			semaphore.release();
		} catch (Exception e) {
			semaphore.release();
			e.printStackTrace();
		}
		return dataPropertyString;
	}
	
	
	@Override
	protected boolean createTable() throws SQLException {
		// VIN and CARDID are capped at 25 characters; VIN has no uniqueness constraint, so
		// saveRecord's select-then-write keeps one row per VIN.
		final String sql = "CREATE TABLE " + TABLE_NAME + " (VIN VARCHAR(25) NOT NULL, CARDID VARCHAR(25), DATA LONG VARCHAR, CURRENTTIME BIGINT)";
		Statement statement = connection.createStatement();
		final boolean result = statement.execute( sql );
		statement.close();
		return result;
	}
}
