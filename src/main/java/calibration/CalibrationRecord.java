/*
 * Reads one fixed-length calibration record of 105 bytes into fields and exposes it through the
 * VehicleDataFields getters, each paired with a ...Str variant that turns the value into text.
 * parseData walks a small state machine: each state decodes one field at the current position,
 * names the next state, and then the position moves on by that field's entry in fieldLengths. The
 * setters fill the same fields without any byte data, so a record can be built by hand. Interface
 * values this record does not carry come back as fixed zeros, false, '0' or empty strings. The
 * three time fields are kept in milliseconds after parsing, while getDate reports seconds.
 */
package calibration;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;
import vehicle.data.VehicleDataFields;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * One instance holds one record. Until parseData or the setters run it holds its defaults: purpose
 * 0xFF, every number 0 and every string empty. Parsing again overwrites every parsed field but
 * leaves calibrationNumber untouched.
 */
public class CalibrationRecord implements VehicleDataFields 
{
	private static final String CLASS_NAME = CalibrationRecord.class.getName();
	/**
	 * entering and exiting log at FINER, so the trace calls in every method only show when this
	 * logger is at FINER or finer.
	 */
	private Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Must equal the sum of fieldLengths: 1+17+1+14+2+2+2+15+1+3+3+4+4+4+16+4+2+1+1+4+2+1+1 = 105.
	 * If a field is resized or added, both must change together, or the length check in parseData
	 * will not match the bytes the loop really reads.
	 */
	private final static int RECORD_LENGTH = 105;
	
	/**
	 * The state constants run 0, 1, 2 … 22 with no gaps and also serve as indexes into
	 * fieldLengths. Their order must therefore match both the byte order of the record and the
	 * order of the lengths array.
	 */
	private final static int STATE_CALIBRATION_PURPOSE = 0;  		//Calibration purpose (1 Byte)
	private final static int STATE_VIN = STATE_CALIBRATION_PURPOSE +1;  				//VIN (17 Byte)
	private final static int STATE_VRN_NATION = STATE_VIN +1;        		//VRN Nation (1 Byte)
	/**
	 * The 14 bytes are split into one codepage byte followed by 13 bytes of registration text.
	 */
	private final static int STATE_VRN_CODEPAGE_AND_VRN= STATE_VRN_NATION+1;     	//VRN and  VRN Codepage (14 Byte)
	private final static int STATE_W = STATE_VRN_CODEPAGE_AND_VRN+1;          		//W (2 Bytes)
	private final static int STATE_K = STATE_W+1;          		//K (2 Bytes)
	/**
	 * The raw two-byte L is divided by 8 when parsed, so the stored value is not the raw one.
	 */
	private final static int STATE_L = STATE_K+1;          		//L (2 Bytes)
	private final static int STATE_TYRE_SIZE = STATE_L+1;  				//Tyre Size (15 Byte)
	private final static int STATE_AUTHORISED_SPEED=STATE_TYRE_SIZE+1;			//Authorized speed in km/h (1 Byte)
	private final static int STATE_OLD_ODOMETER = STATE_AUTHORISED_SPEED+1;			//Old Odometer (3 Byte)	
	private final static int STATE_NEW_ODOMETER= STATE_OLD_ODOMETER+1;			//New Odometer (3 Byte)
	private final static int STATE_OLD_TIME_VALUE=STATE_NEW_ODOMETER+1;			//Old Time value (4 Byte)
	private final static int STATE_NEW_TIME_VALUE= STATE_OLD_TIME_VALUE+1;			//New Time value (4 Byte)
	private final static int STATE_NEXT_CALIBRATION_DATE= STATE_NEW_TIME_VALUE+1;		//Next Calibration date (4 Byte)
	private final static int STATE_VU_PART_NUMBER= STATE_NEXT_CALIBRATION_DATE+1;		//Vu Part Number (16 Byte)
	private final static int STATE_VU_SERIAL_NUMBER= STATE_VU_PART_NUMBER+1;		//Vu Serial Number (4 Byte)
	/**
	 * Two bytes holding four BCD digits, decoded into a plain decimal int such as 912.
	 */
	private final static int STATE_VU_SERIAL_NUMBER_MONTH = STATE_VU_SERIAL_NUMBER+1;		//Vu Serial Number month/year (4 BCD digits) (2 Byte)
	private final static int STATE_VU_SERIAL_NUMBER_TYPE = STATE_VU_SERIAL_NUMBER_MONTH+1;		//Vu Serial Number Type (1 Byte)
	private final static int STATE_VU_SERIAL_NUMBER_MANUFACTURER_CODE = STATE_VU_SERIAL_NUMBER_TYPE+1;		//Vu Serial Number Manufacturer Code (1 Byte)
	private final static int STATE_SENSOR_SERIAL_NUMBER= STATE_VU_SERIAL_NUMBER_MANUFACTURER_CODE+1; //Sensoe Serial Number (4 Byte)
	private final static int STATE_SENSOR_SERIAL_NUMBER_MONTH= STATE_SENSOR_SERIAL_NUMBER+1; //Sensor Serial Number month/year (4 BCD digits) (2 Byte)
	private final static int STATE_SENSOR_SERIAL_NUMBER_TYPE= STATE_SENSOR_SERIAL_NUMBER_MONTH+1; //Sensor Serial Number Type (1 Byte)
	private final static int STATE_SENSOR_SERIAL_NUMBER_MANUFACTURER_CODE= STATE_SENSOR_SERIAL_NUMBER_TYPE+1; //Sensor Serial Number Manufacturer Code (1 Byte)
	/**
	 * 0xFF lies outside the 0..22 index range of fieldLengths. The loop in parseData stops as soon
	 * as state becomes STATE_END, before this value could be used as an index.
	 */
	private final static int STATE_END = 0xFF;
	
	/**
	 * A parsed byte of 0xFF also gives 255, so this default cannot be told apart from that parsed
	 * value.
	 */
	int calibrationPurpose=0xFF;
	/**
	 * Backs both getVin and setVin.
	 */
	String vin2="";
	int vrnNation=0;
	/**
	 * Kept as a signed byte, so codepage bytes from 0x80 upward are held as negative numbers.
	 */
	byte vrnCodepage=0;
	String  vrn="";
	int w=0;
	int k=0;
	/**
	 * Holds L after the division by 8 in parseData. For example, a raw 1000 is stored as 125.
	 */
	int l=0;
	String tyreSize="";
	int authorisedSpeed=0;
	int oldOdometer=0;
	int newOdometer=0;
	/**
	 * After parseData, each of the three time fields holds the stored 4-byte value times 1000, so
	 * they are milliseconds, not seconds.
	 */
	long oldTimeValue=0;
	long newTimeValue=0;
	long nextCalibrationDate=0;
	String vuPartNumber="";
	long vuSerialNumber=0;
	/**
	 * Both month fields hold the BCD digits read as decimal. The bytes 0x09 0x12 become 912.
	 */
	int vuSerialNumberMonth=0;
	int vuSerialNumberType=0;
	int vuSerialNumberManufacturerCode=0;
	long sensorSerialNumber=0;
	int  sensorSerialNumberMonth=0;
	int sensorSerialNumberType=0;
	int sensorSerialNumberManufacturerCode=0;
	/**
	 * Not part of the byte record. parseData never writes it, so it stays 0 unless
	 * setCalibrationNumber is called.
	 */
	int calibrationNumber=0;
	
