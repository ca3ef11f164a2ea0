/*
 * Stores VIN to VRN pairs in one table of the download database and looks them up by partial VRN.
 * The singleton registers with ValnoViaManager on the first getInstance. When the manager calls
 * migrate for the download database type, the connection is kept in a static field, the table is
 * created if the system catalog lacks it, and one permit is released. saveVinVrn and searchByVrn
 * each take that single permit, so they block until migrate has run and then execute one at a time
 * on the shared connection.
 */
package app.calibration4;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import app.database.DbType;
import valnovia.DatabaseModule;
import valnovia.ValnoViaManager;

public class VinVrnTable implements DatabaseModule {
	public static final String tableName = "TBL_VIN_VRN";
	private static final long version = 0x00;
	
	private static final String selectByVinQuery = "SELECT * FROM " + tableName + " WHERE VIN = ?";
	private static final String updateVrnQuery = "UPDATE " + tableName + " SET  VRN = ?  WHERE VIN = ? ";
	private static final String insertVinVrnQuery = "INSERT INTO " + tableName + " (VIN, VRN) "
			+ " VALUES ( ?, ? )";
	private static final String selectByVrnQuery = "SELECT * FROM " + tableName + " WHERE VRN LIKE ?";

	private static VinVrnTable instance = null;
	/**
	 * Static and assigned only in migrate; every query in this class runs on it.
	 */
	protected static Connection connection = null;
	// Starts without permits; migrate() releases one once the table is available.
	protected final Semaphore accessLock = new Semaphore(0);
	
	/**
	 * Registering with ValnoViaManager here is what later leads to migrate() being called with
	 * a connection.
	 */
	private VinVrnTable() {
		ValnoViaManager.getInstance().addModule(this);
		instance = this;
	}

	public static VinVrnTable getInstance() {
		if (instance == null) {
			new VinVrnTable();
		}
		return instance;
	}

	@Override
	public String getName() {
		return tableName;
	}

	@Override
	public long getVersion() {
		return version;
	}

	/**
	 * Saves a VIN and VRN: the select decides between updating the VRN of an existing row and
	 * inserting a new one, since VIN is the primary key and a second insert of the same VIN would
	 * be rejected. Errors are printed and the permit is returned.
	 */
	public void saveVinVrn(String vin, String vrn) {
		try {
			accessLock.acquire();
            PreparedStatement statement = 
            		connection.prepareStatement(selectByVinQuery);              
            statement.setString(1, vin); 
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
            	PreparedStatement pstmt = null;
            	pstmt = connection.prepareStatement(updateVrnQuery);
            	pstmt.setString(1, vrn);
            	pstmt.setString(2, vin);
		        pstmt.execute();
		        pstmt.close();
            } else {
            	PreparedStatement pstmt = null;
            	pstmt = connection.prepareStatement(insertVinVrnQuery);
            	pstmt.setString(1, vin);
            	pstmt.setString(2, vrn);
		        pstmt.execute();
		        pstmt.close();
            }
            statement.close();
			
			accessLock.release();
		} catch (Exception e) {
			accessLock.release();
			e.printStackTrace();
		}
	}

	/**
	 * Returns {VIN, VRN} string pairs for rows whose VRN contains the argument; with no match the
	 * list is empty, and on an error it holds the rows read before the failure.
	 */
	public ArrayList searchByVrn(String vrn) {
		ArrayList vinVrn = new ArrayList();
		try {
			accessLock.acquire();
            PreparedStatement statement = 
            		connection.prepareStatement(selectByVrnQuery);
            // Wraps the argument in wildcards for a substring match: "AB1" becomes "%AB1%" and
            // matches the VRN "XAB12".
            vrn = "%"+vrn+"%";
            statement.setString(1, vrn);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
            	String[] vinVrnString = new String[2];
            	vinVrnString[0] = resultSet.getString("VIN");
            	vinVrnString[1] = resultSet.getString("VRN");
            	vinVrn.add(vinVrnString);
            }
	        statement.close();
	        resultSet.close();

			accessLock.release();
		} catch (Exception e) {
			accessLock.release();
			e.printStackTrace();
		}
		return vinVrn;
	}
	/**
	 * Both columns are VARCHAR(25) with VIN as the primary key; JDBC execute returns false for a
	 * statement that yields no result set.
	 */
	protected boolean createTable() throws SQLException {
		String sql =
		"CREATE TABLE " + VinVrnTable.tableName +
		" (VIN VARCHAR(25) NOT NULL, VRN VARCHAR(25), PRIMARY KEY (VIN))";
		Statement statement = VinVrnTable.connection.createStatement();
		boolean result = statement.execute(sql);
		
		statement.close();
		return result;
	}
	@Override
	public void migrate(Connection dbConnection, long version, DbType dbTypeId)
			throws SQLException {
		// Other database types return without releasing the permit, so save and search callers
		// keep waiting until a download-database migrate arrives; the version argument is not
		// consulted.
		if (dbTypeId != DbType.DB_TYPE_DOWNLOAD) {
			return;
		}	
	
		try {
			VinVrnTable.connection = dbConnection;

			String sql = 
					"SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + 
					VinVrnTable.tableName + "'";
			Statement statement = VinVrnTable.connection.createStatement();
			ResultSet resultSet = statement.executeQuery(sql);
			// The table is created only when the catalog query returns no row for its name, so
			// repeated migrations keep existing data.
			if (! resultSet.next()) {
				createTable();
			}
			statement.close();
			resultSet.close();
			accessLock.release();
		} catch (Exception e) {
			// The permit is released even when migration fails, so waiting callers then proceed
			// against whatever state the connection and table are in.
			accessLock.release();
			e.printStackTrace();
		}
	}
}
