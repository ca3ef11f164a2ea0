/*
 * Builds a white panel for one driver activity view: a date picker on top, an activity chart with
 * a legend of five summary values beside it, a table in a scroll pane, and a titled box holding
 * the inherited scroll pane and five read-only detail fields. The constructor runs initComponents
 * once, which lays out every part and then sets all label texts through updateLabels. Callers
 * reach the chart, date picker and table through the getters and push values in through the
 * setters. They install table data with initTable or configureTable, and each call replaces table2
 * with a new JTable.
 */
package app.ui.activity;

import com.jidesoft.combobox.DateComboBox;

import app.activity2.ActivityChart;
import app.prideria.ColorScheme;
import app.widgets.HeaderRenderer;
import app.widgets.ObjectTableModel;
import app.widgets.TablePanel;

import tablesort.SortableTableModel;

import translation.ResourceTranslator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DriverActivityPanel extends TablePanel {

	private static final long serialVersionUID = -8666036957765825653L;

	/**
	 * Created and configured in initComponents; getActivityGraph hands out this same instance.
	 */
	private ActivityChart activityGraph;
	
	
	/**
	 * Created in initComponents with its today, none and week-number extras hidden.
	 */
	private DateComboBox dateCombo;
	
	private JPanel legendPanel = new JPanel();
	
	/**
	 * Name labels in column 0 of legendPanel; updateLabels sets their texts, each followed by a
	 * colon.
	 */
	private JLabel drivingLabel = new JLabel();
	private JLabel workingLabel = new JLabel();
	private JLabel availabilityLabel = new JLabel();
	private JLabel restingLabel = new JLabel();
	private JLabel unknownLabel = new JLabel();
	
	/**
	 * Value labels in column 1 of legendPanel, each on the same row as its name label; only
	 * setSummaryValues writes them.
	 */
	private JLabel drivingValueLabel = new JLabel();
	private JLabel workingValueLabel = new JLabel();
	private JLabel availabilityValueLabel = new JLabel();
	private JLabel restingValueLabel = new JLabel();
	private JLabel unknownValueLabel = new JLabel();
	
	/**
	 * Labels in column 0 of the detail grid built in createChangesPanel; updateLabels fills them
	 * without a colon.
	 */
	private JLabel cardSlotLabel = new JLabel();
    private JLabel vehicleLeadingLabel = new JLabel();
    private JLabel workLabel = new JLabel();
    private JLabel changeInfoLabel = new JLabel();
    private JLabel cardStateLabel = new JLabel();
    
  
    
    
    /**
     * Read-only fields in column 1 of the detail grid, one per label row, written through
     * setCardSlot and the other setters.
     */
    private JTextField cardSlotField = new JTextField();
    private JTextField cardStateField = new JTextField();
    private JTextField vehicleLeadingField = new JTextField();
    private JTextField workField = new JTextField();
    private JTextField changeInfoField = new JTextField();
   
    /**
     * createChangesPanel replaces this with the border it actually installs, and updateLabels must
     * run after that so the translated title lands on the visible border.
     */
    private TitledBorder titledBorder = new TitledBorder("");

    private JScrollPane tableScrollPane = new JScrollPane();

    /**
     * configureTable reassigns this, so a reference taken from getTable2 before that call keeps
     * pointing at the old table.
     */
    private JTable table2 = new JTable();
    
    /**
     * Only initComponents reads this, so it fixes the chart's time zone for the life of the panel.
     */
    private String timeZoneId;
    
  
    
    /**
     * The translator goes to TablePanel, and timeZoneId must be stored before initComponents,
     * which reads it.
     */
    public DriverActivityPanel(ResourceTranslator translation, String timeZoneId){
    	super(translation);
    	this.timeZoneId = timeZoneId;
        initComponents();

    }

    /**
     * Order matters: the legend is filled first, then the outer grid, and updateLabels runs only
     * after createChangesPanel has installed the titled border.
     */
    private void initComponents(){

    	legendPanel.setBackground(Color.WHITE);
    	legendPanel.setLayout(new GridBagLayout());
    	
    	// Rows 0 to 4 hold driving, working, availability, resting and unknown; the last row uses
    	// a bottom inset of 2 instead of 5.
    	legendPanel.add(drivingLabel, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,5,3),0,0));
    	legendPanel.add(workingLabel, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,5,3),0,0));
    	legendPanel.add(availabilityLabel, new GridBagConstraints(0,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,5,3),0,0));
    	legendPanel.add(restingLabel, new GridBagConstraints(0,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,5,3),0,0));
    	legendPanel.add(unknownLabel, new GridBagConstraints(0,4,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,2,3),0,0));
    	
    	legendPanel.add(drivingValueLabel, new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,5,1),0,0));
    	legendPanel.add(workingValueLabel, new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,5,1),0,0));
    	legendPanel.add(availabilityValueLabel, new GridBagConstraints(1,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,5,1),0,0));
    	legendPanel.add(restingValueLabel, new GridBagConstraints(1,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,5,1),0,0));
    	legendPanel.add(unknownValueLabel, new GridBagConstraints(1,4,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new java.awt.Insets(5,0,2,1),0,0));
    	
    	GridBagLayout gridBagLayout = new GridBagLayout();
    	setLayout(gridBagLayout);

    	setBackground(Color.WHITE);


    	// The chart is built with both constructor arguments null, then initialised, set up and
    	// given the time zone, stroke and palette before it is placed in the layout.
    	activityGraph = new ActivityChart(null, null);

    	activityGraph.initialize();
    	activityGraph.setupDisplay();
    	
    	activityGraph.setTimeZone(timeZoneId);

    	// Width 2 with round caps and miter joins.
    	BasicStroke stroke = new BasicStroke(2,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER);
    	activityGraph.setStroke(stroke);

    	activityGraph.setPalette(ColorScheme.PALETTE);

        

        dateCombo = new DateComboBox();
        dateCombo.setShowTodayButton(false);
        dateCombo.setShowNoneButton(false);
        dateCombo.setShowWeekNumbers(false);
        dateCombo.setPreferredSize(new Dimension(100,20));
        

        // These header and selection settings reach only the initial empty table; configureTable
        // repeats them because it builds a new JTable.
        table2.getTableHeader().setReorderingAllowed(false);

    	table2.getTableHeader().setBackground(Color.WHITE);
    	table2.getTableHeader().setOpaque(false);
    	
    	table2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        tableScrollPane.getViewport().setOpaque(false);
        tableScrollPane.getViewport().setBackground(Color.WHITE);

    	tableScrollPane.setBackground(Color.WHITE); 

       

        // Adding to a JViewport sets its single view, replacing any previous one.
        tableScrollPane.getViewport().add(table2);

        tableScrollPane.setPreferredSize(new Dimension(200,200));

        // Outer grid: row 0 holds the picker across both columns, row 1 holds the chart (column 0,
        // stretched horizontally) and the legend (column 1, natural size), row 2 the table and row
        // 3 the changes box.
        add(dateCombo, new GridBagConstraints(0,0,2,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.NONE, new java.awt.Insets(2,4,2,4),0,0));
        add(activityGraph, new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new java.awt.Insets(2,4,2,4),0,0));
        add(legendPanel, new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new java.awt.Insets(2,4,2,5),0,0));
        
        // Spare height is shared by row weights 0, 1, 100000 and 1000000000 for rows 0 to 3, so
        // 1000 spare pixels give the changes box about 999.9 and the table about 0.1, leaving the
        // table near its preferred 200 pixels.
        add(tableScrollPane, new GridBagConstraints(0,2,2,1,1,100000,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new java.awt.Insets(4,4,2,4),0,0));
        add(createChangesPanel(), new GridBagConstraints(0,3,2,1,1,1000000000,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new java.awt.Insets(2,2,2,1),0,0));

        updateLabels();

       
        configureTransparency();


    }
    

    
    /**
     * Builds the titled box: the inherited scrollPane on top, then a two-column grid of labels and
     * read-only fields. It also swaps titledBorder for the etched border it installs.
     */
    private JPanel createChangesPanel(){

		JPanel panel = new JPanel(new GridBagLayout());
	
        
    	// The key serves as the first title; updateLabels, called after this, overwrites it with
    	// the translation.
    	titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, ColorScheme.BORDER_SHADOW) , "TITLE_ACTIVITY_CHANGES");
    	
    	panel.setBorder(titledBorder);
    	panel.setOpaque(false);
    	
        cardSlotField.setEditable(false);
        cardStateField.setEditable(false);
        vehicleLeadingField.setEditable(false);
        workField.setEditable(false);
        changeInfoField.setEditable(false);

        
        // scrollPane comes from TablePanel and sits at the top of this box.
        scrollPane.setPreferredSize(new Dimension(200,200));



        JPanel panel2 = new JPanel(new GridBagLayout());
         
        panel2.setOpaque(false);
        
        // Fields get weightx 1 while labels get 0, so all spare width goes to the fields.
        panel2.add(cardSlotField, new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        panel2.add(cardStateField, new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        panel2.add(vehicleLeadingField, new GridBagConstraints(1,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        panel2.add(workField, new GridBagConstraints(1,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        panel2.add(changeInfoField, new GridBagConstraints(1,4,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
      

        panel2.add(cardSlotLabel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,4,2),0,0));
        panel2.add(cardStateLabel, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        
        panel2.add(vehicleLeadingLabel, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        panel2.add(workLabel, new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        panel2.add(changeInfoLabel, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
    	 
      
        // Row weights 1 and 10000 give nearly all spare height to the field grid, though both rows
        // fill only horizontally.
        panel.add(scrollPane, new GridBagConstraints(0,0,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new java.awt.Insets(2,4,2,4),0,0));
        panel.add(panel2, new GridBagConstraints(0,1,2,1,1,10000,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new java.awt.Insets(0,0,0,0),0,0));

        return panel;

    }
    

    /**
     * Clearing opacity lets the white panel background show through. It reaches only the table
     * present at this point, so configureTable clears it again on each replacement.
     */
    private void configureTransparency(){

    	table2.setOpaque(false); 
        
        cardSlotField.setOpaque(false);
        cardStateField.setOpaque(false);
        vehicleLeadingField.setOpaque(false);
        workField.setOpaque(false);
        changeInfoField.setOpaque(false);
        
	}

    
    public ActivityChart getActivityGraph(){

        return activityGraph;

    }
    
    public DateComboBox getDateCombo(){
    	
    	return dateCombo;
    }

    /**
     * Returns the current table, which is a different object after each configureTable call.
     */
    public JTable getTable2(){

        return table2;

    }
    
   
    
    /**
     * Public so callers can refresh the texts, for example after a language change. With no
     * translator each label shows its raw key, and the legend keys still get a colon.
     */
    public void updateLabels(){

	   	if (translation != null){

	    	drivingLabel.setText(translation.translate("DRIVING") +":");
	    	workingLabel.setText(translation.translate("WORKING") +":");
	    	availabilityLabel.setText(translation.translate("AVAILABILITY") +":");
	    	restingLabel.setText(translation.translate("RESTING") +":");
	    	unknownLabel.setText(translation.translate("UNKNOWN") +":");

	    	cardSlotLabel.setText(translation.translate("CARD_SLOT"));
	        vehicleLeadingLabel.setText(translation.translate("VEHICLE_LEADING_STATE"));
	        workLabel.setText(translation.translate("WORK"));
	        changeInfoLabel.setText(translation.translate("CHANGE_INFO_ENTRY_TIME"));
	        cardStateLabel.setText(translation.translate("CARD_STATE"));
	    
	        titledBorder.setTitle(translation.translate("TITLE_ACTIVITY_CHANGES"));
	   	}
	   	else{
	   		
	   		drivingLabel.setText("DRIVING:");
	    	workingLabel.setText("WORKING:");
	    	availabilityLabel.setText("AVAILABILITY:");
	    	restingLabel.setText("RESTING:");
	    	unknownLabel.setText("UNKNOWN:");
	    	
	    	cardSlotLabel.setText("CARD_SLOT");
	        vehicleLeadingLabel.setText("VEHICLE_LEADING_STATE");
	        workLabel.setText("WORK");
	        changeInfoLabel.setText("CHANGE_INFO_ENTRY_TIME");
	        cardStateLabel.setText("CARD_STATE");
	    
	        titledBorder.setTitle("TITLE_ACTIVITY_CHANGES");
	   		
	   	}

   }
    
    /**
     * Writes the five legend values in the order of the legend rows, as given.
     */
    public void setSummaryValues(String driving, String working, String availability, String resting, String unknown){
    	
    	drivingValueLabel.setText(driving);
    	workingValueLabel.setText(working);
    	availabilityValueLabel.setText(availability);
    	restingValueLabel.setText(resting);
    	unknownValueLabel.setText(unknown);
    	
    }
    
    /**
     * Hides or shows only the table's scroll pane; GridBagLayout skips invisible components, so
     * the other rows then share its space.
     */
    public void setTableVisible(boolean visible){
    	tableScrollPane.setVisible(visible);
    }
    
   
    /**
     * Each of these setters forwards to the inherited setFieldText for its own field.
     */
    public void setCardSlot(String text){
       
        setFieldText(cardSlotField,text);


    }
    public void setVehicleLeading(String text){
        
        setFieldText(vehicleLeadingField,text);



    }
    public void setWork(String text){
        
        setFieldText(workField,text);


    }
    public void setCardState(String text){
        
        setFieldText(cardStateField,text);


    }
    public void setChangeInfo(String text){
        
        setFieldText(changeInfoField,text);


    }

	/**
     * Initialises table
     *
     * @param tv model
     */
    public void initTable(ObjectTableModel tv, int minWidth, boolean sort, int sortingColumn, boolean ascending, TableCellRenderer[] cellRenderer, int[] colSizes, int rowHeight){
        
        // Creates one HeaderRenderer per model column, so every header gets its own instance, then
        // hands all settings to configureTable.
        TableCellRenderer[] colHeaderRenderer = new TableCellRenderer[tv.getColumnCount()];
    	
    	for (int i = 0; i < colHeaderRenderer.length; i++){
    		
    		colHeaderRenderer[i] = new HeaderRenderer();
    		
    	}
    	
    	 configureTable(tv,minWidth,sort,sortingColumn,ascending,cellRenderer,colSizes, rowHeight,colHeaderRenderer);
    }
    
   
    
    /**
     * Builds a fresh table2 around tv, optionally through a sorting wrapper, then applies
     * renderers, column sizes, row height and header settings and installs the table in
     * tableScrollPane. cellRenderer, colSizes and colHeaderRenderer are indexed by column and must
     * not be longer than the column count, because getColumn throws for a missing index.
     */
    public void configureTable(ObjectTableModel tv, int minWidth, boolean sort, int sortingColumn, boolean ascending, TableCellRenderer[] cellRenderer, int[] colSizes, int rowHeight, TableCellRenderer[] colHeaderRenderer){


        if(sort){
            //if sorting
            SortableTableModel sortableModel = new SortableTableModel(tv);

            sortableModel.sortByColumn(sortingColumn, ascending);

            table2 = new JTable(sortableModel);


        }
        else{

            table2 = new JTable(tv);

        }
        
        
        // A null entry leaves that column's default renderer, and a null or empty array skips this
        // step.
        if (cellRenderer != null && cellRenderer.length>0){
    		 TableColumnModel tcm = table2.getColumnModel();
    	     	
    	     for (int i = 0; i < (cellRenderer.length); i++){
    	     	if (cellRenderer[i] != null){
    	     		TableColumn tc = tcm.getColumn(i);
    	     		tc.setCellRenderer(cellRenderer[i]);
    	     	}
    	     }
    	     
    	}
        
        // A size of 0 collapses that column by setting its max, min, preferred and current width
        // to 0.
        if (colSizes != null){
        	
        	int maxColWidth = 0;
        	
        	for (int i = 0; i < colSizes.length; i++){

        		TableColumn column = table2.getColumnModel().getColumn(i);

        	
        		if (colSizes[i] == 0){
        			column.setMaxWidth(0);
        			column.setMinWidth(0);
        			column.setPreferredWidth(0);
        			column.setWidth(0);
        		    		
        		}	
        	}	
        	
        	for (int i = 0; i < colSizes.length; i++){
            	
            	
        		if (colSizes[i] != 0){

            		TableColumn column = table2.getColumnModel().getColumn(i);
            		

            		column.setPreferredWidth(maxColWidth);
            		column.setMinWidth(maxColWidth);

        		}	
        	}	
        	

        	
        }
       

        table2.repaint();

        table2.setColumnSelectionAllowed(false);
        table2.setDragEnabled(false);
        table2.setRowSelectionAllowed(true);
      
        table2.setRowHeight(rowHeight);
    
        
        // Width changes are spread proportionally over all columns.
        table2.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        
        if (colHeaderRenderer != null && colHeaderRenderer.length>0){
    		 TableColumnModel tcm = table2.getColumnModel();
    	     	
    	     for (int i = 0; i < (colHeaderRenderer.length); i++){
    	     	if (colHeaderRenderer[i] != null){
    	     		tcm.getColumn(i).setHeaderRenderer(colHeaderRenderer[i]);
    	     		// The header text comes from tv.getHeader, indexed by column position in the
    	     		// given model, not from the sorting wrapper.
    	     		tcm.getColumn(i).setHeaderValue(tv.getHeader(i));
    	     	}
    	     }
    	     
    	}


        // The new JTable does not carry the header and viewport settings of the old one, so they
        // are applied again here.
        table2.getTableHeader().setReorderingAllowed(false);

    	table2.getTableHeader().setBackground(Color.WHITE);
    	table2.getTableHeader().setOpaque(false);
        
        tableScrollPane.getViewport().setOpaque(false);
        tableScrollPane.getViewport().setBackground(Color.WHITE);
        tableScrollPane.setOpaque(false);
    	tableScrollPane.setBackground(Color.WHITE); 
        
        table2.setOpaque(false);

       
        // Replaces the previous table as the viewport's single view.
        tableScrollPane.getViewport().add(table2);
      

    }
    
    
    /**
     * Selects exactly the row at the given index and clears any other selection.
     */
    public void selectRow2(int rowCount){

    	table2.getSelectionModel().setSelectionInterval(rowCount,rowCount);

    }
    
}
