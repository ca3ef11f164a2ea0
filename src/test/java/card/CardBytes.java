package card;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds card download files for the tests: EFs as FID, type (0 data / 1 signature), length and
 * body, the bodies filled with big-endian numbers and space-padded ISO 8859-1 text.
 */
public class CardBytes {

    public static void ef(ByteArrayOutputStream file, int fid, int type, byte[] body) {
        file.write(fid >> 8);
        file.write(fid);
        file.write(type);
        file.write(body.length >> 8);
        file.write(body.length);
        file.write(body, 0, body.length);
    }

    public static void number(byte[] body, int offset, int length, long value) {
        for (int i = 0; i < length; i++) {
            body[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }

    public static void ascii(byte[] body, int offset, int length, String text) {
        Arrays.fill(body, offset, offset + length, (byte) ' ');
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, body, offset, bytes.length);
    }

    /** A code-page byte (ISO 8859-1) followed by 35 space-padded characters. */
    public static void name(byte[] body, int offset, String text) {
        body[offset] = 1;
        ascii(body, offset + 1, 35, text);
    }
}
