/*
 * Selects WORKSHOP_CARD downloads with no region check and no FilterParameter, keeps only one
 * newest download per buffer, and reports per-day combining. Its comparator ignores every time
 * field. Cards are ordered by card number, first name and surname, vehicles by trimmed,
 * upper-cased vin and then vrn, and mixed types by ContainerType order. Containers that differ
 * only in timestamp, expiry or issue therefore compare as equal.
 */
package filter;

import java.util.ArrayList;
import java.util.Comparator;

import container.CardContainer;
import container.ContainerInfo;
import container.VehicleContainer;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.FileType;
import app.equipment.EquipmentBuffer;

public class WorkshopCardFilter implements EquipmentFilter
{
    public WorkshopCardFilter()
    {
    }

    @Override
    public boolean accepts(DownloadInfo equipmentInfo)
    {
        // Only the plain constant is tested, so WORKSHOP_CARD_RU downloads never pass, whatever
        // support EquipmentManager reports.
        return (equipmentInfo.getFileType() == FileType.WORKSHOP_CARD);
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
        // Clearing first leaves exactly one download in the buffer, and the container is reset
        // from that download's toExport(true) form.
        buffer.clear();
        buffer.setContainerInfo(newest.getInfo().toExport(true));
        buffer.addEquipment(newest);
    }

    @Override
    public boolean isCombinedPerDay()
    {
        return true;
    }

    @Override
    public Comparator getComparator()
    {
        return new Comparator()
        {
            public int compareContainers(ContainerInfo o1, ContainerInfo o2)
            {
                // Two cards numbered "A1" and "A2" give a negative result regardless of their
                // timestamps, because only card number, first name and surname are compared.
                int ret = 0;
                if (o1.getType() == o2.getType())
                {
                    switch (o1.getType())
                    {
                        case CONTAINER_CARD:
                        {
                            CardContainer info1 = (CardContainer)o1;
                            CardContainer info2 = (CardContainer)o2;    
                            // These getters must return non-null strings, or compareTo throws.
                            ret = (ret != 0) ? ret : info1.getCardNumber().compareTo(info2.getCardNumber());
                            ret = (ret != 0) ? ret : info1.getFirstName().compareTo(info2.getFirstName());
                            ret = (ret != 0) ? ret : info1.getSurname().compareTo(info2.getSurname());
                            break;
                        }
                        case CONTAINER_VEHICLE:
                        {
                            VehicleContainer info1 = (VehicleContainer)o1;
                            VehicleContainer info2 = (VehicleContainer)o2;
                            // The vin and vrn are trimmed and upper-cased before comparison, as in
                            // VehicleContainer, so case and outer spaces do not affect the order.
                            ret = (ret != 0) ? ret : info1.getVin().trim().toUpperCase().compareTo(info2.getVin().trim().toUpperCase());
                            ret = (ret != 0) ? ret : info1.getVrn().trim().toUpperCase().compareTo(info2.getVrn().trim().toUpperCase());
                            break;
                        }
                    }
                }
                else
                {
                    // Mixed types follow enum declaration order, so cards sort before vehicles.
                    ret = o1.getType().compareTo(o2.getType());
                }
                return ret;
            }
            
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareContainers((ContainerInfo)o1, (ContainerInfo)o2);
            }
        };
    }
}
