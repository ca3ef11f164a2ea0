/*
 * Collects five identification entries (date, nation, vrn, vin and owner) in text fields on a grid
 * and fills them from the shared PrintData as soon as the page is built. loadProperties reads the
 * same five property keys that saveProperties writes. The hosting wizard can therefore call load
 * when the page is entered and save when it is left, and the values round-trip through PrintData.
 */
package app.calibration.wizard2;

import app.autocomplete.FormPanel;
import app.autocomplete.RangeTextField;
import app.printdata.PrintData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import translation.ResourceTranslator;

/**
 * First page of the calibration check wizard (identification data)
 *
 */
public class CheckWizardPage1 extends FormPanel {
	
	private static final long serialVersionUID15 = -2114589673269586384L;
	private RangeTextField dateField = new RangeTextField();
	private RangeTextField nationField = new RangeTextField();
	private RangeTextField vrnField = new RangeTextField();
	private RangeTextField vinField = new RangeTextField();
	private RangeTextField ownerField = new RangeTextField();
	private PrintData printData;
	private boolean loaded;

	/**
	 * Constructor
	 * @param translation the language resource
	 * @param printData the print data (data structure for load 
	 * on start and save on close of the wizard) 
	 */
	public CheckWizardPage1(ResourceTranslator translation, PrintData printData) {
		super(translation);
		this.printData = printData;
		buildLayout();
		// Fills the fields from printData right away, so printData must be non-null at
		// construction. Unlike loadProperties, this path has no null check.
		loadInitialData();
	}
	
	/**
	 * Builds the wizard's layout.
	 */
	private void buildLayout() {
		this.setLayout(new GridBagLayout());
		// The form fields go in an inner panel at row 0 of this page. An empty filler panel at row
		// 1 takes all extra height (weighty 1), which keeps the form at the top instead of
		// spreading it out vertically.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JLabel lb1 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page1.Label1"));
		JLabel lb2 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page1.Label2"));
		JLabel lb3 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page1.Label3"));
		JLabel lb4 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page1.Label4"));
		Insets insets = new Insets(2, 4, 2, 4);
		// Labels sit in column 0, one per row from 0 to 3. Row 1 has a single label that covers
		// both the nation and vrn fields.
		panel.add(lb1, new GridBagConstraints(0, 0, 1, 1, 0.1, 10, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(lb2, new GridBagConstraints(0, 1, 1, 1, 0.1, 10, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(lb3, new GridBagConstraints(0, 2, 1, 1, 0.1, 10, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(lb4, new GridBagConstraints(0, 3, 1, 1, 0.1, 10, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	
		// Every field except nation and vrn spans columns 1 and 2 (gridwidth 2). On row 1, nation
		// takes column 1 with weightx 0.1 and vrn takes column 2 with weightx 0.8, so most extra
		// width goes to vrn.
		panel.add(dateField, new GridBagConstraints(1, 0, 2, 1, 0.9, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(nationField, new GridBagConstraints(1, 1, 1, 1, 0.1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(vrnField, new GridBagConstraints(2, 1, 1, 1, 0.8, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(vinField, new GridBagConstraints(1, 2, 2, 1, 0.9, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(ownerField, new GridBagConstraints(1, 3, 2, 1, 0.9, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		JPanel panelFill = new JPanel();
		this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		this.add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
	}
	
	/**
	 * fills the entry fields from the print data and sets their mandatory state.
	 */
	private void loadInitialData() {
		if (!loaded) {
			dateField.setText(printData.getProperty("date"));
			nationField.setText(printData.getProperty("nation"));
			vrnField.setText(printData.getProperty("vrn"));
			vinField.setText(printData.getProperty("vin"));
			ownerField.setText(printData.getProperty("owner"));
			dateField.setMandatoryPreset(dateField==null, true);
			nationField.setMandatoryPreset(nationField==null, true);
			vrnField.setMandatoryPreset(vrnField==null, true);
			vinField.setMandatoryPreset(vinField==null, true);
			ownerField.setMandatoryPreset(false, true);
		}
	}
	
	/**
	 * loads the entry fields from the print data.
	 */
	public void loadProperties() {
		// Reads the same five keys that saveProperties writes, and does nothing when printData is
		// null.
		if (printData != null && !printData.equals("")) {
			dateField.setText(printData.getProperty("date"));
			nationField.setText(printData.getProperty("nation"));
			vrnField.setText(printData.getProperty("vrn"));
			vinField.setText(printData.getProperty("vin"));
			ownerField.setText(printData.getProperty("owner"));
		}
	}
	
	/**
	 * saves the entry fields into the print data.
	 */
	public void saveProperties() {
		if (printData != null) {
			// Stores each field's current text under its key, overwriting the value that
			// loadInitialData or loadProperties read earlier.
			printData.setProperty("date", dateField.getText());
			printData.setProperty("nation", nationField.getText());
			printData.setProperty("vrn", vrnField.getText());
			printData.setProperty("vin", vinField.getText());
			printData.setProperty("owner", ownerField.getText());
		}
	}

}
