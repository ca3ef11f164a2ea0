/*
 * Decodes one fixed-length calibration record of 105 bytes out of a byte buffer and serves its
 * values through the VehicleDataFields getters. parseData runs a small state machine. Each state
 * reads one field at the current offset and names the next state. The loop then advances the
 * offset by that state's entry in FIELD_LENGTHS, so field order and widths live in the state
 * constants and that table together. The decoded values sit in package-private instance fields:
 * the getters box them, the Str getters turn them into text, and the setters overwrite them
 * directly without parsing. Interface members that this record has no bytes for return fixed zero,
 * empty or false values, and getDate derives a seconds value two years before the next calibration
 * date.
 */
package calibration6;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;
import vehicle.data.VehicleDataFields;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * An instance is filled either by a parseData call or by the setters. Until then the getters
 * report the field initialisers, such as 255 for the calibration purpose, 0 for the numbers and
 * empty strings for the text fields.
 */
public class CalibrationRecord implements VehicleDataFields {
	private static final String CLASS_NAME = CalibrationRecord.class.getName();
	/**
	 * Per-instance logger under the class name. Every method here brackets its work with entering
	 * and exiting calls, which java.util.logging records at FINER level, so they only show when
	 * the logger is set that low.
	 */
	private Logger LOGGER = Logger.getLogger(CalibrationRecord.CLASS_NAME);
	/**
	 * Total bytes one record spans. It equals the sum of the 23 entries in FIELD_LENGTHS
	 * (1+17+1+14+2+2+2+15+1+3+3+4+4+4+16+4+2+1+1+4+2+1+1 = 105). A change to any field width must
	 * change this number too, or the length check in parseData will no longer match what the loop
	 * reads.
	 */
	private static final int RECORD_SIZE = 105;
	/**
	 * Parse states are numbered 0 to 22 in the order the fields appear in the record. Each value
	 * doubles as the index into FIELD_LENGTHS, so inserting a state shifts every later index, and
	 * the table must gain an entry at the same position.
	 */
	private static final int STATE_CALIBRATION_PURPOSE = 0;
	private static final int STATE_VIN = STATE_CALIBRATION_PURPOSE+1;
	private static final int STATE_VRN_NATION = STATE_VIN + 1;
	private static final int STATE_VRN_CODEPAGE = STATE_VRN_NATION + 1;
	private static final int STATE_W_CONSTANT = STATE_VRN_CODEPAGE + 1;
	private static final int STATE_K_CONSTANT = STATE_W_CONSTANT + 1;
	private static final int STATE_L_CONSTANT = STATE_K_CONSTANT + 1;
	private static final int STATE_TYRE_SIZE = STATE_L_CONSTANT + 1;
	private static final int STATE_AUTHORISED_SPEED = STATE_TYRE_SIZE + 1;
	private static final int STATE_OLD_ODOMETER = STATE_AUTHORISED_SPEED + 1;
	private static final int STATE_NEW_ODOMETER = STATE_OLD_ODOMETER + 1;
	private static final int STATE_OLD_TIME_VALUE = STATE_NEW_ODOMETER + 1;
	private static final int STATE_NEW_TIME_VALUE = STATE_OLD_TIME_VALUE + 1;
	private static final int STATE_NEXT_CALIBRATION_DATE = STATE_NEW_TIME_VALUE + 1;
	private static final int STATE_VU_PART_NUMBER = STATE_NEXT_CALIBRATION_DATE + 1;
	private static final int STATE_VU_SERIAL_NUMBER = STATE_VU_PART_NUMBER + 1;
	private static final int STATE_VU_SERIAL_NUMBER_MONTH = STATE_VU_SERIAL_NUMBER + 1;
	private static final int STATE_VU_SERIAL_NUMBER_TYPE = STATE_VU_SERIAL_NUMBER_MONTH + 1;
	private static final int STATE_VU_SERIAL_NUMBER_MANUFACTURER_CODE = STATE_VU_SERIAL_NUMBER_TYPE + 1;
	private static final int STATE_SENSOR_SERIAL_NUMBER = STATE_VU_SERIAL_NUMBER_MANUFACTURER_CODE + 1;
	private static final int STATE_SENSOR_SERIAL_NUMBER_MONTH =  STATE_SENSOR_SERIAL_NUMBER + 1;
	private static final int STATE_SENSOR_SERIAL_NUMBER_TYPE = STATE_SENSOR_SERIAL_NUMBER_MONTH + 1;
	private static final int STATE_SENSOR_SERIAL_NUMBER_MANUFACTURER_CODE =  STATE_SENSOR_SERIAL_NUMBER_TYPE + 1;
	/**
	 * Sentinel that stops the parse loop; 0xFF is 255, outside the 0 to 22 range of field states,
	 * so it never collides with a table index.
	 */
	private static final int STATE_END = 0xFF;
	/**
	 * Starts at the end sentinel 255 rather than 0, so a record that was never parsed or set
	 * reports 255 as its purpose.
	 */
	int calibrationPurpose = STATE_END; 
	String vin3 = "";
	int vrnNation=0;
	byte vrnCodepage=0;
	/**
	 * Decoded with the code page byte held in vrnCodepage; both come from the same 14-byte field
	 * in one parse state.
	 */
	String vrn = "";
	int  wConstant=0;
	int  kConstant=0;
	/**
	 * After parsing, this holds the raw two-byte value divided by 8; see the L state in parseData.
	 */
	int  lConstant=0;
	String tyreSize = "";
	int  authorisedSpeed=0;
	int  oldOdometer=0;
	int  newOdometer=0;
	/**
	 * The three time fields hold the raw four-byte counts multiplied by 1000, the unit that
	 * getDate hands to java.util.Date as milliseconds.
	 */
	long  oldTimeValue=0;
	long  newTimeValue=0;
	long  nextCalibrationDate =0;
	String  vuPartNumber = "";
	long  vuSerialNumber=0;
	/**
	 * Month fields are four decimal digits packed as nibbles in two bytes; see the month states in
	 * parseData for how they are decoded.
	 */
	int  vuSerialNumberMonth=0;
	int  vuSerialNumberType=0;
	int  vuSerialNumberManufacturerCode=0;
	long  sensorSerialNumber=0;
	int  sensorSerialNumberMonth=0;
	int  sensorSerialNumberType=0;
	int  sensorSerialNumberManufacturerCode=0;
	/**
	 * Not part of the 105 record bytes. parseData never writes it, so it stays 0 unless
	 * setCalibrationNumber is called.
	 */
	int calibrationNumber=0;
	// byte length of each field, indexed by parse state
	int[] FIELD_LENGTHS = new int[] {
		1,17,1,14,2,2,2,15,1,3,3,4,4,4,16,4,2,1,1,4,2,1,1	
	};

