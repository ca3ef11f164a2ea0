/*
 * Opens one embedded Derby database per DbType and keeps every registered DatabaseModule migrated
 * on each open database. Runtime configuration events supply the archive and download folders, and
 * a folder not yet open, or a changed one, opens a database there. openDatabase migrates the
 * modules already known onto a new database, and addModule migrates a new module onto the
 * databases already open. Both take their snapshots under the modules lock, so a module added
 * while a database opens is migrated on it exactly once.
 */
package app.database;

import app.settings.BaseConfig;
import app.settings.ComponentEvent;
import app.settings.ComponentId;
import app.settings.ComponentListener;
import app.settings.RuntimeConfig;
import valnovia.DatabaseModule;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class DbManager implements ComponentListener, ModuleListener
{
	class DbInstance {
		public Path path;
		public Connection connection;
		public VersionTable versionTable;
		public DbType dbType;
	}
	
	/**
	 * %1 becomes the database folder, so folder /data/arch gives jdbc:derby:/data/arch followed by
	 * the platform separator and the fixed database name. create=true makes Derby create the
	 * database when it does not exist yet.
	 */
	private String connectionUrl = "jdbc:derby:%1" + java.io.File.separator + "WorkshopReportData;user=WorkshopReport;password=PASSWORD_PLACEHOLDER;create=true";
	
	private ArrayList modules = new ArrayList();	
	private HashMap    instances = new HashMap(); 
	
	
	
	public DbManager() {
		super();
	
		try {
			// Loads the embedded driver so DriverManager can resolve jdbc:derby URLs. If it is
			// absent the error is only printed, and getConnection later fails with SQLException.
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void openDatabase( DbType dbTypeId, Path newPath ) { 
		try {
			final String[] parts = connectionUrl.split("%1"); 
			final String connection = parts[0] + newPath.toString() + parts[1];
			
			DbInstance dbInstanceInfo = new DbInstance();
			dbInstanceInfo.path = newPath;
			dbInstanceInfo.connection = DriverManager.getConnection( connection );
			dbInstanceInfo.versionTable = new VersionTable( dbInstanceInfo.connection );
			dbInstanceInfo.dbType = dbTypeId;				
			
			DatabaseModule[] modulesArray = new DatabaseModule[0];
			// The modules snapshot and the publishing of the instance happen in one step, so a
			// module added concurrently is migrated either here or by addModule, not both.
			synchronized( modules ) {
				modulesArray = (DatabaseModule[]) modules.toArray(modulesArray);	
				instances.put( dbTypeId, dbInstanceInfo );
			}
			
			if (modulesArray.length > 0 ) {
				for (DatabaseModule dbModul : modulesArray) {
							
					// -1 means the module has no row yet, so it has never been migrated on this
					// database.
					final long version = dbInstanceInfo.versionTable.getVersion( dbModul.getName() );
					dbModul.migrate( dbInstanceInfo.connection, version, dbTypeId );
					
					if (version == -1) {
						dbInstanceInfo.versionTable.insertVersion(dbModul.getName(), dbModul.getVersion() );
					} else {
						dbInstanceInfo.versionTable.updateVersion(dbModul.getName(), dbModul.getVersion() );
					}
				}
			}
		} catch(SQLException e) {
			// Any SQLException ends the loop: the instance stays registered, and the modules after
			// the failing one in the snapshot are not migrated.
			e.printStackTrace();
		}
	}



	@Override
	public void addModule( DatabaseModule dbModul )
	{
		DbInstance[] dbInfos = new DbInstance[0];
		synchronized( modules ) {
			modules.add(dbModul);
			dbInfos = (DbInstance[]) instances.values().toArray( dbInfos );
		}
		try {
			if ( dbInfos.length > 0 ) {
				for ( DbInstance dbInfo : dbInfos) {
										
					final long version = dbInfo.versionTable.getVersion( dbModul.getName() );
					
					dbModul.migrate( dbInfo.connection, version, dbInfo.dbType );
					
					if (version == -1) {
						dbInfo.versionTable.insertVersion(dbModul.getName(), dbModul.getVersion() );
					} else {
						dbInfo.versionTable.updateVersion(dbModul.getName(), dbModul.getVersion() );
					}
				}
			}
		}  catch(SQLException e) {
			e.printStackTrace();
		}
	
	}



	@Override
	public void onEvent( ComponentEvent event )
	{
		if (event.getComponentId() == ComponentId.RUNTIME) {
			Path path = ((BaseConfig) event.getSource()).getPath( RuntimeConfig.ARCHIVE_PATH_KEY );
			if (path != null) {
				
				DbInstance dbInstanceInfo = (DbInstance) instances.get( DbType.DB_TYPE_ARCHIVE );			
				if (dbInstanceInfo != null) {				
					// An equal path keeps the open database, while a different path opens a new
					// one whose entry replaces the old one.
					if (!path.equals( dbInstanceInfo.path)) {
						System.out.println(" driveChanged(DbTypeId.DB_TYPE_ARCHIVE, path); 1");
						openDatabase(DbType.DB_TYPE_ARCHIVE, path );
						System.out.println(" driveChanged(DbTypeId.DB_TYPE_ARCHIVE, path); 2");
					}
				} else {
					openDatabase(DbType.DB_TYPE_ARCHIVE, path );
				}
			}
			
			path = ((BaseConfig) event.getSource()).getPath( RuntimeConfig.DOWNLOAD_PATH_KEY );
			if (path != null) {
				
				DbInstance dbInstanceInfo = (DbInstance) instances.get( DbType.DB_TYPE_DOWNLOAD );			
				if (dbInstanceInfo != null) {				
					if (!path.equals( dbInstanceInfo.path)) {
						openDatabase(DbType.DB_TYPE_DOWNLOAD, path );
					}
				} else {
					openDatabase(DbType.DB_TYPE_DOWNLOAD, path );
				}				
			}
		}
	}

	
}
