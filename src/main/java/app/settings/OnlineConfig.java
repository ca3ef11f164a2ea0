/*
 * Provides the online component's settings from config/OnlineProp.prop below the given folder.
 * apply does nothing, so changes stay in memory only.
 */
package app.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A server URL given as system property replaces the file; in that case the config is marked
 * loaded at once.
 */
public class OnlineConfig extends BaseConfig {
	public static final String SERVER_URL_PROPERTY_KEY = "workshopreport.online.serverurl";
	private Path configFile = null;
	
	public OnlineConfig( Path path ) {
		super(ComponentId.ONLINE);
		
		final String serverUrl = System.getProperty( SERVER_URL_PROPERTY_KEY, "");
		// An empty or absent system property selects the file.
		if ( serverUrl.isEmpty() ) {
			configFile = path.resolve("config").resolve("OnlineProp.prop");
			
			final Charset charset = Charset.forName("UTF-8");
			if ( Files.exists(configFile) ) {
				 try (  final BufferedReader in = Files.newBufferedReader(configFile, charset  )  ) {
				    	 properties.load( in );
				    	 // A file that exists but fails to read leaves the configuration unloaded,
				    	 // so awaitString would block.
				    	 markLoaded();
				      } catch (IOException e) {
				         e.printStackTrace();
				      } 
			}
			else {
				// A missing file counts as loaded, with no values.
				markLoaded();
			}
		}
		else {
		  setString( SERVER_URL_PROPERTY_KEY, serverUrl );	
		  markLoaded();
		}
	}

	@Override
	public void apply() {
	}
}
