package app.settings;

import java.nio.file.Path;
import java.util.Map;

/**
 * Common access to a component's settings, keyed by strings.
 */
public interface Configuration {

	/**
	 * apply any changed settings
	 */
	void apply();

	/**
	 * returns the load state.
	 */
	boolean isLoaded();

	/**
	 * 
	 * @param key
	 * @return value (null if not exists)
	 */
	String getString(String key);

	/**
	 * Waits until the configuration is loaded.
	 * @param key
	 * @return value (null if not exists)
	 */
	String awaitString(String key);

	/**
	 * 
	 * @param key
	 * @return value (defaultValue if not exists)
	 */
	String getStringOrDefault(String key, String defaultValue);

	Object setString(String key, String value);

	Integer getInteger(String key);

	/**
	 * Returns defaultValue when the key is missing or its value is not an int.
	 */
	Integer getInteger(String key, Integer defaultValue);

	Object setInteger(String key, Integer value);

	/* (non-Javadoc)
	 * @see app.settings.Configuration#getPath(java.lang.String)
	 */
	Path getPath(String key);

	Path getPath(String key, Path defaultValue);

	Object setPath(String key, Path value);

	/* (non-Javadoc)
	 * @see app.settings.Configuration#addListener(app.settings.ComponentListener)
	 */
	void addListener(ComponentListener listener);

	/* (non-Javadoc)
	 * @see app.settings.Configuration#getBoolean(java.lang.String, boolean)
	 */
	Boolean getBoolean(String key, boolean defaultValue);

	/* (non-Javadoc)
	 * @see app.settings.Configuration#getBoolean(java.lang.String)
	 */
	Boolean getBoolean(String key);

	Map getAllParameters();

}