	public CalibrationRecord() {
		LOGGER.entering(CLASS_NAME,"CalibrationRecord");
		LOGGER.exiting(CLASS_NAME,"CalibrationRecord");
	}

	/**
	 * Reads the 105 bytes that begin at data[start] into this object's fields, overwriting earlier
	 * values, then logs them. The length check compares against end, not data.length, so the
	 * caller must pass an end no larger than the array length. Bytes from start+105 up to end are
	 * ignored, so a longer range is accepted.
	 */
	public void parseData(byte[] data, int start, int end) throws TachoParseException {
		LOGGER.entering(CLASS_NAME,"parseData");
		// Parsing begins with the purpose byte at offset 0 of the record.
		int state = STATE_CALIBRATION_PURPOSE;
		// oldstate remembers the state that just ran, because the switch changes state before the
		// offset is advanced. Stepping by FIELD_LENGTHS[state] instead would use the next field's
		// width and misplace every later read.
		int oldstate = state;
		int position=start;
		// With start = 10 the record covers indices 10 to 114, so end must be at least 115. An end
		// of 114 throws TO_LESS_DATA before any field is touched.
		if (((start + RECORD_SIZE)> end)) { // buffer must be at least as big as the record size of the needed data
			throw new TachoParseException( "TO_LESS_DATA" ); 
		} 
		// Runs 23 passes, one per field, since each state names exactly one successor and the last
		// one sets STATE_END.
		while (state != STATE_END) {
			oldstate = state;
			switch (state) {
			case STATE_CALIBRATION_PURPOSE:
				calibrationPurpose=ByteUtils.unsignedByte(data[position]);
				state=STATE_VIN;
				break;
			case STATE_VIN:
				// Offsets 1 to 17. The literal 17 here must stay equal to
				// FIELD_LENGTHS[STATE_VIN], since the loop advances by the table value and not by
				// what was read.
				vin3=ByteUtils.readString(data,position,17);
				state=STATE_VRN_NATION;
				break;
			case STATE_VRN_NATION:
				vrnNation=ByteUtils.unsignedByte(data[position]);
				state=STATE_VRN_CODEPAGE;
				break;
			case STATE_VRN_CODEPAGE:
				// Offset 19 is the first byte of the 14-byte field. It is kept as the code page
				// and passed to the decoder for the remaining 13 bytes (14 minus 1) at offsets 20
				// to 32. The whole 14 bytes are then skipped in one step.
				vrnCodepage=data[position];
				vrn=CodePageStrings.decodeStringRange(data,position+1,(FIELD_LENGTHS[state]-1),vrnCodepage);
				state=STATE_W_CONSTANT;
				break;
			case STATE_W_CONSTANT:
				// Offsets 33 and 34 hold W. K follows at 35 and L at 37, each read as two bytes.
				wConstant=ByteUtils.readInt(data,position,2);
				state=STATE_K_CONSTANT;
				break;
			case STATE_K_CONSTANT:
				kConstant=ByteUtils.readInt(data, position, 2);
				state=STATE_L_CONSTANT;
				break;
			case STATE_L_CONSTANT:
				// Integer division drops the remainder, so a raw value of 2005 is stored as 250.
				// setL stores its argument without this division.
				lConstant=ByteUtils.readInt(data,position,2)/8;
				state=STATE_TYRE_SIZE;
				break;
			case STATE_TYRE_SIZE:
				// Offsets 39 to 53, the 15 bytes given by the table; the length comes from
				// FIELD_LENGTHS so the read and the step agree.
				tyreSize=ByteUtils.readString(data, position,FIELD_LENGTHS[state]);
				state=STATE_AUTHORISED_SPEED;
				break;
			case STATE_AUTHORISED_SPEED:
				authorisedSpeed=ByteUtils.unsignedByte(data[position]);
				state=STATE_OLD_ODOMETER;
				break;
			case STATE_OLD_ODOMETER:
				// Three-byte values at offsets 55 and 58, held in int fields.
				oldOdometer=ByteUtils.readInt(data,position,3);
				state=STATE_NEW_ODOMETER;
				break;
			case STATE_NEW_ODOMETER:
				newOdometer=ByteUtils.readInt(data, position, 3);
				state=STATE_OLD_TIME_VALUE;
				break;
			case STATE_OLD_TIME_VALUE:
				// Offsets 61, 65 and 69 each hold four bytes that are read and multiplied by 1000,
				// so a raw value of 1 is stored as 1000.
				oldTimeValue=ByteUtils.readLong(data,position,4)*1000;
				state=STATE_NEW_TIME_VALUE;
				break;
			case STATE_NEW_TIME_VALUE:
				newTimeValue=ByteUtils.readLong(data, position, 4)*1000;
				state=STATE_NEXT_CALIBRATION_DATE;
				break;
			case STATE_NEXT_CALIBRATION_DATE:
				nextCalibrationDate=ByteUtils.readLong(data,position,4)*1000;
				state=STATE_VU_PART_NUMBER;
				break;
			case STATE_VU_PART_NUMBER:
				// Offsets 73 to 88, 16 bytes of text.
				vuPartNumber=ByteUtils.readString(data,position,FIELD_LENGTHS[state]);
				state=STATE_VU_SERIAL_NUMBER;
				break;
			case STATE_VU_SERIAL_NUMBER:
				// Offsets 89 to 92 are read as a four-byte value; the sensor serial at offsets 97
				// to 100 is read the same way.
				vuSerialNumber=ByteUtils.readLong(data,position,4);
				state=STATE_VU_SERIAL_NUMBER_MONTH;
				break;
			case STATE_VU_SERIAL_NUMBER_MONTH:
				// Each of the four nibbles of offsets 93 and 94 becomes one decimal digit, high
				// nibble first. Bytes 0x12 0x34 give 1*1000+2*100+3*10+4 = 1234. The masks are
				// applied before the shift, so the sign of a negative byte cannot leak into a
				// digit. A nibble above 9 still counts at its full value, so 0xFF 0xFF yields
				// 15000+1500+150+15 = 16665.
				vuSerialNumberMonth=((data[position]&0xF0)>>4)*1000+(data[position]&0xF)*100 + ((data[position+1]&0xF0)>>4)*10+(data[position+1]&0xF);
				state=STATE_VU_SERIAL_NUMBER_TYPE;
				break;
			case STATE_VU_SERIAL_NUMBER_TYPE:
				vuSerialNumberType=ByteUtils.unsignedByte(data[position]);
				state=STATE_VU_SERIAL_NUMBER_MANUFACTURER_CODE;
				break;
			case STATE_VU_SERIAL_NUMBER_MANUFACTURER_CODE:
				vuSerialNumberManufacturerCode=ByteUtils.unsignedByte(data[position]);
				state=STATE_SENSOR_SERIAL_NUMBER;
				break;
			case STATE_SENSOR_SERIAL_NUMBER:
				sensorSerialNumber=ByteUtils.readLong(data,position,4);
				state=STATE_SENSOR_SERIAL_NUMBER_MONTH;
				break;
			case STATE_SENSOR_SERIAL_NUMBER_MONTH:
				// Same nibble decoding for the sensor month at offsets 101 and 102.
				sensorSerialNumberMonth=((data[position]&0xF0)>>4)*1000+(data[position]&0xF)*100 + ((data[position+1]&0xF0)>>4)*10+(data[position+1]&0xF);
				state=STATE_SENSOR_SERIAL_NUMBER_TYPE;
				break;
			case STATE_SENSOR_SERIAL_NUMBER_TYPE:
				sensorSerialNumberType=ByteUtils.unsignedByte(data[position]);
				state=STATE_SENSOR_SERIAL_NUMBER_MANUFACTURER_CODE;
				break;
			case STATE_SENSOR_SERIAL_NUMBER_MANUFACTURER_CODE:
				sensorSerialNumberManufacturerCode=ByteUtils.unsignedByte(data[position]);
				// Offset 104 is the last byte of the record. Setting STATE_END ends the loop after
				// this pass's offset step.
				state=STATE_END;
				break;
			case STATE_END:
				break;
			// A state constant that a transition points to but that has no case ends up here and
			// aborts the parse with INTERNAL_PARSING_ERROR. The fields read before that point are
			// already overwritten.
			default:
				throw new TachoParseException("INTERNAL_PARSING_ERROR");
			}
			// Advances by the width of the field just read, so after the final pass position
			// equals start + 105.
			position+=FIELD_LENGTHS[oldstate];
		}
		// Logs the decoded fields only after every state has run, so a thrown exception skips the
		// dump.
		printCalibrationRecord();
		LOGGER.exiting(CLASS_NAME,"parseData");
	}

