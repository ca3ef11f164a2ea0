/*
 * Parses a tagged block in one of two layouts, selected by the byte after the tag. When that byte
 * is not 1, it decodes a 51-byte record of counters, codes, a 16-byte document number, a
 * length-prefixed optional text and two 4-byte values. When it is 1, it checks for a 133-byte
 * block and skips the body. Tag and body length go into this class's own fileTag and bodyLength,
 * which getTag and getLength return. expectedLength persists between calls, so a parse that
 * reached the length step with the flag set raises the next call's minimum size to 133.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;

public class IxtaNex2 extends BaseParser
{    
    protected int fileTag = 0;
    protected int bodyLength = 0;
    
    private static final int defaultLength = 51;  
    /**
     * Minimum data size checked at the next parse; starts at 51 and is reset by the length step of
     * each parse that reaches it.
     */
    private int expectedLength = defaultLength;
    
    private static final int fileTagValue = 0x0508;   
    
    private static final int tagLength = 2;
    private static final int typeLength = 3;
    private static final int flagLength = 4;
    private static final int reservedLength = 5;
    private static final int sizeLength = 6;
    private static final int padLength = 7;
    private static final int checksumLength = 8;
    private static final int dateLength = 9;
    private static final int counterLength = 10;    
    private static final int endState = 11;
    
    /**
     * Widths per state. The trailing 0 at index 11 makes the end-state advance add nothing, and
     * indexes 0 to 10 add up to 51, the default block size.
     */
    private static final int fieldLengths[] =
    {
        typeLength, tagLength, 1, 
        flagLength, 1, 1,
        16, 1, 14, 
        4, 4, 0
    };
    
    private int sequence = 0;
    private long timestamp = 0;
    
    private int typeCode = 0;
    private int countryCode = 0;
    private String documentNumber = "";
    private int checkDigit = 0;
    private int dataRecordLength = 0; // passed as a byte to the string decoder
    private String optionalData = "";

    private long startDate = 0;
    private long endDate = 0;
    
    public static final IxtaNex2 create()
    {
        IxtaNex2 ixtaNex = new IxtaNex2();
        return ixtaNex;
    }
    
    @Override
    public int getTag()
    {
        return fileTag;
    }
   
    @Override
    public int getLength()
    {
        return bodyLength;
    }
   
    //	 Parse the file
    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException 
    {
        // Uses the size left by the previous call and compares data.length alone, not the bytes
        // after parseposition.
        if(data == null || data.length < expectedLength)
        {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }
        
        boolean error = false; 

        int state = 0; 
        int oldstate = state; 
        int position = parseposition; 
        boolean checksum = false;
        
        while((state != endState) && !error)
        {
            oldstate = state;

            switch(state)
            {
                case 0:
                {
                    fileTag = ByteUtils.readInt(data, position, tagLength);
                    if(fileTag != fileTagValue) { error = true; }
                    // The byte right after the tag is also consumed by this state's 3-byte
                    // advance; a value of 1 selects the 133-byte layout.
                    if(data[position + tagLength] == (byte) 1) { checksum = true; }
                    state = 1;               	            
                    break; 
                }

                case 1:                    
                case 254:
                {  
                    // bodyLength must be 46 in the plain layout and 128 in the flagged one. A
                    // mismatch ends the loop after this step, and parse returns parseposition + 5
                    // without an exception.
                    bodyLength = ByteUtils.readInt(data, position, tagLength);
                    if(checksum) 
                    { 
                        expectedLength = 133; 
                    }
                    else
                    {
                        expectedLength = defaultLength;
                    }
                    
                    if((bodyLength + 5) != expectedLength) { error = true; }
                    
                    if(checksum)
                    {
                        state = 253;
                    }
                    else
                    {
                        state = 2;
                    }                              
                    break;
                }

                case 2: 
                { 
                    sequence = ByteUtils.unsignedByte(data[position]); 
                    state = 3; 
                    break; 
                }

                case 3: 
                { 
                    // fieldLengths[state] is read before state changes, so this is a 4-byte value.
                    timestamp = ByteUtils.readLong(data, position, fieldLengths[state]); 
                    state = 4; 
                    break; 
                }

                case 4: 
                { 
                    typeCode = ByteUtils.unsignedByte(data[position]); 
                    state = 5; 
                    break; 
                }	       
                
                case 5: 
                { 
                    countryCode = ByteUtils.unsignedByte(data[position]); 
                    state = 6; 
                    break; 
                }

                case 6:
                { 
                    // The 16 bytes are decoded by the String constructor using the platform
                    // default charset.
                    documentNumber = new String(data, position, fieldLengths[state]); 
                    state = 7; 
                    break; 
                }
                
                case 7: 
                { 
                    checkDigit = ByteUtils.unsignedByte(data[position]); 
                    state = 8; 
                    break; 
                }
                
                case 8: 
                { 
                    // This byte opens the 14-byte field, so only the 13 bytes that follow it are
                    // decoded as text.
                    dataRecordLength = ByteUtils.unsignedByte(data[position]); 
                    optionalData = CodePageStrings.decodeStringRange(data, position + 1, fieldLengths[state] - 1, (byte) dataRecordLength); 
                    state = 9; 
                    break; 
                }
                
                case 9: 
                { 
                    startDate = ByteUtils.readLong(data, position, fieldLengths[state]); 
                    state = 10; 
                    break; 
                }
                
                case 10: 
                { 
                    endDate = ByteUtils.readLong(data, position, fieldLengths[state]); 
                    state = 11; 
                    break; 
                }
                
                case 253: 
                { 
                    // Skips the whole body and sets oldstate to 11 so the shared advance below
                    // adds fieldLengths[11] = 0. The result is parseposition + 5 + bodyLength,
                    // e.g. 128 gives parseposition + 133.
                    position += bodyLength; 
                    oldstate = 11; 
                    state = 11; 
                    break; 
                }     
            }

            // Advances by the width of the step just done, so a complete plain-layout parse ends
            // at parseposition + 51.
            position += fieldLengths[oldstate];
        }

        return position;
    }

    public int getSequence() 
    {
        return sequence;
    }

    public long getTimestamp() 
    {
        return timestamp;
    }
    
    public int getTypeCode() 
    {
        return typeCode;
    }
    
    public int getCountryCode() 
    {
        return countryCode;
    }

    public String getDocumentNumber() 
    {
        return documentNumber;
    }

    public int getCheckDigit() 
    {
        return checkDigit;
    }
    
    public String getOptionalData() 
    {
        return optionalData;
    }
    
    public long getStartDate() 
    {
        return startDate;
    }

    public long getEndDate() 
    {
        return endDate;
    }
    
}
