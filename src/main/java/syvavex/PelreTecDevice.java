package syvavex;

import app.filelock.AppLock;
import app.filelock.LockException;
import app.pelretec.DeviceException;
import app.pelretec.DownloadKeyFactory;
import app.pelretec.Dongle;
import app.pelretec.HidException;
import app.pelretec.KeyCipher;
import codec.ByteUtil;

import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Wraps one HID key found by serial number. Each device access holds a per-serial file lock so
 * that other processes do not talk to the same key at the same time.
 */
public class PelreTecDevice
{

    /**
     * Indexed by product type; out-of-range types fall back to index 0.
     */
    private final static String[] modelNames = new String[] { "Downloadkey II", "TIS-Compact II", "TIS-Compact II AETR", "Inspection Key", "TIS-Compact III",
                                                              "Valnovia", "Valnovia AETR", "Valnovia Russia" };
    private Dongle hidDevice;
    private boolean stateBit0 = true;
    private boolean stateBit1 = true;
    private String serialNumber = "";
    private AppLock fileLocker = new AppLock();
    private FileLock fileLock;

    public PelreTecDevice(String serialNumber) throws HidException, DeviceException, IOException
    {
        // The key is opened and its state is read before the serial is stored, so acquireLock is
        // not used during construction.
        hidDevice = DownloadKeyFactory.findKey(serialNumber);
        hidDevice.open();
        refreshState();
        this.serialNumber = serialNumber;
    }

