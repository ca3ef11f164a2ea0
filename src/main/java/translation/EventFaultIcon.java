/*
 * Maps event and fault ids to icon files through a lookup table that is built lazily on the first
 * fromId call. Ids missing from the table fall back to an empty icon. The constant suffixes are
 * the ids in hexadecimal, e.g. _0A is 10 and _80 is 128, and ids 16 to 24 share one image file.
 */
package translation;

import java.util.HashMap;

public enum EventFaultIcon {

	/**
	 * Fallback with an empty file name, so its getResourcePath is just the folder path; it is not
	 * registered in the lookup table.
	 */
	ID_IMAGE_EVENTFAULT_EMPTY(-1, ""),
	
	ID_IMAGE_EVENTFAULT_01( 1, "EventFault_01.gif"),
	ID_IMAGE_EVENTFAULT_02( 2, "EventFault_02.gif"),
	ID_IMAGE_EVENTFAULT_03( 3, "EventFault_03.gif"),
	ID_IMAGE_EVENTFAULT_04( 4, "EventFault_04.gif"),
	ID_IMAGE_EVENTFAULT_05( 5, "EventFault_05.gif"),
	ID_IMAGE_EVENTFAULT_06( 6, "EventFault_06.gif"),
	ID_IMAGE_EVENTFAULT_07( 7, "EventFault_07.gif"),
	ID_IMAGE_EVENTFAULT_08( 8, "EventFault_08.gif"),
	ID_IMAGE_EVENTFAULT_09( 9, "EventFault_09.gif"),
	ID_IMAGE_EVENTFAULT_0A(10, "EventFault_0A.gif"),
	ID_IMAGE_EVENTFAULT_10(16, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_11(17, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_12(18, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_13(19, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_14(20, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_15(21, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_16(22, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_17(23, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_18(24, "EventFault_10_18.gif"),
	ID_IMAGE_EVENTFAULT_31(49, "EventFault_23.gif"),
	ID_IMAGE_EVENTFAULT_32(50, "EventFault_32.gif"),
	ID_IMAGE_EVENTFAULT_33(51, "EventFault_33.gif"),
	ID_IMAGE_EVENTFAULT_34(52, "EventFault_34.gif"),
	ID_IMAGE_EVENTFAULT_35(53, "EventFault_35.gif"),
	ID_IMAGE_EVENTFAULT_80(128, "EventFault_80.gif"),
	ID_IMAGE_EVENTFAULT_81(129, "EventFault_81.gif"),
	ID_IMAGE_EVENTFAULT_85(133, "EventFault_85.gif");

	private int    eventId;

	private String resource;

	/**
	 * Id-to-icon table, null until initialize first runs.
	 */
	private static HashMap<Integer, EventFaultIcon> iconsById=null;	
	
	public static EventFaultIcon[] getAll() {
		EventFaultIcon[] retVal=(EventFaultIcon[]) values().clone();
		return retVal;
	}

	public String getResourcePath() {
		return "/de/vdo/workshopreport/resources/symbols/12_EventFault/" + resource;
	}

	EventFaultIcon(int eventId, String resource) {
		this.eventId = eventId;
		this.resource = resource;
	}

	public int getId() {
		return eventId;
	}

	public String getResource() {
		return resource;
	}

	/** Retrieve the corresponding EventFaultIcon for the ID. */
	static public EventFaultIcon fromId(int id) {
		// Builds the table if needed, so callers need no separate setup step.
		initialize();

		EventFaultIcon ret = ID_IMAGE_EVENTFAULT_EMPTY;
		
		// Ids with no registered icon, e.g. 11 to 15 or -1, keep the empty fallback.
		if (iconsById.containsKey(id)) {
			ret = (EventFaultIcon) iconsById.get(new Integer(id));
		}
		return ret;
	}

	private static void register(EventFaultIcon icon) {
		// A second icon registered with the same id would replace the first in the map.
		iconsById.put(icon.getId(), icon);
	}

	private static void initialize() {
		// Every constant except the empty fallback is registered, giving one map entry per
		// distinct id.
		if (iconsById == null) {
			iconsById = new HashMap<Integer, EventFaultIcon>();
			
			register(ID_IMAGE_EVENTFAULT_01);
			register(ID_IMAGE_EVENTFAULT_02);
			register(ID_IMAGE_EVENTFAULT_03);
			register(ID_IMAGE_EVENTFAULT_04);
			register(ID_IMAGE_EVENTFAULT_05);
			register(ID_IMAGE_EVENTFAULT_06);
			register(ID_IMAGE_EVENTFAULT_07);
			register(ID_IMAGE_EVENTFAULT_08);
			register(ID_IMAGE_EVENTFAULT_09);
			register(ID_IMAGE_EVENTFAULT_0A);
			register(ID_IMAGE_EVENTFAULT_10);
			register(ID_IMAGE_EVENTFAULT_11);
			register(ID_IMAGE_EVENTFAULT_12);
			register(ID_IMAGE_EVENTFAULT_13);
			register(ID_IMAGE_EVENTFAULT_14);
			register(ID_IMAGE_EVENTFAULT_15);
			register(ID_IMAGE_EVENTFAULT_16);
			register(ID_IMAGE_EVENTFAULT_17);
			register(ID_IMAGE_EVENTFAULT_18);
			register(ID_IMAGE_EVENTFAULT_31);
			register(ID_IMAGE_EVENTFAULT_32);
			register(ID_IMAGE_EVENTFAULT_33);
			register(ID_IMAGE_EVENTFAULT_34);
			register(ID_IMAGE_EVENTFAULT_35);
			register(ID_IMAGE_EVENTFAULT_80);
			register(ID_IMAGE_EVENTFAULT_81);
			register(ID_IMAGE_EVENTFAULT_85);
		}
	}
}
