package manipulation;

import app.autocomplete.DateField;
import app.autocomplete.FormPanel;
import app.autocomplete.MandatoryCheckBox;
import app.autocomplete.RangeTextField;
import calibration.CalibrationSettings;
import calibration.ReportKey;
import translation.ResourceTranslator;
import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Last page of the calibration wizard: the manipulation check, the service work done on the
 * device, remarks and the report data (next calibration date, report, seal, invoice and download
 * certificate numbers). Its values pair by name with calibration2.ManipulationInfo. The report
 * data panel is lent to the §57d page while only §57d is selected.
 */
public class ManipulationPanel extends FormPanel {
	private static final long serialVersionUID = 4470164208339671245L;
	private static final String LBL = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_MANIPULATION_LBL_";

	/**
	 * This is the caller's own list, not a copy. storeRemark adds to it, but the combo box only
	 * gets the entries present at construction.
	 */
	private final ArrayList remarksList;
	/** Battery and card slot service only apply to the maker's own DTCO. */
	private final boolean vdoDtco;
	/** A new or replaced device has no earlier state to check for manipulation. */
	private boolean deviceCalibrated = false;

	private MandatoryCheckBox manipulationDetectedBox = new MandatoryCheckBox();
	private MandatoryCheckBox deviceOkBox = new MandatoryCheckBox();
	private JCheckBox batteryExchangedBox = new JCheckBox();
	private JCheckBox cardSlotCleanedBox = new JCheckBox();
	private JCheckBox errorMemoryErasedBox = new JCheckBox();
	private JCheckBox printoutBox = new JCheckBox();
	private JComboBox remarksCombo = new JComboBox();
	private DateField nextCalDateField = new DateField(TimeZone.getTimeZone("UTC"));
	private RangeTextField reportNoField = new RangeTextField();
	private RangeTextField sealNoField = new RangeTextField();
	private RangeTextField invoiceNoField = new RangeTextField();
	private RangeTextField certificateField = new RangeTextField();
	private JPanel reportNoPanel;
	private final Insets insets = new Insets(2, 4, 2, 4);

