/*
 * Shows inspection tolerance limits from a ValrotixSettings object in a panel the user can read
 * but not change. The constructor first sets the digit limits on the shared DecimalFormat
 * instances. It then calls buildLayout, which creates every field with those formats and places
 * labels, radio buttons, fields and unit labels on a four-column grid. Only after that does
 * fillFields write the settings into the fields. Because editable is false when buildLayout runs,
 * every text field is made non-editable and the three radio buttons are disabled.
 */
package app.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import app.report.ValrotixSettings;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

public class InspectionTolerancePanel extends JPanel {
	private static final long serialVersionUID = 4833849642237594759L;
	/**
	 * The fields are created with these formats in buildLayout, so the constructor must set their
	 * maximum integer digits before that call for the limits to be in place.
	 */
	private DecimalFormat fiveDigitFormat = new DecimalFormat("####0");
	private DecimalFormat threeDigitFormat = new DecimalFormat("####0");
	private DecimalFormat twoDigitFormat = new DecimalFormat("#0");
	/**
	 * Keys passed to this translator carry their full OPTION. prefix, as seen in buildLayout.
	 */
	private ResourceTranslator texts = WorkshopReportBundle.withoutPrefix();

	private JFormattedTextField noDataIntegrityBreaches;
	private JFormattedTextField internalFaults;
	private JFormattedTextField motionSensorBreaches;
	private JFormattedTextField periodEventEightField;
	private JFormattedTextField periodEventFaultsField;
	private JFormattedTextField powerSupplyBreaches;
	private JFormattedTextField noSecBreaches;
	private JFormattedTextField vehicleConflicts;
	private JFormattedTextField imsConflicts;
	/**
	 * These buttons show the registration mode that fillFields reads: never for 0, always for 1
	 * and interval for any other value. They have no text of their own; the column-0 labels on the
	 * same rows name them.
	 */
	private JRadioButton alwaysRadio;
	private JRadioButton neverRadio;
	private JRadioButton intervalRadio;
	/**
	 * The labels are created here, so buildLayout only has to set their text and place them.
	 */
	private JLabel lastCalibrationLabel = new JLabel();
	private JLabel completeLabel = new JLabel();
	private JLabel periodEventsFaultsLabel = new JLabel();
	private JLabel allowedLabel = new JLabel();
	private JLabel noDataIntegrityLabel = new JLabel();
	private JLabel noDataIntegrityUnitLabel = new JLabel();
	private JLabel noMotionSensorBreachesLabel = new JLabel();
	private JLabel noMotionSensorBreachesUnitLabel = new JLabel();
	private JLabel periodEventsFaultsUnitLabel = new JLabel();
	private JLabel noPowerSupplyBreachesLabel = new JLabel();
	private JLabel periodEventEightLabel = new JLabel();
	private JLabel noPowerSupplyBreachesUnitLabel = new JLabel();
	private JLabel periodEventEightUnitLabel = new JLabel();
	private JLabel noSecBreachesLabel = new JLabel();
	private JLabel noSecBreachesUnitLabel = new JLabel();
	private JLabel noInternalFaultsLabel = new JLabel();
	private JLabel noInternalFaultsUnitLabel = new JLabel();
	private JLabel noVehicleConflictsLabel = new JLabel();
	private JLabel noVehicleConflictsUnitLabel = new JLabel();
	private JLabel noImsConflictsLabel = new JLabel();
	private JLabel noImsConflictsUnitLabel = new JLabel();
	/**
	 * editable is read only inside buildLayout, where it sets the enabled state of the radios and
	 * the editable state of every field. Changing it afterwards does not affect components that
	 * are already built.
	 */
	private boolean editable = false;

