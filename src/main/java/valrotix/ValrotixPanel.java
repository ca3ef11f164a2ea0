/*
 * Builds a Swing form for a unit's details: brand, model type, serial/application number,
 * manufacturing date, cab location, approval number and a plaque-visible check box, with a getter
 * and setter for each input. The constructor keeps the caller's list of model types and hands it
 * to the auto-completing selector. It then lays out label/input rows and finally fills in the
 * translated label texts. The model list is shared and grows: setting a model, or reading the list
 * back while an unknown model is selected, appends that model to the caller's own list.
 */
package valrotix;

import app.autocomplete.AutoCompleter;
import app.autocomplete.FormPanel;
import app.autocomplete.ListSelector;
import app.autocomplete.RangeTextField;
import translation.ResourceTranslator;
import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form for the valrotix data. The model is chosen through an auto-completing selector that can
 * grow with new types.
 */
public class ValrotixPanel extends FormPanel {

	private static final long serialVersionUID10 = -3335700303181769389L;

	private JCheckBox chkPlaqueVisible = new JCheckBox();

	private JLabel lblPlaqueVisible = new JLabel();

	private JLabel lblApprovalNo = new JLabel();
	private JLabel lblLocationCab = new JLabel();
	private JLabel lblManufacturer = new JLabel();
	private JLabel lblManufacturingDate = new JLabel();
	private JLabel lblModel = new JLabel();
	private JLabel lblSerialNo = new JLabel();
	/**
	 * Model types offered for completion. This is the very list object the constructor received,
	 * not a copy, so entries appended by setTachoType or getTachoTypes also appear in the caller's
	 * list.
	 */
	ArrayList tachoTypes;

	private RangeTextField fieldApprovalNo = new RangeTextField();
	private RangeTextField fieldLocation = new RangeTextField();
	private RangeTextField fieldBrand = new RangeTextField();
	private RangeTextField fieldManufacturingDate = new RangeTextField();
	/**
	 * Model selector; initLayout gives it tachoTypes as its completion list and attaches an
	 * AutoCompleter to its editor text field.
	 */
	private ListSelector comboTachoType = new ListSelector();
	private RangeTextField fieldApplicationNo = new RangeTextField();

	/**
	 * Creates the valrotix form with the given preset tacho types
	 * 
	 * @param translation
	 */
	public ValrotixPanel(ResourceTranslator translation, ArrayList preSetTachoTyp) {
		super(translation);
		// Must be assigned before initLayout runs, because initLayout passes this list to the
		// selector as its completion list.
		tachoTypes = preSetTachoTyp;
		initLayout();
		// setLabelTexts only sets label texts, so it can also be called again later to re-read
		// them from the translator.
		setLabelTexts();
	}

	/**
	 * Returns the shared list after appending the selector's current value when it is not already
	 * present, so a model typed by the user is kept for later completion. For example, [A, B] with
	 * C selected becomes [A, B, C], while selecting A leaves it unchanged. Unlike setTachoType,
	 * this does not add the value to the selector's own items.
	 */
	public ArrayList getTachoTypes() {
		if (!tachoTypes.contains(comboTachoType.getSelectedValue())) {
			tachoTypes.add(comboTachoType.getSelectedValue());
		}
		return tachoTypes;
	}

	public String getApprovalNo() {
		return fieldApprovalNo.getText();
	}

	public String getLocationCab() {
		return fieldLocation.getText();
	}

	public String getBrand() {
		return fieldBrand.getText();
	}

	public String getManufacturingDate() {
		return fieldManufacturingDate.getText();
	}

