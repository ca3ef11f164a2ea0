/*
 * Hands over DatabaseModule instances, which DbManager then migrates on its open databases.
 */
package app.database;

import valnovia.DatabaseModule;

public interface ModuleListener {

	public void addModule( DatabaseModule dbModul );

}
