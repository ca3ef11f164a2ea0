/*
 * Parses one fixed-layout overview record from a byte array into plain fields that the getters
 * return. parseOverview runs a state machine in which each state reads one field at the current
 * position. After each step, position moves on by the length of the field just handled, looked up
 * in the layout table the constructor picked. A counted run of calibration records and a trailer
 * read by readData follow the fixed fields. When parsing finishes, the consumed bytes are copied
 * into rawData and parsed is set.
 */
package app.valrotix.model;

import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;
import tacho.base.TachoBlock;

public class TachoOverviewBlock extends TachoBlock
{
	/**
	 * Checked once before any field is read, against the whole array length, not against the bytes
	 * left after start.
	 */
	private static final int MIN_DATA_SIZE = 265;

	/**
	 * Indexed by state: entry i is the byte length of the field read in state i, used both for the
	 * bounds check and to advance position.
	 */
	private final int[] fieldLengths;

	/**
	 * Code page byte used to decode the manufacturer name string
	 */
	int manufacturerNameCodePage = 0;
	/**
	 * Code page byte used to decode the manufacturer address string
	 */
	int manufacturerAddressCodePage = 0;
	String manufacturerName = "";
	String manufacturerAddress = "";
	String partNumber = "";
	long vuSerialNumber = 0;
	/**
	 * Four BCD digits read from two bytes
	 */
	int vuSerialNumberMonthYear = 0;
	int vuSerialNumberType = 0;
	int vuManufacturerCode = 0;
	/**
	 * 4-byte string
	 */
	String softwareVersion = "";
	long softwareInstallationDate = 0;
	long manufacturingDate = 0;
	/**
	 * 8-byte string
	 */
	String approvalNumber = "";
	long sensorSerialNumber = 0;
	/**
	 * Four BCD digits read from two bytes
	 */
	int sensorSerialNumberMonthYear = 0;
	int sensorSerialNumberType = 0;
	int sensorManufacturerCode = 0;
	/**
	 * 8-byte string
	 */
	String sensorApprovalNumber = "";
	long sensorPairingDate = 0;
	/**
	 * The number of records that follow the count byte
	 */
	int calibrationRecordCount = 0;
	/**
	 * The records parsed after the count byte
	 */
	WorkshopCardRecord[] blocks;

	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;
	private static final int STATE_4 = 4;
	private static final int STATE_5 = 5;
	private static final int STATE_6 = 6;
	private static final int STATE_7 = 7;
	private static final int STATE_8 = 8;
	private static final int STATE_9 = 9;
	private static final int STATE_10 = 10;
	private static final int STATE_11 = 11;
	private static final int STATE_12 = 12;
	private static final int STATE_13 = 13;
	private static final int STATE_14 = 14;
	private static final int STATE_15 = 15;
	private static final int STATE_16 = 16;
	private static final int STATE_17 = 17;
	private static final int STATE_18 = 18;
	private static final int STATE_19 = 19;
	private static final int STATE_20 = 20;
	private static final int STATE_21 = 21;
	private static final int STATE_22 = 22;
	/**
	 * Index 23 in the layout tables. Its length only feeds the bounds check, because the trailer's
	 * advance comes from readData.
	 */
	private static final int STATE_TRAILER = 23;
	/**
	 * Its table entry is 0, so advancing by the STATE_END length adds nothing.
	 */
	private static final int STATE_END = 24;
	/**
	 * Compared with a signed byte; both expected values fit in 0..127, so a plain int comparison
	 * matches.
	 */
	private static final int SID_OVERVIEW = 118;
	private static final int TREP_OVERVIEW = 5;

	/**
	 * Entry 22 is the size of one calibration record and is applied once per record. Entry 23 is
	 * the trailer size and is checked but not used to advance.
	 */
	private static final int[] LENGTHS_EU =
	{
			1,
			1,
			1,
			35,
			1,
			35,
			16,
			4,
			2,
			1,
			1,
			4,
			4,
			4,
			8,
			4,
			2,
			1,
			1,
			8,
			4,
			1,
			167,
			128,
			0
	};

	/**
	 * Differs from the EU table only in the trailer entry, 102 instead of 128.
	 */
	private static final int[] LENGTHS_NON_EU =
	{
			1,
			1,
			1,
			35,
			1,
			35,
			16,
			4,
			2,
			1,
			1,
			4,
			4,
			4,
			8,
			4,
			2,
			1,
			1,
			8,
			4,
			1,
			167,
			102,
			0
	};

