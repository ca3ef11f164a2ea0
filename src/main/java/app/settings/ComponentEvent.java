/*
 * Passed to a ComponentListener, carrying the sending configuration as source together with its
 * ComponentId.
 */
package app.settings;

import java.util.EventObject;

public class ComponentEvent extends EventObject {

	private static final long serialVersionUID = 2499384393065771065L;
	private ComponentId componentId;
	
	public ComponentEvent( Object source, ComponentId id ) {
		super( source );
		componentId = id;
	}
	
	public ComponentId getComponentId() { return componentId; }

}
