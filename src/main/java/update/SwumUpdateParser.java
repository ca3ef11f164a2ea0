package update;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX handler that reads a SWUM update description and records the versions and binary file paths
 * it finds into a caller-supplied Properties object.
 */
public class SwumUpdateParser extends DefaultHandler
{
    /**
     * Property keys written by this parser; indexed entries get "_" and a zero-based counter
     * appended.
     */
    public static final String thisVersionKey = "dtco.update.thisVersion";
    public static final String baseVersionAllKey = "dtco.update.baseVersionAll";
    public static final String baseVersionCountKey = "dtco.update.baseVersionCount";
    /**
     * Each base version is stored as baseVersionKey + "_" + n, for example
     * "dtco.update.baseVersion_0".
     */
    public static final String baseVersionKey = "dtco.update.baseVersion";
    public static final String binFileCountKey = "dtco.update.binFileCount";
    /**
     * Each bin file is stored as binFileKey + "_" + n, holding an absolute path.
     */
    public static final String binFileKey = "dtco.update.binFile";
    public static final String swumVersionKey = "dtco.update.swumVersion";


    /**
     * Element names accepted by startElement; any other element aborts the parse with a
     * SAXException.
     */
    public static final String	swumTag                 = "swum";
    public static final String	baseFirmwareVersionTag	= "BaseFirmwareVersion";
    public static final String	thisFirmwareVersionTag	= "ThisFirmwareVersion";
    public static final String	firmwareVersionTag	    = "FirmwareVersion";
    public static final String	externalFlashEraseTag	= "ExternalFlashErase";
    public static final String	internalFlashEraseTag	= "InternalFlashErase";
    public static final String	serialFlashEraseTag	    = "SerialFlashErase";
    public static final String	sramEraseTag	        = "SramErase";
    public static final String	externalFlashWriteTag	= "ExternalFlashWrite";
    public static final String	internalFlashWriteTag	= "InternalFlashWrite";
    public static final String	serialFlashWriteTag	    = "SerialFlashWrite";
    public static final String	sramWriteTag	        = "SramWrite";
    public static final String	addressRangeTag	        = "AddressRange";
    public static final String	binFileTag	            = "BinFile";
    public static final String	crc32Tag	            = "Crc32";
    public static final String	crc32AddressTag	        = "Crc32Address";
    public static final String	restartDtcoTag	        = "RestartDtcoApplication";

    public static final String	versionAttr 	    = "version";
    public static final String	endAttr 	        = "end";
    public static final String	startAttr 	        = "start";
    public static final String	nameAttr 	        = "name";

    public static final String fileSuffix           = ".DTCO3283";

    /**
     * Replaced by the caller's instance in the constructor, so results land directly in the
     * caller's Properties.
     */
    private Properties properties = new Properties();
    private Path updatePath;
    /**
     * These counters are the next free index and, after the parse, the number of entries written.
     */
    private int baseVersionCount = 0;
    private int binFileCount = 0;


    /**
     * Tracks which parent element the next FirmwareVersion belongs to.
     */
    enum ParseState
    {
        SWUM_XML_STATE_START,
        SWUM_XML_STATE_BASE_VERSION,
        SWUM_XML_STATE_THIS_VERSION;

        public static ParseState[] copyStates()
        {
            // to receive a copy of the states
            return values().clone();
        }
    }
    /**
     * FirmwareVersion elements seen in START state are ignored.
     */
    private ParseState parseState = ParseState.SWUM_XML_STATE_START;

    /**
     * Private because instances are only created by parse().
     */
    private SwumUpdateParser(Properties properties, Path updatePath)
    {
        super();
        this.properties = properties;
        this.updatePath = updatePath;
    }

