/*
 * Holds DownloadSet entries in the inherited equipments collection; addEquipment appends one and
 * clear empties it, leaving the container info in place.
 */
package app.equipment;

import container.ContainerInfo;
import container.ContainerRecord;
import valrotix.download.DownloadSet;

public class EquipmentBuffer extends ContainerRecord {

	public EquipmentBuffer(ContainerInfo containerInfo) {
		super(containerInfo);
	}

	public void addEquipment(DownloadSet equipment) {
		equipments.add(equipment);
	}
	
	public void clear() {
		equipments.clear();
	}
	
	@Override
	public void setContainerInfo(ContainerInfo containerInfo) {
		super.setContainerInfo(containerInfo);
	}
}
