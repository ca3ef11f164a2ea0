/*
 * Shows a vehicle unit's fault records in a sortable overspeeding table, and supplies the same
 * rows to a Jasper report for printing or spreadsheet export. The constructor takes the block's
 * fault records and builds the view table, which installs it in the panel, registers this object
 * as selection listener and selects the first row. A selection fills the panel's card fields from
 * the chosen record and its control fields from the block itself. setBusy and setLoading choose
 * the mode in which getParameters rebuilds the rows, and that build also stores the one-map data
 * source returned by createDataSource.
 */
package viewer;

import app.prideria.AppConfig;

import app.settings.ComponentId;

import app.report3.DeviceReport;
import app.report3.ExportableDocument;

import app.tacho.records.FaultRecord;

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

import card.ui.OverspeedingPanel;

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
 * buildTables, updateSelection and formatDateRange share overspeedingRecords; the number in column
 * 0 of a table row is one more than its record's index.
 */
public class OverspeedingViewer extends DeviceReport implements ListSelectionListener, ExportableDocument {
	protected JRDataSource dataSource;

	protected OverspeedingPanel overspeedingPanel;
	protected EventsAndFaultsBlock vuData;
	/**
	 * Null until loadRecords runs, and it stays null if initExportFileName throws first.
	 */
	protected FaultRecord[] overspeedingRecords;

	protected TimeZone timeZone;
	private String exportFileName = null;
	private boolean printMode = false;
	private boolean exportMode = false;

	public OverspeedingViewer(ResourceTranslator translationInterface, Download deviceMaster,
			OverspeedingPanel jPanelEventsFaultsOverspeeding, String timeZoneId) {
		super(translationInterface, deviceMaster);

		overspeedingPanel = jPanelEventsFaultsOverspeeding;
		timeZone = TimeZone.getTimeZone(timeZoneId);
		vuData = deviceMaster.getEventsAndFaults();

		// Both calls share one try, so a TachoParseException from initExportFileName also skips
		// loadRecords and the panel gets no table.
		try {
			initExportFileName(deviceMaster);
			loadRecords();
		} catch (TachoParseException ex) {
			ex.printStackTrace();
		}
	}

	public void loadRecords() {
		overspeedingRecords = vuData.getFaultRecords();
		// Called for its side effect of filling the panel; the returned model is discarded.
		getFirstTable();
	}

	public ObjectTableModel getFirstTable() {
		return getViewTables(false, true)[0];
	}

	public ObjectTableModel[] getViewTables(boolean print, boolean setDataValues) {
		return buildTables(print, false, setDataValues);
	}

	public ObjectTableModel[] getExportTables(boolean export, boolean setDataValues) {
		return buildTables(false, export, setDataValues);
	}

