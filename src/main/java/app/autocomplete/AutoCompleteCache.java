/*
 * Holds the autocompletion values of ten database tables in static lists, loads them once and
 * writes them back as a whole. The parallel arrays tableNames, columnNames, columnDefinitions and
 * columnLists share one index per table, and the company table at index 3 spreads each row over
 * eleven lists, one per column. The semaphore sets the order of calls: it starts without permits,
 * migrate stores the connection, creates missing tables and releases it, and loadAll and saveAll
 * each acquire it before using the connection and release it afterwards. Callers read and edit the
 * lists through the getters, and save persists them.
 */
package app.autocomplete;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import app.database.DbType;
import valnovia.DatabaseModule;
import valnovia.ValnoViaManager;

public class AutoCompleteCache implements Serializable, DatabaseModule {
	private static final long serialVersionUID = 798933834098367055L;
	public static final String TABLE_NAME = "TBL_AUTOCOMPLETION";

  private static final long version = 0;
	private static AutoCompleteCache instance = null;
	private static Connection connection = null;
	private static Semaphore lock = null;
	/**
	 * Ten table names; entry i goes with columnNames[i], columnDefinitions[i] and columnLists[i].
	 */
	private static String[] tableNames = { "TBL_AUTOCOMP_FZ_HERSTELLER","TBL_AUTOCOMP_ADDRESS","TBL_AUTOCOMP_FZ_TYP","TBL_AUTOCOMP_OWNER",
										  "TBL_AUTOCOMP_REMARKS","TBL_AUTOCOMP_TACHO_TYP","TBL_AUTOCOMP_REASON","TBL_AUTOCOMP_TECH_AUTH_NO",
										  "TBL_AUTOCOMP_TECH_NAME","TBL_AUTOCOMP_TECH_CARD_NUMBER" };
	/**
	 * loadAll reads each column by these names and insertRows uses them to name the INSERT
	 * columns, so the order within a table must match the order of its lists in columnLists.
	 */
	private static String[][] columnNames = { { "FZ_HERSTELLER" },
										   { "ADDRESS" },
										   { "FZ_TYP" },
										   {"COMPANY","NAME","ADDRESS","COUNTRY","ZIP","CITY","PHONE","EMAIL","FAX","NUMBER","VAT"},
										   { "REMARKS" },
										   { "TACHO_TYP" },
										   { "REASON" },
										   { "AUTH_NO" },
										   { "TECH_NAME" },
										   { "CARD_NUMBER" } };
	
	/**
	 * CREATE TABLE bodies used by migrate. The first column of every table is the primary key, so
	 * a list holding the same value twice makes an INSERT in saveAll fail and the whole save roll
	 * back.
	 */
	private static String[] columnDefinitions = {
	    "FZ_HERSTELLER VARCHAR(30) NOT NULL PRIMARY KEY",
	    "ADDRESS VARCHAR(35) NOT NULL PRIMARY KEY",
	    "FZ_TYP VARCHAR(25) NOT NULL PRIMARY KEY",
		"COMPANY VARCHAR(50) NOT NULL PRIMARY KEY, NAME VARCHAR(40), ADDRESS VARCHAR(50), COUNTRY VARCHAR(5), ZIP VARCHAR(10), CITY VARCHAR(50), PHONE VARCHAR(25), EMAIL VARCHAR(60), FAX VARCHAR(25), NUMBER VARCHAR(15), VAT VARCHAR(15)",
	    "REMARKS VARCHAR(200) NOT NULL PRIMARY KEY",
	    "TACHO_TYP VARCHAR(25) NOT NULL PRIMARY KEY",
	    "REASON VARCHAR(60) NOT NULL PRIMARY KEY",
	    "AUTH_NO VARCHAR(25) NOT NULL PRIMARY KEY",
	    "TECH_NAME VARCHAR(72) NOT NULL PRIMARY KEY",
	    "CARD_NUMBER VARCHAR(25) NOT NULL PRIMARY KEY"
	};
                                        
