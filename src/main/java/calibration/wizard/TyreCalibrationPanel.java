/*
 * Swing form page that collects tyre details (manufacturer, type, size, tread depth and tread
 * flag, pressure, measuring method, remarks, correction value) and the numeric W, K and L values,
 * each with an old or alternate counterpart. The constructor builds two titled sub-panels and
 * places a row only when CalibrationSettings marks its ReportKey visible, then sets the translated
 * texts. Getters and setters convert between field text and numbers, with -1 or NaN standing for
 * an empty field. Callers switch rows at runtime through the show and hide methods and setMechTco.
 * isInvalid and getValueAsString report missing required input and implausible value combinations.
 */
package calibration.wizard;

import app.breach.detect.CalibrationCheck;

import app.autocomplete.FormPanel;
import app.autocomplete.MandatoryCheckBox;
import app.autocomplete.MandatoryTextArea;
import app.autocomplete.RangeTextField;

import app.report.ValrotixSettings;

import calibration.CalibrationSettings;
import calibration.ReportKey;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import ui.LengthLimitedDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Listens to its own method combo box, so choosing a roll or brake method enables the correction
 * value and any other method disables it.
 */
public class TyreCalibrationPanel extends FormPanel implements ItemListener {

	private static final long serialVersionUID6 = 1483586085324221837L;
	
	public static final int DELAY_A = 2400;
	public static final int DELAY_B = 25000;
	public static final int DELAY_C = 2000;
	public static final int DELAY_D = 62000;
	public static final int DELAY_E = 1000;
	public static final int DELAY_F = 7000;
	
	public static final int MODE_NONE = 0;
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	
	/** controls for panels */
	private JLabel tyreSizeLabel = new JLabel();
	private JLabel tyrePressureLabel = new JLabel();
	private JLabel treadDepthLabel = new JLabel();
	private JLabel manufacturerLabel = new JLabel();
	private JLabel typeLabel = new JLabel();
	private JLabel wwAltLabel = new JLabel();
	private JLabel wwNewLabel = new JLabel();
	private JLabel wwOldLabel = new JLabel();
	private JLabel llAltLabel = new JLabel();
	private JLabel kkAltLabel = new JLabel();
	private JLabel gearParamLabel = new JLabel();
	/**
	 * impKmLabel, impKmLabelTwo and impKmLabelThree are the unit labels of the W row, the K row
	 * and the W-new row; setMechTco switches all three together.
	 */
	private JLabel impKmLabel = new JLabel();
	private JLabel impKmLabelTwo = new JLabel();
	private JLabel impKmLabelThree = new JLabel();
	private JLabel unitLabel = new JLabel();
	private JLabel mmLabel = new JLabel();
	private JLabel pressureUnitLabel = new JLabel();
	private JLabel methodLabel = new JLabel();
	private JLabel remarksLabel = new JLabel();
	private JLabel correctionLabel = new JLabel();
	

	/**
	 * Several of these initializers are thrown away: initComponents replaces tyrePressureField,
	 * correctionField, treadDepthField and the W, K and L fields with formatted, range-checked
	 * instances.
	 */
	private MandatoryTextArea remarksField = new MandatoryTextArea();
	private MandatoryCheckBox treadCheckBox = new MandatoryCheckBox();
	private JComboBox methodComboBox = new JComboBox();
	private RangeTextField treadDepthField = new RangeTextField();
	private RangeTextField tyrePressureField = new RangeTextField();
	private RangeTextField manufacturerField = new RangeTextField();
	private JComboBox typeComboBox = new JComboBox();
	private RangeTextField wField = new RangeTextField();
	private RangeTextField wNewField = new RangeTextField();
	private RangeTextField wOldField = new RangeTextField();
	private RangeTextField kField = new RangeTextField();
	private RangeTextField kAltField = new RangeTextField();
	private RangeTextField lField = new RangeTextField();
	private RangeTextField lAltField = new RangeTextField();
	private RangeTextField correctionField = new RangeTextField();
	private RangeTextField tyreSizeField = new RangeTextField();
	private RangeTextField gearParamField = new RangeTextField();

	/**
	 * Both borders are created in initComponents with placeholder titles, and applyTranslations
	 * then sets their real titles, so it must run after initComponents.
	 */
	private TitledBorder tyreTitledBorder;
	private TitledBorder wklTitledBorder;

	
	/**
	 * Resolves the full "WORKSHOP.CALIBRATION.WIZARD..." keys for every text this panel shows; the
	 * translator passed to the constructor goes only to FormPanel.
	 */
	private ResourceTranslator translation2 = WorkshopReportBundle.withoutPrefix();
	
	/**
	 * Built once in initComponents and handed out by getPortugueseTyrePanel and getWklPanel;
	 * relayoutPanels re-adds them to this form.
	 */
	private JPanel tyrePanel;
	private JPanel wklPanel;

	/**
	 * When true, the three unit labels show the U_KM text instead of the IMP_KM text, and
	 * getValueAsString widens the allowed K-to-W ratio from about 1% to about 2%.
	 */
	private  boolean mechTco = false;
	/**
	 * Records whether lAltField already sits in wklPanel. buildWklPanel or showLAltRow sets it, so
	 * the field is inserted at most once.
	 */
	private boolean lAltAdded = false;
	/**
	 * The same flag for the gear parameter row, which buildWklPanel adds on analog forms and
	 * setMechTco adds later in GB or IE locales.
	 */
	private boolean gearParamAdded = false;
	
