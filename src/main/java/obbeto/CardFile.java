/*
 * Turns the raw data of each card file into parsed objects by overriding the hooks of
 * CardFileParser. ApplicationIdentification is parsed from ef1281Data, and its field5 to field10
 * values become arguments to the create methods of the vehicle, card, timeline, monthly, place and
 * calibration record files. Those hooks therefore need it parsed first: without it, most of them
 * skip their file, and the calibration records fall back to 255. The public getters call parseAll
 * before returning a result.
 */
package obbeto;

import app.error.DataException;
import calibration5.ApplicationIdentification;
import calibration5.CalibrationRecord;
import calibration5.EfCardDownload;
import card.CardFileParser;
import ixtanex.ActivityFile;
import ixtanex.CalibrationRecords;
import ixtanex.CardRecordsFile;
import ixtanex.IxtaNexBase;
import ixtanex.MonthlyRecordFile;
import ixtanex.PlaceRecordFile;
import ixtanex.TimelineFile;
import ixtanex.VehicleRecordFile;
import parse.errors.TachoParseException;
import valrotix.api.CardFileAccess;

/**
 * Files read from a card are represented using this.
 */
public class CardFile extends CardFileParser implements CardFileAccess {
	/**
	 * Built by parseCalibrationRecords; it stays null when ef1290Data is absent.
	 */
	CalibrationRecords calibrationEf = null;
	/**
	 * Set by parseApplicationIdentification; the later hooks read its getters as arguments to the
	 * create methods.
	 */
	ApplicationIdentification applicationIdentification = null;

	/**
	 * Constructor using an empty file name and no time of the download.
	 */
	public CardFile() {
		super("",0L);
	}
	
	/**
	 * Constructor using given file name and given time of the download.
	 * @param filename file name
	 * @param downloadDate timestamp of the download
	 */
	public CardFile(String filename, long downloadDate) {
		super(filename,downloadDate);		
	}
	
	@Override
	public void setFileData(byte data[]) throws DataException {
		super.setFileData(data);
		// Loading new raw data resets the parsed flag, so the next getter parses the new data.
		this.parsed = false;
	}

	@Override
	protected void parseApplicationIdentification() throws TachoParseException {
		// The object is assigned before parse runs, so if parse throws, this field still refers to
		// an instance whose later fields were never set.
		if(this.ef1281Data != null) {
			this.applicationIdentification = ApplicationIdentification.create();
			applicationIdentification.parse(this.ef1281Data, 0);
		}
	}
	
	@Override
	protected void parseCalibrationRecord() throws TachoParseException {
		if(this.ef1312Data != null) {
			this.calibrationRecord = CalibrationRecord.create();
			calibrationRecord.parse(this.ef1312Data, 0);
		}
	}

	@Override
	protected void parseCalibrationRecords() throws TachoParseException {
		if(this.ef1290Data != null) {
			if(this.applicationIdentification != null) {
				// Without an application identification, 255 is passed as the count instead of
				// field10.
				this.calibrationEf = CalibrationRecords.ofCount(applicationIdentification.getField10());
				this.calibrationEf.parse(this.ef1290Data, 0);
			} else {
				this.calibrationEf = CalibrationRecords.ofCount(255);
				this.calibrationEf.parse(this.ef1290Data, 0);
			}
		}
		
	}

	@Override
	public IxtaNexBase getApplicationIdentification()
			throws TachoParseException {
		// Returns null when no ef1281 data is set, whereas getEfCalibrationFile throws in the
		// matching case.
		if(this.ef1281Data != null) {
			parseAll();
			return this.applicationIdentification;
		}
		return null;
	}
	
	@Override
	public CalibrationRecords getEfCalibrationFile() throws TachoParseException {
		if(this.ef1290Data != null) {
			parseAll();
			return this.calibrationEf;
		}
		throw new TachoParseException("NO_DATA_SET_FOR_EF_CALIBRATION");		
	}

	@Override
	protected void parseCardDownload() throws TachoParseException {
		if(this.ef1289Data != null) {
			// The stored EfCardDownload reads fixed offsets 5 and 6 of ef1289Data, whatever
			// position is given.
			this.cardDownload = EfCardDownload.create();
			this.cardDownload.parse(this.ef1289Data,0);
		} 
	}

	@Override
	protected void parseVehicleRecords() throws TachoParseException {
		// Skipped entirely when no application identification is available, which leaves
		// vehicleRecordFile unchanged.
		if(this.ef1282Data != null && applicationIdentification != null) {
			this.vehicleRecordFile = VehicleRecordFile.create(applicationIdentification.getField5());	
			this.vehicleRecordFile.parse(this.ef1282Data, 0);
		}	
	}

	@Override
	protected void parseCardRecords() throws TachoParseException {
		if(this.ef1283Data != null && applicationIdentification != null) {
			this.cardRecordsFile = CardRecordsFile.create(applicationIdentification.getField6());	
			this.cardRecordsFile.parse(this.ef1283Data, 0);
		}
	}

	@Override
	protected void parseTimeline() throws TachoParseException {
		if(this.ef1284Data != null && applicationIdentification != null) {
			// Besides field7, the timeline also receives the download time passed to the
			// constructor.
			this.timelineFile = TimelineFile.create(applicationIdentification.getField7(),downloadDate);	
			this.timelineFile.parse(this.ef1284Data, 0);
		}
	}

	@Override
	protected void parseMonthlyRecords() throws TachoParseException {
		if(this.ef1285Data != null && applicationIdentification != null) {
			this.monthlyRecordFile = MonthlyRecordFile.create(applicationIdentification.getField8());	
			this.monthlyRecordFile.parse(this.ef1285Data, 0);
		}
	}

	@Override
	protected void parsePlaceRecords() throws TachoParseException {
		if(this.ef1286Data != null && applicationIdentification != null) {
			this.placeRecordFile = PlaceRecordFile.create(applicationIdentification.getField9());	
			this.placeRecordFile.parse(this.ef1286Data, 0);
		}
	}

	@Override
	protected void parseActivityRecords() throws TachoParseException {
		if(this.ef1314Data != null) {
			// Created with a constant 2; unlike the others, this hook does not depend on the
			// application identification.
			this.activityFile = ActivityFile.create(2);	
			this.activityFile.parse(this.ef1314Data, 0);
		}
	}
	
	@Override
	protected void parseEnd() throws TachoParseException {
		
	}
}
