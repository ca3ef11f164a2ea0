/*
 * Parses a driving licence element whose layout depends on the byte after the 2-byte tag. Without
 * the marker, it holds a code page byte, 35 bytes of authority text decoded with that code page, a
 * nation byte and a 16-byte licence number. With the marker, a 133-byte block is skipped unread.
 * After each state the loop adds stateOffsets[oldstate] to the cursor.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import bytes.CodePageStrings;
import parse.errors.TachoParseException;

public class DriverInfoFile extends BaseParser {
	
	/**
	 * Tag and length from the last parse; getTag and getLength return these instead of the
	 * inherited fields.
	 */
	protected int tag5 = 0;
	protected int length5 = 0;
	private static final int BASE_SIZE = 58;	
	/**
	 * Starts at 58, but each parse that reaches the length step overwrites it. The size test in a
	 * later call therefore uses the last layout seen, for example 133 after a marked element.
	 */
	private int expectedSize = BASE_SIZE;
	private static final int TAG_ID = 1313;
	
	private static final int STATE_CHECK = 2;
	private static final int STATE_ENCODING = 3;
	private static final int STATE_TEXT = 4;
	private static final int STATE_NUMBER = 5;
	private static final int STATE_END = 6;

	/**
	 * Per-state cursor advance, summing 3+2+1+35+1+16 = 58 for the unmarked layout; reaching
	 * STATE_END adds 0.
	 */
	private static final int[] stateOffsets = new int[] { 3, 2, 1, 35, 1, 16, 0 };
	
	private int issuingAuthorityCodePage = 0;
	private String drivingLicenceIssuingAuthority = "";
	private int drivingLicenceIssuingNation = 0;
	private String drivingLicenceNumber = "";

	public static final DriverInfoFile create() {
		
		DriverInfoFile ixtaNex = new DriverInfoFile();
		
		return ixtaNex;
		
	}
	
	@Override
	public int getTag() {
		
		return tag5;
		
	}
	
	@Override
	public int getLength() {
		
		return length5;
		
	}
	
	@Override
	public int parse(byte[] data, int parseposition) throws TachoParseException {
		
		if(data == null || data.length < expectedSize)
			
			throw new TachoParseException("DATASIZE_MISMATCH");
		
		int position = parseposition;		
		
		int state = 0;
		int oldstate = state;
		
		boolean error = false;
		
		boolean checksum = false;
		
		while(state != STATE_END && !error) {
			
			oldstate = state;
			
			switch(state) {
				case(STATE_CHECK): {
					
					/*
					 * This byte selects the code page used to
					 * decode the text that follows.
					 */
					
					issuingAuthorityCodePage = ByteUtils.unsignedByte(data[position]);
					
					state = STATE_ENCODING;
					
					break;
				}
				
				case(STATE_ENCODING): {
					
					// Any exception from decoding or trimming is rethrown as a TachoParseException
					// that carries only the message DTCO_PARSING_ERR_CP.
					try {
						
						drivingLicenceIssuingAuthority = CodePageStrings.decodeStringRange(
								data,
								position,
								stateOffsets[state],
								(byte) issuingAuthorityCodePage
								);
		
						drivingLicenceIssuingAuthority = trimTrailing(drivingLicenceIssuingAuthority).trim();
					
						state = STATE_TEXT;
						
					} catch(Exception ex) {
						
						throw new TachoParseException("DTCO_PARSING_ERR_CP");
						
					}
					
					break;
					
				}
				
				case(STATE_TEXT): {
					
					drivingLicenceIssuingNation = ByteUtils.unsignedByte(
							data[position]
							);
					
					state = STATE_NUMBER;
					
					break;
					
				}
				
				case(STATE_NUMBER): {
					
					// No charset is given, so these 16 bytes decode with the platform default,
					// unlike the authority text, which uses the code page.
					drivingLicenceNumber = new String(data,
							position,
							stateOffsets[state]
							);
					
					state = STATE_END;
					
					break;
					
				}

				case(0):  {
					
					tag5 = ByteUtils.readInt(data, position, 2);
					
					if(tag5 != TAG_ID)
						
						error = true;
					
					// data[position + 2] is the byte stepped over by the 3-byte tag state; a value
					// of 1 selects the 133-byte layout.
					int checksumMarker			=	data[ position + 2 ];
					
					if(checksumMarker == 0x01)
						
						checksum = true;
					
					state = 1;
					
					break;
				}
				case (1):
				case (0xfe): {
					
					length5 = ByteUtils.readInt(data, position, 2);
					
					if(checksum)
						
						expectedSize = 133;
					
					else
						
						expectedSize = BASE_SIZE;
					
					// Example: an unmarked element needs length 53 (53+5 = 58), and a marked one
					// needs 128. A mismatch stops the loop with the cursor at parseposition+5.
					if( (length5 + 5) != expectedSize)
						
						error = true;
					
					if(checksum)
						
						state = 0xfd;
					
					else
						
						state = STATE_CHECK;
					
					break;
				}
				case (0xfd): {
					
					// This skips length5 bytes past the 5-byte header. oldstate is then forced to
					// STATE_END because 0xfd lies outside stateOffsets; the closing addition then
					// adds 0, returning parseposition+5+length5.
					position += length5;
					
					oldstate = STATE_END;
					
					state = STATE_END;
					
					break;
				}
				default: break;
				
			}
			
			position = position + stateOffsets[oldstate];
			
		}
		
		return position;
		
	}

	/**
	 * @return the issuing authority's code page
	 */
	public int getIssuingAuthorityCodePage() {
		return issuingAuthorityCodePage;
	}

	/**
	 * @return the driving licence issuing authority
	 */
	public String getDrivingLicenceIssuingAuthority() {
		return drivingLicenceIssuingAuthority;
	}

	/**
	 * @return the driving licence issuing nation
	 */
	public int getDrivingLicenceIssuingNation() {
		return drivingLicenceIssuingNation;
	}

	/**
	 * @return the driving licence number
	 */
	public String getDrivingLicenceNumber() {
		return drivingLicenceNumber;
	}
	
}
