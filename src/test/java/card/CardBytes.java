package card;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import identification.CardIdentification;

/**
 * Builds card download files for the tests: EFs as FID, type (0 data / 1 signature), length and
 * body, the bodies filled with big-endian numbers and space-padded ISO 8859-1 text.
 */
public class CardBytes {

    public static void ef(ByteArrayOutputStream file, int fid, int type, byte[] body) {
        // FID and length go out big-endian, two bytes each; write(int) keeps only the low 8 bits,
        // so a body over 65535 bytes would lose its high length bits.
        file.write(fid >> 8);
        file.write(fid);
        file.write(type);
        file.write(body.length >> 8);
        file.write(body.length);
        file.write(body, 0, body.length);
    }

    public static void number(byte[] body, int offset, int length, long value) {
        // Big-endian, bits above 8 × length are dropped: length 2, value 0x1078 gives 0x10, 0x78.
        for (int i = 0; i < length; i++) {
            body[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }

    public static void ascii(byte[] body, int offset, int length, String text) {
        // Padding is written first and the text over it, so a shorter text ends in spaces; the
        // text must not be longer than length bytes.
        Arrays.fill(body, offset, offset + length, (byte) ' ');
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, body, offset, bytes.length);
    }

    /** A code-page byte (ISO 8859-1) followed by 35 space-padded characters. */
    public static void name(byte[] body, int offset, String text) {
        body[offset] = 1;
        ascii(body, offset + 1, 35, text);
    }

    /** EF_Identification (211 bytes) of a German workshop card of Werkstatt Nord held by this technician. */
    public static byte[] workshopIdentification(String cardNumber, String surname, String firstName) {
        byte[] id = new byte[211];
        // First byte is the issuing nation.
        id[0] = 0x0D;
        ascii(id, 1, 16, cardNumber);
        // Each name field takes 36 bytes, so the fields at 65, 101, 137 and 173 follow each other,
        // and 173 + 36 = 209 leaves the last two of the 211 bytes zero.
        name(id, 17, "KBA");
        name(id, 65, "WERKSTATT NORD");
        name(id, 101, "HAFENSTRASSE 1");
        name(id, 137, surname);
        name(id, 173, firstName);
        return id;
    }

    /** Workshop card download of Karl Schmidt: application identification (type 2) and EF_Identification. */
    public static byte[] workshopCard(String cardNumber) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Card type 2; the last byte, the number of calibration records, is 0 here.
        ef(file, 0x0501, 0, new byte[] {2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        ef(file, 0x0520, 0, workshopIdentification(cardNumber, "SCHMIDT", "KARL"));
        return file.toByteArray();
    }

    /** EF_Identification as the card reader hands it over. */
    public static CardIdentification identification(byte[] id) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Wrapped in a 5-byte EF header, because parse expects the header at the given offset.
        ef(file, 0x0520, 0, id);
        CardIdentification card = new CardIdentification();
        card.parse(file.toByteArray(), 0);
        return card;
    }
}