	/** grid rows in the WKL panel where the L row and the gear parameter row are placed */
	private int lRow = 0;
	/**
	 * Both stay 0 until buildWklPanel runs. gearRow is the first row after the L row, so a gear
	 * row added later appears directly below L.
	 */
	private int gearRow = 0;


	/**
	 * Builds every control and the layout, then translates. The order matters because
	 * applyTranslations sets titles on borders that initComponents creates; with the calls
	 * swapped, those borders would still be null.
	 */
	public TyreCalibrationPanel(ResourceTranslator translation, boolean isAnalog) {
		super(translation, isAnalog);
		initComponents();		
		applyTranslations();
	}
		
	/**
	 * Returns measuring method as String
	 * @return String
	 */
	public String getMethod() {
		// Returns the translated display text of the selected item, not a key or an index, so the
		// result depends on the active language.
		return methodComboBox.getSelectedItem().toString();
	}
	
	/**
	 * Sets measuring method as String
	 * @param index
	 */
	public void setMethod(String index) {
		// Despite the parameter name, this takes item text. Because the combo box is not editable,
		// a string that matches no item leaves the selection unchanged.
		methodComboBox.setSelectedItem(index);
	}
	/**
	 * Returns tread depth
	 * @return double
	 */
	public double getTreadDepth() {
		// Blank text yields -1, so callers can tell "not entered" apart from a measured depth.
		if (treadDepthField.getText().trim().length() > 0) {
			return parseDoubleValue(treadDepthField);
		} else {
			return -1;
		}
	}
	
	/**
	 * Sets tread depth
	 * @param tyreTreadDepth
	 */
	public void setTreadDepth(double tyreTreadDepth) {
		// Zero and negative depths both clear the field. For example, setTreadDepth(0) followed by
		// getTreadDepth() returns -1, not 0.
		if (tyreTreadDepth <= 0) {
			treadDepthField.setText("");
		} else {
			treadDepthField.setValue(new Double(tyreTreadDepth));
		}
	}
	
	/**
	 * Returns true if tyre is cutted
	 * @return boolean
	 */
	public boolean isTread() {
		return treadCheckBox.isSelected();
	}
	
	/**
	 * Sets the tread
	 * @param cutted
	 */
	public void setTread(boolean cutted) {
		treadCheckBox.setSelected(cutted);
	}
	
	/**
	 * Returns tyre size
	 * @return String
	 */
	public String getTyreSize() {
		return tyreSizeField.getText();
	}
	
	/**
	 * Sets the tyre size
	 * @param tyreSize
	 */
	public void setTyreSize(String tyreSize) {		
		tyreSizeField.setText(tyreSize);
	}
	
	/**
	 * Returns tyre pressure as given by the input field
	 * @return double
	 */
	public double getTyrePressure() {
		if (tyrePressureField.getText().trim().length() > 0) {
			return parseDoubleValue(tyrePressureField);
		} else {
			return -1;
		}
	}
	
	/**
	 * Sets tyre pressure
	 * @param tyrePressure
	 */
	public void setTyrePressure(double tyrePressure) {
		// Unlike the tread depth setter, only negative values clear the field. A 0 is written as a
		// value, although it lies below the 1.0 minimum set in initComponents.
		if (tyrePressure < 0) {
			tyrePressureField.setText("");
		} else {
			tyrePressureField.setValue(new Double(tyrePressure));
		}
	}
	
	/**
	 * Returns tyre manufacturer as string
	 * @return String
	 */
	public String getTyreManufacturer() {
		return manufacturerField.getText();
	}
	
	/**
	 * Sets tyre manufacturer string
	 * @param tyreManufacturer
	 */
	public void setTyreManufacturer(String tyreManufacturer) {
		manufacturerField.setText(tyreManufacturer);
	}
	
	/**
	 * Returns tyre type
	 * @return
	 */
	public String getTyreType() {
		// Like getMethod, this returns the translated text of the selected radial or diagonal
		// item.
		return typeComboBox.getSelectedItem().toString();
	}
	
	/**
	 * Sets tyre type
	 * @param tyreType
	 */
	public void setTyreType(String tyreType) {
		// Takes translated item text; a string that matches no item is ignored because the combo
		// box is not editable.
		typeComboBox.setSelectedItem(tyreType);
	}
	

	/**
	 * Returns w alternate
	 * @return long
	 */
	public long getW() {
		// Blank text returns -1. A parsed value of 0 or less also returns -1 and empties the
		// field, so calling this getter can change what the user sees. For example, the text "0"
		// leaves the field empty and returns -1.
		if (wField.getText().trim().length() > 0) {
			long current = parseLongValue(wField);
			if (current <= 0) {
				wField.setText("");
				return -1;
			}
			else return current;
		} else {
			return -1;
		}
	}
	
	/**
	 * Same contract as getW: blank or non-positive input gives -1, and a non-positive entry is
	 * wiped from kField.
	 */
	public long getK() {
		if (kField.getText().trim().length() > 0) {
			long current = parseLongValue(kField);
			if (current <= 0) {
				kField.setText("");
				return -1;
			}
			else return current;
		} else {
			return -1;
		}
	}

	/**
	 * sets K AND W value
	 * @param w
	 * @param k
	 */
	public void setWK(long w, long k) {
		// Each value is handled on its own: a non-positive argument clears only its own field. For
		// example, setWK(5000, 0) shows 5000 for W and leaves K empty.
		if (w <= 0) {
			wField.setText("");
		} else {
			wField.setValue(new Long(w));
		}
		if (k <= 0) {
			kField.setText("");
		} else {
			kField.setValue(new Long(k));
		}
	}	
	
