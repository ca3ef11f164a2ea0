/*
 * An abstract subclass of BaseParser that declares no members of its own.
 */
package ixtanex;

import app.parse.BaseParser;

public abstract class AbstractIxtaNex extends BaseParser
{
}
