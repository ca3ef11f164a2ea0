/*
 * Splits a stored card dump into its elementary-file slices, keeps each slice as a byte array, and
 * builds parsed file objects from them on first request. The dump is a run of records, each a
 * 5-byte header followed by the body; the header holds a 2-byte file ID, a 1-byte tag and a 2-byte
 * length. setFileData sorts every record by ID, and by whether its tag is zero, into primary or
 * secondary fields. load reads the file named at construction and hands the bytes to setFileData,
 * optionally parsing at once. Typed getters check that their slice is present, then call parseAll,
 * which runs every parser once; raw getters return the slices themselves. Subclasses supply the
 * remaining parsers and parseEnd, and resetCache drops all slices.
 */
package card;

import valrotix.api.CardFileAccess;
import valrotix.api.CardHolderIdentification;

import app.card2.ControlActivityData;
import app.error.DataException;
import bytes.ByteUtils;
import calibration5.CalibrationRecord;
import calibration5.EfCardDownload;
import ixtanex.ActivityFile;
import ixtanex.ArchiveRequestFile;
import ixtanex.CalibrationRecords;
import ixtanex.CardCertificateFile;
import ixtanex.CardRecordsFile;
import ixtanex.CertificateFile;
import ixtanex.CertificateFile2;
import ixtanex.CertificateFileA;
import ixtanex.CertificateFileB;
import ixtanex.CertificateFileC;
import ixtanex.CertificateFileD;
import ixtanex.DownloadInfoFile;
import ixtanex.DriverInfoFile;
import ixtanex.IxtaNex;
import ixtanex.IxtaNex2;
import ixtanex.IxtaNexBase;
import ixtanex.IccFile;
import ixtanex.MonthlyRecordFile;
import ixtanex.PlaceRecordFile;
import ixtanex.PublicKeyFile;
import ixtanex.RootCertificateFile;
import ixtanex.TimelineFile;
import ixtanex.VehicleRecordFile;
import valrotix.ef.CompanyActivityData;
import parsers.EfApplicationIdentification;
import parsers.EfCalibration;
import parsers.IxtaNexHeader;
import parse.errors.TachoParseException;

import java.io.File;
import java.io.FileInputStream;

/**
 * CardFileParser object is used for parsing original binary card data and providing cached EF dumps.
 * 
 */

public abstract class CardFileParser implements CardFileAccess {
    /* EF IDs */
    protected static final int FILE_2 = 0x02;
    /**
     * Each name carries the decimal value of its hex file ID, so FILE_49408 is 0xC100 = 12*4096 +
     * 1*256 = 49408. setFileData switches on these constants to pick the field for each record.
     */
    protected static final int FILE_5 = 0x05;
    protected static final int FILE_1281 = 0x0501;
    protected static final int FILE_49408 = 0xC100;
    protected static final int FILE_49416 = 0xC108;
    protected static final int FILE_49664 = 0xC200;
    protected static final int FILE_49665 = 0xC201;
    protected static final int FILE_49667 = 0xC203;
    protected static final int FILE_49668 = 0xC204;
    protected static final int FILE_49669 = 0xC205;
    protected static final int FILE_49670 = 0xC206;
    protected static final int FILE_49671 = 0xC207;
    protected static final int FILE_49672  = 0xC208;
    /**
     * These IDs are matched only inside setFileData. FILE_1294 (0x050E) has no field of its own,
     * and its records are stored in the 1289 fields.
     */
    private static final int FILE_1312 = 0x0520;
    private static final int FILE_1294 = 0x050E;
    private static final int FILE_1313 = 0x0521;
    private static final int FILE_1282 = 0x0502;
    private static final int FILE_1283 = 0x0503;
    private static final int FILE_1284 = 0x0504;
    private static final int FILE_1285 = 0x0505;
    private static final int FILE_1286 = 0x0506;
    private static final int FILE_1287 = 0x0507;
    private static final int FILE_1288 = 0x0508;
    private static final int FILE_1314 = 0x0522;
    private static final int FILE_1289 = 0x0509;
    private static final int FILE_1290 = 0x050A;
    private static final int FILE_1292 = 0x050C;
    private static final int FILE_1293 = 0x050D;
    
    /**
     * Primary slices, one per file ID, filled by setFileData from records whose tag byte is zero.
     * Each array is the whole record with its header, so its length is the body length plus 5.
     * Null means the dump held no such record.
     */
    protected byte[] ef2Data = null;
    protected byte[] ef5Data = null;
    protected byte[] ef1281Data = null;
    protected byte[] ef1282Data = null;
    protected byte[] ef1283Data = null;
    protected byte[] ef1284Data = null;
    protected byte[] ef1285Data = null;
    protected byte[] ef1286Data = null;
    protected byte[] ef1287Data = null;
    protected byte[] ef1288Data = null;
    protected byte[] ef1289Data = null;
    protected byte[] ef1290Data = null;
    protected byte[] ef1292Data = null;
    protected byte[] ef1293Data = null;
    protected byte[] ef1312Data = null;
    protected byte[] ef1313Data = null;
    protected byte[] ef1314Data = null;
    protected byte[] ef49408Data = null;
    protected byte[] ef49416Data = null;
    protected byte[] ef49664Data = null;
    protected byte[] ef49665Data = null;
    protected byte[] ef49667Data = null;
    protected byte[] ef49668Data = null;
    protected byte[] ef49669Data = null;
    protected byte[] ef49670Data = null;
    protected byte[] ef49671Data = null;
    protected byte[] ef49672Data = null;
    
