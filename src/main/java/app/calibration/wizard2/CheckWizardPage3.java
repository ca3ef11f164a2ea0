/*
 * Builds a four-row grid with a checkbox in column B for every row. Rows 1 and 2 also have a
 * drop-down in column C and a checkbox in column D, and a free-text note area sits below the grid.
 * CheckBoxLinker ties each of rows 1 and 2 together: checking B, picking a non-empty combo entry
 * or checking D clears the other two, and an empty combo with B unchecked re-checks D.
 * loadProperties and saveProperties move this state to and from PrintData under the keys P3.1B
 * through P3.5, storing each checkbox as "X" or a single space.
 */
package app.calibration.wizard2;

import app.autocomplete.FormPanel;
import app.printdata.PrintData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import translation.ResourceTranslator;

/**
 * Page 3 of the calibration check wizard.
 *
 */
public class CheckWizardPage3 extends FormPanel {
	
	private static final long serialVersionUID13 = -7716452145667357578L;
	private JCheckBox checkB1 = new JCheckBox();
	private JCheckBox checkB2 = new JCheckBox();
	private JCheckBox checkB3 = new JCheckBox();
	private JCheckBox checkB4 = new JCheckBox();
	
	private JCheckBox checkD1 = new JCheckBox();
	private JCheckBox checkD2 = new JCheckBox();
	
	private JComboBox comboC1 = new JComboBox();
	private JComboBox comboC2 = new JComboBox();
	
	
	private PrintData printData;
	private JTextArea noteArea = new JTextArea();
	

	/**
	 * Constructor
	 * @param translation the language resource
	 * @param printData the print data (data structure for load 
	 * on start and save on close of the wizard) 
	 */
	public CheckWizardPage3(ResourceTranslator translation, PrintData printData) {
		super(translation);
		this.printData = printData;
		buildLayout();
	}
	
