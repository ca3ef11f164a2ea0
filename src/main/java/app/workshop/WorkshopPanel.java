/*
 * Builds a Swing form for workshop details (plomb number, approval and qualification numbers,
 * name, address, phone, fax, email) and technician details (name, authorisation number, card
 * number), and reads and writes their values for a calibration wizard. The constructor stores
 * three caller-supplied lists of earlier technician entries, then initLayout creates the borders,
 * fields, completion lists and mandatory flags and adds only the sections and rows that
 * CalibrationSettings marks visible, and only then does applyTranslations fill in the border and
 * label texts. The technician setters and the getPreSet getters add new values to those same list
 * objects in place, so the caller's lists grow as the panel is used. isInvalid checks the
 * mandatory state of visible fields only.
 */
package app.workshop;

import calibration.CalibrationSettings;

import translation.WorkshopReportBundle;

import app.autocomplete.RangeTextField;
import app.autocomplete.AutoCompleter;
import app.autocomplete.ListSelector;
import app.autocomplete.FormPanel;

import calibration.ReportKey;

import translation.ResourceTranslator;

import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This panel displays a screen to set the information of the workshop and the technician.
 */
public class WorkshopPanel extends FormPanel 
{
  private static final long serialVersionUID = 600897198443088471L;

  /**
   * Labels start with no text; applyTranslations sets their text, and createWorkshopPanel or
   * createTechnicianPanel places each one next to its field only when its ReportKey is visible.
   */
  private JLabel plombNumberLabel = new JLabel();
  private JLabel approvalNoLabel = new JLabel();
  private JLabel qualificationNoLabel = new JLabel();
  private JLabel workshopNameLabel = new JLabel();
  private JLabel addressLabel = new JLabel();
  private JLabel countryZipCityLabel = new JLabel();
  private JLabel phoneLabel = new JLabel();
  private JLabel faxLabel = new JLabel();
  private JLabel emailLabel = new JLabel();
  private JLabel technicianNameLabel = new JLabel();
  private JLabel technicianAuthNoLabel = new JLabel();
  private JLabel technicianCardNoLabel = new JLabel();

  /**
   * Each plain field gets a LengthLimitedDocument in initLayout. The plomb, name, address,
   * approval and qualification fields are disabled there, so their values come only from the
   * setters below; phone, fax and email stay editable.
   */
  private RangeTextField plombNumberField = new RangeTextField();
  private RangeTextField approvalNoField = new RangeTextField();
  private RangeTextField qualificationNoField = new RangeTextField();
  private RangeTextField workshopNameField = new RangeTextField();
  private RangeTextField addressField = new RangeTextField();
  private RangeTextField emailField = new RangeTextField();
  private RangeTextField phoneField = new RangeTextField();
  private RangeTextField faxField = new RangeTextField();
  /**
   * The technician inputs are ListSelectors whose completion lists are the preset lists below,
   * each with an AutoCompleter attached to its text field.
   */
  private ListSelector technicianAuthNoField = new ListSelector();
  private ListSelector technicianNameField = new ListSelector();
  private ListSelector technicianCardNoField = new ListSelector();

  /**
   * Both borders are created in initLayout with placeholder titles and retitled in
   * applyTranslations, so neither may be used before initLayout has run.
   */
  private TitledBorder workshopBorder;
  private TitledBorder technicianBorder;

  /**
   * These hold the caller's list objects as given, not copies, and the panel adds to them in
   * place. The setters do nothing when a list is null, but the getPreSet methods and the
   * completion setup use them directly, so the getters need non-null lists.
   */
  private ArrayList preSetTechAuthNos;
  private ArrayList preSetTechNames;
  private ArrayList preSetTechCardNumbers;

  /**
   * Constructor
   * @param translation
   * @param preSetTechAuthNo 
   * @param preSetTechName 
   * @param preSetTechCardnumber 
   * @param isAnalog
   */
  public WorkshopPanel(ResourceTranslator translation, ArrayList preSetTechAuthNo, ArrayList preSetTechName, ArrayList preSetTechCardnumber,
          boolean isAnalog)
  {
    super(translation, isAnalog);
    // The preset lists must be assigned before initLayout, which hands them to setCompletionList;
    // assigning them afterwards would give the selectors null lists.
    preSetTechAuthNos = preSetTechAuthNo;
    preSetTechNames = preSetTechName ;
    preSetTechCardNumbers = preSetTechCardnumber;

    // initLayout has to run first because it creates workshopBorder and technicianBorder, which
    // applyTranslations calls setTitle on; swapping the two calls would fail on null borders.
    this.initLayout();
    applyTranslations();
  }

