/*
 * A shared base for component settings, made of a Properties store with typed getters and setters,
 * a one-shot latch for the loaded state and a listener list. Subclasses fill properties, call
 * markLoaded once the values are ready, and may call notifyListeners. notifyListeners sends every
 * listener a ComponentEvent whose source is this object and whose id is the one given at
 * construction.
 */
package app.settings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public abstract class BaseConfig implements Configuration
{
	protected Properties properties = new Properties();
	/**
	 * With a count of one, the first markLoaded releases every waiter and later calls change
	 * nothing.
	 */
	private CountDownLatch loadedLatch = new CountDownLatch(1);
	private Vector listeners = null;
	private ComponentId componentId;
	
	protected BaseConfig( ComponentId id ) {
		super();
		this.componentId = id;
	}
	
	public ComponentId getId() { return componentId; }
	
	protected void markLoaded() {
		loadedLatch.countDown();
	}

	public boolean isLoaded() {
	   return loadedLatch.getCount() == 0;
	}
	
	/* (non-Javadoc)
	 * @see app.settings.Configuration#getString(java.lang.String)
	 */
	public String getString( String key ) {
		return properties.getProperty( key );
	}

	public String awaitString( String key ) {
		// Blocks until markLoaded is called. An interrupt is printed and the interrupt flag
		// cleared, and the value is then read even if loading has not finished.
		awaitLoaded();
		return properties.getProperty( key );
	}
	
	public String getStringOrDefault( String key, String defaultValue ) {
		return properties.getProperty( key, defaultValue );
	}
	
	/* (non-Javadoc)
	 * @see app.settings.Configuration#setString(java.lang.String, java.lang.String)
	 */
	public Object setString( String key, String value ) {
		// Returns the previous value or null, and a null key or value throws NullPointerException.
		return properties.setProperty( key, value );
	}
	
	
	/* (non-Javadoc)
	 * @see app.settings.Configuration#getInteger(java.lang.String)
	 */
	public Integer getInteger( String key ) {
		Integer ret = null;
		final String value = properties.getProperty( key );		
		if ( value != null )
		{
			try {
				// Missing or unparsable text, such as 12a or 4.0, yields null.
				ret = Integer.parseInt(value);	
			}
			catch (NumberFormatException e)
			{
				ret = null;
			}
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see app.settings.Configuration#getInteger(java.lang.String, java.lang.Integer)
	 */
	public Integer getInteger( String key, Integer defaultValue ) {
		Integer ret = getInteger( key );
		if ( ret == null )
		{
			ret = defaultValue;
		}
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see app.settings.Configuration#setInteger(java.lang.String, java.lang.Integer)
	 */
	public Object setInteger( String key, Integer value ) {
		// value must not be null.
		return properties.setProperty( key, value.toString() );
	}
	
	
	/* (non-Javadoc)
	 * @see app.settings.Configuration#getBoolean(java.lang.String, boolean)
	 */
	public Boolean getBoolean( String key, boolean defaultValue ) {
		Boolean ret = getBoolean( key );
		if ( ret == null )
		{
			ret = defaultValue;
		}
		return ret;
	}
   
	/* (non-Javadoc)
	 * @see app.settings.Configuration#getBoolean(java.lang.String)
	 */
	public Boolean getBoolean( String key ) {
		Boolean ret = null;
		final String value = properties.getProperty( key );		
		if ( value != null )
		{
			try {
				// Only true, in any letter case, gives true; yes or 1 give false, and a missing
				// key gives null.
				ret = value.equalsIgnoreCase("true");	
			}
			catch (NumberFormatException e)
			{
				ret = null;
			}
		}
		return ret;
	}
   
	/* (non-Javadoc)
	 * @see app.settings.Configuration#getPath(java.lang.String)
	 */
	public Path getPath( String key ) {
		Path ret = null;
		final String value = properties.getProperty( key );		
		if ( value != null ) {
			// A string the file system rejects throws InvalidPathException, which is not caught
			// here.
			ret = Paths.get( value );
		}
		return ret;
	}
	
	public Path getPath( String key, Path defaultValue ) {
		Path ret = getPath( key );
		if ( ret == null ) {
			ret = defaultValue;
		}
		return ret;
	}

	public Object setPath( String key, Path value ) {
		// The path is stored absolute, so a relative path is resolved against the working
		// directory at the time it is set.
		return properties.setProperty( key, value.toAbsolutePath().toString() );
	}


	/* (non-Javadoc)
	 * @see app.settings.Configuration#addListener(app.settings.ComponentListener)
	 */
	@Override
	public synchronized void addListener( ComponentListener listener ) {
		if ( listeners == null ) listeners = new Vector();
		listeners.addElement( listener );
	}
   
	
	protected synchronized void notifyListeners() {
		if ( listeners != null && !listeners.isEmpty() ){
			final ComponentEvent event = new ComponentEvent( this, getId() );
			Vector targets;
			synchronized( this ) {
				// Listeners are called on a copy, in the order they were added, while this
				// object's monitor is held.
				targets = (Vector )listeners.clone();
			}
			for ( ComponentListener l : (Vector<ComponentListener>) targets )
			{
				l.onEvent( event );
			}
		}
	}
	
	
	public Map getAllParameters() {
		// The returned map is a detached copy, so changing it does not change the settings.
		final Map params = new HashMap();
		
		for( Object key : properties.keySet() ) {
			params.put( (String)key, properties.getProperty( (String)key ) );
		}
		
		return params;
	}
	
	
    protected void awaitLoaded() {
        try {
           loadedLatch.await();
        }
        catch ( InterruptedException e ) {
           e.printStackTrace();
        }
     }
	
}
