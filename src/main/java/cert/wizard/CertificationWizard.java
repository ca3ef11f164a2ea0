/*
 * A four-page JIDE wizard that edits a DownloadCert in four steps: customer, vehicle unit,
 * workshop and download record. savePage fills one page's panel from the certification, and
 * loadPage copies that panel back into it, so the names read opposite to the direction of the
 * data. The constructor fills all four panels before showing them, and WizardPageListener calls
 * loadPage or savePage on page events. The Finish and Cancel actions both run cleanUp first, which
 * copies every page into the certification. Callers then read getDialogResult and
 * getCertification.
 */
package cert.wizard;

import downloadcert.DownloadCert;

import translation.WorkshopReportBundle;

import app.autocomplete.AutoCompleteCache;
import app.autocomplete.WizardPage;
import app.calibration.WizardWindowListener;
import app.melrozo.MelroZoPanel;
import app.download.DownloadRecordPanel;
import workshop.WorkshopPanel;
import valrotix.ValrotixPanel;
import translation.ResourceTranslator;

import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.PageList;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CertificationWizard extends WizardDialog {
	private static final long		serialVersionUID	= 529495526631319133L;

	/**
	 * These indices must agree with the order of pageList.append in the constructor and with the
	 * cases in loadPage, savePage and hasMissingFields.
	 */
	private static final int		PAGE_CUSTOMER		= 0;
	private static final int		PAGE_VEHICLE_UNIT	= 1;
	private static final int		PAGE_WORKSHOP		= 2;
	private static final int		PAGE_RECORD			= 3;

	private PageList				pageList			= new PageList();
	private java.util.Hashtable		pageValues			= new Hashtable();

	/**
	 * The panels are kept as fields so that loadPage and savePage can read and write them after
	 * the wizard pages wrap them.
	 */
	private MelroZoPanel		customerPage;
	private ValrotixPanel			vehicleUnitPage;
	private WorkshopPanel			workshopPage;
	private DownloadRecordPanel		recordPage;

	private AutoCompleteCache		autoCompletion;
	/**
	 * This is the caller's object itself, changed in place by loadPage; getCertification returns
	 * this same instance.
	 */
	private DownloadCert			certification;

	ResourceTranslator				translation;
	JFrame							owner;

	/**
	 * certification and autoCompletion are dereferenced at once, so neither may be null.
	 * isNonDownloadCert selects the title and is passed on to the customer and record panels.
	 */
	public CertificationWizard(JFrame owner, DownloadCert certification, AutoCompleteCache autoCompletion, boolean isNonDownloadCert, boolean defaultSelected) {
		this.owner = owner;
		this.certification = certification;
		this.autoCompletion = autoCompletion;

		translation = WorkshopReportBundle.withoutPrefix();
		if (isNonDownloadCert) {
			setTitle(translation.translate("WORKSHOP.CALIBRATION.TITLE_WIZARD_NONE_DOWNLOAD"));
		} else {
			setTitle(translation.translate("WORKSHOP.CALIBRATION.TITLE_WIZARD_DOWNLOAD"));
		}

		// The customer panel receives true when the customer has more than one entry.
		customerPage = new MelroZoPanel(translation, autoCompletion.getAddresses(), autoCompletion.getManufacturers(), autoCompletion.getTypes(),
		                                       (certification.getCustomer().getEntryCount() > 1) ? true : false, isNonDownloadCert, defaultSelected);
		vehicleUnitPage = new ValrotixPanel(translation, autoCompletion.getTachoTypes());
		workshopPage = new WorkshopPanel(translation);
		recordPage = new DownloadRecordPanel(translation, autoCompletion.getReasons(), isNonDownloadCert);

		WizardStyle.setStyle(2);

		WizardPage customer = createCustomerPage();
		WizardPage vehicleUnit = createVehicleUnitPage();
		WizardPage workshop = createWorkshopPage();
		WizardPage record = createRecordPage();

		// The append order sets the page order; the first and final step flags are set in the page
		// factories below.
		pageList.append(customer);
		pageList.append(vehicleUnit);
		pageList.append(workshop);
		pageList.append(record);

		setPageList(pageList);

		// cleanUp runs first so that every page, including the one still open, is copied into the
		// certification. Only the current page's form validity then decides whether the wizard
		// affirms and hides. If that form is invalid, the wizard stays open and shows the
		// mandatory-fields message.
		setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish")) {
			private static final long	serialVersionUID	= 1677912293468906282L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				cleanUp();

				WizardPage current = (WizardPage) getCurrentPage();
				if (!current.getFormPanel().isInvalid()) {
					setDialogResult(RESULT_AFFIRMED);
					setVisible(false);
				} else {
					JideOptionPane.showMessageDialog(null,
					                                 translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_MSG"),
					                                 translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		// Cancel also runs cleanUp, so edits reach the caller's certification even though the
		// result is RESULT_CANCELLED.
		setCancelAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
			private static final long	serialVersionUID	= -1834648851892078746L;

			@Override
			public void actionPerformed(ActionEvent e) {
				cleanUp();
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
			}
		});

		addWindowListener(new WizardWindowListener(this));

		// Fills all four panels from the certification before the dialog is shown, so each page
		// opens with the existing data.
		savePage(PAGE_CUSTOMER);
		savePage(PAGE_VEHICLE_UNIT);
		savePage(PAGE_WORKSHOP);
		savePage(PAGE_RECORD);
	}

	/**
	 * Each page gets its own listener bound to its index; this one is flagged as the first step.
	 */
	private WizardPage createCustomerPage() {
		String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_CUSTOMER_BANNER_MSG");
		String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_COLPANEL_HEADER_CUSTOMER");

		WizardPage page = new WizardPage(title, msg, customerPage);
		page.addPageListener(new WizardPageListener(this, page, PAGE_CUSTOMER));
		page.setFirstStep(true);
		return page;
	}

	private WizardPage createVehicleUnitPage() {
		String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_VEHICLE_UNIT_BANNER_MSG");
		String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_COLPANEL_HEADER_VEHICLE_UNIT");

		WizardPage page = new WizardPage(title, msg, vehicleUnitPage);
		page.addPageListener(new WizardPageListener(this, page, PAGE_VEHICLE_UNIT));
		return page;
	}

	private WizardPage createWorkshopPage() {
		String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_WORKSHOP_BANNER_MSG");
		String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_COLPANEL_HEADER_WORKSHOP");

		WizardPage page = new WizardPage(title, msg, workshopPage);
		page.addPageListener(new WizardPageListener(this, page, PAGE_WORKSHOP));
		return page;
	}

	/**
	 * The record page is flagged as the final step of the wizard.
	 */
	private WizardPage createRecordPage() {
		String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_DL_RECORD_BANNER_MSG");
		String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_COLPANEL_HEADER_RECORD");

		WizardPage page = new WizardPage(title, msg, recordPage);
		page.addPageListener(new WizardPageListener(this, page, PAGE_RECORD));
		page.setFinalStep(true);
		return page;
	}

	/**
	 * Copies all four pages into the certification in page order.
	 */
	public void cleanUp() {
		loadPage(PAGE_CUSTOMER);
		loadPage(PAGE_VEHICLE_UNIT);
		loadPage(PAGE_WORKSHOP);
		loadPage(PAGE_RECORD);

		customerPage.getManufacturers();
		customerPage.getVehicleTypes();
		vehicleUnitPage.getTachoTypes();
		recordPage.getReasons();
	}

	/**
	 * Asks the certification's section for the given page; any unknown index counts as having
	 * missing fields.
	 */
	public boolean hasMissingFields(int idxStepPane) {
		switch (idxStepPane) {
		case PAGE_CUSTOMER:
			return certification.getCustomer().hasMissingFields();
		case PAGE_VEHICLE_UNIT:
			return certification.getVehicleUnit().hasMissingFields();
		case PAGE_WORKSHOP:
			return certification.getWorkshop().hasMissingFields();
		case PAGE_RECORD:
			return certification.getRecord().hasMissingFields();
		default:
			return true;
		}
	}

	/**
	 * Copies the values on one page's panel into the matching section of the certification. For
	 * example, PAGE_WORKSHOP sets six workshop fields, and an unknown index changes nothing.
	 */
	public void loadPage(int idxStepPane) {
		switch (idxStepPane) {
		case PAGE_CUSTOMER:
			certification.getCustomer().setVin(customerPage.getVin());
			certification.getCustomer().setVrn(customerPage.getVrn());
			certification.getCustomer().setManufacturer(customerPage.getManufacturerText());
			certification.getCustomer().setVehicleType(customerPage.getVehicleTypeText());
			certification.getCustomer().setCompanyName(customerPage.getCompanyName());
			certification.getCustomer().setAddress(customerPage.getAddressText());
			certification.getCustomer().setCompCardDetails(customerPage.getCompCardDetails());
			break;
		case PAGE_VEHICLE_UNIT:
			certification.getVehicleUnit().setApprovalNo(vehicleUnitPage.getApprovalNo());
			certification.getVehicleUnit().setLocation(vehicleUnitPage.getLocationCab());
			certification.getVehicleUnit().setBrand(vehicleUnitPage.getBrand());
			certification.getVehicleUnit().setTachoType(vehicleUnitPage.getTachoType());
			certification.getVehicleUnit().setApplicationNo(vehicleUnitPage.getApplicationNo());
			certification.getVehicleUnit().setManufacturingDate(vehicleUnitPage.getManufacturingDate());
			certification.getVehicleUnit().setPlaqueVisible(vehicleUnitPage.isPlaqueVisible());
			break;
		case PAGE_WORKSHOP:
			certification.getWorkshop().setCertificateNo(workshopPage.getCertificateNo());
			certification.getWorkshop().setTechnicianCardNumber(workshopPage.getTechnicianCardNumber());
			certification.getWorkshop().setTechnicianName(workshopPage.getTechnicianName());
			certification.getWorkshop().setWorkshopAddress(workshopPage.getWorkshopAddress());
			certification.getWorkshop().setApprovalNo(workshopPage.getApprovalNo());
			certification.getWorkshop().setWorkshopName(workshopPage.getWorkshopName());
			break;
		case PAGE_RECORD:
			certification.getRecord().setDownloadDate(recordPage.getDownloadDate());
			certification.getRecord().setSupplyDate(recordPage.getSupplyDate());
			certification.getRecord().setReason(recordPage.getReasonText());
			certification.getRecord().setAllDataSelected(recordPage.isAllDataSelected());
			certification.getRecord().setAnyDataSelected(recordPage.isAnyDataSelected());
			certification.getRecord().setDataSupplied(recordPage.isDataSupplied());
			certification.getRecord().setDisplaySelected(recordPage.isDisplaySelected());
			certification.getRecord().setPrintSelected(recordPage.isPrintSelected());
			break;
		}
	}

	/**
	 * Fills one page's panel from the matching section of the certification; an unknown index
	 * changes nothing. The address and the reason are passed with addAddress and addReason, not
	 * with set methods.
	 */
	public void savePage(int idxStepPane) {
		switch (idxStepPane) {
		case PAGE_CUSTOMER:
			customerPage.setVin(certification.getCustomer().getVin());
			customerPage.setVrn(certification.getCustomer().getVrn());
			customerPage.setVehicleManufacturer(certification.getCustomer().getManufacturer());
			customerPage.setVehicleType(certification.getCustomer().getVehicleType());
			customerPage.setCompanyName(certification.getCustomer().getCompanyName());
			customerPage.addAddress(certification.getCustomer().getAddress());
			customerPage.setCompCardDetails(certification.getCustomer().getCompCardDetails());
			break;
		case PAGE_VEHICLE_UNIT:
			vehicleUnitPage.setApprovalNo(certification.getVehicleUnit().getApprovalNo());
			vehicleUnitPage.setLocationCab(certification.getVehicleUnit().getLocation());
			vehicleUnitPage.setBrand(certification.getVehicleUnit().getBrand());
			vehicleUnitPage.setTachoType(certification.getVehicleUnit().getTachoType());
			vehicleUnitPage.setApplicationNo(certification.getVehicleUnit().getApplicationNo());
			vehicleUnitPage.setManufacturingDate(certification.getVehicleUnit().getManufacturingDate());
			vehicleUnitPage.setPlaqueVisible(certification.getVehicleUnit().isPlaqueVisible());
			break;
		case PAGE_WORKSHOP:
			workshopPage.setCertificateNo(certification.getWorkshop().getCertificateNo());
			workshopPage.setTechnicianCardNumber(certification.getWorkshop().getTechnicianCardNumber());
			workshopPage.setTechnicianName(certification.getWorkshop().getTechnicianName());
			workshopPage.setWorkshopAddress(certification.getWorkshop().getWorkshopAddress());
			workshopPage.setApprovalNo(certification.getWorkshop().getApprovalNo());
			workshopPage.setWorkshopName(certification.getWorkshop().getWorkshopName());
			break;
		case PAGE_RECORD:
			recordPage.setDownloadDate(certification.getRecord().getDownloadDate());
			recordPage.setSupplyDate(certification.getRecord().getSupplyDate());
			recordPage.addReason(certification.getRecord().getReason());
			recordPage.setAllDataSelected(certification.getRecord().isAllDataSelected());
			recordPage.setAnyDataSelected(certification.getRecord().isAnyDataSelected());
			recordPage.setDataSupplied(certification.getRecord().isDataSupplied());
			recordPage.setDisplaySelected(certification.getRecord().isDisplaySelected());
			recordPage.setPrintSelected(certification.getRecord().isPrintSelected());
			break;
		}
	}

	/**
	 * @return Certification data as modified by the user.
	 */
	public DownloadCert getCertification() {
		return certification;
	}

	/**
	 * @return Values that can be used for completion of forms.
	 */
	public AutoCompleteCache getAutoCompletion() {
		return autoCompletion;
	}

	/**
	 * @return The table of page values held by the wizard.
	 */
	public Hashtable getPageValues() {
		return pageValues;
	}
}