	/**
	 * Dumps every field at FINEST, calibrationNumber included. Label and value are joined with no
	 * separator, so a purpose of 1 prints as calibrationPurpose1. The strings are built on each
	 * call even when FINEST is disabled.
	 */
	private void printCalibrationRecord() {
		LOGGER.entering(CLASS_NAME,"printoutCalibrationRecord");
		LOGGER.finest("\n**************** Calibration record ****************\n");
		LOGGER.finest("calibrationPurpose"+calibrationPurpose);
		LOGGER.finest("vin"+vin3);
		LOGGER.finest("vrnNation"+vrnNation);
		LOGGER.finest("vrnCodepage"+vrnCodepage);
		LOGGER.finest("vrn"+vrn);
		LOGGER.finest("w"+wConstant);
		LOGGER.finest("k"+kConstant);
		LOGGER.finest("l"+lConstant);
		LOGGER.finest("tyreSize"+tyreSize);
		LOGGER.finest("authorisedSpeed"+authorisedSpeed);
		LOGGER.finest("oldOdometer"+oldOdometer);
		LOGGER.finest("newOdometer"+newOdometer);
		LOGGER.finest("oldTimeValue"+oldTimeValue);
		LOGGER.finest("newTimeValue"+newTimeValue);
		LOGGER.finest("nextCalibrationDate"+nextCalibrationDate);
		LOGGER.finest("vuPartNumber"+vuPartNumber);
		LOGGER.finest("vuSerialNumber"+vuSerialNumber);
		LOGGER.finest("vuSerialNumberMonth"+vuSerialNumberMonth);
		LOGGER.finest("vuSerialNumberType"+vuSerialNumberType);
		LOGGER.finest("vuSerialNumberManufacturerCode"+vuSerialNumberManufacturerCode);
		LOGGER.finest("sensorSerialNumber"+sensorSerialNumber);
		LOGGER.finest("sensorSerialNumberMonth"+sensorSerialNumberMonth);
		LOGGER.finest("sensorSerialNumberType"+sensorSerialNumberType);
		LOGGER.finest("sensorSerialNumberManufacturerCode"+sensorSerialNumberManufacturerCode);
		LOGGER.finest("calibrationNumber"+calibrationNumber);
		LOGGER.exiting(CLASS_NAME,"printoutCalibrationRecord");
	}

	/**
	 * Returns an empty string whatever was parsed; like the other getters for values this record
	 * does not carry, it has no backing field.
	 */
	@Override
	public String getAppNo() {
		LOGGER.entering(CLASS_NAME,"getAppNo");
		LOGGER.exiting(CLASS_NAME,"getAppNo");
		return "";
	}

	@Override
	public Integer getCalibrationPurpose() {
		LOGGER.entering(CLASS_NAME,"getCalibrationPurpose");
		LOGGER.exiting(CLASS_NAME,"getCalibrationPurpose");
		// Numeric getters box a fresh wrapper from their field, so they never return null. Before
		// parsing they report the field's initialiser.
		return new Integer(calibrationPurpose);
	}

	@Override
	public String getVin() {
		LOGGER.entering(CLASS_NAME,"getVin");
		LOGGER.exiting(CLASS_NAME,"getVin",vin3);
		return vin3;
	}

	@Override
	public Integer getVrnCodepage() {
		LOGGER.entering(CLASS_NAME,"getVrnCodepage");
		LOGGER.exiting(CLASS_NAME,"getVrnCodepage");
		// new Integer(byte) widens with sign, so a stored byte 0xFF comes back as -1, not 255, and
		// its Str form is "-1".
		return new Integer(vrnCodepage);
	}

