package app.printdata;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import app.breach.BreachItem;
import app.breachcheck.BreachChecking;

/**
 * Data of one quick-check report: the fields of the check wizard pages as properties ("date",
 * "nation", "vrn", "vin", "owner", "plome", "workshopName", "workshopAddress", "cardHolder",
 * "cardNumber", "P2.*" to "P5.*"). toString gives the property string stored in TBL_QUICKCHECK,
 * the String constructor reads it back.
 */
public class PrintData extends Properties {

	private static final long serialVersionUID = -2093425733521734417L;

	/** breach code to number of breaches, from the breach check of the download */
	private transient Hashtable breachList;

	public PrintData() {
	}

	public PrintData(String propertyString) {
		try {
			load(new StringReader(propertyString));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setDate(String date)					{ setProperty("date", date); }
	public void setDateTime(String dateTime)			{ setProperty("dateTime", dateTime); }
	public void setNation(String nation)				{ setProperty("nation", nation); }
	public void setVrn(String vrn)						{ setProperty("vrn", vrn); }
	public void setVin(String vin)						{ setProperty("vin", vin); }
	public void setOwner(String owner)					{ setProperty("owner", owner); }
	public void setSealNumber(String sealNumber)		{ setProperty("plome", sealNumber); }
	public void setWorkshopName(String name)			{ setProperty("workshopName", name); }
	public void setWorkshopAddress(String address)		{ setProperty("workshopAddress", address); }
	public void setCardNumber(String cardNumber)		{ setProperty("cardNumber", cardNumber); }
	public void setCardHolder(String cardHolder)		{ setProperty("cardHolder", cardHolder); }
	public void setManufacturerCode(int code)			{ setProperty("manufacturerCode", Integer.toString(code)); }

	public String getSealNumber()			{ return getProperty("plome", ""); }
	public String getVin()					{ return getProperty("vin", ""); }
	public String getVrn()					{ return getProperty("vrn", ""); }
	public String getCheckDate()			{ return getProperty("date", ""); }
	/**
	 * The technician is the card holder of the check.
	 */
	public String getTechnicianName()		{ return getProperty("cardHolder", ""); }
	public String getTechnicianCardNumber()	{ return getProperty("cardNumber", ""); }

	public String getWorkshopSummary() {
		return getProperty("workshopName", "") + ", " + getProperty("workshopAddress", "");
	}

	/**
	 * The manufacturer code of the vehicle unit, which picks the procedure texts.
	 */
	public int getQuickCheckData() {
		// A missing code gives 0. A stored value that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(getProperty("manufacturerCode", "0"));
	}

	/**
	 * Counts the breaches of the check by code; an event or fault breach counts under its type as
	 * two hex digits, as in the breach overview.
	 */
	public void setBreachChecking(BreachChecking breachChecking) {
		breachList = new Hashtable();
		for (Iterator it = breachChecking.getAllBreaches().iterator(); it.hasNext();) {
			BreachItem breach = (BreachItem) it.next();
			// For example, type 10 counts under "0A". A breach of type 0 counts under its code.
			String code = breach.getType() != 0 ? String.format("%02X", breach.getType()) : breach.getCode();
			Integer count = (Integer) breachList.get(code);
			breachList.put(code, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
		}
	}

	/**
	 * Breach code to count; for a stored report, read from the rows page 5 saved (P5.A, P5.B).
	 */
	public Hashtable getBreachList() {
		if (breachList == null) {
			breachList = new Hashtable();
			// Built only once. Later changes to the P5 properties do not refresh the counts.
			int rows = Integer.parseInt(getProperty("P5.length", "0"));
			for (int i = 0; i < rows; i++) {
				// Every row below P5.length needs a P5.A entry, because Hashtable rejects a null
				// key.
				breachList.put(getProperty("P5.A" + i), Integer.valueOf(getProperty("P5.B" + i, "0")));
			}
		}
		return breachList;
	}

	@Override
	public synchronized String toString() {
		StringWriter writer = new StringWriter();
		try {
			// With no comment given, store writes only the date line before the properties.
			store(writer, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// drops the date comment line that store writes first
		return writer.toString().replaceFirst("^#[^\\n]*\\n", "");
	}
}