	/**
	 * returns W New
	 * @return long
	 */
	public long getWNew() {
		// Returns the parsed value as it is when text exists. There is no non-positive check and
		// no clearing as in getW, so a typed 0 comes back as 0.
		if (wNewField.getText().trim().length() > 0) {
			return parseLongValue(wNewField);
		} else {
			return -1;
		}
	}
	
	/**
	 * sets W New Value
	 * @param wnew
	 */
	public void setWNew(long wnew) {
		// A non-positive argument clears the field instead of showing it, mirroring the -1 that
		// the getter returns for an empty field.
		if (wnew <= 0) {
			wNewField.setText("");
		} else {
			wNewField.setValue(new Long(wnew));
		}
	}

	/**
	 * returns W Old
	 * @return long
	 */
	public long getWOld() {
		// Same as getWNew: non-positive text is returned unchanged rather than mapped to -1.
		if (wOldField.getText().trim().length() > 0) {
			return parseLongValue(wOldField);
		} else {
			return -1;
		}
	}
	
	/**
	 * sets W Old Value
	 * @param wold
	 */
	public void setWOld(long wold) {
		if (wold <= 0) {
			wOldField.setText("");
		} else {
			wOldField.setValue(new Long(wold));
		}
	}
	
	
	/**
	 * Same contract as getW: blank or non-positive input yields -1, and a non-positive entry is
	 * cleared from lField.
	 */
	public long getL() {
		if (lField.getText().trim().length() > 0) {
			long current = parseLongValue(lField);
			if (current <= 0) {
				lField.setText("");
				return -1;
			}
			else return current;
		} else {
			return -1;
		}
	}
	
	/**
	 * Sets L Value
	 * @param l
	 */
	public void setL(long l) {
		if (l <= 0) {
			lField.setText("");
		} else {
			lField.setValue(new Long(l));
		}
	}
	
	/**
	 * returns K old Value
	 * @return long
	 */
	public long getKAlt() {
		// Returns whatever parses from non-blank text, without the non-positive check used by
		// getK.
		if (kAltField.getText().trim().length() > 0) {
			return parseLongValue(kAltField);
		} else {
			return -1;
		}
	}
	
	/**
	 * sets K old Value
	 * @param old
	 */
	public void setKAlt(long old) {
		if (old <= 0) {
			kAltField.setText("");
		} else {
			kAltField.setValue(new Long(old));
		}
	}
	
	/**
	 * returns L old Value
	 * 
	 * @return long
	 */
	public long getLAlt() {
		// Like getKAlt, only blank text maps to -1.
		if (lAltField.getText().trim().length() > 0) {
			return parseLongValue(lAltField);
		} else {
			return -1;
		}
	}
		
	/**
	 * sets L old Value
	 * @param old
	 */
	public void setLAlt(long old) {
		if (old <= 0) {
			lAltField.setText("");
		} else {
			lAltField.setValue(new Long(old));
		}
	}
	
	/**
	 * Returns gear parameter
	 * @return String
	 */
	public String getGearParam() {
		// Returns the raw text; the field's document caps it at 30 characters.
		return gearParamField.getText();
	}

	/**
	 * sets the gear parameter
	 * @param gearParam
	 */
	public void setGearParam(String gearParam) {
		gearParamField.setText(gearParam);
	}
	
	/**
	 * Returns the correction value
	 * @return
	 */
	public double getCorrection() {
		// An empty field is marked with NaN rather than -1, because the allowed range of -9.9 to
		// 9.9 makes -1 a legitimate correction.
		if(correctionField.getText().trim().length() > 0) {
			return parseDoubleValue(correctionField);
		} else {
			return Double.NaN;
		}
	}
	
	/**
	 * Sets the correction value
	 * @param correctionValue
	 */
	public void setCorrection(double correctionValue){
		// Only NaN clears the field; any other number, including 0 and negatives, is shown.
		if (Double.isNaN(correctionValue)) {
			correctionField.setText("");
		} else {
			correctionField.setValue(new Double(correctionValue));
		}
	}
	
	/**
	 * Returns remarks
	 * @return
	 */
	public String getRemarks() {
		return remarksField.getText();
	}
	
	/**
	 * Sets the remarks
	 * @param remarks
	 */
	public void setRemarks(String remarks) {
		remarksField.setText(remarks);
	}
	
	/**
	 * Sets mechanical TCO 
	 * @param mechTco
	 */
	public void setMechTco(boolean mechTco) {
		// The stored flag also selects the ratio tolerance in getValueAsString, independent of the
		// locale branch below.
		this.mechTco = mechTco;
		
		// The gear parameter handling below applies only when the JVM default locale's country is
		// exactly GB or IE; in every other locale only the unit label texts change.
		Locale locale = Locale.getDefault();
		
		if (mechTco) {
			impKmLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_U_KM"));
			impKmLabelTwo.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_U_KM"));
			impKmLabelThree.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_U_KM"));
			
			if (locale.getCountry().equals("GB") || locale.getCountry().equals("IE")) {
				// If the row already exists (added for an analog form or by an earlier call), it
				// is only made visible and the W field is re-enabled. Otherwise the label and
				// field are inserted at gearRow, the row after L.
				if (gearParamAdded) {
					gearParamLabel.setVisible(true);
					gearParamField.setVisible(true);
			
					wwAltLabel.setEnabled(true);
					wField.setEnabled(true);
					gearParamField.refresh();
				} else {
					wklPanel.add(gearParamLabel, new GridBagConstraints(0,gearRow, 1, 1, 0.0,0.0, 
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2,4,2,4), 0,0));

					wklPanel.add(gearParamField, new GridBagConstraints(1, gearRow, 3, 1, 0.0,0.0, 
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,4,2,4), 0,0));
					
					gearParamAdded = true;
				} 				
			}
			
