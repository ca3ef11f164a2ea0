/*
 * Holds one displayed vehicle-used entry as public fields and orders entries by first-use time in
 * milliseconds. Both constructors cache vehicleFirstUse.getTime() in firstUseMillis, so a null
 * first-use date throws. The shorter constructor leaves blockCounter empty, and neither
 * constructor sets nationality or comment.
 */
package app.vehicles;

import java.util.Date;

/**
 * Represents a vehicle record.
 *
 */
class VehicleRecord implements Comparable {

    public String vehicleNumber = "";
    public Date firstUse = new Date(0);
    public Date lastUse = new Date(Long.MAX_VALUE);
    public String registration = "";
    public long firstUseMillis = 0;
    public String odometerBegin = "";
    public String odometerEnd = "";
    public String blockCounter = "";
    public String nationality = "";
    public String comment = "";

    public VehicleRecord(String vehNo, Date vehicleFirstUse, Date vehicleLastUse, String vrn, String odometerBegin, String odometerEnd) {
        this.vehicleNumber = vehNo;
        this.firstUse = vehicleFirstUse;
        this.lastUse = vehicleLastUse;
        this.registration = vrn;
        this.firstUseMillis = vehicleFirstUse.getTime();
        this.odometerBegin = odometerBegin;
        this.odometerEnd = odometerEnd;
    }

    public VehicleRecord(String vehNo, Date vehicleFirstUse, Date vehicleLastUse, String vrn, String odometerBegin, String odometerEnd, String blockCounter) {
        this.vehicleNumber = vehNo;
        this.firstUse = vehicleFirstUse;
        this.lastUse = vehicleLastUse;
        this.registration = vrn;
        this.firstUseMillis = vehicleFirstUse.getTime();
        this.odometerBegin = odometerBegin;
        this.odometerEnd = odometerEnd;
        this.blockCounter = blockCounter;
    }

    /**
     * Returns -1, 0 or 1 by comparing explicitly, which avoids casting a long difference to int,
     * where it could overflow.
     */
    public int compareByFirstUse(VehicleRecord o) {
        int retVal = 0;
        if (o.firstUseMillis == this.firstUseMillis) {
            retVal = 0;
        } else if (this.firstUseMillis > o.firstUseMillis) {
            retVal = 1;
        } else {
            retVal = -1;
        }
        return retVal;
    }

    @Override
    public int compareTo(Object other) {
        // Casts without checking, so comparing with any other type throws ClassCastException.
        return this.compareByFirstUse((VehicleRecord) other);
    }

};
