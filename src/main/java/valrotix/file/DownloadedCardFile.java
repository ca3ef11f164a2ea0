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
	// Forces the next parseAll to parse the new bytes instead of returning results from the
	// old data.
	parsed = false;
    }

    @Override
    protected void parseApplicationIdentification() throws TachoParseException {
	// Absent raw data leaves the field at its previous value, which is null unless an earlier
	// parse set it.
	if (ef1281Data != null) {
	    applicationIdentification = ApplicationIdentification.create();
	    applicationIdentification.parse(ef1281Data, 0);
	}
    }

    @Override
    protected void parseActivityRecords() throws TachoParseException {
	// Needs the parsed application identification, so that parse must run first; otherwise this
	// file is skipped silently.
	if (ef1293Data != null && null != applicationIdentification) {
	    // The serial number is passed as the record limit for this parser.
	    companyActivityData = new CompanyActivityData(applicationIdentification.getSerialNumber());	    
	    companyActivityData.parse(ef1293Data, 0);
	}
    }

    /**
     * The empty overrides leave these files unparsed here.
     */
    @Override
    protected void parseCalibrationRecord() throws TachoParseException {
	
    }

    @Override
    protected void parseCardDownload() throws TachoParseException {
	
    }

    @Override
    protected void parseCalibrationRecords() throws TachoParseException {
	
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

    @Override 
    public IxtaNexBase getApplicationIdentification() throws TachoParseException {
	// Returns null instead of throwing when no application data has been loaded.
	if (isApplicationLoaded()) {
	    parseAll();
	    return applicationIdentification;
	} else {
	    return null;
	}
    }

    @Override
    protected void parseVehicleRecords() throws TachoParseException {
    }

    @Override
    protected void parseEnd() {	
    }

    @Override
    protected void parseCardRecords() throws TachoParseException {
    }
}
