/*
 * Swing form panel for the owner block of a calibration: company, name, address, country, zip,
 * city, phone, fax, email, VAT and number. The detail data lives in ownerData, a set of parallel
 * lists that share a row index. Row i of ownerData[0] holds a company name, and the same row in
 * lists 1 to 10 holds that company's fields. Choosing or typing a company calls loadRecord, which
 * copies the matching row into the fields, while saveOwnerRecord and setCompany write the fields
 * back into the lists. CalibrationSettings decides which rows are laid out, which fields are
 * mandatory and which ones isInvalid checks.
 */
package app.calibration.owner;

import calibration.CalibrationSettings;
import calibration.ReportKey;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import app.autocomplete.AutoCompleteComboBox;
import app.autocomplete.AutoCompleter;
import app.autocomplete.FormPanel;
import app.autocomplete.ListSelector;
import app.autocomplete.RangeTextField;

import app.prideria.TachoDescriptions;

import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own key, action and item listener; buildLayout registers it only on
 * companyField.
 */
public class OwnerPanel extends FormPanel implements KeyListener, ActionListener, ItemListener {

  private static final long serialVersionUID3 = -3335700303181769389L;

  private JLabel addressLabel = new JLabel();

  private JLabel companyLabel = new JLabel();

  private JLabel nameLabel = new JLabel();

  private JLabel zipCityLabel = new JLabel();

  private JLabel phoneLabel = new JLabel();

  private JLabel faxLabel = new JLabel();

  private JLabel emailLabel = new JLabel();
  
  private JLabel vatLabel = new JLabel();
  
  private JLabel numberLabel = new JLabel();

  private ListSelector companyField = new ListSelector();

  private RangeTextField nameField = new RangeTextField();

  private RangeTextField addressField = new RangeTextField();

  private RangeTextField faxField = new RangeTextField();

  private RangeTextField phoneField = new RangeTextField();

  private RangeTextField cityField = new RangeTextField();

  private RangeTextField zipField = new RangeTextField();
  
  private AutoCompleteComboBox countryField = new AutoCompleteComboBox(TachoDescriptions.NATIONS);
  
  private RangeTextField emailField = new RangeTextField();
  
  private RangeTextField vatField = new RangeTextField();
  
  private RangeTextField numberField = new RangeTextField();

  /**
   * Parallel lists by column: 0 company, 1 name, 2 address, 3 country, 4 zip, 5 city, 6 phone, 7
   * email, 8 fax, 9 number, 10 VAT. Email, fax, number and VAT are stored in that order, not in
   * the on-screen order. Code here reads indexes 0 to 10, so the array needs at least eleven
   * lists. The constructor stores the caller's array itself, so the caller sees every change made
   * to it.
   */
  private ArrayList[] ownerData;

  /**
   * Built in buildLayout with a placeholder title, which applyTranslations then replaces.
   */
  private TitledBorder ownerBorder;

  /**
   * Order matters here. ownerData must be set before buildLayout, which hands ownerData[0] to the
   * company selector. buildLayout must run before applyTranslations, which sets the title of the
   * ownerBorder that buildLayout creates.
   */
  public OwnerPanel(final ResourceTranslator translation, ArrayList[] preSetOwner, boolean isAnalog) {
    super(translation, isAnalog);
    ownerData = preSetOwner;
    buildLayout();
    applyTranslations();
  }

  /**
   * Writes the form into ownerData and returns that same array. The trimmed company text is
   * matched with equals, so the match is case-sensitive, and only the first matching row is
   * overwritten. With no match and non-empty text, one value is appended to every list so their
   * lengths stay equal. Example: companies ["A", "B"] with text "B" overwrite row 1, while text
   * "C" grows each list to three entries. Blank text with no match saves nothing.
   */
  public ArrayList[] saveOwnerRecord() {
    String text = companyField.getSelectedValue().trim();
    boolean contains = false;
    for (int i = 0; i < ownerData[0].size(); i++) {
      if (((String) ownerData[0].get(i)).equals(text)) {
        contains = true;
        ownerData[1].set(i, nameField.getText().trim());
        ownerData[2].set(i, addressField.getText().trim());
        // Country comes from the combo's selected item and is not trimmed, unlike the text fields.
        ownerData[3].set(i, (String) countryField.getSelectedItem());
        ownerData[4].set(i, zipField.getText().trim());
        ownerData[5].set(i, cityField.getText().trim());
        ownerData[6].set(i, phoneField.getText().trim());
        ownerData[7].set(i, emailField.getText().trim());
        ownerData[8].set(i, faxField.getText().trim());
        ownerData[9].set(i, numberField.getText().trim());
        ownerData[10].set(i, vatField.getText().trim());
        break;
      }
    }
    // Appending happens only when the loop found no row, so an existing company never gets a
    // second row from this method.
    if (!contains && !text.isEmpty()) {
      ownerData[0].add(text);
      ownerData[1].add(nameField.getText().trim());
      ownerData[2].add(addressField.getText().trim());
      ownerData[3].add((String) countryField.getSelectedItem());
      ownerData[4].add(zipField.getText().trim());
      ownerData[5].add(cityField.getText().trim());
      ownerData[6].add(phoneField.getText().trim());
      ownerData[7].add(emailField.getText().trim());
      ownerData[8].add(faxField.getText().trim());
      ownerData[9].add(numberField.getText().trim());
      ownerData[10].add(vatField.getText().trim());
    }
    return ownerData;
  }
  
