/*
 * Builds the data for the breach print report from a BreachChecking result: two table models
 * (overspeedings and all breaches), each sorted newest start first, plus a one-record source of
 * overview fields with a start and end subheadline. getParameters calls buildTables, which fills
 * the shared tables field and hands both models to the report as nested data sources.
 * formatStartDate and formatEndDate read that same field, so getParameters must run before
 * createDataSource; until then both entries are null. prepareReport and hasNextDocument together
 * limit each run to a single document.
 */
package app.report;

import app.settings.ComponentId;
import app.settings.RuntimeConfig;
import app.widgets.ObjectTableModel;
import app.report3.DeviceReport;
import app.breachcheck.BreachChecking;
import app.breach.BreachItem;
import valrotix.download.DownloadInfo;
import translation.ResourceTranslator;
import valnovia.ValnoViaManager;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

public class BreachPrintDataSource extends DeviceReport implements Comparator {

	/**
	 * Source of both breach lists and of the mass memory passed to the superclass.
	 */
	private BreachChecking breachChecking = null;
	/**
	 * Index 0 holds the overspeedings model, index 1 the all-breaches model; filled only by
	 * buildTables.
	 */
	private ObjectTableModel[] tables = null;

	/**
	 * Reset to -1 by prepareReport and advanced by hasNextDocument.
	 */
	int rowIndex = -1;

	public BreachPrintDataSource(ResourceTranslator translation, BreachChecking breachCheckingIf) {
		super(translation, breachCheckingIf.getMassMemory());
		this.breachChecking = breachCheckingIf;

		tables = new ObjectTableModel[2];

	}

	private ObjectTableModel[] buildTables() {
		Iterator itBreach = null;
		Collection col = null;
		BreachItem breachItem = null;
		Object[][] values = null;

		int colSize = 9;
		String[] colHeaders = new String[colSize];
		colHeaders[0] = "id";
		colHeaders[1] = "cardNumber";
		colHeaders[2] = "eventAndFaultType";
		colHeaders[3] = "code";
		colHeaders[4] = "title";
		colHeaders[5] = "description";
		colHeaders[6] = "shortDescription";
		colHeaders[7] = "breachStartTime";
		colHeaders[8] = "breachEndTime";

		// Pass 0 reads the overspeedings and pass 1 reads all breaches; the table index matches
		// the pass.
		for (int i = 0; i < 2; i++) {

			switch (i) {
				case 0:
					col = breachChecking.getOverspeedings();
					break;
				case 1:
					col = breachChecking.getAllBreaches();
					break;
			}

			// One row per item, which holds because the sorted set keeps every item, duplicates
			// included.
			values = new Object[col.size()][colSize];

			itBreach = sortByTimeDesc(col).iterator();

			// j starts at -1 and is raised before use, so rows run from 0 and the id column from
			// 1.
			for (int j = -1; itBreach.hasNext();) {

				j++;

				breachItem = (BreachItem) itBreach.next();
				long type = breachItem.getType();
				String breachCode = breachItem.getCode();

				values[j][0] = Integer.toString(j + 1);
				values[j][1] = breachItem.getCardNumber();

				// A positive type is shown as two hex digits, e.g. type 26 gives "1A". A type of 0
				// or less leaves column 2 empty and shows the item's own code instead.
				if (type > 0) {
					String eventFaultType = String.format("%02X", breachItem.getType());

					values[j][2] = eventFaultType;

					// Only BR1 items get a code column and a title translated from the hex type;
					// other typed items get a blank code and their own title.
					if (breachCode.equals("BR1")) {

						String code = String.format("%02X", type);
						values[j][3] = code;
						values[j][4] = translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.Description." + code);

					} else {
						values[j][3] = " ";
						values[j][4] = breachItem.getTitle();
					}

					values[j][5] = breachItem.getDescription();

				} else {
					values[j][3] = breachCode; // code
					values[j][4] = breachItem.getTitle();
					values[j][5] = breachItem.getDescription();
				}

				values[j][6] = breachItem.getShortDescription(); // shortDescription

				// Start and end (UTC seconds) are wrapped as Date here; the format methods read them
				// back with getTime(). An end of 0 (none) is left empty.
				values[j][7] = new Date(breachItem.getStartTime() * 1000L);
				values[j][8] = breachItem.getEndTime() == 0 ? null : new Date(breachItem.getEndTime() * 1000L);

			}

			tables[i] = new ObjectTableModel(values, colHeaders);

		}

		return tables;
	}

	private Collection sortByTimeDesc(Collection col) {
		// The comparator never returns 0, so items with equal start times both stay in the set
		// instead of one being dropped as a duplicate.
		Collection<BreachItem> retVal = new TreeSet<BreachItem>(new Comparator<BreachItem>() {
			@Override
			public int compare(BreachItem o1, BreachItem o2) {
				int result = Long.compare(o2.getStartTime(), o1.getStartTime());
				if (result == 0) result = 1;
				return result;
			}
		});

		// col is now sorted descending by the startTime, see: comparator
		for (Iterator it = col.iterator(); it.hasNext();) {
			retVal.add((BreachItem) it.next());
		}
		return retVal;
	}

