/*
 * Parses an element holding six 24-byte vehicle records per unit of the multiplier given to
 * create. After a 2-byte tag, a marker byte and a 2-byte length, it either parses the records one
 * after another into the records array or, when the marker is 1, skips length3 bytes. expectedSize
 * is the minimum array length checked at the start of each parse.
 */
package ixtanex;

import app.parse.BaseParser;
import bytes.ByteUtils;
import calibration6.VehicleRecord;
import records.Described;
import parse.errors.TachoParseException;

public class VehicleRecordFile extends BaseParser {
	
	protected int tag3 = 0;
	protected int length3 = 0;
	private static final int BASE_SIZE = 869;	
	private int expectedSize = BASE_SIZE;	
	private static final int TAG_ID = 1282;
	
	private static final int STATE_CHECK = 2;
	private static final int STATE_END = 3;

	private int recordCount = 0;
	
	private Described[] records;	
	
	private static final int[] stateOffsets = new int[] { 3, 2, 24, 0 };

	public static final VehicleRecordFile create(int multiplier) {
		
		VehicleRecordFile ixtaNex = new VehicleRecordFile();
		
		ixtaNex.setRecordCount(multiplier);
		
		return ixtaNex;
		
	}
	
	@Override
	public int getTag() {
		
		return tag3;
		
	}
	
	@Override
	public int getLength() {
		
		return length3;
		
	}
	
	@Override
	public int parse(byte[] data, int parseposition) throws TachoParseException {
		
		if(data == null || data.length < expectedSize)
			
			throw new TachoParseException("DATASIZE_MISMATCH");
		
		int position = parseposition;			
		
		int state = 0;
		int oldstate = state;
		
		boolean error = false;
		
		// Six records per multiplier unit; for example, a multiplier of 2 gives 12 records and 288
		// bytes, and the method returns parseposition+293.
		int stateLoops = recordCount * 6;
		
		/*
		 * Build the array to hold the records,
		 * six for each unit of the multiplier
		 * (recordCount)
		 */
		
		records = new Described[stateLoops];
		
		boolean checksum = false;
		
		while(state != STATE_END && !error) {
			
			oldstate = state;
			
			switch(state) {
				case(STATE_CHECK): {
					
					if(stateLoops != 0) {
						
						records[(6 * recordCount) - stateLoops] = new VehicleRecord();
						
						( (VehicleRecord) records[(6 * recordCount) - stateLoops] ).parse(data, position);
						
						stateLoops --;
						
					} else {
						
						// Reached only when the multiplier is 0. Keeping the cursor from advancing
						// by 24, together with the STATE_END set just below, makes the method
						// return parseposition+5 with an empty array.
						oldstate = STATE_END;
						
					}
					
					if(stateLoops == 0)
						
						state = STATE_END;
					
					break;
				}				
				case(0): {
					
					tag3 = ByteUtils.readInt(data, position, 2);
					
					if(tag3 != TAG_ID)
						
						error = true;
					
					int checksumMarker			=	data[ position + 2 ];
					
					if(checksumMarker == 0x01)
						
						checksum = true;
					
					state = 1;
					
					break;
				}
				case (1):
				case (0xfe): {
					
					length3 = ByteUtils.readInt(data, position, 2);
					
					if(checksum)
						
						expectedSize = 133;
					
					else
						
						expectedSize = ( (6 * recordCount) * stateOffsets[ STATE_CHECK ] + 5);
					
					if(checksum)
						
						state = 0xfd;
					
					else
						
						state = STATE_CHECK;
					
					break;
				}
				case (0xfd): {
					
					// On this path the records array keeps its 6*recordCount slots, all null.
					// oldstate becomes STATE_END because 0xfd lies outside stateOffsets.
					position = position + length3;
					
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
	
	private void setRecordCount(int multiplier) {
		
		recordCount = multiplier;
		
		// Until a parse reaches the length step, the minimum array length equals the multiplier
		// itself.
		expectedSize = recordCount;
		
	}
	
	public Described[] getEventFaults() {
		
		return records;
		
	}
	
}
