/*
 * Contract for filters that decide which downloads pass, how an accepted download is added to an
 * EquipmentBuffer, whether downloads are combined per day, and how containers are ordered.
 */
package filter;

import java.util.Comparator;

import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import app.equipment.EquipmentBuffer;

public interface EquipmentFilter
{
    boolean accepts(DownloadInfo equipmentInfo);
    boolean isCombinedPerDay();
    void    collect(EquipmentBuffer buffer, DownloadSet equipment);
    Comparator getComparator();
}
