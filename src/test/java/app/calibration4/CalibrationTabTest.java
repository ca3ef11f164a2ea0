package app.calibration4;

import static app.dialog.ShownDialogs.onEdt;
import static app.dialog.StartFolder.workshopModule;
import static card.CardBytes.ascii;
import static card.CardBytes.name;
import static card.CardBytes.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.settings.ComponentId;
import app.settings.Configuration;
import app.offline.OnlineReport;
import app.offline.OnlineServer;
import app.ui3.MainFrame;
import app.ui3.ModuleManager;
import app.widgets.PortSettings;
import app.workshop3.WorkshopPanel;
import calibration.CalibrationRecord;
import calibration2.CalibrationState;
import card.CardBytes;
import identification.CardIdentification;
import net.sf.jasperreports.view.JRViewer;
import reportserver.ReportServer;
import sync.storage.EquipmentManager;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import valnovia.ValnoViaManager;

/**
 * The calibration tab of the workshop module: what it takes from a workshop card and from the CTC
 * tool into the calibration it opens the wizard with.
 */
class CalibrationTabTest {

    /**
     * Seconds since the epoch, each below 2^31, so they fit the 4-byte fields.
     */
    private static final long OLD_TIME = 1_500_000_000L;
    private static final long NEW_TIME = 1_580_000_000L;
    private static final long NEXT_TIME = 1_643_000_000L;

    private final Locale before = Locale.getDefault();