	/**
	 * Builds one table model in view layout (8 columns) or in print or export layout (9 columns).
	 * Columns 0 to 7 are filled the same way in every mode. Print and export then overwrite the
	 * symbol and both times and add column 8, so the report gets plain Dates while the viewer gets
	 * FormattedDates. With print or export it also replaces dataSource.
	 */
	public ObjectTableModel[] buildTables(boolean print, boolean export, boolean setDataValues) {

		int colSize = 8; // for export add 1 for separate slot cards
		if (print || export) {
			colSize = 9;
		}

		String[] colHeaders = new String[colSize];

		if (print || export) {
			// JRTableModelDataSource looks report fields up by column name, so these headers are
			// field names; renaming one leaves the report field of the old name unfilled.
			colHeaders[0] = " ";
			colHeaders[1] = "overspeedingFaultSymbol";
			colHeaders[2] = "overspeedingBeginTime";
			colHeaders[3] = "overspeedingEndTime";
			colHeaders[4] = "overspeedingDescription";
			colHeaders[5] = "overspeedingMaxSpeedValue";
			colHeaders[6] = "overspeedingAverageSpeedValue";
			colHeaders[7] = "overspeedingSimiliarEventNumber";
			colHeaders[8] = "overspeedingCardNumberSlot1Begin";

		} else {
			colHeaders[0] = " ";
			colHeaders[1] = translation.translate("SYMBOL");
			colHeaders[2] = translation.translate("BEGIN_TIME");
			colHeaders[3] = translation.translate("END_TIME");
			colHeaders[4] = translation.translate("DESCRIPTION");
			colHeaders[5] = translation.translate("MAX_SPEED_VALUE");
			colHeaders[6] = translation.translate("AVERAGE_SPEED_VALUE");
			colHeaders[7] = translation.translate("SIMILAR");
		}

		Object[][] values;

		if (overspeedingRecords != null && overspeedingRecords.length > 0) {
			values = new Object[overspeedingRecords.length][colSize];

			ImageIcon icon = null;

			for (int i = 0; i < overspeedingRecords.length; i++) {
				// Kept in every mode; updateSelection parses this 1-based number back into an
				// index.
				values[i][0] = Integer.toString(i + 1);

				values[i][1] = SymbolIcons.getInstance()
						.getCachedIcon(EventFaultIcon.fromId(overspeedingRecords[i].getFaultType()).getResourcePath());

				values[i][2] = new FormattedDate(new Date(overspeedingRecords[i].getFaultStart() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);
				values[i][3] = new FormattedDate(new Date(overspeedingRecords[i].getFaultEnd() * 1000L), 0, AppConfig.getInstance().getLocale(), timeZone);
				values[i][4] = TachoDescriptions.getInstance().getEventType(overspeedingRecords[i].getFaultType());
				// Columns 5 to 7 hold plain decimal strings, e.g. a fault number of 95 becomes
				// "95", and are drawn by CodeCellRenderer.
				values[i][5] = Integer.toString(overspeedingRecords[i].getFaultNumber());
				values[i][6] = Integer.toString(overspeedingRecords[i].getFaultRecordNumber());
				values[i][7] = Integer.toString(overspeedingRecords[i].getFaultTrailer());

				if (print || export) {
					if (print) {
						icon = SymbolIcons.getInstance()
								.getCachedIcon(EventFaultIcon.fromId(overspeedingRecords[i].getFaultType()).getResourcePath());
						// An icon whose height is zero or less has no usable image, so the report
						// cell is left null.
						if (icon.getIconHeight() <= 0) {
							values[i][1] = null;
						} else {
							Image image = icon.getImage();
							values[i][1] = image;
						}
					} else {
						values[i][1] = null;
					}

					// date time is formatted by jasper
					values[i][2] = new Date(overspeedingRecords[i].getFaultStart() * 1000L);
					values[i][3] = new Date(overspeedingRecords[i].getFaultEnd() * 1000L);

					// Column 8 joins the nation code and the display card number with " / ",
					// giving "<nation> / <card>"; without data beside fill it is an empty string.
					if (hasDataBesideFill(overspeedingRecords[i].getFaultDescription())) {
						values[i][8] = TachoDescriptions
								.getNationCode(overspeedingRecords[i].getFaultRecordPurpose()) + " / "
								+ CardNumberFormatter.formatCardNumberForDisplay(
										overspeedingRecords[i].getFaultDescription(), deviceMaster, false);
					} else {
						values[i][8] = "";
					}
				}
			}
		} else {
			// Blank placeholder rows; their empty column 0 makes Integer.parseInt throw in
			// updateSelection, which catches it.
			values = new Object[10][colSize];
			for (int i = 0; i < colSize; i++) {
				for (int k = 0; k < 10; k++) {
					values[k][i] = "";
				}
			}
		}

		TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
		int[] columnSizes = new int[colSize];

		for (int i = 0; i < colSize; i++) {
			tableCellRenderers[i] = null;
			columnSizes[i] = -1;
		}

		tableCellRenderers[5] = new CodeCellRenderer();
		tableCellRenderers[6] = new CodeCellRenderer();
		tableCellRenderers[7] = new CodeCellRenderer();

		columnSizes[0] = 0;

		ObjectTableModel[] tvs = new ObjectTableModel[] {
				new ObjectTableModel(values, colHeaders)
		};

		// Only view builds pass true; getParameters passes false, so report generation leaves the
		// panel alone. Each true call registers this object as listener and selects row 0.
		if (setDataValues) {
			// set column widths
			overspeedingPanel.createSortedTable(tvs[0], 3, true, tableCellRenderers, columnSizes);
			overspeedingPanel.addSelectionListener(this);
			overspeedingPanel.selectRow(0);
		}

		// Only print and export replace the report data source with the overview map plus the
		// from/to subheadlines. formatDateRange gives an empty string when there are no records.
		if (print || export) {
			Hashtable printData = getOverviewPrintData();
			// Add the from/to dates to printData
			printData.put("Subheadline1", formatDateRange(0));
			printData.put("Subheadline2", formatDateRange(1));

			Object[] data = new Object[] {
					printData
			};
			dataSource = new JRMapArrayDataSource(data);
		}
		return tvs;
	}

	/**
	 * Maps the selected row back to its record through the column 0 number. A value that is not
	 * numeric, such as the empty placeholder string, throws NumberFormatException, which is
	 * swallowed so the panel keeps its previous values. The three control fields come from the
	 * block as a whole, so they show the same values whichever row is selected.
	 */
	protected void updateSelection() {
		Object obj = overspeedingPanel.getSelectedValue(0);
		if (obj instanceof String) {
			String str = (String) obj;
			try {
				int eventId = Integer.parseInt(str) - 1;

				if (eventId < overspeedingRecords.length) {
					FaultRecord vuOverspeedingRecord = overspeedingRecords[eventId];
					if (hasDataBesideFill(vuOverspeedingRecord.getFaultDescription())) {
						overspeedingPanel
								.setSpeedingValueThird(CardNumberFormatter.formatCardNumberForDisplay(
										vuOverspeedingRecord.getFaultDescription(), deviceMaster, false));
						overspeedingPanel.setSpeedingValueSecond(TachoDescriptions.getNationCode(vuOverspeedingRecord.getFaultRecordPurpose()));
					} else {
						overspeedingPanel.setSpeedingValueThird("");
						overspeedingPanel.setSpeedingValueSecond("");
					}

					// Block values are seconds, while formatDateTime receives milliseconds.
					overspeedingPanel.setControlValueFirst(formatDateTime(vuData.getVuTimeAdjustment() * 1000L));
					overspeedingPanel.setControlValueSecond(
							formatDateTime(vuData.getVuTimeAdjustmentOffset() * 1000L));
					overspeedingPanel
							.setControlValueThird(Integer.toString(vuData.getFaultRecordCount()));
				}
			} catch (NumberFormatException ex) {
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		updateSelection();
	}

	/**
	 * Returns an empty string when there are no records. Otherwise dateRange 0 gives the earliest
	 * non-zero start or end, and any other value the latest one not equal to 0xffffffffL. With
	 * faults (start 120, end 300) and (start 0, end 90), 0 gives 90 and 1 gives 300.
	 */
	protected String formatDateRange(int dateRange) {
		if (overspeedingRecords == null || overspeedingRecords.length == 0) {
			return "";
		}
		int noOfDatasets = overspeedingRecords.length - 1;
		long compDateVal = 0L;
		long actDateValStart = 0L;
		long actDateValEnd = 0L;
		if (dateRange == 0) {
			// from date
			compDateVal = Long.MAX_VALUE;
			while (noOfDatasets >= 0) {
				actDateValStart = overspeedingRecords[noOfDatasets].getFaultStart();
				actDateValEnd = overspeedingRecords[noOfDatasets].getFaultEnd();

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
				actDateValStart = overspeedingRecords[noOfDatasets].getFaultStart();
				actDateValEnd = overspeedingRecords[noOfDatasets].getFaultEnd();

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

		// Seconds are scaled to milliseconds before formatting in the application locale and the
		// viewer's time zone.
		return df.format(new Date(compDateVal * 1000));
	}

	/**
	 * Builds EXP_<vrn>_<vin>_<yyyyMMdd_HHmm>_ViewerOverspeeding.xls, with the time taken in the
	 * JVM default time zone. Without an overview the name stays null.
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
					.append("ViewerOverspeeding")
					.append(".xls")
					.toString();
			// Each of space, <, >, ?, ", :, |, \, / and * becomes an underscore, so "AB 12/3"
			// turns into "AB_12_3".
			String str = " <>?\":|\\/*";
			for (int x = 0; x < str.length(); x++) {
				exportFileName = exportFileName.replace(str.charAt(x), '_');
			}
		}
	}

	@Override
	public Path getOutputPath() {
		return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME)
				.getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("ViewerOverspeeding.jasper");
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
	 * Counts hasNextDocument calls since prepareReport: the first call returns true and the second
	 * false, giving one document per run.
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
		iterationCount = -1;
	}

	@SuppressWarnings("rawtypes") // cannot modify them because of interface override
	@Override
	public Map getParameters() {
		// Rebuilds the rows in the current report mode without touching the panel, and passes them
		// as the OverSpeedingList parameter; in print or export mode this also refreshes
		// dataSource.
		ObjectTableModel tvs = buildTables(printMode, exportMode, false)[0];
		JRTableModelDataSource overspeeding = new JRTableModelDataSource(tvs);

		Map params = new HashMap<>();
		params.put("OverSpeedingList", overspeeding);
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
