/*
 * Accepts downloads of seven listed file types and always asks for per-day combining. The EU
 * constants pass only when EquipmentManager reports EU support, and the _RU constants only when
 * Russia support is on. With both regions supported either set passes, and with neither nothing
 * passes.
 */
package filter;

import sync.storage.EquipmentManager;
import valrotix.download.DownloadInfo;

public class ReportTypeFilter implements FilterParameter
{
    public ReportTypeFilter()
    {
    }

    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        boolean ret = false;
        if (EquipmentManager.isEuSupported())
        {
            // There is no default case, so any unlisted type leaves ret false.
            switch (equipmentInfo.getFileType())
            {
                case DL_CERT_PDF:
                case DL_NON_CERT_PDF:
                case INSP_PDF:
                case MASSMEMORY:
                case QUICKCKECK:
                case REP_PDF:
                case SVA_DOWNLOAD:
                    ret = true;
                    break;
            }
        }
        // This check can only set ret to true, never reset it, so an EU match survives it.
        if (EquipmentManager.isRussiaSupported())
        {
            switch (equipmentInfo.getFileType())
            {
                case DL_CERT_PDF_RU:
                case DL_NON_CERT_PDF_RU:
                case INSP_PDF_RU:
                case MASSMEMORY_RU:
                case QUICKCKECK_RU:
                case REP_PDF_RU:
                case SVA_DOWNLOAD_RU:
                    ret = true;
                    break;
            }
        }
        return ret;  
    }

    @Override
    public boolean isCombinedPerDay()
    {
        return true;
    }
}
