/*
 * Holds the workshop settings in config/KeyToolsProp.prop below the given folder and ties the JVM
 * default locale to them. On construction an existing file is loaded, and its saved country and
 * language become the default locale. Without a file, the current locale is saved into a new file.
 * The configuration is marked loaded in either case, and apply writes all properties back.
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
import java.util.Locale;

public class WorkshopReportConfig extends BaseConfig {

      
   /**
    * These two keys are read by the constructor to restore the default locale. The other keys
    * below are declared for other code and are not read in this class.
    */
   public final static String COMMON_COUNTRY_KEY         = "valnovia.common.country";           
   public final static String COMMON_LANGUAGE_KEY        = "valnovia.common.language";    
            
   public final static String WORKSHOP_FAX_KEY           = "workshop.calibration.workshopFax";
   public final static String WORKSHOP_ADDRESS_KEY       = "workshop.calibration.workshopAddress";
   public final static String WORKSHOP_ADDRESS2_KEY      = "workshop.calibration.workshopAddress2";
   public final static String WORKSHOP_PHONE_KEY         = "workshop.calibration.workshopPhone";
   public final static String SEAL_NUMBER_KEY            = "workshop.calibration.sealnumber";
   public final static String WORKSHOP_CITY_KEY          = "workshop.calibration.workshopCity";      
   public final static String WORKSHOP_EMAIL_KEY         = "workshop.calibration.workshopEmail";
   public final static String WORKSHOP_COUNTRY_KEY       = "workshop.calibration.workshopCountry";
   public final static String WORKSHOP_NAME_KEY          = "workshop.calibration.workshopName";
   public final static String WORKSHOP_NAME2_KEY         = "workshop.calibration.workshopName2";
   public final static String NAME_AUTHORITY_KEY         = "workshop.calibration.nameAuthority";
   public final static String WORKSHOP_ZIP_KEY           = "workshop.calibration.workshopZip";
   
   public final static String OPTION1_KEY                = "workshop.calibration.option1";
   public final static String OPTION1B_KEY               = "workshop.calibration.option1b";
   public final static String OPTION2_KEY                = "workshop.calibration.option2";
   public final static String OPTION3_KEY                = "workshop.calibration.option3";
   public final static String OPTION4_KEY                = "workshop.calibration.option4";
   public final static String OPTION5_KEY                = "workshop.calibration.option5";
   
   public final static String COM_PORT_KEY               = "workshop.calibration.comPort";
   public final static String BLUETOOTH_ACTIVATED_KEY    = "workshop.calibration.bluetooth.isActivated";
   
   /**
    * This is a different string from RuntimeConfig.ARCHIVE_PATH_KEY, and DbManager reads only the
    * runtime key, so a value stored here does not open an archive database by itself.
    */
   public final static String ARCHIVE_PATH_KEY           = "workshop.archive.path";
   public final static String QUICKCHECK_PATH_KEY        = "workshop.quickcheck.path";
   public final static String ARCHIVE_TOKEN_KEY          = "workshop.archive.token";
   public final static String WORKSHOP_ID_KEY            = "workshop.id";
   public final static String LAST_CARD_ID_KEY           = "workshop.lastcardid";
   
   public final static String VIEWER_EXPORT_PATH_KEY           = "viewer.export.path";
   
   public final static String X_PARAMETER_VALIDATION_PLATE_KEY = "option.dialog.xParameterValidationPlate";
   public final static String Y_PARAMETER_VALIDATION_PLATE_KEY = "option.dialog.yParameterValidationPlate";
   public final static String UPDATE_ACTIVATED_KEY             = "option.dialog.update.activated";
   
   
   public final static String INTERVENTION_E1_KEY            = "workshop.refference.procedure.intervention.E1";
   public final static String INTERVENTION_IP_KEY            = "workshop.refference.procedure.intervention.IP";
   public final static String INTERVENTION_IPAI_KEY          = "workshop.refference.procedure.intervention.IPAI";
   public final static String INTERVENTION_IC_KEY            = "workshop.refference.procedure.intervention.IC";
   public final static String INTERVENTION_VP_KEY            = "workshop.refference.procedure.intervention.VP";
   public final static String INTERVENTION_ICA_KEY           = "workshop.refference.procedure.intervention.ICA";
   public final static String PROCEDURE_INSTRUMENT_KEY       = "workshop.refference.procedure.instrument";

   
   private Path configFile = null;      


   // -------------------------------------------------------------------
   // Init and load prop file
   // -------------------------------------------------------------------
   public WorkshopReportConfig( Path path ) {
      super( ComponentId.WORKSHOPREPORT );

      // The same file name that ArchiveConfig uses for the same folder.
      Path configPath = path.resolve("config");
      configFile = configPath.resolve("KeyToolsProp.prop");  

      if (!Files.exists(configPath)) {
         try {
            // createDirectory makes only one level. A missing parent fails here and is printed,
            // and writing the file then fails as well.
            Files.createDirectory( configPath );
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      
      Charset charset = Charset.forName("UTF-8");
      if (Files.exists(configFile)) {  // Prüfen ob das Prop-File vorhanden ist
         try (BufferedReader in = Files.newBufferedReader(configFile, charset)) {
            properties.load( in );
            
            Locale locale = Locale.getDefault();

            String country  = properties.getProperty(COMMON_COUNTRY_KEY, locale.getCountry() );     // Get and set last country and language saved.
            // Each part falls back separately to the current default, so a file holding only
            // language de under an FR default gives the locale de_FR.
            String language = properties.getProperty(COMMON_LANGUAGE_KEY, locale.getLanguage() );

            locale = new Locale( language, country );
            // Changes the default locale for the whole JVM, so code running afterwards that
            // formats by the default locale follows the saved setting.
            Locale.setDefault( locale );
            
         } catch (IOException e) {
            e.printStackTrace();
         }
      }else { // Init, prop file not existing
         
          Locale locale = Locale.getDefault();           
          // Seeds the file with the locale in effect at first start, so the next run restores the
          // same locale.
          properties.setProperty( COMMON_COUNTRY_KEY,  locale.getCountry() );
          properties.setProperty( COMMON_LANGUAGE_KEY, locale.getLanguage() );               
           
          // The new file is written at once, not only when apply is called.
          writeProperties();
      }
     
      // This is reached after a read error too, so waiters are released even if the values were
      // not loaded.
      markLoaded();
   }
   
   
   @Override
   public void apply() {
      writeProperties();
   }

   
   private void writeProperties() {
      final Charset charset = Charset.forName( "UTF-8" );
      
      final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      final Date date = new Date();     
      
      if ( configFile != null )
      { 
         try ( final BufferedWriter out = Files.newBufferedWriter( configFile, charset ) ) {
            // Properties.store with a Writer keeps characters unescaped, matching the UTF-8
            // reader. The formatted time becomes a header comment above the date line that store
            // adds itself.
            properties.store(out, df.format( date ) );
         } catch (IOException e) {
            e.printStackTrace();
         }   
      }
   }
 

      
   
   
   
}
