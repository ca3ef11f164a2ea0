/*
 * Holds the archive component's settings in config/KeyToolsProp.prop below the given folder, the
 * same file name WorkshopReportConfig uses, so for one folder both classes read and write one
 * file. The constructor loads the file when it is present, and apply saves the current properties.
 */
package app.settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArchiveConfig extends BaseConfig {
	private Path configFile = null;      

	public ArchiveConfig( Path path )
	{
		super(ComponentId.ARCHIVE);
		final Path configPath = path.resolve("config");
		configFile = configPath.resolve("KeyToolsProp.prop");  
		
		// createDirectory makes only one level, so a missing parent folder fails here and the
		// error is only printed.
		if (!Files.exists(configPath)) {
	         try {
	            Files.createDirectory( configPath );
	         } catch (IOException e) {
	            e.printStackTrace();
	         }
	      }
		
		final Charset charset = Charset.forName("UTF-8");
		if ( Files.exists(configFile) ) {  // only a read file marks loaded; otherwise apply() does
			try ( BufferedReader in = Files.newBufferedReader(configFile, charset )) {
		    	 properties.load( in );
		    	 markLoaded();
		      } catch (IOException e) {
		         e.printStackTrace();
		      } 
		} 
	}
	
	@Override
	public void apply()
	{
		writeProperties();
		markLoaded();
	}
	
	
	private void writeProperties() {
	      final Charset charset = Charset.forName( "UTF-8" );
	      
	      final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	      final Date date = new Date();     
	      
	      if ( configFile != null )
	      { 
	         try ( final BufferedWriter out = Files.newBufferedWriter( configFile, charset ) ) {
	            // store adds the formatted time as a header comment, and the Writer form keeps
	            // characters unescaped, matching the UTF-8 reader.
	            properties.store(out, df.format( date ) );
	         } catch (IOException e) {
	            e.printStackTrace();
	         }   
	      }
	}
}