	@Override
	public Integer getVrnNation() {
		LOGGER.entering(CLASS_NAME,"getVrnNation");
		LOGGER.exiting(CLASS_NAME,"getVrnNation");
		return new Integer(vrnNation);
	}

	@Override
	public String getVrnNationStr() {
		LOGGER.entering(CLASS_NAME,"getVrnNationStr");
		LOGGER.exiting(CLASS_NAME,"getVrnNationStr");
		// Decimal text of the nation number; 5 becomes "5", and no lookup of a nation name is
		// done.
		return getVrnNation().toString();
	}

	@Override
	public String getVrn() {
		LOGGER.entering(CLASS_NAME,"getVrn");
		LOGGER.exiting(CLASS_NAME,"getVrn");
		return vrn;
	}

	@Override
	public Integer getW() {
		LOGGER.entering(CLASS_NAME,"getW");
		LOGGER.exiting(CLASS_NAME,"getW");
		return new Integer(wConstant);
	}

	@Override
	public Integer getK() {
		LOGGER.entering(CLASS_NAME,"getK");
		LOGGER.exiting(CLASS_NAME,"getK");
		return new Integer(kConstant);
	}

	@Override
	public Integer getL() {
		LOGGER.entering(CLASS_NAME,"getL");
		LOGGER.exiting(CLASS_NAME,"getL");
		return new Integer(lConstant);
	}

	@Override
	public String getTyreSize() {
		LOGGER.entering(CLASS_NAME,"getTyreSize");
		LOGGER.exiting(CLASS_NAME,"getTyreSize");
		return tyreSize;
	}

	@Override
	public Integer getAuthorisedSpeed() {
		LOGGER.entering(CLASS_NAME,"getAuthorisedSpeed");
		LOGGER.exiting(CLASS_NAME,"getAuthorisedSpeed");
		return new Integer(authorisedSpeed);
	}

	@Override
	public Integer getOldOdometer() {
		LOGGER.entering(CLASS_NAME,"getOldOdometer");
		LOGGER.exiting(CLASS_NAME,"getOldOdometer");
		return new Integer(oldOdometer);
	}

	@Override
	public Integer getNewOdometer() {
		LOGGER.entering(CLASS_NAME,"getNewOdometer");
		LOGGER.exiting(CLASS_NAME,"getNewOdometer");
		return new Integer(newOdometer);
	}

	@Override
	public Long getOldTimeValue() {
		LOGGER.entering(CLASS_NAME,"getOldTimeValue");
		LOGGER.exiting(CLASS_NAME,"getOldTimeValue");
		return new Long(oldTimeValue);
	}

	@Override
	public Long getNewTimeValue() {
		LOGGER.entering(CLASS_NAME,"getNewTimeValue");
		LOGGER.exiting(CLASS_NAME,"getNewTimeValue");
		return new Long(newTimeValue);
	}

	@Override
	public Long getNextCalibrationDate() {
		LOGGER.entering(CLASS_NAME,"getNextCalibrationDate");
		LOGGER.exiting(CLASS_NAME,"getNextCalibrationDate");
		return new Long(nextCalibrationDate);
	}

	@Override
	public String getVuPartNumber() {
		LOGGER.entering(CLASS_NAME,"getVuPartNumber");
		LOGGER.exiting(CLASS_NAME,"getVuPartNumber");
		return vuPartNumber;
	}

	@Override
	public Long getVuSerialNumber() {
		LOGGER.entering(CLASS_NAME,"getVuSerialNumber");
		LOGGER.exiting(CLASS_NAME,"getVuSerialNumber");
		return new Long(vuSerialNumber);
	}

	@Override
	public Integer getVuSerialNumberMonth() {
		LOGGER.entering(CLASS_NAME,"getVuSerialNumberMonth");
		LOGGER.exiting(CLASS_NAME,"getVuSerialNumberMonth");
		return new Integer(vuSerialNumberMonth);
	}

	@Override
	public Integer getVuSerialNumberType() {
		LOGGER.entering(CLASS_NAME,"getVuSerialNumberType");
		LOGGER.exiting(CLASS_NAME,"getVuSerialNumberType");
		return new Integer(vuSerialNumberType);
	}

	@Override
	public Integer getVuSerialNumberManufacturerCode() {
		LOGGER.entering(CLASS_NAME,"getVuSerialNumberManufacturerCode");
		LOGGER.exiting(CLASS_NAME,"getVuSerialNumberManufacturerCode");
		return new Integer(vuSerialNumberManufacturerCode);
	}

	@Override
	public Long getSensorSerialNumber() {
		LOGGER.entering(CLASS_NAME,"getSensorSerialNumber");
		LOGGER.exiting(CLASS_NAME,"getSensorSerialNumber");
		return new Long(sensorSerialNumber);
	}

	@Override
	public Integer getSensorSerialNumberMonth() {
		LOGGER.entering(CLASS_NAME,"getSensorSerialNumberMonth");
		LOGGER.exiting(CLASS_NAME,"getSensorSerialNumberMonth");
		return new Integer(sensorSerialNumberMonth);
	}

	@Override
	public Integer getSensorSerialNumberType() {
		LOGGER.entering(CLASS_NAME,"getSensorSerialNumberType");
		LOGGER.exiting(CLASS_NAME,"getSensorSerialNumberType");
		return new Integer(sensorSerialNumberType);
	}

	@Override
	public Integer getSensorSerialNumberManufacturerCode() {
		LOGGER.entering(CLASS_NAME,"getSensorSerialNumberManufacturerCode");
		LOGGER.exiting(CLASS_NAME,"getSensorSerialNumberManufacturerCode");
		return new Integer(sensorSerialNumberManufacturerCode);
	}

	/**
	 * calibrationNumber has no source in the record bytes, so this setter is its only way in.
	 */
	public void setCalibrationNumber(int calibrationnumber) {
		LOGGER.entering(CLASS_NAME,"setCalibrationNumber");
		LOGGER.exiting(CLASS_NAME,"setCalibrationNumber");
		calibrationNumber = calibrationnumber;
	}
	
	@Override
	public Integer getCalibrationNumber() {
		LOGGER.entering(CLASS_NAME,"getCalibrationNumber");
		LOGGER.exiting(CLASS_NAME,"getCalibrationNumber");
		return new Integer(calibrationNumber);
	}

