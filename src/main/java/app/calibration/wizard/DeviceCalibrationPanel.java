/*
 * A form panel for the device-calibration step of a wizard, where the user enters speed checks,
 * odometer and clock-deviation checks, bench readings and a device-change choice. The constructor
 * builds every component, then sets the translated text. Each row and sub-panel is shown only if
 * CalibrationSettings reports its ReportKey as visible. The device-change combo box is the one
 * piece of live behaviour: picking an item turns the mandatory flags of five fields on or off and
 * fires an action event to listeners. The getters and setters use negative sentinels for empty
 * fields, and getValueAsString and isInvalid check the visible fields before the wizard goes on.
 */
package app.calibration.wizard;

import calibration.CalibrationSettings;

import calibration.ReportKey;
import app.autocomplete.FormPanel;
import app.autocomplete.RangeTextField;
import translation.ResourceTranslator;
import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Device Calibration Panel for Wizard
 */
public class DeviceCalibrationPanel extends FormPanel implements
        ItemListener {

    private static final long serialVersionUID = 2759334833688518121L;

    /***************************************************************************
     * INTERFACE
     **************************************************************************/

    public static final int odometerMin = 990;

    /**
     * Together with odometerMin, this gives the inner range 990..1010 that initComponents passes
     * to odometerCheck through setRange, on top of its wider 0..9999 input range.
     */
    public static final int odometerMax = 1010;

    /**
     * With clockDeviationMax, this bounds what setClockDeviation will write into the field; any
     * value outside -120..120 clears the field instead.
     */
    public static final float clockDeviationMin = -120.0f;

    public static final float clockDeviationMax = 120.0f;

    public static final int colorBlack = 0;

    public static final int colorMax = 255;

    public static final int modeNone = 0;

    public static final int colorWhite = 16777215;

    public static final int stateNone = 0;

    public static final int stateNew = 1;

    public static final int stateRas = 2;

    public static final int stateRepair = 3;

    /***************************************************************************
     * IMPLEMENTATION
     **************************************************************************/

    /**
     * Label
     */

    private JLabel speedV1Label = new JLabel();

    /**
     * Each label below is created empty and gets its text only in applyLabels, so a label shows
     * blank until the constructor has run that method.
     */
    private JLabel speedV2Label = new JLabel();

    private JLabel speedV3Label = new JLabel();

    private JLabel odometerLabel = new JLabel();

    private JLabel clockDeviationLabel = new JLabel();

    private JLabel speedV1UnitLabel = new JLabel();

    private JLabel speedV2UnitLabel = new JLabel();

    private JLabel speedV3UnitLabel = new JLabel();
    
    private JLabel speedBench40UnitLabel = new JLabel();

    private JLabel speedBench80UnitLabel = new JLabel();

    private JLabel odometerUnitLabel = new JLabel();
    
    private JLabel distanceBench1000UnitLabel = new JLabel();

    private JLabel clockDeviationUnitLabel = new JLabel();

    private JLabel distanceUnitLabel = new JLabel();

    private JLabel deviceChangeLabel = new JLabel();

    private JLabel distanceBench1000Label = new JLabel();
    
    private JLabel speedBench40Label = new JLabel();
    
    private JLabel speedBench80Label = new JLabel();

    /**
     * EDITOR PART FOR DATA
     */

    private JComboBox deviceChangeCombo = new JComboBox();

    /**
     * The numeric inputs get their number format, ranges, length-limited document and mandatory
     * flag in initComponents; the getters below read their text and the setters write to them.
     */
    private RangeTextField speedV1 = new RangeTextField();

    private RangeTextField speedV2 = new RangeTextField();

    private RangeTextField speedV3 = new RangeTextField();

    private RangeTextField odometerCheck = new RangeTextField();

    private RangeTextField clockDeviation = new RangeTextField();
    
    private RangeTextField distanceBench1000 = new RangeTextField();
    
    private RangeTextField speedBench40 = new RangeTextField();
    
    private RangeTextField speedBench80 = new RangeTextField();

    /**
     * The four borders are built in initComponents with placeholder titles and get their
     * translated titles in applyLabels, so they must exist before applyLabels runs.
     */
    private TitledBorder deviceChangeBorder;

    private TitledBorder calibrationBorder;

    private TitledBorder speedCheckBorder;

    private TitledBorder odometerBorder;

    /**
     * Constructor + InitComponents
     * 
     * @param resourceTranslator
     */

    public DeviceCalibrationPanel(ResourceTranslator resourceTranslator,
            boolean analog) {
        // The analog flag goes to the superclass, and the inherited analog field read later in
        // this class picks different clock-deviation ranges and a different clock-deviation
        // mandatory flag.
        super(resourceTranslator, analog);
        // This call must come first: applyLabels sets titles on the borders, and those borders are
        // only created here, so reversing the two calls would fail on null borders.
        initComponents();
        applyLabels();
    }

    /**
     * Returns the parsed field value, or -1 when the field is blank or only whitespace, so -1
     * means "not entered".
     */
    public double getSpeedV1() {
        if (speedV1.getText().trim().length() > 0) {
            return parseDoubleValue(speedV1);
        } else {
            return -1;
        }
    }

    /**
     * Any negative value clears the field, so setSpeedV1(getSpeedV1()) on a blank field passes -1
     * and keeps it blank.
     */
    public void setSpeedV1(double v1) {
        if (v1 < 0) {
            speedV1.setText("");
        } else {
            speedV1.setValue(new Double(v1));
        }
    }

    /**
     * Same scheme as V1: parsed value, or -1 for a blank field.
     */
    public double getSpeedV2() {
        if (speedV2.getText().trim().length() > 0) {
            return parseDoubleValue(speedV2);
        } else {
            return -1;
        }
    }

    /**
     * A negative value clears the field; values of 0 or more are boxed and set as the value.
     */
    public void setSpeedV2(double v2) {
        if (v2 < 0) {
            speedV2.setText("");
        } else {
            speedV2.setValue(new Double(v2));
        }
    }

    /**
     * Same scheme as V1 and V2: parsed value, or -1 for a blank field.
     */
    public double getSpeedV3() {
        if (speedV3.getText().trim().length() > 0) {
            return parseDoubleValue(speedV3);
        } else {
            return -1;
        }
    }

    /**
     * A negative value clears the field; values of 0 or more are shown.
     */
    public void setSpeedV3(double v3) {
        if (v3 < 0) {
            speedV3.setText("");
        } else {
            speedV3.setValue(new Double(v3));
        }
    }

    /**
     * The empty sentinel here is -1000, not -1, because negative deviations are valid entries;
     * -1000 lies outside the -120..120 span that setClockDeviation accepts.
     */
    public double getClockDeviation() {
        if (clockDeviation.getText().trim().length() > 0) {
            return parseDoubleValue(clockDeviation);
        } else {
            return -1000;
        }
    }

    /**
     * Only values within clockDeviationMin..clockDeviationMax are written, and anything else
     * clears the field. For example, 5.5 is shown, while the -1000 empty sentinel from the getter
     * clears the field, so a get/set round trip keeps a blank field blank.
     */
    public void setClockDeviation(double clockDeviation) {
        if (clockDeviation >= DeviceCalibrationPanel.clockDeviationMin
                && clockDeviation <= DeviceCalibrationPanel.clockDeviationMax) {
            this.clockDeviation.setValue(new Double(clockDeviation));
        } else {
            this.clockDeviation.setText("");
        }
    }

    /**
     * Parsed as a long, with -1 for a blank field; odometer entries are whole numbers.
     */
    public long getOdometerCheck() {
        if (odometerCheck.getText().trim().length() > 0) {
            return parseLongValue(odometerCheck);
        } else {
            return -1l;
        }
    }

    /**
     * A negative value clears the field; otherwise the value is boxed as a Long to match the Long
     * range set in initComponents.
     */
    public void setOdometerCheck(long odometerChecking) {
        if (odometerChecking < 0) {
            odometerCheck.setText("");
        } else {
            odometerCheck.setValue(new Long(odometerChecking));
        }
    }

    /**
     * Returns the selected combo index, which Swing reports as -1 when nothing is selected or the
     * combo has no items.
     */
    public long getDeviceChangeIndex() {
        return deviceChangeCombo.getSelectedIndex();
    }

    /**
     * The index is narrowed to int, and the call is skipped on an empty combo. Selecting an item
     * fires itemStateChanged, so this setter also changes the mandatory flags and fires the
     * device-change action.
     */
    public void setDeviceChangeIndex(long index) {
        if (deviceChangeCombo.getItemCount() > 0) {
            deviceChangeCombo.setSelectedIndex((int)index);
        }
    }

    /**
     * Returns the translated label string of the selected item, or null if none is selected; the
     * items are the translated strings added in initComponents.
     */
    public Object getDeviceChangeItem() {
        return deviceChangeCombo.getSelectedItem();
    }

    /**
     * Parsed as a long, with -1 for a blank field.
     */
    public long getDistanceBench1000() {
        if (distanceBench1000.getText().trim().length() > 0) {
            return parseLongValue(distanceBench1000);
        } else {
            return -1l;
        }
    }

    /**
     * The value is written when it is greater than -1, so 0 and up are shown and the -1 sentinel
     * clears the field.
     */
    public void setDistanceBench1000(long data) {
        if ( data > -1 ) {
            distanceBench1000.setValue(data);
        } else {
            distanceBench1000.setText("");
        }
    }
 
    
    /**
     * Parsed as a double, with -1 for a blank field.
     */
    public double getSpeedBench40() {
        if (speedBench40.getText().trim().length() > 0) {
            return parseDoubleValue(speedBench40);
        } else {
            return -1;
        }
    }

    /**
     * The value is written when it is greater than -1, and the -1 sentinel clears the field.
     */
    public void setSpeedBench40(double data) {
        if ( data > -1 ) {
            speedBench40.setValue(data);
        } else {
            speedBench40.setText("");
        }
    }

    /**
     * Parsed as a double, with -1 for a blank field.
     */
    public double getSpeedBench80() {
        if (speedBench80.getText().trim().length() > 0) {
            return parseDoubleValue(speedBench80);
        } else {
            return -1;
        }
    }

    /**
     * The value is written when it is greater than -1, and the -1 sentinel clears the field.
     */
    public void setSpeedBench80(double data) {
        if ( data > -1 ) {
            speedBench80.setValue(data);
        } else {
            speedBench80.setText("");
        }
    }

    
    /**
     * Swing sends an item event both for the old item being deselected and for the new one being
     * selected. Both read the current selection, so one change can run this logic twice with the
     * same text, which sets the same flags again and fires the same action twice.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
		if ( e.getSource() instanceof JComboBox ) {
			// The cast holds because only translated String items are added to the combo.
			String text = (String) ((JComboBox) e.getSource()).getSelectedItem();
			if(text!= null){
				// The selection is matched by comparing against freshly translated labels, so
				// these keys must stay identical to the ones used when the items were added in
				// initComponents.
				if(text.equals(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE_NEW"))||
					text.equals(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE_RAS"))){
					// For the NEW and RAS choices, none of the speed, odometer or clock-deviation
					// fields is required. The bench fields keep whatever flag CalibrationSettings
					// gave them.
					speedV1.setMandatoryPreset(false, false);
					speedV2.setMandatoryPreset(false, false);
					speedV3.setMandatoryPreset(false, false);
					odometerCheck.setMandatoryPreset(false, false);
					clockDeviation.setMandatoryPreset(false, false);
					
					// Action id 8 with this command string tells listeners registered through the
					// superclass that a NEW or RAS device change was chosen.
					ActionEvent event = new ActionEvent( this, 8, "EVENT_DEVICE_CHANGE_NEW_RAS" );
					fireAction(event);
				}
				else if(text.equals(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE_No"))||
						text.equals(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE_REPAIRE"))){
					// For the No and REPAIRE choices, V1 to V3 and the odometer check become
					// required.
					speedV1.setMandatoryPreset(true, false);
					speedV2.setMandatoryPreset(true, false);
					speedV3.setMandatoryPreset(true, false);
					odometerCheck.setMandatoryPreset(true, false);
					// The clock deviation is required only on an analog device.
					clockDeviation.setMandatoryPreset(analog, false);
    				
    				// Action id 9 signals the No or REPAIRE branch to listeners.
    				ActionEvent event = new ActionEvent( this, 9, "EVENT_DEVICE_CHANGE_NO_REPAIR" );
    				fireAction(event);
				}
			}
		}
	}

    /*
     * Change Methods for Labels
     */

    private void applyLabels() {

        // INPUT title
    	deviceChangeBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE"));
    	// The device-change border and label use the same translation key, so the group title and
    	// the row label read the same.
    	calibrationBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_CALIBRATION"));
    	speedCheckBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_SPEED_CHECKING"));
    	odometerBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_ODOMETER_CHECKING"));
    	
        // LABELS
        this.speedV1Label.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_V1"));
        // The V1 to V3 labels are set whether or not their rows are shown; hidden rows are never
        // added to a panel.
        this.speedV2Label.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_V2"));
        this.speedV3Label.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_V3"));
        this.odometerLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_ODOMETER_CHECK"));
        this.clockDeviationLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_CLOCK_DEVIATION"));

        // UNIT LABELS
        this.speedV1UnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
        // All five speed fields share the same unit key, and the odometer and bench-distance
        // fields share another.
        this.speedV2UnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
        this.speedV3UnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
        this.speedBench40UnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
        this.speedBench80UnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
        this.odometerUnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_METER"));
        this.distanceBench1000UnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_METER"));
        this.clockDeviationUnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_SEC_DAY"));
        this.distanceUnitLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KILOMETER"));

        this.deviceChangeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE"));
        // The bench labels have no units set here; their unit labels are set in the unit block
        // above.
        this.distanceBench1000Label.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DISTANCE_BENCH_1000"));
        this.speedBench40Label.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_SPEED_BENCH_40"));
        this.speedBench80Label.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_SPEED_BENCH_80"));
    }


    /*
     * Init Methods for GUI
     */

    private void initComponents() {

        // These titles are placeholders that applyLabels replaces at once during construction.
        this.deviceChangeBorder = new TitledBorder("MOD_CAL_TITLE_ODOMETER_CHECKING");
        this.calibrationBorder = new TitledBorder("MOD_CAL_TITLE_CALIBRATION");
        this.speedCheckBorder = new TitledBorder("MOD_CAL_TITLE_SPEED_CHECKING");
        this.odometerBorder = new TitledBorder("MOD_CAL_TITLE_ODOMETER_CHECKING");

    	
        // The panel itself is a single-column GridBagLayout: sub-panels go in rows 1 to 3 and a
        // filler goes in row 4.
        this.setLayout(new GridBagLayout());
        this.setOpaque(true);

        // The three speed fields share one format and accept 0..999.99.
        this.speedV1.setNumberFormat(createNumberFormat(1, 3, 1, 1));
        this.speedV1.setRangeAndValidate(new Double(0), new Double(999.99));
        this.speedV2.setNumberFormat(createNumberFormat(1, 3, 1, 1));
        this.speedV2.setRangeAndValidate(new Double(0), new Double(999.99));
        this.speedV3.setNumberFormat(createNumberFormat(1, 3, 1, 1));
        this.speedV3.setRangeAndValidate(new Double(0), new Double(999.99));

        // The odometer check accepts up to four digits, 0..9999. The narrower 990..1010 range on
        // the next call is a separate range on the same field.
        this.odometerCheck.setNumberFormat(createNumberFormat(1, 4, 0, 0));
        this.odometerCheck.setRangeAndValidate(new Long(0), new Long(9999));

        // odometerMin and odometerMax become the range that isInRange checks in getValueAsString.
        this.odometerCheck.setRange(new Long(DeviceCalibrationPanel.odometerMin),
                new Long(DeviceCalibrationPanel.odometerMax));

        // Both branches use the same format and the same ±999.99 input range. Only the inner range
        // differs: ±120 on analog devices and ±2.0 otherwise.
        if (analog) {
            this.clockDeviation.setNumberFormat(createNumberFormat(1, 3, 1, 2));
            this.clockDeviation.setRangeAndValidate(new Double(-999.99),
                    new Double(999.99));
            this.clockDeviation.setRange(-120.0, 120.0);
        } else {
            this.clockDeviation.setNumberFormat(createNumberFormat(1, 3, 1, 2));
            this.clockDeviation.setRangeAndValidate(new Double(-999.99),
                    new Double(999.99));
            this.clockDeviation.setRange(-2.0, 2.0);
        }

        // The bench distance is a whole number of up to five digits, 0..99999.
        this.distanceBench1000.setNumberFormat(createNumberFormat(1, 5, 0, 0));
        this.distanceBench1000.setRangeAndValidate(new Long(0), new Long(99999));
        
        // The two bench speeds use a different format from V1 to V3 but the same 0..999.99 range.
        this.speedBench40.setNumberFormat(createNumberFormat(1, 3, 1, 2));
        this.speedBench40.setRangeAndValidate(new Double(0), new Double(999.99));
        this.speedBench80.setNumberFormat(createNumberFormat(1, 3, 1, 2));
        this.speedBench80.setRangeAndValidate(new Double(0), new Double(999.99));
        // A fresh document per field caps the number of characters that can be typed: 5 for the
        // speeds, 4 for the odometer, 6 for the clock deviation and 6 for the bench speeds.
        this.speedV1.setDocument(new LengthLimitedDocument(5));
        this.speedV2.setDocument(new LengthLimitedDocument(5));
        this.speedV3.setDocument(new LengthLimitedDocument(5));

        this.odometerCheck.setDocument(new LengthLimitedDocument(4));
        
        this.clockDeviation.setDocument(new LengthLimitedDocument(6));
        
        this.distanceBench1000.setDocument(new LengthLimitedDocument(5));
        this.speedBench40.setDocument(new LengthLimitedDocument(6));
        this.speedBench80.setDocument(new LengthLimitedDocument(6));
        
        // These are the initial mandatory flags from CalibrationSettings. For the first five
        // fields they are replaced as soon as the combo selection below fires itemStateChanged.
        this.speedV1.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.DEV_CAL_V1), false);
        this.speedV2.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.DEV_CAL_V2), false);
        this.speedV3.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.DEV_CAL_V3), false);
        this.odometerCheck.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.DEV_CAL_ODOMETER_CHECKING), false);
        this.clockDeviation.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.DEV_CAL_CLOCK_DEV), false);
        this.distanceBench1000.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.DEV_CAL_DISTANCE_BENCH_1000), false);
        this.speedBench40.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.DEV_CAL_SPEED_BENCH_40), false);
        this.speedBench80.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.DEV_CAL_SPEED_BENCH_80), false);


        // Items are added only for the device-change choices that are visible, so the combo can
        // hold anywhere from zero to four entries.
        this.deviceChangeCombo.setEditable(false);
        if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_DEVICE_CHANGE_NO)){
        	this.deviceChangeCombo.addItem(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE_No"));
        }
        if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_DEVICE_CHANGE_NEW)){
        	this.deviceChangeCombo.addItem(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE_NEW"));
        }
        if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_DEVICE_CHANGE_RAS)){
        	this.deviceChangeCombo.addItem(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE_RAS"));
        }
        if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_DEVICE_CHANGE_REPAIRE)){
        	this.deviceChangeCombo.addItem(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_DEVICE_CHANGE_REPAIRE"));
        }
        // The listener is added after the items. Adding the first item to an empty combo selects
        // it without this panel hearing about it.
        this.deviceChangeCombo.addItemListener(this);
        // Resetting to -1 and then to 0 forces a real selection change, so itemStateChanged runs
        // for the first item and applies its mandatory flags and action event. On an empty combo
        // this is skipped, and the CalibrationSettings flags stay in force.
        if ( this.deviceChangeCombo.getItemCount() > 0 ) {
            deviceChangeCombo.setSelectedIndex(-1);
            deviceChangeCombo.setSelectedIndex(0);
        }
        
    	// The same 2/4/2/4 pixel insets are used here and in each sub-panel builder.
    	Insets insets = new Insets(2, 4, 2, 4);
    	
    	JPanel panelFill = new JPanel();
    	panelFill.setOpaque(true);

    	// Hidden sub-panels leave empty grid rows, which GridBagLayout gives no height, so the
    	// visible panels stack without gaps.
    	if(CalibrationSettings.isVisible(ReportKey.PANEL_DEVICECAL_DEVICECHANGE)){
	    	add(createDeviceChangePanel(), new GridBagConstraints(
	                0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.HORIZONTAL, insets, 0, 0));
    	}
    	if(CalibrationSettings.isVisible(ReportKey.PANEL_DEVICECAL_SPEEDCHK)){
	    	add(createSpeedCheckPanel(), new GridBagConstraints(
	                0, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.HORIZONTAL, insets, 0, 0));
    	}
    	if(CalibrationSettings.isVisible(ReportKey.PANEL_DEVICECAL_CALIBR)){
	    	add(createOdometerPanel(), new GridBagConstraints(
	                0, 3, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.HORIZONTAL, insets, 0, 0));
    	}
    	// This filler has weighty 1.0 and fills BOTH ways, so it takes up all spare vertical space
    	// and keeps the sub-panels packed at the top.
    	add(panelFill, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));    	
        

    }
    
    /**
     * Builds the bordered device-change group. It holds only the label and combo, and is empty
     * apart from the border when DEV_CAL_DEVICE_CHANGE is hidden.
     */
    private JPanel createDeviceChangePanel() {
    	
    	int rowCount;
    	Insets insets = new Insets(2, 4, 2, 4 );
    	JPanel pnlDevCal = new JPanel(new GridBagLayout());
    	pnlDevCal.setBorder(this.deviceChangeBorder);
    	pnlDevCal.setOpaque(true);

    	rowCount = 0;
    	if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_DEVICE_CHANGE)) {
	        pnlDevCal.add(this.deviceChangeLabel, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.NONE, insets, 0, 0));    	        
	        // The combo gets weightx 1.0 and HORIZONTAL fill, so it stretches while the label
	        // keeps its natural width.
	        pnlDevCal.add(this.deviceChangeCombo, new GridBagConstraints(
	                1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.HORIZONTAL, insets, 0, 0));    	    
	        rowCount++;
    	}    	
    	
    	return pnlDevCal;
    }
    
    
    /**
     * Builds the speed-check group with up to three rows of label, field and unit. rowCount goes
     * up only for visible rows, so the rows that are shown stay next to each other.
     */
    private JPanel createSpeedCheckPanel() {
    	
    	int rowCount;
    	Insets insets = new Insets(2, 4, 2, 4 );
    	JPanel pnlSpeedCheck = new JPanel(new GridBagLayout());
    	pnlSpeedCheck.setBorder(this.speedCheckBorder);
    	pnlSpeedCheck.setOpaque(true);

    	rowCount = 0;
    	if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_V1)) {
	        pnlSpeedCheck.add(this.speedV1Label, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.NONE, insets, 0, 0));
	        // Column 1 has weightx 1.0, so the input field takes the extra width and the unit
	        // label stays at the right.
	        pnlSpeedCheck.add(this.speedV1, new GridBagConstraints(
	                1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnlSpeedCheck.add(this.speedV1UnitLabel, new GridBagConstraints(
	                2, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.NONE, insets, 0, 0));
	        rowCount++;
    	}
    	
    	if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_V2)) {
	        pnlSpeedCheck.add(this.speedV2Label, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.NONE, insets, 0, 0));
	        pnlSpeedCheck.add(this.speedV2, new GridBagConstraints(
	                1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnlSpeedCheck.add(this.speedV2UnitLabel, new GridBagConstraints(
	                2, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.NONE, insets, 0, 0));
	        rowCount++;
    	}

    	if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_V3)) {
	        pnlSpeedCheck.add(this.speedV3Label, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.NONE, insets, 0, 0));
	        pnlSpeedCheck.add(this.speedV3, new GridBagConstraints(
	                1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnlSpeedCheck.add(this.speedV3UnitLabel, new GridBagConstraints(
	                2, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
	                GridBagConstraints.NONE, insets, 0, 0));
	        rowCount++;
    	}
    	
    	return pnlSpeedCheck;
    }

    
    /**
     * Builds the group shown under the odometer border: odometer check, clock deviation and the
     * three bench values. Each row is added only if its ReportKey is visible, with rowCount
     * packing the shown rows.
     */
    private JPanel createOdometerPanel() {
    	
    	int rowCount;
    	Insets insets = new Insets(2, 4, 2, 4 );
    	JPanel pnlDevCal = new JPanel(new GridBagLayout());
    	pnlDevCal.setBorder(this.odometerBorder);
    	pnlDevCal.setOpaque(true);

    	rowCount = 0;
    	if ( CalibrationSettings.isVisible(ReportKey.DEV_CAL_ODOMETER_CHECKING) ) {
	        pnlDevCal.add(this.odometerLabel, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        // Only the odometer field has weightx 1.0 in this panel, so it takes all the extra
	        // width in column 1.
	        pnlDevCal.add(this.odometerCheck, new GridBagConstraints(
	                1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnlDevCal.add(this.odometerUnitLabel, new GridBagConstraints(
	                2, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        rowCount++;
    	}
    	if ( CalibrationSettings.isVisible(ReportKey.DEV_CAL_CLOCK_DEV) ) {
	        pnlDevCal.add(this.clockDeviationLabel, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        // The clock-deviation field and the rows after it use weightx 0, so they keep their
	        // preferred widths.
	        pnlDevCal.add(this.clockDeviation, new GridBagConstraints(
	                1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnlDevCal.add(this.clockDeviationUnitLabel, new GridBagConstraints(
	                2, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        rowCount++;
    	}
    	
    	if ( CalibrationSettings.isVisible(ReportKey.DEV_CAL_DISTANCE_BENCH_1000) ) {
    		pnlDevCal.add(this.distanceBench1000Label, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        pnlDevCal.add(this.distanceBench1000, new GridBagConstraints(
	                1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnlDevCal.add(this.distanceBench1000UnitLabel, new GridBagConstraints(
	                2, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        rowCount++;
    	}
    	
    	if ( CalibrationSettings.isVisible(ReportKey.DEV_CAL_SPEED_BENCH_40) ) {
    		pnlDevCal.add(this.speedBench40Label, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        pnlDevCal.add(this.speedBench40, new GridBagConstraints(
	                1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnlDevCal.add(this.speedBench40UnitLabel, new GridBagConstraints(
	                2, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        rowCount++;
    	}

    	if ( CalibrationSettings.isVisible(ReportKey.DEV_CAL_SPEED_BENCH_80) ) {
    		pnlDevCal.add(this.speedBench80Label, new GridBagConstraints(
	                0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        pnlDevCal.add(this.speedBench80, new GridBagConstraints(
	                1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnlDevCal.add(this.speedBench80UnitLabel, new GridBagConstraints(
	                2, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        rowCount++;
    	}
    	
    	return pnlDevCal;
    }

    /**
     * Pre-fills speed V2 with 100 when the bus option is selected and 90 otherwise. Both values
     * are positive, so the setter always writes them into the field.
     */
    public void applyBusDefault(boolean busIsSelected) {
        if (busIsSelected) {
            this.setSpeedV2(100);
        } else {
            this.setSpeedV2(90);
        }

    }

    /**
     * Returns the string "true" when every checked field is in range. Otherwise it returns a
     * translated message: a header, one line per out-of-range field and a footer. For example, if
     * both the odometer and the clock deviation fail, the result is MSG1, the odometer line, the
     * clock line and MSG2, each on its own line.
     */
    @Override
    public String getValueAsString() {
        String result = null;
        boolean valid = true;

        // When the default locale's country is PT, the method returns "true" at once and skips all
        // range checks.
        Locale locale = Locale.getDefault();
        if ( locale.getCountry().equalsIgnoreCase("PT") ) {
        	return (new Boolean(valid)).toString();
        }
        
        // Only the odometer check and the clock deviation are range-checked, and only when their
        // panel and their row are visible.
        if(CalibrationSettings.isVisible(ReportKey.PANEL_DEVICECAL_CALIBR)){
            if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_ODOMETER_CHECKING)){
                valid = odometerCheck.isInRange();
                if ( !valid ) {
                    result = translation.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG1");
                    result += "\n";
                    result += String.format(translation.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_ONE_VALUE_MSG"),translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_ODOMETER_CHECK"));
                }
            }

            if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_CLOCK_DEV)){
                // valid is overwritten here, but an earlier odometer failure is kept in result,
                // and result decides the return value.
                valid = clockDeviation.isInRange();
                if ( !valid ) {
                    // The header is added only once, whichever field fails first.
                    if ( result == null ) {
                        result = translation.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG1");
                        result += "\n";
                    } else {
                        result += "\n";
                    }
                    result += String.format(translation.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_ONE_VALUE_MSG"), translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_CLOCK_DEVIATION"));
                }
            }            
        }
        
        // A non-null result means at least one field failed. If no field failed, valid is still
        // true, so "true" is returned.
        if ( result != null ) {
            result += "\n";
            result += translation.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG2");
            return result;
        } else {
            return (new Boolean(valid)).toString();
        }
    }
    
    /**
     * Check if data is invalid 
     * @return boolean
     */	
    @Override
    public boolean isInvalid() {
    	// ORs together the isRequiredEmpty checks of every visible field in the visible
    	// speed-check and calibration panels. One required but empty field makes the whole panel
    	// invalid. The device-change combo is not checked here.
    	boolean retVal = false;
        
    	if(CalibrationSettings.isVisible(ReportKey.PANEL_DEVICECAL_SPEEDCHK)){
    	    if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_V1))
    	    	retVal |= this.speedV1.isRequiredEmpty();
    	    if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_V2))
    	    	retVal |= this.speedV2.isRequiredEmpty();
    	    if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_V3))
    	    	retVal |= this.speedV3.isRequiredEmpty();
    	}
    	// All five fields in the calibration group are checked here, including the bench fields
    	// that getValueAsString does not range-check.
    	if(CalibrationSettings.isVisible(ReportKey.PANEL_DEVICECAL_CALIBR)){
    		if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_ODOMETER_CHECKING))
    	    	retVal |= this.odometerCheck.isRequiredEmpty();
    	    if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_CLOCK_DEV))
    	    	retVal |= this.clockDeviation.isRequiredEmpty();
    	    if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_DISTANCE_BENCH_1000))
    	    	retVal |= this.distanceBench1000.isRequiredEmpty();    		
    	    if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_SPEED_BENCH_40))
    	    	retVal |= this.speedBench40.isRequiredEmpty();    		
    	    if(CalibrationSettings.isVisible(ReportKey.DEV_CAL_SPEED_BENCH_80))
    	    	retVal |= this.speedBench80.isRequiredEmpty();    		
        }    	
    	
        return retVal;
    }
    

}
