/*
 * Shows one saved workshop record (a calibration, a download certificate, a quick check, or a set
 * of equipment files) as a fixed-open titled pane with an icon and a grid of labels. Each
 * constructor sets a mode, keeps its record and calls the matching init method, which builds the
 * title, icon and layout. The overridden updateReport branches on that mode. For the three record
 * kinds it copies workshop details from the WORKSHOPREPORT configuration store into the record and
 * opens the matching editor dialog. A non-null result is persisted to the singleton tables and
 * handed to the parent WorkshopPanel. For equipment it opens a file instead.
 */
package app.report2;

import app.autocomplete.AlertCollapsiblePane;
import app.autocomplete.Alertable;
import app.autocomplete.AutoCompleteCache;
import app.autocomplete.ReportNumbers;
import app.calibration.CalibrationDialog;
import app.calibration4.CalibrationCache;
import app.calibration4.VinVrnTable;
import app.report.QuickCheckTable;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.prideria.ColorScheme;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import app.viewer2.ViewerFacade;
import app.workshop.download.DownloadCertTable;
import app.workshop3.WorkshopPanel;
import downloadcert.DownloadCert;
import app.printdata.PrintData;
import app.printdata.PrintDataDialog;
import calibration2.CalibrationReport;
import calibration2.CalibrationState;
import cert.wizard.CertificationDialogs;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.FileType;
import translation.ResourceTranslator;
import valnovia.ValnoViaManager;

import com.jidesoft.swing.JideButton;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The pane also listens to its own hyperlink buttons. The inherited translation and icon fields
 * supply every title, label and header icon built here.
 */
class WorkshopReportPanel extends AlertCollapsiblePane implements Alertable, ActionListener {

	private static final long serialVersionUID = 5983024481693768776L;

	/**
	 * Set as the action command on every equipment file link. actionPerformed reacts only to this
	 * command and ignores all others.
	 */
	private static final String ACTION_BUTTON_CLICKED = "BUTTON_CLICKED";
	
	/**
	 * Mode constants. The chosen constructor sets the mode once. updateReport tests for the first
	 * three explicitly, so MODE_EQUIPMENT is served by its final else branch.
	 */
	private static final int MODE_CALIBRATION = 0;
	private static final int MODE_DOWNLOAD_CERT = 1;
	private static final int MODE_INSPECTION = 2;
	private static final int MODE_EQUIPMENT = 3;
	
	/**
	 * This default is overwritten by whichever constructor runs.
	 */
	private int mode = MODE_CALIBRATION;
	/**
	 * Only the record field that matches the mode is filled in. The other three stay null.
	 */
	private CalibrationState calibration = null;
	/**
	 * Singleton table of saved calibrations, written after a calibration wizard returns a result.
	 */
	private CalibrationCache calibrationStore = CalibrationCache.getInstance();
	private DownloadSet equipment = null;
	private DownloadCert downloadCert = null;
	/**
	 * Singleton table that receives a certificate's property string after the certificate wizard
	 * returns a result.
	 */
	private DownloadCertTable downloadCertStore = DownloadCertTable.getInstance();
	/**
	 * Singleton table that receives the VIN and VRN pair of each calibration saved from this pane.
	 */
	private VinVrnTable workshopCardStore = VinVrnTable.getInstance();
	private PrintData quickCheck = null;
	/**
	 * Singleton archive that receives the quick check record after the print data dialog returns
	 * data.
	 */
	private QuickCheckTable reportArchive = QuickCheckTable.getInstance();
	private WorkshopPanel parent;
	/**
	 * Shared auto-complete cache. It is passed to both wizards and saved after a calibration or
	 * certificate result is stored.
	 */
	private AutoCompleteCache reportTracker;
    /**
     * Reassigned once per path in initEquipmentPanel, so afterwards it holds the link built last.
     * The equipment branch of updateReport opens that link's text.
     */
    private JideButton fileButton = null;

