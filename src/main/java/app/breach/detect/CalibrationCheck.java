/*
 * Checks workshop calibration records of purpose 4 in two ways. It counts how many fall into runs
 * whose consecutive dates lie within a configured gap, and it compares each record's K and L
 * factors with the previous record's. checkCalibrations builds sorted entries, then makes one pass
 * that both closes runs and calls checkCalibrationPair. Breaches go into the set supplied by the
 * caller, which getBreaches returns.
 */
package app.breach.detect;

import app.breach.BreachItem;
import app.report.ValrotixSettings;
import app.valrotix.model.WorkshopCardRecord;
import downloadapi.Download;
import translation.ResourceTranslator;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.TreeSet;

public class CalibrationCheck {
	
	private WorkshopCardRecord[] calibrations;
	private TreeSet breaches=new TreeSet();
	private int maxCalibrationCount = 2;
	private long maxCalibrationGap = 15552000; // 180 days
	private float lTolerance = 0.02f;	// 2%
	private float kTolerance = 0.06f;	// 6%
	private ResourceTranslator translation;
	    
    public CalibrationCheck(ResourceTranslator translation, Download deviceMaster, TreeSet breachListEvents, ValrotixSettings inspectionConfig) {
		this.translation=translation;
		// With no download or no technical data the record array is empty and checkCalibrations
		// raises nothing.
		if (deviceMaster != null && deviceMaster.isTechnicalDataLoaded()) {
	        this.calibrations= deviceMaster.getTechnicalData().getCalibrationRecords();
		} else {
			this.calibrations = new WorkshopCardRecord[0];
		}
		// The config gives days and percent: for example, 180 days becomes 15552000 seconds and a
		// delta K of 6 becomes 0.06.
		maxCalibrationGap = inspectionConfig.getCalibrationPeriod()*24L*3600L; // Days to seconds
		maxCalibrationCount = inspectionConfig.getCalibrations();
		kTolerance = inspectionConfig.getDeltaK()/100f;
		lTolerance = inspectionConfig.getDeltaL()/100f;
		this.breaches=breachListEvents;
	}
    
    public void checkCalibrations() {
        TreeSet reCalibrations = new TreeSet();
        
        for (int i=0;i<calibrations.length; i++) {
        	if (calibrations[i].getCalibrationPurpose().intValue() == 4) {
        		CalibrationEntry item = new CalibrationEntry();
        		// Record times are divided by 1000 to get seconds. A missing first or next date (0
        		// or 0xFFFFFFFF) falls back to this entry's own date.
        		item.date=calibrations[i].getNewTimeValue()/1000;
        		item.firstDate=calibrations[i].getOldTimeValue()/1000;
        		item.calibrationDate=calibrations[i].getNextCalibrationDate()/1000;
        		if (item.firstDate==0 || item.firstDate==0xFFFFFFFFL)
        			item.firstDate=item.date;
        		if (item.calibrationDate==0 || item.calibrationDate==0xFFFFFFFFL)
        			item.calibrationDate=item.date;
        		item.kFactor=calibrations[i].getK().intValue();
        		// L is scaled down by 8 here, so every later L comparison uses this reduced value.
        		item.lFactor=calibrations[i].getL().intValue() / 8;
        		item.index=i;
        		reCalibrations.add(item);
        	}
        }

        // statistics set up
        Iterator it = reCalibrations.iterator();
        long lastCalibrationDate=0;
        int calCount=0;
        // A start far above any real date marks a run that has no start yet. The first in-gap
        // entry lowers it to the previous entry's date.
        long startCalibrationDate=0xFFFFFFFFFFL;
        int kOld=-1;
        int lOld=-1;
        while (it.hasNext()) {
        	CalibrationEntry item = (CalibrationEntry)it.next();
        	// The gap is measured between neighbouring entries, not from the run start. Example
        	// with a 180-day gap and a limit of 2: entries at t, t+10 and t+20 days form one run.
        	// The second entry opens it at t with a count of 2, the third makes 3, and the final
        	// check reports 3 from t to t+20. The first entry compares against 0, so it normally
        	// starts a new run with a count of 1.
        	if (item.calibrationDate - lastCalibrationDate  <= maxCalibrationGap) {
        		if (startCalibrationDate > lastCalibrationDate)
        			startCalibrationDate = lastCalibrationDate;
        		calCount++;
        	} else {
        		if (calCount > maxCalibrationCount) addCountBreach (startCalibrationDate, lastCalibrationDate, calCount);
        		// next run
        		calCount=1;
        		startCalibrationDate=0xFFFFFFFFFFL;
        	}
        	// kOld starts at -1, so pairs are checked only from the second entry on, and only when
        	// the previous K was positive.
        	if (kOld > 0) {
        		checkCalibrationPair(true, lastCalibrationDate, item.calibrationDate, item.kFactor, kOld, item.lFactor, lOld);
        	}
    		lastCalibrationDate = item.calibrationDate;
    		kOld=item.kFactor;
    		lOld=item.lFactor;
        }
		// The last run is never closed inside the loop, so it is checked here.
		if (calCount > maxCalibrationCount) addCountBreach (startCalibrationDate, lastCalibrationDate, calCount);
    }

