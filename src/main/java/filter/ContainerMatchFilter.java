/*
 * Accepts a download only when a FilterParameter accepts it and the container it exports equals
 * one stored container. Whether per-day combining applies comes from the parameter, and the same
 * setting is used both to prepare the stored container and to export each download. collect adds
 * every accepted download to the buffer.
 */
package filter;

import java.util.Comparator;

import container.ContainerInfo;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import app.equipment.EquipmentBuffer;

public class ContainerMatchFilter implements EquipmentFilter
{
    private FilterParameter filter;
    private ContainerInfo   container;

    public ContainerMatchFilter(FilterParameter filter, ContainerInfo containerInfo)
    {
        this.filter = filter;
        container   = containerInfo;
        // When combining per day, the stored container is replaced by its day-truncated copy
        // before any comparison. A timestamp of 90000 is stored as 86400, so the equals check
        // compares a timestamp that falls at the start of the day.
        if (isCombinedPerDay())
        {
            container = containerInfo.copyTruncated(isCombinedPerDay());
        }
    }

    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        boolean ret = false;
        // The parameter is checked first, so toExport runs only for downloads it accepts.
        if (filter.accepts(equipmentInfo))
        {
            return (container.equals(equipmentInfo.toExport(isCombinedPerDay())));
        }
        return ret;
    }

    @Override
    public void collect(EquipmentBuffer buffer, DownloadSet equipment)
    {
        buffer.addEquipment(equipment);
    }

    @Override
    public boolean isCombinedPerDay()
    {
        return filter.isCombinedPerDay();
    }
    
    @Override
    public Comparator getComparator()
    {
        return new Comparator()
        {
            public int compareContainers(ContainerInfo o1, ContainerInfo o2)
            {
                return o1.compareTo(o2);
            }

            @Override
            public int compare(Object o1, Object o2)
            {
                return compareContainers((ContainerInfo)o1, (ContainerInfo)o2);
            }
        };
    }
}