  public String getCountry(){
    return (String) countryField.getSelectedItem();
  }
  
  public void setCountry(final String ownerCountry){
    countryField.setSelectedItem(ownerCountry);
  }

  public String getCompany() {
    return companyField.getSelectedValue();
  }

  /**
   * For a non-empty company not yet in ownerData[0], a new row is appended from the fields'
   * current contents, and the name is added to the selector's values. The company is then selected
   * in either case. If ownerData[0] is null, nothing happens at all.
   */
  public void setCompany(final String ownerCompany) {
    if (ownerData[0] != null) {
      if (!ownerData[0].contains(ownerCompany) && !ownerCompany.isEmpty()) {
        ownerData[0].add(ownerCompany.trim());
        ownerData[1].add(nameField.getText().trim());
        ownerData[2].add(addressField.getText().trim());
        ownerData[3].add((String) countryField.getSelectedItem());
        ownerData[4].add(zipField.getText().trim());
        ownerData[5].add(cityField.getText().trim());
        ownerData[6].add(phoneField.getText().trim());
        ownerData[7].add(emailField.getText().trim());
        ownerData[8].add(faxField.getText().trim());
        ownerData[9].add(numberField.getText().trim());
        ownerData[10].add(vatField.getText().trim());
        companyField.addValue(ownerCompany);
      }
      companyField.setSelectedItem(ownerCompany);
    }
  }

  public String getAddress() {
    return addressField.getText();
  }

  public void setAddress(final String address) {
    addressField.setText(address);
  }

  public String getFax() {
    return faxField.getText();
  }

  public void setFax(final String fax) {
    faxField.setText(fax);
  }

  public String getPhone() {
    return phoneField.getText();
  }

  public void setPhone(final String phone) {
    phoneField.setText(phone);
  }

  public String getVat() {
    return vatField.getText();
  }

  public void setVat(final String vat) {
    vatField.setText(vat);
  }

  public String getOwnerName() {
    return nameField.getText();
  }

  public void setOwnerName(final String name) {
    nameField.setText(name);
  }

  public String getCity() {
    return cityField.getText();
  }

  public void setCity(final String ort) {
    cityField.setText(ort);
  }

  public String getZip() {
    return zipField.getText();
  }

  public void setZip(final String plz) {
    zipField.setText(plz);
  }

  public String getEmail() {
    return emailField.getText();
  }

  public void setEmail(final String ownerEmail) {
    emailField.setText(ownerEmail);
  }

  public String getNumber() {
    return numberField.getText();
  }

  public void setNumber(final String ownerNumber) {
    numberField.setText(ownerNumber);
  }

  /**
   * Labels and the border title are looked up through the bundle from
   * WorkshopReportBundle.withoutPrefix(). ownerBorder must already exist, so this runs after
   * buildLayout.
   */
  private void applyTranslations() {
    ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
    ownerBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_CUSTOMER"));
    companyLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_COMPANY"));
    nameLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_NAME"));
    addressLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_ADRESS"));
    zipCityLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_ZIPCITY"));
    phoneLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_CUSTOMER_PHONE"));
    faxLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_CUSTOMER_FAX"));
    vatLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_CUSTOMER_VAT"));
    emailLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_CUSTOMER_EMAIL"));
    numberLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_OWNER_NUMBER"));
  }


