/*
 * Collects vehicle and company details in a form. The vehicle rows are VRN, VIN, manufacturer and
 * vehicle type; company name, address and company card details appear only when the constructor
 * flags allow. Three caller-supplied lists serve two roles: they are the completion lists of the
 * three selectors, and they grow as values are set or read back. initLayout sets up the VIN input
 * mask, autocompletion, mandatory presets and length limits, then buildVehiclePanel places the
 * rows. Text getters turn a null selection into the empty string. The list-backed setters add a
 * new non-empty value to both list and selector before selecting it.
 */
package app.melrozo;

import app.autocomplete.AutoCompleter;
import app.autocomplete.FormPanel;
import app.autocomplete.ListSelector;
import app.autocomplete.RangeTextField;
import translation.ResourceTranslator;
import ui.LengthLimitedDocument;

import com.jidesoft.swing.SelectAllUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * company and vehicle frame
 */
public class MelroZoPanel extends FormPanel {

	private static final long serialVersionUID8 = -3335700303181769389L;
    JLabel addressLabel = new JLabel();
    JLabel compCardDetailsLabel = new JLabel();
    JLabel companyNameLabel = new JLabel();
    JLabel vehicleManufacturerLabel = new JLabel();
    JLabel vehicleTypeLabel = new JLabel();
    JLabel vinLabel = new JLabel();
    JLabel vrnLabel = new JLabel();
    JLabel moreCompanySelectedLabel = new JLabel();

    /**
     * These are the caller's lists themselves, not copies; the add and set methods and the list
     * getters append to them.
     */
    ArrayList addresses;
    ArrayList manufacturers;
    ArrayList vehicleTypes;
    RangeTextField compCardDetails = new RangeTextField();
    RangeTextField companyName = new RangeTextField();
    ListSelector addressSelector = new ListSelector();
    ListSelector manufacturerSelector = new ListSelector();
    ListSelector vehicleTypeSelector = new ListSelector();
    RangeTextField vin = new RangeTextField();
    RangeTextField vrn = new RangeTextField();
    /**
     * Together these two flags decide in buildVehiclePanel whether the company rows appear.
     * requestCompanyInformations also sets the second preset flag on the company fields.
     */
    private boolean moreCompanyLocksSelected;
    private boolean	requestCompanyInformations;

    /**
     * The lists and flags must be assigned before initLayout, which reads all of them.
     */
    public MelroZoPanel(ResourceTranslator translation, ArrayList preSetAddress, ArrayList preSetFzHersteller,
                               ArrayList preSetFzTyp, boolean moreCompanyLocksSelected, boolean CertificateDownload, boolean requestCompanyInformations) {
        super(translation, CertificateDownload);
        addresses = preSetAddress;
        manufacturers = preSetFzHersteller;
        vehicleTypes = preSetFzTyp;
        this.moreCompanyLocksSelected = moreCompanyLocksSelected;
        this.requestCompanyInformations = requestCompanyInformations;
        initLayout();
        translateLabels();
    }
    /**
     * get the selected address
     */
    public String getAddressText() {
        // A null selection becomes the empty string, as in the other text getters.
        String text =  addressSelector.getSelectedValue();
        if (text == null){
            text = "";
        }
        return text;
    }
    /**
     * get the selected Company details
     */
    public String getCompCardDetails() {
        return compCardDetails.getText();
    }
    /**
     * get the Company Name
     */
    public String getCompanyName() {
        return companyName.getText();
    }
    /**
     * get the company addresses
     * @return ArrayList
     */
    public ArrayList getAddresses() {
        // The selected address is appended if it is new, so a hand-typed address reaches the
        // caller's list; repeat calls add nothing more.
        if (!addresses.contains(addressSelector.getSelectedValue())) {
            addresses.add(addressSelector.getSelectedValue());
        }
        return addresses;
    }
    /**
     * get the vehicle manufacturers
     */
    public ArrayList getManufacturers() {
        // Same pattern as getAddresses, applied to the manufacturer selector and its list.
        if (!manufacturers.contains(manufacturerSelector.getSelectedValue())) {
            manufacturers.add(manufacturerSelector.getSelectedValue());
        }
        return manufacturers;
    }
    /**
     * get the vehicle type
     * @return ArrayList
     */
    public ArrayList getVehicleTypes() {
        // Same pattern again for vehicle types.
        if (!vehicleTypes.contains(vehicleTypeSelector.getSelectedValue())) {
            vehicleTypes.add(vehicleTypeSelector.getSelectedValue());
        }
        return vehicleTypes;
    }
    /**
     * get the manufacturer of the vehicle
     * 
     */
    public String getManufacturerText() {
        String text =  manufacturerSelector.getSelectedValue();
        if (text == null){
            text = "";
        }
        return text;
    }
    /**
     * get the vehicle type input by the user
     * 
     */
    public String getVehicleTypeText() {
        String text =  vehicleTypeSelector.getSelectedValue();
        if (text == null){
            text = "";
        }
        return text;
    }
    /**
     * get the VIN
     * 
     */
    public String getVin() {
        return vin.getText();
    }
    /**
     * get the VRN
     * 
     */
    public String getVrn() {
        return vrn.getText();
    }

