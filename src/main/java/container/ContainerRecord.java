/*
 * Pairs one container with a list of downloads that belong to it, and prints them as a block
 * framed by separator lines. The list starts empty, and callers add to it through getEquipments,
 * which returns the field itself rather than a copy.
 */
package container;

import java.util.ArrayList;

import valrotix.download.DownloadSet;

public class ContainerRecord
{
    protected ArrayList     equipments;
    protected ContainerInfo containerInfo;

    public ContainerRecord(ContainerInfo containerInfo)
    {
        this.containerInfo = containerInfo;
        this.equipments = new ArrayList();
    }

    public ArrayList getEquipments()
    {
        return equipments;
    }

    public ContainerInfo getContainerInfo()
    {
        return containerInfo;
    }

    /**
     * Protected, so only subclasses and this package can swap the container after construction.
     */
    protected void setContainerInfo(ContainerInfo containerInfo)
    {
        this.containerInfo = containerInfo;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("===============================================================================================\n");
        sb.append(containerInfo.toString());
        // The raw list is cast here, so any element that is not a DownloadSet throws
        // ClassCastException when the record is printed.
        for (DownloadSet equipment : (ArrayList<DownloadSet>)equipments)
        {
            sb.append(equipment.toString());
        }
        sb.append("===============================================================================================\n");
        return sb.toString();
    }
}
