package valrotix.file;

import app.error.DataException;
import card.CardFileParser;
import ixtanex.IxtaNexBase;
import parse.errors.TachoParseException;
import valrotix.api.CardFileAccess;
import valrotix.ef.ApplicationIdentification;
import valrotix.ef.CompanyActivityData;

/**
 *Parsing routines for card files
 */ 
public class DownloadedCardFile extends CardFileParser implements CardFileAccess {

    /**
     * Stays null until application identification data has been parsed; the company activity parse
     * depends on it.
     */
    ApplicationIdentification applicationIdentification = null;

    public DownloadedCardFile() {
	// Empty name and zero download time for instances whose data is set later through setFileData.
	super("",0L);
    }

    public DownloadedCardFile(String fileName, long utcDownloadDate) {
	super(fileName, utcDownloadDate);
    }
    
    /**
     * Sets the (binary) file data and marks it as not parsed
     * @param inputData byte array containing binary file data
     * @throws DataException if the data cannot be set
     */
    @Override
    public void setFileData(byte inputData[]) throws DataException {
	super.setFileData(inputData);
	// Forces the next parseIfNeeded to parse the new bytes instead of returning results from the
	// old data.
	fileParsed = false;
    }

    @Override
    protected void parseApplicationIdentification() throws TachoParseException {
	// Absent raw data leaves the field at its previous value, which is null unless an earlier
	// parse set it.
	if (applicationIdentificationData != null) {
	    applicationIdentification = ApplicationIdentification.create();
	    applicationIdentification.parse(applicationIdentificationData, 0);
	}
    }

    @Override
    protected void parseCompanyActivityData() throws TachoParseException {
	// Needs the parsed application identification, so that parse must run first; otherwise this
	// file is skipped silently.
	if (companyActivityRawData != null && null != applicationIdentification) {
	    // The serial number is passed as the record limit for this parser.
	    companyActivityData = new CompanyActivityData(applicationIdentification.getSerialNumber());	    
	    companyActivityData.parse(companyActivityRawData, 0);
	}
    }

    /**
     * The empty overrides leave these files unparsed here.
     */
    @Override
    protected void parseIdentification() throws TachoParseException {
	
    }

    @Override
    protected void parseCardCertificate() throws TachoParseException {
	
    }

    @Override
    protected void parseCaCertificate() throws TachoParseException {
	
    }

    @Override
    protected void parseDriverActivityData() throws TachoParseException {
	
    }

    @Override
    protected void parseVehiclesUsed() throws TachoParseException {
	
    }

    @Override
    protected void parsePlaces() throws TachoParseException {
	
    }

    @Override 
    public IxtaNexBase getApplicationIdentification() throws TachoParseException {
	// Returns null instead of throwing when no application data has been loaded.
	if (isApplicationLoaded()) {
	    parseIfNeeded();
	    return applicationIdentification;
	} else {
	    return null;
	}
    }

    @Override
    protected void parseEventsData() throws TachoParseException {
    }

    @Override
    protected void clearParsedData() {	
    }

    @Override
    protected void parseFaultsData() throws TachoParseException {
    }
}