	public TachoOverviewBlock( final boolean isEUTacho )
	{
		super( isEUTacho );
		if( isEUTacho )
		{
			fieldLengths = copyIntArray( LENGTHS_EU );
		}
		else
		{
			fieldLengths = copyIntArray( LENGTHS_NON_EU );
		}
	}

	/**
	 * Stays null until a parse reaches the record count byte. The array itself is returned, so
	 * changes to it show in this block.
	 */
	public WorkshopCardRecord[] getCalibrationRecords()
	{
		return blocks;
	}

	public String getManufacturerAddress()
	{
		return manufacturerAddress;
	}

	public int getManufacturerAddressCodePage()
	{
		return manufacturerAddressCodePage;
	}

	public String getManufacturerName()
	{
		return manufacturerName;
	}

	public int getManufacturerNameCodePage()
	{
		return manufacturerNameCodePage;
	}

	public long getManufacturingDate()
	{
		return manufacturingDate;
	}

	public int getCalibrationRecordCount()
	{
		return calibrationRecordCount;
	}

	public String getSensorApprovalNumber()
	{
		return sensorApprovalNumber;
	}

	public long getSensorPairingDate()
	{
		return sensorPairingDate;
	}

	public long getSensorSerialNumber()
	{
		return sensorSerialNumber;
	}

	public int getSensorManufacturerCode()
	{
		return sensorManufacturerCode;
	}

	public int getSensorSerialNumberMonthYear()
	{
		return sensorSerialNumberMonthYear;
	}

	public int getSensorSerialNumberType()
	{
		return sensorSerialNumberType;
	}

	public String getApprovalNumber()
	{
		return approvalNumber;
	}

	public String getPartNumber()
	{
		return partNumber;
	}

	public long getVuSerialNumber()
	{
		return vuSerialNumber;
	}

	public int getVuManufacturerCode()
	{
		return vuManufacturerCode;
	}

	public int getVuSerialNumberMonthYear()
	{
		return vuSerialNumberMonthYear;
	}

	public int getVuSerialNumberType()
	{
		return vuSerialNumberType;
	}

	public long getSoftwareInstallationDate()
	{
		return softwareInstallationDate;
	}

	public String getSoftwareVersion()
	{
		return softwareVersion;
	}