    /**
     * Parses the given SWUM file and stores the found values in the properties.
     *
     * @return 0 on success, -3 if the file does not exist, -1 on any other error
     */
    public static int parse(Path xmlFile, Properties properties)
    {
        int retVal = 0;
        try {
            // Use an instance of ourselves as the SAX event handler
            Path updatePath = xmlFile.getParent();
            SwumUpdateParser handler = new SwumUpdateParser(properties, updatePath);
            // Returns before any parser or stream is created, so a missing file leaves the
            // properties untouched.
            if( !Files.exists(xmlFile) ) return -3;
            // The DTD is loaded from the classpath next to this class, not from the system id in
            // the document.
            InputStream in = SwumUpdateParser.class.getResourceAsStream("swum.dtd");
            BufferedInputStream bin = new BufferedInputStream(in);
            InputSource swumDTD = new InputSource(bin);
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // Returns the bundled DTD for any system id ending in "swum.dtd"; every other external
            // entity resolves to empty input, so nothing else is fetched.
            reader.setEntityResolver(new EntityResolver(){
                @Override
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
                {
                    if (systemId.endsWith("swum.dtd")){
                        return swumDTD;
                    }
                    // other external entities are not loaded
                    return new InputSource(new StringReader(""));
                }
            });
            // Assign handler methods
            reader.setContentHandler(handler);
            // The handler is also the error handler; with DefaultHandler's behaviour, only fatal
            // errors stop the parse.
            reader.setErrorHandler(handler);

            // open the provided XML instance
            InputStream xml = Files.newInputStream(xmlFile);

            // Parse the xml
            reader.parse( new InputSource(xml));
        } catch (Exception ex) {
            ex.printStackTrace();
            retVal = -1;
        }
        return retVal;
    }


    /**
     * Writes the summary keys once all elements are read.
     */
    @Override
    public void endDocument() throws SAXException
    {
        StringBuffer sb = new StringBuffer();

        // Joins the base versions with newlines in document order, for example "1.0\n1.1" for two
        // entries; with none, the result is an empty string.
        for(int i = 0; i < baseVersionCount; i++) {
            if( i != 0) sb.append("\n");
            sb.append(properties.get(baseVersionKey + "_" + i));
        }
        properties.setProperty(baseVersionAllKey,sb.toString());
        // Counts are stored as decimal strings because Properties holds only strings.
        properties.setProperty(baseVersionCountKey,"" + baseVersionCount);
        properties.setProperty(binFileCountKey,"" + binFileCount);
    }


    /**
     * Matches on the qualified name, so tag names must appear without a namespace prefix.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        String version = "";
        switch (qName) {
        case swumTag: {
            // Resets the state so a FirmwareVersion directly under the root is not recorded.
            parseState = ParseState.SWUM_XML_STATE_START;
            version = attributes.getValue(versionAttr);
            if( version != null) {
                properties.setProperty(swumVersionKey, version);
            }
            break;
        }
        case baseFirmwareVersionTag: {
            parseState = ParseState.SWUM_XML_STATE_BASE_VERSION;
            break;
        }
        case thisFirmwareVersionTag: {
            parseState = ParseState.SWUM_XML_STATE_THIS_VERSION;
            break;
        }
        // A FirmwareVersion without a version attribute is skipped and does not advance the
        // counter.
        case firmwareVersionTag: {
            version = attributes.getValue(versionAttr);
            if( version != null) {
                switch(parseState) {
                case SWUM_XML_STATE_THIS_VERSION:
                    properties.setProperty(thisVersionKey,version);
                    break;
                case SWUM_XML_STATE_BASE_VERSION:
                    // Uses the counter before incrementing it, so indices start at 0 and have no
                    // gaps.
                    properties.setProperty(baseVersionKey + "_" + baseVersionCount,version);
                    baseVersionCount++;
                    break;
                default:
                    break;
                }
            }
            break;
        }
        // These elements carry nothing the parser stores; they only reset the state so that later
        // FirmwareVersion elements are not attributed to a previous version block.
        case externalFlashEraseTag:
        case internalFlashEraseTag:
        case serialFlashEraseTag:
        case sramEraseTag:
        case crc32Tag:
        case crc32AddressTag:
        case restartDtcoTag:
        case addressRangeTag:
        case externalFlashWriteTag:
        case internalFlashWriteTag:
        case serialFlashWriteTag:
        case sramWriteTag: {
            parseState = ParseState.SWUM_XML_STATE_START;
            break;
        }
        case binFileTag: {
            String binFile = attributes.getValue(nameAttr);
            if( binFile != null) {
                // The name is resolved against the SWUM file's directory; an absolute name is kept
                // as given.
                properties.setProperty(binFileKey + "_" + binFileCount, updatePath.resolve(binFile).toAbsolutePath().toString());
                binFileCount++;
            }
            break;
        }
        default:
            throw new SAXException("Unknown xml Tag " + qName);

        }
    }
}
