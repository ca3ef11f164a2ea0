/*
 * Shows a checklist of five rows under a heading row A to D, and copies row n to and from the
 * PrintData properties P2.nB, P2.nC and P2.nD. Each row holds a label, a check box (column B), a
 * drop-down of four choices (column C) and a second check box (column D). The constructor builds
 * the controls once; the owner then calls loadData to fill them and saveData to write them back.
 * Check boxes are stored as "X" when selected and as a single space otherwise, and each drop-down
 * stores its selected text. In buildLayout each row's three controls are passed together to
 * GuardedCheckBoxLinker.link.
 */
package app.calibration.wizard2;

import app.autocomplete.FormPanel;
import app.printdata.PrintData;
import translation.ResourceTranslator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form entry page 2 of the check wizard: checklist.
 */
public class ChecklistPage extends FormPanel {
    private static final long serialVersionUID13 = 6527144211240735562L;
    
    /**
     * Column B boxes, stored as P2.1B to P2.5B; they start unselected, and loadData also clears
     * them when the property is missing.
     */
    private JCheckBox checkBox1 = new JCheckBox();
    private JCheckBox checkBox2 = new JCheckBox();
    private JCheckBox checkBox3 = new JCheckBox();
    private JCheckBox checkBox4 = new JCheckBox();
    private JCheckBox checkBox5 = new JCheckBox();
    
    /**
     * Column D boxes, stored as P2.1D to P2.5D; buildLayout preselects them, and loadData keeps
     * them selected when the property is missing, so a new form starts with D ticked.
     */
    private JCheckBox optionCheck1 = new JCheckBox();
    private JCheckBox optionCheck2 = new JCheckBox();
    private JCheckBox optionCheck3 = new JCheckBox();
    private JCheckBox optionCheck4 = new JCheckBox();
    private JCheckBox optionCheck5 = new JCheckBox();
    
    /**
     * Column C drop-downs, stored as P2.1C to P2.5C; each holds the same four strings built in
     * buildLayout.
     */
    private JComboBox choiceBox1 = new JComboBox();
    private JComboBox choiceBox2 = new JComboBox();
    private JComboBox choiceBox3 = new JComboBox();
    private JComboBox choiceBox4 = new JComboBox();
    private JComboBox choiceBox5 = new JComboBox();
    
    /**
     * Shared store read by loadData and written by saveData; both return without doing anything
     * when it is null.
     */
    private PrintData printData;

    /**
     * The translator goes to the superclass, which provides the translation field that buildLayout
     * reads. No data is loaded here, so the controls show their defaults until loadData is called.
     */
    public ChecklistPage(ResourceTranslator translation, PrintData printData) {
        
        super(translation);
        
        this.printData = printData;
        
        buildLayout();
    }

