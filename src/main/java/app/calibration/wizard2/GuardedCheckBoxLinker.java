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
 *  Similar to CheckBoxLinker, except that it includes a semaphore so 
 *  that action events where the method actionPerformed will modify any 
 *  subscribed component are ignored while changing states in that method.
 */

public class GuardedCheckBoxLinker implements ActionListener {
	
	/**
	 * Fields are package-private and set once in the constructor; one listener instance serves the
	 * three components of one row.
	 */
	JCheckBox checkB;
	JComboBox comboC;
	JCheckBox checkD;
	
	
	/**
	 * instantiates a GuardedCheckBoxLinker for the two given
	 * checkBoxes and combo box. The call does the following:
	 * 
	 * 1. It builds a GuardedCheckBoxLinker object with the components.
	 * 2. It adds this object as an action listener to all components.
	 * 3. It sets the action commands of the components to B, C, and D.
	 * @param cbB
	 * @param cbC
	 * @param cbD
	 */
	public static void link(JCheckBox cbB, JComboBox cbC, JCheckBox cbD) {
		GuardedCheckBoxLinker cl = new GuardedCheckBoxLinker(cbB, cbC, cbD);
		cbB.addActionListener(cl);
		cbC.addActionListener(cl);
		cbD.addActionListener(cl);
		cbB.setActionCommand("B");
		cbC.setActionCommand("C");
		cbD.setActionCommand("D");
	}
	
	/**
	 * create a new GuardedCheckBoxLinker from the given checkBoxes and a combo box
	 * @param cbB
	 * @param cbC
	 * @param cbD
	 */
	private GuardedCheckBoxLinker(JCheckBox cbB, JComboBox cbC, JCheckBox cbD) {
		this.checkB = cbB;
		this.comboC = cbC;
		this.checkD = cbD;
	}
	
	/**
	 * the depth of recursive calls. 
	 */
	Integer depth = 0;
	
	/**
	 * the logic that links the components
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Synchronizing on the Integer field locks the object it currently holds; depth++ swaps in
		// a new boxed object, so the lock does not cover the whole update.
		synchronized (depth) {
			// Any event fired while a change is in progress is dropped, so the setSelected and
			// setSelectedIndex calls below cannot re-enter this logic.
			if (depth > 0)
				return;
			depth++;
		}
		// The command string picks the component that fired; it relies on link having set "B", "C"
		// and "D".
		String str = e.getActionCommand();
		if(str.equals("B")) {
		 	if(checkB.isSelected()) {	 		
				checkD.setSelected(false);
				comboC.setSelectedIndex(0);
			}
			
			else {
				checkD.setSelected(true);
			}
		}
		else if(str.equals("C")) {
			// Index 0 is the empty entry: no reason chosen, so D is checked; any other entry
			// clears both boxes.
			if(comboC.getSelectedIndex() == 0) {
				checkB.setSelected(false);
				checkD.setSelected(true);
			}
			else {
				checkB.setSelected(false);
				checkD.setSelected(false);
			
			}

		 }
		else if(str.equals("D")) {
			if(checkD.isSelected()) {
				checkB.setSelected(false);
				comboC.setSelectedIndex(0);
			}
			else {
				// Unchecking D checks B, so exactly one of B, the combo or D always marks the row.
				checkB.setSelected(true);
				checkD.setSelected(false);
			
			}
		}
		// Must run on every path, or depth stays above zero and all later events are ignored; an
		// exception thrown above skips this and blocks the linker for good.
		synchronized (depth) {
			depth--;
		}
	}

}
