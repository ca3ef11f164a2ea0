package download;

import static app.view.VuFile.CARD;
import static app.view.VuFile.DAY;
import static app.view.VuFile.VIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.view.VuFile;
import downloadapi.Download;
import parse.errors.TachoParseException;
import view.DescriptorView;
import view.TachoStatusView;

/** VU download files (0x76 + TREP blocks) read through DownloadFactory as the program does. */
class DownloadFactoryTest {

    @TempDir
    Path dir;

    /** TREP 01: certificates, VIN, VRN, times, card slot, controller, no locks, no controls. */
    static void overview(VuFile b) {
        // 0x7601 is 0x76 and TREP 01: two 194-byte certificates, VIN, nation, code page 1 and the
        // 13-byte VRN.
        b.n(0x7601, 2).fill(1, 194).fill(1, 194).text(VIN, 17).n(0x0D, 1).n(1, 1).text("B-XY 123", 13);
        b.n(DAY + 7 * 86_400, 4).n(DAY - 86_400, 4).n(DAY + 86_400, 4).n(1, 1).n(DAY, 4);
        b.n(0, 1).n(0, 1).fill(' ', 14).n(' ', 1).n(' ', 1).n(1, 1).text("", 35).n(0, 1).n(0, 1).fill(0, 128);
    }

    /** TREP 02: one day with one card insertion and two activity changes. */
    static void activities(VuFile b) {
        // Day date, 3-byte odometer, then one card insertion record.
        b.n(0x7602, 2).n(DAY + 3_600, 4).n(1_000, 3).n(1, 2);
        b.n(1, 1).text("Muster", 35).n(1, 1).text("Max", 35).n(1, 1).n(0x0D, 1).text(CARD, 16);
        // Card expiry 900 days on; inserted at DAY + 3600 with odometer 1000, withdrawn at DAY +
        // 7200 with 1080, the withdrawal time checked below.
        b.n(DAY + 900 * 86_400L, 4).n(DAY + 3_600, 4).n(1_000, 3).n(0, 1).n(DAY + 7_200, 4).n(1_080, 3);
        b.n(0, 1).n(1, 1).text("", 13).n(0, 4).n(0, 1);
        // Two activity changes; 0x2000 | 600 keeps 600 in the low bits, which getMinutes reads
        // back as the continued-day test shows.
        b.n(2, 2).n(0x1800, 2).n(0x2000 | 600, 2).n(0, 1).n(0, 2).fill(0, 128);
    }

    /** TREP 03: one fault, one event, one overspeeding event, no time adjustments. */
    static void eventsAndFaults(VuFile b) {
        b.n(0x7603, 2).n(1, 1).fill(0, 82).n(1, 1).fill(0, 83).n(DAY, 4).n(DAY, 4).n(1, 1);
        b.n(1, 1).fill(0, 31).n(0, 1).fill(0, 128);
    }

    /** TREP 04: two minutes of one-second speeds. */
    static void detailedSpeed(VuFile b) {
        // The block at DAY + 60 is written before the one at DAY, yet block 0 is expected to begin
        // at DAY, so the reader does not keep file order.
        b.n(0x7604, 2).n(2, 2).n(DAY + 60, 4).fill(50, 60).n(DAY, 4).fill(40, 60).fill(0, 128);
    }

    /** TREP 0x19: one seven-day speed block. */
    static void sevenDaySpeed(VuFile b) {
        b.n(0x7619, 2).n(1, 2).n(DAY, 4).fill(30, 60);
    }

    Download open(byte[] file) throws IOException {
        return VuFile.read(Files.write(dir.resolve("vu.ddd"), file));
    }

    static byte[] fullDownload() {
        VuFile b = new VuFile();
        overview(b);
        activities(b);
        eventsAndFaults(b);
        detailedSpeed(b);
        b.technicalData(2);
        sevenDaySpeed(b);
        return b.toByteArray();
    }

    @Test
    void fullDownloadIsReadBlockByBlock() throws Exception {
        Download download = open(fullDownload());

        assertNull(download.getLastError());
        assertTrue(download.isParsed());
        assertTrue(download.areStandardBlocksLoaded());
        // 0x7601 is not the Russian overview; 0x7681 is.
        assertFalse(download.isRussianTachograph());
        assertEquals(VIN, download.getOverview().getVin());
        assertEquals("B-XY 123", download.getOverview().getVrn());

        DescriptorView[] cards = download.getActivityFrom(DAY).getCardIwRecords();
        assertEquals(1, cards.length);
        assertEquals(CARD, cards[0].getCardNumber());
        assertEquals(DAY + 7_200, cards[0].getWithdrawalTime());
        assertEquals("Max Muster", download.getLabel(CARD));
        assertEquals("[" + CARD + ", n/a]", download.getDefaultRecords().toString());

        assertTrue(download.isEventsAndFaultsLoaded());
        assertEquals(1, download.getEventsAndFaults().getDetailedRecords().length);
        assertEquals(1, download.getEventsAndFaults().getEventRecords().length);
        assertEquals(1, download.getEventsAndFaults().getOverspeedingCount());

        assertTrue(download.isDetailedSpeedLoaded());
        assertEquals(DAY, download.getDetailedSpeed().getSpeedBlockArray()[0].getBeginDate());
        assertEquals(2, download.getDetailedSpeed().getSpeedBlockArray().length);

        assertTrue(download.isTechnicalDataLoaded());
        assertEquals(267, download.getTechnicalData().getRawData().length);
        assertTrue(download.isSevenDaySpeedLoaded());
    }

