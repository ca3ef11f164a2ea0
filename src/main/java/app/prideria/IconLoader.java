/*
 * Loads GIF and PNG icons from classpath resources and picks which one to show for numeric
 * activity, condition, event/fault and hook codes. Each code-based getter goes through a small int
 * table whose values are positions in iconFileNames, then calls loadIcon. loadIcon reads the file
 * once and keeps it in iconCache at the same position. The slot and working icons are instead read
 * fresh on every call through loadIconResource. One shared instance is reached through
 * getInstance. A missing resource usually gives an empty ImageIcon rather than null;
 * loadIconFromUrl, and getActivityIcon for high ids, are the exceptions.
 */
package app.prideria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Maps valrotix codes to cached icons. Each index constant is a position in iconFileNames, so
 * the two must stay in step.
 */
class IconLoader {

	/**
	 * Marks a code that has no icon; loadIcon treats any negative index this way and returns an
	 * empty icon.
	 */
	private static final int NO_ICON = -1;
	/**
	 * Position 0 of iconFileNames; ACTIVITY_01_ICON starts at 2 because position 1 holds a
	 * separate file with no constant of its own.
	 */
	private static final int ACTIVITY_00_2_ICON = 0;
	private static final int ACTIVITY_01_ICON = 2;
	private static final int ACTIVITY_02_ICON = 3;
	private static final int ACTIVITY_03_ICON = 4;

	private static final int EVENT_FAULT_01_ICON = 5;
	private static final int EVENT_FAULT_02_ICON = 6;
	private static final int EVENT_FAULT_03_ICON = 7;
	private static final int EVENT_FAULT_04_ICON = 8;
	private static final int EVENT_FAULT_05_ICON = 9;

	private static final int EVENT_FAULT_06_ICON = 10;
	private static final int EVENT_FAULT_07_ICON = 11;
	private static final int EVENT_FAULT_08_ICON = 12;
	private static final int EVENT_FAULT_09_ICON = 13;
	private static final int EVENT_FAULT_10_ICON= 14;
	private static final int EVENT_FAULT_23_ICON= 15;
	private static final int EVENT_FAULT_32_ICON= 16;
	
	private static final int EVENT_FAULT_33_ICON = 17;
	private static final int EVENT_FAULT_34_ICON = 18;
	private static final int EVENT_FAULT_35_ICON = 19;
	
	private static final int SPECIFIC_COND_01_ICON = 20;
	private static final int SPECIFIC_COND_02_ICON = 21;
	private static final int SPECIFIC_COND_03_ICON = 22;
	
	/**
	 * Positions 23 to 28 of iconFileNames have no constant here, so numbering resumes at 29.
	 */
	private static final int UNKNOWN_ICON = 29;
	
	private static final int GRAY_ICON = 30;
	
	private static final int HOOK_ICON = 31;

	/**
	 * Indexed by the event/fault code itself, with 54 entries for codes 0 to 53. Codes 1 to 9 get
	 * their own icon, 16 to 24 (0x10 to 0x18) share EVENT_FAULT_10_ICON, and 49 to 53 (0x31 to
	 * 0x35) take the last five event/fault icons. Every other slot is NO_ICON. Example: code 18
	 * (0x12) gives 14, the file EventFault_10_18.gif.
	 */
	private int[] eventFaultIndex = {NO_ICON, EVENT_FAULT_01_ICON, 
										 EVENT_FAULT_02_ICON, EVENT_FAULT_03_ICON, EVENT_FAULT_04_ICON,
										 EVENT_FAULT_05_ICON, EVENT_FAULT_06_ICON, EVENT_FAULT_07_ICON,
										 EVENT_FAULT_08_ICON, EVENT_FAULT_09_ICON, NO_ICON, NO_ICON,
										 NO_ICON, NO_ICON, NO_ICON, NO_ICON, EVENT_FAULT_10_ICON,
										 EVENT_FAULT_10_ICON, EVENT_FAULT_10_ICON, EVENT_FAULT_10_ICON,
										 EVENT_FAULT_10_ICON, EVENT_FAULT_10_ICON, EVENT_FAULT_10_ICON,
										 EVENT_FAULT_10_ICON, EVENT_FAULT_10_ICON, 
										 NO_ICON, NO_ICON, NO_ICON, NO_ICON, NO_ICON,
										 NO_ICON, NO_ICON, NO_ICON, NO_ICON, NO_ICON,
										 NO_ICON, NO_ICON, NO_ICON, NO_ICON, NO_ICON,
										 NO_ICON, NO_ICON, NO_ICON, NO_ICON, NO_ICON,
										 NO_ICON, NO_ICON, NO_ICON, NO_ICON, 
										 EVENT_FAULT_23_ICON, EVENT_FAULT_32_ICON, 
										 EVENT_FAULT_33_ICON, EVENT_FAULT_34_ICON, 
										 EVENT_FAULT_35_ICON};

