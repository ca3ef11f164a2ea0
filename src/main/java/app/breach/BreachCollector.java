package app.breach;

import app.breachcheck.BreachChecking;
import app.report.ValrotixSettings;
import downloadapi.Download;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Base for the breach checks: subclasses fill the four breach sets in runChecks, and the getters
 * return filtered copies, never the sets themselves.
 */
public abstract class BreachCollector implements BreachChecking {

	protected TreeSet eventBreaches = new TreeSet();
	protected TreeSet calibrationBreaches = new TreeSet();
	protected TreeSet accelerationBreaches = new TreeSet();
	protected TreeSet speedingBreaches = new TreeSet();
	protected long regLimit = 0;
	protected long vdoLimit = 0;
	protected long vdoAccelerationLimit = 0;
	protected boolean parsingOk = true;
	protected Download massMemory;
	protected ValrotixSettings inspectionConfig;
	/**
	 * The translation given to the constructor is not stored; this field always holds the bundle
	 * created here.
	 */
	protected ResourceTranslator translation = WorkshopReportBundle.withoutPrefix(); 
	
	public BreachCollector(Download massmemoryDownload, ResourceTranslator translation, ValrotixSettings inspectionConfig) {
		this.massMemory = massmemoryDownload;
		this.inspectionConfig = inspectionConfig;
	}

	/**
	 * returns the collection of all breach sets
	 * @return BreachSets
	 */
	@Override
	public Collection getAllBreaches() {
		TreeSet breaches = new TreeSet();
		// Both inputs are fresh sets, so the combined result is independent of the stored breach
		// sets.
		breaches.addAll(getEventBreaches());
		breaches.addAll(getVdoBreaches());
		return breaches;
	}

	/**
	 * returns the collection of breach found in registration data
	 * @return BreachSet
	 */
	@Override
	public Collection getEventBreaches() {
		// 0xFFFFFFFFL as the end time is the "no upper bound" value; with a zero limit the filter
		// copies every item.
		return filterBreaches(eventBreaches, regLimit, 0xFFFFFFFFL);
	}


	/**
	 * returns the collection of breach found in VDO data
	 * @return BreachSet
	 */
	@Override
	public Collection getVdoBreaches() {
		Collection ret = filterBreaches(calibrationBreaches, vdoLimit, 0xFFFFFFFFL);
		// speedingBreaches is not part of either result; only getOverspeedings returns it.
		ret.addAll(filterBreaches(accelerationBreaches, vdoAccelerationLimit, 0xFFFFFFFFL));
		return ret;
	}

	/**
	 * returns the collection of overspeeding breaches
	 * @return BreachSet
	 */
	@Override
	public Collection getOverspeedings() {
		return filterBreaches(speedingBreaches, regLimit, 0xFFFFFFFFL);
	}
	
	@Override
	public Download getMassMemory() {
		return massMemory;
	}

	@Override
	public void setLimits(long limitationReg, long limitationVDO, long limitationVDOacceleration) {
		this.regLimit = limitationReg;
		this.vdoLimit = limitationVDO;
		this.vdoAccelerationLimit = limitationVDOacceleration;
	}

	@Override
	public void updateParsingOk(boolean parsingOK) {
		// Results are AND-ed, so one false report keeps the flag false for the rest of this
		// object's life.
		this.parsingOk &= parsingOK;
	}
	
	@Override
	public boolean isParsingOk() {
		return parsingOk;
	}

	/**
	 * runs all breach checks
	 */
	@Override
	public abstract void runChecks();

	private Collection filterBreaches(TreeSet data, long utcStarttime, long utcEndtime) {
		long totalLimitation = utcStarttime;
		TreeSet processedItem = new TreeSet();
		Iterator it = data.iterator();
		// Zero start with the open end time is the fast path: a plain copy with no per-item tests.
		if (totalLimitation == 0L && utcEndtime == 0xFFFFFFFFL) {
			processedItem.addAll(data);
		} else {
			while (it.hasNext() ) {
				BreachItem item = (BreachItem) it.next();
				// An item is dropped when it is before the start or after the end.
				if (item.getUtcTime() < totalLimitation || item.getUtcTime() > utcEndtime) {
					continue;
				}
				processedItem.add(item);
			}
		}
		return processedItem;
	}

}
