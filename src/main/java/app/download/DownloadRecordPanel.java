/*
 * Builds a form that records a download. It has four checkboxes (all data, display, print, any
 * data), a reason selector with autocompletion, and two date boxes for the download date and the
 * supply date, all in one GridBagLayout grid. The constructor stores the caller's reason list and
 * the noncertificate flag, then builds the layout, wires the checkbox listeners and sets the
 * labels' translated texts. Each change to the all data, any data or data supplied box, whether a
 * user click or a public setter, runs an update method. These methods enable or disable the
 * dependent controls and switch the reason selector between mandatory and optional. The reason
 * list belongs to the caller, and this panel appends to it.
 */
package app.download;

import app.autocomplete.AutoCompleter;
import app.autocomplete.FormPanel;
import app.autocomplete.ListSelector;
import app.calendar.TimeZoneDateComboBox;
import translation.ResourceTranslator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * download record panel frame
 */
public class DownloadRecordPanel extends FormPanel {
	private static final long serialVersionUID7 = -3335700303181769389L;
    /**
     * Both date boxes work in UTC, so dates are picked, shown and returned as UTC instants rather
     * than in the machine's local zone.
     */
    private TimeZoneDateComboBox downloadDate = new TimeZoneDateComboBox(TimeZone.getTimeZone("UTC"));
    private TimeZoneDateComboBox supplyDate = new TimeZoneDateComboBox(TimeZone.getTimeZone("UTC"));
    private JCheckBox allDataCheckBox = new JCheckBox();
    private JCheckBox anyDataCheckBox = new JCheckBox();
    private JCheckBox dataSuppliedCheckBox = new JCheckBox();
    private JCheckBox displayCheckBox = new JCheckBox();
    private JCheckBox printCheckBox = new JCheckBox();

    private JLabel allDataLabel = new JLabel();
    private JLabel anyDataLabel = new JLabel();
    private JLabel dataSuppliedLabel = new JLabel();
    private JLabel supplyDateLabel = new JLabel();
    private JLabel downloadDateLabel = new JLabel();
    private JLabel displayLabel = new JLabel();
    private JLabel printLabel = new JLabel();
    private JLabel reasonLabel = new JLabel();

    /**
     * Holds the caller's list itself, not a copy, and the same reference becomes the selector's
     * completion list; addReason and getReasons append to it.
     */
    ArrayList reasons;
    private ListSelector reasonSelector = new ListSelector();
    /**
     * When true, buildDownloadRecordPanel greys out and disables the all data row for the panel's
     * whole lifetime.
     */
    private boolean noncertificate;

    /**
     * Both fields must be assigned before initLayout, which hands reasons to the selector and has
     * buildDownloadRecordPanel read noncertificate.
     */
    public DownloadRecordPanel(ResourceTranslator translation, ArrayList preSetReason, boolean isNoncertificateDownload) {
        super(translation);
        reasons = preSetReason;
        noncertificate = isNoncertificateDownload;
        initLayout();
        translateLabels();
    }

    public Date getDownloadDate() {
        return downloadDate.getDate();
    }

    /**
     * Throws a NullPointerException while the box has no date.
     */
    public long getDownloadTimeMillis() {
        // Precondition: a download date must already be set, either by setDownloadDate or by the
        // user through the date box.
        return downloadDate.getDate().getTime();
    }

    public Date getSupplyDate() {
        return supplyDate.getDate();
    }

    public long getSupplyTimeMillis() {
        // Precondition: the data supplied box must be ticked. The supply date is emptied at build
        // time and every time data supplied is unticked, so there is no Date to read in that
        // state.
        return supplyDate.getDate().getTime();
    }

    /**
     * get the reasons of download
     * @return ArrayList
     */
    public ArrayList getReasons() {
        // Before returning, the text currently in the selector is appended if the list lacks it,
        // so the list includes a reason the user typed by hand. Thanks to the contains check,
        // repeated calls never add it twice.
        if (!reasons.contains(reasonSelector.getSelectedValue())) {
            reasons.add(reasonSelector.getSelectedValue());
        }
        return reasons;
    }

    /**
     * get the reason of download
     * @return String
     */
    public String getReasonText() {
        // A null selection becomes the empty string, so callers can store or compare the result
        // without a null check.
        String text = reasonSelector.getSelectedValue();
        if (text == null){
            text = "";
        }
        return text;
    }

    public void setDataSupplied(boolean hasDataSupplied){
        // JCheckBox.setSelected fires no ActionEvent, so the listener registered in initLayout
        // never runs here. The update is called explicitly to keep the supply date in step with
        // the box.
        dataSuppliedCheckBox.setSelected(hasDataSupplied);
        updateDataSuppliedState();
    }
    /**
     * This method translates all control labels
     */
    public void translateLabels() {
    	  // Only label texts are set; the checkboxes carry no text of their own because each one's
    	  // caption is the label beside it in column 0.
    	  allDataLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_ALL_DATA"));
          displayLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_DISPLAY"));
          printLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_PRINT"));
          anyDataLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_ANY_DATA"));
          reasonLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_REASON"));
          downloadDateLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_DATE_OF_DL"));
          dataSuppliedLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_DATA_HAS_SUPPLIED"));
          supplyDateLabel.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_DATE_OF_SUPPLY"));

    }

