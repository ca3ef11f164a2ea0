package data.speed;

import bytes.ByteUtils;
import parse.errors.TachoParseException;
import app.speed.SpeedBlock;
import tacho.base.TachoBlock;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The block set parser for detailed vu speed blocks.
 * <p/>
 *
 * This block set contains only the speed blocks itself.
 * @see SpeedBlock
 */
public class SpeedBlockSet extends TachoBlock
{
	/**
	 * Byte lengths per state. Index 3 is one SpeedBlock (64 bytes), index 4 is used in the size
	 * check before the trailer (128 EU, 102 non-EU), and index 5 ends parsing with 0 bytes.
	 */
	private static final int[] LENGTHS_EU =
	{
			1,
			1,
			2,
			64,
			128,
			0
	};

	private static final int[] LENGTHS_NON_EU =
	{
			1,
			1,
			2,
			64,
			102,
			0
	};

	private int[] lengths;

	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;
	private static final int STATE_4 = 4;
	private static final int STATE_5 = 5;

	private static final int MIN_DATA_SIZE = 130;

	private static final int SID_OVERVIEW = 118;

	private static final int BLOCK_LENGTH = 4;

	/**
	 * The number of blocks in this block set
	 */
	protected int blockCount = 0;

	/**
	 * Kept sorted by SpeedBlock's ordering. The boundary methods rely on this ascending order.
	 */
	protected TreeSet speedBlocks = new TreeSet();

	public SpeedBlockSet( final boolean isEUTacho )
	{
		super( isEUTacho );
		if( isEUTacho )
		{
			lengths = copyIntArray( LENGTHS_EU );
		}
		else
		{
			lengths = copyIntArray( LENGTHS_NON_EU );
		}
	}

	/**
	 * Gets the speed block data
	 * @return an array of vu detailed speed blocks
	 */
	public SpeedBlock[] getSpeedBlockArray()
	{
		// The array follows the set's order, not file order.
		final SpeedBlock[] retVal = new SpeedBlock[speedBlocks.size()];
		Iterator it = speedBlocks.iterator();
		int i = 0;
		while( it.hasNext() )
		{
			retVal[i] = (SpeedBlock) it.next();
			i++;
		}
		return retVal;
	}

