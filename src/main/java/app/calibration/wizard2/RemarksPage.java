/*
 * Lets the user pick one of three translated remark options and type a free-text note, stored in
 * PrintData under P4.1 and P4.3. The page listens to the drop-down and to key releases in the note
 * area. While the option from key Page4.Label4 is selected and the note is empty, the area is
 * highlighted and button event 3302 with "NEXT" goes to the parent. Choosing another option, or
 * typing text while Label4 is selected, restores white and sends 3301.
 */
package app.calibration.wizard2;

import app.autocomplete.FormPanel;
import app.prideria.ColorScheme;
import app.printdata.PrintData;
import translation.ResourceTranslator;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Form entry page 4 of the check wizard: remarks.
 */
public class RemarksPage extends FormPanel implements ActionListener, KeyListener {
    private static final long serialVersionUID12 = -8880425959835281514L;
    
    private JComboBox choiceBox = new JComboBox();
    private JTextArea noteArea  = new JTextArea();
    
    /**
     * Background shown while Label4 is chosen; normalColor is plain white.
     */
    private Color highlightColor = ColorScheme.highlight;
    private Color normalColor    = new Color(255, 255, 255);
    
    private PrintData printData;

    public RemarksPage(ResourceTranslator translation, PrintData printData) {
        
        super(translation);
        
        this.printData = printData;
        
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        
        // Note choice
        choiceBox.addItem(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Label2"));
        choiceBox.addItem(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Label3"));
        choiceBox.addItem(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Label4"));
        // Label3 is the default. The listener is added only after this, so the preset sends no
        // button event to the parent.
        choiceBox.setSelectedItem(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Label3"));
        choiceBox.addActionListener(this);
        
        // Note area
        JScrollPane sp = new JScrollPane();
        sp.setViewportView(noteArea);
        sp.setBorder(new TitledBorder(
            translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Label1")
        ));
        noteArea.addKeyListener(this);
        
        // constraints
        Insets insets = new Insets(2, 4, 2, 4); // top, left, bottom, right
        
        // The drop-down sits in row 0; the note area below it spans two columns and takes all
        // extra height through weighty 1.
        this.add(choiceBox, new GridBagConstraints(
                0, 0, 1, 1, 0.5d, 0.0d, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets,
                0, 0));
        this.add(sp, new GridBagConstraints(
                0, 1, 2, 1, 1.0d, 1.0d,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets,
                0, 0));
    }

    /**
     * Returns early when printData is null. Selecting a listed option fires an action event, so
     * actionPerformed runs before the note text is loaded and checks the old note. The closing
     * setBackground then shows the area white even when Label4 was loaded. A missing P4.1 becomes
     * an empty string that is not in the list, so the selection stays unchanged.
     */
    public void loadData() {
        if(printData==null || printData.equals(""))
        {
            return;
        }
         
        String strRemarkFormat = printData.getProperty("P4.1");
        choiceBox.setSelectedItem(strRemarkFormat!=null?strRemarkFormat:"");
        noteArea.setText(printData.getProperty("P4.3"));
        noteArea.setBackground(normalColor);
    }

    public void saveData() {
        if(printData != null) {
            String strRemarkFormat = choiceBox.getSelectedItem().toString();
            printData.setProperty("P4.1",strRemarkFormat);
            printData.setProperty("P4.3",noteArea.getText());
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() instanceof JComboBox) {
            this.choiceBox = (JComboBox)e.getSource();
            // The selected text is compared with Label4 translated again, so matching depends on
            // translate returning equal text for the same key.
            if(choiceBox.getSelectedItem().equals(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Label4"))) {
                noteArea.setBackground(highlightColor);
                // Only an empty note sends 3302; with text already present, choosing Label4 only
                // highlights the area.
                if(noteArea.getText().length()==0) {
                    parent.fireButtonEvent(3302, "NEXT");
                }
            }
            else {
                noteArea.setBackground(normalColor);
                parent.fireButtonEvent(3301, "NEXT");
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Runs after every key release in the note area but acts only while Label4 is selected.
        // Non-empty text restores white and sends 3301; emptying the note sends 3302 without
        // changing the colour.
        if(choiceBox.getSelectedItem().equals(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Label4"))) {
            if(noteArea.getText().length()>0) {
                noteArea.setBackground(normalColor);
                parent.fireButtonEvent(3301, "NEXT");
            }
            else {
                parent.fireButtonEvent(3302, "NEXT");
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
