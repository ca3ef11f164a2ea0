/*
 * Parses one fixed 775-byte certificate element. It reads a 2-byte tag that must be 49664, skips
 * the byte after it, reads a 2-byte length that must be 770, and then copies 770 bytes into
 * certificateData. A small state machine drives the reads, and after each state the loop advances
 * the cursor by that state's entry in stateOffsets.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

/**
 * Elementary file holding a fixed-size block of certificate data.
 */
public class CertificateFile2 extends BaseParser {
	
	private static final int TAG_ID = 49664;
	
	private static final int DATA_LENGTH = 770;
	private static final int RECORD_SIZE = 775;
	
	byte[] certificateData = new byte[DATA_LENGTH];
	
	protected CertificateFile2() { }

	private static final int STATE_COPY = 2;
	
	/**
	 * Cursor advance per state: the tag plus the byte after it, then the length, then the copied
	 * block, so 3+2+770 = 775.
	 */
	private static final int[] stateOffsets = new int[] { 3, 2, DATA_LENGTH };
	
	
	public static final CertificateFile2 create() {
		
		CertificateFile2 file = new CertificateFile2();
		
		return file;
		
	}

	
	
	
	@Override
	public int parse(byte[] data, int parseposition) throws TachoParseException {
		
		boolean error = false;		
		
		if(data == null || data.length < RECORD_SIZE)
			
			throw new TachoParseException("DATASIZE_MISMATCH");

		int state = 0;
		int oldstate = state;
		
		int position = parseposition;		
		
		// A tag or length mismatch ends the loop early, so the method returns parseposition+3 or
		// parseposition+5 instead of parseposition+775.
		while(state != 0xff && !error) {
			
			oldstate = state;
			
			switch(state) {
				/*
				 * Check the Tag field
				 */
				case (0): {
					
					tag = ByteUtils.readInt(data, position, 2);
					
					if(tag != TAG_ID)
						
						error = true;
					
					state = 1;
					
					break;
				}
				case (1): {
					
					length = ByteUtils.readInt(data, position, 2);
					
					if( (length + 5) != RECORD_SIZE)
						
						error = true;
					
					state =	STATE_COPY;				
					
					break;
				}
				
				case (STATE_COPY): {

					System.arraycopy(data, position, certificateData, 0, DATA_LENGTH);
					
					state = 0xff;
					
					break;
				}
				
				default: break;
				
			}
			
			position = position + stateOffsets[oldstate];
			
		}
		
		return position;
		
	}
	
	/**
	 * @return the certificateData
	 */
	public byte[] getCertificateData() {
		return certificateData;
	}

}