	public ManipulationPanel(ResourceTranslator translation, ArrayList remarks, boolean isAnalog, boolean vdoDtco) {
		super(translation, isAnalog);
		this.remarksList = remarks;
		this.vdoDtco = vdoDtco;
		setLayout(new GridBagLayout());
		setOpaque(true);
		for (int i = 0; i < remarks.size(); i++) {
			remarksCombo.addItem(remarks.get(i));
		}
		remarksCombo.setEditable(true);
		// Starts with an empty editor instead of the first remark, which an editable combo would
		// otherwise show.
		remarksCombo.setSelectedItem("");
		// For other devices the boxes are disabled but still shown, and their setters still change
		// them.
		batteryExchangedBox.setEnabled(vdoDtco);
		cardSlotCleanedBox.setEnabled(vdoDtco);
		// Each number field takes at most 20 characters, and longer pasted text is cut off.
		reportNoField.setDocument(new LengthLimitedDocument(20));
		sealNoField.setDocument(new LengthLimitedDocument(20));
		invoiceNoField.setDocument(new LengthLimitedDocument(20));
		certificateField.setDocument(new LengthLimitedDocument(20));
		// Runs while deviceCalibrated is still false, so the manipulation checks start as
		// mandatory wherever the settings require it.
		applyMandatory();

		// Only visible sections take a row, so hidden ones leave no gap. The report panel always
		// uses row 4 and the filler uses row 5.
		int row = 0;
		if (CalibrationSettings.isVisible(ReportKey.PANEL_MANIPULATION_MANIPULATION)) {
			add(section("MOD_CAL_TITLE_MANIPULATION", new Object[] {
					ReportKey.MANIPULATION_MANIPULATION_DETECTED, manipulationDetectedBox, "WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_DETECTED",
					ReportKey.MANIPULATION_DEVICE_WITHOUT_MANIPULATION, deviceOkBox, "WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_OK" }), row(row++, 0.0));
		}
		if (CalibrationSettings.isVisible(ReportKey.PANEL_MANIPULATION_SERVICE)) {
			add(section("MOD_CAL_TITLE_SERVICE", new Object[] {
					ReportKey.MANIPULATION_BATTERY_EXCHANGED, batteryExchangedBox, "WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_CHANGED_DTCO",
					ReportKey.MANIPULATION_CARD_SLOTS_CLEANED, cardSlotCleanedBox, "WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_CLEANED_DTCO" }), row(row++, 0.0));
		}
		if (CalibrationSettings.isVisible(ReportKey.PANEL_CIPD_SERVICE)) {
			add(section("MOD_CAL_TITLE_CIPD", new Object[] {
					ReportKey.CIPD_ERRORMEMORY_CHECKED_ERASED, errorMemoryErasedBox, "WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CIPD_ERRORMEMORY_CHECKED_ERASED_OK",
					ReportKey.CIPD_PRINTOUT_POSITION_DATE_SERIAL, printoutBox, "WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CIPD_PRINTOUT_POSITION_DATE_SERIAL_OK" }), row(row++, 0.0));
		}
		if (CalibrationSettings.isVisible(ReportKey.PANEL_MANIPULATION_REMARKS)) {
			add(section("MOD_CAL_TITLE_REMARKS", new Object[] {
					ReportKey.MANIPULATION_REMARKS, remarksCombo, LBL + "REMARKS" }), row(row++, 0.0));
		}
		// The report panel is always built, so getReportNoPanel never returns null. It is only
		// added here when its panel key is visible.
		reportNoPanel = section("MOD_CAL_TITLE_REPORT", new Object[] {
				ReportKey.MANIPULATION_NEXT_CAL_DATE, nextCalDateField, LBL + "NEXT_CAL_DATE",
				ReportKey.MANIPULATION_REPORT_NO, reportNoField, LBL + "REPORT_NO",
				ReportKey.MANIPULATION_SEAL_NO, sealNoField, LBL + "SEAL_NO",
				ReportKey.MANIPULATION_INVOICE_NO, invoiceNoField, LBL + "INVOICE_NO",
				ReportKey.MANIPULATION_DOWNLOAD_CERT_NUMBER, certificateField, LBL + "DOWNLOAD_CERT_NUMBER" });
		relayoutPanels();
		JPanel fill = new JPanel();
		// The filler's weight of 1.0 takes all spare height and keeps the sections at the top.
		add(fill, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
	}

	/** A titled panel with one row per visible field: {key, component, label key}... */
	private JPanel section(String titleKey, Object[] rows) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder(translation.translate("WORKSHOP.CALIBRATION.WIZARD." + titleKey)));
		int row = 0;
		for (int i = 0; i < rows.length; i += 3) {
			// Visibility is checked for each field, so a visible section can still come out empty.
			if (!CalibrationSettings.isVisible((ReportKey) rows[i])) {
				continue;
			}
			String text = translation.translate((String) rows[i + 2]);
			// Checkboxes carry their own text and span both columns. Other components get a label
			// in column 0 and sit in column 1.
			if (rows[i + 1] instanceof JCheckBox) {
				((JCheckBox) rows[i + 1]).setText(text);
				panel.add((JCheckBox) rows[i + 1], new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			} else {
				panel.add(new JLabel(text), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
				panel.add((java.awt.Component) rows[i + 1], new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
		}
		return panel;
	}

	private GridBagConstraints row(int row, double weighty) {
		return new GridBagConstraints(0, row, 1, 1, 1.0, weighty, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0);
	}

	/** Takes the report data panel back from the §57d page. */
	public void relayoutPanels() {
		if (CalibrationSettings.isVisible(ReportKey.PANEL_MANIPULATION_REPORT)) {
			// Adding a component that already sits in another container moves it here, which
			// brings the panel back from the §57d page.
			add(reportNoPanel, row(4, 0.0));
			revalidate();
		}
	}

	public JPanel getReportNoPanel() {
		return reportNoPanel;
	}

	private void applyMandatory() {
		// Once the device counts as calibrated, neither manipulation box is mandatory, whatever
		// the settings say.
		boolean checks = !deviceCalibrated;
		manipulationDetectedBox.configure(checks && CalibrationSettings.isMandatory(ReportKey.MANIPULATION_MANIPULATION_DETECTED), false);
		deviceOkBox.configure(checks && CalibrationSettings.isMandatory(ReportKey.MANIPULATION_DEVICE_WITHOUT_MANIPULATION), false);
		// The report fields follow the settings alone; deviceCalibrated has no effect on them.
		nextCalDateField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.MANIPULATION_NEXT_CAL_DATE), false);
		reportNoField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.MANIPULATION_REPORT_NO), false);
		sealNoField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.MANIPULATION_SEAL_NO), false);
		invoiceNoField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.MANIPULATION_INVOICE_NO), false);
		certificateField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.MANIPULATION_DOWNLOAD_CERT_NUMBER), false);
	}

	/**
	 * Set from the device page: a new or exchanged device (true) needs no manipulation result, a
	 * kept or repaired one does.
	 */
	public void setDeviceCalibrated(boolean calibrated) {
		deviceCalibrated = calibrated;
		applyMandatory();
	}

	/** Adds the entered remark to the remarks offered next time. */
	public void storeRemark() {
		// The remark is trimmed, so remarks that differ only in surrounding spaces are stored
		// once, and an empty remark is never stored.
		String text = getRemarks().trim();
		if (!text.isEmpty() && !remarksList.contains(text)) {
			remarksList.add(text);
		}
	}

	public Date getNextCalibrationDate() {
		Date date = nextCalDateField.getDate();
		// An empty field yields the epoch (0 ms) rather than null, so callers see 0 for "no date".
		return date != null ? date : new Date(0L);
	}

	public void setNextCalibrationDate(Date date) {
		nextCalDateField.setDate(date);
	}

	public boolean isManipulationDetected() { return manipulationDetectedBox.isSelected(); }
	public void setManipulationDetected(boolean value) { manipulationDetectedBox.setSelected(value); }
	public boolean isDeviceOk() { return deviceOkBox.isSelected(); }
	public void setDeviceOk(boolean value) { deviceOkBox.setSelected(value); }
	public boolean isBatteryExchanged() { return batteryExchangedBox.isSelected(); }
	public void setBatteryExchanged(boolean value) { batteryExchangedBox.setSelected(value); }
	public boolean isCardSlotCleaned() { return cardSlotCleanedBox.isSelected(); }
	public void setCardSlotCleaned(boolean value) { cardSlotCleanedBox.setSelected(value); }
	public boolean isErrorMemoryErased() { return errorMemoryErasedBox.isSelected(); }
	public void setErrorMemoryErased(boolean value) { errorMemoryErasedBox.setSelected(value); }
	public boolean isPrintoutPositionDateSerial() { return printoutBox.isSelected(); }
	public void setPrintoutPositionDateSerial(boolean value) { printoutBox.setSelected(value); }

	public String getRemarks() {
		// Reads the editor rather than the selection, so typed text that has not been committed is
		// included.
		Object item = remarksCombo.getEditor().getItem();
		return item == null ? "" : item.toString();
	}

	public void setRemarks(String remarks) {
		remarksCombo.setSelectedItem(remarks == null ? "" : remarks);
	}

	public String getReportSerialNo() { return reportNoField.getText(); }
	public void setReportSerialNo(String value) { reportNoField.setText(value); }
	public String getSealNo() { return sealNoField.getText(); }
	public void setSealNo(String value) { sealNoField.setText(value); }
	public String getInvoiceNumber() { return invoiceNoField.getText(); }
	public void setInvoiceNumber(String value) { invoiceNoField.setText(value); }
	public String getCertificate() { return certificateField.getText(); }
	public void setCertificate(String value) { certificateField.setText(value); }

	/**
	 * Missing mandatory input. With agbOnly only the report data is checked, as that is the part
	 * of this page shown on the §57d page.
	 */
	public boolean hasMissingFields(boolean agbOnly) {
		boolean missing = false;
		// Report fields are checked only while the report panel is visible, even if a field itself
		// is mandatory.
		if (CalibrationSettings.isVisible(ReportKey.PANEL_MANIPULATION_REPORT)) {
			if (CalibrationSettings.isVisible(ReportKey.MANIPULATION_NEXT_CAL_DATE))
				missing |= nextCalDateField.isInvalid();
			if (CalibrationSettings.isVisible(ReportKey.MANIPULATION_REPORT_NO))
				missing |= reportNoField.isRequiredEmpty();
			if (CalibrationSettings.isVisible(ReportKey.MANIPULATION_SEAL_NO))
				missing |= sealNoField.isRequiredEmpty();
			if (CalibrationSettings.isVisible(ReportKey.MANIPULATION_INVOICE_NO))
				missing |= invoiceNoField.isRequiredEmpty();
			if (CalibrationSettings.isVisible(ReportKey.MANIPULATION_DOWNLOAD_CERT_NUMBER))
				missing |= certificateField.isRequiredEmpty();
		}
		if (!agbOnly && CalibrationSettings.isVisible(ReportKey.PANEL_MANIPULATION_MANIPULATION)) {
			// one of the two results is enough
			missing |= manipulationDetectedBox.isMissing() && deviceOkBox.isMissing();
		}
		return missing;
	}

	@Override
	public boolean isInvalid() {
		// The full check, including the manipulation result.
		return hasMissingFields(false);
	}

	@Override
	public String getValueAsString() {
		return Boolean.TRUE.toString();
	}
}
