/*
 * Shows a vehicle unit's event and fault records in a sortable panel table, and feeds the same
 * rows to a Jasper report for printing or spreadsheet export. The constructor merges the block's
 * EventRecord and DetailedRecord arrays into one BaseRecord array. It then builds the view table,
 * which installs the table in the panel, registers this object as its selection listener and
 * selects the first row. Each selection change looks the chosen record up again and fills the
 * panel's card slot fields. For reports, setBusy and setLoading choose print or export mode, and
 * getParameters rebuilds the rows in that mode, which also stores the one-map data source that
 * createDataSource hands out.
 */
package viewer;

import app.prideria.AppConfig;

import app.settings.ComponentId;

import app.report3.DeviceReport;
import app.report3.ExportableDocument;

import app.tacho.records.BaseRecord;
import app.tacho.records.EventRecord;
import app.tacho.records.DetailedRecord;

import java.awt.Image;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import app.ui3.SymbolIcons;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import app.widgets.ObjectTableModel;
import app.widgets.CodeCellRenderer;

import translation.ResourceTranslator;
import translation.EventFaultIcon;

import downloadapi.Download;

import card.ui.CardNumberPanel;

import app.tacho.events.EventsAndFaultsBlock;

import app.tacho.TachoFile;

import app.card.CardNumberFormatter;

import app.prideria.TachoDescriptions;

import values.FormattedDate;

import valrotix.download.DownloadInfo;

import app.settings.RuntimeConfig;

import valnovia.ValnoViaManager;

import parse.errors.TachoParseException;

/**
 * buildTables, updateSelection and formatDateRange all index the same eventsFaults array; the
 * number in column 0 of a table row is always one more than its record's index.
 */
public class EventsFaultsViewer extends DeviceReport implements ListSelectionListener, ExportableDocument {
	/**
	 * Set only when buildTables runs in print or export mode, so it stays null until such a build
	 * has happened; createDataSource returns it as it is.
	 */
	protected JRDataSource dataSource;

	/**
	 * Events come first, then detailed records, in the order the block returns them; it stays null
	 * if the constructor's try block fails before loadRecords.
	 */
	private BaseRecord[] eventsFaults;
	protected CardNumberPanel eventsFaultsPanel;
	protected EventsAndFaultsBlock vuData;

	protected TimeZone timeZone;
	private String exportFileName = null;
	/**
	 * Both flags are set through setBusy and setLoading and are read only by getParameters to pick
	 * the table layout.
	 */
	private boolean printMode = false;
	private boolean exportMode = false;

