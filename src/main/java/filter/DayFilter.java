/*
 * Keeps downloads whose day timestamp equals one chosen day and that a FilterParameter also
 * accepts. Per-day combining is taken from that parameter, and containers sort by their own
 * compareTo.
 */
package filter;

import java.util.Comparator;

import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import app.equipment.EquipmentBuffer;
import container.ContainerInfo;

public class DayFilter implements EquipmentFilter
{
    private long            day;
    private FilterParameter filter;

    /**
     * The given date is cut to the start of its day. For example, 200000 % 86400 = 27200, so the
     * stored day is 172800.
     */
    public DayFilter(long date, FilterParameter filter)
    {
        this.filter = filter;
        // start of the day containing the given timestamp (seconds)
        day = date - (date % (24L*3600L));
    }

    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        boolean ret = false;
        // This is an exact equality test, so getDayTimestamp must give values on the same
        // start-of-day scale. The parameter is consulted only for downloads on the matching day.
        if (equipmentInfo.getDayTimestamp() == day) 
        {
            ret = filter.accepts(equipmentInfo);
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
