package app.pelretec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import com.excelsior.xFunction.Pointer;
import com.excelsior.xFunction.xFunction;
import com.excelsior.xFunction.xFunctionException;

import app.cyvilin.DeviceInterfaceDetail;
import app.cyvilin.HiddAttributes;
import app.cyvilin.HidpCaps;

/**
 * For tests: one USB key behind simulated hid.dll, setupapi.dll and kernel32.dll, handed to the
 * xFunction stand-in by {@link #install()}. It answers the HID reports as {@link Dongle} and
 * {@link KeyCipher} speak them: request [1]=command, [2]=0x80 when bytes 3.. are enciphered;
 * response [1]=status (0 ok, 2 error with the code in [2]), [3]=message counter, data from [4]
 * (enciphered when the request was). Its module mask is 0 unless the test sets a bit.
 */
public class SimulatedKey implements xFunction.Library {

    private static final String[] DLLS = {"hid.dll", "setupapi.dll", "kernel32.dll"};
    private static final String PATH = "\\\\?\\hid#vid_16ad&pid_0003#simulated";
    /**
     * HANDLE is what CreateFileW returns and what ReadFile and WriteFile insist on; REPORT is the
     * report length in both directions.
     */
    private static final int HANDLE = 0x40, REPORT = 65;

    private final String serial;
    private final Map<Integer, Integer> modules = new HashMap<>();
    /** Plugged in; unplugged, no device is listed and the open handle fails. */
    public volatile boolean plugged = true;
    /** The offline counter: read (A), counted up (B) and down (C), each answering the value before. */
    public int counterA;
    public byte hwVersion = 2, productType = 5;
    /** Firmware data: [0] 0x99 gives "D-", 0x07 "RU-"; [1..3] the version. */
    public byte[] keyData = Arrays.copyOf(new byte[] {(byte) 0x99, 0x01, 0x02, 0x03}, 24);

    private byte[] password;
    private boolean locked;
    /**
     * The message counter for byte 3 of each answer; it counts every request and wraps within a
     * byte.
     */
    private byte counter;
    private KeyCipher cipher;
    /**
     * The last answer; a ReadFile before any WriteFile gets all zeros.
     */
    private byte[] report = new byte[REPORT];
    private int lastError;

    /** @param serial the 7 digits the key answers with */
    public SimulatedKey(String serial) {
        this.serial = serial;
    }

    public SimulatedKey install() {
        for (String dll : DLLS) {
            // One instance serves all three libraries, so this one call method answers every
            // simulated function.
            xFunction.install(dll, this);
        }
        return this;
    }

    public static void uninstall() {
        for (String dll : DLLS) {
            xFunction.uninstall(dll);
        }
    }

    public synchronized void setModuleMask(int module, int mask) {
        modules.put(module, mask);
    }

    /** The key holds this password and comes locked, as when it is plugged in. */
    public synchronized void setPassword(String pw) throws NoSuchAlgorithmException {
        // The 16-byte MD5 digest is what the unlock and change commands compare with their 16
        // request bytes.
        password = MessageDigest.getInstance("MD5").digest(pw.getBytes(StandardCharsets.ISO_8859_1));
        locked = true;
    }

    @Override
    public synchronized Object call(String function, Object[] a) throws xFunctionException {
        switch (function) {
            case "HidD_GetHidGuid": return null;
            case "SetupDiGetClassDevsW": return 1;
            case "SetupDiEnumDeviceInterfaces":
                // Only interface index 0 exists; any later index, or any index while unplugged,
                // ends the enumeration.
                if (plugged && (Integer) a[3] == 0) return 1;
                lastError = 0x103; // ERROR_NO_MORE_ITEMS
                return 0;
            case "SetupDiGetDeviceInterfaceDetailW":
                // A null buffer asks for the size: 4 bytes plus the UTF-16 path with its
                // terminating 0. The 35-character PATH gives 4 + 2 * 36 = 76.
                if (a[2] == null) { // size query
                    ((Pointer) a[4]).setInt(4 + 2 * (PATH.length() + 1));
                    lastError = 122; // ERROR_INSUFFICIENT_BUFFER
                    return 0;
                }
                short[] path = ((DeviceInterfaceDetail) a[2]).DevicePath;
                // No 0 is written after the path, so the path ends only if DevicePath arrives
                // zero-filled.
                for (int i = 0; i < PATH.length(); i++) path[i] = (short) PATH.charAt(i);
                return 1;
            case "CreateFileW":
                short[] name = (short[]) a[0];
                // The comparison includes the terminating 0, so a longer name with the same start
                // is refused.
                for (int i = 0; i <= PATH.length(); i++) {
                    if (!plugged || name[i] != (i < PATH.length() ? PATH.charAt(i) : 0)) {
                        lastError = 2; // ERROR_FILE_NOT_FOUND
                        return -1;
                    }
                }
                return HANDLE;
            case "HidD_GetAttributes":
                ((HiddAttributes) a[1]).VendorID = 0x16AD;
                ((HiddAttributes) a[1]).ProductID = 3;
                return 1;
            case "HidD_GetPreparsedData":
                ((Pointer) a[1]).setInt(0x50);
                return 1;
            case "HidP_GetCaps":
                ((HidpCaps) a[1]).InputReportByteLength = REPORT;
                ((HidpCaps) a[1]).OutputReportByteLength = REPORT;
                return 0x00110000; // HIDP_STATUS_SUCCESS
            case "SetupDiDestroyDeviceInfoList": case "HidD_FreePreparsedData":
            case "HidD_FlushQueue": case "CloseHandle":
                return 1;
            case "WriteFile": case "ReadFile":
                if (!plugged || (Integer) a[0] != HANDLE) {
                    lastError = 1167; // ERROR_DEVICE_NOT_CONNECTED
                    return 0;
                }
                // Each char carries one byte; ReadFile hands out the bytes as values from 0 to
                // 255.
                char[] buffer = (char[]) a[1];
                if (function.equals("WriteFile")) {
                    receive(buffer);
                } else {
                    for (int i = 0; i < buffer.length; i++) buffer[i] = (char) (report[i] & 0xFF);
                }
                ((Pointer) a[3]).setInt((Integer) a[2]);
                return 1;
            case "GetLastError": return lastError;
            // A function the simulation does not know fails loudly instead of answering a default.
            default: throw new xFunctionException(function + " is not simulated");
        }
    }

