package license;

import java.util.EventObject;

public class ModuleEvent extends EventObject {

	private static final long serialVersionUID = 277517100627036894L;

	// Die ModulId des geladenen Moduls
	private int moduleId;

	// Die SubModulId des geladenen Moduls
	private int subModuleId;

	/**
	 * Source is the object firing the event; the ids are stored unchanged.
	 */
	public ModuleEvent( Object source, int modulId, int subModulId ) {
		super(source);

		moduleId = modulId;
		subModuleId = subModulId;
	}

	public int getModuleId() {
		return moduleId;
	}

	public int getSubModuleId() {
		return subModuleId;
	}
}