    @Test
    void truncatedDownloadReportsTheSizeMismatch() throws Exception {
        VuFile b = new VuFile();
        overview(b);
        activities(b);
        eventsAndFaults(b);
        detailedSpeed(b);
        byte[] file = b.toByteArray();

        // Removing 128 + 40 bytes cuts 40 of the second block's 60 speeds, so the declared count
        // of two blocks can't be met.
        Download download = open(Arrays.copyOf(file, file.length - 128 - 40));

        assertFalse(download.isParsed());
        assertInstanceOf(TachoParseException.class, download.getLastError());
        assertEquals("DATASIZE_MISMATCH", download.getLastError().getMessage());
    }

    @Test
    void signedOverviewWithLengthPrefixedCertificatesIsReadToItsEnd() throws Exception {
        VuFile b = new VuFile();
        // 0x7681: each certificate is preceded by its 2-byte length, 16 here, and the block closes
        // with 102 bytes, not 128.
        b.n(0x7681, 2).n(16, 2).fill(1, 16).n(16, 2).fill(2, 16).text(VIN, 17).n(0x0D, 1).n(1, 1).text("M-AB 42", 13);
        b.n(DAY, 4).n(DAY - 86_400, 4).n(DAY, 4).n(1, 1).n(DAY, 4);
        b.n(0, 1).n(0, 1).fill(' ', 14).n(' ', 1).n(' ', 1).n(1, 1).text("", 35).n(0, 1).n(0, 1).fill(0, 102);

        Download download = open(b.toByteArray());

        assertNull(download.getLastError());
        assertTrue(download.isRussianTachograph());
        assertEquals(VIN, download.getOverview().getVin());
        assertEquals("M-AB 42", download.getOverview().getVrn());
        // Raw data as long as the whole file means the block was read exactly to its end.
        assertEquals(b.size(), download.getOverview().getRawData().length);
    }

    @Test
    void dayContinuedInASecondBlockKeepsTheActivitiesOfBoth() throws Exception {
        VuFile b = new VuFile();
        overview(b);
        // first part of the day, then filler up to the next 251-byte step where the same day goes on
        b.n(0x7602, 2).n(DAY, 4).n(1_000, 3).n(0, 2).n(1, 2).n(0x0000, 2).n(0, 1).n(0, 2).fill(0, 128);
        // 144 day bytes plus 107 filler is 251, so the second part starts at 625 + 251 = 876.
        b.fill(0, 107);
        // No tag here; same day, odometer 1080, one change at minute 600.
        b.n(DAY + 3_600, 4).n(1_080, 3).n(0, 2).n(1, 2).n(0x1800 | 600, 2).n(0, 1).n(0, 2).fill(0, 128);

        Download download = open(b.toByteArray());

        assertNull(download.getLastError());
        TachoStatusView[] changes = download.getActivityFrom(DAY).getActivityChangeInfos();
        assertEquals(2, changes.length);
        assertEquals(0, changes[0].getMinutes());
        assertEquals(600, changes[1].getMinutes());
    }

    @Test
    void signedOverviewCutBeforeItsTrailerReportsTheSizeMismatch() throws Exception {
        VuFile b = new VuFile();
        b.n(0x7681, 2).n(16, 2).fill(1, 16).n(16, 2).fill(2, 16).text(VIN, 17).n(0x0D, 1).n(1, 1).text("M-AB 42", 13);
        b.n(DAY, 4).n(DAY - 86_400, 4).n(DAY, 4).n(1, 1).n(DAY, 4);
        b.n(0, 1).n(0, 1).fill(' ', 14).n(' ', 1).n(' ', 1).n(1, 1).text("", 35).n(1, 1);
        // One entry where overview() declares none, and the block ends without the bytes a
        // complete one closes with.
        b.n(DAY - 86_400, 4).n(DAY + 86_400, 4).n(1, 1).text("Spedition", 35).n(1, 1).text("Hafen 1", 35).card(CARD).n(0, 1);

        Download download = open(b.toByteArray());

        assertFalse(download.isParsed());
        assertInstanceOf(TachoParseException.class, download.getLastError());
        assertEquals("DATASIZE_MISMATCH", download.getLastError().getMessage());
    }
}
