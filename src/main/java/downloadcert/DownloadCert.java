package downloadcert;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import valrotix.download.FileType;

/**
 * Download certificate (or certificate of no download) of a vehicle unit, edited by the
 * certification wizard: customer and vehicle, vehicle unit, workshop and download record. All
 * values are kept as properties ("customer.vin", "record.reason", ...), so toPropertyString and
 * loadFromProperties store and restore the whole certificate.
 */
public class DownloadCert {

	/**
	 * Every value of the certificate lives here; the inner classes read and write through get and
	 * set, so the property string covers them all.
	 */
	private Properties values = new Properties();
	private List companyLocks;

	private Customer customer = new Customer();
	private VehicleUnit vehicleUnit = new VehicleUnit();
	private Workshop workshop = new Workshop();
	private Record record = new Record();

	/**
	 * @param nonDownloadCert true for a certificate that no download could be made
	 * @param companyLocks the CompanyLockData of the locks the certificate is made for
	 */
	public DownloadCert(boolean nonDownloadCert, List companyLocks) {
		// A null list becomes an empty one, so companyLocks is never null.
		this.companyLocks = companyLocks != null ? companyLocks : new ArrayList();
		set("nonDownloadCert", Boolean.toString(nonDownloadCert));
		// Set at creation; a loaded property string with a timestamp replaces it.
		setTimestamp(System.currentTimeMillis());
	}

	private String get(String key) {
		// A missing key reads as "", never null.
		return values.getProperty(key, "");
	}

	private void set(String key, String value) {
		// Null is stored as "" because Properties refuses null values; a cleared field and a
		// never-set one read the same.
		values.setProperty(key, value != null ? value : "");
	}

	private boolean isSet(String key) {
		// True only for "true" in any case; a missing or empty value gives false.
		return Boolean.parseBoolean(get(key));
	}

	private Date getDate(String key) {
		// Dates are stored as epoch milliseconds; an empty value gives null, and non-numeric text
		// throws NumberFormatException.
		return get(key).isEmpty() ? null : new Date(Long.parseLong(get(key)));
	}

	private void setDate(String key, Date date) {
		set(key, date != null ? Long.toString(date.getTime()) : "");
	}