  /**
   * Adds the entered auth no to the preset list and returns the list.
   * @return 
   */
  public ArrayList getPreSetTechAuthNos() 
  {
    // Trims the current selection and appends it only if it is non-empty and not already in the
    // list, then returns the same list. For example, a selection of "  A12 " adds "A12" once, and
    // a second call adds nothing. contains compares with equals, so "a12" and "A12" become two
    // entries.
    String text = technicianAuthNoField.getSelectedValue().trim();
    if (!preSetTechAuthNos.contains(text) && text.isEmpty()==false)
    {
      preSetTechAuthNos.add(text);
    }
    return preSetTechAuthNos;
  }

  /**
   * Adds the entered tech name to the preset list and returns the list.
   * @return 
   */
  public ArrayList getPreSetTechNames() 
  {
    // Same steps as getPreSetTechAuthNos, applied to the technician name list: trim, skip empty or
    // already-present text, append, return the list itself.
    String text = technicianNameField.getSelectedValue().trim();
    if (!preSetTechNames.contains(text) && text.isEmpty()==false)
    {
      preSetTechNames.add(text);
    }
    return preSetTechNames;
  }

  /**
   * Adds the entered card number to the preset list and returns the list.
   * @return 
   */
  public ArrayList getPreSetTechCardNumbers() 
  {
    // Same steps for the card number list; the returned list is the one passed to the constructor,
    // now possibly one entry longer.
    String text = technicianCardNoField.getSelectedValue().trim();
    if (!preSetTechCardNumbers.contains(text) && text.isEmpty()==false)
    {
      preSetTechCardNumbers.add(text);
    }
    return preSetTechCardNumbers;
  }

  /**
   * Gets the plomb number
   * @return
   */
  public String getPlombNumber() {
    // Returns the field text as it stands, untrimmed; the field is disabled, so this is whatever
    // setPlombNumber last put there.
    return plombNumberField.getText();
  }

  /**
   * Sets the plomb number
   * @param text
   */
  public void setPlombNumber( String text ) {
    plombNumberField.setText(text);
  }

  /**
   * Gets the workshop name
   * @return
   */
  public String getWorkshopName() {
    return workshopNameField.getText();
  }

  /**
   * Sets the workshop name
   * @param text
   */
  public void setWorkshopName( String text ) {
    workshopNameField.setText(text);
  }

  /**
   * Gets the workshop address
   * @return
   */
  public String getAddress() {
    return addressField.getText();
  }

  /**
   * Sets the workshop address
   * @param text
   */
  public void setAddress( String text ) {
    addressField.setText(text);
  }

  /**
   * Gets the approval number
   * @return
   */
  public String getApprovalNo() {
    return approvalNoField.getText();
  }

  /**
   * Sets the approval number
   * @param text
   */
  public void setApprovalNo( String text ) {
    approvalNoField.setText(text);
  }

  /**
   * Gets the qualification number
   * @return
   */
  public String getQualificationNo() {
    return qualificationNoField.getText();
  }

  /**
   * Sets the qualification number
   * @param text
   */
  public void setQualificationNo( String text ) {
    qualificationNoField.setText(text);
  }

  /**
   * Gets the phone number
   * @return
   */
  public String getPhone() {
    return phoneField.getText();
  }

  /**
   * Sets the phone number
   * @param text
   */
  public void setPhone( String text ) {
    phoneField.setText(text);
  }

  /**
   * Gets the fax number
   * @return
   */
  public String getFax() {
    return faxField.getText();
  }

  /**
   * Sets the fax number
   * @param text
   */
  public void setFax( String text ) {
    faxField.setText(text);
  }

  /**
   * Gets the email address
   * @return
   */
  public String getEmail() {
    return emailField.getText();
  }

  /**
   * Sets the email address
   * @param text
   */
  public void setEmail( String text ) {
    emailField.setText(text);
  }

  /**
   * Gets the technician name
   * @return
   */
  public String getTechnicianName() {
    // Returns the selection untrimmed, unlike getPreSetTechNames, which trims before adding to the
    // list.
    return technicianNameField.getSelectedValue();
  }

