/*
 * Decodes a 30-byte identity block into typed fields. It holds a two-byte tag plus one extra byte,
 * a two-byte length, a version, a serial number, a BCD issue year, two issuer codes, an eight-byte
 * name, a check character and two numeric date fields. Each state reads one field at position, and
 * the loop then adds that field's width from fieldLengths, so a complete pass returns
 * parseposition + 30. A tag or length mismatch stops the loop early without throwing and leaves
 * the remaining fields unchanged.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class IccFile extends BaseParser
{
    private static final int fileTag = 0x0002;
    private static final int tagLength = 2;
    private static final int fileLength = 30;

    private static final int fieldLength3 = 3;
    private static final int fieldLength4 = 4;
    private static final int fieldLength5 = 5;
    private static final int fieldLength6 = 6;
    private static final int fieldLength7 = 7;
    private static final int fieldLength8 = 8;
    private static final int fieldLength9 = 9;
    private static final int fieldLength10 = 10;

    /**
     * Field widths in state order, adding up to 30, which is fileLength; index 10 is the two-byte
     * expiry field.
     */
    private static final int fieldLengths[] =
    {
        fieldLength3, tagLength, 1, fieldLength4, 2, 1, 1,
        fieldLength8, 1, fieldLength5, 2
    };

    private int version = 0;
    private long serialNumber = 0;
    private int issueYear = 0;
    private int issuerCode = 0;
    private int issuerSubCode = 0;
    private String holderName = "";
    private char checkDigit = '?';
    private long creationDate = 0;
    private long expiryDate = 0;

    protected IccFile() {}

    public static IccFile create()
    {
        IccFile efIcc = new IccFile();
        return efIcc;
    }

    //	 Parse the file
    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException
    {
        boolean error = false;

        // Only data.length is compared with 30; the start offset is not taken into account.
        if(data == null || data.length < fileLength)
        {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        int state = 0; int oldstate = state; int position = parseposition;

        while((state != 255) && !error)
        {
            oldstate = state;

            switch(state)
            {
                case 0:
                {
                    tag = ByteUtils.readInt(data, position, tagLength);
                    if(tag != fileTag) { error = true; }
                    state = 1;

                    break;
                }

                case 1:
                {
                    length = ByteUtils.readInt(data, position, tagLength);
                    // The length field must be 25, which is the 30 bytes less the 5 header bytes.
                    if((length + 5) != fileLength) { error = true; }
                    state = 2;

                    break;
                }

                case 2:
                {
                    version = ByteUtils.unsignedByte(data[position]);
                    state = 3;

                    break;
                }

                case 3:
                {
                    // State still holds this case's number, so fieldLengths[state] is this field's
                    // own width, here 4 bytes.
                    serialNumber = ByteUtils.readLong(data, position, fieldLengths[state]);
                    state = 4;

                    break;
                }

                case 4:
                {
                    // Four binary-coded decimal digits, high nibble first, e.g. bytes 0x12 0x34
                    // give 1*1000 + 2*100 + 3*10 + 4 = 1234.
                    issueYear = ((int) (data[position] & 0xf0) >> 4) * 1000
                            + (int) (data[position] & 0x0f) * 100
                        + ((int) (data[position + 1] & 0xf0) >> 4) * 10
                        + ((int) (data[position + 1] & 0x0f));
                    state = 5;

                    break;
                }

                case 5: { issuerCode = ByteUtils.unsignedByte(data[position]); state = 6; break; }
                case 6: { issuerSubCode = ByteUtils.unsignedByte(data[position]); state = 7; break; }
                // The holder name spans 8 bytes.
                case 7: { holderName = ByteUtils.readString(data, position, fieldLengths[state]); state = 8; break; }
                case 8: { checkDigit = (char) data[position]; state = 9; break; }
                // The creation field is 5 bytes wide and the expiry field 2 bytes; both are read
                // with readLong.
                case 9: { creationDate = ByteUtils.readLong(data, position, fieldLengths[state]); state = 10; break; }	
                case 10: { expiryDate = ByteUtils.readLong(data, position, fieldLengths[state]); state = 255; break; }
            }

            position += fieldLengths[oldstate];
        }

        return position;
    }

    public int getVersion()
    {
        return version;
    }

    public long getSerialNumber()
    {
        return serialNumber;
    }

    public int getIssueYear()
    {
        return issueYear;
    }

    public int getIssuerCode()
    {
        return issuerCode;
    }

    public int getIssuerSubCode()
    {
        return issuerSubCode;
    }

    public String getHolderName()
    {
        return holderName;
    }

    public char getCheckDigit()
    {
        return checkDigit;
    }

    public long getCreationDate()
    {
        return creationDate;
    }

    public long getExpiryDate()
    {
        return expiryDate;
    }

}
