/*
 * Pairs a download record with the files stored for it, kept in a map from database type to a list
 * of paths. The synchronized methods lock on the set, so getPaths, isEmpty, contains and
 * deleteFiles see the map in a consistent state. toString is not synchronized itself but reads
 * through them.
 */
package valrotix.download;

import app.database.DbType;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

public class DownloadSet {

    private DownloadInfo info;

    /**
     * Raw map. getPaths expects each value to be an ArrayList of Path, and contains looks it up by
     * DbType key.
     */
    protected TreeMap files;

    public DownloadSet(DownloadInfo info) {
        this.info = info;
        files = new TreeMap();
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public synchronized Path[] getPaths() {
        Path[] ret = new Path[0];
        ArrayList all = new ArrayList();
        // Paths come out in the map's key order, then in list order.
        for (ArrayList list : (Collection<ArrayList>) files.values()) {
            all.addAll(list);
        }
        ret = (Path[]) all.toArray(new Path[0]);
        return ret;
    }

    public synchronized boolean isEmpty() {
        boolean ret = false;
        ret = files.isEmpty();
        return ret;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append(info.toString());

        if (!isEmpty()) {
            for (Path f : getPaths()) {
                sb.append(" " + df.format(new Date((long) info.getTimestamp() * 1000)) + " " + f.getFileName().toString() + "\n");
            }
        }
        return sb.toString();
    }

    public synchronized void deleteFiles() {
        if (!files.isEmpty()) {
            // Paths are taken before the map is cleared, since getPaths reads the map. A file that
            // fails to delete is reported and the loop goes on.
            Path[] paths = getPaths();
            files.clear();
            for (Path file : paths) {
                try {
                    Files.deleteIfExists(file);
                    System.out.println("Delete download: " + file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized boolean contains(DbType dbID) {
        boolean ret = false;
        ret = files.containsKey(dbID);
        return ret;
    }

}
