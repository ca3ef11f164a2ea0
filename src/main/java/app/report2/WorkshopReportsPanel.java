/*
 * Shows the report list for the selected vehicle, or a text placeholder when there is nothing to
 * list. The panel keeps four lists (equipment reports, last calibrations, download certificates
 * and quick checks) and mirrors each into the matching section of a ReportsListPanel held in a
 * scroll pane inside mainPanel. A SearchEvent rebuilds the equipment list from the container's
 * equipment, keeping only PDF report types for the supported regions, then shows either the
 * placeholder or all four sections. The set and clear methods update one list and its section at a
 * time and put mainPanel back as the single child, replacing any placeholder.
 */
package app.report2;

import translation.WorkshopReportBundle;

import app.autocomplete.BaseReportPanel;

import valrotix.download.DownloadSet;

import app.prideria.ColorScheme;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sync.storage.EquipmentManager;

import container.ContainerRecord;

import valrotix.download.DownloadInfo;

import valrotix.download.FileType;

import app.search.SearchEvent;

import app.workshop3.WorkshopPanel;

import valnovia.ValnoViaManager;

public class WorkshopReportsPanel extends BaseReportPanel
{
    private static final long serialVersionUID = 8962074903056841464L;

    /**
     * Section list shown inside the scroll pane; every list change here is passed on to it.
     */
    private ReportsListPanel reportPanel;

    private JPanel mainPanel = ColorScheme.createPanel();
    /**
     * Equipment reports, filled by handleEvent or setReports; the other three lists are filled
     * only through their setters, so they keep their contents across search events.
     */
    private ArrayList		   reports = new ArrayList();
    private ArrayList		   lastCalibrations = new ArrayList();
    private ArrayList		   downloadCerts = new ArrayList();
    private ArrayList		   quickChecks = new ArrayList();

    private JScrollPane scrollPane = new JScrollPane();

    public WorkshopReportsPanel( WorkshopPanel parent )
    {
        super( parent );

        // These two inherited fields are set before reportPanel is built, because the list panel
        // receives super.translation and would otherwise get whatever value the superclass left
        // there.
        super.translation = WorkshopReportBundle.withoutPrefix();
        super.keyManager  = ValnoViaManager.getInstance();

        reportPanel    = new ReportsListPanel( parent, super.translation );
        scrollPane     = new JScrollPane( reportPanel );
        scrollPane.setBorder( null );
        scrollPane.getViewport().setOpaque( false );
        scrollPane.getViewport().setBackground( Color.WHITE );
        scrollPane.setOpaque( false );
            Insets insets = new Insets( 0, 0, 0, 0 );

        scrollPane.getViewport().add( reportPanel );

            // mainPanel is built here but becomes a child of this panel only when handleEvent or a
            // set or clear method installs it.
            mainPanel.removeAll();
            mainPanel.add( scrollPane, 
                           new GridBagConstraints( 0,0, 1, 1, 1.0d, 1.0d, 
                                                   GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                                   insets, 0, 0 ) );
            mainPanel.validate();
            mainPanel.repaint();

    }
    