    /**
     * Überprüft ob der Schlüssel eine Lizenz enthält
     * 
     * @param modulId
     *            Lizenz-Modul-ID
     * @param subModulMask
     *            Bitmaske des Untermoduls
     */
    public synchronized boolean hasLicense(int modulId, int subModulMask)
    {
        boolean ret = false;
        try {
            acquireLock();
            // True only if every bit of subModulMask is licensed; any failure yields false.
            ret = (hidDevice.getModuleMask(modulId, subModulMask, true) == subModulMask);
        } catch (HidException | DeviceException | PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
        return ret;
    }

    /**
     * Liest eine Lizenz aus dem Schlüssel
     * 
     * @param modulID
     *            Lizenz-Modul-ID
     * @param submodulMask
     *            Bitmaske des Untermoduls
     * @return Bitmaske der Lizenz
     */
    public synchronized int getLicense(int modulID, int submodulMask) throws PelreTecException
    {
        int ret = 0;
        try {
            acquireLock();
            ret = hidDevice.getModuleMask(modulID, submodulMask, true);
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not get License", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
        return ret;
    }

    /**
     * Schreibt eine Lizenz in den Schlüssel
     * 
     * @param modulId
     *            Lizenz-Modul-ID
     * @param subModulMask
     *            Bitmaske des Untermoduls
     */
    public synchronized void writeLicense(int modulId, int subModulMask)
    {
        int serial = hidDevice.getSerialNumber();
        // The 16-byte record holds the module id, the mask big-endian in bytes 1 to 4, four zero
        // bytes and seven 0xff bytes. For example, a mask of 0x00010203 gives bytes 1 to 4 as 00
        // 01 02 03.
        byte[] license = new byte[16];
        // Only the low 8 bits of modulId are kept.
        license[0] = (byte) modulId;
        license[1] = (byte) ((subModulMask >> 24) & 0xff);
        license[2] = (byte) ((subModulMask >> 16) & 0xff);
        license[3] = (byte) ((subModulMask >> 8) & 0xff);
        license[4] = (byte) (subModulMask & 0xff);
        license[5] = 0;
        license[6] = 0;
        license[7] = 0;
        license[8] = 0;
        license[9] = (byte) 0xff;
        license[10] = (byte) 0xff;
        license[11] = (byte) 0xff;
        license[12] = (byte) 0xff;
        license[13] = (byte) 0xff;
        license[14] = (byte) 0xff;
        license[15] = (byte) 0xff;

        try {
            acquireLock();
            // The write is enclosed by a level-1 login and a level-2 login. Errors are only
            // printed, so a failed write is not reported to the caller.
            hidDevice.login(1, "LOGIN_PLACEHOLDER", serial);
            hidDevice.writeLicense(serial, license);
            hidDevice.login(2, "", serial);
        } catch (HidException | DeviceException | PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * Liest die Seriennummer aus dem Schlüssel
     * 
     * @return int Seriennummer
     */
    public synchronized int getDeviceId()
    {
        return hidDevice.getSerialNumber();
    }

    /**
     * Liest die Seriennummer aus dem Schlüssel
     * 
     * @return String Seriennummer
     */
    public synchronized String getSerialString()
    {
        return Integer.toString(hidDevice.getSerialNumber());
    }

    /**
     * Liest die Firmware Version aus dem Schlüssel
     * 
     * @return String Firmware Version
     */
    public synchronized String getFwVersion()
    {
        String str = "";

        try {
            byte[] fwData = getFwData();
            StringBuilder sb = new StringBuilder();
            // The first byte selects the prefix; other values get no prefix.
            if (fwData[0] == (byte) 0x99) {
                sb.append("D-");
            } else if (fwData[0] == 0x07) {
                sb.append("RU-");
            }
            // Each byte is printed as high nibble then low nibble, with the high nibble omitted
            // when it is zero. For example, 0x12 becomes "12" and 0x05 becomes "5".
            if (((fwData[1] & 0xff) >> 4) > 0)
                sb.append((fwData[1] & 0xff) >> 4);
            sb.append(fwData[1] & 0xf);
            sb.append(".");
            if (((fwData[2] & 0xff) >> 4) != 0)
                sb.append((fwData[2] & 0xff) >> 4);
            sb.append(fwData[2] & 0xf);
            sb.append(".");
            if (((fwData[3] & 0xff) >> 4) != 0)
                sb.append((fwData[3] & 0xff) >> 4);
            sb.append(fwData[3] & 0xf);
            str = sb.toString();
        } catch (PelreTecException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Liest die Firmware Version aus dem Schlüssel
     * 
     * @return byte[] Firmware Versionsdaten
     */
    public synchronized byte[] getFwData() throws PelreTecException
    {
        byte[] ret = null;
        try {
            acquireLock();
            ret = hidDevice.readKeyData(false);
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not get FW Version", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
        return ret;
    }

    /**
     * Read the HW version of the key.
     * 
     * @return byte Harward Version
     */
    public synchronized byte getHwVersion() throws PelreTecException
    {
        // -1 is returned when a PelreTecException is caught and only printed.
        byte ret = (byte) (-1);
        try {
            acquireLock();
            ret = hidDevice.getFlags(true);
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not get HW Version", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
        return ret;
    }

    /**
     * Liest die Hardware Version aus dem Schlüssel
     * 
     * @return String Hardware Version
     */
    public synchronized String getHwVersionString() throws PelreTecException
    {
        return Integer.toString(this.getHwVersion());
    }

    /**
     * Liefert den Produkt Typen des Key Modells
     * 
     * @return int Produkttyp
     */
    public synchronized int getProductType() throws PelreTecException
    {
        int ret = -1;
        try {
            acquireLock();
            ret = hidDevice.getProductType();
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not get Product Type", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
        return ret;
    }

    /**
     * Liefert den Produktnamen zu dem im Key abgespeicherten Produkttypen
     * 
     * @return String Produktname
     */
    public String getProductName()
    {
        int type = 0;
        try {
            type = this.getProductType();
        } catch (PelreTecException e) {
            e.printStackTrace();
        }
        // A failed or unknown product type yields the first model name.
        if (type < 0 || type >= modelNames.length) {
            type = 0;
        }
        return modelNames[type];
    }

    /**
     * Start the LED test on the key. The LEDs of the Key will run x cycles
     * 
     * @param cycles
     *            The number of cycles the LEDs will run
     */
    public synchronized void setLedTest(int cycles) throws PelreTecException
    {
        try {
            acquireLock();
            hidDevice.setRunCycles(cycles, true);
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not Set LED Test state", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    // Password actions
    /**
     * Set Master Password in Key
     * 
     * @param password
     *            New Master Password
     * @throws PelreTecException
     */
    public synchronized void setPassword(String password) throws PelreTecException
    {
        try {
            acquireLock();
            // The cached state bits are refreshed both before and after each password operation,
            // so isStateBit0 and isStateBit1 reflect the key after the change.
            refreshState();
            hidDevice.setMasterPassword(password);
            refreshState();
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not Set LED Test state", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * Activate Password in Key
     * 
     * @param password
     *            New Password
     * @throws PelreTecException
     *             Thrown if something fails with the communication to the key.
     */
    public synchronized void activatePassword(String password) throws PelreTecException
    {
        try {
            acquireLock();
            refreshState();
            hidDevice.setPassword(password);
            refreshState();
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not activate password", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * Deactivate Password in Key
     * 
     * @throws PelreTecException
     *             Thrown if something fails with the communication to the key.
     */
    public synchronized void deactivatePassword() throws PelreTecException
    {
        try {
            acquireLock();
            refreshState();
            hidDevice.logout();
            refreshState();
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not deaktivate password", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * Change password in Key
     * 
     * @param oldPassword
     *            Old password in the key
     * @param newPassword
     *            New password set into the key
     * @throws PelreTecException
     *             Thrown if something fails with the communication to the key.
     */
    public synchronized void changePassword(String oldPassword, String newPassword) throws PelreTecException
    {
        try {
            acquireLock();
            refreshState();
            hidDevice.changePassword(oldPassword, newPassword);
            refreshState();
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not change password", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * Unlock key with password
     * 
     * @param password
     *            Password which is in the key
     * @throws PelreTecException
     *             Thrown if something fails with the communication to the key.
     */
    public synchronized void unlockKey(String password) throws PelreTecException
    {
        try {
            acquireLock();
            refreshState();
            hidDevice.setUserPassword(password);
            refreshState();
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not unlock key", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    // Offline counter actions
    /**
     * Read offline counter B out of the key an increment the value afterwards
     * 
     * @return Readed value for Offline counter B
     * @throws PelreTecException
     *             Thrown if something fails with the communication to the key.
     */
    public synchronized int incrementOfflineCounter() throws PelreTecException
    {
        // -1 signals a caught PelreTecException; device errors are rethrown instead.
        int ret = -1;
        try {
            acquireLock();
            ret = hidDevice.readCounterB(true);
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not incrment offline counter", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
        return ret;
    }

    /**
     * Read offline counter C out of the key an decrement the value afterwards
     * 
     * @return int Readed value for Offline counter C
     * @throws PelreTecException
     *             Thrown if something fails with the communication to the key.
     */
    public synchronized int decrementOfflineCounter() throws PelreTecException
    {
        int ret = -1;
        try {
            acquireLock();
            ret = hidDevice.readCounterC(true);
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not decrement offline counter", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
        return ret;
    }

    /**
     * Read offline counter A out of the key.
     * 
     * @return int Readed value for Offline counter A
     * @throws PelreTecException
     *             Thrown if something fails with the communication to the key.
     */
    public synchronized int getOfflineCounter() throws PelreTecException
    {
        int ret = -1;
        try {
            acquireLock();
            ret = hidDevice.readCounterA(true);
        } catch (HidException | DeviceException e) {
            throw new PelreTecException("Can not get Offline Counter", e);
        } catch (PelreTecException e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
        return ret;
    }

    /**
     * Resets the protection of the key if the provided <code>commandData</code> matches the key.
     * 
     * @param commandData
     *            Hex coded, encrypted command data
     * @return boolean true if the provided <code>commandData</code> was Ok.
     * @throws PelreTecException
     *             Thrown if something fails with the communication to the key.
     */
    public synchronized boolean resetProtection(String commandData) throws PelreTecException
    {
        boolean retVal = true;
        String serialNumber;
        int serial = getDeviceId();

        serialNumber = getSerialString();
        // Normalises the decimal serial to exactly 7 digits: shorter values are left-padded with
        // zeros, longer ones are truncated on the right. For example, 12345 becomes "0012345".
        if (serialNumber.length() < 7) {
            for (int i = serialNumber.length(); i < 7; i++) {
                serialNumber = "0" + serialNumber;
            }
        } else if (serialNumber.length() > 7) {
            serialNumber = serialNumber.substring(0, 7);
        }

        StringBuffer strBuffer = new StringBuffer();
        String lcommandData = commandData.toUpperCase();
        char ch = ' ';

        // Keeps only hex digits, so separators or spaces in the input are dropped before decoding.
        for (int i = 0; i < lcommandData.length(); i++) {
            ch = lcommandData.charAt(i);
            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F')) strBuffer.append(ch);
        }

        // Get cryptData as Bytes Array
        byte[] cryptData = ByteUtil.hexStringToBytes(strBuffer.toString());

        // Serial number as 4 bytes, least significant first
        byte[] serialNumberBytes = SerialCrypto.toBytes(Long.parseLong(serialNumber), 4);

        // Calculate CRC byte index
        int idx = (int) serialNumberBytes[2] ^ (int) serialNumberBytes[1] ^ (int) serialNumberBytes[0];
        // The XOR of the three low serial bytes is folded to 4 bits (high nibble XOR low nibble),
        // giving an index from 0 to 15 into the 16-entry table.
        idx = ((idx & 0xf0) >> 4 ^ (idx & 0xf)); // Nibble coded checksum. (Used as a 4-bit Index into a CRC table).

        byte[] startValue = SerialCrypto.toBytes(SerialCrypto.crcTable[idx], 4); // converts 32bit value into 4 Byte values
        // Setup the MicroLFSR
        KeyCipher lfsr = new KeyCipher(startValue);

        // Decrypt the CryptData to HIDData
        byte[] hidCommand = lfsr.transform(cryptData);

        // The decrypted command must begin with these five bytes; the last two are the low serial
        // bytes, which ties the command to this key.
        byte[] cmdData = new byte[5];
        cmdData[0] = (byte) 0xDC;
        cmdData[1] = (byte) 0xF2;
        cmdData[2] = (byte) (5 | ((serialNumberBytes[2] & 0xf0000) >> 16));
        cmdData[3] = (byte) (serialNumberBytes[1] & 0xff);
        cmdData[4] = (byte) (serialNumberBytes[0] & 0xff);

        int i = 0;
        // Compares the first five bytes; a shorter hidCommand throws
        // ArrayIndexOutOfBoundsException.
        while (i < cmdData.length) {
            if (hidCommand[i] != cmdData[i]) break;
            i++;
        }
        if (i >= cmdData.length) {
            try {
                this.refreshState();
                // The login, deactivateSerial, login and password clear steps run only after a
                // full five-byte match.
                hidDevice.login(1, "LOGIN_PLACEHOLDER", serial);
                hidDevice.deactivateSerial(serial);
                hidDevice.login(2, "", serial);
                hidDevice.setUserPassword("");
                this.refreshState();
            } catch (HidException | DeviceException e) {
                throw new PelreTecException("Can not reset Protection", e);
            } finally {
                releaseLock();
            }
        } else {
            retVal = false;
        }
        return retVal;
    }

    public synchronized boolean isStateBit1()
    {
        return stateBit1;
    }

    public synchronized boolean isStateBit0()
    {
        return stateBit0;
    }

    /**
     * Read the state of the Key
     */
    private synchronized byte[] readState() throws HidException, DeviceException
    {
        // Retries exactly once, and only for error code 48. Any other HidException is swallowed
        // and null is returned, which makes refreshState fail with a NullPointerException.
        byte[] ret = null;
        try {
            ret = hidDevice.readStatus(true);
        } catch (HidException e1)
        // retry once on error code 48
        {
            if (e1.getErrorCode() == 48) {
                ret = hidDevice.readStatus(true);
            }
        }
        return ret;
    }

    private void refreshState()
    {
        try {
            // Byte 1 of the status holds the flags: bit 0 maps to stateBit0 and bit 1 maps to
            // stateBit1.
            byte state = readState()[1];

            stateBit0 = ((state & 1) == 1);
            stateBit1 = ((state & 2) == 2);
        } catch (HidException e1) {
            e1.printStackTrace();
        } catch (DeviceException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Clears the field even when no lock is held, so calling this twice is harmless.
     */
    private void releaseLock()
    {
        try {
            if (this.fileLock != null) {
                this.fileLocker.release(this.fileLock);
            }
            this.fileLock = null;
        } catch (LockException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes up to 10 attempts 200 ms apart, so it gives up after roughly 2 seconds. The lock file
     * name contains the serial, so different keys do not block each other.
     */
    private void acquireLock() throws PelreTecException
    {
        int loopCount = 10;
        FileLock tempFileLock = null;
        while (tempFileLock == null && loopCount > 0) {
            try {
                loopCount--;
                tempFileLock = this.fileLocker.acquire("KeyToolHidCom_" + serialNumber + ".lck");
            } catch (LockException ex) {
                System.out.println("Optaining a file lock for serial number " + serialNumber + " failed");
                // On the last failed attempt, the exception is thrown with the lock error as its
                // cause.
                if (loopCount == 0) {
                    throw new PelreTecException("Can not create file lock for HID Communication time out.", ex);
                }
                // Sleep for some milli seconds
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
            }
        }
        if (tempFileLock != null) {
            this.fileLock = tempFileLock;
        } else {
            throw new PelreTecException("Can not create file lock for that KEY.");
        }
    }
}
