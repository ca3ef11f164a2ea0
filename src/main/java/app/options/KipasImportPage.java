/*
 * Shows the workshop address fields and, depending on a mode string, a KIPAS section with a button
 * that imports a CSV file into the database. The constructor builds a WorkshopAddressPanel from
 * the inherited workshop configuration and the address store. buildContent lays that panel out and
 * then adds the import section unless the mode is "NEVER". A click on the button chooses a file,
 * parses it, writes it and reports the outcome in one dialog. In "WSC" mode the card callbacks
 * switch the button on when card data arrive and off on an error or card removal.
 */
package app.options;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import de.vdo.workshopreport.WorkshopReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.offline.KipasDataImporter;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.prideria.ColorScheme;
import app.user.CardDownloadListener;
import app.user.CardUserManager;
import app.workshop2.WorkshopAddressPanel;
import calibration.CalibrationRecord;
import valrotix.download.DriverCardInfo;
import identification.CardIdentification;
import valnovia.ValnoViaManager;

public class KipasImportPage extends OptionPage implements ActionListener, CardDownloadListener {
    private static final long serialVersionUID = -7560302586594082951L;
    private JPanel importPanel = new JPanel(new BorderLayout());
    private JButton importButton = new JButton();
    private Component owner;
    private JPanel importArea = new JPanel();
    private WorkshopAddressPanel kipasController = null;
    /**
     * kipasMode is compared against "WSC", "ALWAYS" and "NEVER"; the constructor replaces this
     * default with its last argument.
     */
    private String kipasMode = "WSC";

    public KipasImportPage(String pageName, Icon icon, Component owner, boolean hasLicense,
            String kipas2Import) {
        super(pageName, icon);
        // workshopConfig is an OptionPage field that is initialised before this constructor body
        // runs, so it is already set when it is handed to the controller.
        Configuration assetConfig = ValnoViaManager.getInstance().getStore(
                ComponentId.ADDRESSXML);
        kipasController = new WorkshopAddressPanel(owner, workshopConfig, assetConfig, hasLicense);
        this.owner = owner;
        this.kipasMode = kipas2Import;
    }

    @Override
    public void buildContent() {
        super.buildContent();
        add(createImportPanel(this), BorderLayout.CENTER);
    }

    /**
     * The controller saves into the configuration first; apply is then called so the saved values
     * take effect.
     */
    public void saveSettings() {
        kipasController.save();
        workshopConfig.apply();
    }