    /**
     * Secondary slices, filled from records whose tag byte is nonzero. Only the 19 IDs listed here
     * accept a secondary record; a nonzero tag on any 0xC2xx ID makes setFileData throw.
     */
    protected byte[] ef2Secondary = null;
    protected byte[] ef5Secondary = null;
    protected byte[] ef1281Secondary = null;
    protected byte[] ef1282Secondary = null;
    protected byte[] ef1283Secondary = null;
    protected byte[] ef1284Secondary = null;
    protected byte[] ef1285Secondary = null;
    protected byte[] ef1286Secondary = null;
    protected byte[] ef1287Secondary = null;
    protected byte[] ef1288Secondary = null;
    protected byte[] ef1289Secondary = null;
    protected byte[] ef1290Secondary = null;
    protected byte[] ef1292Secondary = null;
    protected byte[] ef1293Secondary = null;
    protected byte[] ef1312Secondary = null;
    protected byte[] ef1313Secondary = null;
    protected byte[] ef1314Secondary = null;
    protected byte[] ef49408Secondary = null;
    protected byte[] ef49416Secondary = null;

    /**
     * Parsed objects built from the slices during parseAll. Each stays null until a parser runs
     * and finds its slice. Those with no parser in this class are assigned by the subclass
     * implementations of the abstract parse methods.
     */
    protected IccFile iccFile = null;
    protected DownloadInfoFile downloadInfoFile = null;
    protected CertificateFile certificateFile = null;
    protected CardCertificateFile cardCertificateFile = null;
    protected EfApplicationIdentification applicationIdentification = null;
    protected EfCalibration calibration = null;
    protected CalibrationRecord calibrationRecord = null;
    protected IxtaNexHeader ixtaNexHeader = null;
    protected EfCardDownload cardDownload = null;
    protected DriverInfoFile driverInfoFile = null;
    protected VehicleRecordFile vehicleRecordFile = null;
    protected CardRecordsFile cardRecordsFile = null;
    protected TimelineFile timelineFile = null;
    protected MonthlyRecordFile monthlyRecordFile = null;
    protected PlaceRecordFile placeRecordFile = null;
    protected IxtaNex ixtaNex = null;
    protected IxtaNex2 ixtaNex2 = null;
    protected CompanyActivityData companyActivityData = null;
    protected ActivityFile activityFile = null;
    protected ControlActivityData controlActivityData = null;

    /**
     * Results of the parsers for the 0xC2xx slices. They are private, so only code in this class
     * reads them.
     */
    private CertificateFile2 certificateFile2;
    private PublicKeyFile moduleContainer;
    private CertificateFileC certificateFileC;
    private CertificateFileB certificateFileB;
    private RootCertificateFile rootCertificateFile;
    private ArchiveRequestFile archiveRequestFile;
    private CertificateFileA certificateFileA;
    private CertificateFileD certificateFileD;

    /**
     * Cleared by a setFileData call that stores every record; nothing in this class sets it to
     * true.
     */
    protected boolean pendingLoad = false;

    /**
     * Guards parseAll so the parsers run once per loaded dump. resetCache sets it back to false.
     */
    protected boolean parsed = false;
    /**
     * The path that load opens; it is set once, by the constructor.
     */
    protected String filePath = "";
    protected long downloadDate = 0;

 	/**
 	 * Constructor.
 	 * 
 	 * @param fileName			file path
 	 * @param utcDownloadDate	download date (UTC)
 	 */
 	public CardFileParser(String fileName, long utcDownloadDate) {
 		// Only stores the arguments; nothing is read until load or setFileData runs.
 		filePath = fileName;
 		downloadDate = utcDownloadDate;
	}
 	
 	/**
 	 * Reads the whole file at filePath into one array, stores its slices, and parses them if
 	 * asked. Every failure is wrapped in a DataException, so callers see one exception type. That
 	 * covers opening, reading, a bad record in setFileData and a parser error.
 	 */
 	public void load(boolean parseData) throws DataException {
 		 File file = new File(filePath);
 		 FileInputStream stream;
 		 byte[] data;

 		 try {
 			 stream = new FileInputStream(file); 
 			 data = new byte[stream.available()];
 			 stream.read(data);
 			 stream.close();

 			 // Slicing must come before parsing, because every parser reads the fields that
 			 // setFileData fills.
 			 setFileData(data);
 			 
 			 // With parseData false the slices are stored, and parsing waits until a typed getter
 			 // calls parseAll.
 			 if (parseData) {
 			 	parseAll();	
 			 }
 		 } catch (Exception ex) {
 			 throw new DataException(ex);
 		 }
 	}
 	
 	/**
 	 * Reloads from filePath and parses at once. Slices set earlier are overwritten by any record
 	 * in the file with the same ID and tag kind; slices with no matching record keep their old
 	 * arrays.
 	 */
 	@Override
 	public void finish() throws DataException {
 		load(true);
 	}
 	
