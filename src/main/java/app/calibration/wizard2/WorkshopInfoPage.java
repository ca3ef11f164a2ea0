/*
 * Shows a five-row form of labelled text fields for workshop details. It copies six of its fields
 * to and from PrintData under the keys plome, workshopName, workshopStreet, workshopAddress,
 * cardHolder and cardNumber. The constructor builds the layout and then gives every field the same
 * setMandatoryPreset(true, true) call. The owner calls loadData to fill the fields and saveData to
 * write them back. Neither method checks printData, so it must be non-null before either is
 * called, or a NullPointerException follows.
 */
package app.calibration.wizard2;

import app.autocomplete.FormPanel;
import app.autocomplete.RangeTextField;
import app.printdata.PrintData;
import translation.ResourceTranslator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form entry page of the check wizard: workshop info.
 */
public class WorkshopInfoPage extends FormPanel {
    private static final long serialVersionUID11 = -782341566665744071L;
    
    /**
     * Text fields written to PrintData under the key named for each one in loadData and saveData.
     */
    private RangeTextField plomeInput = new RangeTextField();
    private RangeTextField workshopNameInput = new RangeTextField();
    private RangeTextField workshopExtraInput = new RangeTextField();
    private RangeTextField workshopStreetInput = new RangeTextField();
    private RangeTextField workshopAddressInput = new RangeTextField();
    private RangeTextField cardNumberInput = new RangeTextField();
    private RangeTextField cardHolderInput = new RangeTextField();

    /**
     * Must be non-null for loadData and saveData, which dereference it without a check.
     */
    private PrintData printData;

    /**
     * The translator goes to the superclass, which provides the translation field that buildLayout
     * reads; fields are configured after they have been placed.
     */
    public WorkshopInfoPage(ResourceTranslator translation, PrintData printData) {
        super(translation);
        this.printData = printData;
        buildLayout();
        configureFields();
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());

        // labels
        JLabel lb1 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page6.Label1"));
        JLabel lb2 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page6.Label2"));
        JLabel lb3 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page6.Label3"));
        JLabel lb4 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page6.Label4"));
        JLabel lb5 = new JLabel(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page6.Label5"));

        // constraints
        Insets insets = new Insets(2, 4, 2, 4); // top, left, bottom, right
        
        // panel 1
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        // Column 0 holds the five labels and column 1 the fields at weightx 0.5, one pair per row
        // 0 to 4. Label1 pairs with plomeInput, Label2 with workshopNameInput, Label3 with
        // workshopAddressInput, Label4 with cardNumberInput and Label5 with cardHolderInput.
        panel.add(lb1, new GridBagConstraints(0,0,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lb2, new GridBagConstraints(0,1,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lb3, new GridBagConstraints(0,2,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lb4, new GridBagConstraints(0,3,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(lb5, new GridBagConstraints(0,4,1,1,  0.0d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(plomeInput, new GridBagConstraints(1,0,1,1,  0.5d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(workshopNameInput, new GridBagConstraints(1,1,1,1,  0.5d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(workshopAddressInput, new GridBagConstraints(1,2,1,1,  0.5d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(cardNumberInput, new GridBagConstraints(1,3,1,1,  0.5d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(cardHolderInput, new GridBagConstraints(1,4,1,1,  0.5d, 1.0d, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // panel filler
        JPanel panelFill = new JPanel();

        // As on the checklist page, the inner panel has weighty 0 and the filler below it weighty
        // 1, which keeps the form at the top.
        this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
                0, 0));
        this.add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    private void configureFields() {
        // Applies the same preset to all seven fields.
        plomeInput.setMandatoryPreset(true, true);
        workshopNameInput.setMandatoryPreset(true, true);
        workshopExtraInput.setMandatoryPreset(true, true);
        workshopStreetInput.setMandatoryPreset(true, true);
        workshopAddressInput.setMandatoryPreset(true, true);
        cardNumberInput.setMandatoryPreset(true, true);
        cardHolderInput.setMandatoryPreset(true, true);
    }

    /**
     * Copies each property into its field by key; the order of the calls does not matter, since
     * each field is set from its own key.
     */
    public void loadData() {
        plomeInput.setText(printData.getProperty("plome"));
        workshopNameInput.setText(printData.getProperty("workshopName"));
        workshopStreetInput.setText(printData.getProperty("workshopStreet"));
        workshopAddressInput.setText(printData.getProperty("workshopAddress"));
        cardHolderInput.setText(printData.getProperty("cardHolder"));
        cardNumberInput.setText(printData.getProperty("cardNumber"));
    }

    
    /**
     * Writes the same six keys that loadData reads, overwriting earlier values, so a save followed
     * by a load restores the text of those six fields.
     */
    public void saveData() {
        printData.setProperty("plome", plomeInput.getText());
        printData.setProperty("workshopName", workshopNameInput.getText());
        printData.setProperty("workshopStreet", workshopStreetInput.getText());
        printData.setProperty("workshopAddress", workshopAddressInput.getText());
        printData.setProperty("cardHolder", cardHolderInput.getText());
        printData.setProperty("cardNumber", cardNumberInput.getText());
    }
}
