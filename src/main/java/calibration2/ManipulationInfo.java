/*
 * Public wrapper around the package-private ManipulationReport: each getter and setter reads or
 * writes one report field, and the properties text and map conversions are delegated to the
 * report. A translator from WorkshopReportBundle.withoutPrefix() is handed to the report and also
 * used here by the two describe methods. reset swaps in a blank report that keeps the analog flag.
 * clone builds a new wrapper whose report is a field-by-field copy of this one's.
 */
package calibration2;

import java.io.Serializable;
import java.util.Map;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

public class ManipulationInfo implements Serializable {

    private static final long serialVersion = 5L;

    /**
     * Every accessor dereferences this field, and both reset and clone assign a new report to it.
     * After construction or reset returns it holds a report.
     */
    private ManipulationReport report = null;

    /**
     * The field initializer runs before the constructor body, so the report built in the
     * constructor already receives this translator.
     */
    private ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();

    public ManipulationInfo(boolean isAnalog) {
        this.report = new ManipulationReport(translation, isAnalog);
        this.report.analog = isAnalog;
    }

    public void setAnalog(boolean isAnalog) {
        this.report.analog = isAnalog;
    }

    public void setVdoDtco(boolean isVdoDtco) {
        this.report.vdoDtco = isVdoDtco;
    }

    public boolean isVdoDtco() {
        return this.report.vdoDtco;
    }

    public boolean isManipulationDetected() {
        return this.report.manipulationDetected;
    }

    public void setManipulationDetected(boolean manipulationDetected) {
        this.report.manipulationDetected = manipulationDetected;
    }

    public boolean isDeviceOk() {
        return this.report.deviceOk;
    }

    public void setDeviceOk(boolean deviceHasNoManipulation) {
        this.report.deviceOk = deviceHasNoManipulation;
    }


    public boolean isBatteryExchanged() {
        return this.report.batteryExchanged;
    }


    public boolean isCardSlotCleaned() {
        return this.report.cardSlotCleaned;
    }



    public void setBatteryExchanged(boolean batteryExchanged) {
    	this.report.batteryExchanged = batteryExchanged;
    }



    public void setCardSlotCleaned(boolean cardSlotCleaned) {
    	this.report.cardSlotCleaned = cardSlotCleaned;
    }



    public void setRemarks(String remarks) {
    	this.report.remarks = remarks;
    }



    public String getRemarks() {
        return this.report.remarks;
    }


    public void setReportSerialNo(String reportSerialNo) {
    	this.report.reportSerialNo = reportSerialNo;
    }



    public String getReportSerialNo() {
        return this.report.reportSerialNo;
    }



    public void setSealNo(String sealNo) {
    	this.report.sealNo = sealNo;
    }


    public String getSealNo() {
        return this.report.sealNo;
    }

    public void setInvoiceNumber(String invoiceNumber) {
    	this.report.invoiceNumber = invoiceNumber;
    }


    public String getInvoiceNumber() {
        return this.report.invoiceNumber;
    }


    /**
     * Chooses between two message keys using the manipulationDetected flag. The report's map uses
     * the same keys and the same choice for MANIPULATION_DETECTED_MSG.
     */
    public String describeManipulation() {
        return this.report.manipulationDetected
               ? translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_DETECTED")
               : translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_NOT_DETECTED");
    }



    /**
     * Picks the OK or NOT_OK device message from the deviceOk flag, matching DEVICE_IS_OK_MSG in
     * the report's map.
     */
    public String describeDeviceState() {
        return this.report.deviceOk
               ? translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_OK")
               : translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_NOT_OK");
    }

    public String getCertificate() {
        return this.report.certificate;
    }

    public void setCertificate(String certificate) {
    	this.report.certificate = certificate;
    }

    public String getCertificateName() {
        return this.report.certificateName;
    }

    public void setCertificateName(String certificateName) {
    	this.report.certificateName = certificateName;
    }
    
    /**
     * Integer reason code, stored and serialized as it is; no range is checked here.
     */
    public int getReason() {
        return this.report.reason;
    }

    public void setReason(int reason) {
    	this.report.reason = reason;
    }
    
    public boolean isErrorMemoryErased() {
		return report.errorMemoryErased;
	}

	public void setErrorMemoryErased(boolean errorMemoryErased) {
		this.report.errorMemoryErased = errorMemoryErased;
	}
	
    public boolean isPrintoutPositionDateSerial() {
		return report.printoutPositionDateSerial;
	}

	public void setPrintoutPositionDateSerial(boolean printoutPositionDateSerial) {
		this.report.printoutPositionDateSerial = printoutPositionDateSerial;
	}

    public void reset() {
        // keep the analog flag of the report that is replaced
        boolean analog = this.report.analog;
        this.report = null;
        // The new report starts from the defaults declared in ManipulationReport: empty strings,
        // reason 0 and every flag false, except analog, which is carried over.
        this.report = new ManipulationReport(this.translation, analog);
    }


    @Override
    public Object clone() {
        // The new wrapper gets its own translator from the field initializer. The cloned report
        // keeps a reference to this object's translator, so the copy's map messages come from the
        // source translator.
        ManipulationInfo retVal = new ManipulationInfo(this.report.analog);
        retVal.report = (ManipulationReport) this.report.clone();
        return retVal;
    }


    public String toProperties() {
        return this.report.toProperties();
    }


    public void fromProperties(String property) {
        this.report.fromProperties(property);
    }

    public Map toMap() {
        return this.report.toMap();
    }

    /**
     * ManipulationReport does not override hashCode, so the result is 31 plus the identity hash of
     * the current report. It changes after reset, and a clone gets a different value, even when no
     * field differs.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((report == null) ? 0 : report.hashCode());
        return result;
    }


}