	/**
	 * Setters store their argument unchanged and touch no other field, so a record can be built
	 * field by field without parseData. Values given here are not rescaled the way parseData
	 * rescales L and the time fields.
	 */
	public void setCalibrationPurpose(int calibrationPurpose) {
		LOGGER.entering(CLASS_NAME,"setCalibrationPurpose");
		LOGGER.exiting(CLASS_NAME,"setCalibrationPurpose");
		this.calibrationPurpose=calibrationPurpose;
	}

	/**
	 * Accepts null. getVin would then return null and getVinStr an empty string.
	 */
	public void setVin(String vin) {
		LOGGER.entering(CLASS_NAME,"setVin");
		LOGGER.exiting(CLASS_NAME,"setVin");
		vin3=vin;
	}

	public void setVrnNation(int vrnNation) {
		LOGGER.entering(CLASS_NAME,"setVrnNation");
		LOGGER.exiting(CLASS_NAME,"setVrnNation");
		this.vrnNation = vrnNation;
	}

	public void setVrnCodepage(byte vrnCodepage) {
		LOGGER.entering(CLASS_NAME,"setVrnCodepage");
		LOGGER.exiting(CLASS_NAME,"setVrnCodepage");
		this.vrnCodepage = vrnCodepage;
	}

	public void setVrn(String vrn) {
		LOGGER.entering(CLASS_NAME,"setVrn");
		LOGGER.exiting(CLASS_NAME,"setVrn");
		this.vrn = vrn;
	}

	public void setW(int wConstant) {
		LOGGER.entering(CLASS_NAME,"setW");
		LOGGER.exiting(CLASS_NAME,"setW");
		this.wConstant = wConstant;
	}

	public void setK(int kConstant) {
		LOGGER.entering(CLASS_NAME,"setK");
		LOGGER.exiting(CLASS_NAME,"setK");
		this.kConstant = kConstant;
	}

	public void setL(int lConstant) {
		LOGGER.entering(CLASS_NAME,"setL");
		LOGGER.exiting(CLASS_NAME,"setL");
		this.lConstant = lConstant;
	}

	public void setTyreSize(String tyreSize) {
		LOGGER.entering(CLASS_NAME,"setTyreSize");
		LOGGER.exiting(CLASS_NAME,"setTyreSize");
		this.tyreSize = tyreSize;
	}

	public void setAuthorisedSpeed(int authorisedSpeed) {
		LOGGER.entering(CLASS_NAME,"setAuthorisedSpeed");
		LOGGER.exiting(CLASS_NAME,"setAuthorisedSpeed");
		this.authorisedSpeed = authorisedSpeed;
	}

	public void setOldOdometer(int oldOdometer) {
		LOGGER.entering(CLASS_NAME,"setOldOdometer");
		LOGGER.exiting(CLASS_NAME,"setOldOdometer");
		this.oldOdometer = oldOdometer;
	}

	public void setNewOdometer(int newOdometer) {
		LOGGER.entering(CLASS_NAME,"setNewOdometer");
		LOGGER.exiting(CLASS_NAME,"setNewOdometer");
		this.newOdometer = newOdometer;
	}

	public void setOldTimeValue(long oldTimeValue) {
		LOGGER.entering(CLASS_NAME,"setOldTimeValue");
		LOGGER.exiting(CLASS_NAME,"setOldTimeValue");
		this.oldTimeValue = oldTimeValue;
	}

	public void setNewTimeValue(long newTimeValue) {
		LOGGER.entering(CLASS_NAME,"setNewTimeValue");
		LOGGER.exiting(CLASS_NAME,"setNewTimeValue");
		this.newTimeValue = newTimeValue;
	}

	public void setNextCalibrationDate(long nextCalibrationDate) {
		LOGGER.entering(CLASS_NAME,"setNextCalibrationDate");
		LOGGER.exiting(CLASS_NAME,"setNextCalibrationDate");
		this.nextCalibrationDate = nextCalibrationDate;
	}

	public void setVuPartNumber(String vuPartNumber) {
		LOGGER.entering(CLASS_NAME,"setVuPartNumber");
		LOGGER.exiting(CLASS_NAME,"setVuPartNumber");
		this.vuPartNumber = vuPartNumber;
	}

	public void setVuSerialNumber(long vuSerialNumber) {
		LOGGER.entering(CLASS_NAME,"setVuSerialNumber");
		LOGGER.exiting(CLASS_NAME,"setVuSerialNumber");
		this.vuSerialNumber = vuSerialNumber;
	}

	public void setVuSerialNumberMonth(int vuSerialNumberMonth) {
		LOGGER.entering(CLASS_NAME,"setVuSerialNumberMonth");
		LOGGER.exiting(CLASS_NAME,"setVuSerialNumberMonth");
		this.vuSerialNumberMonth = vuSerialNumberMonth;
	}

	public void setVuSerialNumberType(int vuSerialNumberType) {
		LOGGER.entering(CLASS_NAME,"setVuSerialNumberType");
		LOGGER.exiting(CLASS_NAME,"setVuSerialNumberType");
		this.vuSerialNumberType = vuSerialNumberType;
	}

	public void setVuSerialNumberManufacturerCode(int vuSerialNumberManufacturerCode) {
		LOGGER.entering(CLASS_NAME,"setVuSerialNumberManufacturerCode");
		LOGGER.exiting(CLASS_NAME,"setVuSerialNumberManufacturerCode");
		this.vuSerialNumberManufacturerCode = vuSerialNumberManufacturerCode;
	}

	public void setSensorSerialNumber(long sensorSerialNumber) {
		LOGGER.entering(CLASS_NAME,"setSensorSerialNumber");
		LOGGER.exiting(CLASS_NAME,"setSensorSerialNumber");
		this.sensorSerialNumber = sensorSerialNumber;
	}

	public void setSensorSerialNumberMonth(int sensorSerialNumberMonth) {
		LOGGER.entering(CLASS_NAME,"setSensorSerialNumberMonth");
		LOGGER.exiting(CLASS_NAME,"setSensorSerialNumberMonth");
		this.sensorSerialNumberMonth = sensorSerialNumberMonth;
	}

	public void setSensorSerialNumberType(int sensorSerialNumberType) {
		LOGGER.entering(CLASS_NAME,"setSensorSerialNumberType");
		LOGGER.exiting(CLASS_NAME,"setSensorSerialNumberType");
		this.sensorSerialNumberType = sensorSerialNumberType;
	}