	public String getTachoType() {
		// An absent selection is turned into the empty string, so callers receive a non-null text.
		String text = comboTachoType.getSelectedValue();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public String getApplicationNo() {
		return fieldApplicationNo.getText();
	}

	public void setLabelTexts() {

		// Each label text comes from its translation key; the plaque check box has no text of its
		// own, and its caption is lblPlaqueVisible.
		lblManufacturer.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_MANUFACTURER"));
		lblModel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_MODEL"));
		lblSerialNo.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_SN_NUMBER"));
		lblManufacturingDate.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_MANUFACTURING_DATE"));
		lblLocationCab.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_LOCATION_CAB"));
		lblApprovalNo.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_APPROVAL_NO"));
		lblPlaqueVisible.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_PLAQUE_VISIBLE"));

	}

	public boolean isPlaqueVisible() {
		return chkPlaqueVisible.isSelected();
	}

	public void setPlaqueVisible(boolean isPlaqueVisible) {
		this.chkPlaqueVisible.setSelected(isPlaqueVisible);
	}

	public void setApprovalNo(String approvalNo) {
		this.fieldApprovalNo.setText(approvalNo);
	}

	public void setLocationCab(String location) {
		this.fieldLocation.setText(location);
	}

	public void setBrand(String brand) {
		this.fieldBrand.setText(brand);
	}

	public void setManufacturingDate(String tachoManufacturingDate) {
		this.fieldManufacturingDate.setText(tachoManufacturingDate);
	}

	/**
	 * Adds an unknown, non-empty model both to the shared list and to the selector's items before
	 * selecting it, so the selection has a matching entry. An empty string is selected without
	 * being added, and without a type list the call does nothing. Example: list [A] and
	 * setTachoType("B") gives [A, B] with B selected.
	 */
	public void setTachoType(String tachoType) {
		if (tachoTypes != null) {
			if (!tachoTypes.contains(tachoType)) {
				if (!tachoType.isEmpty()) {
					tachoTypes.add(tachoType);
					comboTachoType.addValue(tachoType);
				}
			}
			comboTachoType.setSelectedItem(tachoType);
		}
	}

	public void setApplicationNo(String appNummer) {
		this.fieldApplicationNo.setText(appNummer);
	}

	private void initLayout() {
		setLayout(new GridBagLayout());
		setOpaque(true);

		// The selector completes from the same list that setTachoType and getTachoTypes later
		// grow.
		comboTachoType.setCompletionList(tachoTypes);

		// attaches auto-completion to the selector's editor field
		new AutoCompleter(comboTachoType.getTextField(), 25);

		// All valrotix inputs are mandatory, with the second preset flag false.
		fieldBrand.setMandatoryPreset(true,false);
		comboTachoType.setMandatoryPreset(true,false);
		fieldApplicationNo.setMandatoryPreset(true,false);
		fieldManufacturingDate.setMandatoryPreset(true,false);
		fieldLocation.setMandatoryPreset(true,false);
		fieldApprovalNo.setMandatoryPreset(true,false);

		// Sizes are 50 for brand, 20 for application number, 15 for manufacturing date and 35 each
		// for location and approval number; the model selector gets none. setDocument replaces a
		// field's document, so this happens in the constructor before any setter fills the fields.
		fieldBrand.setDocument(new LengthLimitedDocument(50));
		fieldApplicationNo.setDocument(new LengthLimitedDocument(20));
		fieldManufacturingDate.setDocument(new LengthLimitedDocument(15));
		fieldLocation.setDocument(new LengthLimitedDocument(35));
		fieldApprovalNo.setDocument(new LengthLimitedDocument(35));
		Insets insets = new Insets(2, 4, 2, 4);
		// With weightx 1.0 and weighty 0.0, the built form widens with the panel but keeps its
		// preferred height.
		add(buildValrotixPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		JPanel panelFill = new JPanel();
		panelFill.setOpaque(true);
		add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}

	/**
	 * Places one label in column 0 and its input in column 1 for each row, with rowCount counting
	 * rows from 0. The seven rows are manufacturer/brand, model/selector, serial
	 * number/application-number field, manufacturing date, cab location, approval number and
	 * plaque visible.
	 */
	private JPanel buildValrotixPanel() {

		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlValrotix = new JPanel(new GridBagLayout());
		pnlValrotix.setOpaque(true);

		int rowCount = 0;

		pnlValrotix.add(lblManufacturer, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		// Only the brand and model rows give column 1 a weightx of 1.0; that makes column 1 absorb
		// extra width, while the labels in column 0 keep their preferred width.
		pnlValrotix.add(fieldBrand, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlValrotix.add(lblModel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, insets, 0, 0));
		pnlValrotix.add(comboTachoType, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlValrotix.add(lblSerialNo, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, insets, 0, 0));
		// The serial-number label is paired with fieldApplicationNo, so getApplicationNo returns
		// what the user enters in this row.
		pnlValrotix.add(fieldApplicationNo, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlValrotix.add(lblManufacturingDate, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		pnlValrotix.add(fieldManufacturingDate, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlValrotix.add(lblLocationCab, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		pnlValrotix.add(fieldLocation, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlValrotix.add(lblApprovalNo, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		pnlValrotix.add(fieldApprovalNo, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlValrotix.add(lblPlaqueVisible, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		pnlValrotix.add(chkPlaqueVisible, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;

		return pnlValrotix;

	}

}
