/*
 * Shows the inspection tolerance settings from a ValrotixSettings as a four-column grid form:
 * indented labels in column 0, a never/interval radio pair in column 1, numeric fields in column 2
 * and unit labels in column 3. The constructor configures the number formats, builds the layout
 * and then fills the fields from the settings. The panel reads the settings once and writes
 * nothing back. Whether the fields and radios can be edited depends on the editable flag at build
 * time.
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
import javax.swing.SwingConstants;

import app.report.ValrotixSettings;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

public class VdoBreachPanel extends JPanel {

	private static final long serialVersionUID = 8282183151876410631L;

	
	/**
	 * The three-digit format serves the period fields; the two-digit format serves the count,
	 * delta and acceleration fields.
	 */
	private DecimalFormat threeDigitFormat = new DecimalFormat("####0");
    private DecimalFormat twoDigitFormat = new DecimalFormat("#0");
    /**
     * Every label text is resolved through this translator in formatLabels.
     */
    private ResourceTranslator translator =  WorkshopReportBundle.withoutPrefix();
    
    /**
     * Created in initFields, so they stay null until buildLayout has run.
     */
    private JFormattedTextField deltaKField;
    private JFormattedTextField deltaLField;
    private JFormattedTextField calibrationsField;
    private JFormattedTextField timeAdjustmentsField;
    private JFormattedTextField calibrationPeriodField;
    private JFormattedTextField timeAdjustmentPeriodField;
    private JFormattedTextField unnormalAccelerationField;
    private JFormattedTextField eventsFaultsPeriodField;
    /**
     * The two choices for the events/faults period, made mutually exclusive by a ButtonGroup in
     * buildLayout; fillFields selects one of them.
     */
    private JRadioButton neverRadio;
    private JRadioButton intervalRadio;
    
    /**
     * Column 0 labels and column 3 unit labels, which get their text in formatLabels.
     */
    private JLabel completeLabel = new JLabel(); 
    private JLabel periodEventsFaultsLabel = new JLabel();
    private JLabel lastCalibrationLabel = new JLabel();

    private JLabel allowedLabel  = new JLabel();
    private JLabel noCalibrationsLabel = new JLabel();
    private JLabel noCalibrationsUnitLabel = new JLabel();
    private JLabel noTimeAdjustsLabel = new JLabel();
    private JLabel periodTimeAdjustsLabel = new JLabel();
    private JLabel periodCalibrationsLabel = new JLabel();
    private JLabel deltaKLabel = new JLabel();
    private JLabel deltaLLabel = new JLabel();
    private JLabel periodEventsFaultsUnitLabel = new JLabel();
    private JLabel noTimeAdjustsUnitLabel = new JLabel();
    private JLabel periodTimeAdjustsUnitLabel = new JLabel();
    private JLabel periodCalibrationsUnitLabel = new JLabel();
    private JLabel deltaKUnitLabel = new JLabel();
    private JLabel deltaLUnitLabel = new JLabel();
	private JLabel unnormalAccelerationLabel = new JLabel();
	private JLabel unnormalAccelerationUnitLabel = new JLabel();
	
	/**
	 * Read only by initFields and formatFields while the panel is built, so changing it afterwards
	 * does not update those controls. While it is false the fields cannot be edited and the radios
	 * are disabled.
	 */
	private boolean editable = false;
    
    public VdoBreachPanel(ValrotixSettings inspectionConfig) {
    	
    	// Caps the integer digits at 2 and 3. When formatting, DecimalFormat drops the
    	// higher-order digits beyond the cap, so 1234 under the three-digit format would show as
    	// 234.
    	twoDigitFormat.setMaximumIntegerDigits(2);
        threeDigitFormat.setMaximumIntegerDigits(3);
        
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder( 10, 0, 0, 0 ) );

		// The layout must be built before fillFields, which writes into fields that initFields
		// creates during buildLayout; reversing the calls would dereference null fields.
		buildLayout();
		
		fillFields(inspectionConfig);
    }
    
    /**
     * The order of steps matters. initFields creates the controls that the ButtonGroup,
     * formatFields and addControlsLayouts use. formatLabels must run before addControlsLayouts
     * because it replaces the delta K and delta L labels and their unit labels with new JLabel
     * objects; adding them earlier would put the old, text-less labels in the grid.
     */
    private void buildLayout(){
    	JPanel contentPanel = new JPanel();
    	
    	contentPanel.setLayout(new GridBagLayout());

    	initFields();

    	// Grouping makes selecting one radio deselect the other.
    	ButtonGroup btnGroupVDOulation = new ButtonGroup();

        btnGroupVDOulation.add(neverRadio);
        btnGroupVDOulation.add(intervalRadio);

        formatLabels();
        formatFields();
        addControlsLayouts(contentPanel);
        
        // A filler panel in row 11, below the last control row 10, takes all spare vertical space
        // (weighty 1.0), which keeps the rows at the top. A gridwidth and gridheight of 0 equal
        // GridBagConstraints.REMAINDER.
        contentPanel.add(new JPanel(), new GridBagConstraints(0, 11, 0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.VERTICAL, new Insets(2, 4, 2, 4), 0, 0));
		
        // The content panel fills this panel in both directions, also using REMAINDER spans.
        add(contentPanel, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
    }

	/**
	 * The keys ending in _1 give the unit texts for column 3. Four labels are created anew here
	 * instead of having their text set, which is why this step has to precede the grid layout.
	 */
	private void formatLabels() {
		allowedLabel.setText(translator.translate("OPTION.DLG_TOL_ALLOWED2"));
        completeLabel.setText(translator.translate("OPTION.DLG_TOL_COMPLETE"));
        periodEventsFaultsLabel.setText(translator.translate("OPTION.DLG_TOL_PERIOD_EVENTS_FAULTS"));
        lastCalibrationLabel.setText(translator.translate("OPTION.DLG_TOL_LAST_CALIBRATION"));
        unnormalAccelerationLabel.setText(translator.translate("OPTION.DLG_TOL_UNNORMALACCEL"));
		unnormalAccelerationUnitLabel.setText(translator.translate("OPTION.DLG_TOL_UNNORMALACCEL_1"));
        noTimeAdjustsLabel.setText(translator.translate("OPTION.DLG_TOL_NOTIMEADJUSTS"));
        periodTimeAdjustsLabel.setText(translator.translate("OPTION.DLG_TOL_PERIODTIMEADJUSTS"));
        noCalibrationsLabel.setText(translator.translate("OPTION.DLG_TOL_NOCALIBRATIONS"));
        periodCalibrationsLabel.setText(translator.translate("OPTION.DLG_TOL_PERIODCALIBRATIONS"));
        deltaKLabel = new JLabel(translator.translate("OPTION.DLG_TOL_DELTAK"));
        deltaLLabel = new JLabel(translator.translate("OPTION.DLG_TOL_DELTAL"));
        periodEventsFaultsUnitLabel.setText(translator.translate("OPTION.DLG_TOL_PERIOD_EVENTS_FAULTS_1"));
        noTimeAdjustsUnitLabel.setText(translator.translate("OPTION.DLG_TOL_NOTIMEADJUSTS_1"));
        periodTimeAdjustsUnitLabel.setText(translator.translate("OPTION.DLG_TOL_PERIODTIMEADJUSTS_1"));
        noCalibrationsUnitLabel.setText(translator.translate("OPTION.DLG_TOL_NOCALIBRATIONS_1"));
        periodCalibrationsUnitLabel.setText(translator.translate("OPTION.DLG_TOL_PERIODCALIBRATIONS_1"));
        deltaKUnitLabel = new JLabel(translator.translate("OPTION.DLG_TOL_DELTAK_1"));
        deltaLUnitLabel = new JLabel(translator.translate("OPTION.DLG_TOL_DELTAL_1"));  
	}

	/**
	 * Right-aligns the numeric fields (initFields aligns the acceleration field) and applies the
	 * editable flag to all eight fields.
	 */
	private void formatFields() {
		timeAdjustmentsField.setHorizontalAlignment(SwingConstants.RIGHT);
        calibrationPeriodField.setHorizontalAlignment(SwingConstants.RIGHT);
        calibrationsField.setHorizontalAlignment(SwingConstants.RIGHT);
        timeAdjustmentPeriodField.setHorizontalAlignment(SwingConstants.RIGHT);
        deltaKField.setHorizontalAlignment(SwingConstants.RIGHT);
        deltaLField.setHorizontalAlignment(SwingConstants.RIGHT);
        eventsFaultsPeriodField.setHorizontalAlignment(SwingConstants.RIGHT);

        eventsFaultsPeriodField.setEditable(editable);
        timeAdjustmentsField.setEditable(editable);
        timeAdjustmentPeriodField.setEditable(editable);
        calibrationsField.setEditable(editable);
        calibrationPeriodField.setEditable(editable);
        deltaKField.setEditable(editable);
        deltaLField.setEditable(editable);
        unnormalAccelerationField.setEditable(editable);
	}

	/**
	 * Count, delta and acceleration fields take the two-digit format, and the three period fields
	 * take the three-digit one. The radios are enabled only when editable is true.
	 */
	private void initFields() {
		timeAdjustmentsField = new JFormattedTextField(twoDigitFormat);
        calibrationPeriodField = new JFormattedTextField(threeDigitFormat);
        calibrationsField = new JFormattedTextField(twoDigitFormat);
        timeAdjustmentPeriodField = new JFormattedTextField(threeDigitFormat);
        unnormalAccelerationField = new JFormattedTextField(twoDigitFormat);
        deltaKField = new JFormattedTextField(twoDigitFormat);
        deltaLField = new JFormattedTextField(twoDigitFormat);
		unnormalAccelerationField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		eventsFaultsPeriodField = new JFormattedTextField(threeDigitFormat);

        neverRadio = new JRadioButton();
        intervalRadio = new JRadioButton();
        neverRadio.setEnabled(editable);
        intervalRadio.setEnabled(editable);
        
	}

	/**
	 * The column 0 labels step their left inset by 20 px per level to show nesting: 4 for heading
	 * row 0; 20 for rows 1, 2 and 9; 40 for rows 3, 5, 7, 8 and 10; and 60 for period rows 4 and 6
	 * under their counts. Each row's field sits in column 2 and its unit in column 3. Rows 1 and 2
	 * also hold the never and interval radios in column 1, and rows 0, 1 and 9 have no field.
	 */
	private void addControlsLayouts(JPanel contentPanel) {
		contentPanel.add(allowedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(completeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));
        contentPanel.add(periodEventsFaultsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));
        contentPanel.add(noTimeAdjustsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2 * 20, 2, 4), 0, 0));
        contentPanel.add(periodTimeAdjustsLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 3 * 20, 2, 4), 0, 0));
        contentPanel.add(noCalibrationsLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2 * 20, 2, 4), 0, 0));
        contentPanel.add(periodCalibrationsLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 3 * 20, 2, 4), 0, 0));
        contentPanel.add(deltaKLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2 * 20, 2, 4), 0, 0));
        contentPanel.add(deltaLLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2 * 20, 2, 4), 0, 0));
        contentPanel.add(lastCalibrationLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));

		contentPanel.add(unnormalAccelerationLabel, new GridBagConstraints(0, 10, 1, 1, 0.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2 * 20, 2, 4), 0, 0));
        // Radios and fields get weightx 1 while labels and units get 0, so any extra width goes to
        // columns 1 and 2.
        contentPanel.add(neverRadio, new GridBagConstraints(1, 1, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(intervalRadio, new GridBagConstraints(1, 2, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(eventsFaultsPeriodField, new GridBagConstraints(2, 2, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(timeAdjustmentsField, new GridBagConstraints(2, 3, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(timeAdjustmentPeriodField, new GridBagConstraints(2, 4, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(calibrationsField, new GridBagConstraints(2, 5, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(calibrationPeriodField, new GridBagConstraints(2, 6, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(deltaKField, new GridBagConstraints(2, 7, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(deltaLField, new GridBagConstraints(2, 8, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		contentPanel.add(unnormalAccelerationField, new GridBagConstraints(2, 10, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));


        contentPanel.add(periodEventsFaultsUnitLabel, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(noTimeAdjustsUnitLabel, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(periodTimeAdjustsUnitLabel, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(noCalibrationsUnitLabel, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(periodCalibrationsUnitLabel, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(deltaKUnitLabel, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(deltaLUnitLabel, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		
		contentPanel.add(unnormalAccelerationUnitLabel, new GridBagConstraints(3, 10, 1, 1, 0.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
	}
	
	/**
	 * Copies the settings into the fields. A zero events/faults VDO period type selects never and
	 * leaves the period field empty; any other value selects interval.
	 */
	private void fillFields(ValrotixSettings inspectionConfig) {
        // Counts arrive as int and periods as long, and each is shown as its decimal text.
        timeAdjustmentsField.setText(Integer.toString(inspectionConfig.getTimeAdjustments()));
		timeAdjustmentPeriodField.setText(Long.toString(inspectionConfig.getTimeAdjustmentPeriod()));
		calibrationsField.setText(Integer.toString(inspectionConfig.getCalibrations()));
		calibrationPeriodField.setText(Long.toString(inspectionConfig.getCalibrationPeriod()));
		deltaKField.setText(Integer.toString(inspectionConfig.getDeltaK()));
		deltaLField.setText(Integer.toString(inspectionConfig.getDeltaL()));
		unnormalAccelerationField.setText(Integer.toString(inspectionConfig.getUnnormalAcceleration()));
		
		if (inspectionConfig.getEventTypeFaultsVdoPeriod() == 0) {
		    neverRadio.setSelected(true);
		} else {
		    intervalRadio.setSelected(true);
		    // seconds to days
		    eventsFaultsPeriodField.setText(Long.toString(inspectionConfig.getEventsFaultsVdoPeriod() / 24L / 3600L));
		}
	}

}
