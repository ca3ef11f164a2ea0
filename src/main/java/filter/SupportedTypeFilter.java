/*
 * Accepts only MASSMEMORY, QUICKCKECK and WORKSHOP_CARD downloads when EU support is on, and their
 * _RU counterparts when Russia support is on. It reports no per-day combining.
 */
package filter;

import sync.storage.EquipmentManager;
import valrotix.download.DownloadInfo;

public class SupportedTypeFilter implements FilterParameter
{
    public SupportedTypeFilter()
    {
    }

    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        // ret starts false, so with neither region supported nothing passes, and the Russia check
        // can only turn it to true.
        boolean ret = false;
        if (EquipmentManager.isEuSupported())
        {
            switch (equipmentInfo.getFileType())
            {
                case MASSMEMORY:
                case QUICKCKECK:
                case WORKSHOP_CARD:
                    ret = true;
                    break;
            }
        }
        if (EquipmentManager.isRussiaSupported())
        {
            switch (equipmentInfo.getFileType())
            {
                case MASSMEMORY_RU:
                case QUICKCKECK_RU:
                case WORKSHOP_CARD_RU:
                    ret = true;
                    break;
            }
        }
        return ret;  
    }

    @Override
    public boolean isCombinedPerDay()
    {
        return false;
    }
}
