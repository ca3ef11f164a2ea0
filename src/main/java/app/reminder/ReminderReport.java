/*
 * Builds two reminder lists from the stored workshop card records and either shows them in two
 * Swing panels or hands them to a JasperReports template. buildTables makes one pass over every
 * record. A card goes into the download list when its last download is old enough, and into the
 * renewal list when its expiry date is close. Each list becomes an ObjectTableModel. The
 * constructor calls buildTables for on-screen display, and getParameters calls it again in print
 * mode, where the models are wrapped as report data sources. The caller runs prepareReport, then
 * hasNextDocument, then loadReport and getParameters.
 */
package app.reminder;

import app.card.CardNumberFormatter;
import app.report3.FormattingBase;
import app.report3.ReportDocument;
import app.settings.ComponentId;
import app.settings.RuntimeConfig;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import app.widgets.DateTimeCellRenderer;
import app.widgets.ObjectTableModel;
import container.CardContainer;
import container.ContainerRecord;
import filter.WorkshopCardFilter;
import sync.storage.EquipmentManager;
import valrotix.download.DownloadInfo;
import translation.ResourceTranslator;
import valnovia.ValnoViaManager;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

 public class ReminderReport extends FormattingBase implements ReportDocument {
    /**
     * Document cursor for hasNextDocument. -1 means no document has been handed out yet, so the
     * first call moves it to 0 and reports exactly one document.
     */
    int pageIndex = -1;

    /**
     * Panels that receive the display tables. The constructor sets them, and buildTables uses them
     * only when setDataValues is true.
     */
    BorderedScrollPanel downloadPanel;
    BorderedScrollPanel renewalPanel;

    /**
     * Row counts from the latest buildTables call. getParameters rebuilds the tables, so these
     * also reflect the print build.
     */
    int downloadCount = 0;
    int renewalCount = 0;

	 SymbolIcons formatter = SymbolIcons.getInstance();

 	ResourceTranslator translation3;
 	
 	/**
 	 * Reminder windows in days, kept as long so the seconds arithmetic below cannot overflow int.
 	 * The constructor always overwrites these defaults.
 	 */
 	long downloadReminderDays = 21L;
 	long renewalReminderDays = 28L;	

    public ReminderReport(ResourceTranslator translation, BorderedScrollPanel jPanelReminderDownload, 
    		BorderedScrollPanel jPanelReminderRenewal, int reminderCardDownload, int reminderCardRenewal) {
         super(translation);
         
         // The int arguments widen to long here.
         downloadReminderDays = reminderCardDownload;
         renewalReminderDays = reminderCardRenewal;
         
         downloadPanel = jPanelReminderDownload;
         renewalPanel = jPanelReminderRenewal;
         
         translation3 = translation;

         // Fills the on-screen panels right away, so a new instance already shows current data.
         // Display mode uses translated headers and cached icons.
         buildTables(false, true);
     }
    /**
     * Builds the table models for card downloads and card renewals.
     * @param print true for the report: field keys as headers and icon streams instead of icons
     * @param setDataValues true to show the tables in the panels
     * @return the download table model and the renewal table model
     */
    private ObjectTableModel[] buildTables(boolean print, boolean setDataValues) {
    	// Both tables have six columns. In display mode header slot 5 stays null, while in print
    	// mode it gets the field key RATING.
    	final int colSize = 6;
    	
        Object[][] valuesDownload = null;
        Object[][] valuesRenewal = null;
        String[] colHeadersDownload = new String[colSize];
        String[] colHeadersRenewal = new String[colSize];
       
        boolean dataFoundDownload = true;
        boolean dataFoundRenewal = true;
        
        long latestDownloadDate = Long.MAX_VALUE;
        long nextRenewalDate = Long.MIN_VALUE;
        // All times here are epoch seconds. The reminder date is now minus the download window,
        // for example now minus 21 × 86,400 = 1,814,400 seconds for the default of 21 days.
        final long reminderDateCardDownload = System.currentTimeMillis() / 1000L - downloadReminderDays * 24L * 3600L;
        final long currentDate = System.currentTimeMillis() / 1000L;

        long nextDownloadDate = 0L;
        
        ArrayList arraylistDownload = new ArrayList();
        ArrayList arraylistRenewal = new ArrayList();
        
        // Display headers are translated. Print headers are fixed keys that must match the field
        // names the Jasper template reads through JRTableModelDataSource.
        if(!print){
            colHeadersDownload[0] =   translation3.translate("REMINDER.IDENTIFICATION");
            colHeadersDownload[1] =   translation3.translate("REMINDER.CARD_NUMBER");
            colHeadersDownload[2] =   translation3.translate("REMINDER.LAST_DOWNLOAD");
            colHeadersDownload[3] =   translation3.translate("REMINDER.NEXT_DOWNLOAD");
            colHeadersDownload[4] =   translation3.translate("REMINDER.DOWNLOAD_SINCE");
            
             colHeadersRenewal[0] =   translation3.translate("REMINDER.IDENTIFICATION");
             colHeadersRenewal[1] =   translation3.translate("REMINDER.CARD_NUMBER");
             colHeadersRenewal[2] =   translation3.translate("REMINDER.ISSUING_DATE");
             colHeadersRenewal[3] =   translation3.translate("REMINDER.EXPIRY_DATE");
             colHeadersRenewal[4] =   translation3.translate("REMINDER.RENEWAL_IN");
            
        }
        else{
            colHeadersDownload[0] =   "IDENTIFICATION";
            colHeadersDownload[1] =   "CARD_NUMBER";
            colHeadersDownload[2] =   "LAST_DOWNLOAD";
            colHeadersDownload[3] =   "NEXT_DOWNLOAD";
            colHeadersDownload[4] =   "DOWNLOAD_SINCE";
            colHeadersDownload[5] =   "RATING";
            
            colHeadersRenewal[0] =    "IDENTIFICATION";
            colHeadersRenewal[1] =    "CARD_NUMBER";
            colHeadersRenewal[2] =    "ISSUING_DATE";
            colHeadersRenewal[3] =    "EXPIRY_DATE";
            colHeadersRenewal[4] =    "RENEWAL_IN";
            colHeadersRenewal[5] =    "RATING";
        }
        
        // Local row holders that collect one card's values before they are copied into the
        // Object[][] rows.
        class TableEntryDownload {
            public String identification = null;
            public String cardNumber = null;
            public Date lastDownload = null;
            public Date nextDownload = null;
            public String daysText = null;
            public String icon = null;
        }
        class TableEntryRenewal {
            public String identification = null;
            public String cardNumber = null;
            public Date issuingDate = null;
            public Date expiryDate = null;
            public String daysText = null;
            public String icon = null;
        }
       
        // Each returned record is cast to ContainerRecord with a CardContainer as its info, so any
        // other record type would throw ClassCastException in this loop.
        Collection cardDownloads = EquipmentManager.findEntries(new WorkshopCardFilter());
        
	      for (Iterator it = cardDownloads.iterator(); it.hasNext();) {
	          ContainerRecord container = (ContainerRecord) it.next();
	          CardContainer cardInfo = (CardContainer) container.getContainerInfo();
	          
	          latestDownloadDate = cardInfo.getTimestamp();
	          // Due date for the next download: the last download plus the full window.
	          nextDownloadDate = latestDownloadDate + downloadReminderDays * 24L * 3600L;
	          
	          /* list cards whose last download is older than one week before the reminder date */
	          if (latestDownloadDate < reminderDateCardDownload + 7 * 24 * 3600){
	              TableEntryDownload tableEntry = new TableEntryDownload();

	              tableEntry.identification = cardInfo.getFirstName() + ", " + cardInfo.getSurname();
	              tableEntry.cardNumber = CardNumberFormatter.formatCardNumber(cardInfo.getCardNumber());
	              tableEntry.lastDownload = new Date(latestDownloadDate * 1000L);
	              tableEntry.nextDownload = new Date(nextDownloadDate * 1000L);
	              
	              // whole days between the last download and the reminder date
	              long daysToDownload = (floorToMultiple(reminderDateCardDownload, 24 * 3600) -
	            		  floorToMultiple(latestDownloadDate, 24 * 3600)) / (24 * 3600);
	              
	              // Example with a 21-day window: a card last downloaded 17 days ago passes the
	              // filter because it is older than 14 days. It gets daysToDownload = -4, so empty
	              // text and the upcoming icon. At 25 days ago the value is 4, shown as "4" with
	              // the overdue icon. Exactly 0 selects the today icon.
	              if (daysToDownload >= 0){
	              	tableEntry.daysText = Long.toString(daysToDownload);
	              }
	              else{
	              	tableEntry.daysText = "";
	              }
	              tableEntry.icon = getReminderIcon(daysToDownload);
	              
	              arraylistDownload.add(tableEntry);
	          }
	          
	          CardContainer renewalCardInfo = (CardContainer) container.getContainerInfo();
	          // The renewal check runs for every card, independently of the download check, so one
	          // card can appear in both lists.
	          nextRenewalDate = renewalCardInfo.getExpiry();
	          
	          // Whole days from today to expiry, both timestamps passed through floorToMultiple
	          // with a one-day step. The value is negative for cards that have already expired.
	          long daysToRenewal = (floorToMultiple(nextRenewalDate, 24 * 3600) -
	        		  floorToMultiple(currentDate, 24 * 3600)) / (24 * 3600);
	          
	          // Expired cards also pass this test because negative values are below the window.
	          // For example, expiry in 10 days with a 28-day window lists the card with text "10".
	          if (daysToRenewal < renewalReminderDays){
	              TableEntryRenewal tableEntry = new TableEntryRenewal();
	              
	              tableEntry.identification = renewalCardInfo.getFirstName() + ", " + renewalCardInfo.getSurname();
	              tableEntry.cardNumber = CardNumberFormatter.formatCardNumber(renewalCardInfo.getCardNumber());
	              tableEntry.issuingDate = new Date(renewalCardInfo.getIssue() * 1000L);
	              tableEntry.expiryDate = new Date(nextRenewalDate * 1000L);

					if (daysToRenewal < renewalReminderDays){
						tableEntry.daysText = Long.toString(daysToRenewal);
					}
					else{
						tableEntry.daysText = "";
					}
					// The sign is flipped so it fits getReminderIcon's convention. A future expiry
					// (positive days) becomes negative and gets the upcoming icon, an expired card
					// gets overdue, and expiry today gets today.
					tableEntry.icon = getReminderIcon(-daysToRenewal);
					
	              arraylistRenewal.add(tableEntry);
	          }
	      }
	      
	      this.downloadCount = arraylistDownload.size();
	      this.renewalCount = arraylistRenewal.size();

	      // Column 5 holds a cached icon object for the Swing table but a resource stream for the
	      // report, because the same row layout serves both outputs.
	      if (arraylistDownload.size() > 0){        
	          valuesDownload = new Object[arraylistDownload.size()][colSize];

	          for(int i = 0; i < arraylistDownload.size(); i++) {
	              TableEntryDownload tableEntry = (TableEntryDownload)arraylistDownload.get(i);
	              if(!print){
	                  valuesDownload[i][0] = tableEntry.identification;
	                  valuesDownload[i][1] = tableEntry.cardNumber;
	                  valuesDownload[i][2] = tableEntry.lastDownload;
	                  valuesDownload[i][3] = tableEntry.nextDownload;
	                  valuesDownload[i][4] = tableEntry.daysText;
	                  valuesDownload[i][5] = formatter.getCachedIcon(tableEntry.icon);
	              }
	              else{
	            	  valuesDownload[i][0] = tableEntry.identification;
	            	  valuesDownload[i][1] = tableEntry.cardNumber;
	            	  valuesDownload[i][2] = tableEntry.lastDownload;
	            	  valuesDownload[i][3] = tableEntry.nextDownload;
	            	  valuesDownload[i][4] = tableEntry.daysText;
	            	  valuesDownload[i][5] = formatter.getResourceStream(tableEntry.icon);
	              }
	          }
	      }
	      else{
	          // An empty list still gets a zero-row array so the model can be built.
	          // dataFoundDownload then stops the panel from being configured.
	          valuesDownload = new Object[0][colSize];
	          dataFoundDownload = false;
	      }    

	      if (arraylistRenewal.size() > 0){        
	          valuesRenewal = new Object[arraylistRenewal.size()][colSize];

	          for(int i = 0; i < arraylistRenewal.size(); i++) {
	              TableEntryRenewal tableEntry = (TableEntryRenewal)arraylistRenewal.get(i);
	              if(!print){
	                  valuesRenewal[i][0] = tableEntry.identification;
	                  valuesRenewal[i][1] = tableEntry.cardNumber;
	                  valuesRenewal[i][2] = tableEntry.issuingDate;
	                  valuesRenewal[i][3] = tableEntry.expiryDate;
	                  valuesRenewal[i][4] = tableEntry.daysText; 
	                  valuesRenewal[i][5] = formatter.getCachedIcon(tableEntry.icon);
	              }
	              else{
	                  valuesRenewal[i][0] = tableEntry.identification;
	                  valuesRenewal[i][1] = tableEntry.cardNumber;
	                  valuesRenewal[i][2] = tableEntry.issuingDate;
	                  valuesRenewal[i][3] = tableEntry.expiryDate;
	                  valuesRenewal[i][4] = tableEntry.daysText;
	                  valuesRenewal[i][5] = formatter.getResourceStream(tableEntry.icon);
	              }
	          }
	      }
	      else{
	          valuesRenewal = new Object[0][colSize];
	          dataFoundRenewal = false;
	      }   
	      
	      // A null renderer slot leaves that column to the panel's default handling. Only the two
	      // date columns (2 and 3) get a custom renderer.
	      TableCellRenderer[] tableCellRenderersDownload = new TableCellRenderer[colSize];
	      TableCellRenderer[] tableCellRenderersRenewal = new TableCellRenderer[colSize];
	      int[] columnSizes = new int[colSize];
	      
	      for (int i = 0; i < colSize; i++){
	    	  tableCellRenderersDownload[i] = null;
	    	  tableCellRenderersRenewal[i] = null;
	    	  columnSizes[i] = -1;
	      }
	      
	      // Dates are shown as medium date plus short time in the locale of the inherited
	      // dateFormatter, matching the report's Date parameter.
	      tableCellRenderersDownload[2] = new DateTimeCellRenderer(DateFormat.MEDIUM, DateFormat.SHORT, dateFormatter.getLocale());
	      tableCellRenderersDownload[3] = new DateTimeCellRenderer(DateFormat.MEDIUM, DateFormat.SHORT, dateFormatter.getLocale());
	      tableCellRenderersRenewal[2] = new DateTimeCellRenderer(DateFormat.MEDIUM, DateFormat.SHORT, dateFormatter.getLocale());
	      tableCellRenderersRenewal[3] = new DateTimeCellRenderer(DateFormat.MEDIUM, DateFormat.SHORT, dateFormatter.getLocale());	      

	      // Index 0 is always the download model and index 1 the renewal model. getParameters
	      // relies on this order.
	      ObjectTableModel[] tvs = 
	      {(new ObjectTableModel(valuesDownload, colHeadersDownload))
	      ,new ObjectTableModel(valuesRenewal, colHeadersRenewal)};
		  // Panels with no data are left untouched, so they keep whatever they showed before. A
		  // filled panel gets its first row selected.
		  if (setDataValues){
		      if (dataFoundDownload){
		    	  downloadPanel.configureTable(tvs[0], 50, true, 3, true, tableCellRenderersDownload, 
		    			  columnSizes, 30);
		    	  downloadPanel.selectRow(0);
		      }
		      
		      if (dataFoundRenewal){
		    	  renewalPanel.configureTable(tvs[1], 50, true, 4, true, tableCellRenderersRenewal, 
		    			  columnSizes, 30);
		    	  renewalPanel.selectRow(0);
		      }
		  }
	    
	      return tvs;
    }
    
    /**
     * Picks the icon path by sign only: zero is today, negative is upcoming, positive is overdue.
     * Renewal callers pass a negated day count to reuse this rule.
     */
    private String getReminderIcon(long daysToDownload){
    	String url = "";
    	
		  if (daysToDownload == 0){
          url = formatter.getSymbolPath(IconResource.REMINDER_TODAY, IconSize.ID_ICON_SIZE_M);
		  }
		  else if (daysToDownload < 0){
          url = formatter.getSymbolPath(IconResource.REMINDER_NEXT_DAYS, IconSize.ID_ICON_SIZE_M);
		  }
		  else{
          url = formatter.getSymbolPath(IconResource.REMINDER_OVERDUE, IconSize.ID_ICON_SIZE_M);
		  }
		  
		  return url;
    }

    public int getDownloadCount(){
    	return downloadCount;
    }
    
    public int getRenewalCount(){
    	return renewalCount;
    }

 	@Override
    public Path getOutputPath() {
 		// Resolves Reminder.jasper inside the directory stored under the Jasper path key in the
 		// runtime settings. loadReport reads the compiled template from here.
 		return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("Reminder.jasper");
    }
 	
 	@Override
    public DownloadInfo getEquipmentInfo() {
         return null;
     }
 	 
 	@Override
    public JRDataSource createDataSource() {
        // The no-argument JREmptyDataSource supplies a single empty record, so the main report
        // body prints once. All real rows reach the template through the parameters built in
        // getParameters.
        return new JREmptyDataSource();
    }
 	
 	@Override
 	@SuppressWarnings({"unchecked"})
    public Map getParameters() {
 		// Rebuilds in print mode without touching the panels. This also refreshes downloadCount
 		// and renewalCount.
 		ObjectTableModel[] tvs = buildTables(true, false);
 		
        Map params = new HashMap();
        // A list with no rows is left out of the map, so the template sees no ReminderList or
        // RenewalList parameter at all rather than an empty source.
        if(tvs[0].getRowCount()>0 ){        	
            JRTableModelDataSource downloadDataSource = new JRTableModelDataSource(tvs[0]);
            params.put("ReminderList", downloadDataSource);
        }

        if(tvs[1].getRowCount()>0 ){        	
            JRTableModelDataSource renewalDataSource = new JRTableModelDataSource(tvs[1]);
            params.put("RenewalList", renewalDataSource);
        }     
        DateFormat sdf = SimpleDateFormat.getDateTimeInstance( java.text.DateFormat.MEDIUM,
                                                              java.text.DateFormat.SHORT, dateFormatter.getLocale());
        // Print timestamp, formatted like the table date columns.
        params.put("Date", sdf.format(new Date(System.currentTimeMillis())));
        return params;
    }
 	
    @Override
    public boolean hasNextDocument() {
        // Returns true once after prepareReport and false on every later call until prepareReport
        // runs again.
        this.pageIndex++;
        return this.pageIndex < 1;
    }

	@Override
	public boolean shouldShowViewer() {
		return true;
	}

	@Override
	public void setBusy(boolean print) {
	}

	@Override
	public void setLoading(boolean export) {
	}

    @Override
    public void prepareReport() {
        // Resets the cursor so the next hasNextDocument call yields the single document again.
        this.pageIndex = -1;
    }

    @Override
    public JasperReport loadReport() throws JRException {
        // Throws JRException if the file at getOutputPath cannot be loaded. The cast assumes it
        // holds a compiled JasperReport.
        return ((JasperReport)JRLoader.loadObject(getOutputPath().toFile()));
    }

    @Override
    public int getViewerCopies() {
        return 1;
    }
}