    /** Answers one request report; the next ReadFile gets the answer. */
    private void receive(char[] in) {
        // Only the low byte of each char is kept.
        byte[] req = new byte[in.length];
        for (int i = 0; i < in.length; i++) req[i] = (byte) in[i];
        // An enciphered request that arrives before any key exchange is refused with code 3,
        // whatever its command.
        boolean enciphered = req[2] == (byte) 0x80;
        if (enciphered && cipher != null) {
            // The request is deciphered from byte 3 on; the answer is enciphered from byte 4 on.
            System.arraycopy(cipher.transform(Arrays.copyOfRange(req, 3, req.length)), 0, req, 3, req.length - 3);
        }
        byte[] resp = new byte[REPORT];
        int error = enciphered && cipher == null ? 3 : answer(req, resp);
        resp[1] = (byte) (error == 0 ? 0 : 2);
        resp[2] = (byte) error;
        // The counter goes up before use, so the first answer carries 1.
        resp[3] = ++counter;
        if (enciphered && cipher != null) {
            System.arraycopy(cipher.transform(Arrays.copyOfRange(resp, 4, REPORT)), 0, resp, 4, REPORT - 4);
        }
        report = resp;
    }

    /** @return 0, or the error code: 1 unknown command, 2 wrong password, 3 refused */
    private int answer(byte[] req, byte[] resp) {
        switch (req[1]) {
            // A new exchange replaces any session cipher; an enciphered answer is then enciphered
            // with the new cipher.
            case 0x03: // session key exchange, in clear
                byte[] deviceKey = new byte[16];
                ThreadLocalRandom.current().nextBytes(deviceKey);
                try {
                    // The host's 16 key bytes are at 3..18; the device's 16 random bytes go back
                    // at 4..19.
                    cipher = new KeyCipher(Arrays.copyOfRange(req, 3, 19), deviceKey);
                } catch (HidException e) {
                    return 3;
                }
                System.arraycopy(deviceKey, 0, resp, 4, 16);
                return 0;
            // The serial needs at least 7 characters, or charAt throws.
            case 0x33: for (int i = 0; i < 7; i++) resp[4 + i] = (byte) serial.charAt(i); return 0;
            case 0x34: System.arraycopy(keyData, 0, resp, 4, 24); return 0;
            case 0x35: resp[4] = hwVersion; return 0;
            case 0x37: resp[4] = productType; return 0;
            // This status goes in byte 5, not 4: bit 1 means a password is set, bit 2 means
            // locked.
            case 0x45: resp[5] = (byte) ((password != null ? 1 : 0) | (locked ? 2 : 0)); return 0;
            case 0x11: // module mask: the asked bits that are licensed
                // The module number is req[3] read unsigned, and an unlisted module has mask 0.
                // With licensed bits 0b0110 and asked bits 0b0011, the answer is 0b0010.
                int mask = modules.getOrDefault(req[3] & 0xFF, 0) & readInt(req, 4);
                for (int i = 0; i < 4; i++) resp[4 + i] = (byte) (mask >> (24 - 8 * i));
                return 0;
            // The counter is cut to a byte; commands 0x61 and 0x62 post-increment and
            // post-decrement, so they answer the value from before.
            case 0x60: resp[4] = (byte) counterA; return 0;
            case 0x61: resp[4] = (byte) counterA++; return 0;
            case 0x62: resp[4] = (byte) counterA--; return 0;
            case 0x24: // user password: unlock
                // With no password set, unlocking always succeeds.
                if (password != null && !Arrays.equals(password, Arrays.copyOfRange(req, 3, 19))) return 2;
                locked = false;
                return 0;
            case 0x20: case 0x21: case 0x23: // set, remove (logout), change password
                // While locked, setting, removing or changing the password is refused.
                if (locked) return 3;
                // A change carries the new password at 3..18 and the current one at 19..34.
                if (req[1] == 0x23 && (password == null || !Arrays.equals(password, Arrays.copyOfRange(req, 19, 35)))) return 2;
                password = req[1] == 0x21 ? null : Arrays.copyOfRange(req, 3, 19);
                return 0;
            default: return 1;
        }
    }

    /**
     * Big-endian: bytes 00 00 01 02 give 258.
     */
    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }
}
