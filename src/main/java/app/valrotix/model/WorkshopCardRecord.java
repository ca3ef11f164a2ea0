/*
 * Reads one fixed-size workshop card calibration record out of a byte array and exposes its values
 * through the VehicleDataFields getters. parse walks a state machine in which each state reads
 * exactly one field at the current position, picks the next state, and then advances the position
 * by that field's width from FIELD_SIZES. Text fields are decoded with the codepage byte read in
 * the state just before them, then trimmed. Fields that this record does not carry are answered
 * with fixed zeros, empty strings or null, and each Str getter turns its getter's value into text.
 * The setters fill the same fields without parsing, so getters return parse results or setter
 * values, whichever was written last.
 */
package app.valrotix.model;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;
import vehicle.data.VehicleDataFields;

/*
 * Workshop card calibration record.
 * It can be parsed using the parse(byte[], offset) or constructed by itself using
 * the default constructor and filled through its setters.
 */
public class WorkshopCardRecord implements VehicleDataFields
{
	/**
	 * Equals the sum of all FIELD_SIZES entries (1+1+35+1+35+...+4+4+4 = 167), so the single
	 * length check at the start of parse covers every read the loop makes.
	 */
	private static final int RECORD_SIZE=167;
	/**
	 * Each state value is also an index into FIELD_SIZES, and state n reads the nth field of the
	 * record, so the fields are read strictly in numeric order from STATE_START to STATE_24.
	 */
	private static final int STATE_START=0;
	private static final int STATE_1=1;
	private static final int STATE_2=2;
	private static final int STATE_3=3;
	private static final int STATE_4=4;
	private static final int STATE_5=5;
	private static final int STATE_6=6;
	private static final int STATE_7=7;
	private static final int STATE_8=8;
	private static final int STATE_9=9;
	private static final int STATE_10=10;
	private static final int STATE_11=11;
	private static final int STATE_12=12;
	private static final int STATE_13=13;
	private static final int STATE_14=14;
	private static final int STATE_15=15;
	private static final int STATE_16=16;
	private static final int STATE_17=17;
	private static final int STATE_18=18;
	private static final int STATE_19=19;
	private static final int STATE_20=20;
	private static final int STATE_21=21;
	private static final int STATE_22=22;
	private static final int STATE_23=23;
	private static final int STATE_24=24;
	private static final int STATE_DONE=STATE_24+1;
	/**
	 * Entry i is the byte width of the field read in state i, and the last entry, 0, belongs to
	 * STATE_DONE. Changing a width also means changing RECORD_SIZE and any length written as a
	 * literal in a case, such as 17 for the VIN or 2, 3 and 4 for the numeric fields.
	 */
	private static final int[] FIELD_SIZES={1, 1, 35, 1, 35, 1, 1, 14, 1, 1, 4, 17, 1, 1, 13, 2, 2, 2, 15, 1, 3, 3, 4, 4, 4, 0}; 
	
	/**
	 * Until parse or a setter runs, calibrationPurpose reads as 255 and the other numbers read as
	 * 0; the strings are empty and the two index characters are spaces.
	 */
	int calibrationPurpose = 0xff;
	int workshopNameCodepage = 0;
	String workshopName = "";
	int workshopAddresCodepage = 0;
	String workshopAddres = "";
	int cardType = 0;
	String driverIdentification = "";
	char cardReplacementIndex = ' ';
	char cardRenewalIndex = ' ';
	int cardIssuingMemberstate = 0;
	long workshopCardExpiryDate = 0;
	String vin = "";
	int vrnNation = 0;
	/**
	 * Kept as a signed byte, unlike the two workshop codepages, which are stored through
	 * unsignedByte as 0..255.
	 */
	byte vrnCodepage = 0;
	String vrn = "";
	int  wFactor = 0;
	int kFactor = 0;
	int tyreCircumference = 0;
	String tyreSize = "";
	int authorisedSpeed = 0;
	int oldOdometer = 0;
	int newOdometer = 0;
	long oldTimeValue = 0;
	long newTimeValue = 0;
	long nextCalibrationDate = 0;
	