			// Revalidation makes the layout recompute after cells were added or their visibility
			// changed.
			revalidate();
		} else {
			impKmLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
			impKmLabelTwo.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
			impKmLabelThree.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));

			// Turning the flag off in GB or IE hides the gear row and disables the W field and its
			// label. refresh is called after the enabled state changes, as elsewhere in this
			// class.
			if (locale.getCountry().equals("GB") || locale.getCountry().equals("IE")) {
				gearParamLabel.setVisible(false);
				gearParamField.setVisible(false);
			
				wwAltLabel.setEnabled(false);
				wField.setEnabled(false);
				gearParamField.refresh();
			}
			revalidate();
		}
	}
	
	/**
	 * Returns mechanical TCO as boolean
	 * @return
	 */
	public boolean isMechTco() {
		return mechTco;
	}
	
	
	
	/**
	 * Fill this controls with translation
	 */
	private void applyTranslations() {
		// Replaces the placeholder border titles and sets every label text. It is called only from
		// the constructor.
		tyreTitledBorder.setTitle(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TYRE"));
		wklTitledBorder.setTitle(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_WKL"));
		methodLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE"));
		tyreSizeLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRESIZE"));
		tyrePressureLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYREPRESSURE"));
		treadDepthLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TREAD_DEPTH"));
		manufacturerLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_MANUFACTURER"));
		typeLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TYPE"));
		wwAltLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWAlt"));
		wwNewLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWNEW"));
		wwOldLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWOLD"));
		gearParamLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_GEAR_PARAM"));
		llAltLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_LLAlt"));
		kkAltLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_KKAlt"));
		// These three start with the IMP_KM text, and setMechTco(true) swaps them to U_KM later.
		impKmLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
		impKmLabelTwo.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
		impKmLabelThree.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));		
		unitLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_UNIT"));
		mmLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_MM"));
		pressureUnitLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_PRESSURE"));
		remarksLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_REMARKS"));
		correctionLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_CORRECTION_VALUE"));
		treadCheckBox.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TREAD"));
	}
	/**
	 *	Initialize controls 
	 */
	private void initComponents() {
		// The titles here are placeholders that applyTranslations overwrites.
		tyreTitledBorder = new TitledBorder("MOD_CAL_TITLE_TYRE");
    	wklTitledBorder = new TitledBorder("MOD_CAL_TITLE_WKL");
    	
		setLayout(new GridBagLayout());
		setOpaque(true);
		
		// Replaces the default-constructed field with one built on a number format and a value
		// range. This happens for pressure, correction, W, K, L and tread depth before their
		// documents and mandatory presets are set below, so those settings land on the instances
		// that are actually shown.
		tyrePressureField = new RangeTextField(createNumberFormat(1, 4, 0, 1));
		tyrePressureField.setRangeAndValidate(Double.valueOf(1.0), Double.valueOf(2000.0));
		
		correctionField = new RangeTextField(createNumberFormat(1, 1, 1, 1));
		correctionField.setRangeAndValidate(Double.valueOf(-9.9), Double.valueOf(9.9));

		wField = new RangeTextField(createNumberFormat(1, 5, 0, 0));
		// W, W-new, W-old, K and K-alt accept 0 to 99999 and are limited to five characters below;
		// L and L-alt accept 0 to 9999 with four characters.
		wField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(99999));
		
		wNewField = new RangeTextField(createNumberFormat(1, 5, 0, 0));
		wNewField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(99999));
		
		wOldField = new RangeTextField(createNumberFormat(1, 5, 0, 0));
		wOldField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(99999));
		
		kField = new RangeTextField(createNumberFormat(1, 5, 0, 0));
		kField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(99999));
		
		kAltField = new RangeTextField(createNumberFormat(1, 5, 0, 0));
		kAltField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(99999));
		
		lField = new RangeTextField(createNumberFormat(1, 4, 0, 0));
		lField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(9999));
		
		lAltField = new RangeTextField(createNumberFormat(1, 4, 0, 0));
		lAltField.setRangeAndValidate(Long.valueOf(0), Long.valueOf(9999));
		
		treadDepthField = new RangeTextField(createNumberFormat(1, 3, 1, 2));
		treadDepthField.setRangeAndValidate(Double.valueOf(0.0), Double.valueOf(100));

		// Character limits on each field's document. The 4 characters for correctionField are
		// enough for a value such as "-9.9".
		tyreSizeField.setDocument(new LengthLimitedDocument(30));
		manufacturerField.setDocument(new LengthLimitedDocument(30));
		correctionField.setDocument(new LengthLimitedDocument(4));
		wField.setDocument(new LengthLimitedDocument(5));
		wNewField.setDocument(new LengthLimitedDocument(5));
		wOldField.setDocument(new LengthLimitedDocument(5));
		kField.setDocument(new LengthLimitedDocument(5));
		kAltField.setDocument(new LengthLimitedDocument(5));
		lField.setDocument(new LengthLimitedDocument(4));
		lAltField.setDocument(new LengthLimitedDocument(4));
		treadDepthField.setDocument(new LengthLimitedDocument(5));
		tyrePressureField.setDocument(new LengthLimitedDocument(4));
		gearParamField.setDocument(new LengthLimitedDocument(30));

		// Whether each field is required comes from CalibrationSettings per ReportKey. Tyre size,
		// L, W and K pass the negated inherited analog flag as the second argument; every other
		// field passes false.
		tyreSizeField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_TYRE_SIZE), !analog);
		manufacturerField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_MANUFACTURER), false);
		lField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_L), !analog);
		wField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_W), !analog);
		wNewField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_W_NEW), false);
		wOldField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_W_OLD), false);
		kField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_K), !analog);
		tyrePressureField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_TYRE_PRESSURE), false);
		correctionField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_CORRECTION_VALUE), false);
		kAltField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_K_ALT), false);
		lAltField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_L_ALT), false);
		treadDepthField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_TYRE_TREAD_DEPTH), false);
		gearParamField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_GEAR_PARAM), false);
		// The remarks area and the tread checkbox follow the same pattern, through their own
		// methods.
		remarksField.applyRequirement(CalibrationSettings.isMandatory(ReportKey.TYRE_REMARKS), false);
		
		treadCheckBox.configure(CalibrationSettings.isMandatory(ReportKey.TYRE_TREAD), false);
		
		// Neither combo box is editable, so a selection is always one of the translated items
		// added here.
		typeComboBox.setEditable(false);		
		typeComboBox.addItem(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TYPE_RADIAL"));
		typeComboBox.addItem(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TYPE_DIAGONAL"));

		methodComboBox.setEditable(false);
		methodComboBox.addItem(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_STREET"));
		methodComboBox.addItem(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_ROLL"));
		methodComboBox.addItem(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_BREAK"));
		// The listener is attached after the items are added. The combo box already chose the
		// street item as its first entry, so selecting it again fires no event. For that reason
		// the initial correction state is set explicitly below.
		methodComboBox.addItemListener(this);
		methodComboBox.setSelectedItem(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_STREET"));	

		// With the method row shown and street preselected, the correction value starts disabled,
		// matching what itemStateChanged does for street.
		if (CalibrationSettings.isVisible(ReportKey.TYRE_MEASURING_METHOD)) {
			correctionLabel.setEnabled(false);
			correctionField.setEnabled(false);
			correctionField.refresh();
		}
		
		Insets insets = new Insets(2, 4, 2, 4);
	    
	    // An empty filler at row 4 with weighty 1 takes the spare height, so the
	    // NORTHWEST-anchored panels above stay at the top.
	    JPanel panelFill = new JPanel();
	    panelFill.setOpaque(true);
		
	    // Both panels are always built, and their row indices recorded, even when their panel key
	    // hides them from this form, so getWklPanel and relayoutPanels can still use them.
	    tyrePanel = buildTyrePanel();
	    wklPanel = buildWklPanel();
	    
	    
	    // Here the tyre panel spans two columns and fills both ways; relayoutPanels later re-adds
	    // it with one column and horizontal fill.
	    if (CalibrationSettings.isVisible(ReportKey.PANEL_TYRE_PARAM)) {
			add(tyrePanel, new GridBagConstraints(0,0,2,1, 1.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,0,0));
	    }

	    if (CalibrationSettings.isVisible(ReportKey.PANEL_TYRE_WKL)) {
			add(wklPanel, new GridBagConstraints(0,1,1,1, 1.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
	    }
	    
		add(panelFill, new GridBagConstraints(0,4, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.HORIZONTAL, insets, 0, 0));  	
    
	}
	
	/**
	 * rowCount advances only for rows that are actually added, so hidden keys leave no empty grid
	 * rows. Labels go in column 0, inputs in column 1 with weightx 1, and units or extra controls
	 * in columns 2 and 3.
	 */
	private JPanel buildTyrePanel() {

	    JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(tyreTitledBorder);
		panel.setOpaque(true);
	    
		Insets insets = new Insets(2, 4, 2, 4);
		int rowCount = 0;
		
		 if(CalibrationSettings.isVisible(ReportKey.TYRE_MANUFACTURER)) {
			panel.add(manufacturerLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			panel.add(manufacturerField, new GridBagConstraints(1,rowCount,1,1, 1.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			rowCount ++;
		 }
				
		if (CalibrationSettings.isVisible(ReportKey.TYRE_TYPE)) {
			panel.add(typeLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));	
			panel.add(typeComboBox, new GridBagConstraints(1,rowCount,1,1, 1.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			rowCount ++;
		}
		
		 if(CalibrationSettings.isVisible(ReportKey.TYRE_TYRE_SIZE)){
			panel.add(tyreSizeLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			panel.add(tyreSizeField, new GridBagConstraints(1,rowCount,1,1, 1.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			rowCount ++;
		}
		 
		 // Tread depth and the tread checkbox share one row: the depth, its field and its unit
		 // take columns 0 to 2, and the checkbox takes column 3. The row counter advances once if
		 // either is visible.
		 if (CalibrationSettings.isVisible(ReportKey.TYRE_TREAD) || 
				 CalibrationSettings.isVisible(ReportKey.TYRE_TYRE_TREAD_DEPTH)) 
		 {
			if (CalibrationSettings.isVisible(ReportKey.TYRE_TYRE_TREAD_DEPTH)) {
				panel.add(treadDepthLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
				panel.add(treadDepthField, new GridBagConstraints(1,rowCount,1,1, 1.0, 0.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
				panel.add(unitLabel, new GridBagConstraints(2,rowCount,1,1, 0.0, 0.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			}
					
			if(CalibrationSettings.isVisible(ReportKey.TYRE_TREAD)) {
				panel.add(treadCheckBox, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0 , 0));
			}
			
			rowCount ++;
		}
		 
		if(CalibrationSettings.isVisible(ReportKey.TYRE_TYRE_PRESSURE)){
			panel.add(tyrePressureLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			panel.add(tyrePressureField, new GridBagConstraints(1,rowCount,1,1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			panel.add(pressureUnitLabel, new GridBagConstraints(2,rowCount,1,1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			
			rowCount ++;
		}
			
		 if(CalibrationSettings.isVisible(ReportKey.TYRE_MEASURING_METHOD)) {
			panel.add(methodLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			// Spans three columns, so the combo box lines up with the controls in columns 1 to 3
			// of the rows above.
			panel.add(methodComboBox, new GridBagConstraints(1,rowCount,3,1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			rowCount ++;
		 }

		 if(CalibrationSettings.isVisible(ReportKey.TYRE_REMARKS)) {
			 // A preferred width of 0 and a height of 45 let the grid decide the width while the
			 // remarks area keeps a fixed initial height. The weighty of 1.0 on the scroll pane
			 // then gives it this panel's spare vertical space.
			 remarksField.setPreferredSize(new Dimension(0, 45));
			 JScrollPane jScroll = new JScrollPane(remarksField);
			 jScroll.getViewport().setOpaque(false);
			 jScroll.getViewport().setBackground(Color.WHITE);
			 jScroll.setOpaque(false);
			 jScroll.getViewport().add(remarksField);

			 panel.add(remarksLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			panel.add(jScroll, new GridBagConstraints(1,rowCount,3,1, 0.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,0,0));
			rowCount ++;
		 }
			
		 // The enabled state of correctionField is decided by the method combo box in
		 // itemStateChanged and by the initial check in initComponents, not here.
		 if(CalibrationSettings.isVisible(ReportKey.TYRE_CORRECTION_VALUE)) {
				panel.add(correctionLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
				panel.add(correctionField, new GridBagConstraints(1,rowCount,3,1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
				rowCount ++;
		 }
		 
		return panel;
	}
	
	/**
	 * Lays out the W, W-new, K and L rows, and records lRow and gearRow so that showLAltRow and
	 * setMechTco can insert cells later.
	 */
	private JPanel buildWklPanel() {
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(wklTitledBorder);
		panel.setOpaque(true);
		
		Insets insets = new Insets(2, 4, 2, 4);
		int rowCount = 0;

		// When W-old is visible, the row uses the old-value label and puts wField and wOldField
		// side by side in columns 1 and 2. Otherwise wField spans both columns under wwAltLabel.
		// impKmLabel sits in column 3 either way.
		if(CalibrationSettings.isVisible(ReportKey.TYRE_W)) {
			
			if(CalibrationSettings.isVisible(ReportKey.TYRE_W_OLD)) {
				panel.add(wwOldLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
				panel.add(wField, new GridBagConstraints(1,rowCount,1,1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
				panel.add(wOldField, new GridBagConstraints(2,rowCount,1,1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
				panel.add(impKmLabel, new GridBagConstraints(3,rowCount,1,1, 0.0, 0.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
				
			} else {
				panel.add(wwAltLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
				panel.add(wField, new GridBagConstraints(1,rowCount,2,1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
				panel.add(impKmLabel, new GridBagConstraints(3,rowCount,1,1, 0.0, 0.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			}
			rowCount++;
		}
		
		if(CalibrationSettings.isVisible(ReportKey.TYRE_W_NEW)) {
			panel.add(wwNewLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			panel.add(wNewField, new GridBagConstraints(1,rowCount,2,1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			panel.add(impKmLabelThree, new GridBagConstraints(3,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			rowCount++;
		}

		// K and K-alt share a row with weightx 0.5 each, so they split the width. The label and
		// unit appear when either one is visible.
		if (CalibrationSettings.isVisible(ReportKey.TYRE_K) ||
				CalibrationSettings.isVisible(ReportKey.TYRE_K_ALT)) {
			panel.add(kkAltLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			
			if (CalibrationSettings.isVisible(ReportKey.TYRE_K)) {
				panel.add(kField, new GridBagConstraints(1,rowCount,1,1, 0.5, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			}
			
			if (CalibrationSettings.isVisible(ReportKey.TYRE_K_ALT)) {
				panel.add(kAltField, new GridBagConstraints(2,rowCount,1,1, 0.5, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			}
			
			panel.add(impKmLabelTwo, new GridBagConstraints(3,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			rowCount++;
		}
		// Captured before the L row is added, so it is the L row's index; showLAltRow later puts
		// lAltField into column 2 of this row.
		lRow = rowCount;
		
		if (CalibrationSettings.isVisible(ReportKey.TYRE_L)||
			CalibrationSettings.isVisible(ReportKey.TYRE_L_ALT)) {
			panel.add(llAltLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			
			if (CalibrationSettings.isVisible(ReportKey.TYRE_L)) {
				panel.add(lField, new GridBagConstraints(1,rowCount,1,1, 0.5, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			}
			
			if (CalibrationSettings.isVisible(ReportKey.TYRE_L_ALT)) {
				panel.add(lAltField, new GridBagConstraints(2,rowCount,1,1, 0.5, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
				
				// Marks lAltField as placed, so showLAltRow does not insert it a second time.
				lAltAdded = true;
			} 
			
			panel.add(mmLabel, new GridBagConstraints(3,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			rowCount++;
		}
		// The row after L. On non-analog forms, setMechTco inserts the gear parameter row here.
		gearRow = rowCount;
		
		// At build time the gear parameter row appears only on analog forms.
		if ((CalibrationSettings.isVisible(ReportKey.TYRE_GEAR_PARAM)) && analog) {
			panel.add(gearParamLabel, new GridBagConstraints(0,rowCount,1,1, 0.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets,0,0));
			panel.add(gearParamField, new GridBagConstraints(1,rowCount,3,1, 0.0,0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
			gearParamAdded = true;
			gearParamField.setEnabled(true);
			rowCount++;
		}
		return panel;
	}
	
	/**
	 * Returns the tyre panel for the Portuguese locale, otherwise null
	 */
	public JPanel getPortugueseTyrePanel(){
		// Uses equalsIgnoreCase on the default locale's country, unlike the exact GB or IE match
		// in setMechTco.
		Locale locale = Locale.getDefault();
		
		if (locale.getCountry().equalsIgnoreCase("PT")) {
			return tyrePanel;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the instance held by this form. Adding it to another container moves it there,
	 * because a Swing component can have only one parent.
	 */
	public JPanel getWklPanel() {
		return wklPanel;
	}
	
	/**
	 * Re-adds both panels with one-column, horizontal constraints. Swing removes a component from
	 * its current parent before adding it again, so this brings back panels placed elsewhere and
	 * replaces their original constraints.
	 */
	public void relayoutPanels() {
		
		Insets insets = new Insets(2, 4, 2, 4);
		
		if(CalibrationSettings.isVisible(ReportKey.PANEL_TYRE_PARAM)) {
			add(tyrePanel, new GridBagConstraints(0,0,1,1, 1.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
		}
		
		if(CalibrationSettings.isVisible(ReportKey.PANEL_TYRE_WKL)) {
			add(wklPanel, new GridBagConstraints(0,1,1,1, 1.0, 0.0, 
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0,0));
		}
	}
	
	/**
	 * Shows the W row and the L row with its LLAlt label, and hides and disables lAltField.
	 * refresh follows the enable changes on each RangeTextField.
	 */
	public void showWRow() {
		wwAltLabel.setVisible(true);
		wField.setVisible(true);
		impKmLabel.setVisible(true);
		
		wwAltLabel.setEnabled(true);
		wField.setEnabled(true);
		impKmLabel.setEnabled(true);
		
		llAltLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_LLAlt"));
		llAltLabel.setVisible(true);
		lField.setVisible(true);
		mmLabel.setVisible(true);

		llAltLabel.setEnabled(true);
		lField.setEnabled(true);
		mmLabel.setEnabled(true);

		lAltField.setVisible(false);
		lAltField.setEnabled(false);
		
		wField.refresh();
		lField.refresh();
		lAltField.refresh();
		
		revalidate();
	}
	
	/**
	 * Hides the W row and shows the L row with lAltField beside it, relabelled with the L key. The
	 * first call inserts lAltField at lRow if buildWklPanel did not already place it.
	 */
	public void showLAltRow() {
		wwAltLabel.setVisible(false);
		wField.setVisible(false);
		impKmLabel.setVisible(false);
		
		wwAltLabel.setEnabled(false);
		wField.setEnabled(false);
		impKmLabel.setEnabled(false);
		
		wField.refresh();
		
		if (!lAltAdded) {
			wklPanel.add(lAltField, new GridBagConstraints(2,lRow,1,1, 0.5, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4),0,0));
			
			lAltAdded = true;
		}
		llAltLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_L"));
		llAltLabel.setVisible(true);
		lField.setVisible(true);
		mmLabel.setVisible(true);
		
		llAltLabel.setEnabled(true);
		lField.setEnabled(true);
		mmLabel.setEnabled(true);

		lAltField.setVisible(true);
		lAltField.setEnabled(true);
		
		// Writes the requirement into CalibrationSettings and then reads it back for the field's
		// preset. TYRE_L_ALT therefore stays mandatory in the shared settings after this call;
		// showWRow and hideWRow do not reset it.
		CalibrationSettings.setMandatory(ReportKey.TYRE_L_ALT, true);
		lAltField.setMandatoryPreset(CalibrationSettings.isMandatory(ReportKey.TYRE_L_ALT), false);
		
		lField.refresh();
		lAltField.refresh();
		
		revalidate();
	}
	
	/**
	 * Hides and disables the W row and the whole L row, including lAltField. It also restores the
	 * LLAlt label text, so a later showWRow starts from the plain label.
	 */
	public void hideWRow() {
		wwAltLabel.setVisible(false);
		wField.setVisible(false);
		impKmLabel.setVisible(false);
		
		wwAltLabel.setEnabled(false);
		wField.setEnabled(false);
		impKmLabel.setEnabled(false);

		llAltLabel.setText(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_LLAlt"));
		llAltLabel.setVisible(false);
		lField.setVisible(false);
		mmLabel.setVisible(false);
		
		llAltLabel.setEnabled(false);
		lField.setEnabled(false);
		mmLabel.setEnabled(false);
		
		lAltField.setVisible(false);
		lAltField.setEnabled(false);
		
		wField.refresh();
		lField.refresh();
		lAltField.refresh();
		
		revalidate();
	}
	
	/**
	 * GridBagLayout skips invisible components, so toggling visibility collapses or restores the
	 * type row; revalidate triggers the relayout.
	 */
	public void showTypeRow(){
		typeLabel.setVisible(true);
		typeLabel.setEnabled(true);
		typeComboBox.setVisible(true);
		typeComboBox.setEnabled(true);

		revalidate();
	}
	
	public void hideTypeRow() {
		typeLabel.setVisible(false);
		typeLabel.setEnabled(false);
		typeComboBox.setVisible(false);
		typeComboBox.setEnabled(false);

		revalidate();
	}
	
	/**
	 * A change delivers both a deselect and a select event. Each one re-reads the current
	 * selection, so both lead to the same final state. Items are matched by translated text, the
	 * same strings that addItem used. For example, roll or brake enables correctionLabel and
	 * correctionField, and street disables them.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() instanceof JComboBox){
			JComboBox cb =( JComboBox ) e.getSource();
			if(cb.equals(methodComboBox)) {
				String text = (String) cb.getSelectedItem();
				if(text.equals(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_ROLL"))){
					correctionLabel.setEnabled(true);
					correctionField.setEnabled(true);
					correctionField.refresh();
				} else if(text.equals(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_BREAK"))) {
					correctionLabel.setEnabled(true);
					correctionField.setEnabled(true);
					correctionField.refresh();
				}else{
					correctionLabel.setEnabled(false);
					correctionField.setEnabled(false);
					correctionField.refresh();
				}
			}
		}
	}
	
	 /**
     *	Checks if input is invalid
     */
	@Override
	public boolean isInvalid() {
		// Accumulates with |= so that every visible field is checked rather than stopping at the
		// first missing one. Fields under a hidden panel key are skipped even when their own key
		// is visible.
		boolean retVal = false;

		if (CalibrationSettings.isVisible(ReportKey.PANEL_TYRE_WKL)) {

			if (CalibrationSettings.isVisible(ReportKey.TYRE_K)) {
				retVal |= kField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_K_ALT)) {
				retVal |= kAltField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_L)) {
				retVal |= lField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_L_ALT)) {
				retVal |= lAltField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_W)) {
				retVal |= wField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_W_NEW)) {
				retVal |= wNewField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_W_OLD)) {
				retVal |= wOldField.isRequiredEmpty();
			}
		}

		if (CalibrationSettings.isVisible(ReportKey.PANEL_TYRE_PARAM)) {

			if (CalibrationSettings.isVisible(ReportKey.TYRE_TYRE_SIZE)) {
				retVal |= tyreSizeField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_TYRE_PRESSURE)) {
				retVal |= tyrePressureField.isRequiredEmpty();
			}
			if (CalibrationSettings.isVisible(ReportKey.TYRE_REMARKS)) {
				// The remarks area and the tread checkbox report through isMissing instead of
				// isRequiredEmpty.
				retVal |= remarksField.isMissing();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_TYRE_TREAD_DEPTH)) {
				retVal |= treadDepthField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_TREAD)) {
				retVal |= treadCheckBox.isMissing();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_CORRECTION_VALUE)) {
				retVal |= correctionField.isRequiredEmpty();
			}

			if (CalibrationSettings.isVisible(ReportKey.TYRE_MANUFACTURER)) {
				retVal |= manufacturerField.isRequiredEmpty();
			}

		}
		
		return retVal;
	}

	@Override
	public String getValueAsString() {
		// The plausibility check runs only when K, K-alt, L and W are all visible. Otherwise, and
		// whenever every check passes, the string "true" is returned.
		if ((CalibrationSettings.isVisible(ReportKey.TYRE_K)) &&
				(CalibrationSettings.isVisible(ReportKey.TYRE_K_ALT)) &&
				(CalibrationSettings.isVisible(ReportKey.TYRE_L)) &&
				(CalibrationSettings.isVisible(ReportKey.TYRE_W))) {
			
			String result = null;
			long k, l, w, kOld, lOld;
			boolean klValuesOk = true;
			
			// The field texts are parsed directly rather than through getK or getW, so no field is
			// cleared here and the -1 convention for blanks is not applied.
			k = parseLongValue(kField);
			kOld = parseLongValue(kAltField);
			l = parseLongValue(lField);
			lOld = parseLongValue(lAltField);
			w = parseLongValue(wField);
			
			// The K and L pair check needs both old values, so if either is 0 or less, klValuesOk
			// stays true. The casts to int keep the values, since the fields cap K at 99999 and L
			// at 9999.
			if (kOld > 0 && lOld > 0) {
				CalibrationCheck klCheck = new CalibrationCheck(null, null, null, new ValrotixSettings());
				klValuesOk = klCheck.checkCalibrationPair(false, 0, 0, (int) k, (int) kOld, (int) l, (int) lOld);
			}
			// The ratio of K to W must stay within 0.99 to 1.01, or within 0.98 to 1.02 when
			// mechTco is set. For example, K 8000 and W 8100 give r of about 0.9877: flagged
			// normally, accepted with mechTco.
			float r = (float) k / (float) w;
	
			if((!mechTco && (r < 0.99f || r > 1.01f))) {
				result = translation2.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG1");
				result += "\n";
				result += String.format(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_ONE_VALUE_MSG"), 
						translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWAlt"));
				
			} else if ((mechTco && (r < 0.98f || r > 1.02f))) {
				result = translation2.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG1");
				result += "\n";
				result += String.format(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_ONE_VALUE_MSG"), 
						translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWAlt"));
			
			} 
			
			// A failed pair check appends its message after any ratio message, and starts the text
			// with MSG1 if no message was written yet.
			if (!klValuesOk) {
				if (result == null) {
					result = translation2.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG1");
					result += "\n";
				} else {
					result += "\n";
				}
				result += String.format(translation2.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_TWO_VALUE_MSG"),
										translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_KKAlt"),
										translation2.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_LLAlt"));
						
				}
			
			// Any message text ends with MSG2, so the caller always receives either this text or
			// "true", never null.
			if (result != null) {
				result += "\n";
				result += translation2.translate("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG2");
				return result;
			} else {
				return new Boolean(true).toString();
			}
			
		}
		return new Boolean(true).toString();
	}


}
