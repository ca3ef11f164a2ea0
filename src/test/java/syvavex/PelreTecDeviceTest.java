package syvavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.pelretec.HidException;
import app.pelretec.SimulatedKey;
import valnovia.ValnoViaException;
import valnovia.ValnoViaManager;

/** The USB key as the program opens it: ValnoViaManager.open with serial.txt in the start folder. */
class PelreTecDeviceTest {

    @TempDir
    Path startFolder;

    @BeforeEach
    void serialFile() throws IOException {
        // The CRLF ending is written on purpose: the expected messages name a plain 1234567, so
        // whatever reads serial.txt must drop the line break.
        Files.writeString(startFolder.resolve("serial.txt"), "1234567\r\n");
    }

    /** open keeps its first manager for the whole process; later tests open their own. */
    @AfterEach
    void unplug() throws ReflectiveOperationException {
        // Uninstall the simulated key first so that no key carries over into the next test.
        SimulatedKey.uninstall();
        // The static field is cleared by name through reflection, so renaming it breaks every
        // later test at run time, not at compile time.
        Field instance = ValnoViaManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void keyWithTheSerialIsFoundAndItsModuleBitsCount() throws Exception {
        SimulatedKey key = new SimulatedKey("1234567").install();

        PelreTecDevice device = ValnoViaManager.open(startFolder).getSerialKey();

        assertEquals("1234567", device.getSerialString());
        assertFalse(device.isStateBit1());
        assertEquals("D-1.2.3", device.getFwVersion());
        assertFalse(device.hasLicense(21, 8));
        // The mask is set after open, so this passes only if hasLicense asks the key on each call
        // rather than once at open.
        key.setModuleMask(21, 8);
        assertTrue(device.hasLicense(21, 8));
    }

    @Test
    void keyWithAnotherSerialIsRefused() {
        new SimulatedKey("7654321").install();

        ValnoViaException e = assertThrows(ValnoViaException.class, () -> ValnoViaManager.open(startFolder));
        assertEquals("KEY_NOT_FOUND_1234567", e.getCause().getMessage());
    }

    @Test
    void noKeyPluggedInIsRefused() {
        // No SimulatedKey is installed yet.
        ValnoViaException e = assertThrows(ValnoViaException.class, () -> ValnoViaManager.open(startFolder));
        assertInstanceOf(HidException.class, e.getCause()); // no HID library at all

        // A key that is installed but unplugged gives the same not-found message as a key with
        // another serial.
        new SimulatedKey("1234567").install().plugged = false;
        e = assertThrows(ValnoViaException.class, () -> ValnoViaManager.open(startFolder));
        assertEquals("KEY_NOT_FOUND_1234567", e.getCause().getMessage());
    }

    @Test
    void lockedKeyOpensOnlyWithItsPassword() throws Exception {
        new SimulatedKey("1234567").install().setPassword("secret");
        PelreTecDevice device = ValnoViaManager.open(startFolder).getSerialKey();
        assertTrue(device.isStateBit1());

        // A wrong password throws and leaves bit 1 set.
        assertThrows(PelreTecException.class, () -> device.unlockKey("wrong"));
        assertTrue(device.isStateBit1());
        device.unlockKey("secret");
        assertFalse(device.isStateBit1());
        assertTrue(device.isStateBit0());
    }
}