	/**
	 * Parses datafields from buffer starting at offset and returns offset + Size of the parsed datafields
	 * @param buffer
	 * @param offset
	 * @return
	 * @throws TachoParseException
	 */
	public int parse( byte[] buffer, int offset) throws TachoParseException 
	{
		int state = STATE_START;
		int oldstate = state;
		int position = offset;
		// Checked once up front so that no read inside the loop can run past the array. Example:
		// with offset 10 and a 200-byte buffer, 177 <= 200 and parsing proceeds; with a 170-byte
		// buffer, 177 > 170 and TO_LESS_DATA is thrown before any field is changed.
		if( (offset + RECORD_SIZE) > buffer.length) {
			throw new TachoParseException( "TO_LESS_DATA");
		}
		// Each pass reads the field for the current state and sets the next state. Only then does
		// it advance the position, which is why the width comes from oldstate.
		while( state != STATE_DONE )
		{
			oldstate = state;
			switch( state )
			{
			case STATE_START:
				// A single unsigned byte, so the stored value is 0..255; a raw 0xFF becomes 255,
				// not -1.
				calibrationPurpose = ByteUtils.unsignedByte( buffer[position]);
				state = STATE_1;
				break;
			case STATE_1:
				workshopNameCodepage = ByteUtils.unsignedByte( buffer[position]);
				state = STATE_2;
				break;
			case STATE_2:
				try 
				{
					// The codepage used here was read in STATE_1, so the two states must stay in
					// this order. Any exception from decoding is replaced by a TachoParseException
					// carrying DTCO_PARSING_ERR_CP, and the original cause is not kept.
					workshopName = CodePageStrings.decodeStringRange( buffer, position, FIELD_SIZES[ STATE_2], (byte) workshopNameCodepage);
					// trimTrailing removes trailing whitespace and NUL padding, and trim then also
					// removes leading characters up to the space character.
					workshopName = trimTrailing( workshopName).trim();
					state = STATE_3;
				} catch (Exception e) 
				{
					throw new TachoParseException( "DTCO_PARSING_ERR_CP");
				}
				break;
			case STATE_3:
				workshopAddresCodepage = ByteUtils.unsignedByte( buffer[position]);
				state = STATE_4;
				break;
			case STATE_4:
				try
				{
					// Decoded with the codepage from STATE_3, and failures are reported the same
					// way as for the workshop name.
					workshopAddres = CodePageStrings.decodeStringRange( buffer, position, FIELD_SIZES[ STATE_4], (byte)workshopAddresCodepage);
					workshopAddres = trimTrailing( workshopAddres).trim();
					state = STATE_5;
				}catch( Exception e)
				{
					throw new TachoParseException( "DTCO_PARSING_ERR_CP");
				}
				break;
			case STATE_5:
				cardType = ByteUtils.unsignedByte( buffer[position]);
				state = STATE_6;
				break;
			case STATE_6:
				cardIssuingMemberstate = ByteUtils.unsignedByte( buffer[position]);
				state = STATE_7;
				break;
			case STATE_7:
				// The String(byte[], int, int) constructor decodes these 14 bytes with the
				// platform default charset, not with a codepage from the record.
				driverIdentification = new String( buffer, position, FIELD_SIZES[ STATE_7]).trim();
				state = STATE_8;
				break;
			case STATE_8:
				// The cast sign-extends the byte, so 0x31 gives '1' but a byte of 0x80 or higher
				// gives a character in the range U+FF80..U+FFFF.
				cardReplacementIndex = (char) buffer[position];
				state = STATE_9;
				break;
			case STATE_9:
				cardRenewalIndex = (char) buffer[position];
				state = STATE_10;
				break;
			case STATE_10:
				// The 4-byte value is multiplied by 1000 as a long, so a raw value of 86400 is
				// stored as 86400000. The setter for this field does not apply this scaling.
				workshopCardExpiryDate = ByteUtils.readLong( buffer, position, FIELD_SIZES[ state]) * 1000l;
				state = STATE_11;
				break;
			case STATE_11:
				// The literal 17 matches FIELD_SIZES[STATE_11], so the position advance and the
				// read width agree.
				vin = ByteUtils.readString( buffer, position, 17);
				state = STATE_12;
				break;
			case STATE_12:
				vrnNation = ByteUtils.unsignedByte( buffer[position]);
				state = STATE_13;
				break;
			case STATE_13:
				// Stored signed and passed to decodeStringRange in STATE_14 as is.
				vrnCodepage = buffer[position];
				state = STATE_14;
				break;
			case STATE_14:
				try 
				{
					// Decodes 13 bytes with the codepage from STATE_13, then trims as for the
					// workshop strings.
					vrn = CodePageStrings.decodeStringRange( buffer, position, FIELD_SIZES[ state], vrnCodepage);
					vrn = trimTrailing( vrn).trim();
					state = STATE_15;
				} catch (Exception e) 
				{
					throw new TachoParseException( "DTCO_PARSING_ERR_CP");
				}
				break;
			case STATE_15:
				// This and the next two fields are 2-byte integers, matching the three 2-byte
				// entries in FIELD_SIZES.
				wFactor = ByteUtils.readInt( buffer, position, 2);
				state = STATE_16;
				break;
			case STATE_16:
				kFactor = ByteUtils.readInt( buffer, position, 2);
				state = STATE_17;
				break;
			case STATE_17:
				tyreCircumference = ByteUtils.readInt( buffer, position, 2);
				state = STATE_18;
				break;
			case STATE_18:
				tyreSize = ByteUtils.readString( buffer, position, FIELD_SIZES[ state]);
				state = STATE_19;
				break;
			case STATE_19:
				authorisedSpeed = ByteUtils.unsignedByte( buffer[position]);
				state = STATE_20;
				break;
			case STATE_20:
				// 3-byte reads, matching FIELD_SIZES entries 20 and 21.
				oldOdometer = ByteUtils.readInt( buffer, position, 3);
				state = STATE_21;
				break;
			case STATE_21:
				newOdometer = ByteUtils.readInt( buffer, position, 3);
				state = STATE_22;
				break;
			case STATE_22:
				// Scaled by 1000 like the card expiry date, and the same holds for the next two
				// 4-byte values.
				oldTimeValue = ByteUtils.readLong( buffer, position, 4) * 1000l;
				state = STATE_23;
				break;
			case STATE_23:
				newTimeValue = ByteUtils.readLong( buffer, position, 4) * 1000l;
				state = STATE_24;
				break;
			case STATE_24:
				nextCalibrationDate = ByteUtils.readLong( buffer, position, 4) * 1000l;
				state = STATE_DONE;
				break;
			case STATE_DONE:
				break;
			default:
				// Guards against a state value outside the range handled above, reported as
				// INTERNAL_PARSING_ERROR.
				throw new TachoParseException( "INTERNAL_PARSING_ERROR");
			}
			// Example trace from offset 0: after STATE_START the position is 1, after STATE_1 it
			// is 2, after STATE_2 it is 37, and after STATE_24 it is 167.
			position = position + FIELD_SIZES[ oldstate];
		}
		// The result is always offset + RECORD_SIZE, so a caller can use it as the start of the
		// next record.
		return position;
	}
	
