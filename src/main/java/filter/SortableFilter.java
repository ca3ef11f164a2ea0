/*
 * Contract for a filter that accepts downloads and supplies a comparator for sorting the results.
 */
package filter;

import java.util.Comparator;

import valrotix.download.DownloadInfo;

public interface SortableFilter
{
    public boolean accepts(DownloadInfo equipmentInfo);
    public Comparator getComparator();
}
