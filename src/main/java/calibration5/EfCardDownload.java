/*
 * Reads one two-byte value at fixed offsets 5 and 6 of the data through ByteUtils.readInt, and
 * always reports seven bytes consumed by returning position + 7.
 */
package calibration5;

import bytes.ByteUtils;
import ixtanex.AbstractIxtaNex;

public class EfCardDownload extends AbstractIxtaNex {
	private static final int RECORD_LENGTH = 7;
	int value = 0;

	private EfCardDownload() {
	}

	public static final EfCardDownload create() {
		EfCardDownload efCardDownload = new EfCardDownload();
		return efCardDownload;
	}

	@Override
	public int parse(byte[] data, int position) {
		// The position argument is ignored; fixed offsets 5 and 6 are read.
		this.value = ByteUtils.readInt(data, 5, 2);
		return position + RECORD_LENGTH;
	}

	public int getValue() {
		return this.value;
	}

}
