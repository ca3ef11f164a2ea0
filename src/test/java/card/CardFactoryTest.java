package card;

import static card.CardBytes.ascii;
import static card.CardBytes.ef;
import static card.CardBytes.name;
import static card.CardBytes.number;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.error.DataException;
import valrotix.api.CardFileAccess;
import valrotix.api.CardHolderIdentification;
import vehicle.data.VehicleDataFields;

/** Card download files (FID, type 0 data / 1 signature, length, body) read through CardFactory. */
class CardFactoryTest {

    /**
     * Seconds; the identification getters return milliseconds, hence EXPIRY * 1000L in the checks.
     */
    private static final long EXPIRY = 1893456000L;

    @TempDir
    Path dir;

    /** Issuing nation, 16-character card number and the three dates of EF_Identification. */
    private static byte[] identification(int size, String cardNumber) {
        byte[] body = new byte[size];
        body[0] = 0x0D;
        ascii(body, 1, 16, cardNumber);
        name(body, 17, "KBA");
        number(body, 61, 4, EXPIRY);
        return body;
    }

    /** EF_Calibration record: purpose, VIN, VRN, w, k, l, ..., next calibration date. */
    private static byte[] calibration(String vin, int k, long nextCalibration) {
        byte[] record = new byte[105];
        record[0] = 2;
        ascii(record, 1, 17, vin);
        record[19] = 1;
        ascii(record, 20, 13, "B-XY 123");
        // k has two bytes, so values above 65535 would wrap.
        number(record, 35, 2, k);
        number(record, 69, 4, nextCalibration);
        return record;
    }

    private Path write(String name, ByteArrayOutputStream file) throws Exception {
        return Files.write(dir.resolve(name), file.toByteArray());
    }

    private static ByteArrayOutputStream workshopCard() {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // card type 2 ... noOfCalibrationRecords 2
        ef(file, 0x0501, 0, new byte[] {2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 2});
        byte[] id = CardBytes.workshopIdentification("D000000012345001", "SCHMIDT", "KARL");
        // Same offset 61 as identification(), so both card types carry the same expiry.
        number(id, 61, 4, EXPIRY);
        ef(file, 0x0520, 0, id);
        // The type 1 EF; its presence is what the workshop test sees as isKeysPresent, while the
        // driver file has none.
        ef(file, 0x0520, 1, new byte[128]);
        ByteArrayOutputStream calibrations = new ByteArrayOutputStream();
        // Three header bytes before the 105-byte records, so the EF body is 3 + 2 × 105 = 213
        // bytes.
        calibrations.write(new byte[] {0, 2, 1}, 0, 3);
        calibrations.write(calibration("WDB00000000000001", 8000, 1900000000L), 0, 105);
        calibrations.write(calibration("WDB00000000000002", 6000, 1910000000L), 0, 105);
        ef(file, 0x050A, 0, calibrations.toByteArray());
        return file;
    }

    private static ByteArrayOutputStream driverCard() {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // card type 1, ..., activityStructureLength 40
        ef(file, 0x0501, 0, new byte[] {1, 0, 1, 0, 0, 0, 40, 0, 0, 0});
        byte[] id = identification(143, "D000000098765432");
        name(id, 65, "MUSTERMANN");
        name(id, 101, "ANNA");
        ef(file, 0x0520, 0, id);
        // oldest and newest day at ring offset 0: one 16-byte day record, then an empty header
        byte[] activity = new byte[44];
        number(activity, 6, 2, 16);
        // The day date in seconds; unlike the expiry, getRecordDate returns it unscaled.
        number(activity, 8, 4, 1700006400L);
        number(activity, 16, 2, 0x1000);
        number(activity, 18, 2, 0x1078);
        ef(file, 0x0504, 0, activity);
        return file;
    }

    @Test
    void workshopCardFileReadsAsWorkshopCard() throws Exception {
        CardFileAccess card = CardFactory.createCardData(write("w.DDD", workshopCard()).toString(), 0, 0);
        // Called before any getter, so the parsed EFs are in place.
        card.finish();

        assertInstanceOf(obbeto.CardFile.class, card);
        CardHolderIdentification id = card.getWorkshopCardIdentification();
        assertEquals("D000000012345001", id.getCardNumber());
        assertEquals("KARL", id.getFirstName());
        assertEquals("SCHMIDT", id.getSurname());
        assertEquals("WERKSTATT NORD", id.getCompanyName());
        assertEquals(EXPIRY * 1000L, id.getExpiryDate());
        assertTrue(card.isKeysPresent());
        VehicleDataFields[] records = card.getEfCalibrationFile().getCalibrationRecords();
        assertEquals(2, records.length);
        assertEquals("WDB00000000000002", records[1].getVin());
        assertEquals(6000, records[1].getK().intValue());
        // Next calibration date in milliseconds: 1910000000 × 1000.
        assertEquals(1910000000000L, records[1].getNextCalibrationDate().longValue());
        // 133 bytes: a 128-byte body plus the 5-byte FID, type and length header.
        assertEquals(128 + 5, card.getEfCardInfo().length);
    }

    @Test
    void driverCardFileReadsAsDriverCardWithItsActivityDays() throws Exception {
        CardFileAccess card = CardFactory.createCardData(write("d.DDD", driverCard()).toString(), 0, 0);
        card.finish();

        assertInstanceOf(drivercard.DriverCardFile.class, card);
        CardHolderIdentification id = card.getDriverCardIdentification();
        assertEquals("D000000098765432", id.getCardNumber());
        assertEquals("ANNA", id.getFirstName());
        assertEquals("MUSTERMANN", id.getSurname());
        assertEquals(0x0D, id.getIssuingNation());
        assertEquals(EXPIRY * 1000L, id.getExpiryDate());
        assertFalse(card.isKeysPresent());
        assertFalse(card.isPending());
        assertTrue(card.isAvailable() && card.hasActivityData());
        assertArrayEquals(new long[] {1700006400L},
                Arrays.stream(card.getEfDriverActivityFile().getTimelineRecords()).mapToLong(d -> d.getRecordDate()).toArray());
    }

    @Test
    void truncatedCardFileRaisesDataException() throws Exception {
        byte[] whole = driverCard().toByteArray();
        // Dropping 30 bytes cuts into the 44-byte activity body, so its declared length runs past
        // the end of the file.
        Path file = Files.write(dir.resolve("t.DDD"), Arrays.copyOf(whole, whole.length - 30));

        // Both creation and finish are inside the lambda, since either may find the cut.
        assertThrows(DataException.class, () -> CardFactory.createCardData(file.toString(), 0, 0).finish());
    }
}
