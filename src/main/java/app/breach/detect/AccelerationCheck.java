/*
 * Scans the detailed speed samples of a download for changes between neighbouring samples that
 * exceed the configured acceleration limit, and adds a breach for each to the set the caller hands
 * in. The constructor copies the speed blocks into a sorted set. checkAcceleration then walks them
 * as one continuous series and carries the last sample across block boundaries.
 */
package app.breach.detect;

import app.breach.BreachItem;
import app.report.ValrotixSettings;
import app.speed.SpeedBlock;
import downloadapi.Download;
import translation.ResourceTranslator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.TreeSet;

public class AccelerationCheck {
	
	private TreeSet speedBlocks=new TreeSet();
	protected TreeSet breaches=new TreeSet();
	protected TreeSet spareBreaches = new TreeSet(); 
	protected ResourceTranslator translation;
	
	float maxAcceleration = 10.0f;
	Download massMemory;
	    
	/**
	 * Constructor.
	 * @param translation translation bundle
	 * @param deviceMaster DEVICE master
	 * @param breachListEvents event breach list
	 * @param inspectionConfig inspection configuration
	 */
    public AccelerationCheck(ResourceTranslator translation, 
    		Download deviceMaster,
    		TreeSet breachListEvents,
    		ValrotixSettings inspectionConfig) {
		this.translation=translation;
		massMemory = deviceMaster;
		// The default of 10 is always replaced by the configured limit.
		maxAcceleration=inspectionConfig.getUnnormalAcceleration();
		this.breaches=breachListEvents;
		// watch acceleration inspection
		if (deviceMaster.isDetailedSpeedLoaded()) {
			SpeedBlock detailedSpeedBlocks[] = deviceMaster.getDetailedSpeed().getSpeedBlockArray();
			for (int i=0; i<detailedSpeedBlocks.length; i++) {
				this.speedBlocks.add(detailedSpeedBlocks[i]);
			}
		}
	}
    
    public void checkAcceleration() {
    	if (speedBlocks.isEmpty()) return;
    	Iterator it = speedBlocks.iterator();
    	SpeedBlock speedBlock;
    	long blockBeginDate;
    	speedBlock=(SpeedBlock)speedBlocks.first();
    	blockBeginDate=speedBlock.getBeginDate();
    	// Seeding with the first sample makes the first comparison zero, so the series never
    	// starts with a spurious jump.
    	int lastSpeedValue=speedBlock.getSpeeds()[0];
        float deltaV=0.0f;
        float acceleration=0.0f;
        do {
        	speedBlock=(SpeedBlock)it.next();
        	blockBeginDate=speedBlock.getBeginDate();
        	int speedValues[]=speedBlock.getSpeeds();
     		for (int i=0;i<speedValues.length; i++) {
     			deltaV=speedValues[i]-lastSpeedValue;
     			// Dividing a km/h difference by 3.6 gives m/s. The breach is stamped at
     			// blockBeginDate+i, so samples are one second apart and the result reads as m/s².
     			// Example: a change from 50 to 90 gives 40/3.6 ≈ 11.1, which is over a limit of
     			// 10, while 50 to 80 gives about 8.3 and no breach.
     			acceleration = (float)deltaV/3.6f;
     			if (acceleration > maxAcceleration || acceleration < -maxAcceleration) {
     				// Jumps where either side is 200 or more are ignored.
     				if (lastSpeedValue < 200 && speedValues[i]  < 200)
     					addAccelerationBreach (blockBeginDate+i, lastSpeedValue, speedValues[i], acceleration);
     			}
     			// This is updated even when no breach is raised, so each sample is compared only
     			// with its predecessor.
     			lastSpeedValue=speedValues[i];
     		}
     	} while (it.hasNext());
    }

	private void addAccelerationBreach(long utcBreachTime, int lastSpeedValue, int newSpeedValue, float acceleration) {
		NumberFormat nf = new DecimalFormat("###.00 m/s\u00b2");
		String  descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_7_DESCR");
		String  shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_7_SHORT");
		String  title = translation.translate("WORKSHOP.CALIBRATION.BREACH_7_TITLE");
		
		descr=BreachItem.format(descr,  0L, utcBreachTime, 0L,
				nf.format(acceleration), 
				Integer.toString(lastSpeedValue),
				Integer.toString(newSpeedValue),
				Float.toString(maxAcceleration),true);
		shortDescr=BreachItem.format(shortDescr,  0L, utcBreachTime, 0L,
				nf.format(acceleration), 
				Integer.toString(lastSpeedValue),
				Integer.toString(newSpeedValue),true);
		BreachItem breachItem = new BreachItem(utcBreachTime, "BR7", title, shortDescr, descr);
		breaches.add(breachItem);
	}

}