    /**
     * Getter for Alldata CheckBox.
     * @return Boolean
     */
    public boolean isAllDataSelected() {
        return allDataCheckBox.isSelected();
    }

    /**
     * Setter for AllData CheckBox.
     * @param isAllDataDownloaded if all data
     */
    public void setAllDataSelected(boolean isAllDataDownloaded) {
        allDataCheckBox.setSelected(isAllDataDownloaded);
        // As with the other setters, the state update runs explicitly. Selecting all data here
        // also unticks and disables any data, print and display.
        updateAllDataState();
    }
    /**
     * Getter for Anydata CheckBox.
     * @return Boolean
     */
    public boolean isAnyDataSelected() {
        return anyDataCheckBox.isSelected();
    }
    /**
     * Setter for anydata Checkbox
     * @param isAnyDataDownload  boolean
     */
    public void setAnyDataSelected(boolean isAnyDataDownload) {
        anyDataCheckBox.setSelected(isAnyDataDownload);
        // Only the reason selector reacts. If all data is ticked and this passes false, the
        // selector is left as updateAllDataState set it.
        updateAnyDataState();
    }
    /**
     * Getter for DataSupplied Checkbox
     * @return Boolean
     */
    public boolean isDataSupplied() {
        return dataSuppliedCheckBox.isSelected();
    }

    /**
     * Getter for Display CheckBox
     * @return boolean
     */
    public boolean isDisplaySelected() {
        return displayCheckBox.isSelected();
    }
    /**
     * Setter for Display CheckBox
     */
    public void setDisplaySelected(boolean isDisplayDataPossible) {
        // Nothing depends on the display box, so no update follows. The selection is applied even
        // while all data has the box disabled.
        displayCheckBox.setSelected(isDisplayDataPossible);
    }
    /**
     * Getter for Print Checkbox
     * @return Boolean
     */
    public boolean isPrintSelected() {
        return printCheckBox.isSelected();
    }

    /**
     * Setter for Print CheckBox
     */
    public void setPrintSelected(boolean isPrintPossible) {
        // Like display, print drives no other control, and this sets it even while disabled.
        printCheckBox.setSelected(isPrintPossible);
    }

    /**
     * Setter for downloadDate
     */
    public void setDownloadDate(Date date) {
        downloadDate.setDate(date);
    }

    /**
     * Setter for supplyDate
     */
    public void setSupplyDate(Date date) {
        supplyDate.setDate(date);
    }

    /**
     * add a new reason to the download record panel
     * @param text String
     */
    public void addReason(String text) {
        // With a null list the call does nothing. Empty text and text already in the list are
        // neither added to the list nor to the selector, but the text is still selected. For
        // example, addReason("X") twice adds "X" once and selects it both times.
        if (reasons != null) {
            if (!reasons.contains(text) && !text.isEmpty()) {
                reasons.add(text);
                reasonSelector.addValue(text);
            }
            reasonSelector.setSelectedItem(text);
        }
    }

