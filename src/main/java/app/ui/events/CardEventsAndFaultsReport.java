package app.ui.events;

import app.prideria.AppConfig;


import app.settings.ComponentId;

import app.report3.CardReport;
import app.report3.ExportableDocument;

import records.Described;

import valrotix.api.CardFileAccess;

import valrotix.download.DownloadInfo;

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

import app.card.CardNumberFormatter;

import app.settings.RuntimeConfig;

import app.prideria.TachoDescriptions;

import calibration5.CalibrationRecord;

import parsers.EfCalibration;

import app.ui.vehicle.VehicleRegNumberPanel;

import translation.EventFaultIcon;

import translation.ResourceTranslator;

import values.FormattedDate;

import valnovia.ValnoViaManager;

import parse.errors.TachoParseException;

public class CardEventsAndFaultsReport extends CardReport implements ListSelectionListener, ExportableDocument {
	
	protected JRDataSource jasperDataSource;
	protected VehicleRegNumberPanel eventsPanel;
	protected Described[] cardEventFaults = new Described[0]; // two events blocks
	protected TimeZone timeZone;

	private Hashtable subheadlineParams;
	
	private String exportFileName = null;
	private boolean printMode = false;
	private boolean exportMode = false;
	
	public CardEventsAndFaultsReport(ResourceTranslator translation, CardFileAccess cardDataInterface, VehicleRegNumberPanel eventsPanel, String timeZoneId) {
		super(translation, cardDataInterface);
		this.eventsPanel = eventsPanel;
		this.timeZone = TimeZone.getTimeZone(timeZoneId);
		try  {
			cardEventFaults = cardDataInterface.getEfEventsDataFile().getEventFaults();
			Described[] tempCardFaults = cardDataInterface.getEfFaultsDataFile().getFaults();
			// Result holds the authentication event records first, then the fault records; row
			// keys depend on this order.
			cardEventFaults = (Described[]) concatArrays(cardEventFaults, tempCardFaults); // concat arrays
			buildExportFileName(cardDataInterface);
			refreshView();
        } catch (TachoParseException ex) {
			// On a parse failure the table is never built and the export file name stays null.
			ex.printStackTrace();
        }
	}

	/**
	 * Updates the display with the new detail data.
	 */
	protected void refreshView() {
		getTableView();
	}
	
	/**
	 * Builds the events and faults table view and shows it in the panel.
	 * @return ObjectTableModel with the events and faults information
	 */
	public ObjectTableModel getTableView() {
		return getTableViews(false, true)[0];
	}
	
	public ObjectTableModel[] getTableViews(boolean print, boolean setDataValues) {
		return buildTableViews(print, false, setDataValues);
	}

	public ObjectTableModel[] getExportViews(boolean export, boolean setDataValues) {
		return buildTableViews(false, export, setDataValues);
	}
	
