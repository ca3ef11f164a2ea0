/*
 * Parses a calibration block and keeps its 105-byte records in an array that it also exposes
 * through a list-iterator interface. The block holds a tag, a length, a total counter and a
 * one-byte pointer to the newest entry, followed by the records. The factory sets
 * calibrationCount, which parse copies into maxCalibrations to cap how many records are read.
 * After reading, storeRecords reorders and numbers the records from the total and the newest
 * pointer, and parse moves the cursor to 0. The iterator methods, getRecord and
 * getCalibrationRecords then read that stored array, while add, set and remove all throw.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import parse.errors.TachoParseException;
import calibration.CalibrationRecord;
import vehicle.data.VehicleDataFields;

public class CalibrationRecords extends BaseParser implements ListIterator
{    
    private static final String className = CalibrationRecords.class.getName();
    private Logger logger = Logger.getLogger(className);
    
    /**
     * Expected value of the two-byte tag at the start of the block; any other value makes parse
     * fail.
     */
    private static final int calibrationTag = 0x050A; // Tag calibrations
    private static final int shortLength = 2; // length of short value in calibration file
    private static final int headerLength = 3; // length of calibration file header
    private static final int counterLength = 4; // length of calibration counters
    private static final int endState = 0xff; // end state
    
    /**
     * Bytes to advance after each state: 3 for the tag step (the tag plus one more byte), 2 each
     * for the length and the total, 1 for the newest pointer and 105 per record. The first four
     * add up to 8, the same as headerSize.
     */
    private static final int stateAdvances[] = 
    { 
        headerLength, shortLength, shortLength, 1, 105 
    };   
    
    /**
     * The 8 header bytes ahead of the records, used to work out whether the rest of the data
     * divides into whole 105-byte records.
     */
    private static final int headerSize = shortLength + shortLength + counterLength;
    private static final int recordSize = 105;

    protected int totalCalibrations = 0; // total number of calibrations
    /**
     * Taken from a single unsigned header byte, so 0 to 255; storeRecords uses it to locate the
     * oldest record.
     */
    public int newestPointer = 0; // pointer to newest calibration record
    /**
     * Copied from calibrationCount when parse starts, then used as the cap on records read.
     */
    protected int maxCalibrations = 0; // Maximum number of calibrations checked in download
    /**
     * Iterator cursor: -1 until parse calls rewind, then the index of the record next() returns.
     */
    private int recordIndex = -1;
    public int calibrationCount = 0;
    
    CalibrationRecord[] records = new CalibrationRecord[0];
    
    /**
     * Builds an empty parser whose parse will read at most numberofcalibrations records.
     */
    public static final CalibrationRecords ofCount(int numberofcalibrations)
    {
        CalibrationRecords efCalibration = new CalibrationRecords();
        efCalibration.setCalibrationCount(numberofcalibrations);
        return efCalibration;
    }
    
    private void setCalibrationCount(int numberofcalibrations)
    {
        this.calibrationCount = numberofcalibrations;
    }
    
    //	 Parse the file into the individual calibration records
    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException
    {
        // Each pass handles one state and then advances position by the stateAdvances entry of the
        // state just handled. A failed tag or size check sets error, which ends the loop after
        // that step's advance. parse returns only when position ends exactly at data.length, and
        // throws otherwise.
        boolean error = false;
        int state = 0; int oldstate = state; int position = parseposition;
        maxCalibrations = calibrationCount;

        // Compares the remainder of the data after the header, taken modulo 105, with the cap;
        // when the data is a whole number of records the remainder is 0 and this passes for any
        // non-negative cap.
        if((data.length - headerSize) % recordSize > maxCalibrations)
        {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }
          	
        ArrayList tempCalRecords = new ArrayList((data.length - headerSize) % recordSize);
        
        while((state != endState) && !error)
        {
            oldstate = state;
            
            switch(state)
            {
                case 0:
                {
                    // Stored in the inherited tag field; a mismatch stops the loop after the
                    // 3-byte advance.
                    tag = ByteUtils.readInt(data, position, shortLength);
                    if(tag != calibrationTag) 
                    {
                        error = true;
                    }    	                
                    state = 1;

                    break;
                }

                case 1:
                {
                    // The length value is stored but not compared; instead the data after the
                    // 8-byte header must be a multiple of 105, e.g. 323 bytes leaves 315 = 3 ×
                    // 105.
                    length = ByteUtils.readInt(data, position, shortLength);
                    if(((data.length - headerSize) % recordSize) != 0) 
                    {
                        error = true;
                    }
                    state = 2;

                    break;
                }

                case 2:
                {
                    // Total number of calibrations according to the header, which can exceed the
                    // number of records present.
                    totalCalibrations = ByteUtils.readInt(data, position, shortLength);
                    state = 3;   

                    break;
                }

                case 3:
                {
                    newestPointer = ByteUtils.unsignedByte(data[position]);
                    state = 4;

                    break;
                }

                case 4:
                {
                    CalibrationRecord calibrationRecord = new CalibrationRecord();
                    calibrationRecord.parseData(data, position, position + recordSize);
                    tempCalRecords.add(calibrationRecord); 
                    
                    // Stops once this record reaches the end of data or the cap is met. Example:
                    // 323 bytes from position 0 with cap 5 reads records at 8, 113 and 218, and
                    // 218 + 105 = 323 ends the loop at position 323. With cap 2 it ends at 218 and
                    // the check below throws.
                    if(((position + recordSize) >= data.length) || (tempCalRecords.size() >= maxCalibrations))
                    {
                        state = endState;
                    }    	               
                    break;
                }
            }

            // Uses the width of the state just handled, not the next one, so each step consumes
            // exactly its own field.
            position += stateAdvances[oldstate];
        }

        // Rejects a parse that stopped short of the end or went past it, which includes any parse
        // ended by a failed check.
        if(position != (data.length))
        {
            tempCalRecords.clear();
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        logState();		
        
        storeRecords(tempCalRecords);
        
        this.rewind(); // Ensure recordIndex == 0
        
        return position;
    }

    private void logState()
    {
        // Logged at FINE, so these lines appear only when the logger level is FINE or lower.
        logger.log(Level.FINE, "Number of total calibrations: " + Integer.toString(totalCalibrations));
        logger.log(Level.FINE, "Calibration pointer newest record: " + Integer.toString(newestPointer));
        logger.log(Level.FINE, "Calibration record index: " + Integer.toString(recordIndex));
        logger.log(Level.FINE, "Max calibrations: " + Integer.toString(maxCalibrations));
        logger.log(Level.FINE, "Number of calibrations: " + Integer.toString(calibrationCount));
    }
    
    public int getAvailableCount()
    {
        // Returns the smaller of the header total and the cap, e.g. total 12 with cap 5 gives 5.
        int retVal = maxCalibrations;
        
        if(totalCalibrations < maxCalibrations)
        {
            retVal = totalCalibrations;
        }
        
        return retVal;
    }
    
    @Override
    public boolean hasNext()
    {
        boolean retVal = false;
        
        // True while the cursor is below the record count, so after rewind an empty array reports
        // no next record.
        if(recordIndex >= (records.length))
        {
            retVal = false;
        }
        else
        {
            retVal = true;
        }
        
        return retVal;
    }
    
    @Override
    public CalibrationRecord next()
    {
        CalibrationRecord obj = null;
        
        // Returns the record at the cursor and then moves the cursor on; once the cursor reaches
        // the end it returns null instead of throwing.
        if(recordIndex < (records.length))
        {
            obj = records[recordIndex++];
        }
        
        return obj;
    }
    
    public int getRecordIndex()
    {
        return recordIndex;
    }
    
    @Override
    public void remove()
    {
        throw new RuntimeException("Not implemented!");
    }
    
    @Override
    public boolean hasPrevious()
    {
        boolean retVal = false;
        
        // Reports a previous record at every cursor value except 0.
        if(recordIndex == 0)
        {
            retVal = false;
        }
        else
        {
            retVal = true;
        }

        return retVal;
    }
    
    @Override
    public CalibrationRecord previous()
    {
        // previousIndex throws when the cursor is 0, so the cursor is moved back only when a
        // record lies before it.
        recordIndex = previousIndex();
        return records[recordIndex];
    }
    
    @Override
    public int nextIndex()
    {
        // Throws only when the cursor is beyond records.length; otherwise it returns cursor + 1.
        if(recordIndex > records.length)
        {
            throw new RuntimeException("INDEX > ARRAYINDEX");
        }
        
        return recordIndex + 1;
    }
    
    @Override
    public int previousIndex()
    {
        if(recordIndex == 0)
        {
            throw new RuntimeException("INDEX < 0");
        }
        
        return recordIndex - 1;
    }
    
    @Override
    public void set(Object arg1)
    {
        // Both list-iterator mutators cast the argument and delegate to the typed methods below,
        // which always throw.
        setRecord((CalibrationRecord) arg1);
    }
    
    @Override
    public void add(Object arg1)
    {
        addRecord((CalibrationRecord) arg1);
    }

    public void setRecord(CalibrationRecord object)
    {
        throw new RuntimeException("Not implemented!");
    }
    
    public void addRecord(CalibrationRecord object)
    {
        throw new RuntimeException("Not implemented!");
    }
        
    public void rewind()
    {
        recordIndex = 0;
    }
    
    public void moveToEnd()
    {
        // Points the cursor at the last record, or at -1 when there are none.
        recordIndex = records.length - 1;
    }  
    
    private void storeRecords(ArrayList tempCalRecords)
    {     
        // When the header total fits within the records read, they are kept in read order and
        // numbered from 1. Otherwise they are rotated so the oldest comes first.
        records = new CalibrationRecord[tempCalRecords.size()];
        // The oldest slot follows the newest one, unless the pointer is not below the total, in
        // which case the total is used. The result is clamped to the array so the loops below stay
        // in range.
        int oldestCalibration = (newestPointer < totalCalibrations) ? newestPointer + 1: totalCalibrations; // index of oldest record
        oldestCalibration = Math.max(0, Math.min(oldestCalibration, records.length));

        if(totalCalibrations <= tempCalRecords.size()) // Ordered case
        {
            for(int i = 0; i < records.length; i++)
            {	
                records[i] = (CalibrationRecord) tempCalRecords.get(i);
                records[i].setCalibrationNumber(i + 1);
            }		    	
        }
        else // Swapped case: swap around...
        {
            // Numbering starts at total - cap + 1, so with cap records read the last record gets
            // the total. Example: 5 records, cap 5, total 12, newest pointer 2 gives oldest slot
            // 3. Items 3 and 4 become records 0 and 1, numbered 8 and 9, and items 0 to 2 follow
            // as 10, 11 and 12.
            int noOfCalibration = (totalCalibrations - maxCalibrations) + 1; // Start from total minus max + 1
            
            for(int i = oldestCalibration; i < records.length; i++)
            {	
                records[i - oldestCalibration] = (CalibrationRecord) tempCalRecords.get(i);
                records[i - oldestCalibration].setCalibrationNumber(noOfCalibration++);
            }

            // Items before the oldest slot are placed after the moved tail, starting at this
            // offset.
            int offset = records.length - oldestCalibration;

            for(int i = 0; i < oldestCalibration; i++)
            {
                records[i + offset] = (CalibrationRecord) tempCalRecords.get(i);
                records[i + offset].setCalibrationNumber(noOfCalibration++);
            }           
        }        
    }
    
    public VehicleDataFields[] getCalibrationRecords()
    {
        ArrayList tempCalibrationRecords = new ArrayList();
              
        // Keeps, in stored order, only records whose next calibration date is not 0, then casts
        // each one to VehicleDataFields.
        for(int i = 0; i < records.length; i++)
        {
            if(records[i].getNextCalibrationDate().longValue() != 0L)
            {
                tempCalibrationRecords.add(records[i]);
            }
        }	
        
        VehicleDataFields[] calibrations = new VehicleDataFields[tempCalibrationRecords.size()];
        
        for(int i = 0; i < calibrations.length; i++)
        {
            calibrations[i] = (VehicleDataFields) tempCalibrationRecords.get(i);
        }
        
        return calibrations;
    }
    
    public VehicleDataFields getRecord(int calibrationnumber)
    {
        int index = 0;
    
        // Unless this condition holds, the calibration number is used directly as the array index,
        // e.g. 3 returns records[3]. A number outside the array throws
        // ArrayIndexOutOfBoundsException at the return.
        if((calibrationnumber < (totalCalibrations - newestPointer))  
                && (calibrationnumber >= totalCalibrations))
        {
           index = (records.length) - ((totalCalibrations - newestPointer - 1) - (calibrationnumber));
        }
        else
        {
            index = calibrationnumber;
        }
        
        
        // Writes the index and the parser state to standard output on every call.
        System.out.println("CalibrationRecord index: " + Integer.toString(index));
        System.out.println("calibrationRecords.length: " + records.length);
        System.out.println("calibrationTotalnumber: " + totalCalibrations);
        System.out.println("calibrationPointerNewestRecord: " + newestPointer);
        System.out.println("calibrationnumber: " + calibrationnumber);
        System.out.println("maxCalibrations" + maxCalibrations);
        System.out.println("calibrationRecordIndex" + recordIndex);
        System.out.println("numberOfCalibrations" + calibrationCount);

        return records[index];        
    }

    public int getNewestPointer() 
    {
        return newestPointer;
    }
    
    public int getTotalCalibrations() 
    {
        return totalCalibrations;
    }

    public int getCalibrationCount()
    {
        return calibrationCount;
    }

}
