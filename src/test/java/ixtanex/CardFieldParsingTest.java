package ixtanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

import card.CardBytes;
import parse.errors.TachoParseException;

/** Text and time fields of card EFs, read through the project's own EF parsers. */
class CardFieldParsingTest {

    /** EF_Identification of a workshop card: 2-byte FID, type, 2-byte length, 211 body bytes. */
    private static byte[] workshopIdentification(int surnameCodePage, byte[] surname, long expirySeconds) {
        // 216 = 5-byte header + 211 body bytes, so every body offset is shifted by 5.
        byte[] ef = new byte[216];
        // Code-page bytes at body offsets 17, 65, 101, 137 and 173, as in
        // CardBytes.workshopIdentification.
        for (int text : new int[] {22, 70, 106, 142, 178}) {
            ef[text] = 1;
        }
        ef[0] = 0x05;
        ef[1] = 0x20;
        // Only the low length byte is set; 211 fits and the high byte stays 0.
        ef[4] = (byte) 211;
        // Body offset 137 + 5.
        int holder = 142;
        ef[holder] = (byte) surnameCodePage;
        System.arraycopy(surname, 0, ef, holder + 1, surname.length);
        // Expiry at body offset 61 + 5.
        CardBytes.number(ef, 66, 4, expirySeconds);
        return ef;
    }

    @Test
    void holderNameIsDecodedWithItsCodePage() {
        // Encoded in ISO 8859-7 and marked code page 7; the name only reads back if the parser
        // uses that byte.
        byte[] greek = "ΠΑΠΑΔΟΠΟΥΛΟΣ".getBytes(Charset.forName("ISO-8859-7"));
        calibration5.CalibrationRecord identification = calibration5.CalibrationRecord.create();

        identification.parse(workshopIdentification(7, greek, 0), 0);

        assertEquals("ΠΑΠΑΔΟΠΟΥΛΟΣ", identification.getHolderSurName());
    }

    @Test
    void cardTimesAreReadBigEndian() throws TachoParseException {
        byte[] currentUsage = new byte[24];
        currentUsage[0] = 0x05;
        currentUsage[1] = 0x07;
        // Length 19, so header and body fill the 24 bytes.
        currentUsage[4] = 19;
        // A 4-byte big-endian time at 5 to 8, read back as 0x5F123456.
        currentUsage[5] = 0x5F;
        currentUsage[6] = 0x12;
        currentUsage[7] = 0x34;
        currentUsage[8] = 0x56;
        currentUsage[10] = 1;
        IxtaNex sessionOpen = IxtaNex.create();

        sessionOpen.parse(currentUsage, 0);
        calibration5.CalibrationRecord identification = calibration5.CalibrationRecord.create();
        identification.parse(workshopIdentification(1, new byte[0], 0x6543210FL), 0);

        assertEquals(0x5F123456L, sessionOpen.getTimestamp());
        assertEquals(0x6543210FL * 1000L, identification.getExpiryDate());
    }

    @Test
    void shortRecordRaisesParseError() {
        TachoParseException error = assertThrows(TachoParseException.class,
                () -> IxtaNex.create().parse(new byte[10], 0));
        assertEquals("DATASIZE_MISMATCH", error.getMessage());
    }
}
