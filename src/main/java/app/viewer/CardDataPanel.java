/*
 * Read-only Swing form that shows one parsing state row and a thirteen-row grid of labelled text
 * fields for card signature and certificate results. The constructor hands a resource bundle to
 * TextInputPanel, then buildLayout creates the titled borders, places every label and field in
 * nested GridBagLayouts, sets the captions through updateTexts and finally makes the panels and
 * fields transparent. Callers fill the fields only through the set methods, each of which passes
 * its text to the inherited setFieldTextTrimmed. updateTexts can be called again later to refresh
 * captions and border titles.
 */
package app.viewer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import app.prideria.ColorScheme;
import app.widgets.TextInputPanel;
import translation.WorkshopReportBundle;

public class CardDataPanel extends TextInputPanel {
  private static final long serialVersionUID = -5099788781193210522L;
  /**
   * Single child of this panel; it holds parsingStatePanel at grid row 0 and detailsPanel at grid
   * row 2.
   */
  JPanel mainPanel               = new JPanel();
  JPanel detailsPanel = new JPanel();
  /**
   * Placeholder only; buildLayout replaces this and parsingStateBorder with etched titled borders
   * before attaching them, so captions must be set on the replaced instances.
   */
  TitledBorder signatureBorder = new TitledBorder("");
  JLabel caCertificateLabel = new JLabel();
  JLabel cardCertificateLabel = new JLabel();
  JLabel applicationIdLabel = new JLabel();
  JLabel downloadDriverLabel = new JLabel();
  JLabel vehicleUsedLabel = new JLabel();
  TitledBorder parsingStateBorder = new TitledBorder("");
  JLabel driverActivityLabel = new JLabel();
  JLabel currentUsageLabel = new JLabel();
  JLabel specificCondLabel = new JLabel();
  TitledBorder titleBorder = new TitledBorder("");
  /**
   * Value fields are made non-editable in buildLayout and receive their text only through the
   * setters below.
   */
  private JTextField applicationIdField = new JTextField();
  private JTextField downloadDriverField = new JTextField();
  private JTextField vehicleUsedField = new JTextField();
  private JTextField specificCondField = new JTextField();
  private JTextField currentUsageField = new JTextField();
  private JTextField driverActivityField = new JTextField();
  private JTextField drivingLicenseField = new JTextField();
  private JTextField eventsField = new JTextField();
  private JTextField faultsField = new JTextField();
  private JTextField identificationField = new JTextField();
  private JTextField placesField = new JTextField();
  /**
   * rootLayout arranges this panel itself, detailsLayout the signature grid and parsingLayout the
   * one-row parsing state panel.
   */
  GridBagLayout rootLayout = new GridBagLayout();
  GridBagLayout detailsLayout = new GridBagLayout();
  JLabel placesLabel = new JLabel();
  JLabel identificationLabel = new JLabel();
  JLabel faultsLabel = new JLabel();
  JLabel eventsLabel = new JLabel();
  JLabel drivingLicenseLabel = new JLabel();
  JPanel parsingStatePanel = new JPanel();
  GridBagLayout parsingLayout  = new GridBagLayout();
  JLabel parsingStateLabel = new JLabel();
  /**
   * These three fields are package-visible unlike the other value fields, but buildLayout and
   * applyOpaque treat them the same way.
   */
  JTextField parsingStateField = new JTextField();
  JTextField caCertificateField = new JTextField();
  JTextField cardCertificateField = new JTextField();



