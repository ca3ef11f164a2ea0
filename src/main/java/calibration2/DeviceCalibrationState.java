package calibration2;

/**
 * Contains the measured deviations for the device.
 * 
 *
 */
class DeviceCalibrationState {
    /*
     * FIELDS
     */
	/**
	 * The odometer value while the Valrotix is checked.
	 */
    long odometerChecking = -1;
    
    /**
     * The Tachographs clock deviation after the last calibration.
     */
    double clockDeviation = -1000.0;

    private boolean analog = false;
    
    /*
     * The measured distance for a 1000 revolutions of the sensorwheel.
     */
    long distanceBench1000 = -1;
    
    /*
     * The measured speed for a 40 revolutions per minute.
     */
    double speedBench40 = -1.0;
    /*
     * The measured speed for a 80 revolutions per minute.
     */
    double speedBench80 = -1.0;
    

    /**
     * Creates an object with the specified 'analog' state.
     * @param isAnalog true if tachgraph and card are analog and false for digital.
     */
    public DeviceCalibrationState(boolean isAnalog) {
    	this.analog = isAnalog;
    }

    /**
     * Makes a deep-copy of this object.
     * @return a deep-copy of this object.
     */
    @Override
    protected Object clone() {
        // The analog flag goes through the constructor because it has no other setter; the
        // measured values are primitives, so copying them field by field gives an independent
        // object.
        DeviceCalibrationState retVal = new DeviceCalibrationState(this.analog);
        retVal.clockDeviation = this.clockDeviation;
        retVal.odometerChecking = this.odometerChecking;

        // Bench values are copied too, so a clone keeps the -1 "not measured" markers as they are.
        retVal.distanceBench1000 = this.distanceBench1000;
        
        retVal.speedBench40 = this.speedBench40;
        retVal.speedBench80 = this.speedBench80;
        
        return retVal;
    }

}
