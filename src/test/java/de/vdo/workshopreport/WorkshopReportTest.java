package de.vdo.workshopreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.activity2.EquipmentFilterPanel;
import app.dialog.ShownDialogs;
import app.offline.OnlineReport;
import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import app.ui3.MainFrame;
import valnovia.ValnoViaManager;

class WorkshopReportTest {

    @TempDir
    Path startFolder;

    @Test
    void startsBehindTheKeyAndSwitchesModules() throws Exception {
        // The same serial as the simulated key below, with CRLF line ending.
        Files.writeString(startFolder.resolve("serial.txt"), "1234567\r\n");
        // Installed before start; without it the start ends as in the second test.
        new SimulatedKey("1234567").install();
        // the download key's drive, which the drive monitor attaches on the workshop's PC
        Configuration runtime = ValnoViaManager.open(startFolder).getStore(ComponentId.RUNTIME);
        runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createDirectories(startFolder.resolve("DOWNLOADKEY")));
        // Applied before start, so the started program sees the download path.
        runtime.apply();

        // 0 is a successful start.
        assertEquals(0, WorkshopReport.start(startFolder));
        // The empty task waits until the event thread has run what start queued, so the frame is
        // built before it is read.
        SwingUtilities.invokeAndWait(() -> { });
        MainFrame frame = WorkshopReport.getMainFrame();
        AbstractButton workshop = button(frame, "WORKSHOP");
        AbstractButton viewer = button(frame, "VIEWER");

        assertTrue(frame.isShowing());
        assertTrue(SwingUtilities.isDescendingFrom(OnlineReport.getStatusItem(), frame));
        assertNotNull(button(frame, "REMINDER"));
        assertTrue(workshop.isSelected());
        Component workshopPanel = ShownDialogs.all(frame, EquipmentFilterPanel.class).get(0);
        SwingUtilities.invokeAndWait(viewer::doClick);
        assertTrue(viewer.isSelected());
        assertFalse(workshop.isSelected());
        Component viewerPanel = ShownDialogs.all(frame, EquipmentFilterPanel.class).get(0);
        assertTrue(viewerPanel.isShowing());
        // Switching modules shows another EquipmentFilterPanel instance, not the workshop one
        // moved over.
        assertNotSame(workshopPanel, viewerPanel);

        // Started while this instance runs in the test JVM; that second start has to end with 2.
        Process second = start(StartWithSimulatedKey.class, null);
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(2, second.exitValue());
    }

    @Test
    void withoutTheKeyItEndsWithTheKeyMessageAndNoWindow() throws Exception {
        Files.writeString(startFolder.resolve("serial.txt"), "1234567\r\n");
        Path output = startFolder.resolve("output.txt");

        Process start = start(WorkshopReport.class, output.toFile());

        assertTrue(start.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, start.exitValue());
        assertTrue(Files.readString(output).contains("HidException"));
    }

    /** Starts the program in its own process, as README says, from the start folder. */
    private Process start(Class<?> main, File output) throws IOException {
        // Same java binary, class path and security properties as the test JVM, so the child loads
        // the same classes and settings.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.security.properties=" + System.getProperty("java.security.properties"),
                "-cp", System.getProperty("java.class.path"), main.getName(), startFolder.toString());
        // With an output file, stderr is merged into it, so the HidException trace can be found
        // there.
        return output == null ? builder.inheritIO().start() : builder.redirectErrorStream(true).redirectOutput(output).start();
    }

    private static AbstractButton button(Container parent, String name) {
        // Null when no button has that name, which assertNotNull relies on.
        return ShownDialogs.all(parent, AbstractButton.class).stream().filter(b -> name.equals(b.getName())).findFirst().orElse(null);
    }

    /** A second start of the program, in its own process, behind the same simulated key. */
    public static final class StartWithSimulatedKey {
        public static void main(String[] args) throws Exception {
            new SimulatedKey("1234567").install();
            int result = WorkshopReport.start(Path.of(args[0]));
            // Exit only on failure; after a successful start main returns and the program keeps
            // running.
            if (result != 0) {
                System.exit(result);
            }
        }
    }
}
