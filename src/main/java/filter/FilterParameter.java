/*
 * Contract for the base test that other filters wrap: acceptance of a download, and whether
 * per-day combining applies.
 */
package filter;

import valrotix.download.DownloadInfo;

public interface FilterParameter
{
    public boolean accepts(DownloadInfo equipmentInfo);
    public boolean isCombinedPerDay();
 }
