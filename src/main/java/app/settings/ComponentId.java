/*
 * Identifies components, and ConfigRegistry keys its configurations by these values.
 */
package app.settings;

public enum ComponentId {
	WORKSHOPREPORT,
	DOWNLOAD,
	INSPECTION,
	RUNTIME,
	ONLINE,
	ARCHIVE,
	PROXY,
	ADDRESSXML,
	DTCO3283UPDATE;
	
	public static ComponentId[] getValues() { return ComponentId.values().clone();  }
}