	@Override
	public String getAppNo() {
		return "";
	}

	@Override
	public Integer getCalibrationPurpose() {
		// A new boxed object is built on each call from the primitive field, so it is never null;
		// before parsing it yields 255.
		return new Integer( calibrationPurpose);
	}
	
	@Override
	public String getVin() {
		return vin;
	}

	@Override
	public Integer getVrnCodepage() {
		// Widens the signed byte, so a codepage byte of 0xFF is returned as -1.
		return new Integer( vrnCodepage);
	}

	@Override
	public String getVrn() {
		return vrn;
	}

	@Override
	public Integer getW() {
		return new Integer( wFactor);
	}

	@Override
	public Integer getK() {
		return new Integer( kFactor);
	}

	@Override
	public Integer getL() {
		return new Integer( tyreCircumference);
	}

	@Override
	public String getTyreSize() {
		return tyreSize;
	}

	@Override
	public Integer getAuthorisedSpeed() {
		return new Integer( authorisedSpeed);
	}

	@Override
	public Integer getOldOdometer() {
		return new Integer( oldOdometer);
	}

	@Override
	public Integer getNewOdometer() {
		return new Integer( newOdometer);
	}

	@Override
	public Long getOldTimeValue() {
		return new Long( oldTimeValue);
	}

	@Override
	public Long getNewTimeValue() {
		return new Long( newTimeValue);
	}

