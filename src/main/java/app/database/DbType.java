/*
 * Keys under which DbManager holds one open database per kind.
 */
package app.database;

public enum DbType
{
	DB_TYPE_ARCHIVE,
	DB_TYPE_DOWNLOAD,
	DB_TYPE_SDCARD;
	
	public static DbType[] getValues() { return DbType.values().clone();  }
}
