package ixtanex;

import app.parse.BaseParser;

public abstract class IxtaNexBase extends BaseParser {
	/**
	 * Card type (the first body byte of EF_Application_Identification), which subclasses must supply.
	 */
	public abstract int getCardType();
}
