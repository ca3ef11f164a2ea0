/*
 * Lays out four stacked sections of report entries (calibrations, download certificates, quick
 * checks and equipment), each a panel holding one WorkshopReportPanel per input element. The
 * constructor places the section panels once, in a fixed vertical order. Each set method later
 * rebuilds one section by clearing its panel and its item list, then adding new entries row by
 * row. Every entry is built from the owning WorkshopPanel, the inherited settings and one data
 * object whose type depends on the section. The clear methods empty a section without rebuilding
 * it.
 */
package app.report2;

import calibration2.CalibrationState;

import downloadcert.DownloadCert;

import app.autocomplete.BaseListPanel;

import app.prideria.ColorScheme;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;

import app.workshop3.WorkshopPanel;

import translation.ResourceTranslator;

import valrotix.download.DownloadSet;

import app.printdata.PrintData;

public class ReportsListPanel extends BaseListPanel
{
    private static final long serialVersionUID = -9084196127561753645L;

    /**
     * Section containers, one per report kind; layoutPanels gives each a fixed row in this panel,
     * and the set methods only ever replace their children, so the sections keep their order
     * whatever is loaded.
     */
    private JPanel calibrationsPanel = ColorScheme.createPanel();
    private JPanel downloadPanel = ColorScheme.createPanel();
    private JPanel quickChecksPanel = ColorScheme.createPanel();
    private JPanel equipmentPanel    = ColorScheme.createPanel();

    /**
     * Empty panel under the last section; its vertical weight takes up spare height so the
     * sections stay packed at the top.
     */
    private JPanel fillerPanel       = ColorScheme.createPanel();

    /**
     * Gap around each entry inside a section: 2 pixels above and below, 4 pixels left and right.
     */
    private Insets itemInsets = new Insets( 2, 4, 2, 4 );

    /**
     * Each list holds the WorkshopReportPanel entries currently shown in the matching section, in
     * row order, and is emptied together with that section's panel.
     */
    private ArrayList			   calibrationItems = new ArrayList();
    private ArrayList			   equipmentItems    = new ArrayList(); 
    private ArrayList			   downloadItems   = new ArrayList();
    private ArrayList			   quickCheckItems   = new ArrayList();

    /**
     * Owning workshop panel, handed on to every entry built here.
     */
    private WorkshopPanel		   	   parent;

    public ReportsListPanel( WorkshopPanel parent, ResourceTranslator translation )
    {
        super( translation );

        this.parent      = parent;

        // Runs before any data arrives, so the sections exist, empty, as soon as this panel does.
        layoutPanels();
        setOpaque( false );
    }

    public void setCalibrations( ArrayList calibrations )
    {
        // Row index for the next entry: with three calibrations the entries land in rows 0, 1 and
        // 2 of the section.
        int currentRow = 0;

        // Old entries are dropped from both the list and the panel first, so repeated calls
        // replace the section instead of appending to it.
        calibrationItems.clear();
        calibrationsPanel.removeAll();


        // A null list leaves the section empty, the same as an empty one.
        if ( calibrations != null )
        {
            for( int i = 0; i < calibrations.size(); i++ )
            {
                // Any element that is not a CalibrationState makes this cast throw
                // ClassCastException, after earlier elements have already been added.
                CalibrationState lastCalibration = (CalibrationState)calibrations.get( i );

                WorkshopReportPanel report              = new WorkshopReportPanel( parent, settings, lastCalibration );

                calibrationItems.add( report );

                    // Weight 1.0 across and 0.0 down with horizontal fill: each entry stretches to
                    // the section's width but keeps its preferred height.
                    calibrationsPanel.add( report, 
                                             new GridBagConstraints( 0, currentRow++, 1, 1, 1.0d, 0.0d, 
                                                                                              GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                                                                              itemInsets, 0, 0 ) );
            }
        }

    }

    
    /**
     * This works like setCalibrations, but every element must be a DownloadCert.
     */
    public void setDownloadCerts( ArrayList downloadCert )
    {
        int currentRow = 0;

        downloadItems.clear();
        downloadPanel.removeAll();

        if ( downloadCert != null )
        {
            for( int i = 0; i < downloadCert.size(); i++ )
            {
                DownloadCert download = (DownloadCert)downloadCert.get( i );

                WorkshopReportPanel report= new WorkshopReportPanel( parent, settings, download );

                downloadItems.add( report );

                downloadPanel.add( report, 
                                         new GridBagConstraints( 0, currentRow++, 1, 1, 1.0d, 0.0d, 
                                                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                                                                      itemInsets, 0, 0 ) );
            }
        }

    }

    
    public void setQuickChecks( ArrayList quickcheck )
    {
        int currentRow = 0;

        quickCheckItems.clear();
        quickChecksPanel.removeAll();


        if ( quickcheck != null )
        {
            for( int i = 0; i < quickcheck.size(); i++ )
            {
                // Quick checks are carried as PrintData objects; any other element type fails this
                // cast.
                PrintData quickCheck = (PrintData)quickcheck.get( i );

                WorkshopReportPanel report= new WorkshopReportPanel( parent, settings, quickCheck );

                quickCheckItems.add( report );

                    quickChecksPanel.add( report, 
                                             new GridBagConstraints( 0, currentRow++, 1, 1, 1.0d, 0.0d, 
                                                                                              GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                                                                              itemInsets, 0, 0 ) );
            }
        }

    }

