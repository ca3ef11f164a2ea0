/*
 * Shows one row per detected breach code with its count, a translated description, a checkbox and
 * a note field, inside a scrollable panel with a print button below. populate rebuilds the rows
 * and fills parallel structures: keys holds the codes in row order, and checkBoxes, noteFields and
 * counts hold each row's checkbox, note field and count text under the row index as a string.
 * loadProperties takes the breach list from PrintData, rebuilds the rows and restores checkbox and
 * note values by row position. saveProperties writes each row under P5.A to P5.E plus its index,
 * and then writes P5.length. The print button turns the row keys into an action list through the
 * quick check panel and prints it in a dialog.
 */
package app.calibration.wizard2;

import app.autocomplete.FormPanel;
import app.autocomplete.RangeTextField;
import app.printdata.PrintData;
import app.calibration.wizard.WizardHost;
import app.report.PrintActionListReport;
import app.report.QuickCheckPanel;
import app.report3.ReportPrinter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import translation.ResourceTranslator;

/**
 * Page 5 of the calibration check wizard (detected manipulations)
 *
 */
public class CheckWizardPage5 extends FormPanel implements ActionListener {

	
	private static final long serialVersionUID14 = 6653723151158590013L;
	/**
	 * Maps each breach code to its Integer count, as last passed to populate.
	 */
	private Hashtable breaches = new Hashtable();
	/**
	 * Holds the row indexes "0", "1", ... as strings, in the order the rows were added. These are
	 * the keys of checkBoxes, noteFields and counts.
	 */
	private ArrayList rowKeys = new ArrayList();
	/**
	 * Holds the breach codes in row order, so position i matches rowKeys entry i.
	 */
	private ArrayList keys = new ArrayList();
	private Hashtable checkBoxes = new Hashtable();
	private Hashtable noteFields = new Hashtable();
	private Hashtable counts = new Hashtable();
	private JButton printButton;
	private PrintData printData;
	private QuickCheckPanel quickCheck;
	private WizardHost parent;
	private ScrollContent rowPanel = new ScrollContent();
	private JScrollPane scrollPane = new JScrollPane(rowPanel);

	

	
	/**
	 * create the Panel
	 * @param translation the language resource
	 * @param printData the print data
	 * @param quickcheck the quick check used to build the action list
	 * @param parent the wizard hosting this panel
	 */
	public CheckWizardPage5(ResourceTranslator translation, PrintData printData, QuickCheckPanel quickcheck, WizardHost parent) {
		super(translation);
		this.printData = printData; 
		this.quickCheck = quickcheck;
		this.parent = parent;
		buildLayout();
	}
	
	/**
	 * Adds an extra listener beside this panel's own listener, which buildLayout registers first.
	 */
	public void addPrintListener(ActionListener l) {
		printButton.addActionListener(l);
	}
	