	public ObjectTableModel[] buildTableViews(boolean print, boolean export, boolean setDataValues) {
		// Stays null when there are no records, which the placeholder block below handles.
		Object[][] values = (Object[][])null;
		int colSize = 6;
		if (print || export)
			 colSize = 7;
		String[] colHeaders = new String[colSize];
		colHeaders[0] = " ";
		colHeaders[1] = translation.translate("SYMBOL");
		colHeaders[2] = translation.translate("BEGIN_TIME");
		colHeaders[3] = translation.translate("END_TIME");
		colHeaders[4] = translation.translate("DESCRIPTION");
		colHeaders[5] = translation.translate("CODE");
		if (print || export) {
			colHeaders[0] = " ";
			// In print and export mode the headers are field names, so they must match the report
			// template rather than being translated.
			colHeaders[1] = "eventFaultSymbol";
			colHeaders[2] = "eventFaultBeginTime";
			colHeaders[3] = "eventFaultEndTime";
			colHeaders[4] = "eventFaultDescription";
			colHeaders[5] = "eventFaultType";
			colHeaders[6] = "vehicleRegistrationNumber";
		}
		if(cardEventFaults!=null && cardEventFaults.length>0 ) {
			int count=0;
			for (Described cardEventFault : cardEventFaults) {
				// First pass only sizes the array: a record is kept when either time is non-zero,
				// so a record with both times 0 gets no row.
				if (cardEventFault.getStartTime() != 0 || cardEventFault.getEndTime() != 0)
					count++;
			}

			ImageIcon icon = null;
			values = new Object[count][colSize];
			count=0;
			for (int i = 0; i < cardEventFaults.length; i++) {
				// The same skip rule as the counting loop above; the two must stay identical or
				// the values array is over- or under-filled.
				if(cardEventFaults[i].getStartTime() !=0 || cardEventFaults[i].getEndTime() != 0) { // skip records whose begin and end times are both 0
					// first artificial key in list
					values[count][0] = Integer.toString(i+1);
					if (!print && !export) {
						// set symbol
						values[count][1] = SymbolIcons.getInstance().getCachedIcon(EventFaultIcon.fromId(cardEventFaults[i].getEventFaultType()).getResourcePath());
						// start time, begin time or end time as start time (if start and end time is empty or last report entry)
						if (cardEventFaults[i].getStartTime() != 0xFFFFFFFFl) { // 0xF... begin time marker, no real date value
							// Times are seconds, so they are multiplied by 1000 to get the
							// millisecond value Date expects; the long literal keeps the sentinel
							// comparison from sign-extending.
							values[count][2] = new FormattedDate(new Date(cardEventFaults[i].getStartTime()*1000), 0, AppConfig.getInstance().getLocale(), timeZone);
						} else if (cardEventFaults[i].getEndTime() != 0xFFFFFFFFl) { // otherwise use end time as begin time
							values[count][2] = new FormattedDate(new Date(cardEventFaults[i].getEndTime()*1000), 0, AppConfig.getInstance().getLocale(), timeZone);
						} else { // begin time == 0xF... && end time == 0xF... Set dummy starttime from first time stamp, thus records that are not closed are not sorted out
							// Both times are 0xFFFFFFFF here, so the cell shows that raw value as
							// a date rather than being left empty.
							values[count][2] = new FormattedDate(new Date(cardEventFaults[i].getStartTime()*1000), 0, AppConfig.getInstance().getLocale(), timeZone);
						}
						// end time
						if (cardEventFaults[i].getEndTime() != 0xFFFFFFFFl){
							values[count][3] = new FormattedDate(new Date(cardEventFaults[i].getEndTime()*1000), 0, AppConfig.getInstance().getLocale(), timeZone);
						} else {
							values[count][3] = ""; // leave end time blank in this case (unclosed record)
						}
					} else {
						// when printing, the icon's image itself goes into the table cell
						if (print) {
							icon = SymbolIcons.getInstance().getCachedIcon(EventFaultIcon.fromId(cardEventFaults[i].getEventFaultType()).getResourcePath());
							// A non-positive height is treated as no usable image, leaving the
							// cell null.
							if (icon.getIconHeight()<=0) { // no usable icon
								values[count][1] = null;
							} else {
								Image image = icon.getImage();
								values[count][1] = image;
							}
						} else {
							values[count][1] = null;
						}
						if (cardEventFaults[i].getStartTime() != 0xFFFFFFFFl) { // 0xF... begin time marker, no real date value
							values[count][2] = new Date(cardEventFaults[i].getStartTime()*1000);
						} else if (cardEventFaults[i].getEndTime() != 0xFFFFFFFFl) { // otherwise use end time as begin time
							values[count][2] = new Date(cardEventFaults[i].getEndTime()*1000);
						} else { // begin time == 0xF... && end time == 0xF... Set dummy starttime from first time stamp, thus records that are not closed are not sorted out
							values[count][2] = new Date(cardEventFaults[i].getStartTime()*1000);
						}
						// end time
						if (cardEventFaults[i].getEndTime() != 0xFFFFFFFFl){
							values[count][3] = new Date(cardEventFaults[i].getEndTime()*1000);
						} else {
							values[count][3] = null; // leave end time blank in this case (unclosed record)
						}
					}
					// description and code
					values[count][4] = TachoDescriptions.getInstance().getEventType(cardEventFaults[i].getEventFaultType());
					// Code is the flags value as two upper-case hex digits, e.g. 10 gives "0A".
					values[count][5] = String.format("%02X", cardEventFaults[i].getEventFaultType());
					// vehicle registration nation + reg no.
					if (print || export)
			        	values[count][6] = TachoDescriptions.getNationCode(cardEventFaults[i].getVehicleRegistrationNation()) + " / " + cardEventFaults[i].getVehicleRegistrationNumber();
					// and table entry
					count++;
				}				
			}
		}
		// With no rows to show, ten rows of empty strings keep the table and report layout filled
		// instead of showing an empty model.
		if (values == null || values.length == 0) {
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
			tableCellRenderers[i] = null; // default behaviour
			columnSizes[i] = -1;
		}
		// Column 5 holds the hex code string and gets its own renderer; other columns use the
		// default.
		tableCellRenderers[5] = new CodeCellRenderer();
		// narrow index column
		columnSizes[0] = 0;

		ObjectTableModel[] tvs = {
				new ObjectTableModel(values, colHeaders)			
		};
		if (setDataValues) {
			// Column 2, the begin time, is passed to the panel; only the on-screen build installs
			// the table and listener.
			eventsPanel.createSortedTable(tvs[0], 2, true, tableCellRenderers, columnSizes);
			eventsPanel.addSelectionListener(this);
			// Selecting the first row fills the nation and registration fields at once.
			eventsPanel.selectRow(0);
		}
		if (print || export) {
			// Also refreshes the Jasper data source, so createDataSource returns null until a
			// print or export build has run.
			subheadlineParams = super.getCardPrintData();
	        subheadlineParams.put("Subheadline1", formatDateBound(0));
	        subheadlineParams.put("Subheadline2", formatDateBound(1));
			Object[] data = {
					subheadlineParams
				};
			jasperDataSource = new JRMapArrayDataSource(data);
		}
		return tvs;
	}


