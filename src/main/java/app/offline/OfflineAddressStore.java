/*
 * Keeps customer addresses in a local archive-database table on systems with a Danish default
 * locale, and writes only a row ID into report JSON in their place. migrate stores the connection,
 * creates the table when it is absent and releases one semaphore permit. toJson and fromJson use
 * the table only when they can take that permit, and give it back when done. Otherwise they write
 * or read the full address fields in the JSON, the same format used outside Denmark. exportCsv
 * dumps every row as semicolon-separated quoted values.
 */
package app.offline;

import app.database.DbType;
import calibration2.CustomerData;
import json.JsonBuilder;
import json.JsonException;
import json.JsonObject;
import json.JsonResult;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import valnovia.DatabaseModule;
import valnovia.ValnoViaManager;

public class OfflineAddressStore implements DatabaseModule {
	/**
	 * Also serves as the module name reported by getName and as the table used in every query.
	 */
	private static final String TABLE_NAME = "TBL_ONLINE_REPORT_OFFLINE_ADDRESS";
	private static final long serialVersionUID = 0L;

	/**
	 * Starts with no permit, so the table paths are skipped until migrate has run for the archive
	 * database. Each use takes the permit with tryAcquire and returns it in finally.
	 */
	private final Semaphore initialized;
	/**
	 * Set only by migrate and used by every query here.
	 */
	private Connection connection = null;
	private static OfflineAddressStore instance = null;

	/**
	 * @return the instance
	 */
	public static OfflineAddressStore getInstance() {
		if (OfflineAddressStore.instance == null) {
			// The first call builds the store, which registers itself with the ValnoViaManager.
			OfflineAddressStore.instance = new OfflineAddressStore();
		}
		return OfflineAddressStore.instance;
	}