	// Field lengths in bytes, indexed by parse state
	int[] fieldLengths = {1,17,1,14,2,2,2,15,1,3,3,4,4,4,16,4,2,1,1,4,2,1,1} ;
	
	/**
	 * Does no work beyond tracing. All field values come from the initialisers above.
	 */
	public CalibrationRecord()
	{
		logger.entering(CLASS_NAME,"CalibrationRecord");
		logger.exiting(CLASS_NAME,"CalibrationRecord");
	}

	/**
	 * The calibration record has no application number, so this always returns an empty string.
	 */
	@Override
	public String getAppNo()
	{
		logger.entering(CLASS_NAME,"getAppNo");
		logger.exiting(CLASS_NAME,"getAppNo");
		return "";
	}

	@Override
	public Integer getAuthorisedSpeed()
	{
		logger.entering(CLASS_NAME,"getAuthorisedSpeed");
		logger.exiting(CLASS_NAME,"getAuthorisedSpeed");
		// Each call wraps the primitive in a new object, so the result is never null.
		return new Integer(authorisedSpeed);
	}

	@Override
	public String getAuthorisedSpeedStr()
	{
		logger.entering(CLASS_NAME,"getAuthorisedSpeedStr");
		Integer retVal = getAuthorisedSpeed();
		String retValStr = "";
		
		// getAuthorisedSpeed never returns null, so this branch is always taken. The same null
		// guard appears in every ...Str getter below. It only matters where a String field can
		// have been set to null through a setter.
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getAuthorisedSpeedStr",retValStr);
		return retValStr;	
	}

	@Override
	public Integer getAwert()
	{
		logger.entering(CLASS_NAME,"getAwert");
		logger.exiting(CLASS_NAME,"getAwert");
		// Not carried by this record. The value is always 0, and getAwertStr therefore gives "0".
		return new Integer(0);
	}

	@Override
	public String getAwertStr()
	{
		logger.entering(CLASS_NAME,"getAwertStr");
		Integer retVal = getAwert();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getAwertStr",retValStr);
		return retValStr;
	}

	@Override
	public Boolean getBremse()
	{
		logger.entering(CLASS_NAME,"getBremse");
		logger.exiting(CLASS_NAME,"getBremse");
		// Always false here, so getBremseStr gives "false".
		return new Boolean(false);
	}

	@Override
	public String getBremseStr()
	{
		logger.entering(CLASS_NAME,"getBremseStr");
		Boolean retVal = getBremse();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getBremseStr");
		return retValStr;
	}

	@Override
	public Integer getCalibrationNumber()
	{
		logger.entering(CLASS_NAME,"getCalibrationNumber");
		logger.exiting(CLASS_NAME,"getCalibrationNumber");
		// Returns whatever setCalibrationNumber stored last, or 0, because parsing never fills
		// this field.
		return new Integer(calibrationNumber);
	}

	@Override
	public String getCalibrationNumberStr()
	{
		logger.entering(CLASS_NAME,"getCalibrationNumberStr");
		Integer retVal = getCalibrationNumber();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getCalibrationNumberStr");
		return retValStr;		
	}

	@Override
	public Integer getCalibrationPurpose()
	{
		logger.entering(CLASS_NAME,"getCalibrationPurpose");
		logger.exiting(CLASS_NAME,"getCalibrationPurpose");
		// Returns 255 if neither parseData nor setCalibrationPurpose has run, from the 0xFF
		// default.
		return new Integer(calibrationPurpose);
	}

	@Override
	public String getCalibrationPurposeStr()
	{
		logger.entering(CLASS_NAME,"getCalibrationPurposeStr");
		Integer retVal = getCalibrationPurpose();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getCalibrationPurposeStr",retValStr);
		return retValStr;		
	}

	@Override
	public Integer getCardIssuingMemberstate()
	{
		logger.entering(CLASS_NAME,"getCardIssuingMemberstate");
		logger.exiting(CLASS_NAME,"getCardIssuingMemberstate");
		// Not carried by this record and always 0.
		return new Integer(0);
	}

	@Override
	public String getCardIssuingMemberstateStr()
	{
		logger.entering(CLASS_NAME,"getCardIssuingMemberstateStr");
		Integer retVal = getCardIssuingMemberstate();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getCardIssuingMemberstateStr",retValStr);
		return retValStr;
	}

	@Override
	public Character getCardRenewalIndex()
	{
		logger.entering(CLASS_NAME,"getCardRenewalIndex");
		logger.exiting(CLASS_NAME,"getCardRenewalIndex");
		// Returns the digit character '0', not the NUL character, so getCardRenewalIndexStr yields
		// the one-character string "0".
		return new Character('0');
	}

	@Override
	public String getCardRenewalIndexStr()
	{
		logger.entering(CLASS_NAME,"getCardRenewalIndexStr");
		String retValStr = "";
		Character retVal = getCardRenewalIndex();
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getCardRenewalIndexStr",retValStr);
		return retValStr;
	}

	@Override
	public Character getCardReplacementIndex()
	{
		logger.entering(CLASS_NAME,"getCardReplacementIndex");
		logger.exiting(CLASS_NAME,"getCardReplacementIndex");
		// Like the renewal index, this is the digit '0', so the string form is "0".
		return new Character('0');
	}