    /**
     * This method translates all control labels
     */
    private void translateLabels() {
    	 // Called once, from the constructor, after the layout is built.
    	 companyNameLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_COMP_NAME"));

         addressLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_COMP_ADDRESS"));

         vinLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_VIN"));

         vrnLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_VRN"));

         vehicleManufacturerLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_VEHICLE_MANUFACTURER"));

         vehicleTypeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_VEHICLE_TYPE"));

         compCardDetailsLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_COMP_CARD_DETAILS"));

         moreCompanySelectedLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_MORE_COMPANY_SELECTED"));

        
    }
    /**
     * add a new address to the frame
     */
    public void addAddress(String address) {
        // With a null list the call does nothing. An empty or duplicate address is not added, but
        // it is still selected. For example, addAddress("A") on a list that already holds "A" only
        // selects it.
        if (addresses != null) {
            if (!addresses.contains(address) && !address.isEmpty()) {
                addresses.add(address);
                addressSelector.addValue(address);
            }
            addressSelector.setSelectedItem(address);
        }
    }
    /**
     * setCompCardDetails 
     */
    public void setCompCardDetails(String compCardDetails) {
        this.compCardDetails.setText(compCardDetails);
    }
    /**
     * set company name to frame
     * @param name String
     */
    public void setCompanyName(String name) {
        companyName.setText(name);
    }
    /**
     * add vihicle manufacturer to the combobox
     * @param vehicleManufacturer String
     */
    public void setVehicleManufacturer(String vehicleManufacturer) {
    	// Despite the setter name, this follows the addAddress pattern: a new non-empty
    	// manufacturer is added to both list and selector, then selected.
    	if (manufacturers != null) {
    		if (!manufacturers.contains(vehicleManufacturer) && !vehicleManufacturer.isEmpty()) {
    			manufacturers.add(vehicleManufacturer);
    			manufacturerSelector.addValue(vehicleManufacturer);
    		}
    		manufacturerSelector.setSelectedItem(vehicleManufacturer);
    	}
    }
    /*
    * set the vehicle type
    */
    public void setVehicleType(String vehicleType) {
    	// Same add-then-select pattern for the vehicle type; a null list makes it a no-op.
    	if (vehicleTypes != null) {
    		if (!vehicleTypes.contains(vehicleType) && !vehicleType.isEmpty()) {
    			vehicleTypes.add(vehicleType);
    			vehicleTypeSelector.addValue(vehicleType);
    		}
    		vehicleTypeSelector.setSelectedItem(vehicleType);
    	} 	
    }

    /**
     * setVIN
     */
    public void setVin(String vin) {
        this.vin.setText(vin);
    }

    /**
     * setVRN
     */
    public void setVrn(String vrn) {
        this.vrn.setText(vrn);
    }

