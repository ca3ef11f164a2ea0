/*
 * Collects the data of one device in a calibration wizard: a vset speed, manufacturer and type,
 * serial number, production date and a wHall value. CalibrationSettings decides which fields are
 * shown and which are mandatory. The constructor builds the fields and then sets label and border
 * texts from a translation bundle. The numeric getters and setters use -1 to mean an empty field.
 * updatePanelLayout either stacks caller-supplied panels above the content panel or removes them
 * again, and isInvalid ORs the checks of the visible fields.
 */
package workshop.calibration.wizard;

import calibration.CalibrationSettings;

import calibration.ReportKey;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import app.autocomplete.DateField;
import app.autocomplete.FormPanel;
import app.autocomplete.RangeTextField;

import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class Agb57dCalibrationPanel extends FormPanel {

    private static final long serialVersionUID = -4958167197881536667L;

    /**
     * Created empty; their texts are set in applyTranslations.
     */
    private JLabel vsetLabel = new JLabel();
    private JLabel devCalLabel = new JLabel();
    private JLabel manufacturerTypeLabel = new JLabel();
    private JLabel serialLabel = new JLabel();
    private JLabel productionDateLabel = new JLabel();
    private JLabel wHallLabel = new JLabel();

    /**
     * vsetField and wHallField are replaced in initComponents by formatted, range-checked
     * instances before either is added to a panel.
     */
    private RangeTextField vsetField = new RangeTextField();
    private RangeTextField manufacturerField = new RangeTextField();
    private RangeTextField typeField = new RangeTextField();
    private RangeTextField serialField = new RangeTextField();
    private DateField productionDateField = new DateField(TimeZone.getTimeZone("UTC"));
    private RangeTextField wHallField = new RangeTextField();

    /**
     * Created in initComponents and given its translated title in applyTranslations, so it must
     * exist before applyTranslations runs.
     */
    private TitledBorder titledBorder;

    private JPanel contentPanel;
    /**
     * These four are set only by the is57d branch of updatePanelLayout; until then they are null,
     * which is why the other branch checks each before removing it.
     */
    private JPanel tyrePanel = null;
    private JPanel wklPanel;
    private JPanel ncmPanel;
    private JPanel reportNoPanel;

    public Agb57dCalibrationPanel(ResourceTranslator translation, boolean isAnalog) {
        super(translation, isAnalog);
        // Order matters: applyTranslations dereferences titledBorder, which stays null until
        // initComponents creates it.
        initComponents();
        applyTranslations();
    }

    /**
     * A field holding only whitespace counts as empty and gives -1; otherwise the text is parsed
     * by the inherited parseDoubleValue, e.g. "80.5" gives 80.5.
     */
    public double getVset() {
        if (vsetField.getText().trim().length() > 0) {
            return parseDoubleValue(vsetField);
        }
        return -1D;
    }

    /**
     * Any negative value, such as the -1 that getVset returns for an empty field, clears the text.
     * Other values are narrowed to float before display.
     */
    public void setVset(double vset) {
        if (vset < 0D) {
            vsetField.setText("");
        } else {
            vsetField.setValue(Float.valueOf((float) vset));
        }
    }

    public String getManufacturer() {
        return manufacturerField.getText();
    }

    public void setManufacturer(String manufacturer) {
        manufacturerField.setText(manufacturer);
    }

    public String getType() {
        return typeField.getText();
    }

    public void setType(String type) {
        typeField.setText(type);
    }

    public String getSerialNumber() {
        return serialField.getText();
    }

    public void setSerialNumber(String serialNumber) {
        serialField.setText(serialNumber);
    }

    public Date getProductionDate() {
        return productionDateField.getDate();
    }

    public void setProductionDate(Date date) {
        productionDateField.setDate(date);
    }

    /**
     * Reading has a side effect: a parsed value of zero or less empties the field and returns -1.
     * For example, "0" leaves the field blank and gives -1, so only positive values round-trip.
     */
    public long getWHall() {
        if (wHallField.getText().trim().length() > 0) {
            long current = parseLongValue(wHallField);
            if (current <= 0L) {
                wHallField.setText("");
                return -1L;
            }
            return current;
        }
        return -1L;
    }

    /**
     * Treats zero like a negative value, matching getWHall, which reports both as -1.
     */
    public void setWHall(long wHall) {
        if (wHall <= 0L) {
            wHallField.setText("");
        } else {
            wHallField.setValue(Long.valueOf(wHall));
        }
    }

    /**
     * Row 0 holds the device field panel built in initComponents. In is57d mode the four given
     * panels go into rows 1–4 with no vertical weight. contentPanel is removed and re-added at row
     * 5 with weight 1.0, so it stays last and takes the spare height. Only tyrePanel is
     * null-checked, so the other three must be non-null whenever their visibility key is set.
     */
    public void updatePanelLayout(boolean is57d, JPanel tyrePanel, JPanel wklPanel, JPanel reportNoPanel, JPanel ncmPanel) {
        final Insets insets = new Insets(2, 4, 2, 4);
        if (is57d) {
            this.tyrePanel = tyrePanel;
            this.wklPanel = wklPanel;
            this.reportNoPanel = reportNoPanel;
            this.ncmPanel = ncmPanel;
            this.remove(contentPanel);
            if (CalibrationSettings.isVisible(ReportKey.PANEL_TYRE_PARAM) && this.tyrePanel != null) {
                this.add(this.tyrePanel, new GridBagConstraints(0, 1, 1, 1, 1d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            if (CalibrationSettings.isVisible(ReportKey.PANEL_TYRE_WKL)) {
                this.add(this.wklPanel, new GridBagConstraints(0, 2, 1, 1, 1d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            if (CalibrationSettings.isVisible(ReportKey.PANEL_VEHICLE_NCM)) {
                this.add(this.ncmPanel, new GridBagConstraints(0, 3, 1, 1, 1d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            if (CalibrationSettings.isVisible(ReportKey.PANEL_MANIPULATION_REPORT)) {
                this.add(this.reportNoPanel, new GridBagConstraints(0, 4, 1, 1, 1d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            // revalidate makes Swing recompute the layout after children are removed and added.
            this.add(contentPanel, new GridBagConstraints(0, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
            this.revalidate();
        } else {
            if (this.tyrePanel != null) {
                this.remove(this.tyrePanel);
            }
            if (this.wklPanel != null) {
                this.remove(this.wklPanel);
            }
            if (this.ncmPanel != null) {
                this.remove(this.ncmPanel);
            }
            if (this.reportNoPanel != null) {
                this.remove(this.reportNoPanel);
            }
            // contentPanel is still a child here; adding it again moves it back to row 1 with the
            // new constraints.
            this.add(contentPanel, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
            this.revalidate();
        }
    }

    private void applyTranslations() {
        // Texts come from WorkshopReportBundle.withoutPrefix(), not from the translator passed to
        // the constructor, which only goes to the superclass.
        final ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
        titledBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_57D"));
        vsetLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_VSET"));
        devCalLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
        manufacturerTypeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_MANUFACTURER_TYPE"));
        serialLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_SERIAL"));
        productionDateLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_PRODUCTION_DATE"));
        wHallLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_W_HALL"));
    }

    private void initComponents() {
        // The key string is only a placeholder until applyTranslations sets the translated title.
        titledBorder = new TitledBorder("MOD_CAL_TITLE_57D");
        setLayout(new GridBagLayout());
        setOpaque(true);

        // Displays 1 to 3 integer digits and exactly one fraction digit, so 80 shows as "80.0";
        // the accepted range is 0 to 999.9.
        DecimalFormat decimalFormatToThreeOneFloatDigits = new DecimalFormat();
        decimalFormatToThreeOneFloatDigits.setMaximumIntegerDigits(3);
        decimalFormatToThreeOneFloatDigits.setMinimumIntegerDigits(1);
        decimalFormatToThreeOneFloatDigits.setMaximumFractionDigits(1);
        decimalFormatToThreeOneFloatDigits.setMinimumFractionDigits(1);
        vsetField = new RangeTextField(decimalFormatToThreeOneFloatDigits, Double.valueOf(0D), Double.valueOf(999.9D));
        //enable range checking for whall
        wHallField = new RangeTextField(createNumberFormat(1, 5, 0, 0));
        // Limits wHall to 0 through 24000; the 5-character document set below is just wide enough
        // for "24000".
        wHallField.setRangeAndValidate(Long.valueOf(0L),Long.valueOf(24000L));
        /**
         * Set the mandatory flags from the calibration settings.
         */
        vsetField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.AGB_VSET), false);
        manufacturerField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.AGB_HERSTELLER), false);
        typeField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.AGB_TYP), false);
        serialField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.AGB_SERIAL_NUMBER), false);
        productionDateField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.AGB_MANUFACTURING_DATE), false);
        wHallField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.AGB_W_HALL), false);

        /**
         * Restrict the input lengths after setting the mandatory flags.
         */
        vsetField.setDocument(new LengthLimitedDocument(5));
        manufacturerField.setDocument(new LengthLimitedDocument(40));
        typeField.setDocument(new LengthLimitedDocument(40));
        serialField.setDocument(new LengthLimitedDocument(25));
        wHallField.setDocument(new LengthLimitedDocument(5));

        final Insets insets = new Insets(2, 4, 2, 4);

        // Empty, opaque filler at row 1 with weight 1.0 in both directions; it absorbs extra space
        // and keeps the field panel at the top.
        contentPanel = new JPanel();
        contentPanel.setOpaque(true);
        // When PANEL_AGB is hidden no field panel is added, and row 0 stays empty.
        if (CalibrationSettings.isVisible(ReportKey.PANEL_AGB)) {
            this.add(buildPanel(), new GridBagConstraints(0, 0, 1, 1, 1d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        }

        this.add(contentPanel, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    private JPanel buildPanel() {
        final Insets insets = new Insets(2, 4, 2, 4);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(titledBorder);
        panel.setOpaque(true);

        // Only visible rows increment the counter, so hidden fields leave no gaps; e.g. with vset
        // hidden, the manufacturer row lands at row 0.
        int rowCount = 0;

        if (CalibrationSettings.isVisible(ReportKey.AGB_VSET)) {
            panel.add(vsetLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            panel.add(vsetField, new GridBagConstraints(1, rowCount, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            rowCount++;
        }

        // Manufacturer and type share one label and row, taking columns 1 and 2 at weight 0.5
        // each. The other fields span both columns at weight 1.0.
        if (CalibrationSettings.isVisible(ReportKey.AGB_HERSTELLER) || CalibrationSettings.isVisible(ReportKey.AGB_TYP)) {
            panel.add(manufacturerTypeLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            if (CalibrationSettings.isVisible(ReportKey.AGB_HERSTELLER)) {
                panel.add(manufacturerField, new GridBagConstraints(1, rowCount, 1, 1, 0.50D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            if (CalibrationSettings.isVisible(ReportKey.AGB_TYP)) {
                panel.add(typeField, new GridBagConstraints(2, rowCount, 1, 1, 0.50D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            rowCount++;
        }

        if (CalibrationSettings.isVisible(ReportKey.AGB_SERIAL_NUMBER)) {
            panel.add(serialLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            panel.add(serialField, new GridBagConstraints(1, rowCount, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            rowCount++;
        }

        if (CalibrationSettings.isVisible(ReportKey.AGB_MANUFACTURING_DATE)) {
            panel.add(productionDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            panel.add(productionDateField, new GridBagConstraints(1, rowCount, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            rowCount++;
        }

        if (CalibrationSettings.isVisible(ReportKey.AGB_W_HALL)) {
            panel.add(wHallLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            panel.add(wHallField, new GridBagConstraints(1, rowCount, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            rowCount++;
        }

        return panel;
    }

    @Override
    public boolean isInvalid() {
        boolean retVal = false;
        // Non-short-circuit |= runs every visible field's check. Hidden fields, or the whole panel
        // when PANEL_AGB is hidden, never make the form invalid. In that case the result is false.
        if (CalibrationSettings.isVisible(ReportKey.PANEL_AGB)) {
            if (CalibrationSettings.isVisible(ReportKey.AGB_HERSTELLER)) {
                retVal |= manufacturerField.isRequiredEmpty();
            }
            if (CalibrationSettings.isVisible(ReportKey.AGB_SERIAL_NUMBER)) {
                retVal |= serialField.isRequiredEmpty();
            }
            if (CalibrationSettings.isVisible(ReportKey.AGB_TYP)) {
                retVal |= typeField.isRequiredEmpty();
            }
            if (CalibrationSettings.isVisible(ReportKey.AGB_VSET)) {
                retVal |= vsetField.isRequiredEmpty();
            }
            if (CalibrationSettings.isVisible(ReportKey.AGB_MANUFACTURING_DATE)) {
                // The date field uses its own isInvalid check rather than isRequiredEmpty.
                retVal |= productionDateField.isInvalid();
            }
            if (CalibrationSettings.isVisible(ReportKey.AGB_W_HALL)) {
                retVal |= wHallField.isRequiredEmpty();
            }
        }
        return retVal;
    }

    @Override
    public String getValueAsString() {
        // Returns "true" whatever the fields contain.
        return new Boolean(true).toString();
    }

}