	/**
	 * The order defines the icon positions: name n pairs with iconCache[n] and with every constant
	 * equal to n, so inserting or removing a name shifts all icons after it.
	 */
	private static final String[] iconFileNames = {"Activity_00_2.gif",
												   "Activity_00_1.gif",
												   "Activity_01.gif",
												   "Activity_02.gif",
												   "Activity_03.gif",
												   "EventFault_01.gif",
												   "EventFault_02.gif",
												   "EventFault_03.gif",
												   "EventFault_04.gif",
												   "EventFault_05.gif",
												   "EventFault_06.gif",
												   "EventFault_07.gif",
												   "EventFault_08.gif",
												   "EventFault_09.gif",
												   "EventFault_10_18.gif",
												   "EventFault_23.gif",
												   "EventFault_32.gif",
												   "EventFault_33.gif",
												   "EventFault_34.gif",
												   "EventFault_35.gif",
												   "SpecificCond_01.gif",
												   "SpecificCond_02.gif",
												   "SpecificCond_03.gif",  "CardFailureSlot1.gif",
												   "CardFailureSlot2.gif",
												   "ControlOverspeeding.gif",
												   "Event.gif",
												   "Fault.gif",
												   "TimeAdjust.gif",
												   "Unknown.gif",
												   "gray.gif",
												   "hook.gif"};
	
	/**
	 * Filled lazily by loadIcon. A null slot means the file is not loaded yet or its last load
	 * failed, so a missing file is looked up again on every request.
	 */
	private ImageIcon[] iconCache = new ImageIcon[iconFileNames.length];
	
	// mapping for getConditionIcon
	private static final int[] condIndex = {NO_ICON,
									  SPECIFIC_COND_01_ICON, SPECIFIC_COND_02_ICON, 
									  SPECIFIC_COND_03_ICON};
	
	// mapping for getActivityIcon
	private int[] activityIndex = {ACTIVITY_00_2_ICON, ACTIVITY_01_ICON, 
								   ACTIVITY_02_ICON, ACTIVITY_03_ICON};

	// mapping for the hook icon
	private int[] hookIndex = {HOOK_ICON};	

	/**
	 * Holds the singleton
	 */
	private static IconLoader instance = null;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private IconLoader() { }

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static final IconLoader getInstance() {
		if(instance == null) {
			instance = new IconLoader();
		}
		return instance;
	}

	/**
	 * Code 0 maps to NO_ICON and so gives an empty icon, and codes 1 to 3 give the three
	 * SpecificCond icons. Any code of 4 or more falls back to the last position, 31, which is
	 * hook.gif.
	 */
	public ImageIcon getConditionIcon(int condType) {
		ImageIcon retVal = null;
		if(condType < condIndex.length) {
			int index = condIndex[condType];		
			retVal = loadIcon(index);
		}
		else {
			retVal = loadIcon(iconCache.length - 1);
		}
		return retVal;
	}
	
	/**
	 * No card inserted together with single driving overrides the activity and shows Unknown.gif.
	 * Otherwise activities 0 to 3 map through activityIndex, and a higher id leaves the result
	 * null.
	 */
	public ImageIcon getActivityIcon(int activityId, boolean isCardInserted, boolean isSingleDriving) {
		ImageIcon retVal = null;
		if( !isCardInserted && isSingleDriving) {
			int index = UNKNOWN_ICON;
			retVal = loadIcon(index);	
		}
		else if(activityId < activityIndex.length) {
			int index = activityIndex[activityId];
			retVal = loadIcon(index);
		}
		return retVal;
	}

	/**
	 * Codes inside the table resolve through loadIcon, so a NO_ICON slot also prints "Image -1
	 * empty". Codes of 54 or more return an empty icon with no message.
	 */
	public ImageIcon getEventFaultIcon(int eventFaulType) {
		ImageIcon retVal = null;
		if(eventFaulType < eventFaultIndex.length) {
			int index = eventFaultIndex[eventFaulType];
			retVal = loadIcon(index);
		}
		else {
			retVal = new ImageIcon();
		}
		return retVal;
	}
		
	
	public ImageIcon getGrayIcon() {
		return loadIcon(GRAY_ICON);
	}
	