	/**
	 * The getters return these list objects themselves, so whatever callers add or remove is what
	 * saveAll writes.
	 */
	private static ArrayList manufacturerList = new ArrayList();
	private static ArrayList addressList = new ArrayList();
	private static ArrayList typeList = new ArrayList();
	private static ArrayList companyList = new ArrayList();	     // used as Key and DisplayValue
	private static ArrayList companyNameList = new ArrayList();
	private static ArrayList companyAddressList = new ArrayList();
	private static ArrayList countryList = new ArrayList();
	private static ArrayList zipList = new ArrayList();
	private static ArrayList cityList = new ArrayList();
	private static ArrayList phoneList = new ArrayList();
	private static ArrayList emailList = new ArrayList();
	private static ArrayList faxList = new ArrayList();
	private static ArrayList numberList = new ArrayList();
	private static ArrayList vatList = new ArrayList();
	private static ArrayList remarksList = new ArrayList();
	private static ArrayList tachoTypeList = new ArrayList();
	private static ArrayList reasonList = new ArrayList();
	private static ArrayList authNoList = new ArrayList();
	private static ArrayList techNameList = new ArrayList();
	private static ArrayList cardNumberList = new ArrayList();

	/**
	 * Per table, one list per column, in columnNames order. Row r of a table is element r of each
	 * of its lists, so all lists of one table must stay the same length; for the company table,
	 * row r is companyList.get(r), companyNameList.get(r) and so on up to vatList.get(r).
	 */
	private static ArrayList[][] columnLists = 
		{ { manufacturerList }, 
		  { addressList }, 
		  { typeList } ,
		  { companyList, companyNameList, companyAddressList, countryList, zipList, cityList, phoneList, emailList, faxList, numberList, vatList },
		  { remarksList },
		  { tachoTypeList },
		  { reasonList },
		  { authNoList },
		  { techNameList },
		  { cardNumberList }
		};


	/**
	 * The semaphore starts with zero permits, so loadAll blocks until migrate releases one; it is
	 * created before the module is registered because migrate releases it.
	 */
	private AutoCompleteCache() {
		
		lock = new Semaphore(0);
		ValnoViaManager.getInstance().addModule(this);
	}

	/**
	 * The first call builds the instance and fills the lists through loadAll, which waits for
	 * migrate; later calls return that same instance without reloading.
	 */
	public static AutoCompleteCache getInstance() 
	{
		if( instance == null ) 
		{
			instance = new AutoCompleteCache();
			loadAll();
		}
		
		return instance;
	}

	/**
	 * True once the download database holding the autocompletion tables has been handed over.
	 */
	public static boolean isAvailable() {
		return connection != null;
	}

	public void save() {

		saveAll();
	}

	public ArrayList getManufacturers() {
		return manufacturerList;
	}
	
	public ArrayList getAddresses() {
		return addressList;
	}

	public ArrayList getTypes() {
		return typeList;
	}

	/**
	 * Returns the eleven company lists in columnNames[3] order, so index 0 holds the COMPANY key
	 * and index 10 the VAT value.
	 */
	public ArrayList[] getCompanyColumns() {
		return columnLists[3];
	}
	
	public ArrayList getRemarks() {
		return remarksList;
	}
	
	public ArrayList getTachoTypes() {
		return tachoTypeList;
	}
	
	public ArrayList getReasons() {
		return reasonList;
	}
	
	public ArrayList getAuthNumbers() {
		return authNoList;
	}
	
	public ArrayList getTechNames() {
		return techNameList;
	}
	
	public ArrayList getCardNumbers() {
		return cardNumberList;
	}

	@Override
	public String getName() {
		// TABLE_NAME is not among tableNames; no table of that name is created here.
		return TABLE_NAME;
	}

	@Override
	public long getVersion() {
		return version;
	}

	@Override
	public void migrate(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
		if (dbTypeId != DbType.DB_TYPE_DOWNLOAD) {
			// the autocompletion tables exist only in the download database
			return;
		}

	    for(int i=0; i<tableNames.length; i++) {
	        try {
	    	    // Every other method uses this static connection, so the download database
	    	    // connection stored here is what loadAll and saveAll read and write.
	    	    connection = dbConnection;

		        // A row in the catalog means the table exists; with no row the table is created
		        // from columnDefinitions[i].
		        String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + tableNames[i] + "'";

		        Statement statement = connection.createStatement();
		        ResultSet resultSet = statement.executeQuery(sql);
		        if (!resultSet.next()) {
		            createTable(tableNames[i], columnDefinitions[i]);
		        }
		        statement.close();
		        resultSet.close();
	        } catch(Exception e) {
		        lock.release();
	            e.printStackTrace();
	        }
	    }
        // This release provides the permit that loadAll and saveAll wait for.
        lock.release();
	}

	/**
	 * Returns the result of execute, which is false for CREATE TABLE because no result set comes
	 * back; migrate ignores it.
	 */
	private boolean createTable(String tableName, String sqlFieldGenerater) throws SQLException {

		boolean result = false;

		String sql = "CREATE TABLE " + tableName + "(" + sqlFieldGenerater + ")";

		Statement statement = connection.createStatement();
        result = statement.execute(sql);
        statement.close();

        return result;
    }

