package calibration5;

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
		// The bytes are sign-extended before the shift and OR, so a byte of 0x80 or more in
		// data[6] turns on all the high bits. The position argument is ignored; fixed offsets 5
		// and 6 are read.
		this.value = (data[5] << 8) | data[6];
		// This always advances seven bytes, whatever was read.
		return position + RECORD_LENGTH;
	}

	public int getValue() {
		return this.value;
	}

}
