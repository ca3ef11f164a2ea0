package codec;

/**
 * Converts data between byte arrays, numbers and hex strings.
 */
public class ByteUtil {
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Converts a signed byte into an unsigned int.
     *
     * @param data
     *            the signed value
     * @return the unsigned equivalent
     */
    public static final int toUnsignedInt(byte data) {
        int retVal = data;
        if (retVal < 0) {
            // 0xFF + data + 1 is data + 256, so -1 gives 255 and -128 gives 128.
            retVal = (0xFF + (int) data + 1);
        }
        return retVal;
    }

    /**
     * Big-endian: the first byte lands highest. For len 2 and bytes 0x12 0x34 the result is
     * 0x1234. maxLen only sets the start shift; the loop still runs len times.
     */
    public static final int bytesToInt(byte[] data, int offset, int len) {
        int maxLen = (len < 0 ? 0 : len);
        maxLen = (maxLen > 4 ? 4 : maxLen);
        // A len above 4 gives a negative shift for the later bytes, and Java masks int shift
        // counts to their low five bits, so those bytes land in unexpected positions.
        int shifter = (maxLen - 1) * 8;
        int retVal = 0;
        for (int i = 0; i < len; i++) {
            retVal |= (toUnsignedInt(data[offset + i]) << shifter);
            shifter -= 8;
        }
        return retVal;
    }

    public static final String readString(byte[] data, int position, int len, boolean trim) {
        String dummy = "";
        // if available length is smaller than specified len = the max possible
        // len is taken
        int maxLen = (data.length >= position + len ? len : data.length - position);
        int i;
        // read the string - stop when len is reached or when 0-byte found
        for (i = 0; i < maxLen; i++) {
            if (data[position + i] == 0x00) {
                break;
            }
        }
        if (i != 0) {
            // Decodes with the platform default charset, so non-ASCII bytes can decode differently
            // on different machines.
            dummy = new String(data, position, i);
            if (trim) {
                dummy = dummy.trim();
            }
        }
        return dummy;
    }

    /**
     * Converts a few elements of a byte array into a hex representation.<br>
     * No validation for offset and length validation.
     *
     * @param data
     *            the data to convert
     * @param offset
     *            the zero based, inclusive offset
     * @param len
     *            how many values to convert
     * @return string representing the bytes in hex (upper case)
     */
    public static final String bytesToHexRange(byte[] data, int offset, int len) {
        String retVal = "";
        byte value = 0;
        for (int i = offset; i < offset + len; i++) {
            value = data[i];
            // The mask keeps the high nibble in 0..15 even for negative bytes, so -1 gives "FF".
            retVal += hexDigits[(value & 0xF0) >> 4];
            retVal += hexDigits[(value & 0x0F)];
        }
        return retVal;
    }

    public static final long bytesToLong(byte[] data, int offset, int len) {
        int maxLen = (len < 0 ? 0 : len);
        maxLen = (maxLen > 8 ? 8 : maxLen);
        // Same big-endian layout as bytesToInt, capped at 8 bytes. The loop still runs len times,
        // and long shift counts are masked to six bits.
        int shifter = (maxLen - 1) * 8;
        long retVal = 0;
        for (int i = 0; i < len; i++) {
            retVal |= (toUnsignedLong(data[offset + i]) << shifter);
            shifter -= 8;
        }
        return retVal;
    }

    public static final long toUnsignedLong(byte data) {
        long retVal = data;
        if (retVal < 0) {
            retVal = (0xFF + data + 1);
        }
        return retVal;
    }

    public static final byte[] hexStringToBytes(String str) {
        return parseHexBytes(str, str.length());
    }

    /**
     * strLen is ignored; the whole of str is used. An odd trailing character is dropped, so "ABC"
     * gives one byte, 0xAB.
     */
    public static final byte[] parseHexBytes(String str, int strLen) {
        int strLength = str.length();
        if (strLength % 2 != 0) {
            strLength--;
        }
        byte[] bb = new byte[strLength / 2];
        for (int i = 0; i < (strLength) / 2; i++) {
            String temp = str.substring(i * 2, i * 2 + 2);
            // Integer.parseInt accepts either case but throws NumberFormatException on a non-hex
            // pair.
            bb[i] = (byte) Integer.parseInt(temp, 16);
        }
        return bb;
    }

    /**
     * Converts the specified byte array to a hex string.
     *
     * @param data
     *            the data to convert
     * @return a hex string representation.
     */
    public static final String bytesToHex(byte[] data) {
        String retVal = "";
        for (int i = 0; i < data.length; i++) {
            retVal += byteToHex(data[i]);
        }
        return retVal;
    }

    static final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Converts the specified byte to a hex string.
     *
     * @param value
     *            the value to convert
     * @return a hex string representation
     */
    public static final String byteToHex(byte value) {
        String retVal = "";
        retVal += hexChars[(value & 0xF0) >> 4];
        retVal += hexChars[(value & 0x0F)];
        return retVal;
    }

    /**
     * Converts a hex encoded string to a long.
     *
     * @param hexString
     *            the hex string to convert
     * @return the long value
     */
    public static long hexToLong(String hexString) {
        // Only the Long.parseLong result further down is returned; the nibble loop before it does
        // not affect the result.
        String dummy = "";
        if (hexString.length() % 2 != 0) {
            dummy = "0";
        }
        dummy += hexString;
        long retVal = 0;
        for (int i = 0; i < dummy.length(); i++) {
            // hexCharValue maps lowercase or other characters to 0.
            retVal = (retVal | hexCharValue(dummy.charAt(i))) << 4;
        }

        retVal = retVal >> 4;
        // Throws NumberFormatException on non-hex input or on values above Long.MAX_VALUE, so
        // "FFFFFFFFFFFFFFFF" fails.
        retVal = java.lang.Long.parseLong(hexString, 16);
        return retVal;
    }

    private static int hexCharValue(char character) {
        int retVal = 0;
        if (character >= '0' && character <= '9') {
            retVal = character - '0';
        } else if (character >= 'A' && character <= 'F') {
            retVal = 10 + (character - 'A');
        } else {
            // invalid
            retVal = 0;
        }
        return retVal;
    }
}
