package calibration5;

import app.parse.BaseParser;

public class EfCardDataDownload extends BaseParser {
	private static final int RECORD_LENGTH = 7;
	int value = 0;

	private EfCardDataDownload() {
	}

	public static final EfCardDataDownload create() {
		EfCardDataDownload efCardDownload = new EfCardDataDownload();
		return efCardDownload;
	}

	@Override
	public int parse(byte[] data, int position) {
		// The bytes are masked so they combine into an unsigned 16-bit value. Fixed
		// offsets 5 and 6 are read regardless of position.
		this.value = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
		// The position always moves by the fixed seven-byte record length.
		return position + RECORD_LENGTH;
	}

	public int getValue() {
		return this.value;
	}

}