    public void setEquipment( ArrayList equipment )
    {
        int currentRow = 0;

        equipmentItems.clear();
        equipmentPanel.removeAll();

        if ( equipment != null )
        {
            for( int i = 0; i < equipment.size(); i++ )
            {
                // Equipment entries take DownloadSet objects, the same type WorkshopReportsPanel
                // filters by file type before calling here.
                DownloadSet currentEquipment = (DownloadSet)equipment.get( i );

                WorkshopReportPanel report        = new WorkshopReportPanel( parent, settings, currentEquipment );
                equipmentItems.add( report );


                    equipmentPanel.add( report, 
                                          new GridBagConstraints( 0, currentRow++, 1, 1, 1.0d, 0.0d, 
                                                                                   GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                                                                   itemInsets, 0, 0 ) );

            }
        }

            // Only this section revalidates itself; after the other set methods,
            // WorkshopReportsPanel's own validate and repaint on this panel make the new entries
            // appear.
            equipmentPanel.validate();
            equipmentPanel.repaint();

    }

    /**
     * Empties a section without revalidating it; WorkshopReportsPanel calls validate and repaint
     * on this panel after each clear.
     */
    public void clearCalibrations()
    { 
        calibrationItems.clear();
        calibrationsPanel.removeAll();
    }
    public void clearDownloadCerts()
    { 
        downloadItems.clear();
        downloadPanel.removeAll();
    }
    public void clearQuickChecks()
    { 
        quickCheckItems.clear();
        quickChecksPanel.removeAll();
    }
    
    public void clearEquipment()
    { 
        equipmentItems.clear();
        equipmentPanel.removeAll();
    }

    /**
     * Stacks the four sections in rows 0 to 3 with no vertical weight and no insets, then the
     * filler in row 4 with weight 1.0 and fill in both directions, which keeps short lists at the
     * top of a tall viewport.
     */
    private void layoutPanels()
    {
        Insets insets = new Insets( 0, 0, 0, 0 );

            add( calibrationsPanel,           
                   new GridBagConstraints( 0, 0, 1, 1, 1.0d, 0.0d, 
                                                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                                                 insets, 0, 0 ) );

            add( downloadPanel,           
                   new GridBagConstraints( 0, 1, 1, 1, 1.0d, 0.0d, 
                                                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                                                 insets, 0, 0 ) );
            
            add( quickChecksPanel,           
                    new GridBagConstraints( 0, 2, 1, 1, 1.0d, 0.0d, 
                                                                  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                                                  insets, 0, 0 ) );
            
            add( equipmentPanel,           
                   new GridBagConstraints( 0, 3, 1, 1, 1.0d, 0.0d, 
                                                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                                                 insets, 0, 0 ) );
    
            add( fillerPanel,           
                    new GridBagConstraints( 0, 4, 1, 1, 1.0d, 1.0d, 
                                                                  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                                                  insets, 0, 0 ) );
  
    }
}