	/**
	 * With start 0, the count byte sits at offset 138 and records begin at 139. Returns the offset
	 * just past the trailer. Throws before setting parsed on null or short input, a wrong
	 * identifier byte, a field that would run past the end, or a code-page decode failure.
	 */
	public int parseOverview( final byte[] data, final int start ) throws TachoParseException
	{
		int state = 0;
		int oldState = state;
		int position = start;
		// Number of calibration records still to read. It is set from the count byte and counts
		// down to zero.
		int stateLoops = 0;
		parsed = false;

		if( data == null || data.length < MIN_DATA_SIZE )
		{
			throw new TachoParseException( "DATASIZE_MISMATCH" );
		}

		// Stops at STATE_END or when position reaches the array end, whichever comes first.
		while( state != STATE_END && position < data.length )
		{
			// The switch moves state ahead, so oldState keeps the field just read for the advance
			// at the bottom of the loop.
			oldState = state;

			// In state 22 this checks room for one record at a time. In the trailer state it
			// checks 128 or 102 bytes.
			if( position + fieldLengths[state] > data.length )
			{
				throw new TachoParseException( "DATASIZE_MISMATCH" );
			}

			switch( state )
			{
				case 0:
					if( data[position] != SID_OVERVIEW )
					{
						throw new TachoParseException( "WRONG_SID_FOR_OVERVIEWBLOCK" );
					}
					state = 1;
					break;
				case 1:
					if( data[position] != TREP_OVERVIEW )
					{
						throw new TachoParseException( "WRONG_TREP_FOR_OVERVIEWBLOCK" );
					}
					state = 2;
					break;
				case 2:
					manufacturerNameCodePage = ByteUtils.unsignedByte( data[position] );
					state = 3;
					break;
				case 3:
					try
					{
						// Decodes the 35 bytes with the code page read in the previous state, cast
						// back to a byte. Any exception is reported as DTCO_PARSING_ERR_CP, and
						// its cause is dropped.
						manufacturerName = CodePageStrings.decodeStringRange( data, position, fieldLengths[3], (byte) manufacturerNameCodePage ).trim();
						manufacturerName = trimTrailing( manufacturerName );
						state = 4;
					}
					catch( final Exception ex1 )
					{
						throw new TachoParseException( "DTCO_PARSING_ERR_CP" );
					}
					break;
				case 4:
					manufacturerAddressCodePage = ByteUtils.unsignedByte( data[position] );
					state = 5;
					break;
				case 5:
					try
					{
						manufacturerAddress = CodePageStrings.decodeStringRange( data, position, fieldLengths[5], (byte) manufacturerAddressCodePage ).trim();
						manufacturerAddress = trimTrailing( manufacturerAddress );
						state = 6;
					}
					catch( final Exception ex1 )
					{
						throw new TachoParseException( "DTCO_PARSING_ERR_CP" );
					}
					break;
				case 6:
					partNumber = ByteUtils.readString( data, position, fieldLengths[state] );
					state = 7;
					break;
				case 7:
					vuSerialNumber = ByteUtils.readLong( data, position, 4 );
					state = 8;
					break;
				case 8:
					// Each nibble is a decimal digit: bytes 0x12 0x34 give 1*1000+2*100+3*10+4 =
					// 1234. Nibbles above 9 are not rejected.
					vuSerialNumberMonthYear = ( ( data[position] & 0xF0 ) >> 4 ) * 1000 + ( data[position] & 0x0F ) * 100 + ( ( ( data[position + 1] & 0xF0 ) >> 4 ) * 10 ) + ( data[position + 1] & 0x0F );
					state = 9;
					break;
				case 9:
					vuSerialNumberType = ByteUtils.unsignedByte( data[position] );
					state = 10;
					break;
				case 10:
					vuManufacturerCode = ByteUtils.unsignedByte( data[position] );
					state = 11;
					break;
				case 11:
					// Built with the platform default charset, unlike the code-page strings above.
					softwareVersion = new String( data, position, fieldLengths[11] );
					state = 12;
					break;
				case 12:
					softwareInstallationDate = ByteUtils.readLong( data, position, 4 );
					state = 13;
					break;
				case 13:
					manufacturingDate = ByteUtils.readLong( data, position, 4 );
					state = 14;
					break;
				case 14:
					approvalNumber = ByteUtils.readString( data, position, fieldLengths[state] );
					state = 15;
					break;
				case 15:
					sensorSerialNumber = ByteUtils.readLong( data, position, 4 );
					state = 16;
					break;
				case 16:
					sensorSerialNumberMonthYear = ( ( data[position] & 0xF0 ) >> 4 ) * 1000 + ( data[position] & 0x0F ) * 100 + ( ( ( data[position + 1] & 0xF0 ) >> 4 ) * 10 ) + ( data[position + 1] & 0x0F );
					state = 17;
					break;
				case 17:
					sensorSerialNumberType = ByteUtils.unsignedByte( data[position] );
					state = 18;
					break;
				case 18:
					sensorManufacturerCode = ByteUtils.unsignedByte( data[position] );
					state = 19;
					break;
				case 19:
					sensorApprovalNumber = new String( data, position, fieldLengths[19] );
					state = 20;
					break;
				case 20:
					sensorPairingDate = ByteUtils.readLong( data, position, 4 );
					state = 21;
					break;
				case 21:
					// Ranges 0..255. A zero count jumps straight to the trailer and leaves blocks
					// as an empty array rather than null.
					stateLoops = ByteUtils.unsignedByte( data[position] );
					calibrationRecordCount = stateLoops;
					blocks = new WorkshopCardRecord[calibrationRecordCount];
					if( stateLoops == 0 )
					{
						state = STATE_TRAILER;
					}
					else
					{
						state = 22;
					}
					break;
				case 22:
					// Nonzero on entry, since a zero count never routes here. The else branch
					// would advance position by zero.
					if( stateLoops != 0 )
					{
						// Fills from index 0 upward: a count of 3 gives indices 0, 1 and 2.
						// Position then advances 167 bytes, whatever parse consumed.
						blocks[calibrationRecordCount - stateLoops] = new WorkshopCardRecord();
						blocks[calibrationRecordCount - stateLoops].parse( data, position );
						stateLoops--;
					}
					else
					{
						oldState = STATE_END;
					}
					if( stateLoops == 0 )
					{
						state = STATE_TRAILER;
					}
					break;
				case STATE_TRAILER:
					// Advances by readData's return value. Setting oldState to STATE_END makes the
					// loop's own advance zero.
					position += readData( data, position, euTacho );
					oldState = STATE_END;
					state = STATE_END;
					break;
				default:
					break;
			}
			position += fieldLengths[oldState];
		}
		// Holds exactly the bytes from start up to the final position.
		rawData = new byte[position - start];
		System.arraycopy( data, start, rawData, 0, position - start );
		parsed = true;
		return position;
	}
}
