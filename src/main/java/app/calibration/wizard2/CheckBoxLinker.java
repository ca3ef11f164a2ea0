package app.calibration.wizard2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * This class links three components (two checkboxes and a combo box) and
 * makes sure that they behave logically in the sense of gui concepts. This 
 * includes making the components behave so that when one of them is checked
 * (if the component is of a boolean type) then the others are
 * actively unchecked. 
 * 
 */

public class CheckBoxLinker implements ActionListener {
	
	/**
	 * Same three-component rule as GuardedCheckBoxLinker but with no re-entry guard; events fired
	 * by the calls below run this method again nested.
	 */
	JCheckBox checkB;
	JComboBox comboC;
	JCheckBox checkD;
	
	/**
	 * instantiates a CheckBoxLinker for the two given
	 * checkBoxes and combo box. The call does the following:
	 * 
	 * 1. It builds a CheckBoxLinker object with the components.
	 * 2. It adds this object as an action listener to all components.
	 * 3. It sets the action commands of the components to B, C, and D.
	 * @param cbB
	 * @param cbC
	 * @param cbD
	 */
	public static void link(JCheckBox cbB, JComboBox cbC, JCheckBox cbD) {
		 CheckBoxLinker cl = new CheckBoxLinker(cbB, cbC, cbD);
		cbB.addActionListener(cl);
		cbC.addActionListener(cl);
		cbD.addActionListener(cl);
		cbB.setActionCommand("B");
		cbC.setActionCommand("C");
		cbD.setActionCommand("D");
	}
	
	/**
	 * create a new CheckBoxLinker from the given checkBoxes and a combo box
	 * @param cbB
	 * @param cbC
	 * @param cbD
	 */
	private CheckBoxLinker(JCheckBox cbB, JComboBox cbC, JCheckBox cbD) {
		this.checkB = cbB;
		this.comboC = cbC;
		this.checkD = cbD;
	}
	
	
	/**
	 * the logic that links the components
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String str = e.getActionCommand();
		
		if(str.equals("B")) {
		 	if(checkB.isSelected()) {
			 		
				checkD.setSelected(false);
				// Setting index 0 fires a nested "C" event; since B is already checked, that
				// nested call leaves D unchanged.
				comboC.setSelectedIndex(0);
			}
			
			else {
  
				// D is checked again only when no combo entry is chosen, so a chosen reason stays
				// the only mark.
				if(comboC.getSelectedIndex() == 0) {

					checkD.setSelected(true);
				}	
			}
		}
		

		 else if(str.equals("C")) {
			if(comboC.getSelectedIndex() == 0) {
				// A nested event from the "B" branch arrives with B checked, and this test keeps D
				// from being checked over it.
				if(!checkB.isSelected()) {
					checkD.setSelected(true);				
				}
			}
			
			else {
		
				 checkD.setSelected(false);
				 checkB.setSelected(false);			
			}

		 }
		else if(str.equals("D")) {
			if(checkD.isSelected()) {
				checkB.setSelected(false);
				comboC.setSelectedIndex(0);
			}
		}
		
	}

}