	@Override
	public Long getNextCalibrationDate() {
		return new Long( nextCalibrationDate);
	}

	@Override
	public Integer getCardType() {
		return new Integer( cardType);
	}

	@Override
	public String getDriverIdentification() {
		return driverIdentification;
	}

	@Override
	public Character getCardReplacementIndex() {
		return new Character( cardReplacementIndex);
	}

	@Override
	public Character getCardRenewalIndex() {
		return new Character( cardRenewalIndex);
	}

	@Override
	public Integer getCardIssuingMemberstate() {
		return new Integer( cardIssuingMemberstate);
	}

	@Override
	public Long getWorkshopCardExpiryDate() {
		return new Long( workshopCardExpiryDate);
	}

	@Override
	public String getWorkshopName() {
		return workshopName;
	}

	@Override
	public String getWorkshopAddress() {
		return workshopAddres;
	}

	@Override
	public Integer getCalibrationNumber() {
		// This record has no calibration number or serial numbers, so this getter and the ones
		// below it return 0 or an empty string whatever was parsed.
		return new Integer(0);
	}

	@Override
	public Integer getSensorSerialNumberManufacturerCode() {
		return new Integer(0);
	}

	@Override
	public Integer getSensorSerialNumberMonth() {
		return new Integer(0);
	}

	@Override
	public Integer getSensorSerialNumberType() {
		return new Integer(0);
	}

	@Override
	public Integer getVuSerialNumberManufacturerCode() {
		return new Integer(0);
	}

	@Override
	public Integer getVuSerialNumberMonth() {
		return new Integer(0);
	}

	@Override
	public Integer getVuSerialNumberType() {
		return new Integer(0);
	}

	@Override
	public Long getSensorSerialNumber() {
		return new Long(0l);
	}

	@Override
	public Long getVuSerialNumber() {
		return new Long(0l);
	}

	@Override
	public String getVuPartNumber() {
		return "";
	}

	public void calibrate(int calibrationnumber) {
		
	}

	@Override
	public String getDate() {
		return "";
	}

	@Override
	public Integer getAwert() {
		// This getter and the other getters that return null mark values this record does not
		// hold. Their Str counterparts turn that null into an empty string.
		return null;
	}

	@Override
	public Float getClkgang() {
		return null;
	}

	@Override
	public Float getKorrekturwert() {
		return null;
	}

	@Override
	public Float getKorrWert() {
		return null;
	}

	@Override
	public Float getV() {
		return null;
	}

	@Override
	public Integer getKalt() {
		return null;
	}

	@Override
	public Float getV1() {
		return null;
	}

	@Override
	public Boolean getBremse() {
		return null;
	}

	@Override
	public String getErzeugnisschluessel() {
		return "";
	}

	@Override
	public int getSdsType() {
		return 0;
	}

	@Override
	public Integer getN1wert() {
		return null;
	}

	@Override
	public Integer getNwert() {
		return null;
	}

	@Override
	public Integer getRollenAnpassung() {
		return null;
	}

	@Override
	public Float getV2() {
		return null;
	}

	@Override
	public String getReifentyp() {
		return "";
	}

	@Override
	public Integer getTcotyp() {
		return null;
	}

	@Override
	public Float getV3() {
		return null;
	}

	@Override
	public Integer getWegstrecke() {
		return new Integer(0);
	}