	/**
	 * Gets the date of the first blocks of each day
	 * @return a collection of calendar objects holding the begin date of the first block of each day
	 */
	public Collection getDailyBoundaries()
	{
		final LinkedList retVal = new LinkedList();

		final Iterator it = speedBlocks.iterator();

		if( it.hasNext() )
		{

			// Begin dates are in seconds and are converted to milliseconds for Calendar.
			long blockBeginDate = ( (SpeedBlock) it.next() ).getBeginDate() * 1000L;
			long calEndValue = Long.MAX_VALUE;

			Calendar cal = new GregorianCalendar();
			cal.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
			cal.setTimeInMillis( blockBeginDate );
			// Sets the end of that UTC day to 23:59:59. The milliseconds from the block's own time
			// are kept, because set() does not clear them.
			cal.set( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DATE ), 23, 59, 59 );
			calEndValue = cal.getTime().getTime();
			Calendar firstDate = new GregorianCalendar();
			firstDate.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
			firstDate.setTimeInMillis( blockBeginDate );
			retVal.add( firstDate );
			while( it.hasNext() )
			{
				blockBeginDate = ( (SpeedBlock) it.next() ).getBeginDate() * 1000L;
				// A block starts a new day only when it begins after the current day's end. Each
				// day is added once, in ascending order.
				if( blockBeginDate > calEndValue )
				{
					cal = new GregorianCalendar();
					cal.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
					cal.setTimeInMillis( blockBeginDate );
					cal.set( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DATE ), 23, 59, 59 );
					calEndValue = cal.getTime().getTime();
					firstDate = new GregorianCalendar();
					firstDate.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
					firstDate.setTimeInMillis( blockBeginDate );
					retVal.add( firstDate );
				}
			}
		}
		return retVal;
	}

	/**
	 * Get a list of speed blocks that have a begin date within a given time range
	 * @param startDate the start date of the period
	 * @param endDate the end date of the period
	 * @return a collection of vu speed block objects within the period [startDate; endDate]
	 */
	public Collection getBlocksInRange( final long startDate, final long endDate )
	{
		final Collection retVal = new LinkedList();
		long speedBlockBeginDate = 0;

		final Iterator it = speedBlocks.iterator();
		while( it.hasNext() )
		{
			final SpeedBlock vuDetailedSpeedBlock = (SpeedBlock) it.next();
			speedBlockBeginDate = vuDetailedSpeedBlock.getBeginDate();
			// Both ends are inclusive and given in seconds since the epoch.
			if( speedBlockBeginDate >= startDate && speedBlockBeginDate <= endDate )
			{
				retVal.add( vuDetailedSpeedBlock );
			}
		}
		return retVal;
	}

	/**
	 * Gets the date of the first blocks of each hour in the specified day
	 * @param date the day, in seconds since the epoch
	 * @return a collection of calendar objects holding the start of each hour that contains blocks
	 */
	public Collection getHourlyBoundaries( final long date )
	{

		final LinkedList retVal = new LinkedList();
		final Calendar startDate = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
		startDate.setTimeInMillis( date * 1000 );
		final Calendar endDate = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
		endDate.setTimeInMillis( date * 1000 );
		// Day bounds are computed in UTC and converted back to seconds in line 737.
		startDate.set( startDate.get( Calendar.YEAR ), startDate.get( Calendar.MONTH ), startDate.get( Calendar.DATE ), 0, 0, 0 );
		endDate.set( endDate.get( Calendar.YEAR ), endDate.get( Calendar.MONTH ), endDate.get( Calendar.DATE ), 23, 59, 59 );

		final Collection blocks = getBlocksInRange( startDate.getTime().getTime() / 1000, endDate.getTime().getTime() / 1000 );

		final Iterator it = blocks.iterator();

		if( it.hasNext() )
		{

			long blockBeginDate = ( (SpeedBlock) it.next() ).getBeginDate() * 1000L;
			long calEndValue = Long.MAX_VALUE;

			Calendar cal = new GregorianCalendar();
			cal.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
			cal.setTimeInMillis( blockBeginDate );
			cal.set( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DATE ), cal.get( Calendar.HOUR_OF_DAY ), 59, 59 );
			calEndValue = cal.getTime().getTime();
			Calendar firstDate = new GregorianCalendar();
			firstDate.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
			firstDate.setTimeInMillis( blockBeginDate );
			// The start of the hour keeps only the hour. Minutes and seconds are set to zero, but
			// the milliseconds from the block time remain.
			firstDate.set( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DATE ), cal.get( Calendar.HOUR_OF_DAY ), 0, 0 );
			retVal.add( firstDate );
			while( it.hasNext() )
			{
				blockBeginDate = ( (SpeedBlock) it.next() ).getBeginDate() * 1000L;
				if( blockBeginDate > calEndValue )
				{
					cal = new GregorianCalendar();
					cal.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
					cal.setTimeInMillis( blockBeginDate );
					cal.set( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DATE ), cal.get( Calendar.HOUR_OF_DAY ), 59, 59 );
					calEndValue = cal.getTime().getTime();
					firstDate = new GregorianCalendar();
					firstDate.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
					firstDate.setTimeInMillis( blockBeginDate );
					firstDate.set( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DATE ), cal.get( Calendar.HOUR_OF_DAY ), 0, 0 );
					retVal.add( firstDate );
				}
			}
		}
		return retVal;
	}

	/**
	 * Gets the number of blocks in the speed block set
	 * @return the number of contained speed blocks
	 */
	public int getBlockCount()
	{
		return blockCount;
	}

	/**
	 * Parses the speed blocks.
	 *
	 * @param data
	 *            the input byte array
	 * @param start
	 *            the start offset in the input byte array
	 * @return the offset of the next byte, that can be read after parsing
	 * @throws TachoParseException
	 *            if the data is too short or carries unexpected identifiers
	 */
	public int parseSpeedBlocks( final byte[] data, final int start ) throws TachoParseException
	{
		int state = 0;
		int oldState = state;
		int position = start;
		// Starts at 1 so that header states check a single field length in line 815.
		int stateLoops = 1;
		parsed = false;

		if( data == null || data.length < MIN_DATA_SIZE )
		{
			throw new TachoParseException( "DATASIZE_MISMATCH" );
		}

		while( state != STATE_5 && position < data.length )
		{
			oldState = state;

			// In state 3 this checks room for all remaining blocks at once. For example, 3 blocks
			// need 192 bytes. The trailer state checks a single trailer length.
			if( position + ( state == STATE_4 ? 1 : stateLoops ) * lengths[state] > data.length )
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
					// The second byte must equal BLOCK_LENGTH (4), not a TREP value.
					if( data[position] != BLOCK_LENGTH )
					{
						throw new TachoParseException( "WRONG_TREP_FOR_OVERVIEWBLOCK" );
					}
					state = STATE_2;
					break;
				case STATE_2:
					// A two-byte count. With a count of 0 the else branch in state 3 runs, the
					// pass advances by 0 bytes, and parsing goes on to the trailer.
					stateLoops = ByteUtils.readInt( data, position, 2 );
					blockCount = stateLoops;
					state = STATE_3;
					break;
				case STATE_3:
					if( stateLoops != 0 )
					{
						final SpeedBlock vuDetailedSpeedBlock = new SpeedBlock();
						vuDetailedSpeedBlock.parse( data, position );
						// A TreeSet drops blocks that compare equal to one already in it, so the
						// set size can be less than blockCount.
						speedBlocks.add( vuDetailedSpeedBlock );
						stateLoops--;
					}
					else
					{
						oldState = STATE_5;
					}
					if( stateLoops == 0 )
					{
						state = STATE_4;
					}
					break;
				case STATE_4:
					// As in the overview block, the trailer size comes from readData. oldState 5
					// adds 0 bytes afterwards.
					position += readData( data, position, euTacho );
					oldState = STATE_5;
					state = STATE_5;
					break;
				default:
					break;
			}
			position += lengths[oldState];
		}
		rawData = new byte[position - start];
		System.arraycopy( data, start, rawData, 0, position - start );
		parsed = true;

		return position;
	}

}
