package app.workshop3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.autocomplete.AlertCollapsiblePane;
import app.calibration.wizard2.ChecklistPage;
import app.calibration.wizard2.RemarksPage;
import app.card.CardNumberFormatter;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.offline.OnlineServer;
import app.pelretec.SimulatedKey;
import app.printdata.PrintData;
import app.printdata.PrintDataDialog;
import app.report.QuickCheckTable;
import app.report3.PrintableViewer;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.ui3.MainFrame;
import app.ui3.ModuleManager;
import app.view.VuFile;
import app.workshop.download.DownloadCertTable;
import card.CardBytes;
import cert.wizard.CertificationWizard;
import container.ContainerRecord;
import downloadcert.DownloadCert;
import filter.ReportTypeFilter;
import filter.SearchFilter;
import filter.SearchFilter.SearchType;
import identification.CardIdentification;
import reportserver.ReportServer;
import sync.storage.EquipmentManager;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

/**
 * The mass-memory and quick-check tabs of the workshop module, with a quick-check download and a
 * mass-memory download of one vehicle in the archive, picked in the module's search, and the report
 * server stand-in online.
 */
class WorkshopTabsTest {

    private static final long DAY = VuFile.DAY;
    private static final String MASSMEMORY_TAB = WorkshopReportBundle.withoutPrefix().translate("WORKSHOP.MASSMEMORY_TAB");
    private static final String QUICKCHECK_TAB = WorkshopReportBundle.withoutPrefix().translate("WORKSHOP.QUICKCHECK_TAB");
    private static final String NOT_STORED = WorkshopReportBundle.withoutPrefix().translate("WORKSHOP.CALIBRATION.MOD_CAL_DATA_CHANGED_NOT_STORED_MSG");
    private static final String PRINT_ACTIONS = WorkshopReportBundle.withoutPrefix().translate("WORKSHOP.CALIBRATION.BREACH_PRINT_ACTIONS");

    private static SimulatedKey key;
    private static MainFrame frame;

    private WorkshopPanel module;
    private JTabbedPane tabs;

