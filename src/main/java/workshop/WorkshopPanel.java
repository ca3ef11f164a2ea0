/*
 * Builds a Swing form for workshop and technician details: certificate number, workshop name and
 * address, approval number, technician card number and technician name, with a getter and setter
 * for each field. The constructor first configures the fields (mandatory presets, a length-limited
 * document and a country-dependent rule for the certificate). It then adds the label/field rows
 * plus a filler and finally translates the labels. Values live only in the text fields, and the
 * getters read them straight back.
 */
package workshop;

import app.autocomplete.FormPanel;
import app.autocomplete.RangeTextField;
import translation.ResourceTranslator;
import ui.LengthLimitedDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WorkshopPanel extends FormPanel {

	private static final long serialVersionUID9 = 600897198443088471L;

	/**
	 * Labels and fields are package-private, so other classes in the workshop package can reach
	 * the components directly as well as through the getters and setters.
	 */
	JLabel lblApprovalNo = new JLabel();

	JLabel lblCertificateNo = new JLabel();

	JLabel lblTechnicianCardNumber = new JLabel();

	JLabel lblTechnicianName = new JLabel();

	JLabel lblWorkshopAddress = new JLabel();

	JLabel lblWorkshopName = new JLabel();

	RangeTextField fieldApprovalNo = new RangeTextField();

	RangeTextField fieldCertificateNo = new RangeTextField();

	RangeTextField fieldTechnicianCardNumber = new RangeTextField();

	RangeTextField fieldTechnicianName = new RangeTextField();

	RangeTextField fieldWorkshopAddress = new RangeTextField();

	RangeTextField fieldWorkshopName = new RangeTextField();



	/**
	 * Default WorkshopPanel constructor
	 * @param translation
	 */
	public WorkshopPanel(ResourceTranslator translation) {
		super(translation);
		initLayout();
		// initLayout has already run configureFields, so presets and the certificate's document
		// are in place before any caller uses the setters.
		setLabelTexts();
	}


	public String getCertificateNo() {
		return fieldCertificateNo.getText();
	}

	public String getTechnicianCardNumber() {
		return fieldTechnicianCardNumber.getText();
	}

	public String getTechnicianName() {
		return fieldTechnicianName.getText();
	}

	public String getWorkshopAddress() {
		return fieldWorkshopAddress.getText();
	}

	public String getApprovalNo() {
		return fieldApprovalNo.getText();
	}

	public String getWorkshopName() {
		return  fieldWorkshopName.getText();
	}
	/**
	 * Causes Labels to be translated for display
	 */
	public void setLabelTexts() {
		// Each label gets the text for its key from the inherited translation; since only label
		// texts change, the method can be called again to refresh them.
		lblCertificateNo.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_CERTIFICATE_NO"));
		lblApprovalNo.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_APPROVAL_NO"));
		lblWorkshopName.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_WORKSHOPNAME"));
		lblWorkshopAddress.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_WORKSHOPADDRESS"));
		lblTechnicianName.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_TECHNICIAN_NAME_GUI"));
		lblTechnicianCardNumber.setText(translation.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_TECHNICIAN_CARDNUMBER"));
	}

	public void setCertificateNo(String text) {
		this.fieldCertificateNo.setText(text);
	}

	public void setTechnicianCardNumber(String text) {
		this.fieldTechnicianCardNumber.setText(text);
	}

	public void setTechnicianName(String text) {
		this.fieldTechnicianName.setText(text);
	}

	public void setWorkshopAddress(String text) {
		this.fieldWorkshopAddress.setText(text);
	}

	public void setApprovalNo(String text) {
		this.fieldApprovalNo.setText(text);
	}

	public void setWorkshopName(String text) {
		this.fieldWorkshopName.setText(text);
	}

	/**
	 * Causes mandatory text boxes to be configured with defaults and decorated
	 */
	private void configureFields() {
		// Only the certificate field gets a length-limited document (20). setDocument replaces the
		// field's document, so this runs before any text is set.
		fieldCertificateNo.setDocument(new LengthLimitedDocument(20));
		// The five other fields all use the preset (true, true), while the certificate below gets
		// a different second flag.
		fieldWorkshopName.setMandatoryPreset(true,true);
		fieldWorkshopAddress.setMandatoryPreset(true,true);
		fieldApprovalNo.setMandatoryPreset(true,true);
		fieldTechnicianName.setMandatoryPreset(true,true);
		fieldTechnicianCardNumber.setMandatoryPreset(true,true);

		// The default locale's country is compared case-insensitively. For CH, as in de_CH, the
		// certificate gets (false, false); elsewhere it gets (true, false). The locale is read
		// once at construction, and a later change does not redo this.
		if (Locale.getDefault().getCountry().equalsIgnoreCase("CH")) {
			fieldCertificateNo.setMandatoryPreset(false,false);
		} else {
			fieldCertificateNo.setMandatoryPreset(true,false);
		}
	}

	/**
	 * Builds and returns the workshop panel
	 * @return Form panel containing workshop to enter data
	 */
	private JPanel buildWorkshopPanel() {
		// Six rows, with rowCount running from 0 to 5. Each row has a label in column 0 with no
		// fill and its field in column 1 filling horizontally: certificate, workshop name,
		// address, approval number, technician card number and technician name.
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlWorkshop = new JPanel(new GridBagLayout());
		pnlWorkshop.setOpaque(true);

		int rowCount = 0;

		pnlWorkshop.add(lblCertificateNo, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		pnlWorkshop.add(fieldCertificateNo, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlWorkshop.add(lblWorkshopName, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		pnlWorkshop.add(fieldWorkshopName, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlWorkshop.add(lblWorkshopAddress, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		pnlWorkshop.add(fieldWorkshopAddress, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlWorkshop.add(lblApprovalNo, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		pnlWorkshop.add(fieldApprovalNo, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;

		pnlWorkshop.add(lblTechnicianCardNumber, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		pnlWorkshop.add(fieldTechnicianCardNumber, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		rowCount++;
		pnlWorkshop.add(lblTechnicianName, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		// The 0.5 weight leaves the column's weight at 1.0, set by the rows above, so this field
		// still stretches to the full column width like the others.
		pnlWorkshop.add(fieldTechnicianName, new GridBagConstraints(1, rowCount, 1, 1, 0.5, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		return pnlWorkshop;
	}

	private void initLayout() {
		Insets insets = new Insets(2, 4, 2, 4);
		setLayout(new GridBagLayout());
		setOpaque(true);

		// configureFields runs before the rows are built, so presets and the document are in place
		// when the components are added.
		configureFields();

		JPanel panelFill = new JPanel();
		panelFill.setOpaque(true);
		// The form sits in row 0 with weighty 0 and the filler in row 1 with weighty 1.0, so extra
		// vertical space goes to the filler and the form stays at the top.
		add(buildWorkshopPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}
}
