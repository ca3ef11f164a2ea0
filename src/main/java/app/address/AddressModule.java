/*
 * Connects the address file to the configuration stores. initialize resolves address.dat under the
 * runtime config path, derives the keys and finds the workshop report store. loadFile reads the
 * file through AddressDataHandler into this component's properties, and applyCalibration copies
 * the calibration fields into the workshop report. In ADDRESS_DAT mode apply reads the file; in
 * PADR mode it writes the loaded data back as an encrypted request file. initialize has to run
 * before apply or loadFile, since both use the path and keys it sets.
 */
package app.address;

import app.crypto.CryptoUtil;
import app.settings.BaseConfig;
import app.settings.ComponentEvent;
import app.settings.ComponentListener;
import app.settings.Configuration;
import app.settings.ComponentId;
import app.settings.RuntimeConfig;

import calibration.CalibrationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import valnovia.ValnoViaManager;

/**
 * Dieses Modul liest die Adressdatei aus, speichert diese ab und uebertraegt
 * diese Daten in die Properties aus dem workshopReport. Zusaetzlich stellt
 * es die Logic bereit, um eine Lizenz Datei im 2 stufigen AES + RSA Krypto zu 
 * speichern oder wieder zu laden.
 */
public class AddressModule extends BaseConfig implements ComponentListener {
   /**
    * Key under which failures are stored; the methods below write the same text as a literal.
    */
   public static final String LAST_ERROR_KEY = "address.last_error";

   /**
    * loadFile also sets UNKNOWN after a failed read, and with UNKNOWN apply does nothing.
    */
   enum AddressType {
      UNKNOWN,
      PADR,
      ADDRESS_DAT,
      ;
      public static AddressType[] copyValues() {
         return values().clone();
      }
   }
   
   enum AddressError {
      NOERROR,
      ERROR_KEY1,
      ERROR_KEY2,
      XML_STRUCTURE,
      WRONG_COUNTRY,
      FILE_NOT_EXISTS,
      CAN_NOT_STORE_ADDRESS_DAT,
      ;
      public static AddressError[] copyValues() {
         return values().clone();
      }
   }
   
   private AddressType addressType = AddressType.UNKNOWN; 
   private Path addressFile = null;
   private Configuration workshopReport = null;
   /**
    * Key used for reading: the AES key derived from the hardware serial, or in PADR mode the key
    * loaded from public.key.
    */
   private Key activeKey = null;
   /**
    * Set only in PADR mode: the serial-derived AES key with which apply encrypts the request file.
    */
   private Key hardwareKey = null;
   private AddressDataHandler addressData = null;
   
   public AddressModule() {
      this(AddressType.ADDRESS_DAT);
   }
   
   public AddressModule(AddressType type) {
      super(ComponentId.ADDRESSXML);
      this.addressType = type;
   }

   /**
    * May run more than once, because onEvent calls it again for every runtime event; each run
    * recomputes the path and both keys.
    */
   public void initialize() {
      Configuration runtime = (ValnoViaManager.getInstance()
            .getStore(ComponentId.RUNTIME));
      addressFile = (runtime.getPath(RuntimeConfig.CONFIG_PATH_KEY).resolve("address.dat"));
      workshopReport = ValnoViaManager.getInstance()
                              .getStore(ComponentId.WORKSHOPREPORT);
      
      try {
         String hwserial = runtime.getString(RuntimeConfig.HW_SERIAL_KEY);
         activeKey = AddressDataHandler.deriveKey(hwserial);
      } catch (NoSuchAlgorithmException e1) {
         setString("address.last_error", AddressError.ERROR_KEY1.toString());
         e1.printStackTrace();
      }
      
      if (addressType == AddressType.PADR) {
         // The serial key is saved before activeKey is replaced, so a PADR module reads with the
         // loaded RSA key and writes with the AES key.
         hardwareKey = activeKey;
         try {
            // public.key is looked up relative to this class's package on the class path.
            InputStream keyStream = AddressModule.class
                  .getResourceAsStream("public.key");
            activeKey = CryptoUtil.readPublicKey(keyStream);
         } catch (NoSuchAlgorithmException | InvalidKeySpecException
               | IOException e1) {
            setString("address.last_error", AddressError.ERROR_KEY2.toString());
            e1.printStackTrace();
         }
      }
   }
   