    private JPanel createImportPanel(AbstractDialogPage owner) {
        int posy = 0;
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        importArea.setLayout(new GridBagLayout());
        // layout returns the next free grid row, and the import section continues from that row.
        posy = kipasController.layout(0, posy, importArea);
        if (!isNeverMode()) {
            importPanel = new JPanel(new BorderLayout());
            // The titled, bordered panel has no content and acts as a section heading spanning
            // four columns. The button goes one row lower, in column 3.
            importPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(new PartialGradientLineBorder(new Color[] { ColorScheme.HEADER_COLOR,
                            UIDefaultsLookup.getColor("control") }, 3, 1),
                            texts.translate("OPTION.BORDER_KIPAS2"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
            importButton.setText(texts.translate("OPTION.BUTTON_KIPAS2_IMPORT"));
            importButton.addActionListener(this);
            importArea.add(importPanel, new GridBagConstraints(0, posy++, 4, 1, 0.2, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, (new Insets(10, 0,
                            0, 0)), 0, 0));
            importArea.add(importButton, new GridBagConstraints(3, posy++, 1, 1, 0.8, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, (new Insets(2, 4, 2,
                            4)), 0, 0));
            // ALWAYS enables the button at once. WSC enables it only if a card identification is
            // already loaded, after which the callbacks below change it. Any other mode string
            // that is not NEVER leaves the button disabled.
            if (this.isAlwaysMode()) {
                importButton.setEnabled(true);
            } else if (this.isWscMode()) {
                importButton.setEnabled(CardUserManager.getIdentification() != null);
            } else {
                importButton.setEnabled(false);
            }
        }
        panel.add(Box.createVerticalStrut(6));
        panel.add(importArea);
        // The 600-pixel strut adds fixed space below the import area, keeping the content near the
        // top of the page.
        panel.add(Box.createVerticalStrut(600));
        return panel;
    }

    /**
     * Returns the chosen file, or null when the dialog is cancelled or closed. setFileFilter adds
     * the CSV filter but leaves the chooser's accept-all filter selectable, so a file with another
     * extension can still be picked and then goes to readCsv.
     */
    private File chooseCsvFile() {
        JFileChooser fc = new JFileChooser();
        String title = texts.translate("OPTION.KIPAS_DATA_IMPORT_DLG_MSG");
        File selectedFile = null;
        int approvedButton = -1;
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setDialogTitle(title);
        fc.setFileFilter(new FileNameExtensionFilter("CSV", "csv"));
        // With a null parent, the dialog is not tied to the page's window.
        approvedButton = fc.showDialog(null, texts.translate("OPTION.KIPAS_DATA_IMPORT_DLG_BTN"));
        if (approvedButton == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
        }
        return selectedFile;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only events from importButton are handled, and a null file (a cancelled choice) ends the
        // method without any dialog.
        if (e.getSource().equals(importButton)) {
            File csvFile = chooseCsvFile();
            if (csvFile != null) {
                try {
                    WorkshopReport.logTiming("Read KIPAS Date from CSV File");
                    KipasDataImporter.ImportResult result;
                    KipasDataImporter kipasData = new KipasDataImporter(owner);
                    result = kipasData.readCsv(csvFile);
                    // Only a successful parse leads to the database write; every other result and
                    // every exception ends in an error dialog.
                    if (result == KipasDataImporter.ImportResult.PARSING_OK) {
                        WorkshopReport.logTiming("Write KIPAS Date to Database");
                        boolean queued = kipasData.writeToDatabase();
                        WorkshopReport.logTiming("Finished writing KIPAS Date to database");
                        // A false return from writeToDatabase is turned into an SQLException so
                        // that it reaches the catch block and shows the same error dialog as any
                        // other failure.
                        if (!queued) {
                            throw new SQLException("A KIPAS record could not be queued");
                        }
                        JideOptionPane.showMessageDialog(owner,
                                texts.translate("OPTION.KIPAS_DATA_IMPORT_SUCCESSFULL_MSG"),
                                texts.translate("OPTION.KIPAS_DATA_IMPORT_TITLE"),
                                JideOptionPane.INFORMATION_MESSAGE);
                    } else if (result == KipasDataImporter.ImportResult.ERROR_WRONG_FILE_FORMAT) {
                        WorkshopReport
                                .logTiming("Kipas Data import Error ERROR_WRONG_FILE_FORMAT");
                        JideOptionPane.showMessageDialog(owner,
                                texts.translate("OPTION.KIPAS_DATA_IMPORT_ERROR_WRONG_FILE_FORMAT_MSG"),
                                texts.translate("OPTION.KIPAS_DATA_IMPORT_TITLE"),
                                JideOptionPane.ERROR_MESSAGE);
                    } else if (result == KipasDataImporter.ImportResult.ERROR_WRONG_FILE_VERSION) {
                        WorkshopReport.logTiming("Kipas Data import Error ERROR_WRONG_FILE_VERSION");
                        JideOptionPane.showMessageDialog(owner,
                                texts.translate("OPTION.KIPAS_DATA_IMPORT_ERROR_WRONG_FILE_VERSION_MSG"),
                                texts.translate("OPTION.KIPAS_DATA_IMPORT_TITLE"),
                                JideOptionPane.ERROR_MESSAGE);
                    } else {
                        // Any result not matched above lands here and shows the wrong-file-version
                        // message, as the catch block also does.
                        WorkshopReport.logTiming("Kipas Data import Error");
                        JideOptionPane.showMessageDialog(owner,
                                texts.translate("OPTION.KIPAS_DATA_IMPORT_ERROR_WRONG_FILE_VERSION_MSG"),
                                texts.translate("OPTION.KIPAS_DATA_IMPORT_TITLE"),
                                JideOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    WorkshopReport.logTiming("Kipas Data import Error");
                    JideOptionPane.showMessageDialog(owner,
                            texts.translate("OPTION.KIPAS_DATA_IMPORT_ERROR_WRONG_FILE_VERSION_MSG"),
                            texts.translate("OPTION.KIPAS_DATA_IMPORT_TITLE"),
                            JideOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    @Override
    public void onReaderReset() {
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onCardInfoLoaded(DriverCardInfo cardInfo) {
        // onCardInfoLoaded and onIdentificationLoaded both enable the button in WSC mode, in line
        // with the identification check in createImportPanel; other modes ignore card events.
        if (isWscMode() && importButton != null) {
            importButton.setEnabled(true);
        }
    }

    @Override
    public void onIdentificationLoaded(CardIdentification identification) {
        if (isWscMode() && importButton != null) {
            importButton.setEnabled(true);
        }
    }

    @Override
    public void onCalibrationLoaded(CalibrationRecord calibrationRecord, int pos) {
    }

    @Override
    public void onError(String errorCode) {
        // onError and onCardRemoved both disable the button, but only in WSC mode.
        if (isWscMode() && importButton != null) {
            importButton.setEnabled(false);
        }
    }

    @Override
    public void onCardRemoved() {
        if (isWscMode() && importButton != null) {
            importButton.setEnabled(false);
        }
    }

    public void applyLicense(boolean hasLicense, boolean isEditable) {
        // The arguments reach applyEnableAndLicense in the opposite order from this method's
        // parameters: isEditable first, then hasLicense.
        kipasController.applyEnableAndLicense(isEditable, hasLicense);
    }

    public void setKipasText(String text) {
        kipasController.setCountry(text);
    }

    private boolean isWscMode() {
        // equals is called on kipasMode, so the match is exact and case-sensitive.
        return kipasMode.equals("WSC");
    }

    private boolean isAlwaysMode() {
        return kipasMode.equals("ALWAYS");
    }

    private boolean isNeverMode() {
        return kipasMode.equals("NEVER");
    }

}