  /**
   * Any exception from buildLayout is only printed, so construction still succeeds and the panel
   * may be left with some components not added or captions not set.
   */
  public CardDataPanel() {
    super(WorkshopReportBundle.withoutPrefix());
    try {
      buildLayout();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /*
   *  Build the display.
   * 
   *  All items are inside the mainPanel: the parsing state panel in row 0 and
   *  the signature checking panel in row 2.
   */
  private void buildLayout() throws Exception {
    // The new border objects are the ones attached below and retitled by updateTexts, so they have
    // to be created before setBorder is called; their key-string titles are overwritten at the end
    // of this method.
    signatureBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, ColorScheme.etchedShadow), "TITLE_SIGNATURE_CHECKING");
    parsingStateBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, ColorScheme.etchedShadow), "TITLE_PARSING_STATE");
    setLayout(rootLayout);
    mainPanel.setLayout(new GridBagLayout());
    detailsPanel.setBorder(signatureBorder);
    detailsPanel.setLayout(detailsLayout);
    // Every value field is display-only; its contents come from the matching setter.
    applicationIdField.setEditable(false);
    downloadDriverField.setEditable(false);
    vehicleUsedField.setEditable(false);
    specificCondField.setEditable(false);
    currentUsageField.setEditable(false);
    driverActivityField.setEditable(false);
    drivingLicenseField.setEditable(false);
    eventsField.setEditable(false);
    faultsField.setEditable(false);
    identificationField.setEditable(false);
    placesField.setEditable(false);
    caCertificateField.setEditable(false);
    cardCertificateField.setEditable(false);
    parsingStatePanel.setBorder(parsingStateBorder);
    parsingStatePanel.setLayout(parsingLayout);
    parsingStateField.setEditable(false);
    // Column 0 holds captions with weightx 0.0 and column 1 holds values with weightx 1.0, so all
    // extra width goes to the value fields. Each caption and its field must share a row index, for
    // example caCertificateLabel and caCertificateField both use row 0, across rows 0 to 12.
    detailsPanel.add(caCertificateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(cardCertificateLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(applicationIdLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(downloadDriverLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(vehicleUsedLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(driverActivityLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(currentUsageLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(specificCondLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(drivingLicenseLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(eventsLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(faultsLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(identificationLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(placesLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(caCertificateField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(cardCertificateField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(applicationIdField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(downloadDriverField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(vehicleUsedField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(driverActivityField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(currentUsageField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(specificCondField, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(drivingLicenseField, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(eventsField, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(faultsField, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(identificationField, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    detailsPanel.add(placesField, new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // The parsing state panel uses the same two-column scheme with a single row.
    parsingStatePanel.add(parsingStateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    parsingStatePanel.add(parsingStateField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

    // Row 1 of mainPanel has no component, so GridBagLayout gives it no height; the visible gap
    // between the two panels comes from the 9-pixel top inset on detailsPanel.
    mainPanel.add(parsingStatePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    mainPanel.add(detailsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(9, 4, 2, 4), 0, 0));

    // weighty 1.0 with anchor NORTHWEST and HORIZONTAL fill keeps mainPanel at the top, stretched
    // sideways but not downwards, when this panel is taller than its content.
    add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(2, 4, 2, 4), 0, 0));
    // Captions are applied only after all components and the final border objects exist; opacity
    // is switched off last.
    updateTexts();
    applyOpaque();
  }

  /**
   * Turns off opacity on this panel, the three inner panels and every value field so the enclosing
   * container's background shows through; the labels keep their default setting.
   */
  private void applyOpaque() {
    super.setOpaque(false);
    detailsPanel.setOpaque(false);
    caCertificateField.setOpaque(false);
    cardCertificateField.setOpaque(false);
    applicationIdField.setOpaque(false);
    downloadDriverField.setOpaque(false);
    vehicleUsedField.setOpaque(false);
    specificCondField.setOpaque(false);
    currentUsageField.setOpaque(false);
    driverActivityField.setOpaque(false);
    drivingLicenseField.setOpaque(false);
    eventsField.setOpaque(false);
    faultsField.setOpaque(false);
    identificationField.setOpaque(false);
    placesField.setOpaque(false);
    parsingStateField.setOpaque(false);
    parsingStatePanel.setOpaque(false);
    mainPanel.setOpaque(false);
  }


  

  /**
   * Sets two border titles and fourteen captions. With a translation object the keys carry the
   * VIEWER. prefix, for example VIEWER.SIGN_PLACES; without one the bare key, such as SIGN_PLACES,
   * is shown as the text itself.
   */
  public void updateTexts() {
    // translation is inherited from TextInputPanel.
    if (translation!= null) {
      signatureBorder.setTitle(translation.translate("VIEWER.TITLE_SIGNATURE_CHECKING"));
      parsingStateBorder.setTitle(translation.translate("VIEWER.TITLE_PARSING_STATE"));
      placesLabel.setText(translation.translate("VIEWER.SIGN_PLACES"));
      identificationLabel.setText(translation.translate("VIEWER.SIGN_IDENTIFICATION"));
      faultsLabel.setText(translation.translate("VIEWER.SIGN_FAULTS_DATA"));
      eventsLabel.setText(translation.translate("VIEWER.SIGN_EVENTS_DATA"));
      drivingLicenseLabel.setText(translation.translate("VIEWER.SIGN_DRIVING_LICENSE_INFO"));
      driverActivityLabel.setText(translation.translate("VIEWER.SIGN_DRIVER_ACTIVITY"));
      currentUsageLabel.setText(translation.translate("VIEWER.SIGN_CURRENT_USAGE"));
      specificCondLabel.setText(translation.translate("VIEWER.SIGN_SPECIFIC_COND"));
      caCertificateLabel.setText(translation.translate("VIEWER.CA_CERTIFICATE"));
      cardCertificateLabel.setText(translation.translate("VIEWER.CARD_CERTIFICATE"));
      applicationIdLabel.setText(translation.translate("VIEWER.SIGN_APPLICATION_IDENTIFICATION"));
      downloadDriverLabel.setText(translation.translate("VIEWER.SIGN_DOWNLOAD_DRIVER"));
      vehicleUsedLabel.setText(translation.translate("VIEWER.SIGN_VEHICLE_USED"));
      parsingStateLabel.setText(translation.translate("VIEWER.PARSING_STATE"));
    } else {
      signatureBorder.setTitle("TITLE_SIGNATURE_CHECKING");
      parsingStateBorder.setTitle("TITLE_PARSING_STATE");
      placesLabel.setText("SIGN_PLACES");
      identificationLabel.setText("SIGN_IDENTIFICATION");
      faultsLabel.setText("SIGN_FAULTS_DATA");
      eventsLabel.setText("SIGN_EVENTS_DATA");
      drivingLicenseLabel.setText("SIGN_DRIVING_LICENSE_INFO");
      driverActivityLabel.setText("SIGN_DRIVER_ACTIVITY");
      currentUsageLabel.setText("SIGN_CURRENT_USAGE");
      specificCondLabel.setText("SIGN_SPECIFIC_COND");
      caCertificateLabel.setText("CA_CERTIFICATE");
      cardCertificateLabel.setText("CARD_CERTIFICATE");
      applicationIdLabel.setText("SIGN_APPLICATION_IDENTIFICATION");
      downloadDriverLabel.setText("SIGN_DOWNLOAD_DRIVER");
      vehicleUsedLabel.setText("SIGN_VEHICLE_USED");
      parsingStateLabel.setText("PARSING_STATE");
    }
  }

  /**
   * Each setter writes exactly one value field through the inherited setFieldTextTrimmed and
   * leaves captions and layout untouched.
   */
  public void setApplicationId(String text) {
    setFieldTextTrimmed(applicationIdField, text);
  }

  public void setDownloadDriver(String text) {
    setFieldTextTrimmed(downloadDriverField, text);
  }

  public void setSpecificCond(String text) {
    setFieldTextTrimmed(specificCondField, text);
  }

  public void setCurrentUsage(String text) {
    setFieldTextTrimmed(currentUsageField, text);
  }

  public void setDriverActivity(String text) {
    setFieldTextTrimmed(driverActivityField, text);
  }

  public void setVehicleUsed(String text) {
    setFieldTextTrimmed(vehicleUsedField, text);
  }

  public void setDrivingLicense(String text) {
    setFieldTextTrimmed(drivingLicenseField, text);
  }

  public void setEvents(String text) {
    setFieldTextTrimmed(eventsField, text);
  }

  public void setFaults(String text) {
    setFieldTextTrimmed(faultsField, text);
  }

  public void setIdentification(String text) {
    setFieldTextTrimmed(identificationField, text);
  }

  public void setPlaces(String text) {
    setFieldTextTrimmed(placesField, text);
  }
  
  /**
   * Fills the single field of the parsing state panel rather than a row of the signature grid.
   */
  public void setParsingState(String text) {
    setFieldTextTrimmed(parsingStateField, text);
  }

  /**
   * The two certificate setters fill rows 0 and 1 of the signature grid.
   */
  public void setCaCertificate(String text) {
    setFieldTextTrimmed(caCertificateField, text);
  }

  public void setCardCertificate(String text) {
    setFieldTextTrimmed(cardCertificateField, text);
  }
  
}