    private JPanel buildDownloadRecordPanel() {
        // create InputPanel

        Insets insets = new Insets(2, 4, 2, 4);
        // Dependent rows (display, print, any data, reason and supply date) get a 20-pixel left
        // inset so they sit indented under the row they belong to. The reason selector itself goes
        // further, to 40.
        Insets insetsAlligned = new Insets(2, 20, 2, 4);
        JPanel pnlDownloadRecord = new JPanel(new GridBagLayout());
        pnlDownloadRecord.setOpaque(true);

        //  label and checkbox for alldata
        int rowCount = 0; // line counter for alignment
        // Column 0 holds the captions with no horizontal weight. The control in column 1 of the
        // first row gets weightx 1, so that column takes any extra width.
        pnlDownloadRecord.add(allDataLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlDownloadRecord.add(allDataCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++; //2
        //  label and checkbox for display
        pnlDownloadRecord.add(displayLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insetsAlligned, 2, 0));
        pnlDownloadRecord.add(displayCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 1d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++; //3
        // label and checkbox for print

        pnlDownloadRecord.add(printLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insetsAlligned, 0, 0));
        pnlDownloadRecord.add(printCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++; //4
        //  label and checkbox for anyData
        pnlDownloadRecord.add(anyDataLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsAlligned, 0, 0));
        pnlDownloadRecord.add(anyDataCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++; //5
        //  label and selector for reason
        pnlDownloadRecord.add(reasonLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsAlligned, 0, 0));
        // The reason caption gets a row of its own; the selector goes on the next row and spans
        // both columns (gridwidth 2).
        rowCount++;
        pnlDownloadRecord.add(reasonSelector, new GridBagConstraints(0, rowCount, 2, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,40,2,4), 0, 0));
        rowCount++;
        //  label and date box for download Date
        pnlDownloadRecord.add(downloadDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(downloadDate, new GridBagConstraints(1, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        //  label and checkbox for data has been supplied
        pnlDownloadRecord.add(dataSuppliedLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(dataSuppliedCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        //  label and date box for supply date
        pnlDownloadRecord.add(supplyDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsAlligned, 0, 0));
        pnlDownloadRecord.add(supplyDate, new GridBagConstraints(1, rowCount, 1,
                1, 0d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        // The dates can only be picked, not typed, and the none button is hidden, so the user
        // cannot empty a box directly. The supply date is emptied only through the data supplied
        // logic.
        downloadDate.setEditable(false);
        supplyDate.setEditable(false);
        downloadDate.setShowNoneButton(false);
        supplyDate.setShowNoneButton(false);
        supplyDate.setEnabled(false);
        // Starts in the same state as an unticked "data supplied": supplyDate disabled and
        // empty, and its row label greyed.
        supplyDateLabel.setEnabled(false);
        supplyDate.setDate(null);
        // "all data" cannot be selected for a noncertificate download
        allDataLabel.setEnabled(!noncertificate);
        allDataCheckBox.setEnabled(!noncertificate);
        return pnlDownloadRecord;
    }

    /**
     * Handles the various conditions of ALL data check box selection status.
     */
    private void updateAllDataState() {
        // Ticking all data disables and makes optional the reason selector, then disables display,
        // print and any data with their captions. Unticking re-enables all of them and makes the
        // reason mandatory again.
        boolean enable = true;
        if (allDataCheckBox.isSelected()) {
            enable = false;
            reasonSelector.setEnabled(false);
            reasonSelector.setMandatoryPreset(false, false);
            reasonSelector.refresh();
        } else {
            enable = true;
            reasonSelector.setEnabled(true);
            reasonSelector.setMandatoryPreset(true,false);
            reasonSelector.refresh();
        }
        // The three dependent boxes are cleared in both branches, so earlier choices are lost. For
        // example, display ticked, then all data ticked, then all data unticked leaves display
        // enabled but unticked. These setSelected calls fire no listener, so updateAnyDataState
        // does not run and the reason state set above holds.
        anyDataCheckBox.setSelected(false);
        printCheckBox.setSelected(false);
        displayCheckBox.setSelected(false);
        anyDataCheckBox.setEnabled(enable);
        printCheckBox.setEnabled(enable);
        displayCheckBox.setEnabled(enable);
        anyDataLabel.setEnabled(enable);
        printLabel.setEnabled(enable);
        displayLabel.setEnabled(enable);
        reasonLabel.setEnabled(enable);
    }

    /**
     * Handles the various conditions of data has supplied check box selection status.
     */
    private void updateDataSuppliedState() {

        // Ticking enables the supply date and fills in the current instant only if the box is
        // empty, so a date already set by setSupplyDate survives.
        if (dataSuppliedCheckBox.isSelected()) {
            supplyDate.setEnabled(true);
            supplyDateLabel.setEnabled(true);
            if (supplyDate.getDate() == null) {
                supplyDate.setDate(new Date());
            }
        } else {
            // Unticking also empties the box, so ticking again afterwards always starts from the
            // current time rather than the earlier date.
            supplyDate.setEnabled(false);
            supplyDateLabel.setEnabled(false);
            supplyDate.setDate(null);
        }

    }

    /**
     * Updates the reason selector according to the any data check box.
     */
    private void updateAnyDataState() {
        // With any data ticked the reason is optional. When it is unticked, the reason becomes
        // mandatory again only if all data is not ticked; otherwise all data's disabled, optional
        // state is left alone.
        if (anyDataCheckBox.isSelected()) {
            reasonSelector.setEnabled(true);
            reasonSelector.setMandatoryPreset(false, false);
            reasonSelector.refresh();
        } else if (!allDataCheckBox.isSelected()) {
            reasonSelector.setEnabled(true);
            reasonSelector.setMandatoryPreset(true, false);
            reasonSelector.refresh();
        }
    }

    /**
     * This method initializes this jPanel.
     */
    private void initLayout() {
        setLayout(new GridBagLayout());
        setOpaque(true);
        // initialize reason selector
        reasonSelector.setMandatoryPreset(true, false);

        // The caller's reason list feeds the selector's suggestions, and the autocompleter is
        // attached to the selector's text field.
        reasonSelector.setCompletionList(reasons);
        AutoCompleter autoCompleter = new AutoCompleter(reasonSelector.getTextField(), 60);

        // create insets for varios locations
        Insets insets = new Insets(2, 4, 2, 4);

        // add action listeners
        allDataCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateAllDataState();
            }
        });
        anyDataCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateAnyDataState();
            }
        });
        dataSuppliedCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateDataSuppliedState();
            }
        });

        // add panels to the main panel
        add(buildDownloadRecordPanel(), new GridBagConstraints(0, 1, 1, 1, 1d, 0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        // The filler has weighty 1 and fill BOTH, so it takes vertical space the form rows do not
        // need.
        JPanel panelFill = new JPanel();
        panelFill.setOpaque(true);
        add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1d, 1d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

}