	public WorkshopReportPanel(final WorkshopPanel parent, final ResourceTranslator translation,
            final DownloadSet equipment) {
        // Equipment mode: the file type from the set's info picks the title and icon, and its
        // timestamp is shown in the title.
        super(translation);
        this.mode = MODE_EQUIPMENT;
        this.equipment = equipment;
        this.parent = parent;
        this.reportTracker = AutoCompleteCache.getInstance();
        final DownloadInfo info = equipment.getInfo();
        final FileType type = info.getFileType();
        try {
            // The pane is opened first and then locked open, so the user cannot collapse the
            // record.
            super.setCollapsed(false);
            super.setCollapsible(false);
            // Any exception while building the panel is printed. The constructor then returns with
            // whatever layout was already added.
            this.initEquipmentPanel(type, info.getTimestamp());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

	public WorkshopReportPanel(final WorkshopPanel parent, final ResourceTranslator translation,
	        final CalibrationState lastCalibration) {
	    super(translation);
	    this.mode = MODE_CALIBRATION;
	    // The wizard edits the object returned by clone(), not the caller's argument directly. The
	    // cast is needed because clone() is declared to return Object.
	    this.calibration = (CalibrationState) lastCalibration.clone();
	    this.parent = parent;
	    this.reportTracker = AutoCompleteCache.getInstance();
	    try {
	        super.setCollapsed(false);
	        super.setCollapsible(false);
	        this.initCalibrationPanel();
	    } catch (final Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Display the given download certificate
	 *
	 * @param parent
	 * @param translation
	 * @param downloadCert
	 **/
	public WorkshopReportPanel(final WorkshopPanel parent, final ResourceTranslator translation,
	        final DownloadCert downloadCert) {
	    super(translation);
	    // Certificate mode keeps the caller's object as is. It is replaced only when the wizard
	    // returns a new one.
	    this.mode = MODE_DOWNLOAD_CERT;
	    this.downloadCert = downloadCert;
	    this.parent = parent;
	    this.reportTracker = AutoCompleteCache.getInstance();
	    try {
	        super.setCollapsed(false);
	        super.setCollapsible(false);
	        this.initDownloadCertPanel();
	    } catch (final Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Display the given quick check
	 *
	 * @param parent
	 * @param translation
	 * @param quickCheck
	 **/
	public WorkshopReportPanel(final WorkshopPanel parent, final ResourceTranslator translation,
	        final PrintData quickCheck) {
	    super(translation);
	    // Quick check mode keeps the caller's PrintData. That object is what the dialog and the
	    // archive key read from.
	    this.mode = MODE_INSPECTION;
	    this.quickCheck = quickCheck;
	    this.parent = parent;
	    this.reportTracker = AutoCompleteCache.getInstance();
	    try {
	        super.setCollapsed(false);
	        super.setCollapsible(false);
	        this.initQuickCheckPanel();
	    } catch (final Exception e) {
	        e.printStackTrace();
	    }
	}
	
    @Override
    public void showHandCursor() {
        // Callback from the alert pane when the pointer should show that the pane is clickable.
        this.setCursor(Alertable.handCursor);
    }

    @Override
    public void showDefaultCursor() {
        this.setCursor(Alertable.defaultCursor);
    }

	@Override
	public void updateReport() {
        // Calibration branch: workshop details from configuration overwrite the corresponding text
        // fields of the stored state before the wizard sees them. Every key falls back to an empty
        // string.
        if (mode == MODE_CALIBRATION) {
            System.out.println("Update calibration");
            final Configuration configIF = ValnoViaManager.getInstance().getStore(
                    ComponentId.WORKSHOPREPORT);
            this.calibration.getTextState().setPlome(
                    configIF.getStringOrDefault("workshop.calibration.sealnumber", ""));
            String name = configIF.getStringOrDefault("workshop.calibration.workshopName",
                    "");
            // The two name parts are joined with a space and trimmed. For example, "Alpha" and ""
            // give "Alpha " and then "Alpha", so an empty second part leaves no stray space.
            name = name
                    + " "
                    + configIF.getStringOrDefault("workshop.calibration.workshopName2",
                            "");
            this.calibration.getTextState().setCompany(name.trim());
            this.calibration.getTextState()
                    .setCountry(
                            configIF.getStringOrDefault("workshop.calibration.workshopCountry",
                                    ""));
            this.calibration.getTextState()
                    .setZip(configIF.getStringOrDefault("workshop.calibration.workshopZip", ""));
            this.calibration.getTextState().setCity(
                    configIF.getStringOrDefault("workshop.calibration.workshopCity", ""));
            this.calibration.getTextState().setStreet(
                    configIF.getStringOrDefault("workshop.calibration.workshopAddress", ""));
            // The card address is always cleared here, so the wizard builds the address from the
            // configured street, zip and city.
            this.calibration.getTextState().setAddress("");
            this.calibration.getTextState().setPhone(
                    configIF.getStringOrDefault("workshop.calibration.workshopPhone", ""));
            this.calibration.getTextState().setFax(
                    configIF.getStringOrDefault("workshop.calibration.workshopFax", ""));
            this.calibration.getTextState().setEmail(
                    configIF.getStringOrDefault("workshop.calibration.workshopEmail", ""));
            // The wizard works on this.calibration and returns the edited state, or null. On null
            // nothing below runs and the previous state is kept.
            final CalibrationState temp = CalibrationDialog.showCalibrationWizard(this.parent
                    .getFrame(), this.calibration, this.reportTracker, true);
            if (temp != null) {
                String reportSerialNo = temp.getTimeState().getReportSerialNo();
                // A missing report number, null or empty, is generated here. The analog flag picks
                // the analog or digital number series, and the current empty value is passed along
                // with it.
                if ((reportSerialNo == null) || reportSerialNo.isEmpty()) {
                    reportSerialNo = ReportNumbers.nextSerialNumber((temp.isAnalog() ? ReportNumbers.Kind.REPORT_ANALOG : ReportNumbers.Kind.REPORT_DIGITAL), reportSerialNo);
                    temp.getTimeState().setReportSerialNo(reportSerialNo);
                }
                // The edited state replaces the field before it is saved, so every later step uses
                // the wizard's values. It is stored under its analog flag, VIN and card number.
                // The parent is then notified and the tracker, the VIN/VRN pair, the selected
                // technician and the inspection are saved, in that order.
                this.calibration = temp;
                ViewerFacade.showCardData(this.calibration);
                final String calibrationValues = this.calibration.toPropertyString();
                this.calibrationStore.saveCalibration(this.calibration.isAnalog(),
                        this.calibration.getCounterState().getVin(), this.calibration.getTextState()
                                .getCardNumber(), calibrationValues);
                this.parent.onDownloadChoice(new CalibrationReport(this.calibration, this.translation));
                this.reportTracker.save();
                this.workshopCardStore.saveVinVrn(this.calibration.getCounterState().getVin(),
                        this.calibration.getCounterState().getVrn());
                this.parent.createSettings().getCurrentSettings().setSelectedUser(
                        this.calibration.getTextState().getTechnicianName());
                this.parent.saveInspection(this.calibration, true);
            }
        } else if (mode == MODE_DOWNLOAD_CERT) {
            System.out.println("Update download certificate");
            final Configuration configIF = ValnoViaManager.getInstance().getStore(
                    ComponentId.WORKSHOPREPORT);
            // Certificate branch: the configured seal number becomes the workshop approval number,
            // and the name is joined and trimmed as in the calibration branch.
            final String plombe = configIF.getStringOrDefault("workshop.calibration.sealnumber",
                    "");
            this.downloadCert.getWorkshop().setApprovalNo(plombe);
            String name = configIF.getStringOrDefault("workshop.calibration.workshopName",
                    "");
            name = name
                    + " "
                    + configIF.getStringOrDefault("workshop.calibration.workshopName2",
                            "");
            this.downloadCert.getWorkshop().setWorkshopName(name.trim());
            // The address joins street, country, zip and city as "street, country-zip city". For
            // example, "Main St", "DE", "12345", "Town" give "Main St, DE-12345 Town". With every
            // key empty the result is ", - ".
            String address = "";
            address += configIF.getStringOrDefault("workshop.calibration.workshopAddress", "")
                    + ", ";
            address += configIF.getStringOrDefault("workshop.calibration.workshopCountry", "")
                    + "-";
            address += configIF.getStringOrDefault("workshop.calibration.workshopZip", "") + " ";
            address += configIF.getStringOrDefault("workshop.calibration.workshopCity", "");
            this.downloadCert.getWorkshop().setWorkshopAddress(address);
            // The wizard also receives the certificate's own non-download flag and variant, so an
            // edit keeps the same kind of certificate.
            final DownloadCert tempDownloadCert = CertificationDialogs
                    .showWizard(this.parent.getFrame(), this.downloadCert, this.reportTracker,
                            this.downloadCert.isNonDownloadCert(), this.downloadCert.getVariant());
            // Only a non-null wizard result replaces the stored certificate and is saved.
            if (tempDownloadCert != null) {
                this.downloadCert = tempDownloadCert;
                final String downloadValues = this.downloadCert.toPropertyString();
                // The certificate is saved under the customer VIN and the technician card number,
                // with an empty third key and the property string as its value.
                this.downloadCertStore.saveCert(this.downloadCert.getCustomer().getVin(),
                        this.downloadCert.getWorkshop().getTechnicianCardNumber(), "", downloadValues);
                this.parent.addDownloadCert(this.downloadCert);
                this.reportTracker.save();
            }
            getReportIcon(this.downloadCert.getFileType());
        } else if (mode == MODE_INSPECTION) {
            // Inspection branch: the seal number and address are built as in the certificate
            // branch.
            System.out.println("Update inspection report");
            final Configuration configIF = ValnoViaManager.getInstance().getStore(
                    ComponentId.WORKSHOPREPORT);
            final String plombe = configIF.getStringOrDefault("workshop.calibration.sealnumber",
                    "");
            this.quickCheck.setSealNumber(plombe);
            String name = configIF.getStringOrDefault("workshop.calibration.workshopName",
                    "");
            name = name
                    + " "
                    + configIF.getStringOrDefault("workshop.calibration.workshopName2",
                            "");
            // Here the joined name is passed untrimmed, so an empty second part keeps a trailing
            // space.
            this.quickCheck.setWorkshopName(name);
            String address = "";
            address += configIF.getStringOrDefault("workshop.calibration.workshopAddress", "")
                    + ", ";
            address += configIF.getStringOrDefault("workshop.calibration.workshopCountry", "")
                    + "-";
            address += configIF.getStringOrDefault("workshop.calibration.workshopZip", "") + " ";
            address += configIF.getStringOrDefault("workshop.calibration.workshopCity", "");
            this.quickCheck.setWorkshopAddress(address);
            // The dialog receives this.quickCheck. A null result skips the archive and the parent.
            final PrintData data = PrintDataDialog.show(parent,
                    this.quickCheck);
            if (data != null) {
                // The VIN key is read from this.quickCheck, not from the returned data. The
                // archive value is data.toString(), also keyed by the parent's card id.
                final String vin = this.quickCheck.getVin();
                this.reportArchive.saveRecord(vin,
                        this.parent.getCardId(), data.toString());
                this.parent.addQuickCheck(data);
            }
        } else {
            // we show a generic file
            final String[] cmd = {
                    "rundll32", "url.dll,FileProtocolHandler", "\"" + fileButton.getText() + "\""
            };
            try {
                // exec launches the handler asynchronously and this code does not wait for it.
                // Only a failure to start the process raises the IOException that is printed.
                Runtime.getRuntime().exec(cmd);
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

    }
	
	@Override
	public void actionPerformed(final ActionEvent e) {
        // The event source is cast to JideButton, so each link opens its own text. Only the file
        // links created in initEquipmentPanel carry this command.
        if (e.getActionCommand().equals(ACTION_BUTTON_CLICKED)) {
            // open the clicked link's file with its associated application
            final String[] cmd = {
                    "rundll32", "url.dll,FileProtocolHandler", "\"" + ((JideButton) e.getSource()).getText() + "\""
            };
            try {
                Runtime.getRuntime().exec(cmd);
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }
    }

	private void initEquipmentPanel(final FileType typ, final long timestamp) {
        // The timestamp is in seconds and Date expects milliseconds. For example, 60 becomes
        // 60000.
        final Date date = new Date(timestamp * 1000L);
        final DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.SHORT);
        // Formatting is pinned to UTC, so the shown time does not depend on the machine's time
        // zone.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The title joins the file type's translated name and the date. A type without a title
        // case contributes an empty name.
        final String title = getReportTitle(typ) + " / " + df.format(date);
        this.setTitle(title);
        // Tight vertical insets keep the stacked file links close together.
        final Insets insets = new Insets(2, 4, 2, 4);
        this.icon = getReportIcon(typ);
        this.setIcon(icon);
        // Row counter: each path takes the next grid row in column 0, starting at 0.
        int i = 0;
        // Each path gets its own link, whose click opens that path.
        for (final Path paths : this.equipment.getPaths()) {
            fileButton = new JideButton(paths.toString(), null);
            this.fileButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
            this.fileButton.setOpaque(false);
            this.fileButton.setHorizontalAlignment(SwingConstants.LEADING);
            this.fileButton.setRequestFocusEnabled(true);
            this.fileButton.setFocusable(true);
            this.fileButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            this.fileButton.addActionListener(this);
            this.fileButton.setActionCommand(ACTION_BUTTON_CLICKED);
            // The links stay at their natural width, anchored top left. The row index is
            // post-incremented, so two paths fill rows 0 and 1.
            this.add(this.fileButton, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        }
    }

    private void initCalibrationPanel() {
        // Same seconds-to-milliseconds conversion and UTC formatting as the equipment title.
        final Date date = new Date(this.calibration.getOldTimeValue() * 1000L);
        final DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.SHORT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The title shows the translated heading, VRN, VIN and the formatted date, separated by "
        // / ".
        this.setTitle(this.translation.translate("WORKSHOP.REPORTS.LAST_CALIBRATION") + ": "
                + this.calibration.getCounterState().getVrn() + " / "
                + this.calibration.getCounterState().getVin() + " / " + df.format(date));
        // A larger bottom inset of 9 spaces out the label rows of the record grid.
        final Insets insets = new Insets(2, 4, 9, 4);
        this.icon = getWorkshopCardIcon();
        this.setIcon(icon);
        final JLabel lblWorkshop = new JLabel();
        final JLabel lblTechnician = new JLabel();
        final JLabel lblVehilce = new JLabel();
        final JLabel lblOwner = new JLabel();
        final JLabel lblTacho = new JLabel();
        lblWorkshop.setText(this.translation.translate("WORKSHOP.REPORTS.WORKSHOP_DATA"));
        lblTechnician.setText(this.translation.translate("WORKSHOP.REPORTS.TECHNICAN_DATA"));
        lblVehilce.setText(this.translation.translate("WORKSHOP.REPORTS.VEHICLE_DATA"));
        lblOwner.setText(this.translation.translate("WORKSHOP.REPORTS.OWNER_DATA"));
        lblTacho.setText(this.translation.translate("WORKSHOP.REPORTS.TACHO_DATA"));

        final JLabel lblWorkshopData = new JLabel();
        final JLabel lblTechnicianData = new JLabel();
        final JLabel lblVehilceData = new JLabel();
        final JLabel lblOwnerData = new JLabel();
        final JLabel lblPrideRia = new JLabel();
        // Each value label takes its text from a summary getter of the calibration's text, counter
        // or page state.
        lblWorkshopData.setText(this.calibration.getTextState().getAddressLine());
        lblTechnicianData.setText(this.calibration.getTextState().getDisplayName());
        lblVehilceData.setText(this.calibration.getCounterState().getDescription());
        lblOwnerData.setText(this.calibration.getPageState().getSummary());
        lblPrideRia.setText(this.calibration.getCounterState().getTacho().getTachoLabel());
        // The grid has four columns of caption and value pairs. Row 0 holds workshop and owner,
        // row 1 technician and tacho, and row 2 vehicle alone.
        add(lblWorkshop, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblWorkshopData, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblOwner, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblOwnerData, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblTechnician, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblTechnicianData, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblTacho, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblPrideRia, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblVehilce, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        add(lblVehilceData, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        // The fill panel spans all four columns in row 3 and stretches in both directions beneath
        // the data rows.
        final JPanel panelFill = ColorScheme.createFillPanel();
        this.add(panelFill, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

	private void initDownloadCertPanel() {
        // Only the issue date is shown, without time. No zone is set, so the JVM's default time
        // zone applies, unlike the other two titles.
        final Date date = this.downloadCert.getIssueDate();
        final DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        this.setTitle(this.translation.translate("WORKSHOP.REPORTS.DOWNLOAD_CERT") + ": "
                + this.downloadCert.getCustomer().getVrn() + " / "
                + this.downloadCert.getCustomer().getVin() + " / " + df.format(date));
        final Insets insets = new Insets(2, 4, 9, 4);
        getReportIcon(this.downloadCert.getFileType());
        // The header icon is picked by the certificate's non-download flag rather than by its file
        // type.
        this.icon = getDownloadCertIcon(this.downloadCert.isNonDownloadCert());
        this.setIcon(icon);
        final JLabel lblWorkshop = new JLabel();
        final JLabel lblTechnician = new JLabel();
        final JLabel lblVehilce = new JLabel();
        final JLabel lblOwner = new JLabel();
        final JLabel lblTacho = new JLabel();
        lblWorkshop.setText(this.translation.translate("WORKSHOP.REPORTS.WORKSHOP_DATA"));
        lblTechnician.setText(this.translation.translate("WORKSHOP.REPORTS.TECHNICAN_DATA"));
        lblVehilce.setText(this.translation.translate("WORKSHOP.REPORTS.VEHICLE_DATA"));
        lblOwner.setText(this.translation.translate("WORKSHOP.REPORTS.OWNER_DATA"));
        lblTacho.setText(this.translation.translate("WORKSHOP.REPORTS.TACHO_DATA"));
        final JLabel lblWorkshopData = new JLabel();
        final JLabel lblTechnicianData = new JLabel();
        final JLabel lblVehilceData = new JLabel();
        final JLabel lblOwnerData = new JLabel();
        final JLabel lblPrideRia = new JLabel();
        // The same four-column layout as the calibration panel, filled from the certificate's
        // workshop, customer and vehicle unit summaries.
        lblWorkshopData.setText(this.downloadCert.getWorkshop().getWorkshopSummary());
        lblTechnicianData.setText(this.downloadCert.getWorkshop().getTechnicianSummary());
        lblVehilceData.setText(this.downloadCert.getCustomer().getVehicleSummary());
        lblOwnerData.setText(this.downloadCert.getCustomer().getOwnerSummary());
        lblPrideRia.setText(this.downloadCert.getVehicleUnit().getSummary());
        this.add(lblWorkshop, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblWorkshopData, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblOwner, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblOwnerData, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblTechnician, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblTechnicianData, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblTacho, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblPrideRia, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblVehilce, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblVehilceData, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        final JPanel panelFill = ColorScheme.createFillPanel();
        this.add(panelFill, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

	private void initQuickCheckPanel() {
        // The check date is appended as returned by getCheckDate, without formatting or a time
        // zone.
        this.setTitle(this.translation.translate("WORKSHOP.REPORTS.QUICKCHECK") + ": "
                + this.quickCheck.getVrn() + " / " + this.quickCheck.getVin() + " /"
                + this.quickCheck.getCheckDate());
        final Insets insets = new Insets(2, 4, 9, 4);
        this.icon = getInspectionIcon();
        this.setIcon(icon);
        final JLabel lblWorkshop = new JLabel();
        final JLabel lblTechnician = new JLabel();
        final JLabel lblVehilce = new JLabel();
        lblWorkshop.setText(this.translation.translate("WORKSHOP.REPORTS.WORKSHOP_DATA"));
        lblTechnician.setText(this.translation.translate("WORKSHOP.REPORTS.TECHNICAN_DATA"));
        lblVehilce.setText(this.translation.translate("WORKSHOP.REPORTS.VEHICLE_DATA"));
        final JLabel lblWorkshopData = new JLabel();
        final JLabel lblTechnicianData = new JLabel();
        final JLabel lblVehilceData = new JLabel();
        lblWorkshopData.setText(this.quickCheck.getWorkshopSummary());
        // The technician value joins name and card number with " / ". The vehicle value below
        // joins VIN and VRN.
        lblTechnicianData.setText(this.quickCheck.getTechnicianName() + " / "
                + this.quickCheck.getTechnicianCardNumber());
        lblVehilceData
                .setText(this.quickCheck.getVin() + " / " + this.quickCheck.getVrn());
        // The quick check uses only the first two columns across rows 0 to 2, with no owner or
        // tacho entries.
        this.add(
                lblWorkshop,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblWorkshopData, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblTechnician, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblTechnicianData, new GridBagConstraints(1, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,
                0));
        this.add(lblVehilce, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(lblVehilceData, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));

        // The fill panel still spans four columns in row 3, matching the other record layouts.
        final JPanel panelFill = ColorScheme.createFillPanel();
        this.add(panelFill, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    /**
     * Maps each file type pair, plain and RU, to an extra-large symbol icon. The RU variant shares
     * its partner's icon.
     */
    private ImageIcon getReportIcon(final FileType typ) {
        final SymbolIcons iconHandling = SymbolIcons.getInstance();
        ImageIcon ret = null;
        // A file type not listed in the cases leaves the result null.
        switch (typ) {
            case INSP_PDF:
            case INSP_PDF_RU:
                ret = iconHandling.getSymbolIcon(IconResource.INSPECTION_REPORT,
                        IconSize.ID_ICON_SIZE_XL);
                break;
            case DL_CERT_PDF:
            case DL_CERT_PDF_RU:
                ret = iconHandling.getSymbolIcon(IconResource.DOWNLOADCERT_OK,
                        IconSize.ID_ICON_SIZE_XL);
                break;
            case DL_NON_CERT_PDF:
            case DL_NON_CERT_PDF_RU:
                ret = iconHandling.getSymbolIcon(IconResource.DOWNLOADCERT_NON,
                        IconSize.ID_ICON_SIZE_XL);
                break;
            case REP_PDF:
            case REP_PDF_RU:
                ret = iconHandling.getSymbolIcon(IconResource.CALIBRATION_REPORT,
                        IconSize.ID_ICON_SIZE_XL);
                break;
        }
        return ret;
    }
	
	/**
	 * The extra-large workshop card symbol used as the header icon of calibration panels.
	 */
	private ImageIcon getWorkshopCardIcon() {

        final SymbolIcons iconHandling = SymbolIcons.getInstance();
        return iconHandling.getSymbolIcon(IconResource.WORKSHOPCARD,
                IconSize.ID_ICON_SIZE_XL);
	}

	/**
	 * The extra-large inspection report symbol used as the header icon of quick check panels.
	 */
	private ImageIcon getInspectionIcon() {

        final SymbolIcons iconHandling = SymbolIcons.getInstance();
        return iconHandling.getSymbolIcon(IconResource.INSPECTION_REPORT,
                IconSize.ID_ICON_SIZE_XL);
	}
	
	/**
	 * Non-download certificates get the "non" icon and all others the "ok" icon, both extra-large.
	 */
	private ImageIcon getDownloadCertIcon(final boolean isNonDownloadCert) {

        final SymbolIcons iconHandling = SymbolIcons.getInstance();
        if (isNonDownloadCert) {
            return iconHandling.getSymbolIcon(IconResource.DOWNLOADCERT_NON,
                    IconSize.ID_ICON_SIZE_XL);
        } else {
            return iconHandling.getSymbolIcon(IconResource.DOWNLOADCERT_OK,
                    IconSize.ID_ICON_SIZE_XL);
        }
	}

	/**
	 * Maps each file type pair to its translated report heading, using the same grouping as
	 * getReportIcon.
	 */
	private String getReportTitle(final FileType typ) {

		String title = "";
		// A file type without a case returns the empty string, so the equipment title then starts
		// with " / ".
		switch (typ) {
		case INSP_PDF:
		case INSP_PDF_RU:
			title = this.translation.translate("WORKSHOP.REPORTS.RPT_INSP_PDF");
			break;
		case DL_CERT_PDF:
		case DL_CERT_PDF_RU:
			title = this.translation.translate("WORKSHOP.REPORTS.RPT_DL_CERT_PDF");
			break;
		case DL_NON_CERT_PDF:
		case DL_NON_CERT_PDF_RU:
			title = this.translation.translate("WORKSHOP.REPORTS.RPT_DL_NON_CERT_PDF");
			break;
		case REP_PDF:
		case REP_PDF_RU:
			title = this.translation.translate("WORKSHOP.REPORTS.RPT_REP_PDF");
			break;
		}
		return title;
	}

}