	/**
	 * Add breaches derived from data of a single calibration entry.
	 * @param createBreaches true: create breach, false: don't create breach (reevaluation)
	 * @param lastCalibrationDate previous calibration date
	 * @param oldDate date of the current calibration
	 * @param k   current K factor
	 * @param kOld previous K factor
	 * @param l   current L factor
	 * @param lOld previous L factor
	 * @return true: data valid, false: breach(es) found
	 */
	public boolean checkCalibrationPair(boolean createBreaches, long lastCalibrationDate, long oldDate, int k, int kOld, int l, int lOld) {
		float deltaK = 0f;
		float deltaL = 0f;
			int minL = 0;
			int maxL = 0;
			int minK = 0;
			int maxK = 0;
			// The ratios use float division, so an lOld of 0 yields Infinity or NaN rather than an
			// exception.
			deltaK = (float)k/kOld;
			deltaL = (float)l/lOld;
			float dummyDeltaK = deltaK;
			if (Math.abs(deltaK) < .920) {
				dummyDeltaK= .920f;
			} else if (Math.abs(deltaK) > 1.080) {
				dummyDeltaK= 1.080f;
			}
			minK=(int)(kOld*(1.0f-kTolerance));
			maxK=(int)(kOld*(1.0f+kTolerance));
			// The K ratio is clamped to 0.92..1.08 and mirrored around 1, so L is expected to move
			// opposite to K. Example: kOld 8000 and k 8400 give a ratio of 1.05, inside the 6% K
			// window of 7520..8480. Mirrored to 0.95, an lOld of 3000 with a 2% tolerance gives an
			// L window of about 2790..2910.
			dummyDeltaK=2f-dummyDeltaK; // symmetric reversal in respect to 1.0f
			maxL=(int)(lOld*(dummyDeltaK+lTolerance));
			minL=(int)(lOld*(dummyDeltaK-lTolerance));
			// A rise or a drop in K past the tolerance fails here, as does L outside its window.
			if (Math.abs(deltaK) > (1.0f+kTolerance) || Math.abs(deltaK) < (1.0f-kTolerance) || l > maxL || l < minL) {
				if (createBreaches) {
					addPairBreach (lastCalibrationDate, oldDate, 
							kOld, k, 
							lOld, l, 
							minK, maxK, Math.abs(100f*(1.0f-deltaK)),
							minL, maxL, Math.abs(100f*(1.0f-deltaL)),false);
				}
				return false;
			} else if (k == kOld || l == lOld) {
				if (createBreaches) {
					addPairBreach (lastCalibrationDate, oldDate, 
							kOld, k, 
							lOld, l, 
							minK, maxK, Math.abs(100f*(1.0f-deltaK)),
							minL, maxL, Math.abs(100f*(1.0f-deltaL)),true);
				}
				return false;
			}
				
			return true;
	}

	private void addPairBreach(long lastCalibrationDate, long calibrationDate, 
			int kOld, int k, 
			int lOld, int l,
			int kMin, int kMax, float deltaK, 
			int lMin, int lMax, float deltaL,
			boolean identical) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		String  descr = "";
		String  shortDescr = "";
		String  title = "";

		if (identical) {
			descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_511_DESCR");
			shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_511_SHORT");
			title = translation.translate("WORKSHOP.CALIBRATION.BREACH_51_TITLE");
		} else {
			descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_51_DESCR");
			shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_51_SHORT");
			title = translation.translate("WORKSHOP.CALIBRATION.BREACH_51_TITLE");
		}
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		
		descr=BreachItem.format(descr,  0L, lastCalibrationDate, calibrationDate,
				Integer.toString(kOld), Integer.toString(k), nf.format(deltaK), 
				Integer.toString(lOld), Integer.toString(l), nf.format(deltaL),
				Integer.toString(kMin), Integer.toString(kMax),
				Integer.toString(lMin), Integer.toString(lMax),false);
		// The breach is dated at the current calibration, not the previous one.
		BreachItem breachItem = new BreachItem(calibrationDate, "BR51", title, shortDescr, descr);
		breaches.add(breachItem);
	}

	public TreeSet getBreaches() {
		return breaches;
	}

	private void addCountBreach(long startCalibrationDate, long lastCalibrationDate, int calCount) {
		String  descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_5_DESCR");
		String  shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_5_SHORT");
		String  title = translation.translate("WORKSHOP.CALIBRATION.BREACH_5_TITLE");
		
		descr=BreachItem.format(descr, 0L, startCalibrationDate, lastCalibrationDate,
				Integer.toString(calCount), "","");
		shortDescr=BreachItem.format(shortDescr, calCount, startCalibrationDate, 
				lastCalibrationDate,
				Integer.toString(calCount), "","");
		BreachItem breachItem = new BreachItem(startCalibrationDate, "BR5", title, shortDescr, descr);
		breaches.add(breachItem);
	}
}
