/*
 * Parses a tagged timeline block, hands its data area to a CardRecord, and then answers record
 * queries by delegating to that CardRecord. The factory stores multiplier as the data area size,
 * and the plain layout then requires a body of multiplier + 4 bytes: two 2-byte counters followed
 * by the data. A 1 in the byte after the tag switches to a 133-byte layout whose body is skipped.
 * After parsing, a nonzero download time given to the constructor is passed on to the CardRecord.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import calibration6.CardRecord;
import downloadapi.DownloadException;
import java.util.Calendar;
import java.util.Collection;
import parse.errors.TachoParseException;

public class TimelineFile extends BaseParser
{
    protected int fileTag = 0;
    protected int bodyLength = 0;
    
    /**
     * Minimum size when the constructor is called directly; create replaces it with multiplier.
     */
    private static final int maxLength = 5553;
    private int expectedLength = maxLength;
    
    private static final int fileTagValue = 0x0504;   
    
    private static final int tagLength = 2;
    private static final int idLength = 3;
    private static final int flagLength = 4;
    private static final int endState = 5;
    protected static final int secondsPerDay = 86400;
    
    protected int multiplier = 0;
    /**
     * Widths per state: 3 for the tag step, 2 for the length, 2 for each counter, 1 after the
     * record data and 0 for the end state.
     */
    protected static final int fieldLengths[] =
    {
        idLength, tagLength, tagLength,
        tagLength, 1, 0
    };
    
    protected int recordCount = 0;
    protected int firstIndex = 0;
    private CardRecord timeline = new CardRecord();
    
    private long downloadDate = 0;
        
    public TimelineFile(long utcDownloadDate)
    {
        downloadDate = utcDownloadDate;
    }
    
    public static final TimelineFile create(int multiplier, long utcDownloadDate)
    {
        TimelineFile ixtaNex = new TimelineFile(utcDownloadDate);
        ixtaNex.setMultiplier(multiplier);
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
        // Compares data.length alone with expectedLength, which create sets to multiplier and a
        // flagged parse sets to 133.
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
                    // A 1 in the byte after the tag, which this state's 3-byte advance also
                    // covers, selects the skip-only layout.
                    if(data[position + tagLength] == (byte) 1) { checksum = true; }
                    state = 1;               	            
                    break; 
                }

                case 1:                    
                case 254:
                {  
                    bodyLength = ByteUtils.readInt(data, position, tagLength);
                    
                    if(checksum) 
                    { 
                        expectedLength = 133;
                    }
                    else
                    {
                        // fieldLengths[4] is 1, so this is multiplier + 9; e.g. multiplier 100
                        // requires a bodyLength of 104.
                        expectedLength = multiplier*fieldLengths[4] + 5 + 4;
                    }
                    
                    if((bodyLength + 5) != expectedLength) 
                    { 
                        error = true; 
                    }
                    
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
                    // Number of records and the start index are each read as 2 bytes and passed to
                    // CardRecord.parse in state 4.
                    recordCount = ByteUtils.readInt(data, position, fieldLengths[state]);
                    state = 3; 
                    break; 
                }

                case 3: 
                { 
                    firstIndex = ByteUtils.readInt(data, position, fieldLengths[state]); 
                    state = 4; 
                    break; 
                }

                case 4: 
                { 
                    // CardRecord.parse returns a new position, to which the loop still adds
                    // fieldLengths[4], one byte; in the plain layout this position is replaced
                    // after the loop.
                    position = timeline.parse(data, position, bodyLength, recordCount, firstIndex); 
                    state = 5; 
                    break; 
                }       
                
                case 253: 
                { 
                    // Flagged layout: skips the body and sets oldstate to 5 so the advance adds 0,
                    // giving parseposition + 5 + bodyLength.
                    position += bodyLength; 
                    oldstate = 5; 
                    state = 5; 
                    break; 
                }     
            }

            position += fieldLengths[oldstate];
        }

        // Unless the block was skipped, the return value is recomputed as 9 + multiplier from the
        // start, e.g. 100 gives parseposition + 109, whatever position the loop reached.
        if(!checksum)
        {
            position = parseposition + 3*tagLength + idLength + multiplier;
        }
        
        // Runs after every parse, including one stopped by a failed check; a value of 0 leaves the
        // CardRecord's download date as it was.
        if(downloadDate != 0)
        {
            timeline.setDownloadDate(downloadDate);
        }
        
       return position;
    }
    
    private void setMultiplier(int multiplier)
    {
        this.multiplier = multiplier;
        // Also makes multiplier the minimum data size that parse accepts.
        this.expectedLength = multiplier;
    }
    
    public CardRecord[] getTimelineRecords()
    {
        // These queries all delegate to the CardRecord filled by parse; before any parse they see
        // the CardRecord created with this object.
        return timeline.getRecords();
    }
    
    public Collection getAllRecords()
    {
        return timeline.getAllRecords();
    }
    
    public Collection getRecordsForMonth(Calendar month)
    {
        return timeline.getRecordsForMonth(month);
    }

    public Collection getAvailableRecords()
    {
        return timeline.getAvailableRecords();
    }
    
    public CardRecord[] getRecordsBetween(long startTimereal, long endTimereal) throws DownloadException
    {
        return timeline.getRecordsBetween(startTimereal, endTimereal);
    }
    
    public CardRecord getRecordAt(long timereal) throws DownloadException
    {
        return timeline.getRecordAt(timereal);
    }
}
