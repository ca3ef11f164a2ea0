package app.ctc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.device.api.ProductInfo;
import event.EventBus;
import translation.WorkshopReportBundle;

/**
 * The CTC tool on a serial port: a pseudo-terminal pair (socat) stands in for the cable, and a
 * thread on its far end answers as the tool does.
 */
class CtcConnectionTest {

    private static Process socat;
    private static Path tool;
    private static final AtomicReference<ProductInfo> received = new AtomicReference<>();

    @BeforeAll
    static void plugInTheTool() throws Exception {
        Path dir = Files.createTempDirectory("ctc");
        Path port = dir.resolve("port");
        tool = dir.resolve("tool");
        // socat joins two pseudo-terminals, so bytes written to one come out of the other. With
        // raw and echo=0, the READ request is not echoed back and line ends pass unchanged.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + tool).start();
        // socat makes the links after it starts, so this waits for both, at most 100 × 50 ms = 5
        // s.
        for (int i = 0; i < 100 && !(Files.exists(port) && Files.exists(tool)); i++) {
            Thread.sleep(50);
        }
        // The port is named by the pty device the link points to, both to RXTX and to openPort.
        String device = port.toRealPath().toString();
        // RXTX lists only the ports named here besides its usual device names
        System.setProperty("gnu.io.rxtx.SerialPorts", device);
        // The listener is added before the port opens, so no reading can arrive unheard; received
        // keeps the last ProductInfo published.
        EventBus.register(null, WorkshopReportBundle.withoutPrefix()).addListener(received::set);
        CtcConnection.getInstance().openPort(device, false);
    }

    @AfterAll
    static void unplug() {
        CtcConnection.getInstance().closePort();
        // Ending socat removes both pseudo-terminals.
        socat.destroy();
    }

    @Test
    void aReadingOfTheToolReachesTheListeners() throws Exception {
        received.set(null);
        // The tool thread starts first and blocks on readLine until readDataTimedOut sends READ.
        Thread answer = answerOnce("VIN=WDB9340321L123456", "VRN=HB-SK 77", "W=8000", "K=8012", "K_OLD=7990",
                "L=3150", "TYRE_SIZE=315/80 R22.5", "PART_NUMBER=1381.1", "SERIAL_NUMBER=123456",
                "ODOMETER=1002", "CLOCK_DEVIATION=-0.5", "END");

        assertFalse(CtcConnection.getInstance().readDataTimedOut());
        // join waits until the tool has written and closed its end.
        answer.join();

        ProductInfo reading = received.get();
        assertEquals("WDB9340321L123456", reading.getVin());
        assertEquals("HB-SK 77", reading.getVrn());
        assertEquals(8000, reading.getWValue());
        assertEquals(8012, reading.getKValue());
        assertEquals(7990, reading.getKOldValue());
        assertEquals(3150, reading.getLValue());
        assertEquals("315/80 R22.5", reading.getTyreSize());
        assertEquals("1381.1", reading.getPartNumber());
        assertEquals("123456", reading.getSerialNumber());
        assertEquals(1002, reading.getOdometer());
        // -0.5 is exact in a float, so exact comparison holds.
        assertEquals(-0.5f, reading.getClockDeviation());
    }

    @Test
    void anAnswerThatDoesNotEndInTimeIsReportedAsTimedOut() throws Exception {
        received.set(null);
        // Without a final END line the answer never completes, so the read has to time out.
        Thread answer = answerOnce("VIN=WDB9340321L123456");

        assertTrue(CtcConnection.getInstance().readDataTimedOut());
        answer.join();
        // An incomplete answer reaches no listener.
        assertNull(received.get());
    }

    /** The tool: waits for the read request and sends the given lines. */
    private static Thread answerOnce(String... lines) {
        Thread thread = new Thread(() -> {
            // ISO-8859-1 maps each byte to one char, so no byte is lost in decoding.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(tool.toFile()), StandardCharsets.ISO_8859_1));
                 OutputStream out = new FileOutputStream(tool.toFile())) {
                // A failed assertion here ends only this thread; the test then fails on the
                // timeout or on the reading.
                assertEquals("READ", in.readLine());
                for (String line : lines) {
                    // Each line ends in CR LF.
                    out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                }
                out.flush();
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped and end this
                // thread.
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        return thread;
    }
}
