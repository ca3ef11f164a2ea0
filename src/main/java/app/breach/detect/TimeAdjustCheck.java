/*
 * Counts workshop time adjustments that cluster in time and raises one breach per cluster whose
 * size exceeds the configured count. checkTimeAdjusts sorts the records' low timestamps through
 * TimeAdjustEntry, then groups neighbours that lie no more than the configured gap apart. Breaches
 * go into the set the caller passes, which getBreaches returns.
 */
package app.breach.detect;

import app.breach.BreachItem;
import app.report.ValrotixSettings;
import app.tacho.records.WorkshopRecord;
import downloadapi.Download;
import translation.ResourceTranslator;

import java.util.Iterator;
import java.util.TreeSet;

public class TimeAdjustCheck {
	
	private TreeSet breaches=new TreeSet();
	private WorkshopRecord[] timeAdjusts;
	private long maxAdjustGap = 15552000; // 180 days
	private int minAdjustCount = 2;
	private ResourceTranslator translation;
	    
    public TimeAdjustCheck(ResourceTranslator translation, 
    		Download deviceMaster,
    		TreeSet breachListEvents,
    		ValrotixSettings inspectionConfig) {
		this.translation=translation;
		// Without events and faults data there are no records and no breach.
		if (deviceMaster.isEventsAndFaultsLoaded()) {
	        this.timeAdjusts= deviceMaster.getEventsAndFaults().getWorkshopRecords();
		} else {
			this.timeAdjusts = new WorkshopRecord[0];
		}
		// Days become seconds, so 180 gives 15552000, and the gap is compared directly with the
		// timestamp differences.
		maxAdjustGap=inspectionConfig.getTimeAdjustmentPeriod()*24L*3600L; // Days to seconds
		minAdjustCount=inspectionConfig.getTimeAdjustments();
		this.breaches=breachListEvents;
	}
    
    public TreeSet getBreaches() {
    	return breaches;
    }
    
    public void checkTimeAdjusts() {
        TreeSet tempTimeAdjusts = new TreeSet();
        
        for (int i=0;i<timeAdjusts.length; i++) {
        	TimeAdjustEntry item = new TimeAdjustEntry();
        	item.time=timeAdjusts[i].getTimeStampLow();
        	item.index=i;
        	// Entries are sorted by time, then index, through TimeAdjustEntry.
        	tempTimeAdjusts.add(item);
        }

        // statistics set up
        Iterator it = tempTimeAdjusts.iterator();
        // Starting from 0, the first entry opens a run that counts it as its first adjustment.
        long lastnewDatevalue=0;
        int calCount=0;
        long startnewDatevalue=0xFFFFFFFFFFL;
        while (it.hasNext()) {
        	TimeAdjustEntry item = (TimeAdjustEntry)it.next();
        	// Each entry is compared only with its predecessor. Example with a 180-day gap and a
        	// count of 2: adjustments at t, t+49 and t+99 days make one run of 3. A fourth
        	// adjustment at t+299 is 200 days past the third, so it closes that run with a breach
        	// from t to t+99.
        	if (item.time - lastnewDatevalue  <= maxAdjustGap) {
        		if (startnewDatevalue > lastnewDatevalue)
        			startnewDatevalue = lastnewDatevalue;
        		calCount++;
        	} else {
        		if (calCount > minAdjustCount) addAdjustBreach (startnewDatevalue, lastnewDatevalue, calCount);
        		// next run
        		calCount=1;
        		startnewDatevalue=0xFFFFFFFFFFL;
        	}
    		lastnewDatevalue = item.time;
        }
		// Only a gap closes a run inside the loop, so the last run is checked here.
		if (calCount > minAdjustCount) addAdjustBreach (startnewDatevalue, lastnewDatevalue, calCount);
    }

	private void addAdjustBreach(long startnewDatevalue, long lastnewDatevalue, int calCount) {
		String  descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_6_DESCR");
		String  shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_6_SHORT");
		String  title = translation.translate("WORKSHOP.CALIBRATION.BREACH_6_TITLE");
		
		descr=BreachItem.format(descr,  0L, startnewDatevalue, lastnewDatevalue,
				Integer.toString(calCount), "","");
		shortDescr=BreachItem.format(shortDescr, (int)calCount, startnewDatevalue, 
				lastnewDatevalue,	Integer.toString(calCount), "","");
		BreachItem breachItem = new BreachItem(startnewDatevalue, "BR6", title, shortDescr, descr);
		breaches.add(breachItem);
	}

}
