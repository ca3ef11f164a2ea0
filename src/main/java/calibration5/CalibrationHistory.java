package calibration5;

import bytes.ByteUtils;
import calibration.CalibrationRecord;
import parse.errors.TachoParseException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import app.parse.BaseParser;
import vehicle.data.VehicleDataFields;

public class CalibrationHistory extends BaseParser implements ListIterator {
	private static final String className = CalibrationHistory.class.getName();
	private Logger logger = Logger.getLogger(className);
    private static final int HEADER_TAG = 0x50A;    
    private static final int STATE_TAG = 2;
    private static final int STATE_SKIP = 3;
    private static final int STATE_RECORDS = 4;
    private static final int STATE_END = 0xFF;
    /**
     * Bytes consumed after each state, indexed by the state just handled: tag 3, length 2, total
     * 2, pointer 1, then one 105-byte record per pass. The first four add up to
     * RECORD_HEADER_LENGTH (8).
     */
    private static final int[] STATE_STEPS = {3,2,2,1,105};
	
	private static final int RECORD_HEADER_LENGTH = 8;
	private static final int RECORD_LENGTH = 105;
	
	protected int totalCalibrations = 0;
	public int newestRecordPointer = 0;
	protected int maxCalibrations = 0;
	private int recordIndex = -1;
	
	public int numberOfCalibrations = 0;
	
	/**
     * Parsed calibration records
     */
    CalibrationRecord[] records = new CalibrationRecord[0];
	
	public static final CalibrationHistory create(int numberofcalibrations) {
		CalibrationHistory efCalibration = new CalibrationHistory();
		efCalibration.setNumberOfCalibrations(numberofcalibrations);
        return efCalibration;
    }
	
	public void setNumberOfCalibrations(int numberofcalibrations)
	{
		this.numberOfCalibrations=numberofcalibrations;
	}
	
	 @Override
	 public int parse(byte[] data, int parseposition)
       throws TachoParseException
   {
	
       boolean error = false;
       int state = 0;
       int oldstate = state;
       int position = parseposition;
       maxCalibrations = this.numberOfCalibrations;
       
       // The check uses the remainder of the payload size modulo the record length, not a record
       // count; with an 8-byte header and whole 105-byte records the remainder is 0, so this
       // passes for any record count.
       if((data.length - RECORD_HEADER_LENGTH) % RECORD_LENGTH > maxCalibrations)
			throw new TachoParseException ("DATASIZE_MISMATCH");
       // The initial capacity is the same remainder, normally 0; the list grows as records are
       // added.
       ArrayList tempCalRecords = new ArrayList((data.length - RECORD_HEADER_LENGTH) % RECORD_LENGTH);
     
       // Parsing stops at STATE_END or after the first error flag; a flagged tag or length still
       // advances the position, so the size check below normally rejects the input.
       while((state != STATE_END) && (!error))
       {
           oldstate = state;
           switch(state)
           {
               case 0:
                   tag = ByteUtils.readInt(data, position, 2);
                 if(tag != HEADER_TAG){
                	 error = true;                
                }      
                 state = 1;
                   break;
               case 1:
                   length = ByteUtils.readInt(data, position, 2);
                   // The read length is not compared; only the whole buffer must be the 8-byte
                   // header plus a whole number of 105-byte records.
                   if( ( (data.length - RECORD_HEADER_LENGTH) % RECORD_LENGTH) != 0){
                	   error = true;                
                   }     
                   state = 2;
                   break;
               case 2:
            	   totalCalibrations = ByteUtils.readInt(data, position, 2);
            	   state = 3;
                   break;
               case 3:
            	   newestRecordPointer = ByteUtils.unsignedByte(data[position]);
                   state = 4;
                   break;
               case 4:
            	   CalibrationRecord calibrationRecord = new CalibrationRecord(); 
            	   calibrationRecord.parseData(data, position, position + RECORD_LENGTH);
            	   tempCalRecords.add(calibrationRecord);
            	   // Records are read until the buffer ends or maxCalibrations records are
            	   // collected, whichever comes first. At least one record is always read, even
            	   // when maxCalibrations is 0.
            	   if((position + RECORD_LENGTH >= data.length)||(tempCalRecords.size() >= maxCalibrations))
            	   {
            		   state = STATE_END;
            	   }
            	   else
            		   state = 4;
                   break;
               default:
                  break;
           }
           // The step is taken from the state just handled, not the next one, so each field's
           // width follows its own read.
           position += STATE_STEPS[oldstate];
       }

       
       // The consumed bytes must match the buffer exactly. For example, 8 + 3*105 = 323 bytes with
       // three records passes, but stopping early at maxCalibrations leaves bytes over and throws.
       if(position != data.length)
       {
    	   tempCalRecords.clear();
           throw new TachoParseException("DATASIZE_MISMATCH");
       }
       
       this.logState();
       assignRecords(tempCalRecords);
       // Parsing leaves the iterator at the first record.
       this.reset();
       return position;
   }
	 
	 private void logState()
	 {
			logger.log(Level.FINE, "Number of total calibrations: " + Integer.toString(this.totalCalibrations));
			logger.log(Level.FINE, "Calibration pointer newest record: " + Integer.toString(this.newestRecordPointer));
			logger.log(Level.FINE, "Calibration record index: " + Integer.toString(this.recordIndex));
			logger.log(Level.FINE, "Max calibrations: " + Integer.toString(this.maxCalibrations));
			logger.log(Level.FINE, "Number of calibrations: " + Integer.toString(this.numberOfCalibrations));
	 }
	 
