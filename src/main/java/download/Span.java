/*
 * Value holder for an int start, end and borderType, plus named int constants for borderType
 * values. The constructor accepts any ints: nothing checks start against end or borderType against
 * the constants, and the fields stay writable from within the package.
 */
package download;

class Span {
	public static final int KEYWORD_CASE = 25;
	public static final int KEYWORD_DO = 24;
	public static final int KEYWORD_IF = 22;
	public static final int KEYWORD_ELSE = 21;
	public static final int TOKEN_D = 20;
	public static final int TOKEN_B = 19;
	public static final int KEYWORD_VOID = 18;
	public static final int KEYWORD_NEW = 17;
	public static final int KEYWORD_FOR = 6;
	public static final int KEYWORD_GOTO = 5;
	public static final int KEYWORD_TRY = 4;
	public static final int KEYWORD_LONG = 3;
	public static final int TOKEN_C = 2;
	public static final int KEYWORD_INT = 1;
	int start = 0;
	int end = 0;
	int borderType = 0;

	public Span(int start, int end, int borderType) {
		this.start = start;
		this.end = end;
		this.borderType = borderType;
	}

	public int getBorderType() {
		return borderType;
	}

	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}
}
