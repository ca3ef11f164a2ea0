/*
 * Stores the most recent calibration data per vehicle in the database table TBL_LAST_CALIBRATIONS,
 * through the AbstractTable base that supplies the connection and the lock. saveCalibration writes
 * one row keyed by VIN, either updating it or inserting it. findCalibrationData collects the DATA
 * strings for a card id. Both methods acquire the lock before touching statements and release it
 * on success and in their catch block. Callers reach the single instance through getInstance.
 */
package app.calibration4;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import app.autocomplete.AbstractTable;

public class CalibrationCache extends AbstractTable {

	public static final String TABLE_NAME = "TBL_LAST_CALIBRATIONS";

	private static final long serialVersionUID = 0L;

	private final static String SELECT_BY_VIN = "SELECT * FROM " + TABLE_NAME + "  WHERE VIN = ? ";

	private final static String UPDATE_CALIBRATION = "UPDATE " + TABLE_NAME
			+ " SET  VIN = ? , CARDID = ? , DATA = ? WHERE VIN = ?";
	private final static String INSERT_CALIBRATION = "INSERT INTO " + TABLE_NAME
			+ " (VIN, CARDID, DATA, CURRENTTIME)   VALUES ( ?, ?, ?, ? )";

	private final static String SELECT_BY_CARDID_LIKE = "SELECT * FROM " + TABLE_NAME + " WHERE CARDID LIKE ?";

	private final static String SELECT_BY_CARDID = "SELECT * FROM " + TABLE_NAME + " WHERE CARDID = ?";

	private static CalibrationCache instance = null;

	/**
	 * Private constructor
	 */
	private CalibrationCache() {

		super(TABLE_NAME);
		// The constructor publishes itself into the static field, which is why getInstance can
		// call new without assigning the result.
		instance = this;
	}

	/**
	 * singleton pattern
	 */
	public static CalibrationCache getInstance() {

		// The first call creates the instance, and every later call returns that same object.
		if (instance == null) {
			new CalibrationCache();
		}

		return instance;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public long getVersion() {
		return 0;
	}

	public void saveCalibration(boolean isAnalog, String vin, String cardid, String calibrationDataPropertyString) {

		try {
			lock.acquire();

			// For analog data the passed card id is discarded, so every analog row carries CARDID
			// "ANALOG".
			if (isAnalog) { // analog calibrations are all stored under the card id ANALOG
				cardid = "ANALOG";
			}

			PreparedStatement statement = connection.prepareStatement(SELECT_BY_VIN);

			statement.setString(1, vin);

			ResultSet resultSet = statement.executeQuery();

			// VIN is the primary key, so at most one row matches. If it exists, VIN, CARDID and
			// DATA are overwritten and CURRENTTIME keeps its insert value. Otherwise a new row is
			// inserted.
			if (resultSet.next()) {

				PreparedStatement pstmt = null;

				pstmt = connection.prepareStatement(UPDATE_CALIBRATION);
				pstmt.setString(1, vin);
				pstmt.setString(2, cardid);
				pstmt.setString(3, calibrationDataPropertyString);
				pstmt.setString(4, vin);
				pstmt.execute();

				pstmt.close();

			} else {

				PreparedStatement pstmt = null;

				pstmt = connection.prepareStatement(INSERT_CALIBRATION);
				pstmt.setString(1, vin);
				pstmt.setString(2, cardid);
				pstmt.setString(3, calibrationDataPropertyString);
				// The insert time is the current epoch milliseconds, passed as a decimal string
				// into the BIGINT column.
				pstmt.setString(4, Long.toString(System.currentTimeMillis()));
				pstmt.execute();

				pstmt.close();
			}

			lock.release();

		} catch (Exception e) {
			// The lock is released here as well, so a failing statement does not leave it held.
			// The exception is only printed, and the caller gets no signal.
			lock.release();
			e.printStackTrace();
		}
	}

	public ArrayList findCalibrationData(String cardid) {
		ArrayList calibrationDataPropertyString = new ArrayList();
		try {
			lock.acquire();

			// Analog vs. digital calibration

			PreparedStatement pstmt = null;

			// Any id containing "ANALOG" queries with the pattern "%ANALOG%", returning every
			// analog row regardless of VIN. Other ids use an exact match. The list is empty when
			// nothing matches, and holds the rows read so far if an exception occurs.
			if (cardid.contains("ANALOG")) { // Analog Calibration
				pstmt = connection.prepareStatement(SELECT_BY_CARDID_LIKE);
				pstmt.setString(1, "%" + "ANALOG" + "%");
			} else { // Digital Calibration
				pstmt = connection.prepareStatement(SELECT_BY_CARDID);
				pstmt.setString(1, cardid);
			}

			ResultSet resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				calibrationDataPropertyString.add(resultSet.getString("DATA"));
			}

			pstmt.close();
			resultSet.close();
			lock.release();

		} catch (Exception e) {
			lock.release();
			e.printStackTrace();
		}

		return calibrationDataPropertyString;
	}

	@Override
	protected boolean createTable() throws SQLException {

		String sql = "CREATE TABLE " + TABLE_NAME + " " + "(VIN VARCHAR(25) NOT NULL, CARDID VARCHAR(25), "
				+ "DATA LONG VARCHAR, CURRENTTIME BIGINT, PRIMARY KEY (VIN))";

		Statement statement = null;
		boolean result;

		statement = connection.createStatement();
		// By JDBC, execute returns true only when the first result is a ResultSet, so a successful
		// CREATE TABLE makes this method return false.
		result = statement.execute(sql);
		statement.close();

		return result;

	}

}
