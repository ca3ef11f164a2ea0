package app.activity2;

import view.TachoStatusView;

/**
 * Activity kinds. Each label is the text returned by toString and getLabel, and it does not always
 * match the constant name (WORKING gives "WORK").
 */
public enum ActivityType {

	DRIVING("DRIVING"),
	WORKING("WORK"),
	AVAILABILITY("AVAILABILITY"),
	RESTING("BREAK_REST"),
	UNKNOWN("UNKNOWN");
	
	private String label;

	/**
	 * Returns a fresh array on every call, so callers cannot change a shared array.
	 */
	public static ActivityType[] valuesCopy() {
		return ActivityType.values().clone();
	}

	ActivityType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}
	
	/**
	 * Code mapping: 0 is RESTING, 1 AVAILABILITY, 2 WORKING and 3 DRIVING. The value 4 and any
	 * other value, including negative ones, give UNKNOWN.
	 */
	public static ActivityType fromCode(int actType) {
		switch(actType)
	    {
	    case 0:
	      return RESTING;
	    case 1:
	      return AVAILABILITY;
	    case 2:
	      return WORKING;
	    case 3:
	      return DRIVING;
	    case 4:
	      return UNKNOWN;
	    default:
	    	return UNKNOWN;
	    }
	}
	
	public static ActivityType fromInfo(TachoStatusView info) {
		// UNKNOWN comes first only when no card is inserted and the entry is marked unknown. In
		// every other case the result comes from the code.
		if(!info.isCardInserted() && info.isMarkedUnknown())
			return UNKNOWN;
		return fromCode(info.getActivityCode());
	}
	
}
