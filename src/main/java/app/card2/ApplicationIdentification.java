/*
 * Parses the 0x0501 application identification block: a 3-byte tag field, a 2-byte length word and
 * a 5-byte body holding a type byte, a 2-byte version and a 2-byte id. Instances come only from
 * create(), and parse fills the fields that the getters later return. Each state reads at the
 * current position and then advances by FIELD_SIZES of that state, so a full plain pass consumes
 * 3+2+1+2+2 = 10 bytes.
 */
package app.card2;

import bytes.ByteUtils;
import ixtanex.IxtaNexBase;
import parse.errors.TachoParseException;

public class ApplicationIdentification  extends IxtaNexBase {

    private int applicationType = 0;
    private int applicationVersion = 0;
    private int applicationId = 0;
    
    private static final int FILE_ID = 0x0501;
    
    /**
     * Header plus body length; parse requires the length word plus 5 to equal this, so a plain
     * block must carry length 5.
     */
    private int expectedLength = 10;
     

    private static final int STATE_TAG = 2;
    private static final int STATE_IDENT = 3;
    private static final int STATE_APP_ID = 4;
    private static final int STATE_DONE = 5;
    
    
    private static final int FIELD_SIZES[] = {3, 2, 1, 2, 2};
    private ApplicationIdentification() {
    }

    public static final ApplicationIdentification create() {
        ApplicationIdentification efApplicationIdentification = new ApplicationIdentification();
        return (efApplicationIdentification);
    }
    
    @Override
    public int parse(byte[] data, int parseposition) throws TachoParseException {

        boolean error = false;
        
        if(data==null || data.length < expectedLength) throw new TachoParseException("DATASIZE_MISMATCH");     
        int state = 0;
        int oldstate = state;
        int position = parseposition;
        
        boolean checksum = false;
        
        // A tag or length mismatch sets error, which ends the loop after the current step; the
        // method then returns the position reached without throwing.
        while( (state != STATE_DONE) && (error == false)) {
             oldstate = state;
             switch(state) {
                case 0: //tag
             		tag = ByteUtils.readInt(data, position, 2);
             		if(tag != FILE_ID) error = true;
             		// The byte after the 2-byte tag, still inside the 3-byte tag field, selects
             		// checksum mode, which changes the expected length and the path taken after
             		// the length word.
             		if( data[position+STATE_TAG] == ONE_CODE) checksum = true;
             		state = STATE_TAG-1;
             		break;
             	case 1: //length
             	case END_CODE:
             		length = ByteUtils.readInt(data, position, 2);
             		if(checksum)  expectedLength = CHECKSUM_LENGTH;
             		if(length + 5 != expectedLength) error = true;            	
             		if(checksum) state = SKIP_CODE; 
                    else state=STATE_TAG;
                	break;
                	case SKIP_CODE:
                		position += length;    
                		oldstate = STATE_DONE;
                		state = STATE_DONE;
             		break;
             	case STATE_TAG: //type
             	   	applicationType = ByteUtils.unsignedByte(data[position]);
                   	state = STATE_IDENT;
                    break;
                case STATE_IDENT: //version
             		applicationVersion = ByteUtils.readInt(data, position,FIELD_SIZES[state]);
             		state = STATE_APP_ID;
                	break;
                case STATE_APP_ID: //id
                    applicationId = ByteUtils.readInt(data, position,FIELD_SIZES[state]);
                    state = STATE_DONE;
                    break;
            }
            position += FIELD_SIZES[oldstate];
        } 
        
        // For a plain block starting at parseposition p this is p + 10.
        return position;
    }

      @Override 
    public int getCardType() {
        return applicationType;
    }
    
    public int getApplicationVersion() {
        return applicationVersion;
    }
    
    public int getApplicationId() {
        return applicationId;
    }
}
