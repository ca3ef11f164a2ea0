package calibration2;

/**
 * Holds various device voltages.
 *
 */
class DeviceVoltages {
	/**
	 * voltage 1
	 */
    protected double voltage1 = -1;
	/**
	 * voltage 2
	 */
    protected double voltage2 = -1;
	/**
	 * voltage 3
	 */	
    protected double voltage3 = -1;

    private boolean analog = false;

    /**
     * Creates an object with the specified 'analog' state.
     * @param isAnalog true if tachgraph and card are analog and false for digital.
     */
    public DeviceVoltages(boolean isAnalog) {
    	this.analog = isAnalog;
    }
    
    /**
     * Makes a deep-copy of this object.
     * @return a deep-copy of this object.
     */
    @Override
    protected Object clone() {
    	// Copies the analog flag through the constructor and the three doubles directly; -1 is the
    	// default for a voltage not yet set.
    	DeviceVoltages retVal = new DeviceVoltages(this.analog);
        retVal.voltage1 = this.voltage1;
        retVal.voltage2 = this.voltage2;
        retVal.voltage3 = this.voltage3;

        return retVal;
    }

}
