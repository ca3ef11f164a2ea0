/*
 * Stores the flags and texts of a manipulation check and converts them three ways. toMap builds
 * String entries with translated messages for a report, toProperties writes manipulation.*
 * key=value lines, and fromProperties reads such text back into the fields. clone copies the
 * fields into a new instance that shares the same translator, which only toMap uses.
 * ManipulationInfo is the public wrapper that owns an instance.
 */
package calibration2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import translation.ResourceTranslator;

class ManipulationReport implements Cloneable, Serializable {

    public static final long serialVersion = 6672196501088174063L;

    protected int mode = 0;

    protected int level = 1;

    protected boolean vdoDtco = false;

    protected boolean manipulationDetected = false;

    protected boolean deviceOk = false;

    protected boolean cardSlotCleaned = false;

    protected boolean batteryExchanged = false;

    protected String remarks = "";

    protected String reportSerialNo = "";

    protected String sealNo = "";

    protected String certificate = "";

    protected int reason = 0;
    
    /**
     * Set through the constructor and by ManipulationInfo; it appears in neither the properties
     * text nor the map.
     */
    protected boolean analog = false;
    
    /**
     * Only toMap reads it. clone passes the same reference on, and it is never written to or read
     * from the properties text.
     */
    protected ResourceTranslator translation;
    
    protected String invoiceNumber = "";
    
    protected String certificateName = "";
    
    protected boolean errorMemoryErased = false;
    
    protected boolean printoutPositionDateSerial = false;

    public ManipulationReport(ResourceTranslator rt, boolean isAnalog) {
        this.analog = isAnalog;
        this.translation = rt;
    }

    @Override
    protected Object clone() {
        // The constructor already copies the translator and analog; the other fields are assigned
        // one by one, with strings shared as references because String is immutable. mode and
        // level are not copied, so the copy has their declared values 0 and 1.
        ManipulationReport retVal = new ManipulationReport(this.translation, this.analog);
        retVal.batteryExchanged = this.batteryExchanged;
        retVal.cardSlotCleaned = this.cardSlotCleaned;
        retVal.deviceOk = this.deviceOk;
        retVal.manipulationDetected = this.manipulationDetected;
        retVal.remarks = this.remarks;
        retVal.reportSerialNo = this.reportSerialNo;
        retVal.sealNo = this.sealNo;
        retVal.certificate = this.certificate;
        retVal.reason = this.reason;
        retVal.vdoDtco = this.vdoDtco;
        retVal.analog = this.analog;
        retVal.invoiceNumber = invoiceNumber;
        retVal.certificateName = certificateName;
        retVal.errorMemoryErased = errorMemoryErased;
        retVal.printoutPositionDateSerial = printoutPositionDateSerial;
        return retVal;
    }

