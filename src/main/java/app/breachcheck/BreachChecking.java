package app.breachcheck;

import java.util.Collection;

import downloadapi.Download;

/**
 * Breach (infringement) check of one VU download: runChecks fills the breach sets, setLimits sets
 * the start times the getters filter by; each getter returns a fresh set of breach items.
 */
public interface BreachChecking {

	/**
	 * Must run before the getters, which only read the sets it fills.
	 */
	void runChecks();

	void setLimits(long limitationReg, long limitationVDO, long limitationVDOacceleration);

	Download getMassMemory();

	/**
	 * The collections are untyped; PrintData casts their elements to BreachItem.
	 */
	Collection getAllBreaches();

	Collection getEventBreaches();

	Collection getVdoBreaches();

	Collection getOverspeedings();

	void updateParsingOk(boolean parsingOK);

	boolean isParsingOk();
}
