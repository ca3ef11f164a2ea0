/*
 * Reads a 13-byte element holding two 4-byte timestamps. It first reads a 2-byte tag that must
 * equal 5, skips one byte, and reads a 2-byte length that must be 8; it then reads generationTime
 * and, after it, downloadTime. Each state advances the cursor by its stateOffsets entry, and the
 * two timestamp states also use that entry as the read width.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

public class DownloadInfoFile extends BaseParser {

	private static final int STATE_LENGTH = 5;
	private static final int EXPECTED_SIZE = 13;
		
	private static final int STATE_CHECK = 2;
	private static final int STATE_DATA = 3;
	
	
	/**
	 * Widths per state: the tag plus one byte, the length, then two 4-byte times; 3+2+4+4 equals
	 * EXPECTED_SIZE.
	 */
	private static final int[] stateOffsets = new int[] { 3, 2, 4, 4 };
	
	protected DownloadInfoFile() { }

	
	public static final DownloadInfoFile create() {
		
		DownloadInfoFile file = new DownloadInfoFile();
		
		return file;
		
	}
	
	private long downloadTime = 0;
	private long generationTime = 0;

	@Override
	public int parse(byte[] data, int parseposition) throws TachoParseException {
		
		boolean error = false;		
		
		if(data == null || data.length < EXPECTED_SIZE)
			
			throw new TachoParseException("DATASIZE_MISMATCH");

		int state = 0;
		int oldstate = state;
		
		int position = parseposition;		
		
		while(state != 0xff && !error) {
			
			oldstate = state;
			
			switch(state) {
				/*
				 * Check the Tag field
				 */
				case (0): {
					
					tag = ByteUtils.readInt(data, position, 2);
					
					if(tag != STATE_LENGTH)
						
						error = true;
					
					state = 1;
					
					break;
				}
				case (1): {
					
					length = ByteUtils.readInt(data, position, 2);
					
					if( (length + STATE_LENGTH) != EXPECTED_SIZE)
						
						error = true;
					
					state =	STATE_CHECK;
					
					break;
				}
				
				case (STATE_CHECK): {
					
					// Starting from parseposition p, this reads bytes p+5 to p+8. downloadTime
					// then comes from p+9 to p+12, and the method returns p+13.
					generationTime = ByteUtils.readLong(data, position, stateOffsets[state]);
					
					state = STATE_DATA;
					
					break;
				}
				
				case (STATE_DATA):	{
					
					downloadTime =	ByteUtils.readLong(data, position, stateOffsets[state]);
					
					state = 0xff;
					
					break;
				}
				
				default: break;
				
			}
			
			position = position + stateOffsets[oldstate];
			
		}
		
		return position;
		
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public long getGenerationTime() {
		return generationTime;
	}

}