	/**
	 * Creates the panel and fills it from the given settings.
	 */
	public InspectionTolerancePanel(ValrotixSettings inspectionConfig) {
		super();
		// A maximum integer digit count makes DecimalFormat drop high-order digits when it
		// formats. For example, 123 formatted with the two-digit limit comes out as 23.
		twoDigitFormat.setMaximumIntegerDigits(2);
		fiveDigitFormat.setMaximumIntegerDigits(5);
		threeDigitFormat.setMaximumIntegerDigits(3);
		// GridBagLayout on the outer panel lets the single content panel stretch over the whole
		// space, and the empty top border adds 10 pixels above it.
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		// The order matters: buildLayout creates the fields and radio buttons that fillFields
		// writes to, and reversed, fillFields would meet null references.
		buildLayout();
		fillFields(inspectionConfig);
	}

	/**
	 * Lays the content out as a grid. Column 0 holds the row labels, column 1 the three radio
	 * buttons (rows 1 to 3), column 2 the number fields (rows 3 to 11) and column 3 the unit
	 * labels beside those fields. Left insets of 4, 20, 40 and 60 pixels indent the column-0
	 * labels into levels; for example, period-event-eight at 60 sits one level under the power
	 * supply row at 40.
	 */
	private void buildLayout() {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		// fields
		noSecBreaches = new JFormattedTextField(twoDigitFormat);
		noDataIntegrityBreaches = new JFormattedTextField(twoDigitFormat);
		internalFaults = new JFormattedTextField(twoDigitFormat);
		powerSupplyBreaches = new JFormattedTextField(twoDigitFormat);
		motionSensorBreaches = new JFormattedTextField(twoDigitFormat);
		// The two period fields use the three-digit format and all the count fields use the
		// two-digit format.
		periodEventEightField = new JFormattedTextField(threeDigitFormat);
		periodEventFaultsField = new JFormattedTextField(threeDigitFormat);
		vehicleConflicts = new JFormattedTextField(twoDigitFormat);
		imsConflicts = new JFormattedTextField(twoDigitFormat);
		neverRadio = new JRadioButton();
		alwaysRadio = new JRadioButton();
		intervalRadio = new JRadioButton();
		neverRadio.setEnabled(editable);
		alwaysRadio.setEnabled(editable);
		intervalRadio.setEnabled(editable);
		// Grouping the radios makes them mutually exclusive, so selecting one in fillFields clears
		// the others.
		ButtonGroup btnGroupRegulation = new ButtonGroup();
		btnGroupRegulation.add(neverRadio);
		btnGroupRegulation.add(alwaysRadio);
		btnGroupRegulation.add(intervalRadio);
		// labels
		allowedLabel.setText(texts.translate("OPTION.DLG_TOL_ALLOWED2"));
		noSecBreachesLabel.setText(texts.translate("OPTION.DLG_TOL_NOSECBREACHES"));
		noSecBreachesUnitLabel.setText(texts.translate("OPTION.DLG_TOL_NOSECBREACHES_1"));
		noMotionSensorBreachesLabel.setText(texts.translate("OPTION.DLG_TOL_NOMOTIONSENSORBREACHES"));
		noMotionSensorBreachesUnitLabel.setText(texts.translate("OPTION.DLG_TOL_NOMOTIONSENSORBREACHES_1"));
		noPowerSupplyBreachesLabel.setText(texts.translate("OPTION.DLG_TOL_NOPOWERSUPPLYBREACHES"));
		noPowerSupplyBreachesUnitLabel.setText(texts.translate("OPTION.DLG_TOL_NOPOWERSUPPLYBREACHES_1"));
		periodEventEightLabel.setText(texts.translate("OPTION.DLG_TOL_PERIOD_EVENT_EIGHT"));
		periodEventEightUnitLabel.setText(texts.translate("OPTION.DLG_TOL_PERIOD_EVENT_EIGHT_1"));
		noDataIntegrityLabel.setText(texts.translate("OPTION.DLG_TOL_NODATAINEGRITY"));
		noDataIntegrityUnitLabel.setText(texts.translate("OPTION.DLG_TOL_NODATAINEGRITY_1"));
		completeLabel.setText(texts.translate("OPTION.DLG_TOL_COMPLETE"));
		lastCalibrationLabel.setText(texts.translate("OPTION.DLG_TOL_LAST_CALIBRATION"));
		periodEventsFaultsLabel.setText(texts.translate("OPTION.DLG_TOL_PERIOD_EVENTS_FAULTS"));
		periodEventsFaultsUnitLabel.setText(texts.translate("OPTION.DLG_TOL_PERIOD_EVENTS_FAULTS_1"));
		noInternalFaultsLabel.setText(texts.translate("OPTION.DLG_TOL_NOINTERNALFAULTS"));
		noInternalFaultsUnitLabel.setText(texts.translate("OPTION.DLG_TOL_NOINTERNALFAULTS_1"));
		noVehicleConflictsLabel.setText(texts.translate("OPTION.DLG_TOL_NOVEHICLECONFLICTS"));
		noVehicleConflictsUnitLabel.setText(texts.translate("OPTION.DLG_TOL_NOVEHICLECONFLICTS1"));
		noImsConflictsLabel.setText(texts.translate("OPTION.DLG_TOL_NOIMSCONFLICTS"));
		noImsConflictsUnitLabel.setText(texts.translate("OPTION.DLG_TOL_NOIMSCONFLICTS1"));
		// Right alignment keeps the digits of column 2 lined up under each other.
		noSecBreaches.setHorizontalAlignment(JTextField.RIGHT);
		noDataIntegrityBreaches.setHorizontalAlignment(JTextField.RIGHT);
		internalFaults.setHorizontalAlignment(JTextField.RIGHT);
		powerSupplyBreaches.setHorizontalAlignment(JTextField.RIGHT);
		motionSensorBreaches.setHorizontalAlignment(JTextField.RIGHT);
		periodEventEightField.setHorizontalAlignment(JTextField.RIGHT);
		periodEventFaultsField.setHorizontalAlignment(JTextField.RIGHT);
		vehicleConflicts.setHorizontalAlignment(JTextField.RIGHT);
		imsConflicts.setHorizontalAlignment(JTextField.RIGHT);
		contentPanel.add(
				allowedLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(
				completeLabel,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 20, 2, 4), 0, 0));
		contentPanel
				.add(lastCalibrationLabel, new GridBagConstraints(0, 2, 1, 1,
						0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4),
						0, 0));
		contentPanel
				.add(periodEventsFaultsLabel, new GridBagConstraints(0, 3, 1, 1,
						0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4),
						0, 0));
		contentPanel
				.add(noSecBreachesLabel, new GridBagConstraints(0, 4, 1, 1, 0.0,
						0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4),
						0, 0));
		contentPanel
				.add(noDataIntegrityLabel, new GridBagConstraints(0, 5, 1, 1,
						0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4),
						0, 0));
		contentPanel.add(noPowerSupplyBreachesLabel, new GridBagConstraints(0,
				6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
		contentPanel
				.add(periodEventEightLabel, new GridBagConstraints(0, 7, 1, 1,
						0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 60, 2, 4),
						0, 0));
		contentPanel.add(noMotionSensorBreachesLabel, new GridBagConstraints(0,
				8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
		contentPanel.add(noInternalFaultsLabel, new GridBagConstraints(0, 9, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
		contentPanel.add(noVehicleConflictsLabel, new GridBagConstraints(0, 10,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
		contentPanel.add(noImsConflictsLabel, new GridBagConstraints(0, 11, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
		// The radios get weightx 1.0 like the fields, so columns 1 and 2 share any extra width
		// while the label columns keep their preferred width.
		contentPanel.add(neverRadio,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(alwaysRadio,
				new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(intervalRadio,
				new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(noSecBreaches,
				new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(noDataIntegrityBreaches,
				new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(powerSupplyBreaches,
				new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(periodEventEightField,
				new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(motionSensorBreaches,
				new GridBagConstraints(2, 8, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(internalFaults,
				new GridBagConstraints(2, 9, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(vehicleConflicts,
				new GridBagConstraints(2, 10, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(imsConflicts,
				new GridBagConstraints(2, 11, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		// periodEventFaultsField shares row 3 with intervalRadio, so the interval period appears
		// beside the interval choice, with its unit label in column 3.
		contentPanel.add(periodEventFaultsField,
				new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 2, 4), 0, 0));
		contentPanel
				.add(periodEventsFaultsUnitLabel, new GridBagConstraints(3, 3, 1,
						1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0,
						0));
		contentPanel
				.add(noSecBreachesUnitLabel, new GridBagConstraints(3, 4, 1, 1,
						0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0,
						0));
		contentPanel.add(noDataIntegrityUnitLabel, new GridBagConstraints(3, 5, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0,
				0));
		contentPanel
				.add(noPowerSupplyBreachesUnitLabel, new GridBagConstraints(3, 6,
						1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0,
						0));
		contentPanel.add(periodEventEightUnitLabel, new GridBagConstraints(3, 7,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(noMotionSensorBreachesUnitLabel, new GridBagConstraints(
				3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(noInternalFaultsUnitLabel, new GridBagConstraints(3, 9, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(noVehicleConflictsUnitLabel, new GridBagConstraints(3, 10,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		contentPanel.add(noImsConflictsUnitLabel, new GridBagConstraints(3, 11, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		// With editable false, the values can be shown but not typed over.
		periodEventFaultsField.setEditable(editable);
		noSecBreaches.setEditable(editable);
		noDataIntegrityBreaches.setEditable(editable);
		powerSupplyBreaches.setEditable(editable);
		periodEventEightField.setEditable(editable);
		motionSensorBreaches.setEditable(editable);
		internalFaults.setEditable(editable);
		vehicleConflicts.setEditable(editable);
		imsConflicts.setEditable(editable);
		JPanel footer = new JPanel();
		// The empty footer at row 12 takes weighty 1.0 and a gridwidth of 0, which is
		// GridBagConstraints.REMAINDER. It absorbs the leftover height so the rows stay packed at
		// the top instead of spreading out.
		contentPanel.add(footer, new GridBagConstraints(0, 12, 0, 0, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(
						2, 4, 2, 4), 0, 0));
		// A gridwidth and gridheight of 0 (REMAINDER), together with fill BOTH and full weights,
		// let contentPanel cover the whole panel.
		add(contentPanel, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
						2, 4, 2, 4), 0, 0));
	}

	/**
	 * Copies each setting into its field as text. The counts are written with Integer.toString and
	 * the two periods with Long.toString, because their getters return different types.
	 */
	private void fillFields(ValrotixSettings inspectionConfig) {
		noSecBreaches.setText(Integer.toString(inspectionConfig
				.getSecurityBreaches()));
		noDataIntegrityBreaches.setText(Integer.toString(inspectionConfig
				.getDataIntegrityErrors()));
		internalFaults.setText(Integer.toString(inspectionConfig
				.getInternalFaults()));
		powerSupplyBreaches.setText(Integer.toString(inspectionConfig
				.getPowerSupplyInterruptions()));
		motionSensorBreaches.setText(Integer.toString(inspectionConfig
				.getMotionDataErrors()));
		vehicleConflicts.setText(Integer.toString(inspectionConfig
				.getVehicleMotionErrors()));
		imsConflicts.setText(Integer.toString(inspectionConfig.getImsErrors()));
		periodEventEightField.setText(Long.toString(inspectionConfig.getEvent8Period()));
		// The mode getter decides which radio is selected: 0 selects never, 1 selects always, and
		// anything else (for example 2 or -1) selects interval. Only the interval branch fills
		// periodEventFaultsField, so the field stays empty in the other two modes.
		if (inspectionConfig.getEventTypeFaultsRegPeriod() == 0) {
			neverRadio.setSelected(true);
		} else if (inspectionConfig.getEventTypeFaultsRegPeriod() == 1) {
			alwaysRadio.setSelected(true);
		} else {
			intervalRadio.setSelected(true);
			// The stored period is divided by 24 and then by 3600, which turns seconds into whole
			// days using integer division. For example, 604800 gives 7, while 90000 gives 1
			// because 90000/24 = 3750 and 3750/3600 truncates to 1.
			periodEventFaultsField.setText(Long.toString(inspectionConfig
					.getEventsFaultsRegPeriod() / 24 / 3600));
		}
	}

}