	@Override
	public String getCardReplacementIndexStr()
	{
		logger.entering(CLASS_NAME,"getCardReplacementIndexStr");
		String retValStr = "";
		Character retVal = getCardReplacementIndex();
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getCardReplacementIndexStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getCardType()
	{
		logger.entering(CLASS_NAME,"getCardType");
		logger.exiting(CLASS_NAME,"getCardType");
		// Not carried by this record and always 0.
		return new Integer(0);
	}

	@Override
	public String getCardTypeStr()
	{
		logger.entering(CLASS_NAME,"getCardTypeStr");
		Integer retVal = getCardType();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getCardTypeStr",retValStr);
		return retValStr;
	}

	@Override
	public Float getClkgang()
	{
		logger.entering(CLASS_NAME,"getClkgang");
		logger.exiting(CLASS_NAME,"getClkgang");
		// Always 0.0f, which Float.toString in getClkgangStr renders as "0.0".
		return new Float(0);
	}

	@Override
	public String getClkgangStr()
	{
		logger.entering(CLASS_NAME,"getClkgangStr");
		Float retVal = getClkgang();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getClkgangStr",retValStr);
		return retValStr;
	}

	@Override
	public String getDate()
	{
		logger.entering(CLASS_NAME,"getDate");
		
		// Two years before the next calibration date, in seconds
		GregorianCalendar cal = new GregorianCalendar();
		// nextCalibrationDate is already in milliseconds after parsing, so it goes straight into
		// Date with no scaling. The calendar works in the JVM's default time zone.
		cal.setTime(new Date(getNextCalibrationDate().longValue()));
		
		// Steps back two calendar years rather than a fixed number of milliseconds, so the
		// calendar decides how leap days fall. If nothing was parsed, the input is 0 and the
		// result is two years before the epoch, a negative number.
		cal.add(Calendar.YEAR, -2);
		logger.exiting(CLASS_NAME,"getDate",Long.toString(cal.getTimeInMillis()/1000));
		// Dividing by 1000 turns milliseconds into seconds, truncating toward zero. The same value
		// is computed twice, once for the exit log and once for the return.
		return Long.toString(cal.getTimeInMillis()/1000);
	}

	@Override
	public String getDateStr()
	{
		logger.entering(CLASS_NAME,"getDateStr");
		// getDate always builds a string, so the null branch below is never taken for this record.
		String retVal = getDate();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getDateStr",retValStr);
		return retValStr;
	}

	@Override
	public String getDriverIdentification()
	{
		logger.entering(CLASS_NAME,"getDriverIdentification");
		logger.exiting(CLASS_NAME,"getDriverIdentification");
		return "";
	}

	@Override
	public String getDriverIdentificationStr()
	{
		logger.entering(CLASS_NAME,"getDriverIdentificationStr");
		String retVal = getDriverIdentification();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getDriverIdentificationStr",retValStr);
		return retValStr;
	}

	@Override
	public String getErzeugnisschluessel()
	{
		logger.entering(CLASS_NAME,"getErzeugnisschluessel");
		logger.exiting(CLASS_NAME,"getErzeugnisschluessel");
		// Hands back the very String held in vuPartNumber, so both getters always agree, including
		// after setVuPartNumber.
		return getVuPartNumber();
	}

	@Override
	public String getErzeugnisschluesselStr()
	{
		logger.entering(CLASS_NAME,"getErzeugnisschluesselStr");
		String retVal = getErzeugnisschluessel();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getErzeugnisschluesselStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getK()
	{
		logger.entering(CLASS_NAME,"getK");
		logger.exiting(CLASS_NAME,"getK");
		// Returns K exactly as read from its two bytes, with no scaling, unlike L.
		return new Integer(k);
	}

	@Override
	public Integer getKalt()
	{
		logger.entering(CLASS_NAME,"getKalt");
		logger.exiting(CLASS_NAME,"getKalt");
		// Not carried by this record and always 0.
		return new Integer(0);
	}

	@Override
	public String getKaltStr()
	{
		logger.entering(CLASS_NAME,"getKaltStr");
		Integer retVal = getKalt();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getKaltStr",retValStr);
		return retValStr;
	}

	@Override
	public Float getKorrekturwert()
	{
		logger.entering(CLASS_NAME,"getKorrekturwert");
		logger.exiting(CLASS_NAME,"getKorrekturwert");
		// Always 0.0f. getKorrWert below also returns 0.0f, independently of this getter.
		return new Float(0);
	}

	@Override
	public String getKorrekturwertStr()
	{
		logger.entering(CLASS_NAME,"getKorrekturwertStr");
		Float retVal = getKorrekturwert();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getKorrekturwertStr",retValStr);
		return retValStr;
	}

	@Override
	public Float getKorrWert()
	{
		logger.entering(CLASS_NAME,"getKorrWert");
		logger.exiting(CLASS_NAME,"getKorrWert");
		// Always 0.0f, which prints as "0.0".
		return new Float(0);
	}

	@Override
	public String getKorrWertStr()
	{
		logger.entering(CLASS_NAME,"getKorrWertStr");
		Float retVal = getKorrWert();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getKorrWertStr",retValStr);
		return retValStr;
	}

	@Override
	public String getKStr()
	{
		logger.entering(CLASS_NAME,"getKStr");
		Integer retVal = getK();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getKStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getL()
	{
		logger.entering(CLASS_NAME,"getL");
		logger.exiting(CLASS_NAME,"getL");
		// Returns L after the division by 8, or whatever setL stored, which is not divided.
		return new Integer(l);
	}

	@Override
	public String getLStr()
	{
		logger.entering(CLASS_NAME,"getLStr");
		Integer retVal = getL();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getLStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getN1wert()
	{
		logger.entering(CLASS_NAME,"getN1wert");
		logger.exiting(CLASS_NAME,"getN1wert");
		// Not carried by this record and always 0.
		return new Integer(0);
	}

	@Override
	public String getN1wertStr()
	{
		logger.entering(CLASS_NAME,"getN1wertStr");
		Integer retVal = getN1wert();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getN1wertStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getNewOdometer()
	{
		logger.entering(CLASS_NAME,"getNewOdometer");
		logger.exiting(CLASS_NAME,"getNewOdometer");
		// A 3-byte value, at most 16777215, so it always fits an int. getWegstrecke returns this
		// same number.
		return new Integer(newOdometer);
	}

	@Override
	public String getNewOdometerStr()
	{
		logger.entering(CLASS_NAME,"getNewOdometerStr");
		Integer retVal = getNewOdometer();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getNewOdometerStr",retValStr);
		return retValStr;
	}

	@Override
	public Long getNewTimeValue()
	{
		logger.entering(CLASS_NAME,"getNewTimeValue");
		logger.exiting(CLASS_NAME,"getNewTimeValue");
		// In milliseconds after parsing, because parseData multiplies the stored seconds by 1000.
		return new Long(newTimeValue);
	}

	@Override
	public String getNewTimeValueStr()
	{
		logger.entering(CLASS_NAME,"getNewTimeValueStr");
		Long retVal = getNewTimeValue();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getNewTimeValueStr",retValStr);
		return retValStr;
	}

	@Override
	public Long getNextCalibrationDate()
	{
		logger.entering(CLASS_NAME,"getNextCalibrationDate");
		logger.exiting(CLASS_NAME,"getNextCalibrationDate");
		// Milliseconds, so getNextCalibrationDateStr prints milliseconds, while getDate works from
		// this same value but returns seconds.
		return new Long(nextCalibrationDate);
	}

	@Override
	public String getNextCalibrationDateStr()
	{
		logger.entering(CLASS_NAME,"getNextCalibrationDateStr");
		Long retVal = getNextCalibrationDate();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getNextCalibrationDateStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getNwert()
	{
		logger.entering(CLASS_NAME,"getNwert");
		logger.exiting(CLASS_NAME,"getNwert");
		// Not carried by this record and always 0.
		return new Integer(0);
	}

	@Override
	public String getNwertStr()
	{
		logger.entering(CLASS_NAME,"getNwertStr");
		Integer retVal = getNwert();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getNwertStr");
		return retValStr;
	}

	@Override
	public Integer getOldOdometer()
	{
		logger.entering(CLASS_NAME,"getOldOdometer");
		logger.exiting(CLASS_NAME,"getOldOdometer");
		// Taken from the 3 bytes that sit just before the new odometer in the record.
		return new Integer(oldOdometer);
	}

	@Override
	public String getOldOdometerStr()
	{
		logger.entering(CLASS_NAME,"getOldOdometerStr");
		Integer retVal = getOldOdometer();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getOldOdometerStr",retValStr);
		return retValStr;
	}

	@Override
	public Long getOldTimeValue()
	{
		logger.entering(CLASS_NAME,"getOldTimeValue");
		logger.exiting(CLASS_NAME,"getOldTimeValue");
		return new Long(oldTimeValue);
	}

	@Override
	public String getOldTimeValueStr()
	{
		logger.entering(CLASS_NAME,"getOldTimeValueStr");
		Long retVal = getOldTimeValue();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getOldTimeValueStr",retValStr);
		return retValStr;
	}

	@Override
	public String getReifentyp()
	{
		logger.entering(CLASS_NAME,"getReifentyp");
		logger.exiting(CLASS_NAME,"getReifentyp");
		// Always empty. It is not derived from tyreSize, which has its own getter.
		return "";
	}

	@Override
	public String getReifentypStr()
	{
		logger.entering(CLASS_NAME,"getReifentypStr");
		String retVal = getReifentyp();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getReifentypStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getRollenAnpassung()
	{
		logger.entering(CLASS_NAME,"getRollenAnpassung");
		logger.exiting(CLASS_NAME,"getRollenAnpassung");
		// Not carried by this record and always 0.
		return new Integer(0);
	}

	@Override
	public String getRollenAnpassungStr()
	{
		logger.entering(CLASS_NAME,"getRollenAnpassungStr");
		Integer retVal = getRollenAnpassung();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getRollenAnpassungStr",retValStr);
		return retValStr;
	}

	@Override
	public int getSdsType()
	{
		logger.entering(CLASS_NAME,"getSdsType");
		logger.exiting(CLASS_NAME,"getSdsType");
		// A primitive 0, boxed in getSdsTypeStr to reuse the same string conversion as the other
		// getters.
		return 0;
	}

	@Override
	public String getSdsTypeStr()
	{
		logger.entering(CLASS_NAME,"getSdsTypeStr");
		Integer retVal = new Integer(getSdsType());
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getSdsTypeStr",retValStr);
		return retValStr;
	}

	@Override
	public Long getSensorSerialNumber()
	{
		logger.entering(CLASS_NAME,"getSensorSerialNumber");
		logger.exiting(CLASS_NAME,"getSensorSerialNumber");
		// Returns the 4-byte serial, read with readLong and held in a long.
		return new Long(sensorSerialNumber);
	}

	@Override
	public Integer getSensorSerialNumberManufacturerCode()
	{
		logger.entering(CLASS_NAME,"getSensorSerialNumberManufacturerCode");
		logger.exiting(CLASS_NAME,"getSensorSerialNumberManufacturerCode");
		return new Integer(sensorSerialNumberManufacturerCode);
	}

	@Override
	public String getSensorSerialNumberManufacturerCodeStr()
	{
		logger.entering(CLASS_NAME,"getSensorSerialNumberManufacturerCodeStr");
		Integer retVal = getSensorSerialNumberManufacturerCode();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getSensorSerialNumberManufacturerCodeStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getSensorSerialNumberMonth()
	{
		logger.entering(CLASS_NAME,"getSensorSerialNumberMonth");
		logger.exiting(CLASS_NAME,"getSensorSerialNumberMonth");
		// A decoded BCD value such as 912. It is not zero-padded here or in its Str variant.
		return new Integer(sensorSerialNumberMonth);
	}

	@Override
	public String getSensorSerialNumberMonthStr()
	{
		logger.entering(CLASS_NAME,"getSensorSerialNumberMonthStr");
		Integer retVal = getSensorSerialNumberMonth();
		String retValStr = "";
		
		// Plain toString, so 912 prints as "912". getVuSerialNumberMonthStr pads the same kind of
		// value to "0912".
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getSensorSerialNumberMonthStr",retValStr);
		return retValStr;
	}

	@Override
	public String getSensorSerialNumberStr()
	{
		logger.entering(CLASS_NAME,"getSensorSerialNumberStr");
		Long retVal = getSensorSerialNumber();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getSensorSerialNumberStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getSensorSerialNumberType()
	{
		logger.entering(CLASS_NAME,"getSensorSerialNumberType");
		logger.exiting(CLASS_NAME,"getSensorSerialNumberType");
		return new Integer(sensorSerialNumberType);
	}

	@Override
	public String getSensorSerialNumberTypeStr()
	{
		logger.entering(CLASS_NAME,"getSensorSerialNumberTypeStr");
		Integer retVal = getSensorSerialNumberType();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getSensorSerialNumberTypeStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getTcotyp()
	{
		logger.entering(CLASS_NAME,"getTcotyp");
		logger.exiting(CLASS_NAME,"getTcotyp");
		// Not carried by this record and always 0.
		return new Integer(0);
	}

	@Override
	public String getTcotypStr()
	{
		logger.entering(CLASS_NAME,"getTcotypStr");
		Integer retVal = getTcotyp();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getTcotypStr",retValStr);
		return retValStr;
	}

	@Override
	public String getTyreSize()
	{
		logger.entering(CLASS_NAME,"getTyreSize");
		logger.exiting(CLASS_NAME,"getTyreSize");
		// The text readString produced from the 15 tyre-size bytes, or what setTyreSize stored,
		// which may be null.
		return tyreSize;
	}

	@Override
	public String getTyreSizeStr()
	{
		logger.entering(CLASS_NAME,"getTyreSizeStr");
		String retVal = getTyreSize();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getTyreSizeStr",retValStr);
		return retValStr;
	}

	@Override
	public Float getV()
	{
		logger.entering(CLASS_NAME,"getV");
		logger.exiting(CLASS_NAME,"getV");
		// Always 0.0f. getV1, getV2 and getV3 below each return their own 0.0f as well.
		return new Float(0);
	}

	@Override
	public Float getV1()
	{
		logger.entering(CLASS_NAME,"getV1");
		logger.exiting(CLASS_NAME,"getV1");
		// Always 0.0f.
		return new Float(0);
	}

	@Override
	public String getV1Str()
	{
		logger.entering(CLASS_NAME,"getV1Str");
		Float retVal = getV1();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getV1Str");
		return retValStr;
	}

	@Override
	public Float getV2()
	{
		logger.entering(CLASS_NAME,"getV2");
		logger.exiting(CLASS_NAME,"getV2");
		// Always 0.0f.
		return new Float(0);
	}

	@Override
	public String getV2Str()
	{
		logger.entering(CLASS_NAME,"getV2Str");
		Float retVal = getV2();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getV2Str",retValStr);
		return retValStr;
	}

	@Override
	public Float getV3()
	{
		logger.entering(CLASS_NAME,"getV3");
		logger.exiting(CLASS_NAME,"getV3");
		// Always 0.0f.
		return new Float(0);
	}

	@Override
	public String getV3Str()
	{
		logger.entering(CLASS_NAME,"getV3Str");
		Float retVal = getV3();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getV3Str",retValStr);
		return retValStr;
	}

	@Override
	public String getVin()
	{
		logger.entering(CLASS_NAME,"getVin");
		logger.exiting(CLASS_NAME,"getVin",vin2);
		// vin2 is the only VIN field. It is logged on exit, so FINER tracing shows the VIN itself.
		return vin2;
	}

	@Override
	public String getVinStr()
	{
		logger.entering(CLASS_NAME,"getVinStr");
		String retVal = getVin();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getVinStr",retValStr);
		return retValStr;
	}

	@Override
	public String getVrn()
	{
		logger.entering(CLASS_NAME,"getVrn");
		logger.exiting(CLASS_NAME,"getVrn");
		// The registration text decoded with the record's own codepage byte, or whatever setVrn
		// stored.
		return vrn;
	}

	@Override
	public Integer getVrnCodepage()
	{
		logger.entering(CLASS_NAME,"getVrnCodepage");
		logger.exiting(CLASS_NAME,"getVrnCodepage");
		// The byte is widened with its sign, so a codepage byte of 0xFF comes back as -1, not 255.
		// The other one-byte fields are read through unsignedByte and stay 0..255.
		return new Integer(vrnCodepage);
	}

	@Override
	public String getVrnCodepageStr()
	{
		logger.entering(CLASS_NAME,"getVrnCodepageStr");
		Integer retVal = getVrnCodepage();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getVrnCodepageStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getVrnNation()
	{
		logger.entering(CLASS_NAME,"getVrnNation");
		logger.exiting(CLASS_NAME,"getVrnNation");
		return new Integer(vrnNation);
	}

	@Override
	public String getVrnNationStr()
	{
		logger.entering(CLASS_NAME,"getVrnNationStr");
	    logger.exiting(CLASS_NAME,"getVrnNationStr");
		// No null check is needed because getVrnNation always returns a new Integer.
		return getVrnNation().toString();
	}

	@Override
	public String getVrnStr()
	{
		logger.entering(CLASS_NAME,"getVrnStr");
		String retVal = getVrn();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getVrnStr",retValStr);
		return retValStr;
	}

	@Override
	public String getVStr()
	{
		logger.entering(CLASS_NAME,"getVStr");
		Float retVal = getV();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getVStr",retValStr);
		return retValStr;
	}

	@Override
	public String getVuPartNumber()
	{
		logger.entering(CLASS_NAME,"getVuPartNumber");
		logger.exiting(CLASS_NAME,"getVuPartNumber");
		// Also served as getErzeugnisschluessel.
		return vuPartNumber;
	}

	@Override
	public String getVuPartNumberStr()
	{
		logger.entering(CLASS_NAME,"getVuPartNumberStr");
		String retVal = getVuPartNumber();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getVuPartNumberStr",retValStr);
		return retValStr;
	}

	@Override
	public Long getVuSerialNumber()
	{
		logger.entering(CLASS_NAME,"getVuSerialNumber");
		logger.exiting(CLASS_NAME,"getVuSerialNumber");
		return new Long(vuSerialNumber);
	}

	@Override
	public Integer getVuSerialNumberManufacturerCode()
	{
		logger.entering(CLASS_NAME,"getVuSerialNumberManufacturerCode");
		logger.exiting(CLASS_NAME,"getVuSerialNumberManufacturerCode");
		return new Integer(vuSerialNumberManufacturerCode);
	}

	@Override
	public String getVuSerialNumberManufacturerCodeStr()
	{
		logger.entering(CLASS_NAME,"getVuSerialNumberManufacturerCodeStr");
		Integer retVal = getVuSerialNumberManufacturerCode();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getVuSerialNumberManufacturerCodeStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getVuSerialNumberMonth()
	{
		logger.entering(CLASS_NAME,"getVuSerialNumberMonth");
		logger.exiting(CLASS_NAME,"getVuSerialNumberMonth");
		return new Integer(vuSerialNumberMonth);
	}

	@Override
	public String getVuSerialNumberMonthStr()
	{
		logger.entering(CLASS_NAME,"getVuSerialNumberMonthStr");
		// The "0000" pattern pads to at least four digits, so 912 becomes "0912" and 1234 stays
		// "1234".
		NumberFormat nf = new DecimalFormat("0000");
		Integer retVal = getVuSerialNumberMonth();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = nf.format(retVal);
		
		logger.exiting(CLASS_NAME,"getVuSerialNumberMonthStr",retValStr);
		return retValStr;	}

	@Override
	public String getVuSerialNumberStr()
	{
		logger.entering(CLASS_NAME,"getVuSerialNumberStr");
		Long retVal = getVuSerialNumber();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getVuSerialNumberStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getVuSerialNumberType()
	{
		logger.entering(CLASS_NAME,"getVuSerialNumberType");
		logger.exiting(CLASS_NAME,"getVuSerialNumberType");
		return new Integer(vuSerialNumberType);
	}

	@Override
	public String getVuSerialNumberTypeStr()
	{
		logger.entering(CLASS_NAME,"getVuSerialNumberTypeStr");
		Integer retVal = getVuSerialNumberType();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getVuSerialNumberTypeStr",retValStr);
		return retValStr;
	}

	@Override
	public Integer getW()
	{
		logger.entering(CLASS_NAME,"getW");
		logger.exiting(CLASS_NAME,"getW");
		return new Integer(w);
	}

	@Override
	public Integer getWegstrecke()
	{
		logger.entering(CLASS_NAME,"getWegstrecke");
		logger.exiting(CLASS_NAME,"getWegstrecke");
		// The distance value is simply the new odometer reading. Changing setNewOdometer changes
		// both getters.
		return getNewOdometer();
	}

	@Override
	public String getWegstreckeStr()
	{
		logger.entering(CLASS_NAME,"getWegstreckeStr");
		Integer retVal = getWegstrecke();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getWegstreckeStr",retValStr);
		return retValStr;
	}

	@Override
	public String getWorkshopAddress()
	{
		logger.entering(CLASS_NAME,"getWorkshopAddress");
		logger.exiting(CLASS_NAME,"getWorkshopAddress");
		// Not carried by this record and always an empty string.
		return "";
	}

	@Override
	public String getWorkshopAddressStr()
	{
		logger.entering(CLASS_NAME,"getWorkshopAddressStr");
		String retVal = getWorkshopAddress();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getWorkshopAddressStr",retValStr);
		return retValStr;
	}

	@Override
	public Long getWorkshopCardExpiryDate()
	{
		logger.entering(CLASS_NAME,"getWorkshopCardExpiryDate");
		logger.exiting(CLASS_NAME,"getWorkshopCardExpiryDate");
		// Not carried by this record and always 0.
		return new Long(0);
	}

	@Override
	public String getWorkshopCardExpiryDateStr()
	{
		logger.entering(CLASS_NAME,"getWorkshopCardExpiryDateStr");
		Long retVal = getWorkshopCardExpiryDate();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getWorkshopCardExpiryDateStr",retValStr);
		return retValStr;
	}

	@Override
	public String getWorkshopName()
	{
		logger.entering(CLASS_NAME,"getWorkshopName");
		logger.exiting(CLASS_NAME,"getWorkshopName");
		// Not carried by this record and always an empty string.
		return "";
	}

	@Override
	public String getWorkshopNameStr()
	{
		logger.entering(CLASS_NAME,"getWorkshopNameStr");
		String retVal = getWorkshopName();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal;
		
		logger.exiting(CLASS_NAME,"getWorkshopNameStr",retValStr);
		return retValStr;
	}

	@Override
	public String getWStr()
	{
		logger.entering(CLASS_NAME,"getWStr");
		Integer retVal = getW();
		String retValStr = "";
		
		if( retVal != null )
			retValStr = retVal.toString();
		
		logger.exiting(CLASS_NAME,"getWStr",retValStr);
		return retValStr;
	}

	
	/**
	 * Precondition: data holds at least 105 bytes from start, and end is no larger than
	 * data.length, because only end is compared. Fields are written one by one as they are
	 * decoded, so if an exception escapes mid-loop, the fields assigned so far keep their new
	 * values.
	 */
	public void parseData(byte[] data, int start, int end) throws TachoParseException
	{
		logger.entering(CLASS_NAME,"parseData");
		int state = STATE_CALIBRATION_PURPOSE;
		int oldstate = state;
		int position = start;

		// Needs end - start >= 105. With start 10, end 115 passes and bytes 10..114 are read,
		// while end 114 throws before any field is touched.
		if (start + RECORD_LENGTH > end ) 
			throw new TachoParseException ("TO_LESS_DATA");
		
		// Runs once per field, 23 times in all, and stops when the last case sets STATE_END.
		while (state != STATE_END)
		{ 
			// The switch moves state on to the next field, so the state just handled is saved
			// here. The position step after the switch must use the length of that field, not of
			// the next one.
			oldstate = state;
			switch (state)
			{

				case STATE_CALIBRATION_PURPOSE :
					// unsignedByte keeps the value in 0..255. The purpose sits at offset 0 of the
					// record.
					calibrationPurpose = ByteUtils.unsignedByte(data[position]);
					state = STATE_VIN;
					break;
					
				case STATE_VIN :

					// The VIN starts at offset 1 and is 17 bytes long.
					vin2 = ByteUtils.readString(data, position, 17);
					state = STATE_VRN_NATION;
					break;
					
				case STATE_VRN_NATION : 
					// Offset 18, a single unsigned byte.
					vrnNation = ByteUtils.unsignedByte(data[position]);
					state = STATE_VRN_CODEPAGE_AND_VRN;
					break;
					
				case STATE_VRN_CODEPAGE_AND_VRN :
					// Offset 19 holds the codepage. It is kept signed and passed on to the decoder
					// as is.
					vrnCodepage = data[position];
					// fieldLengths[state] - 1 = 13 bytes of text starting at offset 20, one past
					// the codepage byte. The position still advances by the full 14 afterwards.
					vrn=CodePageStrings.decodeStringRange(data,position+1,fieldLengths[state]-1,vrnCodepage);
			
					state = STATE_W;
					break;
					
					
				case STATE_W : 
					// W is at offset 33, then K at 35 and L at 37, each two bytes.
					w = ByteUtils.readInt(data, position, 2);
				

					state = STATE_K;
					break;
					

				case STATE_K: 
					k = ByteUtils.readInt(data, position, 2);
					state = STATE_L;
					break;
					
				case STATE_L:
					l = ByteUtils.readInt(data, position, 2);
					// Integer division truncates, so raw 1000 and raw 1007 both become 125. setL
					// stores its argument without this division.
					l = l / 8;
					state = STATE_TYRE_SIZE;
					break;
					
				case STATE_TYRE_SIZE:
					// 15 bytes starting at offset 39.
					tyreSize = ByteUtils.readString(data, position, fieldLengths[state]);
					state = STATE_AUTHORISED_SPEED;
					break;
					
				case STATE_AUTHORISED_SPEED : 
					// Offset 54, read unsigned, so the range is 0..255.
					authorisedSpeed = ByteUtils.unsignedByte(data[position]);
					state = STATE_OLD_ODOMETER;
					break;
					
				case STATE_OLD_ODOMETER : 
					// Three bytes at offset 55. The new odometer follows at offset 58.
					oldOdometer = ByteUtils.readInt(data, position,3);
					state = STATE_NEW_ODOMETER;
					break;
				
					
				case STATE_NEW_ODOMETER :
					newOdometer = ByteUtils.readInt(data, position,3);
					state = STATE_OLD_TIME_VALUE;
					break;
					
				case STATE_OLD_TIME_VALUE : 
					// Offset 61. The new time value follows at 65 and the next calibration date at
					// 69, each 4 bytes.
					oldTimeValue = ByteUtils.readLong(data, position,4);
					// *1000 um Millisekunden zu erhalten
					oldTimeValue *= 1000;
					state = STATE_NEW_TIME_VALUE;
					break;
					
				case STATE_NEW_TIME_VALUE : 
					newTimeValue = ByteUtils.readLong(data, position,4);
					// Same seconds-to-milliseconds scaling as the old time value. Even the largest
					// 4-byte value times 1000, about 4.3e12, is far below Long.MAX_VALUE.
					newTimeValue *= 1000;
					state = STATE_NEXT_CALIBRATION_DATE;
					break;
					
				case STATE_NEXT_CALIBRATION_DATE: 
					nextCalibrationDate = ByteUtils.readLong(data, position,4);
					// The milliseconds produced here are what getDate feeds into its calendar.
					nextCalibrationDate *= 1000;
					state = STATE_VU_PART_NUMBER;
					break;
					
				case STATE_VU_PART_NUMBER: 
					// 16 bytes at offset 73.
					vuPartNumber = ByteUtils.readString(data, position, fieldLengths[state]);

					state = STATE_VU_SERIAL_NUMBER;
					break;
					
				case STATE_VU_SERIAL_NUMBER : 
					// 4 bytes at offset 89.
					vuSerialNumber = ByteUtils.readLong(data, position,4);

					state = STATE_VU_SERIAL_NUMBER_MONTH;
					break;
					
				case STATE_VU_SERIAL_NUMBER_MONTH: 
					// Offsets 93 and 94 each give two BCD digits, the high nibble first. The bytes
					// 0x09 0x12 give 0*1000 + 9*100 + 1*10 + 2 = 912. Masking after the byte is
					// widened keeps each nibble at 0..15 even for negative bytes.
					vuSerialNumberMonth = ((data[position]&0xF0)>>4) *1000 + (data[position]&0x0F)*100 + ((data[position+1]&0xF0)>>4) *10 + (data[position+1]&0x0F);
					state = STATE_VU_SERIAL_NUMBER_TYPE;
					break;
					
				case STATE_VU_SERIAL_NUMBER_TYPE:
					// Offset 95, read unsigned.
					vuSerialNumberType=ByteUtils.unsignedByte(data[position]);
					state = STATE_VU_SERIAL_NUMBER_MANUFACTURER_CODE;
					break;
					
				case STATE_VU_SERIAL_NUMBER_MANUFACTURER_CODE : 
					// Offset 96, the last VU field, after which the sensor block begins.
					vuSerialNumberManufacturerCode=ByteUtils.unsignedByte(data[position]);
					

					state = STATE_SENSOR_SERIAL_NUMBER;
					break;
					
				case STATE_SENSOR_SERIAL_NUMBER:
					// 4 bytes at offset 97.
					sensorSerialNumber = ByteUtils.readLong(data, position, 4);
					state = STATE_SENSOR_SERIAL_NUMBER_MONTH;
					break;
					
				case STATE_SENSOR_SERIAL_NUMBER_MONTH:
					// Same BCD decoding as the VU month, from offsets 101 and 102.
					sensorSerialNumberMonth = ((data[position]&0xF0)>>4) *1000 +  (data[position]&0x0F) * 100  + ((data[position + 1 ]&0xF0)>>4) * 10 + (data[position + 1]&0x0F);
					state = STATE_SENSOR_SERIAL_NUMBER_TYPE;
					break;
					
				case STATE_SENSOR_SERIAL_NUMBER_TYPE:
					// Offset 103, read unsigned.
					sensorSerialNumberType = ByteUtils.unsignedByte(data[position]);
					state = STATE_SENSOR_SERIAL_NUMBER_MANUFACTURER_CODE;
					break;
					
				case STATE_SENSOR_SERIAL_NUMBER_MANUFACTURER_CODE:
					// Offset 104 is the final byte of the record. Setting STATE_END here is what
					// ends the loop.
					sensorSerialNumberManufacturerCode = ByteUtils.unsignedByte(data[position]);
				
					state = STATE_END;
					break;
					
					
				case STATE_END:
					break;

				default : 
					// Thrown only for a state value with no case, for example a new state constant
					// added without its case.
					throw new TachoParseException ("INTERNAL_PARSING_ERROR");
			} // switch (state)
			
			// Steps past the field just decoded. After the last field this adds fieldLengths[22] =
			// 1, so position ends at start + 105, and the loop then exits without indexing
			// fieldLengths with STATE_END.
			position += fieldLengths[oldstate];
			
		} // while (state != STATE_END)

		// Reached only when all 23 fields have been decoded.
		printoutCalibrationRecord();
		logger.exiting(CLASS_NAME,"parseData");
		
	} // parseData
	
	private void printoutCalibrationRecord()
	{
		logger.entering(CLASS_NAME,"printoutCalibrationRecord");

		// Each line is logged at FINEST. The argument strings are built by concatenation before
		// the call, even when FINEST is off.
		logger.finest("\n**************** Calibration record ****************\n");
		// The label and value are joined with no separator, so a purpose of 3 logs as
		// "calibrationPurpose3".
		logger.finest("calibrationPurpose" +calibrationPurpose);
		logger.finest("vin" +vin2);
		logger.finest("vrnNation" +vrnNation);
		logger.finest("vrnCodepage" +vrnCodepage);
		logger.finest("vrn" +vrn);
		logger.finest("w" +w);
		
		logger.finest("k" +k);
		logger.finest("l" +l);
		logger.finest("tyreSize" +tyreSize);
		logger.finest("authorisedSpeed" +authorisedSpeed);
		logger.finest("oldOdometer" +oldOdometer);
		logger.finest("newOdometer" +newOdometer);
		logger.finest("oldTimeValue" +oldTimeValue);
		logger.finest("newTimeValue" +newTimeValue);
		logger.finest("nextCalibrationDate" +nextCalibrationDate);
		logger.finest("vuPartNumber" +vuPartNumber);
		logger.finest("vuSerialNumber" +vuSerialNumber);
		logger.finest("vuSerialNumberMonth" +vuSerialNumberMonth);
		logger.finest("vuSerialNumberType" +vuSerialNumberType);
		logger.finest("vuSerialNumberManufacturerCode" +vuSerialNumberManufacturerCode);
		logger.finest("sensorSerialNumber" +sensorSerialNumber);
		logger.finest("sensorSerialNumberMonth" +sensorSerialNumberMonth);
		logger.finest("sensorSerialNumberType" +sensorSerialNumberType);
		logger.finest("sensorSerialNumberManufacturerCode" +sensorSerialNumberManufacturerCode);
		// Not a parsed field, so this shows 0 or the value set through setCalibrationNumber.
		logger.finest("calibrationNumber" +calibrationNumber);
		
		logger.exiting(CLASS_NAME,"printoutCalibrationRecord");
	}
	
	
	
	
/** 
 * Sets the authorized speed
 * @param authorisedSpeed The authorized speed
 */
public void setAuthorisedSpeed(int authorisedSpeed) 
{
	logger.entering(CLASS_NAME,"setAuthorisedSpeed");
	logger.exiting(CLASS_NAME,"setAuthorisedSpeed");
	// Stored as given, with no check against the 0..255 range that parseData produces from its one
	// byte.
	this.authorisedSpeed = authorisedSpeed;
}

/** 
 * Sets the calibration number
 * @param calibrationnumber The calibration number
 */
public void setCalibrationNumber(int calibrationnumber) 
{
	logger.entering(CLASS_NAME,"setCalibrationNumber");
	logger.exiting(CLASS_NAME,"setCalibrationNumber");
	// The only way this field gets a value other than 0.
	this.calibrationNumber = calibrationnumber;
}

/** 
 * Sets the calibration purpose
 * @param calibrationPurpose The calibration purpose
 */
public void setCalibrationPurpose(int calibrationPurpose) 
{
	logger.entering(CLASS_NAME,"setCalibrationPurpose");
	logger.exiting(CLASS_NAME,"setCalibrationPurpose");
	// Replaces the 0xFF default, or the parsed byte, with any int.
	this.calibrationPurpose = calibrationPurpose;
}

/** 
 * Sets the tyre factor K
 * @param k the tyre factor K
 * @see VehicleDataFields
 */
public void setK(int k) 
{
	logger.entering(CLASS_NAME,"setK");
	logger.exiting(CLASS_NAME,"setK");
	// Stored as given, matching parseData, which also stores K unscaled.
	this.k = k;
}

/** Sets the tyre factor L
 * 
 * @param l the tyre factor L
 * @see VehicleDataFields
 */
public void setL(int l) 
{
	logger.entering(CLASS_NAME,"setL");
	logger.exiting(CLASS_NAME,"setL");
	// Stored without the division by 8 that parseData applies. To match parsed records, pass the
	// already divided value, for example 125 rather than 1000.
	this.l = l;
}

/** 
 * Sets the new Odometer
 * @param newOdometer The new odometer
 */
public void setNewOdometer(int newOdometer) 
{
	logger.entering(CLASS_NAME,"setNewOdometer");
	logger.exiting(CLASS_NAME,"setNewOdometer");
	// Also changes what getWegstrecke returns.
	this.newOdometer = newOdometer;
}

/** 
 * Sets the new time value
 * @param newTimeValue The new time value
 */
public void setNewTimeValue(long newTimeValue) 
{
	logger.entering(CLASS_NAME,"setNewTimeValue");
	logger.exiting(CLASS_NAME,"setNewTimeValue");
	// Stored as given. Parsed values are milliseconds, so pass milliseconds to keep the two
	// sources consistent.
	this.newTimeValue = newTimeValue;
}

/** 
 * Sets the time value of the next calibration
 * @param nextCalibrationDate The next calibration date
 */
public void setNextCalibrationDate(long nextCalibrationDate) 
{
	logger.entering(CLASS_NAME,"setNextCalibrationDate");
	logger.exiting(CLASS_NAME,"setNextCalibrationDate");
	// getDate reads this as milliseconds, so a value in seconds would shift the derived date by a
	// factor of 1000.
	this.nextCalibrationDate = nextCalibrationDate;
}

/**
 * Sets the old Odometer
 * @param oldOdometer The old Odometer
 */
public void setOldOdometer(int oldOdometer) 
{
	logger.entering(CLASS_NAME,"setOldOdometer");
	logger.exiting(CLASS_NAME,"setOldOdometer");
	// Stored as given.
	this.oldOdometer = oldOdometer;
}

/** 
 * Sets the old time value
 * @param oldTimeValue The old time value
 */
public void setOldTimeValue(long oldTimeValue) 
{
	logger.entering(CLASS_NAME,"setOldTimeValue");
	logger.exiting(CLASS_NAME,"setOldTimeValue");
	// Stored as given. Parsed values are in milliseconds.
	this.oldTimeValue = oldTimeValue;
}

/** 
 * Sets the sensor serial number
 * @param sensorSerialNumber The sensor serial number
 */
public void setSensorSerialNumber(long sensorSerialNumber) 
{
	logger.entering(CLASS_NAME,"setSensorSerialNumber");
	logger.exiting(CLASS_NAME,"setSensorSerialNumber");
	// Stored as given.
	this.sensorSerialNumber = sensorSerialNumber;
}

/** 
 * Sets the sensor serial number manufacturer code
 * @param sensorSerialNumberManufacturerCode The sensor serial number manufacturer code
 */
public void setSensorSerialNumberManufacturerCode(int sensorSerialNumberManufacturerCode) 
{
	logger.entering(CLASS_NAME,"setSensorSerialNumberManufacturerCode");
	logger.exiting(CLASS_NAME,"setSensorSerialNumberManufacturerCode");
	// Stored as given, without the 0..255 range of the parsed byte.
	this.sensorSerialNumberManufacturerCode = sensorSerialNumberManufacturerCode;
}

/** 
 * Sets the month of the sensor serial number
 * @param sensorSerialNumberMonth The month
 */
public void setSensorSerialNumberMonth(int sensorSerialNumberMonth) 
{
	logger.entering(CLASS_NAME,"setSensorSerialNumberMonth");
	logger.exiting(CLASS_NAME,"setSensorSerialNumberMonth");
	// Expects the decimal form that parseData produces, such as 912.
	this.sensorSerialNumberMonth = sensorSerialNumberMonth;
}

/** 
 * Sets the sensor serial number type
 * @param sensorSerialNumberType The sensor serial number type
 */
public void setSensorSerialNumberType(int sensorSerialNumberType) 
{
	logger.entering(CLASS_NAME,"setSensorSerialNumberType");
	logger.exiting(CLASS_NAME,"setSensorSerialNumberType");
	// Stored as given.
	this.sensorSerialNumberType = sensorSerialNumberType;
}

/**
 * Sets the tyre size
 * @param tyreSize The tyre size
 * @see VehicleDataFields
 */
public void setTyreSize(String tyreSize) 
{
	logger.entering(CLASS_NAME,"setTyreSize");
	logger.exiting(CLASS_NAME,"setTyreSize");
	// A null here makes getTyreSize return null, while getTyreSizeStr returns "".
	this.tyreSize = tyreSize;
}

/**
 * Sets the VIN
 * @param vin VIN
 * @see VehicleDataFields
 */
public void setVin(String vin) 
{
	logger.entering(CLASS_NAME,"setVin");
	logger.exiting(CLASS_NAME,"setVin");
	// Writes vin2. A null VIN makes getVinStr return "".
	this.vin2 = vin;
}

/** Sets the Vrn
 * 
 * @param vrn Vehicle Registration Number
 * @see VehicleDataFields
 */
public void setVrn(String vrn) 
{
	logger.entering(CLASS_NAME,"setVrn");
	logger.exiting(CLASS_NAME,"setVrn");
	// Stored as given. The VRN is not re-decoded, and a null makes getVrnStr return "".
	this.vrn = vrn;
}

/** 
 * Sets the codepage of the Vrn
 * @param vrnCodepage The codeapage of the Vrn
 */
public void setVrnCodepage(byte vrnCodepage) 
{
	logger.entering(CLASS_NAME,"setVrnCodepage");
	logger.exiting(CLASS_NAME,"setVrnCodepage");
	// Only stored. It does not re-decode vrn with the new codepage.
	this.vrnCodepage = vrnCodepage;
}

/** Sets the Vrn nation
 * 
 * @param vrnNation The Vrn nation
 * @see VehicleDataFields
 */
public void setVrnNation(int vrnNation) 
{
	logger.entering(CLASS_NAME,"setVrnNation");
	logger.exiting(CLASS_NAME,"setVrnNation");
	// Stored as given.
	this.vrnNation = vrnNation;
}

/** 
 * Sets the VUs part number
 * @param vuPartNumber The VUs part number
 */
public void setVuPartNumber(String vuPartNumber) 
{
	logger.entering(CLASS_NAME,"setVuPartNumber");
	logger.exiting(CLASS_NAME,"setVuPartNumber");
	// Also changes what getErzeugnisschluessel returns.
	this.vuPartNumber = vuPartNumber;
}

/** 
 * Sets the VUs serial number
 * @param vuSerialNumber The VUs serial number
 */
public void setVuSerialNumber(long vuSerialNumber) 
{
	logger.entering(CLASS_NAME,"setVuSerialNumber");
	logger.exiting(CLASS_NAME,"setVuSerialNumber");
	// Stored as given.
	this.vuSerialNumber = vuSerialNumber;
}

/** 
 * Sets the VUs serial number manufacturer code
 * 
 * @param vuSerialNumberManufacturerCode The VUs serial number manufacturer code
 * 
 */
public void setVuSerialNumberManufacturerCode(int vuSerialNumberManufacturerCode) 
{
	logger.entering(CLASS_NAME,"setVuSerialNumberManufacturerCode");
	logger.exiting(CLASS_NAME,"setVuSerialNumberManufacturerCode");
	// Stored as given.
	this.vuSerialNumberManufacturerCode = vuSerialNumberManufacturerCode;
}

/** 
 * Sets the month of the VU serial number
 * @param vuSerialNumberMonth The month
 */
public void setVuSerialNumberMonth(int vuSerialNumberMonth) 
{
	logger.entering(CLASS_NAME,"setVuSerialNumberMonth");
	logger.exiting(CLASS_NAME,"setVuSerialNumberMonth");
	// Expects the decimal form such as 912, which getVuSerialNumberMonthStr pads to "0912".
	this.vuSerialNumberMonth = vuSerialNumberMonth;
}

/** 
 * Sets the VU serial number type
 * @param vuSerialNumberType The VU serial number type
 */
public void setVuSerialNumberType(int vuSerialNumberType) 
{
	logger.entering(CLASS_NAME,"setVuSerialNumberType");
	logger.exiting(CLASS_NAME,"setVuSerialNumberType");
	// Stored as given.
	this.vuSerialNumberType = vuSerialNumberType;
}

/** Sets the value w 
 * 
 * @param w value w
 */
public void setW(int w) 
{
	logger.entering(CLASS_NAME,"setW");
	logger.exiting(CLASS_NAME,"setW");
	// Stored as given, matching parseData, which keeps W unscaled.
	this.w = w;
}

}
