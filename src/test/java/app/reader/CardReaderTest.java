package app.reader;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.smartcardio.TerminalFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import card.CardBytes;
import smartcard.CardEvent;
import smartcard.CardPollingThread;

/** The card reader as ValnoViaManager.startServices joins it: polling thread, CardReader, listener. */
class CardReaderTest {

    /** What a CardListener (CardUserManager in the program) is told. */
    static class Listener implements CardListener, PinListener {
        /**
         * Latches let the test thread wait for the callbacks that come from the reader's thread.
         */
        final CountDownLatch saved = new CountDownLatch(1), finished = new CountDownLatch(1);
        final List<Object[]> records = new ArrayList<>();
        byte[] identification, download;
        String fileName, error;
        short pinStatus;

        /**
         * Only workshop cards are accepted, so only they are read further.
         */
        public boolean isCardTypeSupported(CardType type) { return type == CardType.WORKSHOP_CARD_EU || type == CardType.WORKSHOP_CARD_RU; }
        public void onState(String text, ReaderState state) { }
        public void onFileRead(int type, byte[] file) { identification = file; }
        public void onFileReadAt(int type, byte[] record, int number) { records.add(new Object[] {record, number}); }
        public void onFileReadAs(int type, byte[] file, String as) { download = file; fileName = as; saved.countDown(); }
        public void onReaderConnected() { }
        public void onReaderDisconnected() { }
        public void onReaderIdle() { finished.countDown(); }
        /**
         * The status is shown as unsigned hex: (short) 0x63C2 gives 63c2, and -1 gives ffff.
         */
        public void onReaderError(String message, short status) { error = message + " " + Integer.toHexString(status & 0xFFFF); }
        public char[] getPin(CardReader reader) { return "1111".toCharArray(); }
        public void onPinRequest(String text, short status) { pinStatus = status; }
    }

    final Listener listener = new Listener();

    @BeforeAll
    static void reader() {
        // This runs once before any TerminalFactory use; useStandInReader throws if another
        // provider became the default first.
        SimulatedCard.useStandInReader();
    }

    @AfterEach
    void cleanUp() {
        // The listener and the PIN provider are static registrations, so they are cleared here
        // along with the card to keep one test from reaching the next.
        SimulatedCard.remove();
        CardReader.removeListener(listener);
        CardReader.setPinProvider(null);
    }

    static byte[] calibration(int purpose, String vin) {
        // The purpose goes in byte 0 and the VIN from byte 1; the other bytes of the 105-byte
        // record stay 0.
        byte[] r = new byte[105];
        r[0] = (byte) purpose;
        CardBytes.ascii(r, 1, 17, vin);
        return r;
    }

    /** The parts of a download file: FID(2) type(1) length(2) data, keyed "fid/type". */
    static Map<String, byte[]> parts(byte[] ddd) {
        Map<String, byte[]> parts = new HashMap<>();
        // This expects well-formed parts; a cut-off header or data part throws. For example,
        // header 05 20 01 00 80 gives key "0520/1" with 128 data bytes.
        for (int pos = 0; pos < ddd.length; ) {
            int len = (ddd[pos + 3] & 0xFF) << 8 | ddd[pos + 4] & 0xFF;
            String key = String.format("%02X%02X/%d", ddd[pos], ddd[pos + 1], ddd[pos + 2]);
            parts.put(key, Arrays.copyOfRange(ddd, pos + 5, pos + 5 + len));
            pos += 5 + len;
        }
        return parts;
    }