	/**
	 * Returns the cached icon at this position, loading SYMBOL_PATH plus the file name on first
	 * use. A negative index, a missing resource or a read error yields a new empty ImageIcon,
	 * which is not cached, after "Image <index> empty" is printed to standard error.
	 */
	private ImageIcon loadIcon(int index) {
		ImageIcon retVal = null;
		try {
			if(index >= 0) {
				if (iconCache[index] == null) {
					InputStream is = getClass().getResourceAsStream(SYMBOL_PATH + iconFileNames[index]);
					if (is != null) {
						byte[] buffer = new byte[0];
						byte[] tmpbuf = new byte[1024];
						int len;
						// The buffer grows by one chunk per read. After reads of 1024 and 300
						// bytes it holds 1324 bytes, with the old bytes copied into a fresh array
						// each time.
						while ((len = is.read(tmpbuf)) > 0)	{
							byte[] newbuf = new byte[buffer.length + len];
							System.arraycopy(buffer, 0, newbuf, 0, buffer.length);
							System.arraycopy(tmpbuf, 0, newbuf, buffer.length, len);
							buffer = newbuf;
						}
						iconCache[index] = new ImageIcon(buffer);
						is.close();
					}
				}
				retVal = iconCache[index];
			}
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		if (retVal == null) {
			System.err.println("Image " + index + " empty");
			retVal = new ImageIcon();
		}
		return retVal;
	}

	/**
	 * Takes a classpath resource path rather than a network address. It returns null when the
	 * resource is missing or any exception occurs, and nothing is cached.
	 */
	public ImageIcon loadIconFromUrl(String url) {
		try {
			InputStream in = getClass().getResourceAsStream(url);
			if (in == null) {
				return null;
			}
			// Reads until end of stream, since available() is only an estimate.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] tmpbuf = new byte[1024];
			int len;
			while ((len = in.read(tmpbuf)) > 0) {
				out.write(tmpbuf, 0, len);
			}
			byte[] image = out.toByteArray();
			in.close();
			return new ImageIcon(image);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}


	/**
	 * Declared as Object but always returns an ImageIcon: hook.gif for any nonzero value and an
	 * empty icon for zero.
	 */
	public Object getHookIcon(int hookValue) {
		ImageIcon retVal = null;
		if(hookValue != 0) {
			int index = HOOK_ICON;
			retVal = loadIcon(index);
		}
		else {
			retVal = new ImageIcon();
		}
		return retVal;
	}


	/**
	 * Folder that callers receive through getImagePath; no loader in this class reads from it.
	 */
	private static final String IMAGE_PATH = "/de/vdo/keytool/modules/tiscompact/tiscompact/gui/ressources/images/";

	public String getImagePath() {
		return IMAGE_PATH;
	}

	/**
	 * Prefix for every icon this class loads itself, both the cached table icons and the fixed PNG
	 * ones.
	 */
	private static final String SYMBOL_PATH = "/de/vdo/keytool/modules/tiscompact/tiscompact/gui/ressources/symbols/";

	public ImageIcon getSlot1Icon() {
		ImageIcon retVal = loadIconResource(SYMBOL_PATH + "Slot1.png");
		return retVal;
	}

	/**
	 * Loads the same Slot1.png as getSlot1Icon.
	 */
	public ImageIcon getSlotIcon() {
		ImageIcon retVal = loadIconResource(SYMBOL_PATH + "Slot1.png");
		return retVal;
	}

	public ImageIcon getStartOfWorkingIcon() {
		ImageIcon retVal = loadIconResource(SYMBOL_PATH + "StartOfWorking.png");
		return retVal;
	}

	public ImageIcon getEndOfWorkingIcon() {
		ImageIcon retVal = loadIconResource(SYMBOL_PATH + "EndOfWorking.png");
		return retVal;
	}

	/**
	 * Reads the resource again on every call with the same chunked copy as loadIcon. It returns an
	 * empty ImageIcon instead of null when the resource is missing or unreadable.
	 */
	public ImageIcon loadIconResource(String url) {
		ImageIcon retVal = null;
		try {
			InputStream is = getClass().getResourceAsStream(url);
			if(is != null) {
					byte[] buffer = new byte[0];
					byte[] tmpbuf = new byte[1024];
					int len;
					while ((len = is.read(tmpbuf)) > 0)	{
						byte[] newbuf = new byte[buffer.length + len];
						System.arraycopy(buffer, 0, newbuf, 0, buffer.length);
						System.arraycopy(tmpbuf, 0, newbuf, buffer.length, len);
						buffer = newbuf;
					}
					retVal = new ImageIcon(buffer);
					is.close();
			}
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		if (retVal == null) {
			retVal = new ImageIcon();
		}
		return retVal;
	}

}
