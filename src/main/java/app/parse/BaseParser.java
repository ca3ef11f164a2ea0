/*
 * Base for the binary block parsers: subclasses implement parse, keep the block's tag and length
 * words in the shared fields, and can use the code constants and string-trimming helpers.
 */
package app.parse;

import parse.errors.TachoParseException;

abstract public class BaseParser {
    public abstract int parse(byte[] data, int position) throws TachoParseException;
    protected int tag = 0;
    protected int length = 0;

    protected static final int ZERO_CODE = 0;
    protected static final int ONE_CODE = 0x01;
    protected static final int SKIP_CODE = 0xFD;
    protected static final int END_CODE = 0xFE;

    protected static final int LAST_CODE = 0xFF;

    protected static final int CHECKSUM_LENGTH = 133;
        
	public int getTag() {
		return tag;
	}
	
	public int getLength() {
		return length;
	}
	

	/**
	 * Drops trailing whitespace and NUL characters, so AB followed by a space and two NULs becomes
	 * AB; an all-blank string becomes empty.
	 */
	protected String trimTrailing(String str) {
		int index = str.length();

		while((index > 0 ) &&
				((Character.isWhitespace(str.charAt(index - 1))||
						(str.charAt(index - 1) == '\0'))))
				index--;
		return str.substring(0, index);
			
	}

	/**
	 * Strips leading spaces and NUL characters; the counterpart of trimTrailing.
	 */
	protected String removeLeadingSpaces(String str) {
		// Unlike trimTrailing, only spaces and NULs are stripped here, so a leading tab stays.
		int index = 0;

		while((index < str.length()) &&
				((str.charAt(index) == ' ') || (str.charAt(index) == '\0')))
				index++;
		return str.substring(index);
	}
}