  /**
   * Sets the technician name
   * @param text
   */
  public void setTechnicianName( String text ) {
    // With a null list the call has no effect at all, not even on the selection. Otherwise text
    // must be non-null: a value missing from the list reaches text.isEmpty(). The contains check
    // uses the untrimmed text, so " Smith" and "Smith" count as different entries.
    if (preSetTechNames != null)
    {
      if (!preSetTechNames.contains(text) && !text.isEmpty())
      {
        // The value goes into the completion list before it is selected, so setSelectedItem can
        // find it among the choices. addValue runs only for a new entry, while setSelectedItem runs
        // for every call, including an empty text.
        preSetTechNames.add(text);
        technicianNameField.addValue(text);
      }
      technicianNameField.setSelectedItem(text);
    }
  }

  /**
   * Gets the authorisation number of the technician
   * @return
   */
  public String getTechnicianAuthNo() {
    return technicianAuthNoField.getSelectedValue();
  }

  /**
   * Sets the authorisation number of the technician
   * @param text
   */
  public void setTechnicianAuthNo( String text ) {
    // Same steps as setTechnicianName: a new non-empty value is appended both to the preset list
    // and to the selector with addValue, then selected; a null list makes the call do nothing.
    if (preSetTechAuthNos != null)
    {
      if (!preSetTechAuthNos.contains(text) && !text.isEmpty())
      {
        preSetTechAuthNos.add(text);
        technicianAuthNoField.addValue(text);
      }
      technicianAuthNoField.setSelectedItem(text);
    }
  }

  /**
   * Gets the card number of the technician
   * @return
   */
  public String getTechnicianCardNo() {
    return technicianCardNoField.getSelectedValue();
  }

  /**
   * Sets the card number of the technician
   * @param text
   */
  public void setTechnicianCardNo( String text ) {
    // Same steps for the card number: a value already in the list is only selected, a new
    // non-empty one is added first, and an empty one is selected without being added.
    if (preSetTechCardNumbers != null)
    {
      if (!preSetTechCardNumbers.contains(text) && !text.isEmpty())
      {
        preSetTechCardNumbers.add(text);
        technicianCardNoField.addValue(text);
      }
      technicianCardNoField.setSelectedItem(text);
    }
  }

