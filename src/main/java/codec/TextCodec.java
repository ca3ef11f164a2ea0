/*
 * Decodes fixed-width binary records: big-endian integers from byte ranges, zero-terminated text
 * fields, and hex renderings of bytes. It also encodes a long into eight bytes and parses hex
 * pairs back into bytes. Every method is static and keeps no state beyond the shared uppercase
 * digit table that byteToHex uses, which bytesToHex calls once per byte; splitHex uses its own
 * copy of the table. Text helpers escape dollar signs and strip trailing whitespace or NUL
 * characters.
 */
package codec;

public class TextCodec {
    /**
     * Reads bytes big-endian, first byte most significant; shifter starts at (min(len, 4) - 1) * 8
     * and drops by 8 per byte. Example: {0x01, 0x02} with len 2 gives 0x01 << 8 | 0x02 = 258.
     */
    public static final int bytesToInt(byte[] data, int offset, int len) {
        int maxLen = (len < 0 ? 0 : len);
        maxLen = (maxLen > 4 ? 4 : maxLen);
        int shifter = (maxLen - 1) * 8;
        int retVal = 0;
        for (int i = 0; i < len; i++) {
            retVal |= (toUnsignedInt(data[offset + i]) << shifter);
            shifter -= 8;
        }
        return retVal;
    }

    /**
     * Maps negative bytes to 128..255 by adding 256, e.g. -1 becomes 0xFF + -1 + 1 = 255;
     * non-negative values pass through unchanged.
     */
    public static final int toUnsignedInt(byte data) {
        int retVal = data;
        if (retVal < 0) {
            retVal = (0xFF + (int) data + 1);
        }
        return retVal;
    }

    /**
     * Same big-endian accumulation as bytesToInt but in a long, with the starting shift capped at
     * eight bytes.
     */
    public static final long bytesToLong(byte[] data, int offset, int len) {
        int maxLen = (len < 0 ? 0 : len);
        maxLen = (maxLen > 8 ? 8 : maxLen);
        int shifter = (maxLen - 1) * 8;
        long retVal = 0;
        for (int i = 0; i < len; i++) {
            retVal |= (toUnsignedLong(data[offset + i]) << shifter);
            shifter -= 8;
        }
        return retVal;
    }

    /**
     * The int arithmetic result always lies within 128..255, so widening it to long loses nothing.
     */
    public static final long toUnsignedLong(byte data) {
        long retVal = data;
        if (retVal < 0) {
            retVal = (0xFF + data + 1);
        }
        return retVal;
    }

    /**
     * Reads out a string from a byte array. All spaces are trimmed on the
     * left/ right side.
     */
    public static final String readTrimmedString(byte[] data, int position, int len) {
        return readString(data, position, len, true);
    }

    public static final String readString(byte[] data, int position, int len, boolean trim) {
        String dummy = "";
        // if available length is smaller than specified len = the max possible
        // len is taken
        int maxLen = (data.length >= position + len ? len : data.length - position);
        int i;
        // Stops at the first NUL, so i ends as the count of bytes before the terminator, or maxLen
        // if none is found.
        for (i = 0; i < maxLen; i++) {
            if (data[position + i] == 0x00) {
                break;
            }
        }
        if (i != 0) {
            // Decodes with the platform default charset, so non-ASCII bytes depend on the runtime.
            dummy = new String(data, position, i);
            if (trim) {
                dummy = dummy.trim();
            }
        }
        return dummy;
    }

    public static final byte[] longToBytes(long value) {
        byte[] retVal = new byte[8];
        // Splits value into big-endian bytes, most significant first; each byte is masked into
        // place, shifted down and cast, keeping its low eight bits.
        retVal[0] = (byte) ((0x7F00000000000000L & value) >> 56);
        retVal[1] = (byte) ((0x00FF000000000000L & value) >> 48);
        retVal[2] = (byte) ((0x0000FF0000000000L & value) >> 40);
        retVal[3] = (byte) ((0x000000FF00000000L & value) >> 32);
        retVal[4] = (byte) ((0x00000000FF000000L & value) >> 24);
        retVal[5] = (byte) ((0x0000000000FF0000L & value) >> 16);
        retVal[6] = (byte) ((0x000000000000FF00L & value) >> 8);
        retVal[7] = (byte) ((0x00000000000000FFL & value) >> 0);
        return retVal;
    }

    static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static final String byteToHex(byte value) {
        String retVal = "";
        retVal += hexDigits[(value & 0xF0) >> 4];
        retVal += hexDigits[(value & 0x0F)];
        return retVal;
    }

    public static final byte[] hexStringToBytes(String str) {
        // An odd trailing character is dropped, so "ABC" yields the single byte 0xAB; each pair is
        // parsed base 16 and narrowed, so "FF" becomes -1.
        int strLength = str.length();
        if (strLength % 2 != 0) {
            strLength--;
        }
        byte[] bb = new byte[strLength / 2];
        for (int i = 0; i < (strLength) / 2; i++) {
            String temp = str.substring(i * 2, i * 2 + 2);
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

    /**
     * Escapes dollars with a back slash.
     *
     * @param text
     *            string to escape
     * @return escaped string
     */
    public static final String escapeDollars(String text) {
        String dummy = "";
        // Text before the first dollar is copied unchanged; from there each dollar is emitted with
        // a preceding backslash, so "a$b" becomes "a\$b".
        int index = text.indexOf('$');
        if (index != -1) {
            dummy = text.substring(0, index);
            for (int i = index; i < text.length(); i++) {
                if (text.charAt(i) == '$') {
                    dummy += "\\$";
                } else if (text.charAt(i) == '\\') {
                    dummy += "\\";
                } else {
                    dummy += text.charAt(i);
                }
            }
        } else {
            dummy = text;
        }
        return dummy;
    }

    public static final String[] splitHex(byte[] cert, int charLength) {
        char[] HEXDIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Ceiling of the hex length over charLength: 3 bytes with charLength 4 give 6 digits, 6 /
        // 4 = 1 plus 1 for the remainder, so two entries, the last holding two digits.
        int arraySize = (((cert.length * 2) / charLength) + (((cert.length * 2) % charLength != 0) ? 1
                : 0));
        String[] retVal = new String[arraySize];
        int j = 0;
        StringBuffer dummy = new StringBuffer(charLength);
        for (int i = 0; i < cert.length; i++) {
            byte actCharacter = cert[i];
            dummy.append(HEXDIGITS[(actCharacter & 0xF0) >> 4]);
            dummy.append(HEXDIGITS[(actCharacter & 0x0F)]);
            // Two digits are appended per byte, and a chunk is stored once the buffer reaches
            // exactly charLength.
            if (dummy.length() == charLength) {
                retVal[j] = dummy.toString();
                dummy.delete(0, dummy.length());
                j++;
            }

        }

        // Stores the partial final chunk left when the digit count is not a multiple of
        // charLength.
        if (dummy.length() != 0) {
            retVal[j] = dummy.toString();
        }

        return retVal;
    }

    /**
     * Trims white spaces and 0 (0x0) characters at the end of the string.
     */
    public static final String trimTrailing(String text) {
        int i;
        // Scans back from the end while the character is whitespace or NUL; i ends as the length
        // to keep, zero if every character qualifies.
        for (i = text.length(); i > 0; i--) {
            if ((!Character.isWhitespace(text.charAt(i - 1))) && text.charAt(i - 1) != 0) {
                break;
            }
        }
        return text.substring(0, i);
    }
}
