package app.reader;

import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.TerminalFactory;

import card.CardBytes;
import pcsc.StandInProvider;

/**
 * For tests: a tachograph card in the stand-in reader (stubs/pcsc). It serves the EFs in
 * {@link #files} to the APDUs app.reader sends: SELECT (AID or EF), READ BINARY, UPDATE BINARY,
 * PSO HASH of the selected EF, PSO COMPUTE DIGITAL SIGNATURE (SHA1withRSA, 128 bytes) and
 * VERIFY against {@link #pin}.
 */
public class SimulatedCard implements UnaryOperator<byte[]> {

    /** The card's EFs by file identifier; UPDATE BINARY writes into them. */
    public final Map<Integer, byte[]> files = new HashMap<>();
    /** The 8-byte PIN VERIFY compares with; null: no PIN. */
    public byte[] pin;
    /**
     * Each wrong PIN uses one try, and a right PIN restores 3; at 0, VERIFY answers 6983 even for
     * the right PIN.
     */
    private int tries = 3;
    private byte[] selected, hashed;
    private final Signature signer;

    public SimulatedCard() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key makes every signature 128 bytes long.
        rsa.initialize(1024);
        signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(rsa.generateKeyPair().getPrivate());
    }

    /**
     * A workshop card (Annex 1B) with one event, fault, vehicle and place record each, holding the
     * given 105-byte calibration records (index 0 oldest, the last one newest).
     */
    public static SimulatedCard workshopCard(String cardNumber, String surname, String firstName,
            byte[]... calibrationRecords) throws Exception {
        SimulatedCard card = new SimulatedCard();
        int n = calibrationRecords.length;
        card.files.put(0x0002, new byte[25]);
        card.files.put(0x0005, new byte[8]);
        // type 2, version, events, faults, activity length (2), vehicles (2), places, calibrations
        card.files.put(0x0501, new byte[] {2, 0, 1, 1, 1, 0, 16, 0, 1, 1, (byte) n});
        card.files.put(0xC100, new byte[194]);
        card.files.put(0xC108, new byte[194]);
        card.files.put(0x0520, CardBytes.workshopIdentification(cardNumber, surname, firstName));
        card.files.put(0x0509, new byte[] {0, 7});
        // A 3-byte header followed by n records of 105 bytes: n = 2 gives 213 bytes. With no
        // records, the pointer byte below becomes 0xFF.
        byte[] calibrations = new byte[3 + 105 * n];
        calibrations[1] = (byte) n; // total number
        calibrations[2] = (byte) (n - 1); // pointer to the newest record
        for (int i = 0; i < n; i++) {
            System.arraycopy(calibrationRecords[i], 0, calibrations, 3 + 105 * i, 105);
        }
        card.files.put(0x050A, calibrations);
        int[][] sizes = {{0x0502, 144}, {0x0503, 48}, {0x0504, 4 + 16}, {0x0505, 2 + 31},
            {0x0506, 1 + 10}, {0x0507, 19}, {0x0508, 46}, {0x0522, 10}};
        for (int[] s : sizes) {
            card.files.put(s[0], new byte[s[1]]);
        }
        return card;
    }

    /**
     * Makes the stand-in reader javax.smartcardio's default if the JVM was not started with
     * -Djava.security.properties=stubs/pcsc/standin.security. Call it before the first
     * TerminalFactory use.
     */
    public static void useStandInReader() {
        if (Security.getProvider("StandInPCSC") == null) {
            Security.insertProviderAt(new StandInProvider(), 1);
        }
        // The default factory stays whatever it became at first use, so a wrong one is caught here
        // and not by a test talking to another reader.
        if (!TerminalFactory.getDefault().getProvider().getName().equals("StandInPCSC")) {
            throw new IllegalStateException("javax.smartcardio was set up before the stand-in reader");
        }
    }

    public void insert() {
        StandInProvider.insertCard(this);
    }

    public static void remove() {
        StandInProvider.removeCard();
    }

    @Override
    public synchronized byte[] apply(byte[] bytes) {
        CommandAPDU c = new CommandAPDU(bytes);
        byte[] data = c.getData();
        // P1 and P2 form the file offset for READ and UPDATE, and the operation code for PSO.
        int offset = c.getP1() << 8 | c.getP2();
        switch (c.getINS()) {
            case 0xA4: // SELECT
                if (c.getP1() == 4) {
                    // A SELECT by name checks only the AID and leaves the selected EF as it was.
                    return sw(Arrays.equals(data, new byte[] {(byte) 0xFF, 'T', 'A', 'C', 'H', 'O'}) ? 0x9000 : 0x6A82);
                }
                // An unknown FID clears the selection, so a following READ or UPDATE answers 6B00.
                selected = files.get((data[0] & 0xFF) << 8 | data[1] & 0xFF);
                return sw(selected == null ? 0x6A82 : 0x9000);
            case 0xB0: // READ BINARY
                // An offset equal to the file length is allowed and reads no bytes with 9000.
                if (selected == null || offset > selected.length) {
                    return sw(0x6B00);
                }
                // At most Ne bytes are read, and fewer near the end of the file.
                byte[] read = Arrays.copyOfRange(selected, offset, Math.min(selected.length, offset + c.getNe()));
                return join(read, 0x9000);
            case 0xD6: // UPDATE BINARY
                // Writes must fit inside the file; files never grow.
                if (selected == null || offset + data.length > selected.length) {
                    return sw(0x6B00);
                }
                System.arraycopy(data, 0, selected, offset, data.length);
                return sw(0x9000);
            case 0x2A: // PERFORM SECURITY OPERATION
                if (offset == 0x9000 && selected != null) { // HASH
                    // The whole EF is copied, not a digest, and the signature is SHA1withRSA over
                    // this copy. Later updates to the file do not change it.
                    hashed = selected.clone();
                    return sw(0x9000);
                }
                if (offset == 0x9E9A && hashed != null) { // COMPUTE DIGITAL SIGNATURE
                    try {
                        signer.update(hashed);
                        return join(signer.sign(), 0x9000);
                    } catch (Exception e) {
                        return sw(0x6F00);
                    }
                }
                return sw(0x6985);
            case 0x20: // VERIFY
                if (pin == null || tries == 0) {
                    return sw(0x6983);
                }
                if (Arrays.equals(pin, data)) {
                    tries = 3;
                    return sw(0x9000);
                }
                // The first wrong PIN leaves 2 tries and answers 63C2.
                return sw(0x63C0 | --tries);
            default:
                return sw(0x6D00);
        }
    }

    private static byte[] sw(int sw) {
        return join(new byte[0], sw);
    }

    private static byte[] join(byte[] data, int sw) {
        // The status word is appended big-endian: 0x9000 adds 90 00.
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) (sw >> 8);
        r[data.length + 1] = (byte) sw;
        return r;
    }
}
