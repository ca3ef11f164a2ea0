/*
 * Delegates acceptance to a FilterParameter and supplies a comparator that sorts Long values from
 * largest to smallest, so 5 comes before 3.
 */
package filter;

import java.util.Comparator;

import valrotix.download.DownloadInfo;

public class DescendingFilter implements SortableFilter
{
    private FilterParameter filter;
    
    public DescendingFilter(FilterParameter filter)
    {
        this.filter = filter;
    }
    
    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        return filter.accepts(equipmentInfo);
    }

    @Override
    public Comparator getComparator()
    {
        return new Comparator()
        {
            // Long.compareTo returns -1, 0 or 1, so negating it cannot overflow. Any argument that
            // is not a Long throws ClassCastException in compare.
            public int compareReversed(Long o1, Long o2)
            {
                return -1 * o1.compareTo(o2);
            }
            
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareReversed((Long)o1, (Long)o2);
            }
        };
    }
}
