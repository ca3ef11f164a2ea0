/*
 * Serialises a download settings Properties map to an indented XML file, and parses such a file
 * back into the same map with a SAX handler. readConfig wraps the caller's Properties in a
 * handler, so every startElement call writes straight into that map. writeConfig runs buildXml,
 * which joins the output of xmlTag and emptyElement, and then writeFile. The static indentLevel is
 * shared by all the builders, so each opening xmlTag needs a closing one in reverse order for the
 * next document to start at column zero. Flags are written as empty elements only when true, and
 * are read back as TRUE when present and FALSE otherwise.
 */
package download2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DownloadConfigXml extends DefaultHandler {

	/**
	 * Tab depth for the next tag. It is raised after each opening tag and lowered before each
	 * closing tag, and being static it is one counter for every build in the process.
	 */
	private static int indentLevel = 0;

	private static final String NEWLINE = "\n";
	/**
	 * The constructor replaces this map with the caller's object, so parsed values land in the
	 * caller's Properties itself.
	 */
	private Properties settings = new Properties();
	Locale locale;
	
	


	private DownloadConfigXml(Properties properties, Locale locale ) {
		settings = properties;
		this.locale = locale;
	}

	/**
	 * Returns true on success and false if writeFile throws IOException; other exceptions are not
	 * caught here.
	 */
	public static boolean writeConfig( Path path, Properties properties, Locale local) {
		boolean myDownloadConfigOK = true;

			try {
				writeFile( path, buildXml( properties, local ) );
				myDownloadConfigOK = true;
			} catch (IOException e) {
				myDownloadConfigOK = false;
			}
		return myDownloadConfigOK;
	}

	/**
	 * Missing keys fall back to DownloadPlugin defaults, except detailed speed, whose default is
	 * derived from the naming convention.
	 */
	private static final String buildXml( Properties values, Locale locale) {

		String attr1 = "";
		String attr2 = "";
		String attr3 = "";

		StringBuffer strBuf = new StringBuffer();


		strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NEWLINE );

		attr1 = DownloadPlugin.ATTR_VERSION + "=\"" + values.getProperty( DownloadPlugin.ATTR_VERSION, DownloadPlugin.DEFAULT_VERSION ) + "\"";
		attr2 = DownloadPlugin.ATTR_NAMING_CONVENTION + "=\"" + values.getProperty( DownloadPlugin.ATTR_NAMING_CONVENTION, DownloadPlugin.getNamingConvention(locale) ) + "\"";
		// Starting from level 0, opening download sets indentLevel to 1 and opening default sets
		// it to 2, so the flag elements below are indented by two tabs.
		strBuf.append(xmlTag(DownloadPlugin.TAG_DOWNLOAD, false, attr1, attr2));

		strBuf.append(xmlTag(DownloadPlugin.TAG_DEFAULT, false));
		
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_OVERVIEW, DownloadPlugin.DEFAULT_OVERVIEW ));
		

		// The activities type decides which extra attributes the activities element gets. A type
		// other than the four known ones writes no activities element at all, even when the flag
		// is TRUE.
		String value = values.getProperty( DownloadPlugin.ATTR_ACTIVITIES_TYPE, DownloadPlugin.ACTIVITIES_ALL );
		attr1 = DownloadPlugin.ATTR_ACTIVITIES_TYPE + "=\"" + value + "\"";
		switch ( value ) {
		case DownloadPlugin.ACTIVITIES_FROM_TO : 
			// The default begin is ten days before now in Unix seconds: 10*24*3600 = 864000, so
			// with now = 1000000 the begin is 136000.
			attr2 = DownloadPlugin.ATTR_BEGIN + "=\"" + values.getProperty(DownloadPlugin.ATTR_BEGIN, Long.toString(System.currentTimeMillis()/1000 - 10*24*3600) ) + "\"";
			attr3 = DownloadPlugin.ATTR_END +   "=\"" +values.getProperty(DownloadPlugin.ATTR_END, Long.toString(System.currentTimeMillis()/1000) )  + "\"";
			// emptyElement still checks the activities flag, so these attributes are dropped
			// together with the element when that flag is false.
			strBuf.append(emptyElement(values, DownloadPlugin.TAG_ACTIVITIES, DownloadPlugin.DEFAULT_ACTIVITIES, attr1, attr2, attr3));
			break;
		case DownloadPlugin.ACTIVITIES_LAST_DAYS :
			attr2 = DownloadPlugin.ATTR_DAYS + "=\"" + values.getProperty(DownloadPlugin.ATTR_DAYS, DownloadPlugin.DEFAULT_DAYS ) + "\"";
			strBuf.append(emptyElement(values, DownloadPlugin.TAG_ACTIVITIES, DownloadPlugin.DEFAULT_ACTIVITIES, attr1, attr2));
			break;
		case DownloadPlugin.ACTIVITIES_ALL :
		case DownloadPlugin.ACTIVITIES_SINCE_LAST :
			strBuf.append(emptyElement(values, DownloadPlugin.TAG_ACTIVITIES, DownloadPlugin.DEFAULT_ACTIVITIES, attr1));
			break;
		default :
			break;

		}
		
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_TECHNICAL_DATA, DownloadPlugin.DEFAULT_TECHNICAL_DATA ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_EVENTS_FAULTS, DownloadPlugin.DEFAULT_EVENTS_FAULTS ));
		// Detailed speed defaults to TRUE only when the stored naming convention is E; any other
		// convention gives FALSE.
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_DETAILED_SPEED, DownloadPlugin.getDetailedSpeedFlag( values.getProperty(DownloadPlugin.ATTR_NAMING_CONVENTION, DownloadPlugin.getNamingConvention(locale)) ) ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_CARD_DOWNLOAD, DownloadPlugin.DEFAULT_CARD_DOWNLOAD ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_SPEED_PROFILES, DownloadPlugin.DEFAULT_SPEED_PROFILES ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_REVOLUTION_PROFILES, DownloadPlugin.DEFAULT_REVOLUTION_PROFILES ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_HIGH_RESOLUTION_SPEED, DownloadPlugin.DEFAULT_HIGH_RESOLUTION_SPEED ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_ADDITIONAL_INPUT, DownloadPlugin.DEFAULT_ADDITIONAL_INPUT ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_ADDITIONAL_DATA_AT_VEHICLE_STOP, DownloadPlugin.DEFAULT_ADDITIONAL_DATA_AT_VEHICLE_STOP ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_LONG_TERM_SPEED_RECORDING, DownloadPlugin.DEFAULT_LONG_TERM_SPEED_RECORDING ));
		strBuf.append(emptyElement(values, DownloadPlugin.TAG_TRACE_BUFFER, DownloadPlugin.DEFAULT_TRACE_BUFFER ));

		// Closing in reverse order of opening returns indentLevel to its starting value.
		strBuf.append(xmlTag(DownloadPlugin.TAG_DEFAULT, true));
		strBuf.append(xmlTag(DownloadPlugin.TAG_DOWNLOAD, true));

		return strBuf.toString();
	}

	/**
	 * An opening tag is indented at the current level and then raises it. A closing tag lowers the
	 * level first, so </default> lines up with <default>. Attributes are appended after a space
	 * exactly as given, so callers pass them already formatted as name="value".
	 */
	private static final String xmlTag(String xmlTag, boolean closing, String... attrs) {
		String retVal = "";
		if (closing) {
			indentLevel--;
			for (int i = 0; i < indentLevel; i++) retVal += "\t";
			retVal += "</" + xmlTag + ">" + NEWLINE;
		} else {

			for (int i = 0; i < indentLevel; i++) retVal += "\t";

			retVal += "<" + xmlTag;

			for (String attr : attrs) {
				retVal += " " + attr;
			}

			retVal += ">" + NEWLINE;
			indentLevel++;
		}
		return retVal;

	}

	private static final String emptyElement(Properties values, String  xmlTag, String defValueTag, String...  attrs) {
		String retVal = "";

		// Only the text true, in any case, enables the element. Values such as yes or 1, or a
		// missing key whose default is FALSE, give an empty string.
		String value = values.getProperty(xmlTag, defValueTag).toLowerCase();

		if (Boolean.parseBoolean(value)) {

			
			// Self-closing elements leave indentLevel unchanged.
			for (int i = 0; i < indentLevel; i++) retVal += "\t";
			
			retVal += "<" + xmlTag;

			for (String attr : attrs) {
				retVal += " " + attr;
			}
			retVal += "/>";
			retVal += NEWLINE;
		}
		return retVal;
	}
	
	private static void writeFile( Path path, String data ) throws IOException {

		// Files.createDirectory creates a single directory level; an IOException from it, as from
		// any step here, makes writeConfig return false.
		if (!Files.exists(path.toAbsolutePath().getParent())) Files.createDirectory(path.toAbsolutePath().getParent());
		// The file is kept read-only between writes, so the flag is cleared first or the write
		// would fail.
		if (Files.exists(path) && !Files.isWritable(path)) path.toFile().setWritable(true);
		// The whole document is echoed to standard output before it is written.
		System.out.println(data);
		// Encoded as UTF-8 to match the encoding named in the XML declaration.
		byte plain[]  = data.getBytes("UTF-8");
		Files.write( path, plain );
		// Files.write without options creates or truncates the file; afterwards the read-only flag
		// is set again.
		if (Files.exists(path)) path.toFile().setWritable(false);
	}

	// parser methods
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {

		// Only qName is used. Any element whose name matches a flag sets that flag TRUE, wherever
		// it appears in the document.
		String version = "";
		String namingconfention = ""; 
		
		// Elements not named in a case, including default, leave the settings untouched.
		switch ( qName ) {

		case DownloadPlugin.TAG_DOWNLOAD : 
			// Clearing on the root element means keys from a previous load do not survive; flags
			// absent from the file end up false.
			settings.clear();
			// Setting all thirteen flags to FALSE first makes a missing element mean disabled,
			// since the flag cases below only ever write TRUE.
			for (String flag : new String[] { DownloadPlugin.TAG_OVERVIEW, DownloadPlugin.TAG_ACTIVITIES,
					DownloadPlugin.TAG_TECHNICAL_DATA, DownloadPlugin.TAG_EVENTS_FAULTS, DownloadPlugin.TAG_DETAILED_SPEED,
					DownloadPlugin.TAG_CARD_DOWNLOAD, DownloadPlugin.TAG_SPEED_PROFILES, DownloadPlugin.TAG_REVOLUTION_PROFILES,
					DownloadPlugin.TAG_HIGH_RESOLUTION_SPEED, DownloadPlugin.TAG_ADDITIONAL_INPUT,
					DownloadPlugin.TAG_ADDITIONAL_DATA_AT_VEHICLE_STOP, DownloadPlugin.TAG_LONG_TERM_SPEED_RECORDING,
					DownloadPlugin.TAG_TRACE_BUFFER }) {
				settings.setProperty(flag, "FALSE");
			}
			version = attrs.getValue(DownloadPlugin.ATTR_VERSION);
			// A missing version attribute is treated as the current version, so such a file passes
			// the version check in readConfig.
			version = ( version == null ) ? DownloadPlugin.DEFAULT_VERSION : version;
			settings.setProperty( DownloadPlugin.ATTR_VERSION, version );
			namingconfention = attrs.getValue(DownloadPlugin.ATTR_NAMING_CONVENTION);
			// A missing naming convention falls back to the one derived from the locale passed to
			// readConfig.
			namingconfention = ( namingconfention == null ) ? DownloadPlugin.getNamingConvention(locale) : namingconfention;
			settings.setProperty( DownloadPlugin.ATTR_NAMING_CONVENTION, namingconfention );
			break;

		case DownloadPlugin.TAG_ACTIVITIES : 
			settings.setProperty(qName, "TRUE");
			String activityType = attrs.getValue(DownloadPlugin.ATTR_ACTIVITIES_TYPE);
			activityType = ( activityType == null ) ? DownloadPlugin.ACTIVITIES_ALL : activityType ;
			settings.setProperty(DownloadPlugin.ATTR_ACTIVITIES_TYPE, activityType );
			// A missing type means all. Missing bounds get the same defaults buildXml uses: begin
			// ten days before now, end now, and days 10.
			switch (activityType) {
			case DownloadPlugin.ACTIVITIES_FROM_TO :
				String activityBegin = attrs.getValue(DownloadPlugin.ATTR_BEGIN);
				activityBegin = ( activityBegin == null ) ? Long.toString(System.currentTimeMillis()/1000 - 10*24*3600) : activityBegin;
				settings.setProperty(DownloadPlugin.ATTR_BEGIN, activityBegin );
				String activityEnd = attrs.getValue(DownloadPlugin.ATTR_END);
				activityEnd = ( activityEnd == null ) ? Long.toString(System.currentTimeMillis()/1000) : activityEnd;
				settings.setProperty(DownloadPlugin.ATTR_END, activityEnd );
				break;
			case DownloadPlugin.ACTIVITIES_LAST_DAYS :
				String activityDays = attrs.getValue(DownloadPlugin.ATTR_DAYS);
				activityDays = ( activityDays == null ) ? DownloadPlugin.DEFAULT_DAYS : activityDays;
				settings.setProperty(DownloadPlugin.ATTR_DAYS,  activityDays);
				break;
			}
			break;
			
		case DownloadPlugin.TAG_OVERVIEW :
		case DownloadPlugin.TAG_TECHNICAL_DATA :
		case DownloadPlugin.TAG_EVENTS_FAULTS :
		case DownloadPlugin.TAG_DETAILED_SPEED :
		case DownloadPlugin.TAG_CARD_DOWNLOAD :
		case DownloadPlugin.TAG_SPEED_PROFILES :
		case DownloadPlugin.TAG_REVOLUTION_PROFILES :
		case DownloadPlugin.TAG_HIGH_RESOLUTION_SPEED :
		case DownloadPlugin.TAG_ADDITIONAL_INPUT :
		case DownloadPlugin.TAG_ADDITIONAL_DATA_AT_VEHICLE_STOP :
		case DownloadPlugin.TAG_LONG_TERM_SPEED_RECORDING :
		case DownloadPlugin.TAG_TRACE_BUFFER :
			settings.setProperty(qName, "TRUE");
			break;
		}
	}
	
	/**
	 * No state depends on closing tags; each element is handled completely when it opens.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	}

	/**
	 * Returns 0 on success, -3 if the file does not exist, -2 if parsing finished but the version
	 * read differs from DEFAULT_VERSION, and -1 for any exception, including malformed XML. After
	 * -1 or -2 the caller's Properties may hold partly parsed values.
	 */
	public static int readConfig(Path path, Properties properties, Locale local) {
		
		int retVal = 0;

		try {
			DownloadConfigXml handler = new DownloadConfigXml(properties, local);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities from the config file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// Existence is checked only after the parser is built, so a parser configuration
			// failure reports -1 even when the file is missing.
			if (!Files.exists(path)) return -3;
			InputStream xml = Files.newInputStream(path);
			saxParser.parse( xml, handler);
			// The empty-string default makes a map with no version count as a mismatch.
			if (!properties.getProperty(DownloadPlugin.ATTR_VERSION, "").equals(DownloadPlugin.DEFAULT_VERSION)) retVal = -2;
		} catch (Exception ex) {
			ex.printStackTrace();
			retVal = -1;
		}
		return retVal;
	}
}
