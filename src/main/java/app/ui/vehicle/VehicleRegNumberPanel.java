/*
 * Lays out the inherited table scroll pane above a single row with a registration-number label, a
 * nation-code field and a registration-number field, both read-only. The constructor runs
 * initComponents once, which builds the grid, sets the label text and clears opacity. Callers then
 * fill the fields through setRegNumber and setNationCode.
 */
package app.ui.vehicle;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.widgets.TablePanel;

import translation.ResourceTranslator;

public class VehicleRegNumberPanel extends TablePanel {
    

	private static final long serialVersionUID = 7523225515336769645L;

	/**
	 * Holds all content; it is this panel's only child and fills it.
	 */
	JPanel contentPanel = new JPanel();
	
    
    GridBagLayout spareLayout = new GridBagLayout();
    
    
    JLabel regNumberLabel = new JLabel();
    
    JTextField regNumberField = new JTextField();
    JTextField nationCodeField = new JTextField();
    
  
    GridBagLayout layout = new GridBagLayout();
    
    GridBagLayout panelLayout = new GridBagLayout();
    
    public VehicleRegNumberPanel(ResourceTranslator translation){
    	super(translation);
        initComponents();
    }
    
    private void initComponents(){
    	setLayout(layout);
       
        contentPanel.setLayout(panelLayout);
       
        regNumberField.setDoubleBuffered(true);
        regNumberField.setEditable(false);
        nationCodeField.setEditable(false);
        

        // The row sits at gridy 5 because scrollPane spans rows 0 to 4 across all three columns.
        // Weights 0.5 and 9.5 split spare width, so 100 spare pixels give 5 to the nation code and
        // 95 to the number.
        contentPanel.add(regNumberLabel, new GridBagConstraints(0,5,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        contentPanel.add(nationCodeField, new GridBagConstraints(1,5,1,1,0.5,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        contentPanel.add(regNumberField, new GridBagConstraints(2,5,1,1,9.5,0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        contentPanel.add(scrollPane, new GridBagConstraints(0,0,3,5,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
        
        add(contentPanel, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new java.awt.Insets(2,4,2,4),0,0));
      
        updateLabels();
        
        makeTransparent();
    }
  
    /**
     * Clears opacity on the content panel and fields so this panel's background shows through,
     * while the table viewport is painted white.
     */
    private void makeTransparent(){
    	
    	contentPanel.setOpaque(false);
    	regNumberField.setOpaque(false);
    	nationCodeField.setOpaque(false);
    	
    	//make backgound table white
    	scrollPane.getViewport().setBackground(Color.WHITE);
    }

    /**
     * Without a translator the label shows its raw key.
     */
    public void updateLabels(){
    	
    	if (translation != null){

            regNumberLabel.setText(translation.translate("VEHICLE_REG_NUMBER"));
   
    	}
    	else{
    		
    		regNumberLabel.setText("VEHICLE_REG_NUMBER");
    		
    	}
    	
    }
    
    

    /**
     * Both setters forward to the inherited setFieldText.
     */
    public void setRegNumber(String text){
    	setFieldText(regNumberField, text);

    }
    
    public void setNationCode(String text){
    	setFieldText(nationCodeField, text);
  
    }
}