	 /**
	  * Returns the smaller of the stored total and the capacity taken from numberOfCalibrations.
	  */
	 public int getCalibrationCount()
	 {
		 int retVal = maxCalibrations;
		 if(totalCalibrations < maxCalibrations)
		 {
			 retVal = totalCalibrations;
		 }
		 return retVal;
	 }
	 /**
	  * Check for there are more elements from the actual position
	  */
	 @Override
	 public boolean hasNext()
	 {
		 boolean retVal = false;
		 // recordIndex starts at -1 before parse, and this check counts that as having a next
		 // element.
		 if(recordIndex >= records.length)
		 {
			 retVal = false;
		 }
		 else
		 {
			 retVal = true;
		 }
		 
		 return retVal;
	 }
	 
	 /**
	  * Return the next element
	  * @return The next regarding the current position or null for the end of the list
	  */
	 @Override
	 public CalibrationRecord next()
	 {
		 CalibrationRecord obj = null;
		 if(recordIndex < records.length)
		 {
			 obj = records[recordIndex ++];
		 }
		 
		 return obj;
	 }
	 
	 /**
	  * Not supported; always throws.
	  */
	 @Override
	 public void remove()
	 {
		 throw new RuntimeException("Not implemented!");
	 }
	 
	 /**
	  * Check for there are elements before the actual position
	  */
	 @Override
	 public boolean hasPrevious()
	 {
		 boolean retVal = false;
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
	 
	 /**
	  * Move back one position and return the element there
	  * @return The previous element regarding the current position
	  */
	 @Override
	 public CalibrationRecord previous()
	 {
		 recordIndex = previousIndex();
		 
		 return records[recordIndex];
	 }
	 
	 /**
	  * Getting the next index.
	  * @return The current index plus one
	  */
	 @Override
	 public int nextIndex()
	 {
		 if(recordIndex > records.length)
		 {
			 throw new RuntimeException("INDEX > ARRAYINDEX");
		 }
		 
		 return recordIndex + 1;
	 }
	 
	 /**
	  * Getting the previous index.
	  * @return The current index minus one; throws if on the first one
	  */
	 @Override
	 public int previousIndex()
	 {
		 if(recordIndex == 0)
		 {
			 throw new RuntimeException("INDEX < 0");
		 }

		 return recordIndex - 1;
	 }
	 
	 /**
	  * Not supported; always throws.
	  * @param record CalibrationRecord to set at actual position
	  */
	 public void setRecord(CalibrationRecord record)
	 {
		 throw new RuntimeException("Not implemented!");
	 }
	 
	 /**
	  * Not supported; always throws.
	  * @param record CalibrationRecord to add at the end of the list.
	  */
	 public void addRecord(CalibrationRecord record)
	 {
		 throw new RuntimeException("Not implemented!");
	 }

	public void reset() {
		this.recordIndex = 0;
	}
	
	public void moveToLast() {
		this.recordIndex = records.length - 1;
	}
	
	private void assignRecords(ArrayList tempCalRecords) 
	{
		this.records = new CalibrationRecord[tempCalRecords.size()];
		// The newest pointer is clamped to totalCalibrations; the slot after it is the split point
		// of the ring buffer.
		int actCalibration =  (this.newestRecordPointer < this.totalCalibrations) ? this.newestRecordPointer : this.totalCalibrations;
	    // If the buffer never wrapped, records stay in stored order and are numbered from 1.
	    if(this.totalCalibrations <= tempCalRecords.size())
	    {
	    	for(int i = 0; i < records.length; i ++)
			{
				records[i]= (CalibrationRecord)tempCalRecords.get(i);
				records[i].setCalibrationNumber(i+1);
			}
	    }
	    else
	    {
	    	actCalibration = (actCalibration + 1) % records.length;
	    	int calibrationPointer = totalCalibrations - records.length + 1;
	    	// When wrapped, the entries from the split point (oldest) onward come first, then the
	    	// entries before it are appended. Numbers count up from the total minus the number of
	    	// stored records plus one.
	    	for(int i = actCalibration; i < records.length; i ++)
			{
				records[i - actCalibration]= (CalibrationRecord)tempCalRecords.get(i);
				
				records[i - actCalibration].setCalibrationNumber(calibrationPointer);
				calibrationPointer++;
			}
			int offset = records.length - actCalibration;
			for(int i = 0; i < actCalibration; i ++)
			{
				records[i + offset]= (CalibrationRecord)tempCalRecords.get(i);
				records[i + offset].setCalibrationNumber(calibrationPointer);
				calibrationPointer++;
			}
	    }
	    
	   
	}
    public VehicleDataFields getRecordByNumber(int calibrationnumber)
	{
    	int index = 0;
    	// When the buffer has wrapped, the first record holds number total minus record count
    	// plus one, so the number is shifted by that offset; otherwise the number itself is used
    	// as a 1-based index.
    	if(this.totalCalibrations > records.length)
    		index = calibrationnumber - (this.totalCalibrations - records.length);
    	else
    		index = calibrationnumber;
    	System.out.println("CalibrationRecord index: " + Integer.toString(index - 1));
    	return this.records[index - 1];
    }

	public int getNewestPointer() {
		return this.newestRecordPointer;
	}
	
	public int getRecordIndex() {
		return this.recordIndex;
	}

	@Override
	public void add(Object record) {
		 this.addRecord((CalibrationRecord)record);
	}

	@Override
	public void set(Object record) {
		 this.setRecord((CalibrationRecord)record);
	}


}