    @Test
    void insertedWorkshopCardIsReadIntoADownloadFile() throws Exception {
        byte[] older = calibration(1, "WDB00000000000001"), newer = calibration(3, "WDB00000000000002");
        SimulatedCard card = SimulatedCard.workshopCard("D123456789012345", "Berg", "Anna", older, newer);
        // Copies are taken before the read, because UPDATE BINARY writes into the card's files.
        byte[] identification = card.files.get(0x0520).clone(), calibrations = card.files.get(0x050A).clone();
        CardPollingThread poller = new CardPollingThread();
        CardReader reader = new CardReader();
        CardPollingThread.addListener(reader);
        CardReader.addListener(listener);
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Anything the reader prints to System.err is caught here, and the test asserts that
        // nothing was printed.
        System.setErr(new PrintStream(errors, true));
        try {
            poller.start();
            Thread.sleep(700); // polls the empty reader
            card.insert();
            assertTrue(listener.saved.await(10, SECONDS), "no download file; error: " + listener.error);
            // Removing the card is what should lead to onReaderIdle and release the finished
            // latch.
            SimulatedCard.remove();
            assertTrue(listener.finished.await(5, SECONDS));
        } finally {
            // The poller is stopped and System.err restored even when a wait fails.
            poller.stopPolling();
            poller.join(2000);
            System.setErr(err);
            CardPollingThread.removeListener(reader);
        }
        assertEquals("", errors.toString());
        assertNull(listener.error);

        // The name is built from the first-name initial with the surname (ABerg) and the first 14
        // characters of the card number (D1234567890123).
        assertTrue(listener.fileName.matches("C_\\d{8}_\\d{4}_ABerg_D1234567890123\\.ddd"), listener.fileName);
        Map<String, byte[]> parts = parts(listener.download);
        assertArrayEquals(identification, parts.get("0520/0"));
        // Type 1 is the signature: 128 bytes, from the card's 1024-bit RSA key.
        assertEquals(128, parts.get("0520/1").length);
        assertArrayEquals(calibrations, parts.get("050A/0"));
        assertEquals(11, parts.get("0501/0").length);
        assertArrayEquals(parts.get("0520/0"), parts(listener.identification).get("0520/0"));
        assertEquals(2, listener.records.size());
        // Records come newest first: the newer one as number 2, then the older one as number 1.
        assertArrayEquals(newer, (byte[]) listener.records.get(0)[0]);
        assertEquals(2, listener.records.get(0)[1]);
        assertArrayEquals(older, (byte[]) listener.records.get(1)[0]);
        assertEquals(1, listener.records.get(1)[1]);
        // It starts as {0, 7} in workshopCard.
        assertArrayEquals(new byte[] {0, 0}, card.files.get(0x0509)); // download noted on the card
    }

    @Test
    void wrongPinStopsTheRussianWorkshopCard() throws Exception {
        SimulatedCard card = SimulatedCard.workshopCard("D123456789012345", "Berg", "Anna");
        // The C200 file is what makes this card the Russian workshop card of the test's name.
        card.files.put(0xC200, new byte[1000]);
        // The card holds 2222, padded with 0xFF to 8 bytes, while the listener offers 1111.
        card.pin = new byte[] {'2', '2', '2', '2', -1, -1, -1, -1};
        CardReader.addListener(listener);
        CardReader.setPinProvider(listener);
        card.insert();

        CardReader reader = new CardReader();
        // cardInserted is called directly on this thread, without the poller; false means the read
        // stopped.
        assertFalse(reader.cardInserted(new CardEvent(this, TerminalFactory.getDefault().terminals().list().get(0))));

        // 0x63C0 with 2 tries left after the first wrong PIN.
        assertEquals((short) 0x63C2, listener.pinStatus);
        // Two spaces: one in the reader's message and one added by onReaderError.
        assertEquals("Pin Error  63c2", listener.error);
        assertNull(listener.download);
    }

    @Test
    void tooLongPinIsRejectedBeforeTheRussianWorkshopCardIsAsked() throws Exception {
        SimulatedCard card = SimulatedCard.workshopCard("D123456789012345", "Berg", "Anna");
        card.files.put(0xC200, new byte[1000]);
        CardReader.addListener(listener);
        // Only getPin is overridden; the 9 characters exceed the 8 allowed.
        CardReader.setPinProvider(new Listener() {
            public char[] getPin(CardReader reader) { return "123456789".toCharArray(); }
        });
        card.insert();

        CardReader reader = new CardReader();
        assertFalse(reader.cardInserted(new CardEvent(this, TerminalFactory.getDefault().terminals().list().get(0))));

        // Status -1 shows as ffff; no VERIFY reaches the card.
        assertEquals("PIN longer than 8 characters ffff", listener.error);
        assertNull(listener.download);
    }
}