   @Override
   public void apply() {
      if (addressType == AddressType.ADDRESS_DAT) {
         loadFile(addressFile);
         
      } else if (addressType == AddressType.PADR && addressData != null) {
         try {
            addressData.writeRequestFile(addressFile, hardwareKey);
         } catch (NoSuchAlgorithmException | InvalidKeyException
               | NoSuchPaddingException | IllegalBlockSizeException
               | IOException | ParserConfigurationException
               | TransformerFactoryConfigurationError | TransformerException e) {
            setString("address.last_error", AddressError.CAN_NOT_STORE_ADDRESS_DAT.toString());
            e.printStackTrace();
         }
      }
   }
   
   @Override
   public void onEvent(ComponentEvent event) {
      if (event.getComponentId() == ComponentId.RUNTIME) {
         initialize();
         // The file is loaded and copied into the workshop report only when this calibration flag
         // is set. applyCalibration runs even when the file is missing, copying whatever the
         // properties hold, with empty strings for absent keys.
         if (CalibrationSettings.getBooleanOrDefault(
               "EXTERNEAL_ADDRESSFILE.ACTIV", false)) {
            if (Files.exists(addressFile)) {
               loadFile(addressFile);
            }
            applyCalibration();
         }
      }
   }
   
   private void loadFile(Path filePath) {
      // The calibration keys are cleared first, so values from an earlier file never survive a
      // failed or partial read.
      setString("workshop.calibration.sealnumber", "");
      setString("workshop.calibration.workshopName", "");
      setString("workshop.calibration.workshopName2", "");
      setString("workshop.calibration.workshopAddress", "");
      setString("workshop.calibration.workshopZip", "");
      setString("workshop.calibration.workshopCity", "");
      
      if (filePath != null && Files.exists(filePath)) {
         addressData = AddressDataHandler.readFile(filePath, properties,
               activeKey);
         // Any failure clears every property, the calibration keys included, and leaves only the
         // error marker.
         if (addressData.hasError()) {
            addressType = AddressType.UNKNOWN;
            properties.clear();
            setString("address.last_error", AddressError.XML_STRUCTURE.toString());
         } else if (!addressData.getCountryCode().equals(
               CalibrationSettings.getStringOrDefault("EXTERNEAL_ADDRESSFILE.NATION", "D"))) {
            addressType = AddressType.UNKNOWN;
            properties.clear();
            setString("address.last_error", AddressError.WRONG_COUNTRY.toString());
         }
      } else {
         properties.clear();
         setString("address.last_error", AddressError.FILE_NOT_EXISTS.toString());
      }
   }
   
   private void applyCalibration() {
      workshopReport.setString("workshop.calibration.sealnumber",
            properties.getProperty("workshop.calibration.sealnumber", ""));
      workshopReport.setString("workshop.calibration.workshopName",
            properties.getProperty("workshop.calibration.workshopName", ""));
      workshopReport.setString("workshop.calibration.workshopName2",
            properties.getProperty("workshop.calibration.workshopName2", ""));
      workshopReport.setString("workshop.calibration.workshopAddress",
            properties
                  .getProperty("workshop.calibration.workshopAddress", ""));
      workshopReport.setString("workshop.calibration.workshopZip",
            properties.getProperty("workshop.calibration.workshopZip", ""));
      workshopReport.setString("workshop.calibration.workshopCity",
            properties.getProperty("workshop.calibration.workshopCity", ""));
   }
   
   /**
    * Builds a PADR module around an existing file: initialize loads the key from public.key, and
    * loadFile parses the file with it.
    */
   public static AddressModule fromFile(Path path) {
      AddressModule ret = new AddressModule(AddressType.PADR);
      ret.initialize();
      ret.loadFile(path);
      return ret;
   }
   
}
