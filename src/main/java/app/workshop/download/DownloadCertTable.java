/*
 * Stores downloaded certificate data in one database table, through a single shared instance built
 * on AbstractTable. saveCert looks for a row with the given VIN and company card and updates it,
 * or else inserts a new row stamped with the current time. getDataByCardId collects the DATA text
 * of every row under one card id. Both methods hold the inherited semaphore while they use the
 * inherited connection. They print any exception instead of throwing it.
 */
package app.workshop.download;

import app.autocomplete.AbstractTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DownloadCertTable extends AbstractTable {
	public final static String		TABLE_NAME					= "TBL_DOWNLOAD_CERT";

	private static final long		serialVersionUID			= 0;
	private static final String		SELECT_BY_VIN_COMPCARD_SQL	= "SELECT * FROM TBL_DOWNLOAD_CERT WHERE VIN = ? AND COMPCARD = ? ";
	private static final String		UPDATE_CERT_SQL				= "UPDATE TBL_DOWNLOAD_CERT SET VIN = ?, CARDID = ?, DATA = ?  " + "WHERE VIN = ? AND COMPCARD = ?";
	private static final String		INSERT_CERT_SQL				= "INSERT INTO TBL_DOWNLOAD_CERT (VIN, COMPCARD, CARDID, DATA, CURRENTTIME) "
																		+ " VALUES ( ?, ?, ?, ?, ? )";
	private static final String		SELECT_BY_CARDID_SQL		= "SELECT * FROM TBL_DOWNLOAD_CERT WHERE CARDID = ?";

	/**
	 * The private constructor assigns this field itself, so getInstance only has to construct an
	 * object and then read it back.
	 */
	private static DownloadCertTable instance						= null;

	private DownloadCertTable() {
		super(TABLE_NAME);
		instance = this;
	}

	/**
	 * Lazily creates the one table object on the first call; later calls return the same object.
	 */
	public static DownloadCertTable getInstance() {
		if (instance == null) {
			new DownloadCertTable();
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

	/**
	 * Works as an upsert keyed by the (VIN, COMPCARD) pair. A matching row gets its CARDID and
	 * DATA overwritten and keeps its original CURRENTTIME. With no match, a row is inserted with
	 * CURRENTTIME set to the epoch milliseconds. For example, saving twice for the same vin and
	 * compcard leaves one row holding the second data.
	 */
	public void saveCert(String vin, String cardid, String compcard, String data) {
		try {
			semaphore.acquire();
			PreparedStatement statement = connection.prepareStatement(SELECT_BY_VIN_COMPCARD_SQL);
			statement.setString(1, vin);
			statement.setString(2, compcard);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				PreparedStatement pstmt = null;
				pstmt = connection.prepareStatement(UPDATE_CERT_SQL);
				pstmt.setString(1, vin);
				pstmt.setString(2, cardid);
				pstmt.setString(3, data);
				pstmt.setString(4, vin);
				pstmt.setString(5, compcard);
				pstmt.execute();
				pstmt.close();
			} else {
				PreparedStatement pstmt = null;
				pstmt = connection.prepareStatement(INSERT_CERT_SQL);
				pstmt.setString(1, vin);
				pstmt.setString(2, compcard);
				pstmt.setString(3, cardid);
				pstmt.setString(4, data);
				// CURRENTTIME is a BIGINT column but is bound as the decimal string of
				// System.currentTimeMillis().
				pstmt.setString(5, Long.toString(System.currentTimeMillis()));
				pstmt.execute();
				pstmt.close();
			}
			resultSet.close();
			statement.close();
			semaphore.release();
		} catch (Exception e) {
			semaphore.release();
			e.printStackTrace();
		}
	}

	/**
	 * Returns the DATA value of each row whose CARDID matches, in result-set order. The list is
	 * empty when nothing matches, and on error it holds only the values read before the failure.
	 */
	public ArrayList getDataByCardId(String cardid) {
		ArrayList dataList = new ArrayList();
		try {
			semaphore.acquire();
			PreparedStatement pstmt = null;
			pstmt = connection.prepareStatement(SELECT_BY_CARDID_SQL);
			pstmt.setString(1, cardid);
			ResultSet resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				dataList.add(resultSet.getString("DATA"));
			}
			pstmt.close();
			resultSet.close();
			semaphore.release();
		} catch (Exception e) {
			semaphore.release();
			e.printStackTrace();
		}
		return dataList;
	}

	/**
	 * Only VIN and COMPCARD are NOT NULL, so a row may lack a card id, data or time.
	 */
	@Override
	protected boolean createTable() throws SQLException {
		// @formatter:off
		
		final String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ "VIN VARCHAR(25) NOT NULL, "
				+ "COMPCARD VARCHAR(20) NOT NULL, "
				+ "CARDID VARCHAR(25), "
				+ "DATA LONG VARCHAR, "
				+ "CURRENTTIME BIGINT"
			+ ")";

		// @formatter:on

		Statement statement = connection.createStatement();
		// Statement.execute returns true only when the statement yields a result set, so this is
		// its answer for a CREATE TABLE.
		boolean result = statement.execute(sql);
		statement.close();

		return result;
	}
}
