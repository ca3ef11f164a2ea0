package app.calibration4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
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
import app.ui3.MainFrame;
import app.ui3.ModuleManager;
import app.widgets.PortSettings;
import app.workshop3.WorkshopPanel;
import calibration.CalibrationRecord;
import calibration2.CalibrationState;
import identification.CardIdentification;
import net.sf.jasperreports.view.JRViewer;
import sync.storage.EquipmentManager;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import valnovia.ValnoViaManager;

/**
 * The calibration tab of the workshop module: what it takes from a workshop card and from the CTC
 * tool into the calibration it opens the wizard with.
 */
class CalibrationTabTest {

    private static final long OLD_TIME = 1_500_000_000L;
    private static final long NEW_TIME = 1_580_000_000L;
    private static final long NEXT_TIME = 1_643_000_000L;

    private final Locale before = Locale.getDefault();

    @BeforeAll
    static void openStartFolder() throws Exception {
        StartFolder.openWithReports();
        EquipmentManager.init(ValnoViaManager.getInstance(), true, false);
    }

    @AfterEach
    void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    void aCalibrationRecordOfTheWorkshopCardFillsTheCalibrationTheWizardStartsWith() throws Exception {
        Locale.setDefault(new Locale("de", "DE"));
        app.calibration.CalibrationWizard wizard = wizardOnTheCardsRecord(workshopModule(null));
        CalibrationState c = onEdt(() -> (CalibrationState) wizard.getCalibrationData().clone());
        cancel(wizard);

        assertEquals("WDB9340321L123456", c.getCounterState().getVin());
        assertEquals("HB-SK 77", c.getCounterState().getVrn().trim());
        assertEquals(8000, c.getLogState().getWidth());
        assertEquals(8012, c.getLogState().getK());
        assertEquals(3150, c.getLogState().getL());
        assertEquals("315/80 R22.5", c.getLogState().getTyreSize());
        assertEquals(NEW_TIME, c.getOldTimeValue());
        assertEquals(NEXT_TIME, c.getNextCalibrationDateUTS());
        assertEquals(3, c.getTimeState().getReason());
        assertTrue(c.getTimeState().isVdoDtco());
        assertEquals(120000, c.getCounterState().getTacho().getOdometerBefore());
        assertEquals(120050, c.getCounterState().getTacho().getOdometer());
        assertEquals(90, c.getCounterState().getTacho().getSpeedRange());
        assertEquals("1381.1234567890", c.getCounterState().getTacho().getTachoType());
        assertEquals("123456", c.getCounterState().getTacho().getTachoNumber());
        assertEquals("03 / 19", c.getCounterState().getTacho().getTachoManufacturingDate());
        assertEquals("987654", c.getCounterState().getSensor().getSerialNo());
        assertEquals("11 / 18", c.getCounterState().getSensor().getManufacturingDate());
        assertEquals("Meier, Max", c.getTextState().getTechnicianName());
        assertEquals("DF000012345678 - 90", c.getTextState().getCardNumber());
        assertEquals("Nordstr. 1, 28195 Bremen", c.getTextState().getAddress());
        // test speeds of a German calibration
        assertEquals(20.0, c.getDataState().getVoltage1());
        assertEquals(80.0, c.getDataState().getVoltage2());
        assertEquals(180.0, c.getDataState().getVoltage3());
    }

    @Test
    void aCalibrationFinishedInTheWizardLeavesItsCertificateAndItsVinVrnRow() throws Exception {
        Locale.setDefault(new Locale("de", "DE"));
        // the archive and the workshop's seal number and name, as the options store them
        Path archive = StartFolder.openArchive();
        Configuration workshop = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);
        workshop.setString("workshop.calibration.sealnumber", "P-9");
        workshop.setString("workshop.calibration.workshopName", "Werkstatt Nord");

