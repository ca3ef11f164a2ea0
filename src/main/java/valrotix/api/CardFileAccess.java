/*
 * Exposes one downloaded card file in three ways: byte[] getters give the unparsed contents of
 * single elementary files, getters that throw TachoParseException return parsed objects, and
 * boolean queries report status. In the DownloadedCardFile implementation, setFileData stores the
 * bytes and clears the parsed flag, and getApplicationIdentification runs parseAll before
 * returning its result, so the bytes must be set before parsed getters are used. Company activity
 * parsing there depends on the application identification, which supplies its record cap.
 */
package valrotix.api;

import app.error.DataException;
import app.card2.ControlActivityData;
import parsers.EfCalibration;
import parsers.IxtaNexHeader;
import calibration5.CalibrationRecord;
import calibration5.EfCardDownload;
import ixtanex.ActivityFile;
import ixtanex.CalibrationRecords;
import ixtanex.CardCertificateFile;
import ixtanex.CardRecordsFile;
import ixtanex.CertificateFile;
import ixtanex.DownloadInfoFile;
import ixtanex.DriverInfoFile;
import ixtanex.IxtaNex;
import ixtanex.IxtaNex2;
import ixtanex.IxtaNexBase;
import ixtanex.IccFile;
import ixtanex.MonthlyRecordFile;
import ixtanex.PlaceRecordFile;
import ixtanex.TimelineFile;
import ixtanex.VehicleRecordFile;
import parse.errors.TachoParseException;
import valrotix.ef.CompanyActivityData;

/**
 * 
 * Access to the raw and parsed elementary files of a card file.
 */
public interface CardFileAccess {

    public void resetCache();
    
    /**
     * Each raw getter returns the unparsed bytes of one elementary file; the parsed getters
     * further down turn such bytes into objects and report malformed input through
     * TachoParseException.
     */
    public byte[] getEfIccData();

    public byte[] getEfIdData();

    public byte[] getEfCardCertificate();

    public byte[] getEfCardHolder();

    public byte[] getEfCardDownload();

    public byte[] getEfVehicleUnits();

    public byte[] getEfPlaces();

    public byte[] getEfControlActivity();

    public byte[] getEfSpecificConditions();

    public byte[] getEfDrivingLicence();

    public byte[] getEfEventsData();

    public byte[] getEfFaultsData();

    public byte[] getEfVehiclesUsed();

    public byte[] getEfAccumulatedGnss();

    public byte[] getEfGnssPlaces();

    public byte[] getEfLoadUnload();

    public byte[] getEfTrailerRegistration();

    public byte[] getEfCardMaterial();

    public byte[] getEfDriverActivity();

    public byte[] getEfCardSignature();

    public byte[] getEfLoadSensor();

    public byte[] getEfCertificate();

    public byte[] getEfGnssCertificate();

    public byte[] getEfVehicleNumber();

    public byte[] getEfBorderCrossings();

    public byte[] getEfPlaceAccumulated();

    public byte[] getEfSealData();

    /**
     * DownloadedCardFile returns null here without parsing when isApplicationLoaded is false;
     * otherwise it calls parseAll and returns an ApplicationIdentification built from ef1281Data,
     * or null if no ef1281Data was parsed.
     */
    public IxtaNexBase getApplicationIdentification() throws TachoParseException;

    public CertificateFile getEfCaCertificateFile() throws TachoParseException;

    public CalibrationRecords getEfCalibrationFile() throws TachoParseException;

    public CardCertificateFile getEfCardCertificateFile() throws TachoParseException;

    public IxtaNexHeader getEfDriverCardDownloadFile() throws TachoParseException;

    public EfCardDownload getEfWorkshopCardDownloadFile() throws TachoParseException;

    /**
     * In DownloadedCardFile the CompanyActivityData is created with the application
     * identification's serial number as its record cap and parsed from ef1293Data, only when both
     * exist; its records come sorted by activity time, then by file order.
     */
    public CompanyActivityData getEfCompanyActivityFile() throws TachoParseException;

    public IxtaNex2 getEfControlActivityFile() throws TachoParseException;

    public ControlActivityData getEfControllerActivityFile() throws TachoParseException;

    public IxtaNex getEfCurrentUsageFile() throws TachoParseException;

    public TimelineFile getEfDriverActivityFile() throws TachoParseException;

    public DriverInfoFile getEfDrivingLicenceInfoFile() throws TachoParseException;

    public VehicleRecordFile getEfEventsDataFile() throws TachoParseException;

    public CardRecordsFile getEfFaultsDataFile() throws TachoParseException;
    
    public DownloadInfoFile getEfIcFile() throws TachoParseException;
    
    public IccFile getEfIccFile() throws TachoParseException;
    
    public EfCalibration getEfDriverIdentificationFile() throws TachoParseException;
    
    public CalibrationRecord getEfWorkshopIdentificationFile() throws TachoParseException;
    
    public PlaceRecordFile getEfPlacesFile() throws TachoParseException;
    
    public ActivityFile getEfSpecificConditionsFile() throws TachoParseException;
    
    public MonthlyRecordFile getEfVehiclesUsedFile() throws TachoParseException;

    /**
     * Holder identification of a driver card (type 1) or a workshop card (type 2).
     */
    public CardHolderIdentification getDriverCardIdentification() throws TachoParseException;

    public CardHolderIdentification getWorkshopCardIdentification() throws TachoParseException;

    /**
     * Whether the driver activity file holds any daily record.
     */
    public boolean hasActivityData() throws TachoParseException;
    
    public byte[] getEfSensorInstall();

    public byte[] getEfSignature();

    public byte[] getEfCardIdentity();

    public byte[] getEfCardAgent();

    public byte[] getEfRoadSide();

    public byte[] getEfTachoSession();

    public byte[] getEfMasterKey();

    public byte[] getEfEventRecord();

    public byte[] getEfCompanyLocks();

    public byte[] getEfCardInfo();

    public byte[] getEfVehicleIdentity();

    public byte[] getEfGeoPoints();

    public byte[] getEfOverSpeeding();

    public byte[] getEfDownloadInfo();

    public byte[] getEfDigest();

    public byte[] getEfTimeData();

    public byte[] getEfTachoVersion();

    public byte[] getEfRecordSignature();

    public byte[] getEfCarrier();

    /**
     * Gates getApplicationIdentification in DownloadedCardFile: when false, that getter returns
     * null without calling parseAll.
     */
    public boolean isApplicationLoaded();

    public boolean isIccPresent();

    public boolean isIdPresent();

    public boolean isCardPresent();

    public boolean isKeysPresent();

    public boolean isCertPresent();

    public boolean isDataLoaded();

    public boolean isSigned();

    public boolean isCardValid();

    public boolean isLocked();

    public boolean isComplete();

    public boolean isDownloaded();

    public boolean isModified();

    public boolean isRegistered();

    public boolean isAvailable();

    public boolean isValid();

    public boolean isParsed();

    public boolean isEmpty();

    public boolean isReady();

    public boolean isChanged();

    public boolean isOpen();

    public boolean isClosed();

    public boolean isEnabled();

    public boolean isVerified();

    public boolean isEncrypted();

    public boolean isStored();

    public boolean isDirty();

    public boolean isFinal();

    public boolean isPending();

    public void finish() throws DataException;

    /**
     * Replacing the bytes through DownloadedCardFile also clears its parsed flag, so later getters
     * that call parseAll reparse instead of returning objects from earlier data; a DataException
     * from the superclass propagates before the flag is cleared.
     */
    public void setFileData(byte[] data) throws DataException;
}