	/**
	 * rebuilds the rows of the panel, one per entry of the given breach list
	 * (breach key mapped to its count)
	 */
	public void populate(Hashtable breachList) {
		this.breaches = breachList;
		// Clears all rows and maps first, so a repeated call leaves no stale rows or keys behind.
		this.rowPanel.removeAll();
		rowKeys.clear();
		keys.clear();
		checkBoxes.clear();
		noteFields.clear();
		counts.clear();
		Insets insets = new Insets(2,4,2,4);
		// Row 0 holds the headers, so data rows start at grid row 1 and are indexed y-1 from 0.
		// For example, the third breach goes to grid row 3 under index "2".
		int y = 1;
		// With no breaches, only a centered message is shown and every structure stays empty, so
		// saveProperties then writes P5.length as 0.
		if (breachList.size()==0) {
			JLabel label = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.NoManipulation"));
			rowPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.CENTER, insets, 0, 0));
		}
		else {
			JLabel lbA = new JLabel("<html><b>"+translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.LabelA") + "</b></html>");
			JLabel lbB = new JLabel("<html><b>"+translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.LabelB") + "</b></html>");
			JLabel lbC = new JLabel("<html><b>"+translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.LabelC") + "</b></html>");
			JLabel lbD = new JLabel("<html><b>"+translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.LabelD") + "</b></html>");
			JLabel lbE = new JLabel("<html><b>"+translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.LabelE") + "</b></html>");
			lbD.setToolTipText(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.LabelD_Lang"));
			rowPanel.add(lbA, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowPanel.add(lbB, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowPanel.add(lbC, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowPanel.add(lbD, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowPanel.add(lbE, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			
			// Hashtable enumeration order is not defined by key or by insertion, so the row order
			// follows whatever order the table returns.
			Enumeration e = breachList.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				Integer count = (Integer)breachList.get(key);
				JLabel lbAx = new JLabel(key + "");
				JLabel lbBx = new JLabel(count.intValue() + "");
				// The description is looked up by a translation key built from the breach code.
				JLabel lbCx = new JLabel("<html>"+translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.Description." + key) + "</html>");
				JCheckBox cbDx = new JCheckBox();
				RangeTextField tfEx = new RangeTextField();  
				cbDx.setToolTipText(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.LabelD_Lang"));
				rowPanel.add(lbAx, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				rowPanel.add(lbBx, new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
				rowPanel.add(lbCx, new GridBagConstraints(2, y, 1, 1, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				rowPanel.add(cbDx, new GridBagConstraints(3, y, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
				rowPanel.add(tfEx, new GridBagConstraints(4, y, 1, 1, 0.7, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				rowKeys.add((y-1) + "");
				keys.add(key);
				checkBoxes.put((y-1) + "", cbDx);
				noteFields.put((y-1) + "", tfEx);
				// The count is stored as the label text, which is the decimal string of the
				// Integer.
				counts.put((y-1) + "", lbBx.getText());
				y++;
			}
			// An empty label spanning all five columns with both weights set to 1 absorbs the
			// extra space, so the rows stay at the top left.
			rowPanel.add(new JLabel(), new GridBagConstraints(0, y, 5, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			
		}
	}

		
	
	/**
	 * build layout of the Panel
	 */
	private void buildLayout() {
		printButton = new JButton(translation.translate("WORKSHOP.CALIBRATION.BREACH_PRINT_ACTIONS"));
		printButton.addActionListener(this);
		this.setLayout(new GridBagLayout());
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2,4,2,4), 0, 0));
		add(printButton, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,4,2,4), 0, 0));
	}
	

	
	/**
	 * loads the entry fields from the print data.
	 */
	public void loadProperties() {
		// The rows are rebuilt from PrintData's breach list before values are restored, so the
		// maps used below are filled for indexes 0 to size-1.
		breaches = printData.getBreachList();
		populate(breaches);
		for (int i=0; i<breaches.size(); i++) {
			// Values are matched to rows by position i, not by breach code. They land on the same
			// code only if the table enumerates in the same order as when they were saved. A
			// missing D value means unchecked and a missing E value means an empty note.
			String strDx = (String)printData.getProperty("P5.D" + i);
			String strEx = (String)printData.getProperty("P5.E" + i);
			strDx = (strDx!=null? strDx : "");
			String index = (String)rowKeys.get(i);
			((JCheckBox)checkBoxes.get(index)).setSelected(strDx.equals("X"));
			((RangeTextField)noteFields.get(index)).setText((strEx!=null? strEx : ""));
		}
	}
	
	/**
	 * saves the entry fields into the print data.
	 */
	public void saveProperties() {
		for (int i = 0; i<rowKeys.size(); i++) {
			String index = (String)rowKeys.get(i);
			String key = (String)keys.get(i);
			// The description is written in translated form, so the stored data carries the text
			// in the language that was active at save time.
			printData.setProperty("P5.A"+ index, key);
			printData.setProperty("P5.B" + index, (String)counts.get(index));
			printData.setProperty("P5.C" + index, translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.Description." + key));
			printData.setProperty("P5.D" + index, ((JCheckBox)checkBoxes.get(index)).isSelected() ? "X" : " ");
			printData.setProperty("P5.E" + index, ((RangeTextField)noteFields.get(index)).getText());
			
		}
		// Written after the rows so that readers know how many indexed P5 entries exist.
		printData.setProperty("P5.length", "" + rowKeys.size());
	}

	/**
	 * implements an action listener that handles the print actions.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(printButton)) {
			// Uses the keys in row order together with the quick check data held in PrintData.
			ArrayList actionList = quickCheck.buildActionListFromCodes(keys, printData.getQuickCheckData()); 
			PrintActionListReport printModel = new PrintActionListReport(actionList);
			// parent is cast to JDialog through Object, so the host passed to the constructor must
			// be a JDialog for printing to work.
			ReportPrinter.printToDialog(printModel, translation, (JDialog) (Object) parent);
		}
	
	}

	
	

}