  /**
   * Wires the company selector and sets every field's mandatory flag from CalibrationSettings. It
   * then places the owner panel at row 0 when PANEL_OWNER is visible, and always places a filler
   * at row 1.
   */
  private void buildLayout() {
    final Insets insets = new Insets(2, 4, 2, 4);
    ownerBorder = new TitledBorder("MOD_CAL_TITLE_CUSTOMER");

    setLayout(new GridBagLayout());
    this.setOpaque(true);

    companyField.addActionListener(this);
    companyField.addItemListener(this);
    companyField.addKeyListener(this);
    // The selector's completion list is ownerData[0] itself, so companies added to that list are
    // offered for completion.
    companyField.setCompletionList(ownerData[0]);

    new AutoCompleter(companyField, 50);
    companyField.addKeyListener(this);

    companyField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_COMPANY), false);
    nameField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_NAME), false);
    addressField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_ADDRESS), false);
    zipField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_ZIP), false);
    cityField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_CITY), false);
    phoneField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_PHONE), false);
    faxField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_FAX), false);
    emailField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_EMAIL), false);
    vatField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_VAT), false);
    numberField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_NUMBER), false);
    countryField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.OWNER_COUNTRY), false);

    // Each text field gets its own LengthLimitedDocument with the limit given here. The company
    // selector and the country combo get none.
    nameField.setDocument(new LengthLimitedDocument(40));
    addressField.setDocument(new LengthLimitedDocument(50));
    zipField.setDocument(new LengthLimitedDocument(10));
    cityField.setDocument(new LengthLimitedDocument(50));
    phoneField.setDocument(new LengthLimitedDocument(25));
    faxField.setDocument(new LengthLimitedDocument(25));
    emailField.setDocument(new LengthLimitedDocument(60));
    vatField.setDocument(new LengthLimitedDocument(15));
    numberField.setDocument(new LengthLimitedDocument(15));
    
    JPanel panelFill = new JPanel();
    panelFill.setOpaque(true);

    if (CalibrationSettings.isVisible(ReportKey.PANEL_OWNER)) {
      add(createOwnerPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }
    // The filler has weighty 1.0 and the owner panel has 0.0, so all spare height goes to the
    // filler and the owner block stays at the top.
    add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
        0, 0));
  }

  /**
   * Builds the bordered grid. Labels go in column 0, and most fields span columns 1 to 3. rowCount
   * grows only for visible rows, so hidden rows leave no empty gaps.
   */
  private JPanel createOwnerPanel() {
    final Insets insets = new Insets(2, 4, 2, 4);
    final JPanel pnlOwner = new JPanel(new GridBagLayout());
    pnlOwner.setBorder(ownerBorder);
    pnlOwner.setOpaque(true);
    int rowCount = 0;

    if (CalibrationSettings.isVisible(ReportKey.OWNER_COMPANY)) {
      pnlOwner.add(companyLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      pnlOwner.add(companyField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
      rowCount++;
    }

    if (CalibrationSettings.isVisible(ReportKey.OWNER_NAME)) {
      pnlOwner.add(nameLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      pnlOwner.add(nameField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
      rowCount++;
    }

    if (CalibrationSettings.isVisible(ReportKey.OWNER_ADDRESS)) {
      pnlOwner.add(addressLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      pnlOwner.add(addressField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
      rowCount++;
    }

    // The zip/city row, with its label, is laid out when any of country, zip or city is visible. A
    // hidden member just leaves its column empty.
    if (CalibrationSettings.isVisible(ReportKey.OWNER_ZIP) || CalibrationSettings.isVisible(ReportKey.OWNER_CITY)|| CalibrationSettings.isVisible(ReportKey.OWNER_COUNTRY)) {
      pnlOwner.add(zipCityLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      if (CalibrationSettings.isVisible(ReportKey.OWNER_COUNTRY)){
        // Spare width on this row is split by weightx 0.1, 0.2 and 0.7 for country, zip and city.
        // Example: 100 extra pixels give 10 to country, 20 to zip and 70 to city.
        pnlOwner.add(countryField, new GridBagConstraints(1, rowCount, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_ZIP)){
        pnlOwner.add(zipField, new GridBagConstraints(2, rowCount, 1, 1, 0.2, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_CITY)){
        pnlOwner.add(cityField, new GridBagConstraints(3, rowCount, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
      }
      rowCount++;
    }

    if (CalibrationSettings.isVisible(ReportKey.OWNER_PHONE)) {
      pnlOwner.add(phoneLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      pnlOwner.add(phoneField, new GridBagConstraints(1, rowCount, 3, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
      rowCount++;
    }

    if (CalibrationSettings.isVisible(ReportKey.OWNER_FAX)) {
      pnlOwner.add(faxLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      pnlOwner.add(faxField, new GridBagConstraints(1, rowCount, 3, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
      rowCount++;
    }

    if (CalibrationSettings.isVisible(ReportKey.OWNER_EMAIL)) {
      pnlOwner.add(emailLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      pnlOwner.add(emailField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
      rowCount++;
    }

    if (CalibrationSettings.isVisible(ReportKey.OWNER_VAT)) {
      pnlOwner.add(vatLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      pnlOwner.add(vatField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
      rowCount++;
    }

    if (CalibrationSettings.isVisible(ReportKey.OWNER_NUMBER)) {
      pnlOwner.add(numberLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, insets, 0, 0));
      pnlOwner.add(numberField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, insets, 0, 0));
      rowCount++;
    }
    return pnlOwner;
  }

  /**
   * Fills the form from the first company whose stored name equals the text, as saveOwnerRecord
   * matches it. The match is case-sensitive and takes the earliest row. Null, empty or blank
   * text, or no match at all, clears every field, country included. Sources other than
   * companyField are ignored.
   */
  private void loadRecord(Object source, final String text) {
    boolean contains = false;

    if (source.equals(companyField)) {
      for (int i = 0; i < ownerData[0].size(); i++) {
          // The blank check sits inside the loop. An empty ownerData[0] never enters the loop and
          // falls through to the clearing below.
          if (text != null && text.trim().length() > 0 && ((String) ownerData[0].get(i)).equals(text)) {
          nameField.setText((String) ownerData[1].get(i));
          addressField.setText((String) ownerData[2].get(i));
          // Country is written as text into the combo rather than through setSelectedItem.
          countryField.setText((String) ownerData[3].get(i));
          zipField.setText((String) ownerData[4].get(i));
          cityField.setText((String) ownerData[5].get(i));
          phoneField.setText((String) ownerData[6].get(i));
          emailField.setText((String) ownerData[7].get(i));
          faxField.setText((String) ownerData[8].get(i));
          numberField.setText((String) ownerData[9].get(i));
          vatField.setText((String) ownerData[10].get(i));
          contains = true;
          break;
        }
      }
      // Any failed lookup resets all ten detail fields, so typing an unknown name wipes what the
      // form showed before.
      if (!contains) {
        nameField.setText("");
        addressField.setText("");
        zipField.setText("");
        cityField.setText("");
        countryField.setText("");
        phoneField.setText("");
        emailField.setText("");
        faxField.setText("");
        numberField.setText("");
        vatField.setText("");
      }

      return;
    }

  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  @Override
  public void keyPressed(KeyEvent e) {

  }

  @Override
  public void keyReleased(KeyEvent e) {
    // Only events from the combo's editor component count. Every key release reloads from the
    // trimmed text, so the form follows each keystroke.
    if (e.getSource().equals((companyField.getEditor().getEditorComponent()))) {
      final String text = companyField.getSelectedValue().trim();
      loadRecord(companyField, text);
    }
  }

  @Override
  public boolean isInvalid() {
    // Returns true when any visible, mandatory field is empty, and always false when PANEL_OWNER
    // is hidden. The non-short-circuit | makes every visible field's isRequiredEmpty run, rather
    // than stopping at the first true.
    boolean retVal = false;
    if (CalibrationSettings.isVisible(ReportKey.PANEL_OWNER)) {
      if (CalibrationSettings.isVisible(ReportKey.OWNER_COMPANY)){
        retVal = retVal | companyField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_NAME)){
        retVal = retVal | nameField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_ADDRESS)){
        retVal = retVal | addressField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_ZIP)){
        retVal = retVal | zipField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_CITY)){
        retVal = retVal | cityField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_COUNTRY)){
        retVal = retVal | countryField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_PHONE)){
        retVal = retVal | phoneField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_FAX)){
        retVal = retVal | faxField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_EMAIL)){
        retVal = retVal | emailField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_VAT)){
        retVal = retVal | vatField.isRequiredEmpty();
      }
      if (CalibrationSettings.isVisible(ReportKey.OWNER_NUMBER)){
        retVal = retVal | numberField.isRequiredEmpty();
      }
    }
    return retVal;
  }

  @Override
  public String getValueAsString() {
    // Always yields the string "true".
    return new Boolean(true).toString();
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // Fires on selection changes in the company selector and reloads the form from the trimmed
    // selected value.
    if (e.getSource().equals(companyField)) {
      final String text = companyField.getSelectedValue().trim();
      loadRecord(companyField, text);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The source is cast to ListSelector, and only companyField registers this listener. For a
    // stored company, indexOf gives its first row, and that row's entries are removed from lists 1
    // to 10. The form is cleared when the source is companyField.
    final String text = ((ListSelector) e.getSource()).getSelectedValue();
    if (ownerData != null && ownerData[0].contains(text)) {
      int index = ownerData[0].indexOf(text);
      ownerData[1].remove(index);
      ownerData[2].remove(index);
      ownerData[3].remove(index);
      ownerData[4].remove(index);
      ownerData[5].remove(index);
      ownerData[6].remove(index);
      ownerData[7].remove(index);
      ownerData[8].remove(index);
      ownerData[9].remove(index);
      ownerData[10].remove(index);
      
      // Clears the same ten fields that loadRecord clears for a failed lookup.
      if (e.getSource().equals(companyField)) {
        nameField.setText("");
        addressField.setText("");
        zipField.setText("");
        cityField.setText("");
        countryField.setText("");
        phoneField.setText("");
        emailField.setText("");
        faxField.setText("");
        numberField.setText("");
        vatField.setText("");
      }
    }
  }

}
