/*
 * Drives a USB HID security dongle through native calls in CyviLin. Each command builds an output
 * report with byte 0 set to 0, the command ID in byte 1, a flag in byte 2 and the payload from
 * byte 3, then reads the input report back. In the reply, byte 1 is a status, byte 3 a running
 * message count and the data starts at byte 4. exchangeRaw does the I/O and checks that the
 * message count goes up by one on each reply. exchangeEncrypted opens a session on first use by
 * trading random 16-byte keys with the device, then passes the payload through the resulting
 * KeyCipher on the way out and on the way back. An I/O failure or a count that is out of order
 * clears the session flag, so the next encrypted call starts a new key exchange.
 */
package app.pelretec;

import app.cyvilin.CyviLin;
import app.cyvilin.HidpCaps;
import com.excelsior.xFunction.Argument;
import com.excelsior.xFunction.Pointer;
import com.excelsior.xFunction.xFunctionException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class Dongle {

    // Security Mode Flags

    /** Device is not secured */
    public static final int MODE_IDLE = 0x00;
    /** User mode is active */
    public static final int MODE_ACTIVE = 0x01;
    /** User mode is locked */
    public static final int MODE_LOCKED = 0x02;

    // Error Codes

    /** No Key */
    public static final int ERR_NO_KEY = 0x10;
    /** No message digest algorithm available */
    public static final int ERR_NO_MD5 = 0x11;

    // Value Sizes

    /** Value is of type <code>byte</code> */
    public static final int SIZE_BYTE = 1;
    /** Value is of type <code>int</code> */
    public static final int SIZE_INT = 2;
    /** Value is of type <code>String</code> */
    public static final int SIZE_STRING = 3;

    // Value Kinds

    /** Value is a plain value */
    public static final int KIND_PLAIN = 0;
    /** Value is a long value */
    public static final int KIND_LONG = 0x01;
    /** Value is a short value */
    public static final int KIND_SHORT = 0x02;
    /** Value is a char value */
    public static final int KIND_CHAR = 0x03;

    // Log Levels

    /** LogFile is off */
    public static final int LEVEL_OFF = 0x00;
    /** LogFile contains Errors only */
    public static final int LEVEL_ERROR = 0x01;
    /** LogFile contains all messages */
    public static final int LEVEL_DEBUG = 0x02;

    // Session States

    /** State that indicates the session to be closed */
    public static final int STATE_CLOSED = 0x00;
    /** State that indicates the session to be open */
    public static final int STATE_OPEN = 0x01;

    // Module Numbers

    /** Module 1 */
    public static final int SLOT_1 = 0x01;
    /** Module 2 */
    public static final int SLOT_2 = 0x02;
    /** Module 3 */
    public static final int SLOT_3 = 0x03;

    // COMMANDS
    // Command IDs for communicating with dongle
    public static final int CMD_WRITE_LICENSE = 0x10;
    /**
     * Command IDs are grouped by high nibble: 0x1x license and modules, 0x2x passwords, 0x3x
     * serial and product data, 0x4x log and device control, 0x5x cycles, 0x6x counters. Login
     * (0x01), security status (0x02) and key exchange (0x03) are written as literals in their
     * methods.
     */
    public static final int CMD_GET_MODULE = 0x11;
    public static final int CMD_SET_MODULE = 0x12;

    public static final int CMD_SET_PASSWORD = 0x20;
    public static final int CMD_LOGOUT = 0x21;
    public static final int CMD_SET_MASTER_PASSWORD = 0x22;
    public static final int CMD_CHANGE_PASSWORD = 0x23;
    public static final int CMD_SET_USER_PASSWORD = 0x24;
    public static final int CMD_CLEAR_SERIAL = 0x25;

    public static final int CMD_UPDATE_COUNTER = 0x30;
    public static final int CMD_GET_VERSION = 0x31;
    public static final int CMD_SET_SERIAL = 0x32;
    public static final int CMD_READ_SERIAL = 0x33;
    public static final int CMD_READ_KEY_DATA = 0x34;
    public static final int CMD_GET_FLAGS = 0x35;
    public static final int CMD_SET_PRODUCT = 0x36;
    public static final int CMD_GET_PRODUCT = 0x37;

    public static final int CMD_SELECT_SERIAL = 0x40;
    public static final int CMD_SET_LOG_LEVEL = 0x41;
    public static final int CMD_GET_LOG_LEVEL = 0x42;
    public static final int CMD_CLEAR_LOG = 0x43;
    public static final int CMD_RESET_DEVICE = 0x44;
    public static final int CMD_READ_STATUS = 0x45;
    public static final int CMD_CLEAR_CYCLES = 0x46;

    public static final int CMD_SET_CYCLES = 0x50;
    public static final int CMD_SET_CYCLE_LIMIT = 0x51;

    public static final int CMD_READ_COUNTER_A = 0x60;
    public static final int CMD_READ_COUNTER_B = 0x61;
    public static final int CMD_READ_COUNTER_C = 0x62;

    // **********************************************************************************
    // Attributes
    // **********************************************************************************

    private int handle = -1;

    /**
     * Supplies InputReportByteLength and OutputReportByteLength, which size every send and receive
     * buffer; all payload offsets below must fit inside these lengths.
     */
    private HidpCaps hidpCaps;
    /**
     * Passed to CyviLin.createFile as a short pointer each time open() runs, so the same device
     * can be reopened after close().
     */
    private short[] deviceName;

    /**
     * False until startSession completes; cleared by resetSession, close(), any read or write
     * failure and a message count out of order, so that the next encrypted exchange runs a new key
     * exchange.
     */
    private boolean sessionOpen = false;
    private KeyCipher cipher = null;

    /**
     * Starts at -1 and is set only by setSerialNumber and readSerialNumber from the serial digits
     * the device returns.
     */
    private int serialNumber = -1;

    /**
     * Last message count seen from the device, kept as a signed byte; exchangeRaw requires each
     * reply to carry this value plus one modulo 256.
     */
    private byte messageCount = 0;

    /**
     * The handle must already be open, because the constructor reads a report from it straight
     * away to seed the message counter.
     */
    protected Dongle(int handle, HidpCaps hidpCaps, short[] deviceName) throws HidException {
        this.handle = handle;
        this.hidpCaps = hidpCaps;
        this.deviceName = deviceName;

        this.initMessageCounter();
    }

    /**
     * Reads one full input report and takes byte 3 as the current count, so the first exchange
     * expects the value after it. Any read failure becomes a HidException with code 0x30.
     */
    private void initMessageCounter() throws HidException {
        try {
            char[] bufferReceiveChar = new char[this.hidpCaps.InputReportByteLength];

            CyviLin.readFile(this.handle, bufferReceiveChar, bufferReceiveChar.length);

            this.messageCount = (byte) bufferReceiveChar[3];

        } catch (HidException ex) {
            throw new HidException(0x30, "could not initialize message counter");
        }
    }

    protected byte[] hashText(String text) throws HidException {
        byte[] toCode = new byte[text.length()];

        for (int i = 0; i < text.length(); i++) {
            toCode[i] = (byte) text.charAt(i);
        }

        return md5(toCode);
    }

    // Generates hash
    /**
     * Calculates the md5 hash value for a given <code>byte[]</code>.
     * 
     * @param text
     *            text to be hashed
     * @return Hash value of <code>text</code>.
     * @throws HidException
     */
    protected byte[] md5(byte[] text) throws HidException {
        // MD5 always produces 16 bytes, which matches the 16-byte fields that the command methods
        // copy with System.arraycopy.
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(text);

        } catch (NoSuchAlgorithmException nsae) {
            throw new HidException(Dongle.ERR_NO_MD5, "no md5 algorithm available");
        }
    }

    // Converts serial number to bytes in the right format
    protected byte[] serialToBytes(int serialNum) throws HidException {
        // Only serial numbers that fit in seven decimal digits (0 to 9999999) are accepted;
        // anything else fails with code 0x20 before any I/O.
        if (serialNum > 9999999 || serialNum < 0) {
            throw new HidException(0x20, "illegal serial number");
        }

        String serialTmp = Integer.toString(this.serialNumber);
        String template = "0000000";
        // Left-pads the digits with zeros to seven characters, e.g. 4711 becomes "0004711", and
        // that string is hashed to the 16 bytes sent in serial fields.
        String result = template.substring(0, 7 - serialTmp.length()).concat(serialTmp);

        return hashText(result);
    }

    /**
     * Only clears the flag; the old cipher stays referenced until startSession replaces it.
     */
    public void resetSession() {
        this.sessionOpen = false;
    }

    /** Starts a session */
    private void startSession() throws HidException, DeviceException {
        // SecureRandom supplies the 16 random bytes of the PC half of the key. The device's
        // 16-byte reply from exchangeKeys is the other half, and KeyCipher receives both.
        Random rand = new SecureRandom();

        byte[] myKey = new byte[16]; // store key in byte array
        rand.nextBytes(myKey); // generates 128 bit key
        byte[] keyKey = exchangeKeys(myKey); // exchanges key with dongle

        this.cipher = new KeyCipher(myKey, keyKey); // creates cipherobject

        this.sessionOpen = true;
    }

    /**
     * Sends a message to the dongle, receives answer. Message and answer are encrypted.
     * 
     * @param bufferSend
     *            message to be sent
     * @param bufferReceive
     *            object in which the answer is stored
     * @throws HidException
     * @throws DeviceException
     */
    private void exchangeEncrypted(byte[] bufferSend, byte[] bufferReceive) throws HidException,
            DeviceException {
        // Opens a session lazily, so the first encrypted command on a new or reset connection
        // costs an extra unencrypted key-exchange round trip.
        if (!this.sessionOpen) {
            this.startSession();
        }

        // Byte 2 = 0x80 marks the report as encrypted. Bytes 0 to 2 stay in clear so the device
        // can read the command and flag.
        bufferSend[2] = (byte) 0x80; // sets encryption flag

        // Only bytes 3 to the end are transformed. The cipher's output must be at least that long,
        // since it is copied back over the same range.
        byte[] tmp = new byte[bufferSend.length - 3]; // creates byte[] without
        // the first 3 bytes
        System.arraycopy(bufferSend, 3, tmp, 0, bufferSend.length - 3);

        System.arraycopy(this.cipher.transform(tmp), 0, bufferSend, 3,
                bufferSend.length - 3); // encrypt it

        this.exchangeRaw(bufferSend, bufferReceive); // exchangeRaw sends the
        // data

        tmp = new byte[bufferReceive.length - 4];
        // The reply's clear header is four bytes because byte 3 holds the message count that
        // exchangeRaw has already checked; decryption starts at byte 4.
        System.arraycopy(bufferReceive, 4, tmp, 0, bufferReceive.length - 4);

        System.arraycopy(this.cipher.transform(tmp), 0, bufferReceive, 4,
                bufferReceive.length - 4); // and decrypt it
    }

    /**
     * Sends a message to the dongle, receives answer. Message and answer are not encrypted.
     * 
     * @param bufferSend
     *            message to be sent
     * @param bufferReceive
     *            object in which the answer is stored
     * @throws HidException
     */
    private void exchangeRaw(byte[] bufferSend, byte[] bufferReceive) throws HidException {

        // -1 means no handle, either before open() or after close(). No bytes are sent in that
        // case.
        if (this.handle == -1) {
            throw new HidException(Dongle.ERR_NO_KEY,
                    "download key wasn't opened; call open() first");
        }

        // Each byte is widened to a char in 0 to 255 by masking, so that negative bytes such as
        // (byte) 0x80 go out as 0x80 and not as a sign-extended value.
        char[] bufferSendChar = new char[bufferSend.length];

        for (int i = 0; i < bufferSend.length; i++) {
            bufferSendChar[i] = (char) (bufferSend[i] & 0x000000FF);
        }

        try {

            CyviLin.writeFile(this.handle, bufferSendChar, bufferSendChar.length);
            CyviLin.flushQueue(this.handle);

        } catch (HidException hidEx) {
            // A failed write leaves the device's state unknown, so the session and count are
            // dropped. This forces a new key exchange, and the next reply is checked against a
            // count of 0.
            this.sessionOpen = false;
            this.messageCount = 0;
            throw hidEx;
        }

        char[] bufferReceiveChar = new char[bufferReceive.length];

        // Polls at most 1001 times, about 10 ms apart, until a reply whose status byte is not 0x01
        // and whose count byte differs from the stored count arrives. When loopCount reaches 0 the
        // last report read is used anyway.
        int loopCount = 1000;
        boolean cont = true;

        do {
            try {

                CyviLin.readFile(this.handle, bufferReceiveChar, bufferReceiveChar.length);

            } catch (HidException hidEx) {
                this.sessionOpen = false;
                this.messageCount = 0;
                throw hidEx;
            }

            // Both sides are compared as signed bytes, matching the signed messageCount field.
            if (bufferReceiveChar[1] != 0x01 && (byte) bufferReceiveChar[3] != this.messageCount) {
                cont = false;
            } else {
                cont = (loopCount > 0);
            }

            try {
                // An interrupt only shortens the wait; the interrupt status is not restored.
                Thread.sleep(10);
            } catch (InterruptedException ie) {
            }

            loopCount--;

        } while (cont);

        // Narrows each char back to a byte; the HID data is 8 bits, so no information is lost.
        for (int i = 0; i < bufferReceive.length; i++) {
            bufferReceive[i] = (byte) bufferReceiveChar[i];
        }

        // Both sides are masked so the count wraps. With a stored count of 0x7F (127) the reply
        // must carry 0x80, which reads as -128 as a byte but masks to 128. With 0xFF the reply
        // must carry 0x00.
        if ((bufferReceive[3] & 0x000000FF) != ((this.messageCount + 1) & 0x000000FF)) {
            this.sessionOpen = false;
            // The device's count is adopted even on a mismatch, so the next exchange expects that
            // value plus one. The session is still dropped so that new keys are traded.
            this.messageCount = bufferReceive[3];
            throw new HidException(0x30, "Message Count out of Order!");
        }

        this.messageCount = bufferReceive[3];
    }

    /**
     * Checks whether response from dongle is an error
     * 
     * @param response
     *            answer from dongle
     * @throws DeviceException
     */
    private void checkResponse(byte[] response) throws DeviceException {
        // Status 0 is success. Status 0x02 carries a detail code in byte 2; any other non-zero
        // status is reported with detail 0.
        if (response[1] != 0x00) {
            if (response[1] == 0x02) {
                throw new DeviceException(response[1] & 0x000000FF, response[2] & 0x000000FF);
            }
            throw new DeviceException(response[1] & 0x000000FF, 0);
        }
    }

    // Converts 4 bytes to int
    private int readInt(byte[] data, int offset) {
        // Big-endian, the inverse of writeInt: bytes 12 34 56 78 at offset give 0x12345678.
        int result = 0;

        result |= ((data[offset + 3] & 0x000000FF) << 0);
        result |= ((data[offset + 2] & 0x000000FF) << 8);
        result |= ((data[offset + 1] & 0x000000FF) << 16);
        result |= ((data[offset + 0] & 0x000000FF) << 24);

        return result;
    }

    // Writes int into byte array
    private void writeInt(byte[] data, int offset, int value) {
        // Stores the value big-endian, most significant byte first: 0x12345678 becomes 12 34 56 78
        // at offset to offset+3.
        data[offset + 3] = (byte) ((value & 0x000000FF) >> 0);
        data[offset + 2] = (byte) ((value & 0x0000FF00) >> 8);
        data[offset + 1] = (byte) ((value & 0x00FF0000) >> 16);
        data[offset + 0] = (byte) ((value & 0xFF000000) >> 24);
    }

    // Writes long in byte array
    private void writeLong(byte[] data, int offset, long value) {
        // Writes only the low 32 bits, big-endian, into four bytes, e.g. 0x1_00000005L is sent as
        // 00 00 00 05.
        data[offset + 3] = (byte) ((value & 0x00000000000000FFL) >> 0);
        data[offset + 2] = (byte) ((value & 0x000000000000FF00L) >> 8);
        data[offset + 1] = (byte) ((value & 0x0000000000FF0000L) >> 16);
        data[offset + 0] = (byte) ((value & 0x00000000FF000000L) >> 24);
    }

    /**
     * Returns the serialnumber of the dongle stored in the object.
     */
    public int getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Initializes dongle for further communication. opens defined port and starts communication
     * with the dongle.
     */
    public void open() throws HidException {
        // Clears the session so that the first encrypted command after reopening runs a new key
        // exchange; the message count is left as it was.
        this.resetSession();

        try {

            // xFunction wraps the device name as a native short pointer; a failure in that library
            // is rethrown as a HidException with code 0x01.
            Pointer pFileName = (Pointer) Argument.create("short*", this.deviceName);
            this.handle = CyviLin.createFile(pFileName);

        } catch (xFunctionException xfe) {
            throw new HidException(0x01, "xFunctionException: " + xfe.getMessage());
        }
    }

    /** Clears the dongle variables and closes the dongle connection/port. */
    public void close() throws HidException {
        // The handle is closed before the fields are reset; -1 afterwards makes exchangeRaw refuse
        // to send until open() runs again.
        CyviLin.closeHandle(this.handle);

        this.handle = -1;
        this.sessionOpen = false;
    }

    /**
     * Sends the pc key to the dongle unencrypted and returns the 16 byte key the dongle answers
     * with.
     * 
     * @param pcKey
     *            key generated by pc in startSession()
     * @throws HidException
     * @throws DeviceException
     */
    public byte[] exchangeKeys(byte[] pcKey) throws HidException, DeviceException {
        // Goes through exchangeRaw, never exchangeEncrypted, because this call is what creates the
        // cipher; it is public and can be called outside startSession.
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) 0x03;

        // The 16-byte PC key sits at bytes 3 to 18; pcKey must hold at least 16 bytes or arraycopy
        // throws.
        System.arraycopy(pcKey, 0, bufferSend, 3, 16);

        this.exchangeRaw(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);

        byte[] sessionKey = new byte[16];
        // The device key is read from bytes 4 to 19, after the four-byte reply header.
        System.arraycopy(bufferReceive, 4, sessionKey, 0, 16);

        return sessionKey;
    }

    /**
     * Layout: mode at byte 3, MD5 of the password at 4 to 19, serial hash at 20 to 35. The whole
     * frame is encrypted, and the result is reply byte 4 as 0 to 255.
     */
    public int login(int securityMode, String password, int serialNumber) throws HidException,
            DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) 0x01;
        bufferSend[3] = (byte) securityMode;

        // Both hashes are computed before any I/O, so an illegal serial number fails here without
        // touching the device.
        System.arraycopy(hashText(password), 0, bufferSend, 4, 16);
        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 20, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);

        return bufferReceive[4] & 0x000000FF;
    }

    /**
     * Returns reply byte 4 as an unsigned value; the MODE_ constants above list 0x00, 0x01 and
     * 0x02.
     */
    public int getSecurityStatus() throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) 0x02;

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);

        return bufferReceive[4] & 0x000000FF;
    }

    /**
     * Serial hash at bytes 3 to 18 and the first 16 license bytes at 19 to 34; a shorter license
     * array makes arraycopy throw before anything is sent.
     */
    public void writeLicense(int serialNumber, byte[] license) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_WRITE_LICENSE;

        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);
        System.arraycopy(license, 0, bufferSend, 19, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * The module ID goes in byte 3 and the submodule mask as a big-endian int at bytes 4 to 7.
     * When crypted is false the report goes out in clear with no session.
     */
    public int getModuleMask(int modulID, int submodulMask, boolean crypted) throws HidException,
            DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_GET_MODULE;
        bufferSend[3] = (byte) modulID;

        this.writeInt(bufferSend, 4, submodulMask);

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        int response = 0;
        // Rebuilds a big-endian int from reply bytes 4 to 7, the same order readInt uses; each
        // byte is shifted and masked so sign extension does not leak into the higher bytes.
        response |= (((bufferReceive[4] << 24) & 0xff000000)
                | ((bufferReceive[5] << 16) & 0x00ff0000) | ((bufferReceive[6] << 8) & 0x0000ff00) | (bufferReceive[7] & 0x000000ff));
        return response;
    }

    public void setModule(int serialNumber, int modulID) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_MODULE;

        // Serial hash at bytes 3 to 18, then the module ID truncated to one byte at 19.
        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);

        bufferSend[19] = (byte) modulID;

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * Sends only the MD5 of the new password at bytes 3 to 18; the plain text never leaves the
     * host.
     */
    public void setPassword(String password) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_PASSWORD;

        System.arraycopy(hashText(password), 0, bufferSend, 3, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * Carries no payload; the device's status byte alone tells success.
     */
    public void logout() throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_LOGOUT;

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * Same frame as setPassword with a different command ID: password hash at bytes 3 to 18.
     */
    public void setMasterPassword(String password) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_MASTER_PASSWORD;

        System.arraycopy(hashText(password), 0, bufferSend, 3, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * The new password's hash goes first (bytes 3 to 18) and the old one second (19 to 34).
     */
    public void changePassword(String oldPassword, String newPassword) throws HidException,
            DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_CHANGE_PASSWORD;

        System.arraycopy(hashText(newPassword), 0, bufferSend, 3, 16);
        System.arraycopy(hashText(oldPassword), 0, bufferSend, 19, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * Same frame as setPassword, sent with CMD_SET_USER_PASSWORD.
     */
    public void setUserPassword(String password) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_USER_PASSWORD;

        System.arraycopy(hashText(password), 0, bufferSend, 3, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * Sends CMD_CLEAR_SERIAL with the serial hash at bytes 3 to 18; an out-of-range serial fails
     * in serialToBytes first.
     */
    public void deactivateSerial(int serialNumber) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_CLEAR_SERIAL;

        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * The counter goes to bytes 19 to 22 as its low 32 bits. The reply's bytes 4 to 7 are returned
     * as a big-endian int.
     */
    public int updateCounter(int serialNumber, long counter) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_UPDATE_COUNTER;

        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);

        this.writeLong(bufferSend, 19, counter);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);

        return this.readInt(bufferReceive, 4);
    }

    /**
     * Returns reply bytes 4 to 7 as a big-endian int; in clear mode no session is opened.
     */
    public int getVersion(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_GET_VERSION;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        return readInt(bufferReceive, 4);
    }

    public int setSerialNumber(int oldSerialNumber, int newSerialNumber) throws HidException,
            DeviceException {
        // Checked here as well because the new number goes out as plain digits, not through
        // serialToBytes.
        if (newSerialNumber < 0 || newSerialNumber > 9999999) {
            throw new HidException(0x20, "illegal serial number");
        }

        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_SERIAL;

        System.arraycopy(serialToBytes(this.serialNumber), 0, bufferSend, 3, 16);

        String serialTmp = Integer.toString(newSerialNumber);
        String template = "0000000";
        // Pads to seven digits and writes each digit as an ASCII byte at bytes 19 to 25, e.g. 42
        // is sent as the characters "0000042".
        String serial = template.substring(0, 7 - serialTmp.length()).concat(serialTmp);

        for (int i = 0; i < 7; i++) {
            bufferSend[i + 19] = (byte) serial.charAt(i);
        }

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);

        // The device replies with seven ASCII digits at bytes 4 to 10. The parsed value replaces
        // the cached serial number, so getSerialNumber returns what the device confirmed.
        char[] serialChar = new char[] { (char) bufferReceive[4], (char) bufferReceive[5],
                (char) bufferReceive[6], (char) bufferReceive[7], (char) bufferReceive[8],
                (char) bufferReceive[9], (char) bufferReceive[10] };

        String serialString = new String(serialChar);

        try {
            this.serialNumber = Integer.parseInt(serialString);
        } catch (NumberFormatException nfe) {
            throw new HidException(0x20, "illegal serial number");
        }
        return this.serialNumber;
    }

    /**
     * Reads the serial as seven ASCII digits from reply bytes 4 to 10 and caches it; a non-digit
     * byte raises code 0x20 with the received text in the message.
     */
    public int readSerialNumber(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_READ_SERIAL;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        char[] serialChar = new char[] { (char) bufferReceive[4], (char) bufferReceive[5],
                (char) bufferReceive[6], (char) bufferReceive[7], (char) bufferReceive[8],
                (char) bufferReceive[9], (char) bufferReceive[10] };

        String serialString = new String(serialChar);

        try {
            this.serialNumber = Integer.parseInt(serialString);
        } catch (NumberFormatException nfe) {
            throw new HidException(0x20, "illegal serial number: " + serialString);
        }
        return this.serialNumber;
    }

    /**
     * Copies 24 bytes starting at reply byte 4, so the input report must be at least 28 bytes
     * long.
     */
    public byte[] readKeyData(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_READ_KEY_DATA;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        byte[] result = new byte[24];
        System.arraycopy(bufferReceive, 4, result, 0, 24);

        return result;
    }

    /**
     * Returns reply byte 4 as a signed byte; values above 0x7F come back negative, so callers
     * should mask with 0xFF.
     */
    public byte getFlags(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_GET_FLAGS;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        return bufferReceive[4];
    }

    /**
     * Serial hash at bytes 3 to 18 and the product type at byte 19; returns reply byte 4 as 0 to
     * 255.
     */
    public int setProductType(int serialNumber, byte productType) throws HidException,
            DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_PRODUCT;

        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);

        bufferSend[19] = productType;

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);

        return bufferReceive[4] & 0x000000FF;
    }

    /**
     * Encrypted only; returns reply byte 4 as an unsigned value.
     */
    public int getProductType() throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_GET_PRODUCT;

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);

        return bufferReceive[4] & 0x000000FF;
    }

    /**
     * Sends the serial hash at bytes 3 to 18 and only checks the status.
     */
    public void selectSerial(int serialNumber) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SELECT_SERIAL;

        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * Only the low byte of logLevel is sent, at byte 19; the LEVEL_ constants fit. Returns reply
     * byte 4 unsigned.
     */
    public int setLogLevel(int serialNumber, int logLevel) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_LOG_LEVEL;

        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);

        bufferSend[19] = (byte) logLevel;

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);

        return bufferReceive[4] & 0x000000FF;
    }

    /**
     * Returns reply byte 4 as 0 to 255, read with or without encryption.
     */
    public int getLogLevel(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_GET_LOG_LEVEL;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        return bufferReceive[4] & 0x000000FF;
    }

    /**
     * Serial hash at bytes 3 to 18; the reply carries only a status.
     */
    public void clearLog(int serialNumber) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_CLEAR_LOG;

        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * Same frame as clearLog, with CMD_RESET_DEVICE.
     */
    public void resetDevice(int serialNumber) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_RESET_DEVICE;

        System.arraycopy(serialToBytes(serialNumber), 0, bufferSend, 3, 16);

        this.exchangeEncrypted(bufferSend, bufferReceive);

        this.checkResponse(bufferReceive);
    }

    /**
     * Returns reply bytes 4 and 5 unchanged, as signed bytes.
     */
    public byte[] readStatus(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_READ_STATUS;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        byte[] result = new byte[2];
        result[0] = bufferReceive[4];
        result[1] = bufferReceive[5];

        return result;
    }

    /**
     * Only the low 8 bits of cycles reach byte 3, e.g. 300 is sent as 0x2C.
     */
    public void setRunCycles(int cycles, boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_CYCLES;

        bufferSend[3] = (byte) cycles;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }
    }

    /**
     * Same one-byte truncation as setRunCycles, sent with CMD_SET_CYCLE_LIMIT.
     */
    public void setCycleLimit(int cycles, boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_SET_CYCLE_LIMIT;

        bufferSend[3] = (byte) cycles;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }
    }

    /**
     * Sends CMD_CLEAR_CYCLES with no payload; only the status is checked.
     */
    public void clearCycles(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_CLEAR_CYCLES;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }
    }

    /**
     * Returns reply byte 4 as a signed byte; mask with 0xFF for 0 to 255.
     */
    public byte readCounterA(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_READ_COUNTER_A;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        return bufferReceive[4];
    }

    /**
     * Same as readCounterA with CMD_READ_COUNTER_B.
     */
    public byte readCounterB(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_READ_COUNTER_B;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        return bufferReceive[4];
    }

    /**
     * Same as readCounterA with CMD_READ_COUNTER_C.
     */
    public byte readCounterC(boolean crypted) throws HidException, DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        bufferSend[0] = (byte) 0x00;
        bufferSend[1] = (byte) CMD_READ_COUNTER_C;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
            this.checkResponse(bufferReceive);
        }

        return bufferReceive[4];
    }

    /**
     * commandData supplies the report from byte 0 on, command ID in byte 1 included; an array
     * longer than the output report throws ArrayIndexOutOfBoundsException.
     */
    public int sendCommand(byte[] commandData, boolean crypted) throws HidException,
            DeviceException {
        byte[] bufferSend = new byte[this.hidpCaps.OutputReportByteLength];
        byte[] bufferReceive = new byte[this.hidpCaps.InputReportByteLength];

        for (int i = 0; i < commandData.length; i++) {
            bufferSend[i] = commandData[i];
        }

        // Any flag from the caller is cleared; on the encrypted path exchangeEncrypted then sets
        // 0x80 itself.
        bufferSend[2] = (byte) 0;

        if (crypted) {
            this.exchangeEncrypted(bufferSend, bufferReceive);
        } else {
            this.exchangeRaw(bufferSend, bufferReceive);
        }

        // Unlike the other methods, the status check runs once after either path. The result is
        // reply byte 4, read as 0 to 255.
        this.checkResponse(bufferReceive);

        return bufferReceive[4] & 0x000000FF;
    }
}