	public EventsFaultsViewer(ResourceTranslator translationInterface, Download deviceMaster,
			CardNumberPanel jPanelEventsFaultsEventsFaultData, String timeZoneId) {
		super(translationInterface, deviceMaster);

		eventsFaultsPanel = jPanelEventsFaultsEventsFaultData;
		timeZone = TimeZone.getTimeZone(timeZoneId);
		translation = translationInterface;
		vuData = deviceMaster.getEventsAndFaults();
		// Because both calls share one try, a TachoParseException from initExportFileName also
		// skips loadRecords, leaving eventsFaults null and the panel without a table.
		try {
			initExportFileName(deviceMaster);
			loadRecords();
		} catch (TachoParseException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		updateSelection();
	}

	/**
	 * Copies each typed array into a BaseRecord array element by element so that concatArrays can
	 * join them; with 3 events and 2 detailed records, the detailed ones land at indexes 3 and 4.
	 */
	protected void loadRecords() {
		EventRecord[] events = vuData.getEventRecords();
		BaseRecord[] eventsCasted = new BaseRecord[events.length];
		for (int i = 0; i < events.length; i++) {
			eventsCasted[i] = events[i];
		}

		DetailedRecord[] faults = vuData.getDetailedRecords();
		BaseRecord[] faultsCasted = new BaseRecord[faults.length];
		for (int i = 0; i < faults.length; i++) {
			faultsCasted[i] = faults[i];
		}

		eventsFaults = (BaseRecord[]) concatArrays(eventsCasted, faultsCasted);

		// Called for its side effect of filling the panel; the returned model is discarded.
		getFirstTable();
	}

	public ObjectTableModel getFirstTable() {
		return getViewTables(false, true)[0];
	}

	/**
	 * Both entry points delegate to buildTables with one mode flag fixed to false, so through them
	 * print and export are never both true.
	 */
	public ObjectTableModel[] getViewTables(boolean print, boolean setDataValues) {
		return buildTables(print, false, setDataValues);
	}

	public ObjectTableModel[] getExportTables(boolean export, boolean setDataValues) {
		return buildTables(false, export, setDataValues);
	}

	/**
	 * Builds one table model over all records in view layout (neither flag, 6 columns) or in print
	 * or export layout (20 columns). With setDataValues it also installs the model in the panel.
	 * With print or export it replaces dataSource as a side effect, so every such call changes
	 * what createDataSource returns.
	 */
	public ObjectTableModel[] buildTables(boolean print, boolean export, boolean setDataValues) {

		int colSize = 6;
		if (print || export) {
			colSize = 20;
		}

		String[] colHeaders = new String[colSize];

		if (export || print) { // set jasper tags for export
			// JRTableModelDataSource looks report fields up by column name, so in print and export
			// these headers are field names, not display text; renaming one leaves the report
			// field of the old name unfilled.
			colHeaders[0] = " ";
			colHeaders[1] = "eventFaultSymbol";
			colHeaders[2] = "eventFaultBeginTime";
			colHeaders[3] = "eventFaultEndTime";
			colHeaders[4] = "eventFaultDescription";
			colHeaders[5] = "eventFaultType";

			colHeaders[6] = "eventFaultSimiliarEventNumber";
			colHeaders[7] = "eventFaultRecordPurpose";
			colHeaders[8] = "cardIssuingMemberstateDriverSlotBegin";
			colHeaders[9] = "getFullCardNumberIdentificationDriverSlotBegin";
			colHeaders[10] = "getFullCardOwnerIdentificationDriverSlotBegin";
			colHeaders[11] = "getCardIssuingMemberstateDriverSlotEnd";
			colHeaders[12] = "getFullCardNumberIdentificationDriverSlotEnd";
			colHeaders[13] = "getFullCardOwnerIdentificationDriverSlotEnd";
			colHeaders[14] = "getCardIssuingMemberstateCodriverSlotBegin";
			colHeaders[15] = "getFullCardNumberIdentificationCodriverSlotBegin";
			colHeaders[16] = "getFullCardOwnerIdentificationCodriverSlotBegin";
			colHeaders[17] = "getCardIssuingMemberstateCodriverSlotEnd";
			colHeaders[18] = "getFullCardNumberIdentificationCodriverSlotEnd";
			colHeaders[19] = "getFullCardOwnerIdentificationCodriverSlotEnd";

		} else { // set translation tags for the viewer
			// Only six columns exist in view mode, so only those get translated headers.
			colHeaders[0] = " ";
			colHeaders[1] = translation.translate("SYMBOL");
			colHeaders[2] = translation.translate("BEGIN_TIME");
			colHeaders[3] = translation.translate("END_TIME");
			colHeaders[4] = translation.translate("DESCRIPTION");
			colHeaders[5] = translation.translate("CODE");
		}

		Object[][] values;

		// A null or empty record array falls through to the ten blank placeholder rows below.
		if (eventsFaults != null && eventsFaults.length > 0) {
			values = new Object[eventsFaults.length][colSize];

			ImageIcon icon = null;

			for (int i = 0; i < eventsFaults.length; i++) {
				//viewer mode
				if (!export && !print) {
					// updateSelection parses this 1-based number back into an index, so it must
					// stay a plain decimal string.
					values[i][0] = Integer.toString(i + 1);

					// The view cell holds the ImageIcon itself; print mode stores the icon's Image
					// instead, and export stores nothing.
					values[i][1] = SymbolIcons.getInstance()
							.getCachedIcon(EventFaultIcon.fromId(eventsFaults[i].getEventCounter()).getResourcePath());

					// formated via tablerenderer
					values[i][2] = new FormattedDate(new Date(eventsFaults[i].getEventTimeStamp() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);
					// Record times are seconds and are scaled to milliseconds with a long
					// multiply, e.g. 1600000000 becomes 1600000000000.
					values[i][3] = new FormattedDate(new Date(eventsFaults[i].getEventDistance() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);

					values[i][4] = TachoDescriptions.getInstance().getEventType(eventsFaults[i].getEventCounter());
					//byte to hex string via String.format
					values[i][5] = String.format("%02X", eventsFaults[i].getEventCounter());
				} else { //print, export mode
					if (print) { //print mode
						values[i][0] = Integer.toString(i + 1);

						icon = SymbolIcons.getInstance()
								.getCachedIcon(EventFaultIcon.fromId(eventsFaults[i].getEventCounter()).getResourcePath());
						// An icon whose height is zero or less has no usable image, so the report
						// cell is left null.
						if (icon.getIconHeight() <= 0) {
							values[i][1] = null;
						} else {
							Image image = icon.getImage();
							values[i][1] = image;
						}
					} else {  // export mode
						// Export leaves both column 0 and column 1 null, since neither is assigned
						// on this path.
						values[i][1] = null;
					}

					// date time is formatted by jasper
					values[i][2] = new Date(eventsFaults[i].getEventTimeStamp() * 1000L);
					values[i][3] = new Date(eventsFaults[i].getEventDistance() * 1000L);
					values[i][4] = TachoDescriptions.getInstance().getEventType(eventsFaults[i].getEventCounter());
					// The counter is written as at least two upper-case hex digits, e.g. 10 gives
					// 0A and 171 gives AB.
					values[i][5] = String.format("%02X", eventsFaults[i].getEventCounter());

					// Only EventRecord carries a similar-events count; every other record shows 0.
					if (eventsFaults[i] instanceof EventRecord) {
						values[i][6] = Integer.toString(((EventRecord) eventsFaults[i]).getSimilarEventsNumber());
					} else {
						values[i][6] = "0"; //supress null values
					}

					values[i][7] = validOrEmpty(TachoDescriptions.getInstance().getEventPurpose(eventsFaults[i].getEventRecordNumber()));

					// Columns 8 to 19 form four groups of three cells: nation code, card number
					// and display form of the card number. Each group is filled only when its
					// source field holds data beside fill; otherwise all three cells are empty
					// strings.
					if (hasDataBesideFill(eventsFaults[i].getEventDescription())) {
						values[i][8] = TachoDescriptions.getNationCode(eventsFaults[i].getEventBeginTime());
						values[i][9] = CardNumberFormatter.formatCardNumber(eventsFaults[i].getEventDescription());
						values[i][10] = CardNumberFormatter.formatCardNumberForDisplay(eventsFaults[i].getEventDescription(), deviceMaster, true);
					} else {
						values[i][8] = "";
						values[i][9] = "";
						values[i][10] = "";
					}

					if (hasDataBesideFill(eventsFaults[i].getEventLabel())) {
						values[i][11] = TachoDescriptions.getNationCode(eventsFaults[i].getEventEndTime());
						values[i][12] = CardNumberFormatter.formatCardNumber(eventsFaults[i].getEventLabel());
						values[i][13] = CardNumberFormatter.formatCardNumberForDisplay(eventsFaults[i].getEventLabel(), deviceMaster, true);
					} else {
						values[i][11] = "";
						values[i][12] = "";
						values[i][13] = "";
					}

					if (hasDataBesideFill(eventsFaults[i].getVehicleRegistration())) {
						values[i][14] = TachoDescriptions.getNationCode(eventsFaults[i].getEventType());
						values[i][15] = CardNumberFormatter.formatCardNumber(eventsFaults[i].getVehicleRegistration());
						values[i][16] = CardNumberFormatter.formatCardNumberForDisplay(eventsFaults[i].getVehicleRegistration(), deviceMaster, true);
					} else {
						values[i][14] = "";
						values[i][15] = "";
						values[i][16] = "";
					}

					if (hasDataBesideFill(eventsFaults[i].getEventDetail())) {
						values[i][17] = TachoDescriptions.getNationCode(eventsFaults[i].getEventRecordPurpose());
						values[i][18] = CardNumberFormatter.formatCardNumber(eventsFaults[i].getEventDetail());
						values[i][19] = CardNumberFormatter.formatCardNumberForDisplay(eventsFaults[i].getEventDetail(), deviceMaster, true);
					} else {
						values[i][17] = "";
						values[i][18] = "";
						values[i][19] = "";
					}
				}
			}
		} else {
			// Ten rows of empty strings keep the table drawn with blank lines; updateSelection
			// skips them because their column 0 is empty.
			values = new Object[10][colSize];
			for (int i = 0; i < colSize; i++) {
				for (int k = 0; k < 10; k++) {
					values[k][i] = "";
				}
			}
		}

		// Both arrays are sized to colSize, so in print and export they span all 20 columns,
		// though only column 5 gets a renderer and only column 0 a width other than -1.
		TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
		int[] columnSizes = new int[colSize];

		for (int i = 0; i < colSize; i++) {
			tableCellRenderers[i] = null;
			columnSizes[i] = -1;
		}

		tableCellRenderers[5] = new CodeCellRenderer();

		columnSizes[0] = 0; // Nummerierung wird nicht angezeigt in der Viewer-Ansicht

		ObjectTableModel[] tvs = new ObjectTableModel[] { new ObjectTableModel(values, colHeaders) };

		// Only view builds pass true here. getParameters passes false, so report generation leaves
		// the panel untouched. Each true call registers this object as listener and moves the
		// selection to row 0.
		if (setDataValues) {
			// set column widths
			eventsFaultsPanel.createSortedTable(tvs[0], 2, true, tableCellRenderers, columnSizes);
			eventsFaultsPanel.addSelectionListener(this);
			eventsFaultsPanel.selectRow(0);
		}

		if (print || export) {
			// The report's single data row is the overview map plus Subheadline1, the earliest
			// record time, and Subheadline2, the latest.
			Hashtable printData = getOverviewPrintData();
			// Add the from/to dates to printData
			printData.put("Subheadline1", formatDateRange(0));
			printData.put("Subheadline2", formatDateRange(1));

			Object[] data = new Object[] { printData };
			dataSource = new JRMapArrayDataSource(data);
		}
		return tvs;
	}

	/**
	 * Reads the number in column 0 of the selected row rather than the row's position, so the
	 * right record is found whatever order the sorted table shows. Empty placeholder strings and
	 * non-string values are ignored. Each slot group is either filled or cleared to empty strings,
	 * so no value from the previous selection remains.
	 */
	protected void updateSelection() {
		Object obj = eventsFaultsPanel.getSelectedValue(0);
		if (obj instanceof String && !((String) obj).isEmpty()) {
			int eventId = Integer.parseInt((String) obj) - 1;
			// Rejects numbers past the end of the array; with five records only 1 to 5 are
			// accepted.
			if (eventId < eventsFaults.length) {
				BaseRecord vuEventFaultRecord = eventsFaults[eventId];
				// The four slot groups take the same fields, in the same order, as report columns
				// 8 to 19.
				if (hasDataBesideFill(vuEventFaultRecord.getEventDescription())) {
					eventsFaultsPanel.setSlot1BeginThirdValue(CardNumberFormatter.formatCardNumberForDisplay(vuEventFaultRecord.getEventDescription(), deviceMaster, true));
					eventsFaultsPanel.setSlot1BeginValue(TachoDescriptions.getNationCode(vuEventFaultRecord.getEventBeginTime()));
					eventsFaultsPanel.setSlot1BeginSecondValue(CardNumberFormatter.formatCardNumber(vuEventFaultRecord.getEventDescription()));
				} else {
					eventsFaultsPanel.setSlot1BeginThirdValue("");
					eventsFaultsPanel.setSlot1BeginValue("");
					eventsFaultsPanel.setSlot1BeginSecondValue("");
				}

				if (hasDataBesideFill(vuEventFaultRecord.getEventLabel())) {
					eventsFaultsPanel.setSlot1EndThirdValue(CardNumberFormatter.formatCardNumberForDisplay(vuEventFaultRecord.getEventLabel(), deviceMaster, true));
					eventsFaultsPanel.setSlot1EndValue(TachoDescriptions.getNationCode(vuEventFaultRecord.getEventEndTime()));
					eventsFaultsPanel.setSlot1EndSecondValue(CardNumberFormatter.formatCardNumber(vuEventFaultRecord.getEventLabel()));
				} else {
					eventsFaultsPanel.setSlot1EndThirdValue("");
					eventsFaultsPanel.setSlot1EndValue("");
					eventsFaultsPanel.setSlot1EndSecondValue("");
				}

				if (hasDataBesideFill(vuEventFaultRecord.getVehicleRegistration())) {
					eventsFaultsPanel.setSlot2BeginThirdValue(CardNumberFormatter.formatCardNumberForDisplay(vuEventFaultRecord.getVehicleRegistration(), deviceMaster, true));
					eventsFaultsPanel.setSlot2BeginValue(TachoDescriptions.getNationCode(vuEventFaultRecord.getEventType()));
					eventsFaultsPanel.setSlot2BeginSecondValue(CardNumberFormatter.formatCardNumber(vuEventFaultRecord.getVehicleRegistration()));
				} else {
					eventsFaultsPanel.setSlot2BeginThirdValue("");
					eventsFaultsPanel.setSlot2BeginValue("");
					eventsFaultsPanel.setSlot2BeginSecondValue("");
				}

				if (hasDataBesideFill(vuEventFaultRecord.getEventDetail())) {
					eventsFaultsPanel.setSlot2EndThirdValue(CardNumberFormatter.formatCardNumberForDisplay(vuEventFaultRecord.getEventDetail(), deviceMaster, true));
					eventsFaultsPanel.setSlot2EndValue(TachoDescriptions.getNationCode(vuEventFaultRecord.getEventRecordPurpose()));
					eventsFaultsPanel.setSlot2EndSecondValue(CardNumberFormatter.formatCardNumber(vuEventFaultRecord.getEventDetail()));
				} else {
					eventsFaultsPanel.setSlot2EndThirdValue("");
					eventsFaultsPanel.setSlot2EndValue("");
					eventsFaultsPanel.setSlot2EndSecondValue("");
				}

				// Detailed records have no similar-events count, so the field shows 0 for them.
				if (vuEventFaultRecord instanceof EventRecord) {
					eventsFaultsPanel.setSimilarValue(Integer.toString(((EventRecord) vuEventFaultRecord).getSimilarEventsNumber()));
				} else {
					eventsFaultsPanel.setSimilarValue("0");
				}
				eventsFaultsPanel.setEventPurposeValue(TachoDescriptions.getInstance().getEventPurpose(vuEventFaultRecord.getEventRecordNumber()));
			}
		}
	}

	/**
	 * For dateRange 0, returns the smallest non-zero start or end time over all records; for any
	 * other value, the largest one not equal to 0xffffffffL. For records (start 50, end 0) and
	 * (start 80, end 200), 0 gives 50 and 1 gives 200. The seconds value is scaled to milliseconds
	 * and formatted as a medium date with a short time, in the application locale and the viewer's
	 * time zone.
	 */
	protected String formatDateRange(int dateRange) {
		int noOfDatasets = eventsFaults.length - 1;
		long compDateVal = 0;
		long actDateValStart = 0;
		long actDateValEnd = 0;
		if (dateRange == 0) {
			// from date
			compDateVal = Long.MAX_VALUE;
			// Walks from the last record to the first; the order does not change the minimum or
			// maximum.
			while (noOfDatasets >= 0) {
				actDateValStart = eventsFaults[noOfDatasets].getEventTimeStamp();
				actDateValEnd = eventsFaults[noOfDatasets].getEventDistance();

				if (actDateValStart < compDateVal && actDateValStart != 0) {
					compDateVal = actDateValStart;
				}
				if (actDateValEnd < compDateVal && actDateValEnd != 0) {
					compDateVal = actDateValEnd;
				}

				noOfDatasets--;
			}
		} else {
			// to date
			compDateVal = Long.MIN_VALUE;
			while (noOfDatasets >= 0) {
				actDateValStart = eventsFaults[noOfDatasets].getEventTimeStamp();
				actDateValEnd = eventsFaults[noOfDatasets].getEventDistance();

				if (actDateValStart > compDateVal && actDateValStart != 0xffffffffL) {
					compDateVal = actDateValStart;
				}
				if (actDateValEnd > compDateVal && actDateValEnd != 0xffffffffL) {
					compDateVal = actDateValEnd;
				}
				noOfDatasets--;
			}
		}
		DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, AppConfig.getInstance().getLocale());
		df.setTimeZone(timeZone);

		return df.format(new Date(compDateVal * 1000));
	}

	/**
	 * Builds EXP_<vrn>_<vin>_<yyyyMMdd_HHmm>_ViewerEventsAndFaultsMass.xls from the overview and
	 * the current time, which this SimpleDateFormat renders in the JVM default time zone rather
	 * than the viewer's. Without an overview the name stays null.
	 */
	private void initExportFileName(Download deviceMaster) throws TachoParseException {
		TachoFile overview = deviceMaster.getOverview();
		if (overview != null) {
			DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
			exportFileName = new StringBuilder()
					.append("EXP_")
					.append(overview.getVrn())
					.append("_")
					.append(overview.getVin())
					.append("_")
					.append(df.format(new Date(System.currentTimeMillis())))
					.append("_")
					.append("ViewerEventsAndFaultsMass")
					.append(".xls")
					.toString();
			// Each of space, <, >, ?, ", :, |, \, / and * becomes an underscore, so a registration
			// such as AB 12|3 turns into AB_12_3.
			String str = " <>?\":|\\/*";
			for (int x = 0; x < str.length(); x++) {
				exportFileName = exportFileName.replace(str.charAt(x), '_');
			}
		}
	}

	@Override
	public Path getOutputPath() {
		// Resolves the report template inside the directory stored under JASPER_PATH_KEY in the
		// runtime store.
		return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME)
				.getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("ViewerEventsAndFaultsMass.jasper");
	}

	@Override
	public DownloadInfo getEquipmentInfo() {
		return null;
	}

	@Override
	public JRDataSource createDataSource() {
		return dataSource;
	}

	/**
	 * Counts hasNextDocument calls since prepareReport. Starting at -1, the first call raises it
	 * to 0 and returns true, and the second raises it to 1 and returns false, so each run yields
	 * exactly one document.
	 */
	int iterationCount = -1;

	@Override
	public boolean hasNextDocument() {
		iterationCount++;
		return iterationCount < 1;
	}

	@Override
	public boolean shouldShowViewer() {
		return true;
	}

	@Override
	public void prepareReport() {
		// Without this reset, a second report run would see no document at all.
		iterationCount = -1;
	}

	@SuppressWarnings("rawtypes") // cannot modify them because of interface override
	@Override
	public Map getParameters() {
		// Rebuilds the rows in the mode chosen by setBusy and setLoading without touching the
		// panel; in print or export mode this also refreshes dataSource. The rows reach the report
		// as the EventsAndFaultsList parameter.
		ObjectTableModel tvs = buildTables(printMode, exportMode, false)[0];
		JRTableModelDataSource eventsAndFaults = new JRTableModelDataSource(tvs);

		Map params = new HashMap<>();
		params.put("EventsAndFaultsList", eventsAndFaults);
		return params;
	}

	@Override
	public String getFileName() {
		return exportFileName;
	}

	@Override
	public void setBusy(boolean print) {
		// Stored for getParameters only.
		printMode = print;
	}

	@Override
	public void setLoading(boolean export) {
		// Stored for getParameters only.
		exportMode = export;
	}

	@Override
	public int getViewerCopies() {
		return 1;
	}
}
