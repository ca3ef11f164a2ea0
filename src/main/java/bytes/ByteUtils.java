package bytes;

import java.nio.charset.StandardCharsets;

import codec.ByteUtil;
import codec.TextCodec;

/**
 * Big-endian reads from tachograph data; the members that codec.ByteUtil and codec.TextCodec
 * already hold are handed on to them.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static int readInt(byte[] data, int offset, int length) {
        return ByteUtil.bytesToInt(data, offset, length);
    }

    public static long readLong(byte[] data, int offset, int length) {
        return ByteUtil.bytesToLong(data, offset, length);
    }

    public static int unsignedByte(byte b) {
        return ByteUtil.toUnsignedInt(b);
    }

    public static int byteToInt(byte b) {
        // Gives the same result as unsignedByte, because both hand the byte to the same ByteUtil
        // call.
        return ByteUtil.toUnsignedInt(b);
    }

    /** Reads up to the first 0 byte and trims; callers that want no trim pass false. */
    public static String readString(byte[] data, int offset, int length) {
        return ByteUtil.readString(data, offset, length, true);
    }

    public static String readString(byte[] data, int offset, int length, boolean trim) {
        return ByteUtil.readString(data, offset, length, trim);
    }

    /** Reads exactly length bytes as IA5 text, 0 bytes and padding included. */
    public static String readFixedString(byte[] data, int offset, int length) {
        // ISO-8859-1 maps each byte to exactly one char, so the result always has length chars. A
        // range that runs past the end of data throws IndexOutOfBoundsException.
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static String trimTrailingWhitespace(String s) {
        return TextCodec.trimTrailing(s);
    }
}