    @BeforeAll
    static void startWithTheArchive() throws Exception {
        Path root = StartFolder.openWithReports();
        key = StartFolder.key();
        EquipmentManager.init(ValnoViaManager.getInstance(), true, false);

        Path archive = root.resolve("archive");
        Path dropped = Files.createDirectories(archive.resolve("download"));
        // four time adjustments within a week, more than the 2 the default limits allow, and two
        // security breaches: motion sensor authentication (0x11) and case opening (0x17)
        Files.write(dropped.resolve("quickcheck.DDD"), new VuFile().overview().activities()
                .eventsAndFaults(new int[] {0x11, 0x17}, DAY, DAY + 86_400, DAY + 2 * 86_400, DAY + 3 * 86_400).detailedSpeed().technicalData(0xA1).toByteArray());
        // downloaded an hour later, so the archive keeps it apart from the quick check
        Files.write(dropped.resolve("download.DDD"), new VuFile().overview(DAY + 7 * 86_400 + 3_600).technicalData(0xA1).toByteArray());
        // a second quick check and a second download of the day, the latter with company locks of two
        // companies, Logistik's two both over the day of activities
        Files.write(dropped.resolve("quickcheck2.DDD"), new VuFile().overview(DAY + 7 * 86_400 + 7_200).activities()
                .eventsAndFaults().detailedSpeed().technicalData(0xA1).toByteArray());
        Files.write(dropped.resolve("download2.DDD"), new VuFile().overview(DAY + 7 * 86_400 + 10_800, "Spedition", "Logistik", "Logistik")
                .activities().technicalData(0xA1).toByteArray());
        StartFolder.openArchive();
        ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT).setString("workshop.id", "W-1");
        OnlineServer.start(new ReportServer());
        SwingUtilities.invokeAndWait(() -> {
            try {
                frame = new MainFrame(new ModuleManager());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void theTabsComeWithTheLicence() throws Exception {
        key.setModuleMask(21, 0);
        open();
        assertFalse(titles().contains(MASSMEMORY_TAB), titles().toString());
        assertFalse(titles().contains(QUICKCHECK_TAB), titles().toString());

        key.setModuleMask(21, 8);
        open();
        assertTrue(titles().contains(MASSMEMORY_TAB), titles().toString());
        assertTrue(titles().contains(QUICKCHECK_TAB), titles().toString());
    }

    @Test
    void tooManyTimeAdjustmentsAreABreachWithItsProcedureInTheActionList() throws Exception {
        key.setModuleMask(21, 8);
        open();
        ShownDialogs.onEdt(() -> tabs.setSelectedComponent(module.getQuickCheckTab()));
        pickTheVehicle();

        // the first of the two quick checks, whose breaches the list and the print show
        assertTrue(ShownDialogs.texts(module.getQuickCheckTab()).contains("1/2 "), ShownDialogs.texts(module.getQuickCheckTab()));
        List<Object> codes = new ArrayList<>();
        JTable breaches = ShownDialogs.all(module.getQuickCheckTab(), JTable.class).get(0);
        for (int row = 0; row < breaches.getRowCount(); row++) {
            codes.add(breaches.getValueAt(row, 0));
        }
        assertTrue(codes.contains("BR6"), codes.toString());

        SwingUtilities.invokeLater(() -> module.actionPerformed(new ActionEvent(module, 0, "PRINT_ACTIONS")));
        Dialog viewer = ShownDialogs.await(d -> !ShownDialogs.all(d, PrintableViewer.class).isEmpty());
        String printed = String.join("\n", ShownDialogs.printed(viewer));
        viewer.dispose();
        assertTrue(printed.contains("Compare the time adjustments of the vehicle unit with the workshop cards"), printed);
        // both security breaches are BR1; each prints its own procedure
        assertTrue(printed.contains("Check the motion sensor and its pairing"), printed);
        assertTrue(printed.contains("Check the housing and the seals of the vehicle unit"), printed);
    }

    @Test
    void theBreachListStaysWhenItsSelectionIsCleared() throws Exception {
        key.setModuleMask(21, 8);
        open();
        ShownDialogs.onEdt(() -> tabs.setSelectedComponent(module.getQuickCheckTab()));
        pickTheVehicle();

        // the user deselects the breach chosen in the list
        JTable breaches = ShownDialogs.all(module.getQuickCheckTab(), JTable.class).get(0);
        ShownDialogs.onEdt(() -> {
            breaches.clearSelection();
        });
        assertEquals(-1, breaches.getSelectedRow());
    }

    @Test
    void theQuickCheckWizardPrintsTheProcedureOfEachBreachAndIsStoredWhenFinished() throws Exception {
        key.setModuleMask(21, 8);
        open();
        ShownDialogs.onEdt(() -> tabs.setSelectedComponent(module.getQuickCheckTab()));
        pickTheVehicle();

        SwingUtilities.invokeLater(() -> module.actionPerformed(new ActionEvent(module, 0, "QUICKCHECK_WIZARD")));
        PrintDataDialog wizard = (PrintDataDialog) ShownDialogs.await(PrintDataDialog.class::isInstance);
        String shown = ShownDialogs.texts(wizard);
        // the page's title and description come from the bundle
        assertFalse(shown.contains("CheckWizard."), shown);
        AbstractButton next = (AbstractButton) wizard.getButtonPanel().getButtonByName("NEXT");
        ShownDialogs.onEdt(() -> {
            next.doClick();
            next.doClick();
            // page 2: the seals are OK
            ShownDialogs.all(ShownDialogs.all(wizard, ChecklistPage.class).get(0), JCheckBox.class).get(0).doClick();
            next.doClick();
            next.doClick();
        });
        // the remarks page: the remark that asks for a note holds Next back until the note is typed
        RemarksPage remarks = ShownDialogs.all(wizard, RemarksPage.class).get(0);
        JTextArea note = ShownDialogs.all(remarks, JTextArea.class).get(0);
        ShownDialogs.onEdt(() -> ShownDialogs.all(remarks, JComboBox.class).get(0).setSelectedIndex(2));
        assertFalse(next.isEnabled());
        ShownDialogs.onEdt(() -> {
            note.setText("Seal renewed");
            note.dispatchEvent(new KeyEvent(note, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_D, 'd'));
        });
        assertTrue(next.isEnabled());
        ShownDialogs.onEdt(() -> next.doClick());
        ShownDialogs.click(wizard, PRINT_ACTIONS);
        Dialog viewer = ShownDialogs.await(d -> !ShownDialogs.all(d, PrintableViewer.class).isEmpty());
        String printed = String.join("\n", ShownDialogs.printed(viewer));
        ShownDialogs.onEdt(viewer::dispose);
        // the breach page lists the power supply interruption (08), the VU fault (31) and BR6
        for (String procedure : new String[] {"Check the power supply of the vehicle unit: battery, fuses",
                "If the fault remains, secure the data", "Compare the time adjustments of the vehicle unit"}) {
            assertTrue(printed.contains(procedure), printed);
        }
        ShownDialogs.onEdt(() -> ((AbstractButton) wizard.getButtonPanel().getButtonByName("FINISH")).doClick());

        ShownDialogs.await(() -> !QuickCheckTable.getInstance().getAllData().isEmpty());
        List<?> saved = QuickCheckTable.getInstance().getAllData();
        assertEquals(1, saved.size());
        assertEquals(VuFile.VIN, new PrintData((String) saved.get(0)).getVin());

        // reopened from the Report tab, the wizard shows the stored remark and the page-2 tick
        String quickCheckTitle = WorkshopReportBundle.withoutPrefix().translate("WORKSHOP.REPORTS.QUICKCHECK");
        SwingUtilities.invokeLater(() -> ShownDialogs.all(module.getReportTab(), AlertCollapsiblePane.class).stream()
                .filter(p -> ShownDialogs.texts(p).contains(quickCheckTitle + ": ")).findFirst().get().updateReport());
        PrintDataDialog reopened = (PrintDataDialog) ShownDialogs.await(d -> d instanceof PrintDataDialog && d != wizard);
        AbstractButton reopenedNext = (AbstractButton) reopened.getButtonPanel().getButtonByName("NEXT");
        ShownDialogs.onEdt(() -> {
            reopenedNext.doClick();
            reopenedNext.doClick();
        });
        assertTrue(ShownDialogs.all(ShownDialogs.all(reopened, ChecklistPage.class).get(0), JCheckBox.class).get(0).isSelected());
        ShownDialogs.onEdt(() -> {
            reopenedNext.doClick();
            reopenedNext.doClick();
        });
        RemarksPage reopenedRemarks = ShownDialogs.all(reopened, RemarksPage.class).get(0);
        assertEquals(2, ShownDialogs.all(reopenedRemarks, JComboBox.class).get(0).getSelectedIndex());
        assertEquals("Seal renewed", ShownDialogs.all(reopenedRemarks, JTextArea.class).get(0).getText());
        ShownDialogs.onEdt(() -> ((AbstractButton) reopened.getButtonPanel().getButtonByName("FINISH")).doClick());
    }

    @Test
    void aDownloadCertificateSavedThroughTheWizardIsFoundWithTheFilesVin() throws Exception {
        Configuration workshop = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);
        workshop.setString("workshop.calibration.sealnumber", "D-4711");
        workshop.setString("workshop.calibration.workshopName", "Werkstatt Nord");
        workshop.setString("workshop.calibration.workshopCity", "Bremen");
        workshop.apply();
        CardIdentification card = workshopCard();
        Path export = Files.createTempDirectory("export");
        key.setModuleMask(21, 8);
        open();
        ShownDialogs.onEdt(() -> module.onIdentificationLoaded(card));
        pickTheVehicle();
        // the tab shows the later download of the day, with Logistik's lock ticked; Spedition's is ticked too
        JTable locks = ShownDialogs.all(module.getMassMemoryTab(), JTable.class).get(0);
        ShownDialogs.onEdt(() -> locks.setValueAt(Boolean.TRUE, 1, 2));

        CertificationWizard wizard = downloadWizard(export);
        ShownDialogs.onEdt(() -> {
            // what the technician types into the pages
            DownloadCert cert = wizard.getCertification();
            cert.getCustomer().setManufacturer("MAN");
            cert.getCustomer().setVehicleType("TGX");
            cert.getVehicleUnit().setApprovalNo("e1-84");
            cert.getVehicleUnit().setLocation("Cab");
            cert.getVehicleUnit().setTachoType("1381");
            cert.getVehicleUnit().setApplicationNo("A-1");
            cert.getWorkshop().setCertificateNo("C-1");
            cert.getRecord().setAllDataSelected(true);
            for (int page = 0; page < 4; page++) {
                wizard.savePage(page);
            }
            ((AbstractButton) wizard.getButtonPanel().getButtonByName("FINISH")).doClick();
        });

        String technician = CardNumberFormatter.formatCardNumber(card.getCardIdentifier());
        ShownDialogs.await(() -> !DownloadCertTable.getInstance().getDataByCardId(technician).isEmpty());
        List<?> saved = DownloadCertTable.getInstance().getDataByCardId(technician);
        assertEquals(1, saved.size());
        DownloadCert cert = new DownloadCert(false, null);
        cert.loadFromProperties((String) saved.get(0));
        assertEquals(VuFile.VIN, cert.getCustomer().getVin());
        assertEquals(2, cert.getCustomer().getEntryCount());
        assertEquals((DAY + 7 * 86_400) * 1000, cert.getRecord().getDownloadDate().getTime());
        assertEquals(null, cert.getRecord().getSupplyDate());
        assertEquals("D-4711", cert.getWorkshop().getApprovalNo());
        assertEquals("KARL, SCHMIDT", cert.getWorkshop().getTechnicianName());
        String[] zips = export.toFile().list();
        assertEquals(1, zips.length);
        assertTrue(zips[0].startsWith("DL_EXPORT_") && zips[0].contains(VuFile.VIN) && zips[0].endsWith("_LOGISTIK.zip"), zips[0]);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(export.resolve(zips[0])))) {
            assertTrue(zip.getNextEntry().getName().startsWith("M_20220115_0300_"));
            String data = new String(zip.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(data.contains("Logistik"));
            // the activity day (TREP 02) both locks cover is written once
            assertEquals(2, data.split("\u0076\u0002", -1).length, "one TREP 02 block");
        }
    }

    @Test
    void theWizardsFillOwnerAndVehicleFromTheInspectionTheServerHoldsForTheVin() throws Exception {
        CardIdentification card = workshopCard();
        key.setModuleMask(21, 8);
        open();
        module.saveInspection(OnlineServer.calibration(card.getCardIdentifier(), VuFile.VIN, "S-1"), false);
        ShownDialogs.onEdt(() -> module.onIdentificationLoaded(card));
        pickTheVehicle();

        SwingUtilities.invokeLater(() -> {
            tabs.setSelectedComponent(module.getQuickCheckTab());
            module.actionPerformed(new ActionEvent(module, 0, "QUICKCHECK_WIZARD"));
        });
        Dialog quickCheck = ShownDialogs.await(PrintDataDialog.class::isInstance);
        String owner = ShownDialogs.texts(quickCheck);
        ShownDialogs.onEdt(quickCheck::dispose);
        assertTrue(owner.contains("Spedition Kraus"), owner);

        CertificationWizard wizard = downloadWizard(Files.createTempDirectory("export"));
        List<String> vehicle = List.of(ShownDialogs.texts(wizard).split("\n"));
        ShownDialogs.onEdt(wizard::dispose);
        ShownDialogs.click(ShownDialogs.awaitText(NOT_STORED), UIManager.getString("OptionPane.yesButtonText"));
        assertTrue(vehicle.contains("MAN") && vehicle.contains("TGX"), vehicle.toString());
    }

    /** The download certificate wizard of the mass-memory tab, after the export folder is chosen. */
    private CertificationWizard downloadWizard(Path export) throws Exception {
        SwingUtilities.invokeLater(() -> {
            tabs.setSelectedComponent(module.getMassMemoryTab());
            module.actionPerformed(new ActionEvent(module, 0, "DOWNLOAD_WIZARD"));
        });
        ShownDialogs.choose(export.toFile());
        return (CertificationWizard) ShownDialogs.await(CertificationWizard.class::isInstance);
    }

    /** The workshop module on the main window, with its tabs. */
    private void open() throws Exception {
        module = StartFolder.workshopModule(frame);
        tabs = (JTabbedPane) module.getReportTab().getParent();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    /**
     * Picks the vehicle in the module's search, as the search dialog hands it over, and confirms
     * the signature checks the quick-check tab shows for the two new quick checks.
     */
    private void pickTheVehicle() throws Exception {
        ContainerRecord vehicle = (ContainerRecord) EquipmentManager.findEntries(
                new SearchFilter(new ReportTypeFilter(), VuFile.VIN, SearchType.SEARCH_VIN)).iterator().next();
        SwingUtilities.invokeLater(() -> module.getWizardView().showContainer(vehicle));
        Dialog first = ShownDialogs.await(d -> d instanceof com.jidesoft.dialog.StandardDialog);
        ShownDialogs.click(first, "OK");
        ShownDialogs.click(ShownDialogs.await(d -> d instanceof com.jidesoft.dialog.StandardDialog && d != first), "OK");
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** EF_Identification of a workshop card, as the card reader hands it over. */
    private static CardIdentification workshopCard() {
        return CardBytes.identification(CardBytes.workshopIdentification("D000000012345001", "SCHMIDT", "KARL"));
    }
}