	public void setSensorSerialNumberManufacturerCode(int sensorSerialNumberManufacturerCode) {
		LOGGER.entering(CLASS_NAME,"setSensorSerialNumberManufacturerCode");
		LOGGER.exiting(CLASS_NAME,"setSensorSerialNumberManufacturerCode");
		this.sensorSerialNumberManufacturerCode = sensorSerialNumberManufacturerCode;
	}

	/**
	 * Both card index getters return the character '0' whatever was parsed, which their Str
	 * variants render as "0".
	 */
	@Override
	public Character getCardRenewalIndex() {
		LOGGER.entering(CLASS_NAME,"getCardRenewalIndex");
		LOGGER.exiting(CLASS_NAME,"getCardRenewalIndex");
		return new Character('0');
	}
	
	@Override
	public Character getCardReplacementIndex() {
		LOGGER.entering(CLASS_NAME,"getCardReplacementIndex");
		LOGGER.exiting(CLASS_NAME,"getCardReplacementIndex");
		return new Character('0');
	}
	
	/**
	 * getCardIssuingMemberstate through getWorkshopName return fixed zeros or empty strings; no
	 * field of this class feeds them.
	 */
	@Override
	public Integer getCardIssuingMemberstate()	{
		LOGGER.entering(CLASS_NAME,"getCardIssuingMemberstate");
		LOGGER.exiting(CLASS_NAME,"getCardIssuingMemberstate");
		return new Integer(0);
	}
	
	@Override
	public Integer getCardType()	{
		LOGGER.entering(CLASS_NAME,"getCardType");
		LOGGER.exiting(CLASS_NAME,"getCardType");
		return new Integer(0);
	}
	
	@Override
	public Long getWorkshopCardExpiryDate()	{
		LOGGER.entering(CLASS_NAME,"getWorkshopCardExpiryDate");
		LOGGER.exiting(CLASS_NAME,"getWorkshopCardExpiryDate");
		return new Long(0);
	}
	
	@Override
	public String getDriverIdentification()	{
		LOGGER.entering(CLASS_NAME,"getDriverIdentification");
		LOGGER.exiting(CLASS_NAME,"getDriverIdentification");
		return "";
	}
	
	@Override
	public String getWorkshopAddress()	{
		LOGGER.entering(CLASS_NAME,"getWorkshopAddress");
		LOGGER.exiting(CLASS_NAME,"getWorkshopAddress");
		return "";
	}
	
	@Override
	public String getWorkshopName()	{
		LOGGER.entering(CLASS_NAME,"getWorkshopName");
		LOGGER.exiting(CLASS_NAME,"getWorkshopName");
		return "";
	}
	
	@Override
	public Integer getTcotyp() {
		LOGGER.entering(CLASS_NAME,"getTcotyp");
		LOGGER.exiting(CLASS_NAME,"getTcotyp");
		return new Integer(0);
	}
	
	/**
	 * getV, getV1, getV2 and getV3 all return a Float of 0, which their Str getters render as
	 * "0.0".
	 */
	@Override
	public Float getV()	{
		LOGGER.entering(CLASS_NAME,"getV");
		LOGGER.exiting(CLASS_NAME,"getV");
		return new Float(0);
	}
	
	@Override
	public Float getV1() {
		LOGGER.entering(CLASS_NAME,"getV1");
		LOGGER.exiting(CLASS_NAME,"getV1");
		return new Float(0);
	}
	
	@Override
	public Float getV2() {
		LOGGER.entering(CLASS_NAME,"getV2");
		LOGGER.exiting(CLASS_NAME,"getV2");
		return new Float(0);
	}
	
	@Override
	public Float getV3() {
		LOGGER.entering(CLASS_NAME,"getV3");
		LOGGER.exiting(CLASS_NAME,"getV3");
		return new Float(0);
	}
	
	/**
	 * Returns the same value as getNewOdometer, so it follows the new odometer read at offsets 58
	 * to 60 or set with setNewOdometer.
	 */
	@Override
	public Integer getWegstrecke() {
		LOGGER.entering(CLASS_NAME,"getWegstrecke");
		LOGGER.exiting(CLASS_NAME,"getWegstrecke");
		return getNewOdometer();	
	}

	@Override
	public Float getKorrekturwert() {
		LOGGER.entering(CLASS_NAME,"getKorrekturwert");
		LOGGER.exiting(CLASS_NAME,"getKorrekturwert");
		return new Float(0);
	}
	
	/**
	 * Returns false, so getBremseStr yields "false".
	 */
	@Override
	public Boolean getBremse() {
		LOGGER.entering(CLASS_NAME,"getBremse");
		LOGGER.exiting(CLASS_NAME,"getBremse");
		return new Boolean(false);
	}
	
	@Override
	public String getReifentyp() {
		LOGGER.entering(CLASS_NAME,"getReifentyp");
		LOGGER.exiting(CLASS_NAME,"getReifentyp");
		return "";
	}
	
	@Override
	public int getSdsType() {
		LOGGER.entering(CLASS_NAME,"getSdsType");
		LOGGER.exiting(CLASS_NAME,"getSdsType");
		return 0;
	}
	
	@Override
	public Integer getN1wert() {
		LOGGER.entering(CLASS_NAME,"getN1wert");
		LOGGER.exiting(CLASS_NAME,"getN1wert");
		return new Integer(0);
	}
	
	@Override
	public Integer getNwert() {
		LOGGER.entering(CLASS_NAME,"getNwert");
		LOGGER.exiting(CLASS_NAME,"getNwert");
		return new Integer(0);
	}
	
	@Override
	public Integer getAwert() {
		LOGGER.entering(CLASS_NAME,"getAwert");
		LOGGER.exiting(CLASS_NAME,"getAwert");
		return new Integer(0);
	}
	
	@Override
	public Float getClkgang() {
		LOGGER.entering(CLASS_NAME,"getClkgang");
		LOGGER.exiting(CLASS_NAME,"getClkgang");
		return new Float(0);
	}
	
	/**
	 * Delegates to getVuPartNumber, so it yields the 16-byte part number text or whatever
	 * setVuPartNumber stored.
	 */
	@Override
	public String getErzeugnisschluessel() {
		LOGGER.entering(CLASS_NAME,"getErzeugnisschluessel");
		LOGGER.exiting(CLASS_NAME,"getErzeugnisschluessel");
		return this.getVuPartNumber();
	}
	