	/**
	 * The text getters turn a null value into an empty string and otherwise return its toString
	 * form. For the unset getters, which always return null, that yields an empty string.
	 */
	@Override
	public String getCardRenewalIndexStr()
	{
		String retValStr = "";
		Character retVal = getCardRenewalIndex();
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getCardReplacementIndexStr()
	{
		String retValStr = "";
		Character retVal = getCardReplacementIndex();
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getAuthorisedSpeedStr()
	{
		Integer retVal = getAuthorisedSpeed();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getCalibrationNumberStr()
	{
		Integer retVal = getCalibrationNumber();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getCalibrationPurposeStr()
	{
		Integer retVal = getCalibrationPurpose();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getCardIssuingMemberstateStr()
	{
		Integer retVal = getCardIssuingMemberstate();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getCardTypeStr()
	{
		Integer retVal = getCardType();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getKStr()
	{
		Integer retVal = getK();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getLStr()
	{
		Integer retVal = getL();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getNewOdometerStr()
	{
		Integer retVal = getNewOdometer();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getOldOdometerStr()
	{
		Integer retVal = getOldOdometer();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getSensorSerialNumberManufacturerCodeStr()
	{
		Integer retVal = getSensorSerialNumberManufacturerCode();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getSensorSerialNumberMonthStr()
	{
		Integer retVal = getSensorSerialNumberMonth();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getSensorSerialNumberTypeStr()
	{
		Integer retVal = getSensorSerialNumberType();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getVrnCodepageStr()
	{
		Integer retVal = getVrnCodepage();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getVuSerialNumberManufacturerCodeStr()
	{
		Integer retVal = getVuSerialNumberManufacturerCode();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getVuSerialNumberMonthStr()
	{
		Integer retVal = getVuSerialNumberMonth();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getVuSerialNumberTypeStr()
	{
		Integer retVal = getVuSerialNumberType();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getWStr()
	{
		Integer retVal = getW();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getNewTimeValueStr()
	{
		Long retVal = getNewTimeValue();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getNextCalibrationDateStr()
	{
		Long retVal = getNextCalibrationDate();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getOldTimeValueStr()
	{
		Long retVal = getOldTimeValue();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getSensorSerialNumberStr()
	{
		Long retVal = getSensorSerialNumber();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getVuSerialNumberStr()
	{
		Long retVal = getVuSerialNumber();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getWorkshopCardExpiryDateStr()
	{
		Long retVal = getWorkshopCardExpiryDate();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getDriverIdentificationStr()
	{
		String retVal = getDriverIdentification();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getTyreSizeStr()
	{
		String retVal = getTyreSize();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getVinStr()
	{
		String retVal = getVin();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getVrnStr()
	{
		String retVal = getVrn();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getVuPartNumberStr()
	{
		String retVal = getVuPartNumber();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getWorkshopAddressStr()
	{
		String retVal = getWorkshopAddress();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getWorkshopNameStr()
	{
		String retVal = getWorkshopName();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getDateStr()
	{
		String retVal = getDate();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getAwertStr()
	{
		Integer retVal = getAwert();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getClkgangStr()
	{
		Float retVal = getClkgang();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getKorrekturwertStr()
	{
		Float retVal = getKorrekturwert();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getKorrWertStr()
	{
		Float retVal = getKorrWert();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getVStr()
	{
		Float retVal = getV();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getKaltStr()
	{
		Integer retVal = getKalt();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getV1Str()
	{
		Float retVal = getV1();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getBremseStr()
	{
		Boolean retVal = getBremse();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getErzeugnisschluesselStr()
	{
		String retVal = getErzeugnisschluessel();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getSdsTypeStr()
	{
		// Boxing the primitive always gives a non-null Integer, so this returns "0", the value of
		// getSdsType.
		Integer retVal = new Integer( getSdsType());
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getN1wertStr()
	{
		Integer retVal = getN1wert();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getNwertStr()
	{
		Integer retVal = getNwert();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getRollenAnpassungStr()
	{
		Integer retVal = getRollenAnpassung();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getV2Str()
	{
		Float retVal = getV2();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getReifentypStr()
	{
		String retVal = getReifentyp();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal;
		}
		return retValStr;
	}

	@Override
	public String getTcotypStr()
	{
		Integer retVal = getTcotyp();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getV3Str()
	{
		Float retVal = getV3();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public String getWegstreckeStr()
	{
		Integer retVal = getWegstrecke();
		String retValStr = "";
		if( retVal != null)
		{
			retValStr = retVal.toString();
		}
		return retValStr;
	}

	@Override
	public Integer getVrnNation() {
		return new Integer( vrnNation);
	}
	
	@Override
	public String getVrnNationStr()
	{
		// No null check is needed because getVrnNation always boxes the primitive field.
		return getVrnNation().toString();
	}
	
	// Strips trailing whitespace and NUL padding
	protected String trimTrailing( String text)
	{
		// Scans back from the end while the last character is whitespace or NUL. Example: "AB
		// \0\0" stops at index 2 and gives "AB", and an empty string gives an empty string.
		int i = text.length();
	
		while (i > 0 && (Character.isWhitespace(text.charAt(i - 1)) || text.charAt(i - 1) == 0))
			i--;
		return text.substring(0, i);
	}

	public void setCalibrationPurpose(int calibrationPurpose)
	{
		this.calibrationPurpose = calibrationPurpose;
	}

	public int getWorkshopNameCodepage()
	{
		return workshopNameCodepage;
	}

	/**
	 * Changing the codepage does not re-decode workshopName; the two fields are independent once
	 * set.
	 */
	public void setWorkshopNameCodepage(int workshopNameCodepage)
	{
		this.workshopNameCodepage = workshopNameCodepage;
	}

	public void setWorkshopName(String workshopName)
	{
		this.workshopName = workshopName;
	}

	public int getWorkshopAddresCodepage()
	{
		return workshopAddresCodepage;
	}

	public void setWorkshopAddresCodepage(int workshopAddresCodepage)
	{
		this.workshopAddresCodepage = workshopAddresCodepage;
	}

	/**
	 * Returns the same field as getWorkshopAddress.
	 */
	public String getWorkshopAddres()
	{
		return workshopAddres;
	}

	public void setWorkshopAddres(String workshopAddres)
	{
		this.workshopAddres = workshopAddres;
	}

	public void setCardType(int cardType)
	{
		this.cardType = cardType;
	}

	public void setDriverIdentification(String driverIdentification)
	{
		this.driverIdentification = driverIdentification;
	}

	public void setCardReplacementIndex(char cardReplacementIndex)
	{
		this.cardReplacementIndex = cardReplacementIndex;
	}

	public void setCardRenewalIndex(char cardRenewalIndex)
	{
		this.cardRenewalIndex = cardRenewalIndex;
	}

	public void setCardIssuingMemberstate(int cardIssuingMemberstate)
	{
		this.cardIssuingMemberstate = cardIssuingMemberstate;
	}

	/**
	 * Stores the argument unchanged, whereas parse stores the raw value times 1000. The value
	 * passed here is exactly what getWorkshopCardExpiryDate returns.
	 */
	public void setWorkshopCardExpiryDate(long workshopCardExpiryDate)
	{
		this.workshopCardExpiryDate = workshopCardExpiryDate;
	}

	/**
	 * Sets the field that getVin returns.
	 */
	public void setVin(String vin)
	{
		this.vin = vin;
	}

	public void setVrnNation(int vrnNation)
	{
		this.vrnNation = vrnNation;
	}

	/**
	 * Takes a byte to match the signed field, so getVrnCodepage returns negative numbers for
	 * arguments below zero.
	 */
	public void setVrnCodepage(byte vrnCodepage)
	{
		this.vrnCodepage = vrnCodepage;
	}

	public void setVrn(String vrn)
	{
		this.vrn = vrn;
	}

	public void setWFactor(int wFactor)
	{
		this.wFactor = wFactor;
	}

	public void setKFactor(int kFactor)
	{
		this.kFactor = kFactor;
	}

	public void setTyreCircumference(int tyreCircumference)
	{
		this.tyreCircumference = tyreCircumference;
	}

	public void setTyreSize(String tyreSize)
	{
		this.tyreSize = tyreSize;
	}

	public void setAuthorisedSpeed(int authorisedSpeed)
	{
		this.authorisedSpeed = authorisedSpeed;
	}

	public void setOldOdometer(int oldOdometer)
	{
		this.oldOdometer = oldOdometer;
	}

	public void setNewOdometer(int newOdometer)
	{
		this.newOdometer = newOdometer;
	}

	/**
	 * Like the other time setters, this stores its argument without the factor of 1000 that parse
	 * applies.
	 */
	public void setOldTimeValue(long oldTimeValue)
	{
		this.oldTimeValue = oldTimeValue;
	}

	public void setNewTimeValue(long newTimeValue)
	{
		this.newTimeValue = newTimeValue;
	}

	public void setNextCalibrationDate(long nextCalibrationDate)
	{
		this.nextCalibrationDate = nextCalibrationDate;
	}

}
