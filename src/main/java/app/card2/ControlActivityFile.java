/*
 * Card file wrapper that parses two stored blocks from offset 0: ef1281Data into an
 * ApplicationIdentification and ef1292Data into ControlActivityData. When their conditions hold,
 * the getters call the inherited parseAll before returning what these hooks built; the other parse
 * hooks here do nothing. setFileData clears the inherited parsed flag after the superclass stores
 * the new data.
 */
package app.card2;

import app.error.DataException;
import card.CardFileParser;
import ixtanex.IxtaNexBase;
import parse.errors.TachoParseException;
import valrotix.api.CardFileAccess;

public class ControlActivityFile extends CardFileParser implements CardFileAccess {
    
    protected ApplicationIdentification identification = null;
    protected ControlActivityData activityData = null;
    
    /**
     * Constructor.
     */
    
    public ControlActivityFile() {
        super("",0);
    }
    
    public ControlActivityFile(String baseFileName, long utcDownloadDate) {
        super(baseFileName, utcDownloadDate);
    }
    
        
    @Override
    public void setFileData(byte[] data) throws DataException {
    	super.setFileData(data);
    	parsed = false;
    }
    
    @Override
    protected void parseApplicationIdentification() throws TachoParseException {
         if (ef1281Data != null) {
            identification = ApplicationIdentification.create();
            identification.parse(ef1281Data,0);
        }    
    }
    
    @Override
    protected void parseActivityRecords() throws TachoParseException {
          if (ef1292Data != null) {
            // Uses the identification's application id as the record cap, so identification must
            // already be parsed; it stays null until parseApplicationIdentification runs with
            // ef1281Data present.
            activityData = new ControlActivityData(identification.getApplicationId());
            activityData.parse(ef1292Data,0);
        }     
    }

	@Override
	protected void parseCalibrationRecord() throws TachoParseException {		
	}

	@Override
	protected void parseEnd() throws TachoParseException {		
	}

	@Override
	public IxtaNexBase getApplicationIdentification() throws TachoParseException {
		// Returns null rather than throwing when no application data is loaded.
		if(isApplicationLoaded()) {
			parseAll();
			return identification;
		} else return null;
	}

	@Override
	public ControlActivityData getEfControllerActivityFile() throws TachoParseException {
		// Unlike getApplicationIdentification, this throws when isModified is false; the result
		// can still be null if ef1292Data was null.
		if(isModified()) {
			parseAll();
			return activityData;
		} else throw new TachoParseException("NO_DATA_SET_FOR_EF_CONTROLER_ACTIVITY");
	}

	protected void onClear() {		
	}

	@Override
	protected void parseCardDownload() throws TachoParseException {		
	}

	@Override
	protected void parseCalibrationRecords() throws TachoParseException {		
	}

	@Override
	protected void parseVehicleRecords() throws TachoParseException {		
	}

	@Override
	protected void parseCardRecords() throws TachoParseException {		
	}

	@Override
	protected void parseTimeline() throws TachoParseException {		
	}

	@Override
	protected void parseMonthlyRecords() throws TachoParseException {		
	}

	@Override
	protected void parsePlaceRecords() throws TachoParseException {		
	}
}