	/**
	 * Constructor.
	 */
	private OfflineAddressStore() {
		initialized = new Semaphore(0);

		ValnoViaManager.getInstance().addModule(this);
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public long getVersion() {
		return 0;
	}

	@Override
	public void migrate(final Connection dbConnection, final long version, final DbType dbTypeId) throws SQLException {
		// Other database types change nothing: no connection is kept and no permit is released.
		if (dbTypeId != DbType.DB_TYPE_ARCHIVE) {
			return;
		}

		connection = dbConnection;

		// No row in the SYS.SYSTABLES catalog means the table has not been created yet.
		final String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + TABLE_NAME + "'";

		final Statement statement = connection.createStatement();
		final ResultSet resultSet = statement.executeQuery(sql);
		if (!resultSet.next()) {
			createTable();
		}

		statement.close();
		resultSet.close();

		System.out.println("Init database table " + TABLE_NAME);

		// One permit is released per archive migration, which opens the table paths in toJson and
		// fromJson.
		initialized.release();
	}

	/**
	 * In DK, only an ID is written under "company" and all other fields are empty; the address
	 * data stays in the local table. If it cannot be stored there, the fields are written in full.
	 */
	public synchronized JsonResult toJson(final CustomerData owner) throws JsonException {
		JsonResult ret = null;

		final Locale locale = Locale.getDefault();
		// If the permit cannot be taken, this stays the owner's name, which is written below under
		// company with all other fields empty.
		String customerID = owner.getName();
		if (locale.getCountry().equalsIgnoreCase("DK")) {
			if (initialized.tryAcquire()) {
				try {
					// Only an owner with at least one non-empty field is stored. An all-empty
					// owner keeps its empty name as the ID.
					if (owner.getCompany().length() != 0 || owner.getName().length() != 0 || owner.getAddress().length() != 0
							|| owner.getZip().length() != 0 || owner.getCity().length() != 0 || owner.getCountry().length() != 0
							|| owner.getPhone().length() != 0 || owner.getFax().length() != 0 || owner.getEmail().length() != 0) {
						// Ok, initial customer information
						// Search customer by company

						customerID = owner.getCompany().trim().isEmpty() ? "" : findIdByCompany(owner.getCompany());

						// A non-empty match updates that row, so owners with the same non-empty
						// trimmed company name share one row.
						if (customerID.isEmpty()) {
							// No customer found, so add it
							customerID = insertCustomer(owner);
						} else {
							// Customer found, so update in any case; a failed update leaves no ID
							if (!updateCustomer(customerID, owner)) {
								customerID = null;
							}
						}
					}
				} catch (final Exception ex) {
					// Exceptions pass through, and finally still returns the permit.
					throw ex;
				} finally {
					initialized.release();
				}
			}

			// A failed insert or update leaves no ID, so the owner data is then written in full
			// below and fromJson takes it from the JSON.
			if (customerID != null) {
				// Only the row ID goes out, under company, which is where fromJson reads it back.
				ret = new RawJsonValue(
						new JsonBuilder().beginObject().key("company").value(customerID).key("name").value("").key("address").value("").key("zip").value("").key("city")
								.value("").key("country").value("").key("phone").value("").key("fax").value("").key("email").value("").endObject().toString());
			}
		}
		// Full fields are written for other locales and for a failed insert or update in Denmark.
		if (ret == null) {
			ret = new RawJsonValue(new JsonBuilder().beginObject().key("company").value(owner.getCompany())
					.key("name").value(owner.getName()).key("address").value(owner.getAddress()).key("zip").value(owner.getZip()).key("city").value(owner.getCity()).key("country")
					.value(owner.getCountry()).key("phone").value(owner.getPhone()).key("fax").value(owner.getFax()).key("email").value(owner.getEmail()).endObject().toString());
		}

		return ret;
	}

	public synchronized CustomerData fromJson(final JsonObject jsonOwner) throws JsonException {
		final CustomerData customer = new CustomerData();

		final Locale locale = Locale.getDefault();
		if (locale.getCountry().equalsIgnoreCase("DK")) {

			// Without the permit in Denmark, the returned customer stays as newly constructed,
			// with no field taken from the JSON.
			if (initialized.tryAcquire()) {
				try {

					final String customerID = jsonOwner.getString("company");

					// A known ID loads the stored row and sets the ID as owner number. Otherwise
					// the JSON is read as full fields.
					if (existsById(customerID)) {
						this.loadCustomer(customerID, customer);
						customer.setOwnerNumber(customerID);
					} else {

						customer.setAddress(jsonOwner.getString("address"));
						customer.setCity(jsonOwner.getString("city"));
						customer.setCompany(jsonOwner.getString("company"));
						customer.setCountry(jsonOwner.getString("country"));
						customer.setEmail(jsonOwner.getString("email"));
						customer.setFax(jsonOwner.getString("fax"));
						customer.setName(jsonOwner.getString("name"));
						customer.setPhone(jsonOwner.getString("phone"));
						customer.setZip(jsonOwner.getString("zip"));

					}
				} catch (final JsonException ex) {
					throw ex;
				} finally {
					initialized.release();
				}
			}

		} else {

			customer.setAddress(jsonOwner.getString("address"));
			customer.setCity(jsonOwner.getString("city"));
			customer.setCompany(jsonOwner.getString("company"));
			customer.setCountry(jsonOwner.getString("country"));
			customer.setEmail(jsonOwner.getString("email"));
			customer.setFax(jsonOwner.getString("fax"));
			customer.setName(jsonOwner.getString("name"));
			customer.setPhone(jsonOwner.getString("phone"));
			customer.setZip(jsonOwner.getString("zip"));

		}

		return customer;
	}

	private boolean createTable() throws SQLException {

		// ID holds 40 characters, the length of the strings generateId returns.
		final String sql = "CREATE TABLE " + TABLE_NAME + " ( "
				+ " ID VARCHAR(40) NOT NULL PRIMARY KEY,"
				+ "  COMPANY VARCHAR(50),"
				+ "  NAME VARCHAR(40),"
				+ "  ADDRESS VARCHAR(50),"
				+ "  ZIP VARCHAR(10),"
				+ "  CITY VARCHAR(50),"
				+ "  COUNTRY VARCHAR(3),"
				+ "  PHONE VARCHAR(25),"
				+ "  FAX VARCHAR(25),"
				+ "  EMAIL VARCHAR(60) "
				+ " )";

		final Statement statement = this.connection.createStatement();
		// Statement.execute returns false for a statement without a result set, so a successful
		// CREATE TABLE yields false.
		final boolean result = statement.execute(sql);
		statement.close();

		return result;
	}

	/**
	 * Returns false when no row has the ID or the query fails.
	 */
	private boolean existsById(final String customerID) {

		try {
			final String query = "SELECT * FROM " + TABLE_NAME + " WHERE ID = ?";
			try (final PreparedStatement pstmt = this.connection.prepareStatement(query)) {
				pstmt.setString(1, customerID);
				final ResultSet resultSet = pstmt.executeQuery();

				if (resultSet.next()) {
					return true;
				} else {
					return false;
				}
			}

		} catch (final SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns the first matching ID, or an empty string when none matches or the query fails.
	 */
	private String findIdByCompany(final String companyName) {

		try {
			final String query = "SELECT ID FROM " + TABLE_NAME + " WHERE COMPANY = ?";
			try (final PreparedStatement pstmt = this.connection.prepareStatement(query)) {
				pstmt.setString(1, companyName.trim());
				final ResultSet resultSet = pstmt.executeQuery();

				if (resultSet.next()) {
					return resultSet.getString("ID");
				} else {
					return "";
				}
			}

		} catch (final SQLException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Leaves the customer unchanged when no row has the ID or the query fails.
	 */
	private void loadCustomer(final String customerID, final CustomerData customer) {

		try {
			final String query = "SELECT * FROM " + TABLE_NAME + " WHERE ID = ?";
			try (final PreparedStatement pstmt = this.connection.prepareStatement(query)) {
				pstmt.setString(1, customerID);
				final ResultSet resultSet = pstmt.executeQuery();

				if (resultSet.next()) {
					customer.setCompany(resultSet.getString("COMPANY"));
					customer.setName(resultSet.getString("NAME"));
					customer.setAddress(resultSet.getString("ADDRESS"));
					customer.setZip(resultSet.getString("ZIP"));
					customer.setCity(resultSet.getString("CITY"));
					customer.setCountry(resultSet.getString("COUNTRY"));
					customer.setPhone(resultSet.getString("PHONE"));
					customer.setFax(resultSet.getString("FAX"));
					customer.setEmail(resultSet.getString("EMAIL"));
				}
			}

		} catch (final SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the owner under a new ID, sets that ID as the owner number and returns it. Returns
	 * null when the insert fails.
	 */
	private String insertCustomer(final CustomerData owner) {

		try {
			final String customerID = generateId();
			final String query = "INSERT INTO  " + TABLE_NAME + " ( "
					+ "ID, COMPANY, NAME, ADDRESS, ZIP, CITY, COUNTRY, PHONE, FAX, EMAIL  ) "
					+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

			final PreparedStatement pstmt = this.connection.prepareStatement(query);
			pstmt.setString(1, customerID);
			// The company is stored trimmed so that findIdByCompany, which also trims, finds it.
			pstmt.setString(2, owner.getCompany().trim());
			pstmt.setString(3, owner.getName());
			pstmt.setString(4, owner.getAddress());
			pstmt.setString(5, owner.getZip());
			pstmt.setString(6, owner.getCity());
			pstmt.setString(7, owner.getCountry());
			pstmt.setString(8, owner.getPhone());
			pstmt.setString(9, owner.getFax());
			pstmt.setString(10, owner.getEmail());
			pstmt.execute();

			owner.setOwnerNumber(customerID);

			return customerID;

		} catch (final SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Twenty random bytes, each written as two hex digits, give a 40-character ID; for example, a
	 * byte of -1 becomes "FF".
	 */
	private String generateId() {

		final SecureRandom random = new SecureRandom();
		final byte bytes[] = new byte[20];
		random.nextBytes(bytes);

		final StringBuffer sb = new StringBuffer();
		for (final byte b : bytes) {
			sb.append(String.format("%1$02X", b));
		}

		return sb.toString().toUpperCase();
	}

	/**
	 * Returns false when the update fails.
	 */
	private boolean updateCustomer(final String customerId, final CustomerData owner) {
		try {
			final String query = "UPDATE " + TABLE_NAME
					+ " SET COMPANY = ?, NAME = ?, ADDRESS = ?, ZIP = ?, CITY = ?, COUNTRY = ?, PHONE = ?, FAX = ? , EMAIL = ? "
					+ " WHERE ID = ? ";

			final PreparedStatement pstmt = this.connection.prepareStatement(query);

			pstmt.setString(1, owner.getCompany().trim());
			pstmt.setString(2, owner.getName());
			pstmt.setString(3, owner.getAddress());
			pstmt.setString(4, owner.getZip());
			pstmt.setString(5, owner.getCity());
			pstmt.setString(6, owner.getCountry());
			pstmt.setString(7, owner.getPhone());
			pstmt.setString(8, owner.getFax());
			pstmt.setString(9, owner.getEmail());
			pstmt.setString(10, customerId);

			pstmt.execute();

			return true;

		} catch (final SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Uses the same locale test as toJson and fromJson.
	 */
	public static boolean isDanish() {
		final Locale locale = Locale.getDefault();
		if (locale.getCountry().equalsIgnoreCase("DK")) {
			return true;
		}
		return false;
	}

	/**
	 * Each row gives ID, company, name, address, zip, city, phone, fax and email, then company
	 * twice, each value quoted and followed by a semicolon. A query failure returns the rows read
	 * so far.
	 */
	public synchronized StringBuffer exportCsv() {

		final StringBuffer sb = new StringBuffer();

		try {
			final String query = "SELECT * FROM " + TABLE_NAME;
			final PreparedStatement pstmt = this.connection.prepareStatement(query);
			final ResultSet resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				sb.append(this.quoteCsv(resultSet.getString("ID")));
				sb.append(this.quoteCsv(resultSet.getString("COMPANY")));
				sb.append(this.quoteCsv(resultSet.getString("NAME")));
				sb.append(this.quoteCsv(resultSet.getString("ADDRESS")));
				sb.append(this.quoteCsv(resultSet.getString("ZIP")));
				sb.append(this.quoteCsv(resultSet.getString("CITY")));

				sb.append(this.quoteCsv(resultSet.getString("PHONE")));
				sb.append(this.quoteCsv(resultSet.getString("FAX")));
				sb.append(this.quoteCsv(resultSet.getString("EMAIL")));
				
				sb.append(this.quoteCsv(resultSet.getString("COMPANY")));
				sb.append(this.quoteCsv(resultSet.getString("COMPANY")));
				
				sb.append("\n");

			}

		} catch (final SQLException e) {
			e.printStackTrace();
		}

		return sb;
	}

	/**
	 * Doubles inner quotes and appends the closing quote and a semicolon, so a"b becomes "a""b";.
	 */
	private StringBuffer quoteCsv(String text) {
		final StringBuffer sb = new StringBuffer("\"");

		text = text.replace("\"", "\"\"");
		sb.append(text);

		sb.append("\";");

		return sb;
	}
}
