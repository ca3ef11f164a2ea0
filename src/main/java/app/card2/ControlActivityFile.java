package app.card2;

import app.error.DataException;
import card.CardFileParser;
import ixtanex.IxtaNexBase;
import parse.errors.TachoParseException;
import valrotix.api.CardFileAccess;

/**
 * Card file wrapper whose identification and activity data are parsed only on demand.
 */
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
    	// New bytes void earlier validation, so the next access parses them again.
    	validated = false;
    }
    
    @Override
    protected void parseIdentification() throws TachoParseException {
         if (identificationBytes != null) {
            identification = ApplicationIdentification.create();
            identification.parse(identificationBytes,0);
        }    
    }
    
    @Override
    protected void parseActivityData() throws TachoParseException {
          if (activityBytes != null) {
            // The identification must be parsed first, since its application id sets the record
            // limit; a missing identification with activity bytes present fails here.
            activityData = new ControlActivityData(identification.getApplicationId());
            activityData.parse(activityBytes,0);
        }     
    }

	@Override
	protected void onPreParse() throws TachoParseException {		
	}

	@Override
	protected void onPostParse() throws TachoParseException {		
	}

	@Override
	public IxtaNexBase getApplicationIdentification() throws TachoParseException {
		// Returns null when no application is loaded instead of throwing.
		if(isApplicationLoaded()) {
			ensureParsed();
			return identification;
		} else return null;
	}

	@Override
	public ControlActivityData getEfIdentificationExt() throws TachoParseException {
		// Without modified data this throws rather than returning null, unlike the identification
		// getter.
		if(isModified()) {
			ensureParsed();
			return activityData;
		} else throw new TachoParseException("NO_DATA_SET_FOR_EF_CONTROLER_ACTIVITY");
	}

	@Override
	protected void onClear() {		
	}

	@Override
	protected void onValidate() throws TachoParseException {		
	}

	@Override
	protected void onFinish() throws TachoParseException {		
	}

	@Override
	protected void onLoadOptional() throws TachoParseException {		
	}

	@Override
	protected void onClose() throws TachoParseException {		
	}

	@Override
	protected void onAfterRead() throws TachoParseException {		
	}

	@Override
	protected void onBeforeWrite() throws TachoParseException {		
	}

	@Override
	protected void onCleanup() throws TachoParseException {		
	}
}