	@Override
	public Integer getKalt() {
		LOGGER.entering(CLASS_NAME,"getKalt");
		LOGGER.exiting(CLASS_NAME,"getKalt");
		return new Integer(0);
	}
	
	@Override
	public Float getKorrWert() {
		LOGGER.entering(CLASS_NAME,"getKorrWert");
		LOGGER.exiting(CLASS_NAME,"getKorrWert");
		return new Float(0);
	}
	
	@Override
	public Integer getRollenAnpassung() {
		LOGGER.entering(CLASS_NAME,"getRollenAnpassung");
		LOGGER.exiting(CLASS_NAME,"getRollenAnpassung");
		return new Integer(0);
	}
	
	/**
	 * Str getters render the matching getter's value as text, with an empty string standing in for
	 * null. Here the '0' character becomes "0".
	 */
	@Override
	public String getCardRenewalIndexStr() {
		LOGGER.entering(CLASS_NAME,"getCardRenewalIndexStr");
		String retValStr = "";
		Character retVal = getCardRenewalIndex();
		if (retVal!=null) {
			retValStr = retVal.toString();
		}
		LOGGER.exiting(CLASS_NAME,"getCardRenewalIndexStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getCardReplacementIndexStr() {
		LOGGER.entering(CLASS_NAME,"getCardReplacementIndexStr");
		String retValStr = "";
		Character retVal = getCardReplacementIndex();
		if (retVal!=null) {
			 retValStr = retVal.toString();
		}
		LOGGER.exiting(CLASS_NAME,"getCardReplacementIndexStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getAuthorisedSpeedStr(){
		LOGGER.entering(CLASS_NAME,"getAuthorisedSpeedStr");
		Integer retVal = getAuthorisedSpeed();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getAuthorisedSpeedStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getCalibrationNumberStr() {
		LOGGER.entering(CLASS_NAME,"getCalibrationNumberStr");
		Integer retVal = getCalibrationNumber();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getCalibrationNumberStr");
        return retValStr;
	}
	
	@Override
	public String getCalibrationPurposeStr(){
		LOGGER.entering(CLASS_NAME,"getCalibrationPurposeStr");
		Integer retVal = getCalibrationPurpose();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getCalibrationPurposeStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getCardIssuingMemberstateStr(){
		LOGGER.entering(CLASS_NAME,"getCardIssuingMemberstateStr");
		Integer retVal = getCardIssuingMemberstate();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getCardIssuingMemberstateStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getCardTypeStr() {
		LOGGER.entering(CLASS_NAME,"getCardTypeStr");
		Integer retVal = getCardType();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getCardTypeStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getKStr() {
		LOGGER.entering(CLASS_NAME,"getKStr");
		Integer retVal = getK();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getKStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getLStr() {
		LOGGER.entering(CLASS_NAME,"getLStr");
		Integer retVal = getL();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getLStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getNewOdometerStr() {
		LOGGER.entering(CLASS_NAME,"getNewOdometerStr");
		Integer retVal = getNewOdometer();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getNewOdometerStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getOldOdometerStr() {
		LOGGER.entering(CLASS_NAME,"getOldOdometerStr");
		Integer retVal = getOldOdometer();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getOldOdometerStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getSensorSerialNumberManufacturerCodeStr() {
		LOGGER.entering(CLASS_NAME,"getSensorSerialNumberManufacturerCodeStr");
		Integer retVal = getSensorSerialNumberManufacturerCode();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getSensorSerialNumberManufacturerCodeStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getSensorSerialNumberMonthStr() {
		LOGGER.entering(CLASS_NAME,"getSensorSerialNumberMonthStr");
		Integer retVal = getSensorSerialNumberMonth();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getSensorSerialNumberMonthStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getSensorSerialNumberTypeStr() {
		LOGGER.entering(CLASS_NAME,"getSensorSerialNumberTypeStr");
		Integer retVal = getSensorSerialNumberType();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getSensorSerialNumberTypeStr",retValStr);
        return retValStr;
	}

	@Override
	public String getVrnCodepageStr() {
		LOGGER.entering(CLASS_NAME,"getVrnCodepageStr");
		Integer retVal = getVrnCodepage();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getVrnCodepageStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getVuSerialNumberManufacturerCodeStr() {
		LOGGER.entering(CLASS_NAME,"getVuSerialNumberManufacturerCodeStr");
		Integer retVal = getVuSerialNumberManufacturerCode();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getVuSerialNumberManufacturerCodeStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getVuSerialNumberMonthStr() {
		LOGGER.entering(CLASS_NAME,"getVuSerialNumberMonthStr");
		Integer retVal = getVuSerialNumberMonth();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getVuSerialNumberMonthStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getVuSerialNumberTypeStr() {
		LOGGER.entering(CLASS_NAME,"getVuSerialNumberTypeStr");
		Integer retVal = getVuSerialNumberType();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getVuSerialNumberTypeStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getWStr() {
		LOGGER.entering(CLASS_NAME,"getWStr");
		Integer retVal = getW();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getWStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getNewTimeValueStr() {
		LOGGER.entering(CLASS_NAME,"getNewTimeValueStr");
		Long retVal = getNewTimeValue();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getNewTimeValueStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getNextCalibrationDateStr() {
		LOGGER.entering(CLASS_NAME,"getNextCalibrationDateStr");
		Long retVal = getNextCalibrationDate();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getNextCalibrationDateStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getOldTimeValueStr() {
		LOGGER.entering(CLASS_NAME,"getOldTimeValueStr");
		Long retVal = getOldTimeValue();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getOldTimeValueStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getSensorSerialNumberStr() {
		LOGGER.entering(CLASS_NAME,"getSensorSerialNumberStr");
		Long retVal = getSensorSerialNumber();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getSensorSerialNumberStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getVuSerialNumberStr(){
		LOGGER.entering(CLASS_NAME,"getVuSerialNumberStr");
		Long retVal = getVuSerialNumber();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getVuSerialNumberStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getWorkshopCardExpiryDateStr() {
		LOGGER.entering(CLASS_NAME,"getWorkshopCardExpiryDateStr");
		Long retVal = getWorkshopCardExpiryDate();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getWorkshopCardExpiryDateStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getDriverIdentificationStr() {
		LOGGER.entering(CLASS_NAME,"getDriverIdentificationStr");
		String retVal = getDriverIdentification();
		String retValStr="";
        // getDriverIdentification returns an empty string in this class, so this result is empty
        // too.
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getDriverIdentificationStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getTyreSizeStr() {
		LOGGER.entering(CLASS_NAME,"getTyreSizeStr");
		String retVal = getTyreSize();
		String retValStr="";
        // A null left by setTyreSize(null) comes back as an empty string; any other value is
        // returned as is.
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getTyreSizeStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getVinStr() {
		LOGGER.entering(CLASS_NAME,"getVinStr");
		String retVal = getVin();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getVinStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getVrnStr() {
		LOGGER.entering(CLASS_NAME,"getVrnStr");
		String retVal = getVrn();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getVrnStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getVuPartNumberStr() {
		LOGGER.entering(CLASS_NAME,"getVuPartNumberStr");
		String retVal = getVuPartNumber();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getVuPartNumberStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getWorkshopAddressStr() {
		LOGGER.entering(CLASS_NAME,"getWorkshopAddressStr");
		String retVal = getWorkshopAddress();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getWorkshopAddressStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getWorkshopNameStr() {
		LOGGER.entering(CLASS_NAME,"getWorkshopNameStr");
		String retVal = getWorkshopName();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getWorkshopNameStr",retValStr);
        return retValStr;
	}
	
	/**
	 * Passes through the seconds string built by getDate, two years before the next calibration
	 * date.
	 */
	@Override
	public String getDateStr() {
		LOGGER.entering(CLASS_NAME,"getDateStr");
		String retVal = getDate();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getDateStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getTcotypStr() {
		LOGGER.entering(CLASS_NAME,"getTcotypStr");
		Integer retVal = getTcotyp();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getTcotypStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getVStr() {
		LOGGER.entering(CLASS_NAME,"getVStr");
		Float retVal = getV();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getVStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getV1Str() {
		LOGGER.entering(CLASS_NAME,"getV1Str");
		Float retVal = getV1();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getV1Str");
        return retValStr;
	}
	
	@Override
	public String getV2Str() {
		LOGGER.entering(CLASS_NAME,"getV2Str");
		Float retVal = getV2();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getV2Str",retValStr);
        return retValStr;
	}
	
	@Override
	public String getV3Str() {
		LOGGER.entering(CLASS_NAME,"getV3Str");
		Float retVal = getV3();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getV3Str",retValStr);
        return retValStr;
	}
	
	@Override
	public String getWegstreckeStr() {
		LOGGER.entering(CLASS_NAME,"getWegstreckeStr");
		Integer retVal = getWegstrecke();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getWegstreckeStr",retValStr);
        return retValStr;
	}

	@Override
	public String getKorrekturwertStr() {
		LOGGER.entering(CLASS_NAME,"getKorrekturwertStr");
		Float retVal = getKorrekturwert();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getKorrekturwertStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getBremseStr() {
		LOGGER.entering(CLASS_NAME,"getBremseStr");
		Boolean retVal = getBremse();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getBremseStr");
        return retValStr;
	}
	
	@Override
	public String getReifentypStr() {
		LOGGER.entering(CLASS_NAME,"getReifentypStr");
		String retVal = getReifentyp();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getReifentypStr",retValStr);
        return retValStr;
	}
	
	/**
	 * getSdsType returns a primitive 0, which is boxed here before conversion, giving "0".
	 */
	@Override
	public String getSdsTypeStr() {
		LOGGER.entering(CLASS_NAME,"getSdsTypeStr");
		Integer retVal = new Integer(getSdsType());
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getSdsTypeStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getN1wertStr() {
		LOGGER.entering(CLASS_NAME,"getN1wertStr");
		Integer retVal = getN1wert();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getN1wertStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getNwertStr() {
		LOGGER.entering(CLASS_NAME,"getNwertStr");
		Integer retVal = getNwert();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getNwertStr");
        return retValStr;
	}
	
	@Override
	public String getAwertStr() {
		LOGGER.entering(CLASS_NAME,"getAwertStr");
		Integer retVal = getAwert();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getAwertStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getClkgangStr() {
		LOGGER.entering(CLASS_NAME,"getClkgangStr");
		Float retVal = getClkgang();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getClkgangStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getErzeugnisschluesselStr() {
		LOGGER.entering(CLASS_NAME,"getErzeugnisschluesselStr");
		String retVal = getErzeugnisschluessel();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal;
        }
        LOGGER.exiting(CLASS_NAME,"getErzeugnisschluesselStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getKaltStr() {
		LOGGER.entering(CLASS_NAME,"getKaltStr");
		Integer retVal = getKalt();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getKaltStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getKorrWertStr() {
		LOGGER.entering(CLASS_NAME,"getKorrWertStr");
		Float retVal = getKorrWert();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getKorrWertStr",retValStr);
        return retValStr;
	}
	
	@Override
	public String getRollenAnpassungStr() {
		LOGGER.entering(CLASS_NAME,"getRollenAnpassungStr");
		Integer retVal = getRollenAnpassung();
		String retValStr="";
        if (retVal!=null) {
                retValStr = retVal.toString();
        }
        LOGGER.exiting(CLASS_NAME,"getRollenAnpassungStr",retValStr);
        return retValStr;
	}
	
	/**
	 * Returns, as decimal text, the seconds since the epoch of a point exactly two calendar years
	 * before nextCalibrationDate, taken in the default time zone.
	 */
	@Override
	public String getDate() {
		LOGGER.entering(CLASS_NAME,"getDate");
		// A calendar is used instead of subtracting a fixed number of milliseconds, so leap years
		// are handled. Going back two years from a leap day lands on the last day of that month in
		// the earlier year.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date(this.getNextCalibrationDate().longValue()));
		// Field number 1 is Calendar.YEAR, so this subtracts two years. A nextCalibrationDate of
		// 0, left when nothing was parsed or set, gives a moment two years before the epoch and a
		// negative result.
		cal.add(1, -2);
		// Dividing by 1000 turns milliseconds back into seconds, undoing the factor of 1000
		// applied in parseData. For a negative value the integer division truncates toward zero.
		LOGGER.exiting(CLASS_NAME,"getDate",Long.toString(cal.getTimeInMillis()/1000));
		return Long.toString(cal.getTimeInMillis()/1000);
	}
}
