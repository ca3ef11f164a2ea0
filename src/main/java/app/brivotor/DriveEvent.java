/*
 * Carries the list of drive paths that one drive change reports, together with the object that
 * fired it.
 */
package app.brivotor;

import java.util.EventObject;
import java.util.List;

public class DriveEvent extends EventObject {
	private static final long serialVersionUID = 8380844693655001318L;
	List paths;
	
	public DriveEvent(Object source, List pathList) {
		super(source);
		paths = pathList;
	}

	public List getPaths()	{
		return paths;
	}
}
