/*
 * Maps activity codes 0 to 3 to icon files in one symbols folder, falling back to an unknown icon.
 */
package translation;

public enum ActivityIcon {

	ID_IMAGE_UNKNOWN (-1, "Unknown.gif"),
	ID_IMAGE_ACTIVITY_00(0, "Activity_00.gif"),
	ID_IMAGE_ACTIVITY_01(1, "Activity_01.gif"),
	ID_IMAGE_ACTIVITY_02(2, "Activity_02.gif"),
	ID_IMAGE_ACTIVITY_03(3, "Activity_03.gif");

	/**
	 * Activity code that the icon stands for; -1 marks the unknown icon.
	 */
	private int value;
	private String resource;

	public static ActivityIcon[] getAll() {
		ActivityIcon[] retVal=(ActivityIcon[]) values().clone();
		return retVal;
	}

	public String getResourcePath() {
		return "/de/vdo/workshopreport/resources/symbols/13_Activity/" + resource;
	}

	ActivityIcon(int value, String resource) {
		this.value = value;
		this.resource = resource;
	}

	public int getValue() {
		return value;
	}

	public String getResource() {
		return resource;
	}

	/** Retrieve the corresponding image for the activity */
	static public ActivityIcon fromActivity(int activityId, boolean isCardInserted, boolean isSingleDriving) {
		ActivityIcon retVal = ID_IMAGE_UNKNOWN;
		// An icon is chosen only when a card is inserted or the driving is not single; otherwise,
		// or for codes outside 0 to 3, the unknown icon is returned. For example, (2, false, true)
		// gives ID_IMAGE_UNKNOWN and (2, false, false) gives ID_IMAGE_ACTIVITY_02.
		if (isCardInserted || !isSingleDriving) {
			switch (activityId) {
			case 0:
				return ID_IMAGE_ACTIVITY_00;
			case 1:
				return ID_IMAGE_ACTIVITY_01;
			case 2:
				return ID_IMAGE_ACTIVITY_02;
			case 3:
				return ID_IMAGE_ACTIVITY_03;
			}
		}
		return retVal;
	}
}