    @Override
    public void showPlaceholder()
    {
        Insets       insets      = new Insets( 0, 0, 0, 0 );

        JPanel textPanel = ColorScheme.createPanel();
        // The translation key depends on parent.isCardInserted(), and the translated text is
        // wrapped in HTML so the label centres and bolds it.
        String labelText="";
        
            if ( parent.isCardInserted() )
            { labelText = "<html><center><b>"+translation.translate( "WORKSHOP.REPORTS.INFO_TEXT_CHOOSE_VEHICLE" )+"</b></html>";}
            else
            { labelText = "<html><center><b>"+translation.translate( "WORKSHOP.REPORTS.INFO_TEXT_INSERT_CARD" )+"</b></html>";}
        JLabel lable = new JLabel( labelText );
        lable.setHorizontalAlignment( JLabel.CENTER );
        
        textPanel.add(lable,
                                        new GridBagConstraints( 0,0, 1, 1, 1.0d, 1.0d, 
                                                                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                                                insets, 0, 0 ) );

        // Replaces whatever is shown, mainPanel included, with the message; validate and repaint
        // are needed because children changed after the panel was displayed.
        removeAll();
        add( textPanel, 
             new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                     insets, 0, 0 ) );
        validate();
        repaint();
        
    }

    @Override
    public void handleAction( ActionEvent event )
    {
        String cmd = event.getActionCommand();

        // Only the PRINT command is recognised, and it just writes to standard output; every other
        // command is ignored.
        if ( cmd.equals( "PRINT" ) )
        {
            System.out.println( "Print" );
        }
    }

    @Override
    public void handleEvent( SearchEvent event )
    {
        // The equipment list is rebuilt from scratch on each event; if setReports stored a
        // caller's list, that same list object is emptied here.
        reports.clear();
        ContainerRecord equipmentContainer = event.getContainer();
        ArrayList 		equipment 		   = equipmentContainer.getEquipments();
        // Get a list of the report types available for this equipment.
        for( int i = 0; i < equipment.size(); i++ )
        {
        	DownloadSet currentEquipment = (DownloadSet)equipment.get( i );
            DownloadInfo	   info 			 = currentEquipment.getInfo();
            FileType           type              = info.getFileType();
            // The two region checks are independent, so with both regions supported the EU and
            // Russian PDF types are all kept; the case sets do not overlap, so an item is added at
            // most once.
            if (EquipmentManager.isEuSupported()){
	            // Any other FileType matches no case and the item is skipped.
	            switch( type )
	            {
	                case INSP_PDF:
	                case DL_CERT_PDF:
	                case DL_NON_CERT_PDF:
	                case REP_PDF:
	                    reports.add( currentEquipment );
	                    break;
	            }
            }
            if (EquipmentManager.isRussiaSupported()){
	            switch( type )
	            {
	                case INSP_PDF_RU:
	                case DL_CERT_PDF_RU:
	                case DL_NON_CERT_PDF_RU:
	                case REP_PDF_RU:
	                    reports.add( currentEquipment );
	                    break;
	            }
	        }
        }
        

        // The placeholder appears only when all four lists are empty, so calibrations,
        // certificates or quick checks set earlier still keep the list visible when no equipment
        // report matches.
        if ( reports.size() <= 0 && lastCalibrations.size() <= 0 && downloadCerts.size() <= 0 && quickChecks.size() <= 0)
            showPlaceholder();
        else
        {
            // All four sections are rebuilt, not just equipment, so the list matches the current
            // contents of every held list.
            reportPanel.setEquipment( reports );
            reportPanel.setCalibrations( lastCalibrations );
            reportPanel.setDownloadCerts( downloadCerts );
            reportPanel.setQuickChecks( quickChecks );
            reportPanel.validate();
            reportPanel.repaint();

                // A 10-pixel margin on every side separates mainPanel from the edge of this panel.
                Insets insets = new Insets( 10, 10, 10, 10 );

                removeAll();
                add( mainPanel, 
                     new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                             insets, 0, 0 ) );
                validate();
                repaint();
        }
    }

    @Override
    public void refresh()
    {

    }
    
    /**
     * Stores the caller's list itself rather than a copy, so later clears here also empty that
     * list; null clears the held list instead of replacing it.
     */
    public void setLastCalibrations( ArrayList lastCalibrations )
    { 
        if ( lastCalibrations != null)
            this.lastCalibrations = lastCalibrations;
        else
        	this.lastCalibrations.clear();
        
        // Only the calibration section is rebuilt, and mainPanel is reinstalled even when the list
        // is empty, so this does not fall back to the placeholder.
        reportPanel.setCalibrations( this.lastCalibrations );
        reportPanel.validate();
        reportPanel.repaint();

            Insets insets = new Insets( 10, 10, 10, 10 );

            removeAll();
            add( mainPanel, 
                 new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         insets, 0, 0 ) );
            validate();
            repaint();

    }
    /**
     * Same pattern as setLastCalibrations, for the download certificate section.
     */
    public void setDownloadCerts( ArrayList downloadCert )
    { 
        if ( downloadCert != null)
            this.downloadCerts = downloadCert;
        else
        	this.downloadCerts.clear();
        
        reportPanel.setDownloadCerts( this.downloadCerts );
        reportPanel.validate();
        reportPanel.repaint();

            Insets insets = new Insets( 10, 10, 10, 10 );

            removeAll();
            add( mainPanel, 
                 new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         insets, 0, 0 ) );
            validate();
            repaint();

    }
    /**
     * Equipment reports given here skip the file-type filter applied in handleEvent; the next
     * search event clears and refills this list.
     */
    public void setReports( ArrayList reports )
    {
        if (reports != null)
        {
            this.reports = reports;
        }
        else
        {
            this.reports.clear();
        }
        
        reportPanel.setEquipment( this.reports );
        reportPanel.validate();
        reportPanel.repaint();

            Insets insets = new Insets( 10, 10, 10, 10 );

            removeAll();
            add( mainPanel, 
                 new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         insets, 0, 0 ) );
            validate();
            repaint();
    }
    /**
     * Quick checks follow the same store, rebuild and reinstall steps as the other setters.
     */
    public void setQuickChecks( ArrayList quickcheck )
    { 
        if ( quickcheck  != null)
        {
            this.quickChecks = quickcheck;
        }
        else
        {
            this.quickChecks.clear();
        }
        
        reportPanel.setQuickChecks( this.quickChecks );
        reportPanel.validate();
        reportPanel.repaint();

            Insets insets = new Insets( 10, 10, 10, 10 );

            removeAll();
            add( mainPanel, 
                 new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         insets, 0, 0 ) );
            validate();
            repaint();
    }
    
    /**
     * Empties the held list and the calibration section, then reinstalls mainPanel even if every
     * list is now empty, so the placeholder is not shown.
     */
    public void clearLastCalibrations()
    {
    	lastCalibrations.clear();
    	reportPanel.clearCalibrations();
        reportPanel.validate();
        reportPanel.repaint();

            Insets insets = new Insets( 10, 10, 10, 10 );

            removeAll();
            add( mainPanel, 
                 new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         insets, 0, 0 ) );
            validate();
            repaint();

    }
    
    public void clearDownloadCerts()
    {
    	downloadCerts.clear();
    	reportPanel.clearDownloadCerts();
        reportPanel.validate();
        reportPanel.repaint();

            Insets insets = new Insets( 10, 10, 10, 10 );

            removeAll();
            add( mainPanel, 
                 new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         insets, 0, 0 ) );
            validate();
            repaint();
    }
    
    /**
     * Clearing equipment also leaves mainPanel in place; only handleEvent chooses between the list
     * and the placeholder.
     */
    public void clearReports()
    {
    	reports.clear();
    	reportPanel.clearEquipment();
        reportPanel.validate();
        reportPanel.repaint();

            Insets insets = new Insets( 10, 10, 10, 10 );

            removeAll();
            add( mainPanel, 
                 new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         insets, 0, 0 ) );
            validate();
            repaint();
    }
    
    /**
     * Same as the other clear methods, for the quick check section.
     */
    public void clearQuickChecks()
    {
    	quickChecks.clear();
    	reportPanel.clearQuickChecks();
        reportPanel.validate();
        reportPanel.repaint();

            Insets insets = new Insets( 10, 10, 10, 10 );

            removeAll();
            add( mainPanel, 
                 new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         insets, 0, 0 ) );
            validate();
            repaint();
    }
}