	public Map toMap() {
        String strManipulationMsg = this.manipulationDetected ? 
        		translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_DETECTED") :
        			translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_NOT_DETECTED");
        String strDeviceIsOKMsg = this.deviceOk ? 
        		translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_OK"):
        			translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_NOT_OK");
        // The battery message depends on batteryExchanged only when vdoDtco is true; otherwise the
        // NOT_CHANGED key is used whatever the flag says. Example: vdoDtco false and
        // batteryExchanged true give BATTERY_EXCHANGED "true" together with the NOT_CHANGED
        // message.
        String strBatteryChangedMsg = this.vdoDtco 
        		? (this.batteryExchanged? 
        				translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_CHANGED_DTCO"): 
        					translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_NOT_CHANGED_DTCO"))
        		: translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_NOT_CHANGED");
        // Same rule as the battery message: with vdoDtco false the CARDSLOT_NOT_CLEANED key is
        // used even when cardSlotCleaned is true.
        String strCardSlotCleanedMsg = this.vdoDtco 
        		? (this.cardSlotCleaned? 
        				translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_CLEANED_DTCO") :
        					translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_NOT_CLEANED_DTCO")) 
        					: translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_NOT_CLEANED");
        // Each message key is translated once.
        String strErrorMemoryCheckedErased = errorMemoryErased ?
        		translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CIPD_ERRORMEMORY_CHECKED_ERASED_OK"):
        			translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CIPD_ERRORMEMORY_CHECKED_ERASED_NOTOK");
        String strPrintoutPositionDateSerial = printoutPositionDateSerial ?
        		translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CIPD_PRINTOUT_POSITION_DATE_SERIAL_OK"):
        			translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CIPD_PRINTOUT_POSITION_DATE_SERIAL_NOTOK");
		
		// Booleans become "true" or "false" strings. certificate, reason, vdoDtco and analog have
		// no entry, while certificateName is written as DOWNLOAD_CERT_NAME. String fields left
		// null by fromProperties are stored as null values, which HashMap accepts.
		Map map = new HashMap();
		
		map.put("BATTERY_EXCHANGED", Boolean.toString(batteryExchanged));
		map.put("BATTERY_EXCHANGED_MSG", strBatteryChangedMsg);
		map.put("MANIPULATION_DETECTED", Boolean.toString(manipulationDetected));
		map.put("MANIPULATION_DETECTED_MSG", strManipulationMsg);
		map.put("DEVICE_IS_OK", Boolean.toString(deviceOk));
		map.put("DEVICE_IS_OK_MSG", strDeviceIsOKMsg);
		map.put("CARD_SLOT_CLEANED", Boolean.toString(cardSlotCleaned));
		map.put("CARD_SLOT_CLEANED_MSG", strCardSlotCleanedMsg);
		map.put("REMARKS_MANUPULATION", remarks);
		map.put("REPORT_NUMBER", reportSerialNo);
		map.put("SEAL_NO", sealNo);
		map.put("MANIPULATION_INVOICE_NO", invoiceNumber);
		map.put("DOWNLOAD_CERT_NAME", certificateName);
		map.put("ERROR_MEMORY_ERASED", Boolean.toString(errorMemoryErased));
		map.put("ERROR_MEMORY_ERASED_MSG", strErrorMemoryCheckedErased);
		map.put("PRINT_POSITION_DATA_SERIAL", Boolean.toString(printoutPositionDateSerial));
		map.put("PRINT_POSITION_DATA_SERIAL_MSG", strPrintoutPositionDateSerial);

		return map;
	}

	/**
	 * Writes one key per line in a fixed order, each line ending in \n, with values appended as
	 * they are. Some keys differ from the field names: deviceOk is written as
	 * deviceHasNoManipulation, vdoDtco as isVdoDtco and errorMemoryErased as
	 * errorMemoryCheckedErased. fromProperties reads the same names.
	 */
	public String toProperties() {
		String property = "";
		property += "manipulation.manipulationDetected="
				+ Boolean.toString(manipulationDetected) + "\n";
		property += "manipulation.deviceHasNoManipulation="
				+ Boolean.toString(deviceOk) + "\n";
		property += "manipulation.cardSlotCleaned="
				+ Boolean.toString(cardSlotCleaned)
				+ "\n";
		property += "manipulation.batteryExchanged="
				+ Boolean.toString(batteryExchanged)
				+ "\n";
		property += "manipulation.remarks=" + remarks + "\n";
		property += "manipulation.reportSerialNo=" + reportSerialNo + "\n";
		property += "manipulation.sealNo=" + sealNo + "\n";
		property += "manipulation.certificate=" + certificate + "\n";
		property += "manipulation.reason=" + Integer.toString(reason) + "\n";
		property += "manipulation.isVdoDtco=" + Boolean.toString(vdoDtco) + "\n";
		property += "manipulation.invoiceNumber=" + invoiceNumber + "\n";
   		property += "manipulation.certificateName=" + certificateName + "\n";
   		property += "manipulation.errorMemoryCheckedErased=" + Boolean.toString(errorMemoryErased) + "\n";
   		property += "manipulation.printoutPositionDateSerial=" + Boolean.toString(printoutPositionDateSerial) + "\n";

		return property;
	}

	/**
	 * Parses with java.util.Properties, so keys may come in any order and unknown keys are
	 * ignored. A missing boolean key yields false, because Boolean.parseBoolean(null) is false,
	 * and a missing string key yields null.
	 */
	public void fromProperties(String property) {
		try {
			Properties properties = new Properties();

			StringReader reader = new StringReader(property);
			properties.load(reader);

			manipulationDetected = Boolean.parseBoolean(properties
					.getProperty("manipulation.manipulationDetected"));
			deviceOk = Boolean.parseBoolean(properties
					.getProperty("manipulation.deviceHasNoManipulation"));
			cardSlotCleaned = Boolean.parseBoolean(
					properties.getProperty("manipulation.cardSlotCleaned"));
			batteryExchanged = Boolean.parseBoolean(
					properties.getProperty("manipulation.batteryExchanged"));
			remarks = properties.getProperty("manipulation.remarks");
			reportSerialNo = properties.getProperty("manipulation.reportSerialNo");
			sealNo = properties.getProperty("manipulation.sealNo");
			certificate = properties.getProperty("manipulation.certificate");
			// A missing or non-numeric reason makes Integer.parseInt throw NumberFormatException,
			// which is not caught. The fields assigned above keep their new values and the ones
			// below keep their old ones.
			reason = Integer
					.parseInt(properties.getProperty("manipulation.reason"));
			vdoDtco = Boolean
					.parseBoolean(properties.getProperty("manipulation.isVdoDtco"));
			invoiceNumber = properties.getProperty("manipulation.invoiceNumber");
	   		certificateName = properties.getProperty("manipulation.certificateName");
	   		errorMemoryErased = Boolean
					.parseBoolean(properties.getProperty("manipulation.errorMemoryCheckedErased"));
	   		printoutPositionDateSerial = Boolean
					.parseBoolean(properties.getProperty("manipulation.printoutPositionDateSerial"));
		} catch (IOException e) {
			// Only IOException from load is caught. It is printed, and since load runs before any
			// assignment, all fields stay as they were.
			e.printStackTrace();
		}
	}
}