  /**
   * Sets all translations to the labels
   */
  private void applyTranslations()
  {
    // The texts are looked up through WorkshopReportBundle.withoutPrefix(), not through the
    // translator passed to the constructor, which only goes to the superclass.
    ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();

    workshopBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_WORKSHOP"));
    // The technician border title depends on whether the authorisation number row is shown: with
    // that row visible it uses the technician title key, otherwise the name label key.
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_TECHNICIAN_AUTH_NO)) {
       technicianBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TECHNICIAN"));
    } else {
       technicianBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_NAME"));
    }
    plombNumberLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_PLOMB_NUMBER"));
    workshopNameLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOPNAME"));
    addressLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOPADDRESS"));
    countryZipCityLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_COUNTRY_ZIP_CITY"));
    phoneLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_PHONE"));
    faxLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_FAX"));
    emailLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_EMAIL"));
    approvalNoLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_APPROVAL"));
    qualificationNoLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_QUALIFICATION"));
    technicianNameLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_TECHNICIAN_NAME"));
    technicianAuthNoLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_TECHNICIAN_AUTH_NO"));
    technicianCardNoLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_TECHNICIAN_CARDNUMBER"));
  }

  /**
   * Initializes main panel layout
   */
  private void initLayout()
  {
    // One Insets value (2 px top and bottom, 4 px left and right) is shared by every constraint in
    // the outer layout.
    Insets insets = new Insets(2, 4, 2, 4);

    // set the initial layout and paint the background
    setLayout(new GridBagLayout());
    setOpaque(true);

    // Placeholder titles only; applyTranslations replaces both right after the constructor's call
    // to this method.
    this.workshopBorder = new TitledBorder("MOD_CAL_TITLE_WORKSHOP");
    this.technicianBorder = new TitledBorder("MOD_CAL_TITLE_TECHNICIAN");

    // Each selector gets its own preset list as completion list and an AutoCompleter on its text
    // field, each with its own numeric argument; the AutoCompleter instances are not kept in
    // fields.
    this.technicianAuthNoField.setCompletionList(this.preSetTechAuthNos);
    new AutoCompleter(this.technicianAuthNoField.getTextField(), 15);
    this.technicianNameField.setCompletionList(this.preSetTechNames);
    new AutoCompleter(this.technicianNameField.getTextField(), 72);
    this.technicianCardNoField.setCompletionList(this.preSetTechCardNumbers);
    new AutoCompleter(this.technicianCardNoField.getTextField(), 19);
    // Each field gets its own LengthLimitedDocument instance. The arguments are 20 for the plomb
    // number, 120 for name and address, 25 for phone and fax, 60 for email, 15 for approval and 20
    // for qualification.
    this.plombNumberField.setDocument(new LengthLimitedDocument(20));
    this.workshopNameField.setDocument(new LengthLimitedDocument(120));
    this.addressField.setDocument(new LengthLimitedDocument(120));
    this.phoneField.setDocument(new LengthLimitedDocument(25));
    this.faxField.setDocument(new LengthLimitedDocument(25));
    this.emailField.setDocument(new LengthLimitedDocument(60));
    this.approvalNoField.setDocument(new LengthLimitedDocument(15));
    this.qualificationNoField.setDocument(new LengthLimitedDocument(20));

    // isPreset is true only for a non-analog panel and is used only for the technician name and
    // card number. The workshop fields pass true, except approval and qualification, which pass
    // false.
    boolean isPreset = (!analog);
    this.plombNumberField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_PLOMB_NUMBER), true);
    this.technicianAuthNoField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_TECHNICIAN_AUTH_NO), true);
    this.workshopNameField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_NAME), true);
    this.addressField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_ADDRESS), true);
    this.phoneField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_PHONE), true);
    this.faxField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_FAX), true);
    this.emailField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_EMAIL), true);
    this.approvalNoField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_APPROVAL_NO), false);
    this.qualificationNoField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_QUALIFICATION_NO), false);

    this.technicianNameField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_TECHNICIAN_NAME), isPreset);
    this.technicianCardNoField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.WORKSHOP_TECHNICIAN_CARD_NO), isPreset);

    // These five fields are made read-only here; phone, fax, email and the technician selectors
    // remain editable.
    this.plombNumberField.setEnabled(false);
    this.workshopNameField.setEnabled(false);
    this.addressField.setEnabled(false);
    this.approvalNoField.setEnabled(false);
    this.qualificationNoField.setEnabled(false);

    // The filler in row 2 is the only component with weighty 1.0, so it takes all spare vertical
    // space and keeps the two sections packed at the top instead of spread over the panel.
    JPanel panelFill = new JPanel();
    panelFill.setOpaque(true);

    // Each section is added only when visible. The rows are fixed at 0 and 1, so a hidden workshop
    // section leaves row 0 empty, and GridBagLayout gives an empty row no height.
    if (CalibrationSettings.isVisible(ReportKey.PANEL_WORKSHOP_WORKSHOP))
       this.add(createWorkshopPanel(), new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ));
    if (CalibrationSettings.isVisible(ReportKey.PANEL_WORKSHOP_TECHNICAN))
       this.add(createTechnicianPanel(), new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ));
    this.add(panelFill, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ));
  }

  /**
   * Creates the workshop panel
   * @return
   */
  private JPanel createWorkshopPanel()
  {
    Insets insets = new Insets(2, 4, 2, 4);
    JPanel pnlWorkshop = new JPanel(new GridBagLayout());
    pnlWorkshop.setBorder(workshopBorder);
    pnlWorkshop.setOpaque(true);

    // rowCount advances only when a row is added, so hidden fields leave no gaps. With the plomb
    // number hidden, for example, the approval row lands at row 0 and the qualification row at row
    // 1.
    int rowCount = 0;
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_PLOMB_NUMBER)) {
       pnlWorkshop.add(plombNumberLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
       pnlWorkshop.add(plombNumberField, new GridBagConstraints( 1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
       rowCount++;
    }
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_APPROVAL_NO)) {
       pnlWorkshop.add(approvalNoLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
       pnlWorkshop.add(approvalNoField, new GridBagConstraints( 1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
       rowCount++;
    }
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_QUALIFICATION_NO)) {
       pnlWorkshop.add(qualificationNoLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
       pnlWorkshop.add(qualificationNoField, new GridBagConstraints( 1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
       rowCount++;
    }
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_NAME)) {
       pnlWorkshop.add(workshopNameLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
       pnlWorkshop.add(workshopNameField, new GridBagConstraints( 1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
       rowCount++;
    }
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_ADDRESS)) {
       pnlWorkshop.add(addressLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
       pnlWorkshop.add(addressField, new GridBagConstraints( 1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
       rowCount++;
    }
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_PHONE)) {
       pnlWorkshop.add(phoneLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
       // Phone and fax use horizontal weights 0.3 and 0.7 instead of the 1.0 given to the other
       // fields; all of them span columns 1 to 3.
       pnlWorkshop.add(phoneField, new GridBagConstraints( 1, rowCount, 3, 1, 0.3, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
       rowCount++;
    }
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_FAX)) {
       pnlWorkshop.add(faxLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
       pnlWorkshop.add(faxField, new GridBagConstraints( 1, rowCount, 3, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
       rowCount++;
    }
    if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_EMAIL)) {
       pnlWorkshop.add(emailLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
       pnlWorkshop.add(emailField, new GridBagConstraints( 1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
       rowCount++;
    }

    return pnlWorkshop;
  }

  /**
   * Creates the technician panel
   * @return
   */
  private JPanel createTechnicianPanel()
  {
     Insets insets = new Insets(2, 4, 2, 4);
     JPanel pnlTechnician = new JPanel(new GridBagLayout());
     pnlTechnician.setBorder(technicianBorder);
     pnlTechnician.setOpaque(true);

     // The same rule as in createWorkshopPanel: rows are packed by counting only the visible ones.
     // The name field spans two columns, while the authorisation and card number fields span
     // three.
     int rowCount = 0;
     if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_TECHNICIAN_NAME)) {
        pnlTechnician.add(technicianNameLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
        pnlTechnician.add(technicianNameField, new GridBagConstraints( 1, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
        rowCount++;
     }
     if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_TECHNICIAN_AUTH_NO)) {
        pnlTechnician.add(technicianAuthNoLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
        pnlTechnician.add(technicianAuthNoField, new GridBagConstraints( 1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
        rowCount++;
     }
     if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_TECHNICIAN_CARD_NO)) {
        pnlTechnician.add(technicianCardNoLabel, new GridBagConstraints( 0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ));
        pnlTechnician.add(technicianCardNoField, new GridBagConstraints( 1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ));
        rowCount++;
     }

     return pnlTechnician;
  }

  /**
   * Validates the mandatory fields of this panel
   * @see FormPanel#isInvalid()
   */
  @Override
  public boolean isInvalid()
  {
    // Each visible field is checked with |=, which does not short-circuit, so every check runs
    // even after one has already failed. Hidden sections and hidden fields never make the panel
    // invalid. Plomb number, name and address use isRequiredEmptyFor(true); the others use
    // isRequiredEmpty().
    boolean retVal = false;
    if (CalibrationSettings.isVisible(ReportKey.PANEL_WORKSHOP_WORKSHOP)) {
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_PLOMB_NUMBER))
          retVal |= plombNumberField.isRequiredEmptyFor(true);
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_APPROVAL_NO))
          retVal |= approvalNoField.isRequiredEmpty();
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_QUALIFICATION_NO))
          retVal |= qualificationNoField.isRequiredEmpty();
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_NAME))
          retVal |= workshopNameField.isRequiredEmptyFor(true);
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_ADDRESS))
          retVal |= addressField.isRequiredEmptyFor(true);
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_PHONE))
          retVal |= phoneField.isRequiredEmpty();
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_FAX))
          retVal |= faxField.isRequiredEmpty();
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_EMAIL))
          retVal |= emailField.isRequiredEmpty();
    }
    if (CalibrationSettings.isVisible(ReportKey.PANEL_WORKSHOP_TECHNICAN)) {
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_TECHNICIAN_NAME))
          retVal |= technicianNameField.isRequiredEmpty();
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_TECHNICIAN_AUTH_NO))
          retVal |= technicianAuthNoField.isRequiredEmpty();
       if (CalibrationSettings.isVisible(ReportKey.WORKSHOP_TECHNICIAN_CARD_NO))
          retVal |= technicianCardNoField.isRequiredEmpty();
    }
    // True means at least one visible field reported an empty required value; false means none
    // did.
    return retVal;
  }

  @Override
  public String getValueAsString() {
    // Always returns "true", whatever the fields contain.
    return new Boolean(true).toString();
  }
}