	/**
	 * Builds the wizard's layout.
	 */
	private void buildLayout() {
		this.setLayout(new GridBagLayout());
		JLabel lbA = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.LabelA"));
		JLabel lbB = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.LabelB"));
		JLabel lbC = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.LabelC"));
		JLabel lbD = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.LabelD"));
		
		JLabel lb1 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.Label1"));
		JLabel lb2 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.Label2"));
		JLabel lb3 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.Label3"));
		JLabel lb4 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.Label4"));
		
		// Index 0 is an empty entry. CheckBoxLinker treats index 0 as nothing picked, so the three
		// translated choices must stay at indices 1 to 3.
		String items[] = new String[4];
		items[0] = new String("");
		items[1] = new String(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.CheckBox1"));
		items[2] = new String(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.CheckBox2"));
		items[3] = new String(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.CheckBox3"));
		
		fillCombo(comboC1, items);
		fillCombo(comboC2, items);
		
		
		// Linking happens after filling, so each combo already has an index 0 when the linker
		// calls setSelectedIndex(0). Rows 3 and 4 have no combo or D box and are not linked.
		CheckBoxLinker.link(checkB1, comboC1, checkD1);
		CheckBoxLinker.link(checkB2, comboC2, checkD2);

		// The linkers are already registered, so selecting index 0 here runs their "C" branch.
		// That branch checks D when B is unchecked, so a fresh page starts with D checked in rows
		// 1 and 2.
		comboC1.setSelectedIndex(0);
	    comboC2.setSelectedIndex(0);
		comboC2.setEditable(false);
		comboC1.setEditable(false);
		
		// The note area sits in a scroll pane on row 5 that spans all four columns with weight 1
		// in both directions, so it takes all the extra space.
		JScrollPane sp = new JScrollPane();
		sp.setViewportView(noteArea);
		sp.setBorder(new TitledBorder(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.Label5")));
		
		
		Insets insets = new Insets(2, 4, 2, 4);
		this.add(lbA, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		this.add(lbB, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		this.add(lbC, new GridBagConstraints(2, 0, 1, 1, 0.9, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		this.add(lbD, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		this.add(lb1, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		this.add(lb2, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		this.add(lb3, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		this.add(lb4, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		this.add(checkB1, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, insets, 0, 0));
		this.add(checkB2, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, insets, 0, 0));
		this.add(checkB3, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, insets, 0, 0));
		this.add(checkB4, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, insets, 0, 0));
		
		this.add(comboC1, new GridBagConstraints(2, 1, 1, 1, 0.9, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        this.add(comboC2, new GridBagConstraints(2, 2, 1, 1, 0.9, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		this.add(checkD1, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, insets, 0, 0));
		this.add(checkD2, new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, insets, 0, 0));
		
		
	
        
       
		 this.add(sp, new GridBagConstraints(0, 5, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		
		
	}
	
	/**
	 * fill the drop down list with values
	 */
	private void fillCombo(JComboBox combo, String list[]) {
		
		// Items are appended in array order, so each array index equals its combo index.
		for (int i=0; i < list.length; i++) {
			combo.addItem(list[i]);
			
		}
		
	}
	
	
	/**
	 * loads the entry fields from the print data.
	 */
	public void loadProperties() {
		if (printData != null && !printData.equals("")) {
			
			// A missing B key defaults to unchecked and a missing D key defaults to checked, which
			// matches the state the linker gives a row with an empty combo.
			String str1B = printData.getProperty("P3.1B");
			String str1D = printData.getProperty("P3.1D");
			String str2B = printData.getProperty("P3.2B");
			String str2D = printData.getProperty("P3.2D");
			String str3B = printData.getProperty("P3.3B");
			String str4B = printData.getProperty("P3.4B");
			String str5 = printData.getProperty("P3.5");
			
			
			if(str1B!=null) {
				checkB1.setSelected(str1B.equals("X"));
			}
			else {
				checkB1.setSelected(false);
			}
			
			// Setting the combo fires the linker, which clears B1 and D1 when a non-empty entry is
			// chosen. D1 is therefore restored after this line, so the stored D value wins over
			// the linker's reaction, while B1, restored earlier, can be cleared by it.
			comboC1.setSelectedItem(printData.getProperty("P3.1C"));
			
			if(str1D!=null) {
				checkD1.setSelected(str1D.equals("X"));
			}
			else {
				checkD1.setSelected(true);
			}
			
			if(str2B!=null) {
				checkB2.setSelected(str2B.equals("X"));
			}
			else {
				checkB2.setSelected(false);
			}
			
			// The same ordering applies to row 2: the combo is set first, and then D2 is restored
			// so the linker's reaction does not override it.
			comboC2.setSelectedItem(printData.getProperty("P3.2C"));
			
			if(str2D!=null) {
				checkD2.setSelected(str2D.equals("X"));
			}
			else {
				checkD2.setSelected(true);
			}
			
			if(str3B!=null) {
				checkB3.setSelected(str3B.equals("X"));
			}
			else {
				checkB3.setSelected(false);
			}
			
			if(str4B!=null) {
				checkB4.setSelected(str4B.equals("X"));
			}
			else {
				checkB4.setSelected(false);
			}
			

			noteArea.setText(str5);
			
			
		
		}
	}
	
	/**
	 * saves the entry fields into the print data.
	 */
	public void saveProperties() {
		if (printData != null) {
			
			
			// An unchecked box is written as a single space rather than an empty string.
			// loadProperties treats only exactly "X" as checked.
			printData.setProperty("P3.1B", (checkB1.isSelected()? "X" : " "));
			// An unselected combo is saved as an empty string. On reload, setSelectedItem("")
			// picks index 0, because that item equals the empty string.
			printData.setProperty("P3.1C", (comboC1.getSelectedItem() != null? comboC1.getSelectedItem().toString() : ""));
			printData.setProperty("P3.1D", (checkD1.isSelected()? "X" : " "));
			
			printData.setProperty("P3.2B", (checkB2.isSelected()? "X" : " "));
			printData.setProperty("P3.2C", (comboC2.getSelectedItem() != null? comboC2.getSelectedItem().toString() : ""));
			printData.setProperty("P3.2D", (checkD2.isSelected()? "X" : " "));
			
			printData.setProperty("P3.3B", (checkB3.isSelected()? "X" : " "));
			
			printData.setProperty("P3.4B", (checkB4.isSelected()? "X" : " "));
			
			printData.setProperty("P3.5", noteArea.getText());
			
			
			
		}
	}

}