	/**
	 * Row 0 of each table holds its latest start after the descending sort. When both tables have
	 * rows, the later of the two row-0 dates wins; when one is empty, the other's is used; when
	 * both are empty, the result is an empty string.
	 */
	private String formatStartDate() {
		String retVal = null;
		long startDateOverspeeding = 0;
		long startDateEventsAndfaults = 0;

		if (tables[0].getCells().length > 0 && tables[1].getCells().length > 0) {

			startDateOverspeeding = ((Date) tables[0].getValueAt(0, 7)).getTime();
			startDateEventsAndfaults = ((Date) tables[1].getValueAt(0, 7)).getTime();

			int result = compareDates(startDateOverspeeding, startDateEventsAndfaults);

			switch (result) {
				case -1:
					retVal = formatLongDateTime(startDateEventsAndfaults);
					break;
				case 0:
					retVal = formatLongDateTime(startDateOverspeeding);
					break;
				case 1:
					retVal = formatLongDateTime(startDateOverspeeding);
					break;
				default:
					break;
			}
		} else if (tables[0].getCells().length == 0 && tables[1].getCells().length == 0) {
			retVal = "";
		} else if (tables[0].getCells().length == 0 && tables[1].getCells().length > 0) {
			startDateEventsAndfaults = ((Date) tables[1].getValueAt(0, 7)).getTime();
			retVal = formatLongDateTime(startDateEventsAndfaults);
		} else if (tables[0].getCells().length > 0 && tables[1].getCells().length == 0) {
			startDateOverspeeding = ((Date) tables[0].getValueAt(0, 7)).getTime();
			retVal = formatLongDateTime(startDateOverspeeding);
		}

		return retVal;
	}

	/**
	 * Uses the last row of each table, which holds that table's earliest start. As in
	 * formatStartDate, the later of the two wins when both have rows, one empty table defers to
	 * the other, and two empty tables give an empty string.
	 */
	private String formatEndDate() {
		String retVal = null;
		long endDateOverspeeding = 0;
		long endDateEventsAndfaults = 0;

		if (tables[0].getCells().length > 0 && tables[1].getCells().length > 0) {

			endDateOverspeeding = ((Date) tables[0].getValueAt(tables[0].getRowCount() - 1, 7)).getTime();
			endDateEventsAndfaults = ((Date) tables[1].getValueAt(tables[1].getRowCount() - 1, 7)).getTime();

			int result = compareDates(endDateOverspeeding, endDateEventsAndfaults);

			switch (result) {
				case -1:
					retVal = formatLongDateTime(endDateEventsAndfaults);
					break;
				case 0:
					retVal = formatLongDateTime(endDateOverspeeding);
					break;
				case 1:
					retVal = formatLongDateTime(endDateOverspeeding);
					break;
				default:
					break;
			}
		} else if (tables[0].getCells().length == 0 && tables[1].getCells().length == 0) {

			retVal = "";

		} else if (tables[0].getCells().length == 0 && tables[1].getCells().length > 0) {

			endDateEventsAndfaults = ((Date) tables[1].getValueAt(tables[1].getRowCount() - 1, 7)).getTime();
			retVal = formatLongDateTime(endDateEventsAndfaults);

		} else if (tables[0].getCells().length > 0 && tables[1].getCells().length == 0) {

			endDateOverspeeding = ((Date) tables[0].getValueAt(tables[0].getRowCount() - 1, 7)).getTime();
			retVal = formatLongDateTime(endDateOverspeeding);

		}

		return retVal;
	}

	/**
	 * Boxes both values and delegates to Long.compareTo, so a smaller first value gives a negative
	 * result.
	 */
	public int compareDates(Long o1, Long o2) {
		return o1.compareTo(o2);
	}

	@Override
	public Path getOutputPath() {
		return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("BreachPrint.jasper");
	}

	@Override
	public DownloadInfo getEquipmentInfo() {
		return null;
	}

	@Override

	public JRDataSource createDataSource() {
		// The overview fields come from the superclass; the two subheadlines are added on top.
		Hashtable printData = getOverviewPrintData();
		printData.put("Subheadline1", this.formatStartDate());
		printData.put("Subheadline2", this.formatEndDate());

		// Create a single-element array to represent the one-row table data source.
		Object[] data = new Object[]{printData};

		// A one-element array gives the report exactly one record.
		return new JRMapArrayDataSource(data);
	}

	@Override
	public boolean hasNextDocument() {
		// After prepareReport the first call moves the index to 0 and returns true; the next call
		// moves it to 1 and returns false.
		rowIndex++;
		return rowIndex < 1;
	}

	@Override
	public boolean shouldShowViewer() {
		return true;
	}

	@Override
	public void prepareReport() {
		rowIndex = -1;
	}

	@Override
	public Map getParameters() {
		String jasperReportPath = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
		// buildTables returns the same array it stores in the field, so this local and the field
		// refer to one array.
		ObjectTableModel[] tables = buildTables();
		JRTableModelDataSource OverspeedingsList = new JRTableModelDataSource(tables[0]);
		JRTableModelDataSource EventsAndFaultsList = new JRTableModelDataSource(tables[1]);

		Map params = new HashMap();

		params.put("OverspeedingsList", OverspeedingsList);
		params.put("EventsAndFaultsList", EventsAndFaultsList);
		// The path ends with the platform file separator, so the report can append a file name to
		// it.
		params.put("VDO_LOGO_DIR", jasperReportPath + java.io.File.separator);

		return params;
	}

	@Override
	public void setBusy(boolean print) {}

	@Override
	public void setLoading(boolean export) {}

	@Override
	public int getViewerCopies() {
		return 1;
	}

	@Override
	public int compare(Object x0, Object x1) {
		// Expects both arguments to be Long; any other type fails the cast.
		return compareDates((Long) x0, (Long) x1);
	}
}
