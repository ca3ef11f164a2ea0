package syvavex;

public class SerialCrypto
{
    /**
     * 16 entries, one for each possible 4-bit index.
     */
    public static final int[] crcTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                           0, 0, 0, 0, 0, 0, 0 };

    /**
     * Splits the value into <code>size</code> bytes, least significant byte first.
     * 
     * @param value
     * @param size
     * @return the bytes of the value
     */
    public static final byte[] toBytes(long value, int size)
    {
        // Little-endian split. For example, value 0x01020304 with size 4 gives 04 03 02 01. Bytes
        // beyond the eighth stay 0.
        byte[] retVal = new byte[size];
        long mask = 0xff;
        for (int i = 0; i < size; i++) {
            retVal[i] = (byte) ((value & mask) >> (i * 8));
            mask <<= 8;
        }
        return retVal;
    }

}
