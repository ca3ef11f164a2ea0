/*
 * Groups file paths per DbType in the inherited files map.
 */
package app.equipment;

import app.database.DbType;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;

import java.nio.file.Path;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class FileIndex extends DownloadSet {
	public FileIndex(DownloadInfo downloadInfo) {
		super(downloadInfo);
	}
	
	/**
	 * Synchronized so the lookup and the put for a new type are not interleaved by another thread;
	 * the first path for a type creates its list, later ones append.
	 */
	public synchronized void addFile(DbType dbID, Path path) {
		ArrayList<Path> list = (ArrayList<Path>) files.get(dbID);
		
		if(list != null) list.add(path);
		else {
			list = new ArrayList<Path>();
			list.add(path);
			files.put(dbID, list);
		}
	}
}
