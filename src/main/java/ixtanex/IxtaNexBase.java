package ixtanex;

import app.parse.BaseParser;

public abstract class IxtaNexBase extends BaseParser {
	/**
	 * Second length accessor that subclasses must supply.
	 */
	public abstract int getLength2();
}
