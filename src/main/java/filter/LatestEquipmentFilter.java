/*
 * Passes the downloads its FilterParameter accepts and reports no per-day combining. On collection
 * it reduces the buffer to a single download and resets the buffer's container from that
 * download's exported form. The comparator returns 0 for every pair, so a stable sort leaves
 * containers in their existing order.
 */
package filter;

import java.util.ArrayList;
import java.util.Comparator;

import container.ContainerInfo;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import app.equipment.EquipmentBuffer;

public class LatestEquipmentFilter implements EquipmentFilter
{
    private FilterParameter filter;

    public LatestEquipmentFilter(FilterParameter filter)
    {
        this.filter = filter;
    }
    
    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        return filter.accepts(equipmentInfo);
    }

    @Override
    public void collect(EquipmentBuffer buffer, DownloadSet equipment)
    {
        // the buffer keeps only the newest download
        DownloadSet newest = equipment;
        for (DownloadSet other : (ArrayList<DownloadSet>)buffer.getEquipments())
        {
            if (other.getInfo().getTimestamp() > equipment.getInfo().getTimestamp())
            {
                newest = other;
            }
        }
        // Clearing before the add leaves exactly one download in the buffer. Its container comes
        // from toExport(true), even though isCombinedPerDay returns false.
        buffer.clear();
        buffer.setContainerInfo(newest.getInfo().toExport(true));
        buffer.addEquipment(newest);
    }

    @Override
    public boolean isCombinedPerDay()
    {
        return false;
    }

    @Override
    public Comparator getComparator()
    {
        return new Comparator()
        {
            public int compareNone(ContainerInfo o1, ContainerInfo o2)
            {
                return 0;
            }

            @Override
            public int compare(Object o1, Object o2)
            {
                return compareNone((ContainerInfo)o1, (ContainerInfo)o2);
            }
        };
    }
}
