/*
 * Builds the configuration objects for one base folder and subscribes four of them to the runtime
 * configuration. It then stores all eight in a table keyed by their ComponentId for lookup.
 */
package app.settings;

import app.address.AddressModule;
import download2.DownloadPlugin;
import inspection.InspectionProfile;
import java.nio.file.Path;
import java.util.Hashtable;
import update.dtco.DtcoUpdater;

public class ConfigRegistry
{
	private Hashtable configurations = new Hashtable();
	
	
	public ConfigRegistry( Path valnoviaPath ) {
		super();
		
		final RuntimeConfig confRuntime           = new RuntimeConfig( valnoviaPath );
		final WorkshopReportConfig confWorkshopReport = new WorkshopReportConfig( valnoviaPath );
		final ProxyConfig  proxyConfiguration     = new ProxyConfig( valnoviaPath );
		final DownloadPlugin confDownload         = new DownloadPlugin();
		final InspectionProfile confInspection    = new InspectionProfile();  
		final OnlineConfig confOnline             = new OnlineConfig( valnoviaPath );
		final DtcoUpdater dtcoUpdate              = new DtcoUpdater();
		final AddressModule confAddress           = new AddressModule();
		
		// Listeners are notified in this order when the runtime configuration is applied.
		confRuntime.addListener( confDownload );
		confRuntime.addListener( confInspection );
		confRuntime.addListener( dtcoUpdate );
		confRuntime.addListener( confAddress );
				
		register( confRuntime );
		register( confWorkshopReport );
		register( proxyConfiguration);
		register( confDownload );
		register( confInspection );
		register( confOnline );
		register( dtcoUpdate );
		register( confAddress );
	}

	public Configuration getConfiguration( ComponentId id ) {
		// Returns null for an id that no configuration registered.
		return (Configuration)configurations.get( id );
	}
	
	private void register( BaseConfig conf ){
		// An id already present is replaced, so the last object registered for an id wins.
		configurations.put( conf.getId(), conf );
	}
	
}
