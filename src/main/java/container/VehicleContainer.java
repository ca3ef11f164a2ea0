/*
 * Holds a vehicle download's vin and vrn along with the inherited type and timestamp. It gives
 * these records an order, equality, a hash, a text form and a copy cut to the start of the day.
 * compareVehicle orders by type, then timestamp, then vin and vrn, comparing the strings after
 * trimming and upper-casing them. equals and compareTo delegate to compareVehicle, and hashCode
 * normalises the strings the same way. As a result, values that differ only in case or in outer
 * spaces are equal and hash alike.
 */
package container;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VehicleContainer extends ContainerInfo
{
    private String vin;
    private String vrn;

    public VehicleContainer(String vin, String vrn, long timestamp)
    {
        super(ContainerType.CONTAINER_VEHICLE, timestamp);
        this.vin = vin;
        this.vrn = vrn;
    }

    public String getVin()
    {
        return vin;
    }

    public String getVrn()
    {
        return vrn;
    }

    /**
     * The first step that gives a non-zero result decides the order. The cast relies on every
     * CONTAINER_VEHICLE container being a VehicleContainer.
     */
    public int compareVehicle(ContainerInfo other)
    {
        int ret = 0;
        if (other.getType() == type)
        {
            VehicleContainer info = (VehicleContainer)other;
            ret = (ret != 0) ? ret : ((Long)timestamp).compareTo(info.timestamp);
            // Normalising before comparing makes " ab1 " equal to "AB1". Both strings must be
            // non-null.
            ret = (ret != 0) ? ret : vin.trim().toUpperCase().compareTo(info.vin.trim().toUpperCase());
            ret = (ret != 0) ? ret : vrn.trim().toUpperCase().compareTo(info.vrn.trim().toUpperCase());
        }
        else
        {
            ret = type.compareTo(other.getType());
        }
        return ret;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        DateFormat   df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append("TYPE = VEHICLE \n");
        sb.append("DATE = " + df.format(new Date(this.timestamp * 1000L)) + "\n");
        sb.append("VIN  = " + this.vin.trim() + "\n");
        sb.append("VRN  = " + this.vrn.trim() + "\n");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if ((o != null) && (o instanceof VehicleContainer))
        {
            return (compareVehicle((VehicleContainer)o) == 0);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // The strings are normalised exactly as in compareVehicle, so that objects that are equal
        // produce equal hashes.
        int h = (int)(timestamp ^ (timestamp >>> 32));
        h = 31 * h + ((vin == null) ? 0 : vin.trim().toUpperCase().hashCode());
        h = 31 * h + ((vrn == null) ? 0 : vrn.trim().toUpperCase().hashCode());
        return h;
    }

    @Override
    public ContainerInfo copyTruncated(boolean dayTime)
    {
        long time = timestamp;
        // For example, 177800 % 86400 = 5000, so 177800 becomes 172800, the start of that day.
        if (dayTime)
        {
            // cut the timestamp (seconds) down to the start of its day
            time -= (time % (24L*3600L));
        }
        return new VehicleContainer(vin, vrn, time);
    }

    @Override
    public int compareTo(Object other)
    {
        return compareVehicle((ContainerInfo)other);
    }
}
