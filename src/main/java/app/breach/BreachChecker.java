/*
 * Runs the four detectors over one downloaded mass memory in a fixed sequence. Each detector
 * writes into the breach sets inherited from BreachCollector, so the getters there can filter and
 * merge the results later. Events and faults go to eventBreaches and acceleration spikes to
 * accelerationBreaches, while both calibration and time-adjust results go to calibrationBreaches.
 */
package app.breach;

import app.breachcheck.BreachChecking;
import app.breach.detect.AccelerationCheck;
import app.breach.detect.CalibrationCheck;
import app.breach.detect.EventFaultCheck;
import app.breach.detect.TimeAdjustCheck;
import app.report.ValrotixSettings;
import downloadapi.Download;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

public class BreachChecker extends BreachCollector implements BreachChecking {

	public BreachChecker(Download massmemoryDownload, ResourceTranslator translation,
			ValrotixSettings inspectionConfig) {
		super(massmemoryDownload, translation, inspectionConfig);
	}

	@Override
	public void runChecks() {
		ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
		EventFaultCheck checkForEventsFaultsMassmemory = new EventFaultCheck(translation, massMemory, eventBreaches, speedingBreaches, inspectionConfig);
		checkForEventsFaultsMassmemory.runChecks();
		
		CalibrationCheck checkForNoOfCalibrations = new CalibrationCheck(translation, massMemory, calibrationBreaches, inspectionConfig);
		checkForNoOfCalibrations.checkCalibrations();
		
		AccelerationCheck checkForAccelerationValues = new AccelerationCheck(translation, massMemory, accelerationBreaches, inspectionConfig); 
		checkForAccelerationValues.checkAcceleration();
		
		// Because this shares calibrationBreaches, time-adjust breaches are reported through
		// getVdoBreaches and cut by the VDO limit, not the registration limit.
		TimeAdjustCheck checkForNoOfTimeAdjusts = new TimeAdjustCheck(translation, massMemory, calibrationBreaches, inspectionConfig);
		checkForNoOfTimeAdjusts.checkTimeAdjusts();
	}

}
