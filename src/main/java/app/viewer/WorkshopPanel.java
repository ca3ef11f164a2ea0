package app.viewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import app.prideria.ColorScheme;
import app.widgets.TextInputPanel;
import translation.WorkshopReportBundle;
import values.FormattedDate;

/**
 * Read-only form with the result of each signature check on a VU download (the twin of
 * CardDataPanel): certificates, the signed blocks, the parsing state and one line per checked
 * activity day.
 */
public class WorkshopPanel extends TextInputPanel {
  private static final long serialVersionUID = 2818807421624358052L;

  private JTextField memberStateCertificateField = new JTextField();
  private JTextField vuCertificateField = new JTextField();
  private JTextField overviewField = new JTextField();
  private JTextField activitiesField = new JTextField();
  private JTextField eventsAndFaultsField = new JTextField();
  private JTextField detailedSpeedField = new JTextField();
  private JTextField technicalDataField = new JTextField();
  private JTextField parsingStateField = new JTextField();
  private JTextArea activityArea = new JTextArea(8, 30);
  /**
   * Holds DatedText entries in their natural order; entries that compare equal are stored only
   * once.
   */
  private TreeSet entries = new TreeSet();

  /**
   * @param opaque false lets the parent's background show through, as in CardDataPanel
   */
  public WorkshopPanel(boolean opaque) {
    super(WorkshopReportBundle.withoutPrefix());
    setLayout(new GridBagLayout());
    setOpaque(opaque);

    JPanel parsingPanel = createGroup("VIEWER.TITLE_PARSING_STATE", opaque,
        new String[] { "VIEWER.PARSING_STATE" }, parsingStateField);
    JPanel signaturePanel = createGroup("VIEWER.TITLE_SIGNATURE_CHECKING", opaque,
        new String[] { "VIEWER.MEMBER_STATE_CERTIFICATE", "VIEWER.VU_CERTIFICATE", "VIEWER.SIGN_OVERVIEW",
            "VIEWER.SIGN_ACTIVITIES", "VIEWER.SIGN_EVENTS_AND_FAULTS", "VIEWER.SIGN_DETAILED_SPEED",
            "VIEWER.SIGN_TECHNICAL_DATA" },
        memberStateCertificateField, vuCertificateField, overviewField, activitiesField, eventsAndFaultsField,
        detailedSpeedField, technicalDataField);
    // No fields: the group holds only the scroll pane added below.
    JPanel activityPanel = createGroup("VIEWER.TITLE_ACTIVITY_CHECKING", opaque, new String[0]);
    activityArea.setEditable(false);
    activityArea.setOpaque(opaque);
    JScrollPane activityScroll = new JScrollPane(activityArea);
    activityScroll.setOpaque(opaque);
    activityScroll.getViewport().setOpaque(opaque);
    // Spans both columns of the group, label and field.
    activityPanel.add(activityScroll, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

    add(parsingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    add(signaturePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, new Insets(9, 4, 2, 4), 0, 0));
    // Only this group has vertical weight, so it takes all the extra height.
    add(activityPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(9, 4, 2, 4), 0, 0));
  }

  /**
   * keys[i] labels fields[i]. keys needs at least as many entries as fields, else
   * ArrayIndexOutOfBoundsException.
   */
  private JPanel createGroup(String titleKey, boolean opaque, String[] keys, JTextField... fields) {
    JPanel group = new JPanel(new GridBagLayout());
    group.setOpaque(opaque);
    group.setBorder(ColorScheme.createTitledBorder(translate(titleKey)));
    for (int i = 0; i < fields.length; i++) {
      fields[i].setEditable(false);
      fields[i].setOpaque(opaque);
      group.add(new JLabel(translate(keys[i])), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      group.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    }
    return group;
  }

  /**
   * E.g. "VIEWER.PARSING_STATE" shows as "PARSING_STATE". A key without a dot shows whole, because
   * indexOf returns -1.
   */
  private String translate(String key) {
    // Without a translation the bare key without the "VIEWER." prefix is shown, as in CardDataPanel.
    return translation != null ? translation.translate(key) : key.substring(key.indexOf('.') + 1);
  }

  /**
   * Clears every result and the list of checked days.
   */
  public void reset() {
    JTextField[] fields = { memberStateCertificateField, vuCertificateField, overviewField, activitiesField,
        eventsAndFaultsField, detailedSpeedField, technicalDataField, parsingStateField };
    for (int i = 0; i < fields.length; i++) {
      setFieldTextTrimmed(fields[i], "");
    }
    // Cleared as well, so the days of the next check do not mix with the old ones.
    entries.clear();
    activityArea.setText("");
  }

  /**
   * Adds the result line of one checked day; the list is shown, in date order, once the last entry
   * has been added.
   */
  public void addEntry(FormattedDate date, String text, boolean last) {
    // Entries are only collected until last is true. Then the whole sorted set replaces the area
    // text, so entries added without a later last call are never shown.
    entries.add(new DatedText(date, text));
    if (last) {
      StringBuilder sb = new StringBuilder();
      for (Iterator it = entries.iterator(); it.hasNext();) {
        DatedText entry = (DatedText) it.next();
        // No separator is added between entries, so each text must carry its own line break.
        sb.append(entry.date.toString()).append(entry.text);
      }
      activityArea.setText(sb.toString());
      // Moving the caret to the start scrolls the area to the first day.
      activityArea.setCaretPosition(0);
    }
  }

  // The state names follow the checking results (see WorkshopSignatureCheck.getSignatureTables).
  public void setIdentityText(String text) {
    setFieldTextTrimmed(activitiesField, text);
  }

  public void setEventsText(String text) {
    setFieldTextTrimmed(detailedSpeedField, text);
  }

  public void setFaultsText(String text) {
    setFieldTextTrimmed(eventsAndFaultsField, text);
  }

  public void setSignatureText(String text) {
    setFieldTextTrimmed(overviewField, text);
  }

  public void setPlacesText(String text) {
    setFieldTextTrimmed(technicalDataField, text);
  }

  public void setUsageText(String text) {
    setFieldTextTrimmed(memberStateCertificateField, text);
  }

  public void setActivityText(String text) {
    setFieldTextTrimmed(vuCertificateField, text);
  }

  public void setParsingText(String text) {
    setFieldTextTrimmed(parsingStateField, text);
  }
}
