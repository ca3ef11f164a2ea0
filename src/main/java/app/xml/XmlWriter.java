package app.xml;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * Generates XML from output produced by the SAX parser
 */
public class XmlWriter implements ContentHandler, Serializable {
	// ensure that this class is serializable
	private static final long serialVersionUID = -8825292976570368036L;

	// Line separator appended after each output line
	String LINE_SEPARATOR = System.getProperty("line.separator");

	// Include empty attributes
	boolean include_empty = true;

	// Buffer to hold the output string
	StringBuffer buffer = new StringBuffer();

	String dtdpath = "";
	String doctype = "";
	/**
	 * Nesting level: startElement and writeElement add one, endElement and closeElement remove
	 * one; it sets the indent width.
	 */
	int depth = 0;
	String encoding = "UTF-8"; // default
	Attributes doctypeattributes = null;

	public XmlWriter() {
	}

	/**
	 * Clears only the output; depth and the other settings are kept.
	 */
	public void reset() {
		buffer = new StringBuffer(10000);
	}

	// Choose whether to include empty attributes or not
	// If you want to keep just the important ones
	public void setIncludeEmpty(boolean store) {
		include_empty = store;
	}

	// doctype information for the enclosing outer element
	public void setDoctype(String dtdpath, String doctype,
			Attributes doctypeattribs) {
		this.dtdpath = dtdpath;
		this.doctype = doctype;
		this.doctypeattributes = doctypeattribs;
	}

	/**
	 * Text content is ignored; only elements and attributes reach the output.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	// Choose whether to include 8 bit or 16 bit encoding
	public void setEncodingUtf8() {
		encoding = "UTF-8";
	}

	public void setEncodingUtf16() {
		encoding = "UTF-16";
	}

	@Override
	public void startDocument() {
		depth = 0;
		buffer.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		if (!dtdpath.equals(""))
			buffer.append("<!DOCTYPE " + doctype + " SYSTEM \"" + dtdpath
					+ "\">" + LINE_SEPARATOR);
		if (!doctype.equals("") ) {
			buffer.append("<" + doctype);
			if ( this.doctypeattributes != null )
			{
				String tabstr="\t";
				for (int i = 0; i < this.doctypeattributes.getLength(); i++) {
					buffer.append(tabstr + " " + doctypeattributes.getQName(i)
							+ "=");
					// Values are copied as given, without escaping.
					buffer.append("\"" + doctypeattributes.getValue(i) + "\"");
				}
			}
			buffer.append(">" + LINE_SEPARATOR);
		}
	}

	@Override
	public void endDocument() {
		buffer.append("</" + doctype + ">" + LINE_SEPARATOR);
	}

	/**
	 * Indents by three spaces plus one tab per level and puts each attribute on its own line. When
	 * include_empty is false, null or empty values are dropped.
	 */
	@Override
	public void startElement(String uri, String localname, String qname,
			Attributes attribs) {
		// Create tabs for clarity
		String tabstr = "";
		depth++;
		for (int j = 0; j < depth; j++)
			buffer.append("   ");
		for (int j = 0; j < depth; j++)
			tabstr += "\t";

		// Do not include the localname if not using namespaces
		buffer.append(tabstr + "<" + qname + " ");

		if (attribs != null) {
			for (int i = 0; i < attribs.getLength(); i++) {
				if (include_empty
						|| (attribs.getValue(i) != null && attribs.getValue(i)
								.length() > 0)) {
					buffer.append(tabstr + " " + attribs.getQName(i) + "=");
					buffer.append("\"" + attribs.getValue(i) + "\""
							+ LINE_SEPARATOR);
				}
			}
		}
		buffer.append(">" + LINE_SEPARATOR);
	}

	/**
	 * Writes content as given and leaves the element open; it must be paired with closeElement,
	 * which reverses the depth change and ignores its content argument.
	 */
	public void writeElement(String content, String qname) {

		// Create tabs for clarity
		String tabstr = "";
		depth++;
		for (int j = 0; j < depth; j++)
			buffer.append("   ");
		for (int j = 0; j < depth; j++)
			tabstr += "\t";
		// Do not include the localname if not using namespaces
		buffer.append(tabstr + "<" + qname + ">");
		buffer.append(content);

	}
	public void closeElement(String content, String qname) {

		depth--;
		buffer.append("</" + qname + ">" + LINE_SEPARATOR);
	}
	@Override
	public void endElement(String uri, String localname, String qname) {
		String tabstr = "";
		for (int j = 0; j < depth; j++)
			tabstr += "   ";
		depth--;
		buffer.append(tabstr + "</" + qname + ">" + LINE_SEPARATOR);
	}

	@Override
	public void endPrefixMapping(String prefix) {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	@Override
	public void processingInstruction(String target, String data) {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}

	public String getOutput() {
		return buffer.toString();
	}

	/**
	 * Turns each attribute into a child element, e.g. name="a" becomes <name>a</name>.
	 */
	public void writeAttributeElements(Attributes attribs) {

		for (int i = 0; i < attribs.getLength(); i++) {
			writeElement(attribs.getValue(i), attribs.getQName(i));
			closeElement(attribs.getValue(i), attribs.getQName(i));
		}
	}

}