	/* (non Javadoc)
	 * Update event detail when another row is selected.
	 */
	protected void selectEventFault() {
		
		try {
			Object obj = eventsPanel.getSelectedValue(0); // index
			if(obj instanceof String) {
				
				// Converts the 1-based key from column 0 back to an array index; the empty
				// placeholder rows hold "" and land in the NumberFormatException handler.
				int eventId = Integer.parseInt((String)obj) - 1;
				// Only the upper bound is checked; a key of "0" would give index -1.
				if (eventId < cardEventFaults.length) {
					Described cardEventFault = cardEventFaults[eventId];
			        eventsPanel.setNationCode(TachoDescriptions.getNationCode(cardEventFault.getVehicleRegistrationNation()));
			        eventsPanel.setRegNumber(cardEventFault.getVehicleRegistrationNumber());
				}
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		selectEventFault();
	}

	private String formatDateBound(int dateRange) {
		// Scans every record, including those skipped in the table, from the last one backwards.
		int noOfDatasets = cardEventFaults.length-1;
		long compDateVal = 0;
		long actDateValStart = 0;
		long actDateValEnd = 0;

		if (dateRange == 0) {
			// Lower bound: the earliest start or end time, ignoring 0; if every candidate
			// is 0, Long.MAX_VALUE reaches the formatter unchanged.
			compDateVal = Long.MAX_VALUE;
			while (noOfDatasets >= 0) {
				actDateValStart = cardEventFaults[noOfDatasets].getStartTime();
				actDateValEnd = cardEventFaults[noOfDatasets].getEndTime();
				if (actDateValStart < compDateVal && actDateValStart != 0) {
					compDateVal = actDateValStart;
				}
				if (actDateValEnd < compDateVal && actDateValEnd != 0) {
					compDateVal = actDateValEnd;
				}
				noOfDatasets--;
			}
		} else {
			// Upper bound: the latest start or end time, ignoring the 0xFFFFFFFF marker;
			// with no records Long.MIN_VALUE is formatted.
			compDateVal = Long.MIN_VALUE;
			while (noOfDatasets >= 0) {
				actDateValStart = cardEventFaults[noOfDatasets].getStartTime();
				actDateValEnd = cardEventFaults[noOfDatasets].getEndTime();
				if (actDateValStart > compDateVal && actDateValStart != 0xFFFFFFFFl) {
					compDateVal = actDateValStart;
				}
				if (actDateValEnd > compDateVal && actDateValEnd != 0xFFFFFFFFl) {
					compDateVal = actDateValEnd;
				}
				noOfDatasets--;
			}
		}
		DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, AppConfig.getInstance().getLocale());
		df.setTimeZone(timeZone);
		// Seconds to milliseconds, e.g. 1000 s becomes 1000000 ms, formatted in the report's time
		// zone.
		return df.format(new Date(compDateVal*1000));
	}
	
	private void buildExportFileName(CardFileAccess cardDataInterface) throws TachoParseException {
		EfCalibration efIdentification = cardDataInterface.getEfDriverIdentificationFile();
		// Characters that are not allowed in file names are replaced by '_' below.
		String invalidChars = " <>?\":|\\/*";
		// The timestamp uses the JVM default zone, not the report's time zone.
		DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
		exportFileName = "";
		if (efIdentification != null) {
			exportFileName = "EXP_"	+ efIdentification.getHolderSurNameTrimmed()
									+ "_" + efIdentification.getHolderFirstName()
									+ "_" + CardNumberFormatter.formatIdentification(efIdentification)
									+ "_" + df.format(new Date(System.currentTimeMillis()))
									+ "_" + "ViewerEventsAndFaultsCard" + ".xls";
            for (int x=0; x<invalidChars.length(); x++) {
				exportFileName = exportFileName.replace(invalidChars.charAt(x), '_');
            }
		}
		CalibrationRecord efWorkshopIdentification = cardDataInterface.getEfWorkshopIdentificationFile();
		// When the workshop identification is present its holder name replaces the one built from
		// getEfDriverIdentificationFile.
		if (efWorkshopIdentification != null) {
			exportFileName = "EXP_"	+ efWorkshopIdentification.getHolderSurName()
									+ "_" + efWorkshopIdentification.getHolderFirstName()
									+ "_" + CardNumberFormatter.formatIdentification(efWorkshopIdentification)
									+ "_" + df.format(new Date(System.currentTimeMillis()))
									+ "_" + "ViewerEventsAndFaultsCard" + ".xls";
            for (int x=0; x<invalidChars.length(); x++) {
				exportFileName = exportFileName.replace(invalidChars.charAt(x), '_');
            }
		}
	}
	
	// Jasper management
	@Override
	public Path getOutputPath() {
		return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("ViewerEventsAndFaultsCard.jasper");
	}

	@Override
	public DownloadInfo getEquipmentInfo() {
		return null;
	}

	@Override
	public JRDataSource createDataSource() {
		return jasperDataSource;
	}

	int callCount = -1;
	/**
	 * Returns true once after prepareReport resets the counter, so exactly one document is
	 * produced.
	 */
	public boolean hasNextDocument() {
		callCount++;
		return callCount < 1;
	}

	public boolean shouldShowViewer() {
		return true;
	}

	public void prepareReport() {
		callCount = -1;
	}

	public Map getParameters() {
		// Rebuilds without touching the panel, using the modes set through setBusy and setLoading.
		ObjectTableModel [] tvs = buildTableViews(printMode, exportMode, false);
        JRTableModelDataSource eventsAndFaults = new JRTableModelDataSource(tvs[0]);
		Map params = new HashMap();
		params.put("EventsAndFaultsCardList", eventsAndFaults);
		return params;
	}

	public String getFileName() {
		return exportFileName;
	}

	public void setBusy(boolean print) {
		printMode = print;
	}

	public void setLoading(boolean export) {
		exportMode = export;
	}

	public int getViewerCopies() {
		return 1;
	}
}