    @BeforeAll
    static void openStartFolder() throws Exception {
        StartFolder.openWithReports();
        EquipmentManager.init(ValnoViaManager.getInstance(), true, false);
        ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT).setString("workshop.id", "W-1");
        // An in-process server, so the finished calibration's upload and the owner request have
        // something to reach.
        OnlineServer.start(new ReportServer());
    }

    @AfterEach
    void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    void aCalibrationRecordOfTheWorkshopCardFillsTheCalibrationTheWizardStartsWith() throws Exception {
        Locale.setDefault(new Locale("de", "DE"));
        app.calibration.CalibrationWizard wizard = wizardOnTheCardsRecord(workshopModule(null));
        // Cloned before the cancel, which discards the wizard's data.
        CalibrationState c = onEdt(() -> (CalibrationState) wizard.getCalibrationData().clone());
        cancel(wizard);

        assertEquals("WDB9340321L123456", c.getCounterState().getVin());
        // The VRN fills a 13-byte field, so it is compared trimmed.
        assertEquals("HB-SK 77", c.getCounterState().getVrn().trim());
        assertEquals(8000, c.getLogState().getWidth());
        assertEquals(8012, c.getLogState().getK());
        // 25200 in the record is read back as 25200 / 8 = 3150.
        assertEquals(3150, c.getLogState().getL());
        assertEquals("315/80 R22.5", c.getLogState().getTyreSize());
        // The record's new date becomes the old time the wizard starts from.
        assertEquals(NEW_TIME, c.getOldTimeValue());
        assertEquals(NEXT_TIME, c.getNextCalibrationDateUTS());
        assertEquals(3, c.getTimeState().getReason());
        assertTrue(c.getTimeState().isVdoDtco());
        assertEquals(120000, c.getCounterState().getTacho().getOdometerBefore());
        assertEquals(120050, c.getCounterState().getTacho().getOdometer());
        assertEquals(90, c.getCounterState().getTacho().getSpeedRange());
        assertEquals("1381.1234567890", c.getCounterState().getTacho().getTachoType());
        assertEquals("123456", c.getCounterState().getTacho().getTachoNumber());
        // The month and year bytes 03 and 19 of the VU serial field show as "03 / 19".
        assertEquals("03 / 19", c.getCounterState().getTacho().getTachoManufacturingDate());
        assertEquals("987654", c.getCounterState().getSensor().getSerialNo());
        assertEquals("11 / 18", c.getCounterState().getSensor().getManufacturingDate());
        assertEquals("Meier, Max", c.getTextState().getTechnicianName());
        // The last two characters of the 16-character card number are split off.
        assertEquals("DF000012345678 - 90", c.getTextState().getCardNumber());
        assertEquals("Nordstr. 1, 28195 Bremen", c.getTextState().getAddress());
        // test speeds of a German calibration
        assertEquals(20.0, c.getDataState().getVoltage1());
        assertEquals(80.0, c.getDataState().getVoltage2());
        assertEquals(180.0, c.getDataState().getVoltage3());
    }

    @Test
    void aCalibrationFinishedInTheWizardLeavesItsCertificateItsVinVrnRowAndItsInspectionOnTheServer() throws Exception {
        Locale.setDefault(new Locale("de", "DE"));
        // the archive and the workshop's seal number and name, as the options store them
        Path archive = StartFolder.openArchive();
        Configuration workshop = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);
        workshop.setString("workshop.calibration.sealnumber", "P-9");
        workshop.setString("workshop.calibration.workshopName", "Werkstatt Nord");

        app.calibration.CalibrationWizard wizard = wizardOnTheCardsRecord(workshopModule(new MainFrame(new ModuleManager())));
        // FINISH is clicked in a later task because it opens the modal print preview.
        SwingUtilities.invokeLater(() -> ((AbstractButton) wizard.getButtonPanel().getButtonByName("FINISH")).doClick());
        Dialog preview = ShownDialogs.await(d -> !ShownDialogs.all(d, JRViewer.class).isEmpty());
        // the steps after the print run on, on the event thread, up to the inspection's upload
        SwingUtilities.invokeAndWait(preview::dispose);
        // Waits until the server knows the owner of this card and VIN, which shows the inspection
        // was uploaded.
        ShownDialogs.await(() -> OnlineReport.getInstance().requestOwner("DF00001234567890", "WDB9340321L123456"));
        assertEquals("HB-SK 77", OnlineReport.getInstance().getOwnerDetails().getVrn().trim());

        try (Stream<Path> reports = Files.list(archive.resolve("Reports"))) {
            Path pdf = reports.filter(f -> f.getFileName().toString().endsWith("_WDB9340321L123456.PDF")).findFirst().get();
            assertEquals("%PDF", new String(Files.readAllBytes(pdf), 0, 4, StandardCharsets.ISO_8859_1));
        }
        List<?> vehicles = VinVrnTable.getInstance().searchByVrn("HB-SK 77");
        assertEquals("WDB9340321L123456", ((String[]) vehicles.get(0))[0]);
    }

    @Test
    void aReadingOfTheCtcToolFillsTheCtcPane() throws Exception {
        Path dir = Files.createTempDirectory("ctc");
        Path port = dir.resolve("port");
        Path tool = dir.resolve("tool");
        // Two linked pseudo-terminals: the application opens port, and the answering thread uses
        // tool. socat must be on the PATH.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + tool).start();
        try {
            // Waits up to 100 × 50 ms = 5 s for socat to create both links.
            for (int i = 0; i < 100 && !(Files.exists(port) && Files.exists(tool)); i++) {
                Thread.sleep(50);
            }
            // The link is a symlink, so the real device path is what gets listed as a serial port.
            String device = port.toRealPath().toString();
            System.setProperty("gnu.io.rxtx.SerialPorts", device);
            PortSettings.getInstance().setComPort(device);
            CalibrationPanel2 pane = ShownDialogs.all(workshopModule(null).getCalibrationTab(), CalibrationPanel2.class).get(0);
            // Started before the click so it is already waiting for the request line.
            Thread answer = new Thread(() -> answer(tool, "VIN=WDB9340321L123456", "VRN=HB-SK 77", "W=8000", "K=8012",
                    "K_OLD=7990", "L=3150", "TYRE_SIZE=315/80 R22.5", "PART_NUMBER=1381.1", "SERIAL_NUMBER=123456",
                    "ODOMETER=1002", "CLOCK_DEVIATION=-0.5", "END"));
            answer.start();

            onEdt(() -> ShownDialogs.button(pane, "CMD_READ_DATA").doClick());
            // Joined so the whole answer has been written before the fields are read.
            answer.join();

            List<String> shown = ShownDialogs.all(pane, JTextField.class).stream().map(JTextField::getText).toList();
            for (String value : new String[] {"WDB9340321L123456", "HB-SK 77", "8000", "8012", "7990", "3150",
                    "315/80 R22.5", "1381.1", "123456", "1002", "-0.5"}) {
                assertTrue(shown.contains(value), value + " not in " + shown);
            }
            assertTrue(pane.isAlert());
        } finally {
            socat.destroy();
        }
    }

    /** Hands the module a workshop card with one calibration record and starts the wizard on it. */
    private static app.calibration.CalibrationWizard wizardOnTheCardsRecord(WorkshopPanel module) throws Exception {
        CalibrationRecord record = new CalibrationRecord();
        record.parseData(calibrationRecord(), 0, 105);
        CardIdentification card = CardBytes.identification(cardIdentification());
        SwingUtilities.invokeLater(() -> {
            // as the card reader hands over a workshop card
            module.onIdentificationLoaded(card);
            module.onCalibrationLoaded(record, 1);
            // The action command the tab's wizard button sends.
            module.getCalibrationTab().handleAction(new ActionEvent(module, 0, "INSPECTION_WIZARD"));
        });
        return (app.calibration.CalibrationWizard) ShownDialogs.await(app.calibration.CalibrationWizard.class::isInstance);
    }

    /** A 105-byte calibration record of a workshop card (EF Calibration). */
    private static byte[] calibrationRecord() {
        byte[] r = new byte[105];
        r[0] = 3;                                       // purpose: periodic inspection
        ascii(r, 1, 17, "WDB9340321L123456");
        r[18] = 0x0D;                                   // nation D
        r[19] = 1;                                      // code page of the VRN
        ascii(r, 20, 13, "HB-SK 77");
        number(r, 33, 2, 8000);                         // w, k, l
        number(r, 35, 2, 8012);
        // The record holds l in eighths: 3150 × 8 = 25200, which fits the 2 bytes.
        number(r, 37, 2, 3150 * 8);
        ascii(r, 39, 15, "315/80 R22.5");
        r[54] = 90;                                     // authorised speed
        number(r, 55, 3, 120000);                       // old and new odometer
        number(r, 58, 3, 120050);
        number(r, 61, 4, OLD_TIME);
        number(r, 65, 4, NEW_TIME);
        number(r, 69, 4, NEXT_TIME);
        ascii(r, 73, 16, "1381.1234567890");            // VU part number
        // The serial sits in the upper 32 bits, and month, year, type and manufacturer in the
        // lower 32.
        number(r, 89, 8, 123456L << 32 | 0x031901A1);   // VU serial, month, year, type, manufacturer
        number(r, 97, 8, 987654L << 32 | 0x111802A1);   // sensor serial, month, year, type, manufacturer
        return r;
    }

    /** EF Identification of the workshop card: card number, dates, workshop and holder. */
    private static byte[] cardIdentification() {
        byte[] id = CardBytes.workshopIdentification("DF00001234567890", "Meier", "Max");
        number(id, 53, 4, OLD_TIME);                    // issue, validity begin, expiry
        number(id, 57, 4, OLD_TIME);
        number(id, 61, 4, NEXT_TIME);
        name(id, 65, "Werkstatt Nord");
        name(id, 101, "Nordstr. 1, 28195 Bremen");
        ascii(id, 209, 2, "de");
        return id;
    }

    private static void answer(Path tool, String... lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(tool.toFile()), StandardCharsets.ISO_8859_1));
             OutputStream out = new FileOutputStream(tool.toFile())) {
            // One request line is read before the answer is sent. Each answer line ends in CRLF.
            in.readLine();
            for (String line : lines) {
                out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            out.flush();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cancels the wizard and confirms that the data is discarded. */
    private static void cancel(app.calibration.CalibrationWizard wizard) throws Exception {
        SwingUtilities.invokeLater(() -> ((AbstractButton) wizard.getButtonPanel().getButtonByName("CANCEL")).doClick());
        Dialog question = ShownDialogs.await(d -> !ShownDialogs.all(d, JOptionPane.class).isEmpty());
        JOptionPane yes = ShownDialogs.all(question, JOptionPane.class).get(0);
        // Setting the value closes the question with YES, which confirms the discard.
        SwingUtilities.invokeAndWait(() -> yes.setValue(JOptionPane.YES_OPTION));
    }
}