    /**
     * Lays the controls out in a four-column grid inside an inner panel. Column 0 holds the row
     * labels, column 1 the B boxes, column 2 the drop-downs and column 3 the D boxes. Row 0 holds
     * the headings A to D and rows 1 to 5 the checklist rows.
     */
    private void buildLayout() {
        setLayout(new GridBagLayout());
        
        // labels
        JLabel lbA = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.LabelA"));
        JLabel lbB = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.LabelB"));
        JLabel lbC = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.LabelC"));
        JLabel lbD = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.LabelD"));
        
        JLabel lb1 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Label1"));
        JLabel lb2 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Label2"));
        JLabel lb3 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Label3"));
        JLabel lb4 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Label4"));
        JLabel lb5 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Label5"));
        
        // All D boxes start selected, the same value loadData uses when a D property is missing.
        optionCheck1.setSelected(true);
        optionCheck2.setSelected(true);
        optionCheck3.setSelected(true);
        optionCheck4.setSelected(true);
        optionCheck5.setSelected(true);
        
        // fill items
        String[] items = new String[4];
        // items
        items[0] = new String("");
        // Index 0 is an empty entry, so a row with nothing chosen shows blank; the other three are
        // translated texts. Because the combos are not editable, loadData can only select one of
        // these exact strings.
        items[1] = new String(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.CheckBox1"));
        items[2] = new String(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.CheckBox2"));
        items[3] = new String(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.CheckBox3"));
        
        // tool tip text
        lb3.setToolTipText(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Label3A"));
        lb4.setToolTipText(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Label4A"));
        
        // add items
        fillItems(choiceBox1, items);
        // The same array feeds all five combos, and fillItems appends in order, so every combo
        // lists the same four entries at the same indexes.
        fillItems(choiceBox2, items);
        fillItems(choiceBox3, items);
        fillItems(choiceBox4, items);
        fillItems(choiceBox5, items);
        
        // selected items
        choiceBox1.setSelectedIndex(0);
        // Each combo starts on the empty entry at index 0.
        choiceBox2.setSelectedIndex(0);
        choiceBox3.setSelectedIndex(0);
        choiceBox4.setSelectedIndex(0);
        choiceBox5.setSelectedIndex(0);
        // editable = false
        choiceBox1.setEditable(false);
        // Non-editable, so the user can only pick one of the four listed texts, and saveData
        // writes one of them or an empty string.
        choiceBox2.setEditable(false);
        choiceBox3.setEditable(false);
        choiceBox4.setEditable(false);
        choiceBox5.setEditable(false);
        
        // link check boxes
        GuardedCheckBoxLinker.link(checkBox1, choiceBox1, optionCheck1);
        // Each call receives row n's B box, combo and D box, and rows are linked separately. This
        // happens after the combos are filled and preset and the D boxes are preselected.
        GuardedCheckBoxLinker.link(checkBox2, choiceBox2, optionCheck2);
        GuardedCheckBoxLinker.link(checkBox3, choiceBox3, optionCheck3);
        GuardedCheckBoxLinker.link(checkBox4, choiceBox4, optionCheck4);
        GuardedCheckBoxLinker.link(checkBox5, choiceBox5, optionCheck5);
        
        // constraints
        Insets insets = new Insets(2, 4, 2, 4); // top, left, bottom, right
        
        // panel 1
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        // Only column 2 has a non-zero weightx (0.9), so the drop-down column takes all extra
        // width while the label and check box columns keep their preferred width. Labels and
        // drop-downs are anchored to the north-west.
        panel.add(lbA, new GridBagConstraints(0,0,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lbB, new GridBagConstraints(1,0,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lbC, new GridBagConstraints(2,0,1,1,  0.9d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lbD, new GridBagConstraints(3,0,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        panel.add(lb1, new GridBagConstraints(0,1,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lb2, new GridBagConstraints(0,2,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lb3, new GridBagConstraints(0,3,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lb4, new GridBagConstraints(0,4,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lb5, new GridBagConstraints(0,5,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        panel.add(checkBox1, new GridBagConstraints(1,1,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        panel.add(checkBox2, new GridBagConstraints(1,2,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        panel.add(checkBox3, new GridBagConstraints(1,3,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        panel.add(checkBox4, new GridBagConstraints(1,4,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        panel.add(checkBox5, new GridBagConstraints(1,5,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        
        panel.add(choiceBox1, new GridBagConstraints(2,1,1,1,  0.9d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(choiceBox2, new GridBagConstraints(2,2,1,1,  0.9d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(choiceBox3, new GridBagConstraints(2,3,1,1,  0.9d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(choiceBox4, new GridBagConstraints(2,4,1,1,  0.9d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(choiceBox5, new GridBagConstraints(2,5,1,1,  0.9d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        panel.add(optionCheck1, new GridBagConstraints(3,1,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        panel.add(optionCheck2, new GridBagConstraints(3,2,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        panel.add(optionCheck3, new GridBagConstraints(3,3,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        panel.add(optionCheck4, new GridBagConstraints(3,4,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        panel.add(optionCheck5, new GridBagConstraints(3,5,1,1,  0.0d, 1.0d, GridBagConstraints.CENTER,    GridBagConstraints.CENTER, insets, 0, 0));
        
        // panel filler
        JPanel panelFill = new JPanel();

        // The inner panel gets weighty 0 and the empty filler below it gets weighty 1, so extra
        // height goes to the filler and the checklist stays at the top of the page.
        this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
                0, 0));
        this.add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }
    
    /**
     * Appends each entry in array order; calling it again on the same combo adds the entries a
     * second time, and an empty array adds nothing.
     */
    private void fillItems(JComboBox combo, String[] items) {
        for(int i=0; i < items.length; i++) {
            combo.addItem(items[i]);
        }
    }

    /**
     * Fills every row from printData and returns early when printData is null. B and D boxes are
     * selected only when their property is exactly "X", so the space that saveData writes for an
     * unticked box, or any other text, clears them. Example: P2.1B = "X" and P2.1D = " " give
     * checkBox1 selected and optionCheck1 cleared; with both properties missing, checkBox1 is
     * cleared and optionCheck1 selected.
     */
    public void loadData() {
        
        if(printData==null || printData.equals("")) return;
        
        // All B and D values are read up front, before any combo or box is changed.
        String mark1B = printData.getProperty("P2.1B");
        String mark1D = printData.getProperty("P2.1D");
        
        String mark2B = printData.getProperty("P2.2B");
        String mark2D = printData.getProperty("P2.2D");
        
        String mark3B = printData.getProperty("P2.3B");
        String mark3D = printData.getProperty("P2.3D");
        
        String mark4B = printData.getProperty("P2.4B");
        String mark4D = printData.getProperty("P2.4D");
        
        String mark5B = printData.getProperty("P2.5B");
        String mark5D = printData.getProperty("P2.5D");
        
        // The stored text must equal one of the translated items to be shown, so values saved
        // under another translation will not match. Each combo is set before its boxes, because
        // the linker reacts to it and may reset B and D; the explicit values then win.
        choiceBox1.setSelectedItem(printData.getProperty("P2.1C"));
        // A missing B property unticks the box rather than leaving it as it was.
        if(mark1B != null) checkBox1.setSelected(mark1B.equals("X") ? true : false);
        else checkBox1.setSelected(false);
        if(mark1D != null) optionCheck1.setSelected(mark1D.equals("X") ? true : false);
        else optionCheck1.setSelected(true);
        
        // For a non-editable JComboBox, setSelectedItem with text that is not in the list leaves
        // the current selection unchanged. A missing (null) property clears the selection, which
        // saveData then writes as an empty string.
        choiceBox2.setSelectedItem(printData.getProperty("P2.2C"));
        if(mark2B != null) checkBox2.setSelected(mark2B.equals("X") ? true : false);
        else checkBox2.setSelected(false);
        if(mark2D != null) optionCheck2.setSelected(mark2D.equals("X") ? true : false);
        else optionCheck2.setSelected(true);
        
        choiceBox3.setSelectedItem(printData.getProperty("P2.3C"));
        if(mark3B != null) checkBox3.setSelected(mark3B.equals("X") ? true : false);
        else checkBox3.setSelected(false);
        if(mark3D != null) optionCheck3.setSelected(mark3D.equals("X") ? true : false);
        else optionCheck3.setSelected(true);
        
        choiceBox4.setSelectedItem(printData.getProperty("P2.4C"));
        if(mark4B != null) checkBox4.setSelected(mark4B.equals("X") ? true : false);
        else checkBox4.setSelected(false);
        if(mark4D != null) optionCheck4.setSelected(mark4D.equals("X") ? true : false);
        else optionCheck4.setSelected(true);
        
        choiceBox5.setSelectedItem(printData.getProperty("P2.5C"));
        if(mark5B != null) checkBox5.setSelected(mark5B.equals("X") ? true : false);
        else checkBox5.setSelected(false);
        if(mark5D != null) optionCheck5.setSelected(mark5D.equals("X") ? true : false);
        else optionCheck5.setSelected(true);
    }

    /**
     * Writes all fifteen properties of the five rows on every call, overwriting earlier values,
     * and returns without writing when printData is null. The "X" or single-space encoding is the
     * one loadData reads back, so a save followed by a load restores the same ticks.
     */
    public void saveData() {
        if(printData==null) return;
        printData.setProperty("P2.1B", checkBox1.isSelected() ? "X" : " ");
        // When no entry is selected, as after loading a missing P2.1C, the C property is saved as
        // an empty string.
        printData.setProperty("P2.1C", (String) choiceBox1.getSelectedItem() != null ? choiceBox1.getSelectedItem().toString() : "");
        printData.setProperty("P2.1D", optionCheck1.isSelected() ? "X" : " ");
        
        printData.setProperty("P2.2B", checkBox2.isSelected() ? "X" : " ");
        printData.setProperty("P2.2C", (String) choiceBox2.getSelectedItem() != null ? choiceBox2.getSelectedItem().toString() : "");
        printData.setProperty("P2.2D", optionCheck2.isSelected() ? "X" : " ");
        
        printData.setProperty("P2.3B", checkBox3.isSelected() ? "X" : " ");
        printData.setProperty("P2.3C", (String) choiceBox3.getSelectedItem() != null ? choiceBox3.getSelectedItem().toString() : "");
        printData.setProperty("P2.3D", optionCheck3.isSelected() ? "X" : " ");
        
        printData.setProperty("P2.4B", checkBox4.isSelected() ? "X" : " ");
        printData.setProperty("P2.4C", (String) choiceBox4.getSelectedItem() != null ? choiceBox4.getSelectedItem().toString() : "");
        printData.setProperty("P2.4D", optionCheck4.isSelected() ? "X" : " ");
        
        printData.setProperty("P2.5B", checkBox5.isSelected() ? "X" : " ");
        printData.setProperty("P2.5C", (String) choiceBox5.getSelectedItem() != null ? choiceBox5.getSelectedItem().toString() : "");
        printData.setProperty("P2.5D", optionCheck5.isSelected() ? "X" : " ");
    }
}