        app.calibration.CalibrationWizard wizard = wizardOnTheCardsRecord(workshopModule(new MainFrame(new ModuleManager())));
        SwingUtilities.invokeLater(() -> ((AbstractButton) wizard.getButtonPanel().getButtonByName("FINISH")).doClick());
        Dialog preview = ShownDialogs.await(d -> !ShownDialogs.all(d, JRViewer.class).isEmpty());
        // the steps after the print run on, on the event thread
        SwingUtilities.invokeAndWait(preview::dispose);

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
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + tool).start();
        try {
            for (int i = 0; i < 100 && !(Files.exists(port) && Files.exists(tool)); i++) {
                Thread.sleep(50);
            }
            String device = port.toRealPath().toString();
            System.setProperty("gnu.io.rxtx.SerialPorts", device);
            PortSettings.getInstance().setComPort(device);
            CalibrationPanel2 pane = ShownDialogs.all(workshopModule(null).getCalibrationTab(), CalibrationPanel2.class).get(0);
            Thread answer = new Thread(() -> answer(tool, "VIN=WDB9340321L123456", "VRN=HB-SK 77", "W=8000", "K=8012",
                    "K_OLD=7990", "L=3150", "TYRE_SIZE=315/80 R22.5", "PART_NUMBER=1381.1", "SERIAL_NUMBER=123456",
                    "ODOMETER=1002", "CLOCK_DEVIATION=-0.5", "END"));
            answer.start();

            onEdt(() -> {
                for (AbstractButton button : ShownDialogs.all(pane, AbstractButton.class)) {
                    if ("CMD_READ_DATA".equals(button.getActionCommand())) {
                        button.doClick();
                    }
                }
                return null;
            });
            answer.join();

            List<String> shown = new ArrayList<>();
            for (JTextField field : ShownDialogs.all(pane, JTextField.class)) {
                shown.add(field.getText());
            }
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
        CardIdentification card = new CardIdentification();
        card.parse(cardIdentification(), 0);
        SwingUtilities.invokeLater(() -> {
            // as the card reader hands over a workshop card
            module.onIdentificationLoaded(card);
            module.onCalibrationLoaded(record, 1);
            module.getCalibrationTab().handleAction(new ActionEvent(module, 0, "INSPECTION_WIZARD"));
        });
        return (app.calibration.CalibrationWizard) ShownDialogs.await(app.calibration.CalibrationWizard.class::isInstance);
    }

    /** The workshop module with its tabs, as the main window builds it. */
    private static WorkshopPanel workshopModule(MainFrame frame) throws Exception {
        return onEdt(() -> {
            WorkshopPanel module = new WorkshopPanel(frame);
            module.createSettings();
            module.createReport();
            return module;
        });
    }

    /** A 105-byte calibration record of a workshop card (EF Calibration). */
    private static byte[] calibrationRecord() {
        ByteBuffer b = ByteBuffer.allocate(105);
        b.put((byte) 3);                                       // purpose: periodic inspection
        b.put(ascii("WDB9340321L123456", 17));
        b.put((byte) 0x0D);                                    // nation D
        b.put((byte) 1).put(ascii("HB-SK 77", 13));            // code page, VRN
        b.putShort((short) 8000).putShort((short) 8012).putShort((short) (3150 * 8));
        b.put(ascii("315/80 R22.5", 15));
        b.put((byte) 90);                                      // authorised speed
        b.put(int3(120000)).put(int3(120050));                 // old and new odometer
        b.putInt((int) OLD_TIME).putInt((int) NEW_TIME).putInt((int) NEXT_TIME);
        b.put(ascii("1381.1234567890", 16));                   // VU part number
        b.putInt(123456).put((byte) 0x03).put((byte) 0x19).put((byte) 1).put((byte) 0xA1);
        b.putInt(987654).put((byte) 0x11).put((byte) 0x18).put((byte) 2).put((byte) 0xA1);
        return b.array();
    }

    /** EF Identification of the workshop card: card number, workshop and holder. */
    private static byte[] cardIdentification() {
        ByteBuffer b = ByteBuffer.allocate(217);
        b.putShort((short) 0x0520).put((byte) 0).putShort((short) 211);
        b.put((byte) 0x0D).put(ascii("DF00001234567890", 16));
        b.put((byte) 1).put(ascii("KBA", 35));
        b.putInt((int) OLD_TIME).putInt((int) OLD_TIME).putInt((int) NEXT_TIME);
        b.put((byte) 1).put(ascii("Werkstatt Nord", 35));
        b.put((byte) 1).put(ascii("Nordstr. 1, 28195 Bremen", 35));
        b.put((byte) 1).put(ascii("Meier", 35));
        b.put((byte) 1).put(ascii("Max", 35));
        b.put(ascii("de", 2));
        return b.array();
    }

    private static byte[] ascii(String text, int length) {
        byte[] field = new byte[length];
        java.util.Arrays.fill(field, (byte) ' ');
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, field, 0, bytes.length);
        return field;
    }

    private static byte[] int3(int value) {
        return new byte[] {(byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static void answer(Path tool, String... lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(tool.toFile()), StandardCharsets.ISO_8859_1));
             OutputStream out = new FileOutputStream(tool.toFile())) {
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
        SwingUtilities.invokeAndWait(() -> yes.setValue(JOptionPane.YES_OPTION));
    }

    private interface Call<T> {
        T call() throws Exception;
    }

    private static <T> T onEdt(Call<T> call) throws Exception {
        List<Object> result = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                result.add(e);
            }
        });
        if (result.get(0) instanceof Exception) {
            throw (Exception) result.get(0);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get(0);
        return value;
    }
}