    /**
     * This method initializes this jPanel.
     */
    private void initLayout() {
        setLayout(new GridBagLayout());
        setOpaque(true);

        DecimalFormat decimalFormatEightDigits = new DecimalFormat("#######0");
        decimalFormatEightDigits.setMaximumIntegerDigits(8);
        DecimalFormat decimalFormatThreeDigits = new DecimalFormat("##0");
        decimalFormatThreeDigits.setMaximumIntegerDigits(3);
        NumberFormatter nfOdometer = new NumberFormatter();
        nfOdometer.setAllowsInvalid(false);

        nfOdometer.setAllowsInvalid(false);
        try {
            // The mask accepts one character per asterisk. setValidCharacters narrows each
            // position to digits, ASCII letters, hyphen and space.
            MaskFormatter maskFormatter = new MaskFormatter("*****************");
            // allow characters 0..9 a..z A..Z, '-' and space
            maskFormatter.setValidCharacters("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ- ");
            // The field from the initializer is replaced before any presets are applied or it is
            // added to the panel, so this must happen before both. If the mask fails to parse, the
            // default field stays.
            vin = new RangeTextField(maskFormatter);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Installs select-all-on-focus behaviour on the address selector, so typing replaces the
        // whole entry.
        SelectAllUtils.install(addressSelector);
        // Each selector suggests from the caller's list, through an autocompleter on its text
        // field.
        addressSelector.setCompletionList(addresses);
        AutoCompleter autoCompleter = new AutoCompleter(addressSelector.getTextField(), 35);
        manufacturerSelector.setCompletionList(manufacturers);
        autoCompleter = new AutoCompleter(manufacturerSelector.getTextField(), 30);
        vehicleTypeSelector.setCompletionList(vehicleTypes);
        autoCompleter = new AutoCompleter(vehicleTypeSelector.getTextField(), 25);

        // analog is inherited from FormPanel. VRN and VIN get its negation as their second preset
        // flag, and the company fields get the negation of requestCompanyInformations. Company
        // card details is the only field whose first flag is false.
        boolean preset = !analog;
        companyName.setMandatoryPreset(true, !requestCompanyInformations);
        addressSelector.setMandatoryPreset(true, !requestCompanyInformations);
        compCardDetails.setMandatoryPreset(false, !requestCompanyInformations);
        manufacturerSelector.setMandatoryPreset(true,false);
        vehicleTypeSelector.setMandatoryPreset(true,false);
        vrn.setMandatoryPreset(true,preset);
        vin.setMandatoryPreset(true,preset);
        // setDocument replaces each field's text model, so these limits (35, 20 and 13 characters)
        // hold for all later input, including the setters. VIN has no such document; its mask
        // bounds its length.
        companyName.setDocument(new LengthLimitedDocument(35));
        compCardDetails.setDocument(new LengthLimitedDocument(20));
        vrn.setDocument(new LengthLimitedDocument(13));
        // create insets for varios locations
        Insets insets = new Insets(2, 4, 2, 4);
        // add panels to the main panel
        add(buildVehiclePanel(), new GridBagConstraints(0, 0, 1, 1, 1d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        JPanel panelFill = new JPanel();
        panelFill.setOpaque(true);
        // The filler sits in the row below the form with weighty 1 and fill BOTH, taking the
        // leftover height so the form stays at the top.
        add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1d, 1d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    private JPanel buildVehiclePanel() {
        // create InputPanel
        Insets insets = new Insets(2, 4, 2, 4);
        // Labels go in column 0 with no weight. Inputs go in column 1 with weightx 1, so the
        // inputs take extra width.
        JPanel pnlFahrzeug = new JPanel(new GridBagLayout());

        pnlFahrzeug.setOpaque(true);
        // label & text component fahrzeug kennzeichen
        int rowCount = 0; // line counter for alignment
        pnlFahrzeug.add(vrnLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlFahrzeug.add(vrn, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++; //2
        // label & text component vin
        pnlFahrzeug.add(vinLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlFahrzeug.add(vin, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++; //3

        // label & text component manufacturer
        pnlFahrzeug.add(vehicleManufacturerLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlFahrzeug.add(manufacturerSelector, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        // label & text component vehicle type
        pnlFahrzeug.add(vehicleTypeLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlFahrzeug.add(vehicleTypeSelector, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++; //4  5

        // When more company locks are selected, the notice label is added to the outer panel, not
        // pnlFahrzeug, using the inner row counter as its grid row.
        if (moreCompanyLocksSelected) {
            // label & text component moreCompanySelected
            this.add(moreCompanySelectedLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        }

        // The company rows appear unless more company locks are selected without a request for
        // company information. For example, true and false hides them, while true and true shows
        // them. When hidden, the fields still exist and their getters return whatever text they
        // hold.
        if (!moreCompanyLocksSelected || requestCompanyInformations) {
            rowCount++; //6
            // label & text component company name
            pnlFahrzeug.add(companyNameLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            pnlFahrzeug.add(companyName, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            rowCount++; //7
            // label & text component company adress
            pnlFahrzeug.add(addressLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            pnlFahrzeug.add(addressSelector, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            rowCount++; //8
            // label & text component company card details
            pnlFahrzeug.add(compCardDetailsLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            pnlFahrzeug.add(compCardDetails, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
         }
        // The returned panel contains only the rows chosen above; initLayout places it at row 0 of
        // the outer grid.
        return pnlFahrzeug;
    }
}