 	/**
 	 * Walks the dump record by record and copies each record whole into the field for its ID.
 	 * Example: at position 0, a header with ID 0x0501, tag 0 and length 10 gives a 15-byte copy
 	 * into ef1281Data, and the next header is read at 15. A later record with the same ID and tag
 	 * kind replaces the earlier copy. An unknown ID throws DataException; fields stored before it
 	 * are kept and pendingLoad is not touched. A length running past the end of the array makes
 	 * System.arraycopy throw.
 	 */
 	@Override
 	public void setFileData(byte[] data) throws DataException {
 		int len = 0;
 		int efid = 0;
 		int hashSum = 0;
 		
 		// Each step skips the 5 header bytes plus the body. An empty array yields no records and
 		// only clears pendingLoad.
 		for (int position = 0; position < data.length; position += len + 1 + 4) {
 			// File ID is in the first two bytes, the tag byte is at offset 2, and the body length
 			// is in the two bytes at offset 3. Byte order is whatever ByteUtils.readInt uses.
 			efid = ByteUtils.readInt(data, position, 2);
 			len = ByteUtils.readInt(data, position + 3, 2);
 			hashSum = ByteUtils.readInt(data, position + 2, 1);
 			
 			// A zero tag sends the record to the primary fields, any other tag to the secondary
 			// ones.
 			if (hashSum == 0) {
 				switch(efid) {
    				case FILE_2:
    					// len + 4 + 1 is the body plus the 5-byte header, the same amount the loop
    					// step skips.
    					this.ef2Data = new byte[len + 4 + 1];
    					System.arraycopy(data, position, this.ef2Data, 0, len + 4 + 1);
    					break;
    				case FILE_5:
    					this.ef5Data = new byte[len + 4 + 1];
    					System.arraycopy(data, position, this.ef5Data, 0, len + 4 + 1);
    					break;
    				case FILE_1281:
    					this.ef1281Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1281Data, 0, len + 4 + 1);
    					break;
    				case FILE_1282:
    					this.ef1282Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1282Data, 0, len + 4 + 1);
    					break;
    				case FILE_1283:
    					this.ef1283Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1283Data, 0, len + 4 + 1);
    					break;
    				case FILE_1284:
    					this.ef1284Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1284Data, 0, len + 4 + 1);
    					break;
    				case FILE_1285:
    					this.ef1285Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1285Data, 0, len + 4 + 1);
    					break;
    				case FILE_1286:
    					this.ef1286Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1286Data, 0, len + 4 + 1);
    					break;
    				case FILE_1287:
    					this.ef1287Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1287Data, 0, len + 4 + 1);
    					break;
    				case FILE_1288:
    					this.ef1288Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1288Data, 0, len + 4 + 1);
    					break;
    				// IDs 0x0509 and 0x050E share ef1289Data, so when both appear with a zero tag,
    				// the one later in the dump wins.
    				case FILE_1289:
    				case FILE_1294:
    					this.ef1289Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1289Data, 0, len + 4 + 1);
    					break;
    				case FILE_1290:
    					this.ef1290Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1290Data, 0, len + 4 + 1);
    					break;
    				case FILE_1292:
    					this.ef1292Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1292Data, 0, len + 4 + 1);
    					break;
    				case FILE_1293:
    					this.ef1293Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1293Data, 0, len + 4 + 1);
    					break;
    				case FILE_1312:
    					this.ef1312Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1312Data, 0, len + 4 + 1);
    					break;
    				case FILE_1313:
    					this.ef1313Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1313Data, 0, len + 4 + 1);
    					break;
    				case FILE_1314:
    					this.ef1314Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1314Data, 0, len + 4 + 1);
    					break;
    				case FILE_49408:
    					this.ef49408Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49408Data, 0, len + 4 + 1);
    					break;
    				case FILE_49416:
    					this.ef49416Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49416Data, 0, len + 4 + 1);
    					break;
    				case FILE_49664:
    					this.ef49664Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49664Data, 0, len + 4 + 1);
    					break;
    				case FILE_49665:
    					this.ef49665Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49665Data, 0, len + 4 + 1);
    					break;
    				case FILE_49667:
    					this.ef49667Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49667Data, 0, len + 4 + 1);
    					break;
    				case FILE_49668:
    					this.ef49668Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49668Data, 0, len + 4 + 1);
    					break;
    				case FILE_49669:
    					this.ef49669Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49669Data, 0, len + 4 + 1);
    					break;
    				case FILE_49670:
    					this.ef49670Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49670Data, 0, len + 4 + 1);
    					break;
    				case FILE_49671:
    					this.ef49671Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49671Data, 0, len + 4 + 1);
    					break;
    				case FILE_49672:
    					this.ef49672Data = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49672Data, 0, len + 4 + 1);
    					break;
    				// Any ID not listed aborts the rest of the walk here.
    				default:
    					throw new DataException("FILE_NOT_FOUND");
    			}
 				
 			} else {
 				// Only IDs that have a Secondary field are accepted here; the 0xC2xx IDs fall
 				// through to the default and throw.
 				switch(efid) {
    				case FILE_2:
    					this.ef2Secondary = new byte[len + 4 + 1];
    					System.arraycopy(data, position, this.ef2Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_5:
    					this.ef5Secondary = new byte[len + 4 + 1];
    					System.arraycopy(data, position, this.ef5Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1281:
    					this.ef1281Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1281Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1282:
    					this.ef1282Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1282Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1283:
    					this.ef1283Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1283Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1284:
    					this.ef1284Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1284Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1285:
    					this.ef1285Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1285Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1286:
    					this.ef1286Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1286Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1287:
    					this.ef1287Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1287Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1288:
    					this.ef1288Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1288Secondary, 0, len + 4 + 1);
    					break;
    				// The secondary copies of 0x0509 and 0x050E also share one field, with the
    				// later record winning.
    				case FILE_1289:
    				case FILE_1294:
    					this.ef1289Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1289Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1290:
    					this.ef1290Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1290Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1292:
    					this.ef1292Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1292Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1293:
    					this.ef1293Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1293Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1312:
    					this.ef1312Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1312Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1313:
    					this.ef1313Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1313Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_1314:
    					this.ef1314Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef1314Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_49408:
    					this.ef49408Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49408Secondary, 0, len + 4 + 1);
    					break;
    				case FILE_49416:
    					this.ef49416Secondary = new byte[len + 4 + 1];
    			        System.arraycopy(data, position, this.ef49416Secondary, 0, len + 4 + 1);
    					break;
    				default:
    					throw new DataException("FILE_NOT_FOUND");
 				}
 			}
 		}
 		
 		// Reached only when every record was stored; an exception above leaves the flag as it was.
 		this.pendingLoad = false;
 	}

 	/**
 	 * Runs all parsers in a fixed order and marks the data parsed only after parseEnd returns. If
 	 * any parser throws, parsed stays false, and the next call starts again from parseIccFile,
 	 * rebuilding the earlier objects. The parsers defined in this class skip a null slice, so a
 	 * dump without those files still gets through them.
 	 */
 	protected void parseAll() throws TachoParseException {
 		// After one full pass, repeated getter calls skip straight to returning a field.
 		if (!parsed) {
 			parseIccFile();
 			parseDownloadInfoFile();
 			parseCertificateFile();
 			parseCardCertificateFile();
 			parseApplicationIdentification();
 			parseCalibrationRecord();
 			parseCardDownload();
 			// parseIxtaNex2 runs before parseIxtaNex; in this class each reads only its own slice.
 			parseIxtaNex2();
 			parseIxtaNex();
 			parseCalibrationRecords();
 			parseDriverInfoFile();
 			parseVehicleRecords();
 			parseCardRecords();
 			parseTimeline();
 			parseMonthlyRecords();
 			parsePlaceRecords();
 			parseActivityRecords();
 			// parseEnd runs after all the other parsers, so the objects they built are already set
 			// when it starts.
 			parseEnd();
 			this.parsed = true;
 		}
 	}

	/**
	 * Final step of parseAll, supplied by the subclass.
	 */
	protected abstract void parseEnd() throws TachoParseException;

	protected abstract void parseActivityRecords() throws TachoParseException;

	/**
	 * Parses ef49416Data from offset 0, so the parser receives the 5-byte record header along with
	 * the body. A missing slice leaves certificateFile as it was.
	 */
	protected void parseCertificateFile() throws TachoParseException {
 		if (this.ef49416Data != null) {
 			this.certificateFile = CertificateFile.create();
 			this.certificateFile.parse(this.ef49416Data, 0);
 		}
	}

	/**
	 * Same pattern, parsing ef49408Data into cardCertificateFile.
	 */
	protected void parseCardCertificateFile() throws TachoParseException {
 		if (this.ef49408Data != null) {
 			this.cardCertificateFile = CardCertificateFile.create();
 			this.cardCertificateFile.parse(this.ef49408Data, 0);
 		}
	}

	/**
	 * This parser and the seven below it cover the 0xC2xx slices and are not in parseAll's
	 * sequence. When called, each one fills its private field from offset 0 if its slice is
	 * present.
	 */
	protected void parseCertificateFile2() throws TachoParseException {
 		if (this.ef49664Data != null) {
 			this.certificateFile2 = CertificateFile2.create();
 			this.certificateFile2.parse(this.ef49664Data, 0);
 		}
	}

	/**
	 * The PublicKeyFile result is kept in the field named moduleContainer.
	 */
	protected void parsePublicKeyFile() throws TachoParseException {
 		if (this.ef49665Data != null) {
 			this.moduleContainer = PublicKeyFile.create();
 			this.moduleContainer.parse(this.ef49665Data, 0);
 		}
	}

	protected void parseCertificateFileC() throws TachoParseException {
		if (this.ef49667Data != null) {
 			this.certificateFileC = CertificateFileC.create();
 			this.certificateFileC.parse(this.ef49667Data, 0);
 		}
	}

	protected void parseCertificateFileB() throws TachoParseException {
		if (this.ef49668Data != null) {
 			this.certificateFileB = CertificateFileB.create();
 			this.certificateFileB.parse(this.ef49668Data, 0);
 		}
	}

	protected void parseRootCertificateFile() throws TachoParseException {
		if (this.ef49669Data != null) {
 			this.rootCertificateFile = RootCertificateFile.create();
 			this.rootCertificateFile.parse(this.ef49669Data, 0);
 		}
	}

	protected void parseArchiveRequestFile() throws TachoParseException {
		if (this.ef49670Data != null) {
 			this.archiveRequestFile = ArchiveRequestFile.create();
 			this.archiveRequestFile.parse(this.ef49670Data, 0);
 		}
	}

	protected void parseCertificateFileA() throws TachoParseException {
		if (this.ef49671Data != null) {
 			this.certificateFileA = CertificateFileA.create();
 			this.certificateFileA.parse(this.ef49671Data, 0);
 		}
	}

	protected void parseCertificateFileD() throws TachoParseException {
		if (this.ef49672Data != null) {
 			this.certificateFileD = CertificateFileD.create();
 			this.certificateFileD.parse(this.ef49672Data, 0);
 		}
	}

	/**
	 * Parses the 0x05 slice, the same one isDownloaded tests.
	 */
	protected void parseDownloadInfoFile() throws TachoParseException {
		if (this.ef5Data != null) {
 			this.downloadInfoFile = DownloadInfoFile.create();
 			this.downloadInfoFile.parse(this.ef5Data, 0);
 		}
	}

	/**
	 * Parses the 0x02 slice, the same one isComplete tests; parseAll runs this parser first.
	 */
	protected void parseIccFile() throws TachoParseException {
		if (this.ef2Data != null) {
 			this.iccFile = IccFile.create();
 			this.iccFile.parse(this.ef2Data, 0);
 		}
	}

	protected abstract void parseApplicationIdentification() throws TachoParseException;

	protected abstract void parseCardDownload() throws TachoParseException;

	/**
	 * Parses ef1313Data; getEfDrivingLicenceInfoFile gates on the same slice through isValid.
	 */
	protected void parseDriverInfoFile() throws TachoParseException {
 		if (this.ef1313Data != null) {
 			this.driverInfoFile = DriverInfoFile.create();
 			this.driverInfoFile.parse(this.ef1313Data, 0);
 		}
	}

	protected abstract void parseCardRecords() throws TachoParseException;

	protected abstract void parseTimeline() throws TachoParseException;

	protected abstract void parseCalibrationRecords() throws TachoParseException;

	protected abstract void parseMonthlyRecords() throws TachoParseException;

	protected abstract void parsePlaceRecords() throws TachoParseException;

	/**
	 * Parses ef1287Data, the slice that isVerified tests.
	 */
	protected void parseIxtaNex() throws TachoParseException {
 		if (this.ef1287Data != null) {
 			this.ixtaNex = IxtaNex.create();
 			this.ixtaNex.parse(this.ef1287Data, 0);
 		}
	}

	/**
	 * Parses ef1288Data, the slice that isChanged tests.
	 */
	protected void parseIxtaNex2() throws TachoParseException {
 		if (this.ef1288Data != null) {
 			this.ixtaNex2 = IxtaNex2.create();
 			this.ixtaNex2.parse(this.ef1288Data, 0);
 		}
	}

	protected abstract void parseVehicleRecords() throws TachoParseException;

	protected abstract void parseCalibrationRecord() throws TachoParseException;

	/**
	 * Returns null instead of throwing when the 0x02 slice is absent. Otherwise it triggers the
	 * full parse, so an error in any parser, not only the ICC one, surfaces here.
	 */
	@Override
	public IccFile getEfIccFile() throws TachoParseException {
		IccFile retVal = null;
		
		if (this.isComplete()) {
	 		this.parseAll();
			retVal = this.iccFile;
		}
		
		return retVal;
	}

	/**
	 * Same null-on-absence pattern, gated on the 0x05 slice.
	 */
	@Override
	public DownloadInfoFile getEfIcFile() throws TachoParseException {
		DownloadInfoFile retVal = null;
		
		if (this.isDownloaded()) {
	 		this.parseAll();
			retVal = this.downloadInfoFile;
		}
		
		return retVal;
	}

	/**
	 * Returns null unless ef49408Data is present, as tested by isCertPresent.
	 */
	@Override
	public CardCertificateFile getEfCardCertificateFile() throws TachoParseException {
		CardCertificateFile retVal = null;
		
		if (this.isCertPresent()) {
	 		this.parseAll();
			retVal = this.cardCertificateFile;
		}
		
		return retVal;
	}

	/**
	 * Returns null unless ef49416Data is present, as tested by isIdPresent.
	 */
	@Override
	public CertificateFile getEfCaCertificateFile() throws TachoParseException {
		CertificateFile retVal = null;
		
		if (this.isIdPresent()) {
	 		this.parseAll();
			retVal = this.certificateFile;
		}
		
		return retVal;
	}

	/**
	 * Throws rather than returning null when ef1312Data is absent. The result is whatever the
	 * subclass parsers stored in calibration.
	 */
	@Override
	public EfCalibration getEfDriverIdentificationFile() throws TachoParseException {
		if (this.isOpen()) {
	 		this.parseAll();
			return this.calibration;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_IDENTIFICATION");
		} 
	}

	/**
	 * Shares the ef1312Data gate and the error text with the driver variant; the result is the
	 * calibrationRecord field set by a subclass parser.
	 */
	@Override
	public CalibrationRecord getEfWorkshopIdentificationFile() throws TachoParseException {
		if (this.isOpen()) {
	 		this.parseAll();
			return this.calibrationRecord;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_IDENTIFICATION");
		} 
	}

	@Override
	public abstract IxtaNexBase getApplicationIdentification() throws TachoParseException;
	
	/**
	 * The throwing getters from here on follow one pattern: test one slice through its predicate,
	 * parse everything once, return the field. This one tests ef1313Data.
	 */
	@Override
	public DriverInfoFile getEfDrivingLicenceInfoFile() throws TachoParseException {
		if (this.isValid()) {
	 		this.parseAll();
			return this.driverInfoFile;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_DRIVING_LICENSE_INFO");
		} 
	}

	/**
	 * Gated on ef1282Data through isParsed; vehicleRecordFile is assigned by the subclass parser.
	 */
	@Override
	public VehicleRecordFile getEfEventsDataFile() throws TachoParseException {
		if (this.isParsed()) {
	 		this.parseAll();
			return this.vehicleRecordFile;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_EF_EVENTS_DATA");
		} 
	}

	/**
	 * Gated on ef1283Data through isEmpty, which returns true when that slice is present and
	 * non-empty.
	 */
	@Override
	public CardRecordsFile getEfFaultsDataFile() throws TachoParseException {
		if (this.isEmpty()) {
	 		this.parseAll();
			return this.cardRecordsFile;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_FAULT_DATA");
		} 
	}

	/**
	 * Gated on ef1284Data through isAvailable; hasActivityData calls this getter.
	 */
	@Override
	public TimelineFile getEfDriverActivityFile() throws TachoParseException {
		if (this.isAvailable()) {
	 		this.parseAll();
			return this.timelineFile;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_ACTIVITY_DATA");
		} 
	}

	/**
	 * Gated on ef1285Data through isStored.
	 */
	@Override
	public MonthlyRecordFile getEfVehiclesUsedFile() throws TachoParseException {
		if (this.isStored()) {
	 		this.parseAll();
			return this.monthlyRecordFile;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_VEHICLE_USED");
		} 
	}

	/**
	 * Gated on ef1286Data through isRegistered.
	 */
	@Override
	public PlaceRecordFile getEfPlacesFile() throws TachoParseException {
		if (this.isRegistered()) {
	 		this.parseAll();
			return this.placeRecordFile;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_PLACES");
		} 
	}

	/**
	 * Gated on ef1287Data through isVerified; the result comes from parseIxtaNex.
	 */
	@Override
	public IxtaNex getEfCurrentUsageFile() throws TachoParseException {
		if (this.isVerified()) {
	 		this.parseAll();
			return this.ixtaNex;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_CURRENTUSSAGE");
		} 
	}

	/**
	 * Gated on ef1288Data through isChanged; the result comes from parseIxtaNex2.
	 */
	@Override
	public IxtaNex2 getEfControlActivityFile() throws TachoParseException {
		if (this.isChanged()) {
	 		this.parseAll();
			return this.ixtaNex2;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_CONTROL_ACTIVITY");
		} 
	}

	/**
	 * Gated on ef1314Data through isEnabled; activityFile is set only by subclass code.
	 */
	@Override
	public ActivityFile getEfSpecificConditionsFile() throws TachoParseException {
		if (this.isEnabled()) {
	 		this.parseAll();
			return this.activityFile;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_SPECIFIC_CONDITIONS");
		} 
	}

	@Override
	public CalibrationRecords getEfCalibrationFile() throws TachoParseException {
		CalibrationRecords retVal = null;
		
		return retVal;
	}

	/**
	 * Gated on ef1292Data through isModified.
	 */
	@Override
	public ControlActivityData getEfControllerActivityFile() throws TachoParseException {
		if (this.isModified()) {
	 		this.parseAll();
			return this.controlActivityData;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_CONTROLER_ACTIVITY");
		} 
	}

	/**
	 * Gated on ef1293Data through isReady; its error text is the same as the control activity
	 * getter's.
	 */
	@Override
	public CompanyActivityData getEfCompanyActivityFile() throws TachoParseException {
		if (this.isReady()) {
	 		this.parseAll();
			return this.companyActivityData;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_CONTROL_ACTIVITY");
		} 
	}

	/**
	 * Tests ef1289Data directly. A dump holding only a 0x050E record with a zero tag passes too,
	 * because setFileData stores it in that same field.
	 */
	@Override
	public IxtaNexHeader getEfDriverCardDownloadFile() throws TachoParseException {
		if (this.ef1289Data != null) {
	 		this.parseAll();
			return this.ixtaNexHeader;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_CARD_DOWNLOAD");
		} 
	}

	/**
	 * Same gate as the driver card download getter, but returns the cardDownload field.
	 */
	@Override
	public EfCardDownload getEfWorkshopCardDownloadFile() throws TachoParseException {
		if (this.ef1289Data != null) {
	 		this.parseAll();
			return this.cardDownload;
		} else {
	 		throw new TachoParseException("NO_DATA_SET_FOR_EF_CARD_DOWNLOAD");
		} 
	}

    /**
     * A stored slice always includes its 5-byte header, so after setFileData() the length test
     * fails only for arrays assigned some other way.
     */
    @Override
	public boolean isVerified() {
		return (this.ef1287Data != null && this.ef1287Data.length > 0);
	}

    /**
     * Each predicate reports whether one primary slice is present and non-empty; none of them
     * parses anything.
     */
    @Override
	public boolean isChanged() {
		return (this.ef1288Data != null && this.ef1288Data.length > 0);
	}
    
    @Override
	public boolean isEnabled() {
		return (this.ef1314Data != null && this.ef1314Data.length > 0);
	}
    
    @Override
	public boolean isComplete() {
		return (this.ef2Data != null && this.ef2Data.length > 0);
	}
    
    @Override
	public boolean isDownloaded() {
		return (this.ef5Data != null && this.ef5Data.length > 0);
	}

    @Override
	public boolean isApplicationLoaded() {
		return (this.ef1281Data != null && this.ef1281Data.length > 0);
	}

    @Override
	public boolean isKeysPresent() {
		return (this.ef1290Data != null && this.ef1290Data.length > 0);
	}

    @Override
	public boolean isCertPresent() {
		return (this.ef49408Data != null && this.ef49408Data.length > 0);
	}

    @Override
	public boolean isIdPresent() {
		return (this.ef49416Data != null && this.ef49416Data.length > 0);
	}

    @Override
	public boolean isOpen() {
		return (this.ef1312Data != null && this.ef1312Data.length > 0);
	}

    /**
     * This predicate and the next seven test the 0xC2xx slices, and together they make up
     * isPending.
     */
    @Override
	public boolean isDataLoaded() {
		return (this.ef49664Data != null && this.ef49664Data.length > 0);
	}

    @Override
	public boolean isClosed() {
		return (this.ef49665Data != null && this.ef49665Data.length > 0);
	}

    @Override
	public boolean isEncrypted() {
		return (this.ef49667Data != null && this.ef49667Data.length > 0);
	}

    @Override
	public boolean isLocked() {
		return (this.ef49668Data != null && this.ef49668Data.length > 0);
	}

    @Override
	public boolean isDirty() {
		return (this.ef49669Data != null && this.ef49669Data.length > 0);
	}

    @Override
	public boolean isIccPresent() {
		return (this.ef49670Data != null && this.ef49670Data.length > 0);
	}

    @Override
	public boolean isFinal() {
		return (this.ef49671Data != null && this.ef49671Data.length > 0);
	}

    @Override
	public boolean isCardPresent() {
		return (this.ef49672Data != null && this.ef49672Data.length > 0);
	}

    @Override
	public boolean isValid() {
		return (this.ef1313Data != null && this.ef1313Data.length > 0);
	}

    @Override
	public boolean isParsed() {
		return (this.ef1282Data != null && this.ef1282Data.length > 0);
	}
	
    @Override
	public boolean isEmpty() {
		return (this.ef1283Data != null && this.ef1283Data.length > 0);
	}

    /**
     * Tests the same slice as isCardValid, so the two always agree. Both are true after a zero-tag
     * record with ID 0x0509 or 0x050E.
     */
    @Override
	public boolean isSigned() {
		return (this.ef1289Data != null && this.ef1289Data.length > 0);
	}
    
    @Override
	public boolean isCardValid() {
		return (this.ef1289Data != null && this.ef1289Data.length > 0);
	}

    @Override
	public boolean isAvailable() {
		return (this.ef1284Data != null && this.ef1284Data.length > 0);
	}

    @Override
	public boolean isRegistered() {
		return (this.ef1286Data != null && this.ef1286Data.length > 0);
	}

    @Override
	public boolean isStored() {
		return (this.ef1285Data != null && this.ef1285Data.length > 0);
	}

    @Override
	public boolean isModified() {
		return (this.ef1292Data != null && this.ef1292Data.length > 0);
	}

    @Override
	public boolean isReady() {
		return (this.ef1293Data != null && this.ef1293Data.length > 0);
	}

    /**
     * Each raw getter returns the stored array itself, header included, not a copy, so a caller
     * that writes into it changes the cached slice. An absent slice yields a new empty array
     * instead of null.
     */
    @Override
	public byte[] getEfDriverActivity() {
		byte[] retVal = new byte[0];
		if (this.ef2Data != null) {
			retVal = this.ef2Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCardMaterial() {
		byte[] retVal = new byte[0];
		if (this.ef5Data != null) {
			retVal = this.ef5Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfIccData() {
		byte[] retVal = new byte[0];
		if (this.ef1281Data != null) {
			retVal = this.ef1281Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfVehicleUnits() {
		byte[] retVal = new byte[0];
		if (this.ef49408Data != null) {
			retVal = this.ef49408Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCardCertificate() {
		byte[] retVal = new byte[0];
		if (this.ef49416Data != null) {
			retVal = this.ef49416Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfMasterKey() {
		byte[] retVal = new byte[0];
		if (this.ef49664Data != null) {
			retVal = this.ef49664Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCarrier() {
		byte[] retVal = new byte[0];
		if (this.ef49665Data != null) {
			retVal = this.ef49665Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfPlaces() {
		byte[] retVal = new byte[0];
		if (this.ef49667Data != null) {
			retVal = this.ef49667Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfLoadSensor() {
		byte[] retVal = new byte[0];
		if (this.ef49668Data != null) {
			retVal = this.ef49668Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfVehicleNumber() {
		byte[] retVal = new byte[0];
		if (this.ef49669Data != null) {
			retVal = this.ef49669Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfPlaceAccumulated() {
		byte[] retVal = new byte[0];
		if (this.ef49670Data != null) {
			retVal = this.ef49670Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfIdData() {
		byte[] retVal = new byte[0];
		if (this.ef49671Data != null) {
			retVal = this.ef49671Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfSpecificConditions() {
		byte[] retVal = new byte[0];
		if (this.ef49672Data != null) {
			retVal = this.ef49672Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCardSignature() {
		byte[] retVal = new byte[0];
		if (this.ef1312Data != null) {
			retVal = this.ef1312Data;
		}
		return retVal;
	}

    /**
     * Returns ef1289Data, which holds whichever of the 0x0509 and 0x050E records came last.
     */
    @Override
	public byte[] getEfControlActivity() {
		byte[] retVal = new byte[0];
		if (this.ef1289Data != null) {
			retVal = this.ef1289Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfSealData() {
		byte[] retVal = new byte[0];
		if (this.ef1313Data != null) {
			retVal = this.ef1313Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfAccumulatedGnss() {
		byte[] retVal = new byte[0];
		if (this.ef1282Data != null) {
			retVal = this.ef1282Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfBorderCrossings() {
		byte[] retVal = new byte[0];
		if (this.ef1283Data != null) {
			retVal = this.ef1283Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCertificate() {
		byte[] retVal = new byte[0];
		if (this.ef1284Data != null) {
			retVal = this.ef1284Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfVehiclesUsed() {
		byte[] retVal = new byte[0];
		if (this.ef1285Data != null) {
			retVal = this.ef1285Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfEventsData() {
		byte[] retVal = new byte[0];
		if (this.ef1286Data != null) {
			retVal = this.ef1286Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfGnssCertificate() {
		byte[] retVal = new byte[0];
		if (this.ef1287Data != null) {
			retVal = this.ef1287Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfLoadUnload() {
		byte[] retVal = new byte[0];
		if (this.ef1288Data != null) {
			retVal = this.ef1288Data;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCardHolder() {
		byte[] retVal = new byte[0];
		if (this.ef1314Data != null) {
			retVal = this.ef1314Data;
		}
		return retVal;
	}

    /**
     * The getters from here through getEfEventRecord return secondary slices, with the same
     * empty-array fallback.
     */
    @Override
	public byte[] getEfDigest() {
		byte[] retVal = new byte[0];
		if (this.ef2Secondary != null) {
			retVal = this.ef2Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfDownloadInfo() {
		byte[] retVal = new byte[0];
		if (this.ef5Secondary != null) {
			retVal = this.ef5Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfSensorInstall() {
		byte[] retVal = new byte[0];
		if (this.ef1281Secondary != null) {
			retVal = this.ef1281Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfDrivingLicence() {
		byte[] retVal = new byte[0];
		if (this.ef49408Secondary != null) {
			retVal = this.ef49408Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCardDownload() {
		byte[] retVal = new byte[0];
		if (this.ef49416Secondary != null) {
			retVal = this.ef49416Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCardInfo() {
		byte[] retVal = new byte[0];
		if (this.ef1312Secondary != null) {
			retVal = this.ef1312Secondary;
		}
		return retVal;
	}

    /**
     * The secondary slice for 0x0509 or 0x050E, whichever nonzero-tag record came last.
     */
    @Override
	public byte[] getEfOverSpeeding() {
		byte[] retVal = new byte[0];
		if (this.ef1289Secondary != null) {
			retVal = this.ef1289Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCardIdentity() {
		byte[] retVal = new byte[0];
		if (this.ef1313Secondary != null) {
			retVal = this.ef1313Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfCardAgent() {
		byte[] retVal = new byte[0];
		if (this.ef1282Secondary != null) {
			retVal = this.ef1282Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfSignature() {
		byte[] retVal = new byte[0];
		if (this.ef1283Secondary != null) {
			retVal = this.ef1283Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfTachoVersion() {
		byte[] retVal = new byte[0];
		if (this.ef1284Secondary != null) {
			retVal = this.ef1284Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfTimeData() {
		byte[] retVal = new byte[0];
		if (this.ef1285Secondary != null) {
			retVal = this.ef1285Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfRoadSide() {
		byte[] retVal = new byte[0];
		if (this.ef1286Secondary != null) {
			retVal = this.ef1286Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfVehicleIdentity() {
		byte[] retVal = new byte[0];
		if (this.ef1287Secondary != null) {
			retVal = this.ef1287Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfRecordSignature() {
		byte[] retVal = new byte[0];
		if (this.ef1292Secondary != null) {
			retVal = this.ef1292Secondary;
		}
		return retVal;
	}

    @Override
	public byte[] getEfEventRecord() {
		byte[] retVal = new byte[0];
		if (this.ef1314Secondary != null) {
			retVal = this.ef1314Secondary;
		}
		return retVal;
	}

    /**
     * These six getters return the field as it is, so they give null, not an empty array, when the
     * slice is absent.
     */
    @Override
	public byte[] getEfTrailerRegistration() {
		return this.ef1288Data;
	}

    @Override
	public byte[] getEfTachoSession() {
		return this.ef1293Data;
	}

    @Override
	public byte[] getEfGnssPlaces() {
		return this.ef1290Data;
	}

    /**
     * From here on the fields are secondary slices.
     */
    @Override
	public byte[] getEfCompanyLocks() {
		return this.ef1290Secondary;
	}

    @Override
	public byte[] getEfGeoPoints() {
		return this.ef1288Secondary;
	}

    @Override
	public byte[] getEfFaultsData() {
		return this.ef1293Secondary;
	}

	/**
	 * Drops every slice and clears parsed, so each typed getter's gate is false until new data is
	 * set. The parsed objects themselves are not cleared; the next parseAll replaces only those
	 * whose slices are present. pendingLoad is left unchanged.
	 */
	@Override
	public void resetCache() {
		this.ef2Data = null;
		this.ef5Data = null;
		this.ef1281Data = null;
		this.ef49408Data = null;
		this.ef49416Data = null;
		this.ef49664Data = null;
		this.ef49665Data = null;
		this.ef49667Data = null;
		this.ef49668Data = null;
		this.ef49669Data = null;
		this.ef49670Data = null;
		this.ef49671Data = null;
		this.ef49672Data = null;
		this.ef1312Data = null;
		this.ef1289Data = null;
		this.ef1313Data = null;
		this.ef1282Data = null;
		this.ef1283Data = null;
		this.ef1284Data = null;
		this.ef1285Data = null;
		this.ef1286Data = null;
		this.ef1287Data = null;
		this.ef1288Data = null;
		this.ef1292Data = null;
		this.ef1293Data = null;
		this.ef1314Data = null;
		this.ef1290Data = null;

		this.ef2Secondary = null;
		this.ef5Secondary = null;
		this.ef1281Secondary = null;
		this.ef1282Secondary = null;
		this.ef1283Secondary = null;
		this.ef1284Secondary = null;
		this.ef1285Secondary = null;
		this.ef1286Secondary = null;
		this.ef1287Secondary = null;
		this.ef1288Secondary = null;
		this.ef1289Secondary = null;
		this.ef1290Secondary = null;
		this.ef1292Secondary = null;
		this.ef1293Secondary = null;
		this.ef1312Secondary = null;
		this.ef1313Secondary = null;
		this.ef1314Secondary = null;
		this.ef49408Secondary = null;
		this.ef49416Secondary = null;
		this.parsed = false;
	}

    /**
     * The 0xC2xx files are not part of the EU card layout; a file holding any of them is taken
     * as a Russian card.
     */
    @Override
	public boolean isPending() {
		// True as soon as any one of the eight 0xC2xx primary slices is present. setFileData
		// rejects secondary records for those IDs, so only primary slices count.
		return isDataLoaded() || isClosed() || isEncrypted() || isLocked() || isDirty()
				|| isIccPresent() || isFinal() || isCardPresent();
	}

	/**
	 * True when the driver activity file holds at least one daily record.
	 */
	@Override
	public boolean hasActivityData() throws TachoParseException {
		// The isAvailable check avoids the exception that getEfDriverActivityFile throws on a
		// missing slice. A null timeline left by the subclass parser also gives false.
		TimelineFile timeline = this.isAvailable() ? this.getEfDriverActivityFile() : null;
		return (timeline != null) && (timeline.getTimelineRecords().length > 0);
	}

	/**
	 * Identification of a driver card; its dates are turned from seconds into milliseconds.
	 */
	@Override
	public CardHolderIdentification getDriverCardIdentification() throws TachoParseException {
		// Throws TachoParseException when ef1312Data is absent. Dates are multiplied by the long
		// literal 1000L, so the product is a long: 1,000,000,000 seconds becomes 1,000,000,000,000
		// milliseconds. The two empty strings fill the slots where the workshop variant passes the
		// workshop name and address.
		EfCalibration id = this.getEfDriverIdentificationFile();
		return new CardHolderIdentification(id.getCardIdentifier(), id.getHolderFirstName().trim(),
				id.getHolderSurNameTrimmed().trim(), id.getCardIssuingMemberState(),
				id.getExpiryDate() * 1000L, id.getIssueDate() * 1000L, "", "");
	}

	/**
	 * Identification of a workshop card, with the workshop as the company.
	 */
	@Override
	public CardHolderIdentification getWorkshopCardIdentification() throws TachoParseException {
		// Shares the ef1312Data gate with the driver variant. Unlike it, this variant passes the
		// names without trimming and the dates with no seconds-to-milliseconds scaling.
		CalibrationRecord id = this.getEfWorkshopIdentificationFile();
		return new CardHolderIdentification(id.getCardIdentifier(), id.getHolderFirstName(),
				id.getHolderSurName(), id.getIssuingMemberState(), id.getExpiryDate(),
				id.getIssueDate(), id.getWorkshopName(), id.getWorkshopAddress());
	}
}