	/**
	 * Whitespace-only values count as empty.
	 */
	private boolean anyEmpty(String... keys) {
		for (String key : keys) {
			if (get(key).trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public Customer getCustomer()			{ return customer; }
	public VehicleUnit getVehicleUnit()		{ return vehicleUnit; }
	public Workshop getWorkshop()			{ return workshop; }
	public Record getRecord()				{ return record; }

	public boolean isNonDownloadCert()		{ return isSet("nonDownloadCert"); }

	/** Whether the row without a company lock was chosen; the wizard then preselects it. */
	public boolean getVariant()				{ return isSet("defaultSelected"); }
	public void setDefaultSelected(boolean defaultSelected) { set("defaultSelected", Boolean.toString(defaultSelected)); }

	/**
	 * Always present after the constructor; loaded text with a non-numeric timestamp makes this
	 * throw.
	 */
	public long getTimestamp()				{ return Long.parseLong(get("timestamp")); }
	public void setTimestamp(long timestamp) { set("timestamp", Long.toString(timestamp)); }

	/** The day of the download, or for a certificate of no download the day it was made. */
	public Date getIssueDate()				{ return new Date(getTimestamp()); }

	public FileType getFileType() {
		return isNonDownloadCert() ? FileType.DL_NON_CERT_PDF : FileType.DL_CERT_PDF;
	}

	/** Mandatory fields as the wizard pages mark them. */
	public boolean hasMissingFields() {
		return customer.hasMissingFields() || vehicleUnit.hasMissingFields() || workshop.hasMissingFields()
				|| record.hasMissingFields();
	}

	public String toPropertyString() {
		StringWriter writer = new StringWriter();
		try {
			// With null comments, store writes only its date line first. With a \r\n line
			// separator the \r falls inside [^\n]*, so the regex below still removes that line.
			values.store(writer, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// drops the date comment line that store writes first
		return writer.toString().replaceFirst("^#[^\\n]*\\n", "");
	}

	public void loadFromProperties(String propertyString) {
		try {
			// load adds to the current values: keys absent from the string keep their values,
			// including the constructor's nonDownloadCert and timestamp.
			values.load(new StringReader(propertyString));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Customer (vehicle owner) and vehicle. entryCount is the number of company locks chosen. */
	public class Customer {
		/**
		 * These inner classes share the outer values, so each instance edits the same certificate.
		 */
		public String getVin()						{ return get("customer.vin"); }
		public void setVin(String vin)				{ set("customer.vin", vin); }
		public String getVrn()						{ return get("customer.vrn"); }
		public void setVrn(String vrn)				{ set("customer.vrn", vrn); }
		public String getManufacturer()				{ return get("customer.manufacturer"); }
		public void setManufacturer(String text)	{ set("customer.manufacturer", text); }
		public String getVehicleType()				{ return get("customer.vehicleType"); }
		public void setVehicleType(String text)		{ set("customer.vehicleType", text); }
		public String getCompanyName()				{ return get("customer.companyName"); }
		public void setCompanyName(String text)		{ set("customer.companyName", text); }
		public String getAddress()					{ return get("customer.address"); }
		public void setAddress(String text)			{ set("customer.address", text); }
		public String getCompCardDetails()			{ return get("customer.compCardDetails"); }
		public void setCompCardDetails(String text)	{ set("customer.compCardDetails", text); }
		/**
		 * A missing count reads as 0; non-numeric text throws NumberFormatException.
		 */
		public int getEntryCount()					{ return get("customer.entryCount").isEmpty() ? 0 : Integer.parseInt(get("customer.entryCount")); }
		public void setEntryCount(int count)		{ set("customer.entryCount", Integer.toString(count)); }

		public String getVehicleSummary() {
			return getVrn() + " / " + getVin() + " / " + getManufacturer() + " " + getVehicleType();
		}

		public String getOwnerSummary() {
			return getCompanyName() + ", " + getAddress();
		}

		/** Company name and address count only where the page shows them: one lock, or the row without one. */
		public boolean hasMissingFields() {
			// && binds tighter than ||. With entryCount 3 and the no-lock row not chosen, an empty
			// company name or address does not count as missing.
			return anyEmpty("customer.vin", "customer.vrn", "customer.manufacturer", "customer.vehicleType")
					|| (getEntryCount() <= 1 || getVariant()) && anyEmpty("customer.companyName", "customer.address");
		}
	}

	/**
	 * Vehicle unit. vin, manufacturer and fileDate hold the identification read from the download's
	 * technical data.
	 */
	public class VehicleUnit {
		public String getApprovalNo()				{ return get("vu.approvalNo"); }
		public void setApprovalNo(String text)		{ set("vu.approvalNo", text); }
		public String getLocation()					{ return get("vu.location"); }
		public void setLocation(String text)		{ set("vu.location", text); }
		public String getBrand()					{ return get("vu.brand"); }
		public void setBrand(String text)			{ set("vu.brand", text); }
		public String getTachoType()				{ return get("vu.tachoType"); }
		public void setTachoType(String text)		{ set("vu.tachoType", text); }
		public String getApplicationNo()			{ return get("vu.applicationNo"); }
		public void setApplicationNo(String text)	{ set("vu.applicationNo", text); }
		public String getManufacturingDate()		{ return get("vu.manufacturingDate"); }
		public void setManufacturingDate(String text) { set("vu.manufacturingDate", text); }
		public boolean isPlaqueVisible()			{ return isSet("vu.plaqueVisible"); }
		public void setPlaqueVisible(boolean visible) { set("vu.plaqueVisible", Boolean.toString(visible)); }
		/**
		 * vu.vin, vu.manufacturer and vu.fileDate have setters only; they are stored and written
		 * out but not checked in hasMissingFields.
		 */
		public void setVin(String text)				{ set("vu.vin", text); }
		public void setManufacturer(String text)	{ set("vu.manufacturer", text); }
		public void setFileDate(String text)		{ set("vu.fileDate", text); }

		public String getSummary() {
			return getBrand() + " " + getTachoType() + " / " + getApprovalNo();
		}

		public boolean hasMissingFields() {
			// VIN, manufacturer, file date and plaque visibility are not mandatory.
			return anyEmpty("vu.approvalNo", "vu.location", "vu.brand", "vu.tachoType", "vu.applicationNo",
					"vu.manufacturingDate");
		}
	}

	/** Workshop and technician; approvalNo is the workshop's seal number. */
	public class Workshop {
		public String getCertificateNo()				{ return get("workshop.certificateNo"); }
		public void setCertificateNo(String text)		{ set("workshop.certificateNo", text); }
		public String getTechnicianCardNumber()			{ return get("workshop.technicianCardNumber"); }
		public void setTechnicianCardNumber(String text) { set("workshop.technicianCardNumber", text); }
		public String getTechnicianName()				{ return get("workshop.technicianName"); }
		public void setTechnicianName(String text)		{ set("workshop.technicianName", text); }
		public String getWorkshopAddress()				{ return get("workshop.address"); }
		public void setWorkshopAddress(String text)		{ set("workshop.address", text); }
		public String getApprovalNo()					{ return get("workshop.approvalNo"); }
		public void setApprovalNo(String text)			{ set("workshop.approvalNo", text); }
		public String getWorkshopName()					{ return get("workshop.name"); }
		public void setWorkshopName(String text)		{ set("workshop.name", text); }

		public String getWorkshopSummary() {
			return getWorkshopName() + ", " + getWorkshopAddress();
		}

		public String getTechnicianSummary() {
			return getTechnicianName() + " / " + getTechnicianCardNumber();
		}

		/** The certificate number is not mandatory in Switzerland. */
		public boolean hasMissingFields() {
			return anyEmpty("workshop.name", "workshop.address", "workshop.approvalNo", "workshop.technicianName",
					"workshop.technicianCardNumber")
					|| (!Locale.getDefault().getCountry().equalsIgnoreCase("CH") && anyEmpty("workshop.certificateNo"));
		}
	}

	/** Download record: dates, the data supplied and, unless all or any data was chosen, a reason. */
	public class Record {
		/**
		 * Null when no download date was set.
		 */
		public Date getDownloadDate()					{ return getDate("record.downloadDate"); }
		public void setDownloadDate(Date date)			{ setDate("record.downloadDate", date); }
		public Date getSupplyDate()						{ return getDate("record.supplyDate"); }
		public void setSupplyDate(Date date)			{ setDate("record.supplyDate", date); }
		public String getReason()						{ return get("record.reason"); }
		public void setReason(String text)				{ set("record.reason", text); }
		public boolean isAllDataSelected()				{ return isSet("record.allData"); }
		public void setAllDataSelected(boolean selected) { set("record.allData", Boolean.toString(selected)); }
		public boolean isAnyDataSelected()				{ return isSet("record.anyData"); }
		public void setAnyDataSelected(boolean selected) { set("record.anyData", Boolean.toString(selected)); }
		public boolean isDataSupplied()					{ return isSet("record.dataSupplied"); }
		public void setDataSupplied(boolean supplied)	{ set("record.dataSupplied", Boolean.toString(supplied)); }
		public boolean isDisplaySelected()				{ return isSet("record.display"); }
		public void setDisplaySelected(boolean selected) { set("record.display", Boolean.toString(selected)); }
		public boolean isPrintSelected()				{ return isSet("record.print"); }
		public void setPrintSelected(boolean selected)	{ set("record.print", Boolean.toString(selected)); }
		/**
		 * Only written; it goes out with toPropertyString but is not checked here.
		 */
		public void setDownloaded(boolean downloaded)	{ set("record.downloaded", Boolean.toString(downloaded)); }

		public boolean hasMissingFields() {
			// A reason is needed only when neither all nor any data was chosen.
			return !isAllDataSelected() && !isAnyDataSelected() && anyEmpty("record.reason");
		}
	}
}
