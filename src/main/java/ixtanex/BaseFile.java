/*
 * Abstract parser base for element files; it adds nothing to what BaseParser supplies.
 */
package ixtanex;

import app.parse.BaseParser;

public abstract class BaseFile extends BaseParser {

}
