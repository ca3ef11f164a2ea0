/*
 * Reads proxy settings from config/ProxyProp.prop below the given folder and turns them into a
 * java.net.Proxy; apply writes nothing.
 */
package app.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

public class ProxyConfig extends BaseConfig {
	
	public static final String PROXY_PORT_KEY = "proxy.port";
	public static final String PROXY_HOST_KEY = "proxy.host";
	public static final String PROXY_USE_KEY  = "proxy.use";
	private Path configFile = null;
	
	public ProxyConfig( Path path ) {
		super(ComponentId.PROXY);
		
		configFile = path.resolve("config").resolve("ProxyProp.prop");
		
		final Charset charset = Charset.forName("UTF-8");
		// Only a successful read marks the configuration loaded, and nothing else in this class
		// counts the latch down.
		if ( Files.exists(configFile) ) {
			try (  final BufferedReader in = Files.newBufferedReader(configFile, charset )  ) {
		    	 properties.load( in );
		    	 markLoaded();
		      } catch (IOException e) {
		         e.printStackTrace();
		      } 
		} 
	}

	@Override
	public void apply() {
		
	}
	
	
	
	public Proxy createProxy() {
		Proxy proxy = Proxy.NO_PROXY;
		// When proxy.use is absent or not true, the direct connection is returned.
		if ( getBoolean( PROXY_USE_KEY, false ) ) {
			final String host = properties.getProperty( PROXY_HOST_KEY, "" );
			// A missing or unparsable port falls back to 8080, so proxy.port=abc gives an HTTP
			// proxy on the configured host at port 8080.
			final int    port = getInteger( ProxyConfig.PROXY_PORT_KEY, 8080 );
			proxy = new Proxy( Proxy.Type.HTTP, new InetSocketAddress( host, port ) );
		}
		return proxy;
	}

}
