/*
 * Narrows the downloads a FilterParameter accepts to those whose vin, vrn, card number or holder
 * name exactly equals a search value. The SearchType enum does the matching: it picks the field
 * from the file type group and the search kind, casting the download to PdfInfo, VehicleInfo or
 * DriverCardInfo. EU file types are examined only when EU support is on, and _RU types only when
 * Russia support is on. Per-day combining comes from the wrapped parameter, collect adds each
 * accepted download to the buffer, and containers sort by their own compareTo.
 */
package filter;

import java.util.Comparator;

import sync.storage.EquipmentManager;
import container.ContainerInfo;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.DriverCardInfo;
import valrotix.download.PdfInfo;
import valrotix.download.VehicleInfo;
import app.equipment.EquipmentBuffer;

public class SearchFilter implements EquipmentFilter
{
    public enum SearchType
    {
        SEARCH_VIN, 
        SEARCH_VRN, 
        SEARCH_CARD_NUMBER, 
        SEARCH_CARD_OWNER
        ;

        public static SearchType[] copyValues()
        {
            return values().clone();
        }

        /**
         * Returns as soon as a field has been compared. A search kind that does not fit the type
         * group, such as SEARCH_CARD_NUMBER on a PDF, falls through to break and ends at false.
         * value must be non-null, and the match is exact and case-sensitive.
         */
        public boolean matches(DownloadInfo equipmentInfo, String value)
        {
            if (EquipmentManager.isEuSupported())
            {
                switch ( equipmentInfo.getFileType() )
                {
                    // These PDF types are read as PdfInfo, so the casts rely on downloads of these
                    // types being PdfInfo instances.
                    case DL_CERT_PDF:
                    case DL_NON_CERT_PDF:
                    case INSP_PDF:
                    case REP_PDF:
                        switch (this)
                        {
                            case SEARCH_VIN:
                                return value.equals(((PdfInfo)equipmentInfo).getVin());
                            case SEARCH_VRN:
                                return value.equals(((PdfInfo)equipmentInfo).getVrn());
                        }
                        break;
                    // These vehicle download types are read as VehicleInfo, and only vin and vrn
                    // searches can match them.
                    case MASSMEMORY:
                    case QUICKCKECK:
                    case SVA_DOWNLOAD:
                        switch (this)
                        {
                            case SEARCH_VIN:
                                return value.equals(((VehicleInfo)equipmentInfo).getVin());
                            case SEARCH_VRN:
                                return value.equals(((VehicleInfo)equipmentInfo).getVrn());
                        }
                        break;
                    // For card types the owner is built as surname, comma, space, first name. A
                    // surname "B" with first name "A" gives "B, A", so the search value must use
                    // that exact form.
                    case COMPANY_CARD:
                    case CONTROL_CARD:
                    case DRIVER_CARD:
                    case WORKSHOP_CARD:
                        switch (this)
                        {
                            case SEARCH_CARD_NUMBER:
                                return value.equals(((DriverCardInfo)equipmentInfo).getCardNumber());
                            case SEARCH_CARD_OWNER:
                                return value.equals(((DriverCardInfo)equipmentInfo).getSureName() + ", " + 
                                                    ((DriverCardInfo)equipmentInfo).getFirstName() );
                        }
                        break;
                }
            }
            // This block is also reached when the EU block ends at break. A file type is a single
            // enum constant, so it appears in the cases of at most one of the two blocks.
            if (EquipmentManager.isRussiaSupported())
            {
                switch ( equipmentInfo.getFileType() )
                {
                    case DL_CERT_PDF_RU:
                    case DL_NON_CERT_PDF_RU:
                    case INSP_PDF_RU:
                    case REP_PDF_RU:
                        switch (this)
                        {
                            case SEARCH_VIN:
                                return value.equals(((PdfInfo)equipmentInfo).getVin());
                            case SEARCH_VRN:
                                return value.equals(((PdfInfo)equipmentInfo).getVrn());
                        }
                        break;
                    case MASSMEMORY_RU:
                    case QUICKCKECK_RU:
                    case SVA_DOWNLOAD_RU:
                        switch (this)
                        {
                            case SEARCH_VIN:
                                return value.equals(((VehicleInfo)equipmentInfo).getVin());
                            case SEARCH_VRN:
                                return value.equals(((VehicleInfo)equipmentInfo).getVrn());
                        }
                        break;
                    case COMPANY_CARD_RU:
                    case CONTROL_CARD_RU:
                    case DRIVER_CARD_RU:
                    case WORKSHOP_CARD_RU:
                        switch (this)
                        {
                            case SEARCH_CARD_NUMBER:
                                return value.equals(((DriverCardInfo)equipmentInfo).getCardNumber());
                            case SEARCH_CARD_OWNER:
                                return value.equals(((DriverCardInfo)equipmentInfo).getSureName() + ", " + 
                                                    ((DriverCardInfo)equipmentInfo).getFirstName() );
                        }
                        break;
                }
            }
            return false;
        }
    }

    /**
     * The exact string that a download's field must equal.
     */
    private String          value;
    private FilterParameter filter;
    private SearchType      searchType;
    
    public SearchFilter(FilterParameter filter, String value, SearchType searchType)
    {
        this.value      = value;
        this.filter     = filter;
        this.searchType = searchType;
    }

    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        boolean ret = false;
        // The wrapped parameter is checked first, so the casts in matches run only on downloads it
        // accepts.
        if (filter.accepts(equipmentInfo))
        {
            ret = searchType.matches(equipmentInfo, value);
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
        // Both arguments are cast to ContainerInfo, and the order is that of their compareTo,
        // which includes the timestamp.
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
