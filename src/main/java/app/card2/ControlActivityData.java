/*
 * Parses an 0x050c control activity file: a 7-byte header of tag field, length word and revision,
 * followed by back-to-back 46-byte records. Each record is decoded by CalibrationRecord and
 * gathered in a TreeSet, so getRecords returns them sorted by timestamp and then by file order.
 * Parsing must end exactly at the end of data, otherwise nothing is kept and a TachoParseException
 * is thrown.
 */
package app.card2;

import app.calibration3.CalibrationRecord;
import app.calibration3.CalibrationRecordInfo;
import app.parse.BaseParser;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Logger;

public class ControlActivityData extends BaseParser {

    private static final String className = ControlActivityData.class.getName();
    private Logger logger = Logger.getLogger(className);
    
    private static final int FILE_ID = 0x050c;

    private static final int HEADER_WORD_SIZE = 2;
    private static final int CHECK_FIELD_SIZE = 3;

    private static final int STATE_RECORDS_DONE = 4;
    /**
     * Indexed by parse state; the last entry serves every record step, so each record moves the
     * position by 46 bytes.
     */
    private static final int FIELD_SIZES[] = {CHECK_FIELD_SIZE,HEADER_WORD_SIZE,HEADER_WORD_SIZE,46};

    
    private static final int HEADER_SIZE = CHECK_FIELD_SIZE + HEADER_WORD_SIZE + HEADER_WORD_SIZE;
    private static final int RECORD_SIZE = FIELD_SIZES[3];
    
    public int reserved = 0;
    public int revision = 0;
    
    //to avoid overflow
    protected int maxRecords = 0;    
    /**
     * Empty until a parse succeeds; each successful parse replaces it rather than appending.
     */
    CalibrationRecordInfo [] records = new CalibrationRecordInfo[0]; 
    
    public ControlActivityData(int maxActivityRecords) {
        logger.entering(className,"EfControlerActivityData");
        this.maxRecords = maxActivityRecords;
        logger.exiting(className,"EfControlerActivityData");
    }
        

    @SuppressWarnings("unchecked")
    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException {
        boolean error = false;

        int state = 0;
        int oldstate = state;
        int position = parseposition;
        int numRecords = (data.length - HEADER_SIZE)%RECORD_SIZE;
        
        if(numRecords > maxRecords) {
       	   	throw new TachoParseException("DATASIZE_MISMATCH");
        }
        
        TreeSet tempCompanyActivityData = new TreeSet();
        int index=0;
        
        while((state != STATE_RECORDS_DONE) && (error == false)) {			
            oldstate = state;
            switch(state) {
                case 0: //tag
                    tag = ByteUtils.readInt(data, position, HEADER_WORD_SIZE);
                    if(tag != FILE_ID) error = true;
                    state = 1;
                    break;
                case 1: //length
                    length = ByteUtils.readInt(data, position, HEADER_WORD_SIZE);
                    // The body after the 7-byte header must be a whole number of 46-byte records;
                    // the length word itself is only stored.
                    if((data.length - HEADER_SIZE)%RECORD_SIZE != 0) error = true;            	
                    state = 2;
                    break;
                case 2: //revision
                    revision = ByteUtils.readInt(data, position, FIELD_SIZES[state]);                
                    state = 3;
                    break;
                case 3: //records
                    CalibrationRecord controlActivityRecord = new CalibrationRecord(index++);
                    controlActivityRecord.parseRecord(data, position, position + RECORD_SIZE);
                    tempCompanyActivityData.add(controlActivityRecord);  
                    
                    // Stops when this record reaches the end of data or the cap is hit; with
                    // maxRecords 0 one record is still read. For 99 bytes from position 0, records
                    // start at 7 and 53, and the second ends at 99.
                    if((position + RECORD_SIZE >= data.length) || 
                    		(tempCompanyActivityData.size() >= maxRecords)) {
                    	state = 4;
                    } else state=3;                
                    break;
            }
            position += FIELD_SIZES[oldstate];
        }
        // Position is compared with data.length, so the file is expected to fill data from
        // parseposition to its end; this also rejects bytes left over when the cap stopped the
        // loop early.
        if(position != data.length) {
        	tempCompanyActivityData.clear();
        	throw new TachoParseException("DATASIZE_MISMATCH");
        }
        
        records = new CalibrationRecordInfo[tempCompanyActivityData.size()];
        Iterator it = tempCompanyActivityData.iterator();
        
        int i=0;
        
        // The TreeSet iterator yields ascending order, so records keeps the sorted order.
        while(it.hasNext()) {
			records[i] = (CalibrationRecordInfo)it.next();
			i++;
		}        
         
        return position;
    }

    public int getRecordCount() {
        int retVal = records.length;
        return retVal;
    }

    public CalibrationRecordInfo getRecord(int controlActivityNumber) {
        return records[controlActivityNumber];
    }

	/**
	 * Returns the array held by this object, not a copy.
	 */
	public CalibrationRecordInfo[] getRecords() {
		return records;
	}
	
	public int getRevision() {
		return revision;
	}
}
