package tacho.base;

/**
 * Base class for all Tacho blocks
 *
 */
public class TachoBlock {

    protected static final int VARIANT_DEFAULT = 0;
    protected static final int VARIANT_EU = 1;

    protected byte[] mainData = new byte[0];
    protected byte[] headerData = new byte[0];
    protected boolean parsed = false;
    protected byte[] rawData = new byte[0];
    protected boolean euTacho = true;

    public TachoBlock(boolean isEUTacho) {
        euTacho = isEUTacho;
    }

    public boolean isLoaded() {
        return parsed;
    }

    public byte[] getRawData() {
        return rawData;
    }

    protected String trimTrailing(String text) {
        int i;
        for (i = text.length(); i > 0; --i) {
            if (!Character.isWhitespace(text.charAt(i - 1)) && !(text.charAt(i - 1) == '\u0000')) {
                break;
            }
        }
        return text.substring(0, i);
    }

    protected int readData(byte[] data, int position, boolean isEUTacho) {
        int retVal = 0;
        if (isEUTacho) {
            mainData = new byte[128];
            System.arraycopy(data, position, mainData, 0, 128);
            retVal = 128;
        } else {
            headerData = new byte[38];
            mainData = new byte[64];
            System.arraycopy(data, position, headerData, 0, 38);
            System.arraycopy(data, position + 38, mainData, 0, 64);
            retVal = 102;
        }
        return retVal;
    }

    public byte[] getMainData() {
        return mainData;
    }

    public byte[] getHeaderData() {
        return headerData;
    }

    // return a NON-referenced COPY!
    public int[] copyIntArray(int[] data) {
        int[] retVal = new int[data.length];
        System.arraycopy(data, 0, retVal, 0, data.length);
        return retVal;
    }
}
