/*
 * Accepts a download only when the container it exports equals one given container. This gathers
 * every download that maps to that container into one buffer. The combinePerDay flag is both
 * passed to toExport and reported by isCombinedPerDay. The comparator orders containers by their
 * own compareTo.
 */
package filter;

import java.util.Comparator;

import container.ContainerInfo;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import app.equipment.EquipmentBuffer;

public class CombinedContainerFilter implements EquipmentFilter
{
    private boolean combinePerDay;
    private ContainerInfo container;
    
    public CombinedContainerFilter(ContainerInfo containerInfo, boolean combinePerDay)
    {
        this.combinePerDay = combinePerDay;
        container = containerInfo;
    }

    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        // The stored container is used as given, so it must already be in the form toExport yields
        // for the same flag. For example, its timestamp must be cut to the start of the day when
        // combinePerDay is true.
        return (equipmentInfo.toExport(combinePerDay).equals(container));
    }

    @Override
    public void collect(EquipmentBuffer buffer, DownloadSet equipment)
    {
        buffer.addEquipment(equipment);
    }

    @Override
    public boolean isCombinedPerDay()
    {
        return combinePerDay;
    }
    
    @Override
    public Comparator getComparator()
    {
        // Both arguments are cast to ContainerInfo, so sorting any other objects throws
        // ClassCastException.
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
