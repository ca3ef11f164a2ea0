package bytes;

import java.nio.charset.Charset;

/**
 * Decodes tachograph text fields, whose code-page byte names the character set: 1 to 16 are
 * ISO/IEC 8859-1 to 8859-16, 80 is KOI8-R and 85 is KOI8-U. Empty records are zero-filled, code
 * page included, so 0 reads as ISO/IEC 8859-1 too.
 */
public final class CodePageStrings {

    private CodePageStrings() {
    }

    /**
     * @throws IllegalArgumentException for a code page outside the table or one this Java lacks
     */
    public static String decodeStringRange(byte[] data, int offset, int length, byte codePage) {
        // The mask turns the signed byte into 0 to 255. So 0xFF arrives as 255 and ends in the
        // exception, not as -1.
        return new String(data, offset, length, charsetOf(codePage & 0xFF));
    }

    /**
     * Charset.forName throws UnsupportedCharsetException when this Java lacks a named set. That
     * exception is an IllegalArgumentException, so both kinds of failure surface as one type.
     */
    private static Charset charsetOf(int codePage) {
        if (codePage == 0) {
            return Charset.forName("ISO-8859-1");
        }
        if (codePage >= 1 && codePage <= 16) {
            return Charset.forName("ISO-8859-" + codePage);
        }
        if (codePage == 80) {
            return Charset.forName("KOI8-R");
        }
        if (codePage == 85) {
            return Charset.forName("KOI8-U");
        }
        throw new IllegalArgumentException("unknown code page " + codePage);
    }
}