	/**
	 * Called only from getInstance, once, so the lists are appended to without being cleared. Each
	 * table is read with SELECT * and every row adds one value to each of its column lists.
	 */
	private static void loadAll() 
	{ 
		try 
		{
			// Blocks until migrate has released a permit.
			lock.acquire();

			for( int i=0; i<columnLists.length; i++ )
			{
				String sql = "SELECT * FROM " + tableNames[i];
				Statement statement = connection.createStatement();

				ResultSet resultSet = statement.executeQuery(sql);
				ResultSetMetaData rsmd = resultSet.getMetaData();
				// The count comes from the table, so it must not exceed the length of
				// columnNames[i] or the lookup below runs past the array.
				int numColumns = rsmd.getColumnCount();

				while( resultSet.next() ) {
					for( int j=0; j<numColumns; j++ ) {

						String result = resultSet.getString(columnNames[i][j]);
						// Null becomes an empty string so every list of a table grows by one per
						// row and the lists stay aligned.
						if( result == null )
							result = "";
						columnLists[i][j].add(result);
					}
				}

				statement.close();
				resultSet.close();
			}
      lock.release();

		} catch(Exception e) {
			// On failure the permit is returned and the lists keep whatever rows were read before
			// the error.
			lock.release();
			e.printStackTrace();
		}
	}
	
	/**
	 * Each table is deleted and then rewritten in full from memory, all in one transaction. An
	 * exception rolls every table back to its old rows.
	 */
	private static void saveAll() 
	{
		try 
		{
			lock.acquire();
			
			// The old auto-commit mode is kept so the finally block can restore it after commit or
			// rollback.
			boolean autoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
			try {
			for( int i=0; i<columnLists.length; i++ )
			{
				// Deleting and then reinserting means values removed from a list also disappear
				// from its table.
				String sql = "DELETE FROM " + tableNames[i];
				Statement statement = connection.createStatement();
				statement.executeUpdate(sql);
				statement.close();
				
				insertRows(columnLists[i], tableNames[i], columnNames[i]);
			}
			connection.commit();
			} catch(Exception e) {
				// Rollback has to come before the finally block, since changing the auto-commit
				// mode inside a transaction commits it under JDBC.
				connection.rollback();
				// Rethrown so the outer catch returns the permit and prints the trace.
				throw e;
			} finally {
				connection.setAutoCommit(autoCommit);
			}
		
			lock.release();
			
		} catch(Exception e) {
			lock.release();
			e.printStackTrace();
		}
	}
	
	/**
	 * Schreibt die Spalten-Listen zeilenweise in die angegebene Tabelle
	 * @param table eine Liste je Spalte
	 */
	private static void insertRows(ArrayList[] table, String tableName, String[] fieldNames) 
	{
		try
		{
			// Writes one INSERT per row: noOfRows holds the column count (table.length) and
			// noOfColums ends each pass as the size of the last list, which sets the row count.
			// For a one-column list with three entries the loop runs with i = 0, 1, 2; for an
			// empty list no INSERT runs and the loop stops after one pass.
			int noOfRows = table.length;
			int noOfColums = 0;
			String fieldName = "";

			int i=0;
			do 
			{
				String colums = "";
				String values = "";
				
				for (int j=0; j<noOfRows; j++) 
				{
					noOfColums = table[j].size();
					fieldName = fieldNames[j];          
						
					// Only non-empty lists add a column name and a placeholder, so the INSERT
					// names as many columns as there are filled lists.
					if( noOfColums > 0) 
					{
						if( j == 0 ) 
						{
							colums = colums + fieldName;
							values = values + "?";
						} else {
							colums = colums + ", " + fieldName;
							values = values + ", ?";
						}
					}
				} // for

				if (noOfColums > 0) 
				{					
					String sql2 = "INSERT INTO " + tableName + "(" + colums + ") VALUES (" + values + ")";
					PreparedStatement pstmt = null;
					pstmt = connection.prepareStatement(sql2);  

					// Binds element i of every list; each list must have at least as many entries
					// as the last one, or get throws and the save rolls back.
					for (int k=0; k< noOfRows; k++) 
					{
						String data = (String)table[k].get(i);       
						pstmt.setString(k+1, data);
					} // for
					pstmt.execute();
					pstmt.close();
				}	
			} while ( ++i < noOfColums );
		} catch(Exception e) {
			e.printStackTrace();
			// Rethrown unchecked so the catch in saveAll rolls back every table.
			throw new RuntimeException(e);
		}
	}
}
