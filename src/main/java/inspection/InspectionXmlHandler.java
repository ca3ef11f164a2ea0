/*
 * Stores and loads the inspection Properties as an XML document whose bytes are XORed with a
 * repeating 16-byte key. saveConfig builds a fixed
 * inspections/inspection/tolerances/event_thresholds layout in buildXml, with the static
 * indentLevel counter driving tab indentation. It hands the text to writeEncrypted, which leaves
 * the file read-only. loadConfig reverses the XOR and runs a SAX parse in which startElement,
 * characters and endElement share currentElement to route each element's text into the caller's
 * Properties. The XOR is its own inverse, so the key arrays in writeEncrypted and loadConfig must
 * stay identical.
 */
package inspection;

import static inspection.InspectionProfile.*;

import app.xml.SafeAttributes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InspectionXmlHandler extends DefaultHandler {


    /**
     * Shared by all buildXml calls. Each increment in buildXml is matched by a decrement, so the
     * counter returns to 0 and the next document starts unindented.
     */
    private static int indentLevel = 0;

    private static final String NEWLINE="\n";


    /**
     * Returns true when the write succeeds and false on IOException; other exceptions propagate to
     * the caller.
     */
    public static boolean saveConfig(final Path path, final Properties properties) {

        boolean myDownloadConfigOK = true;

        try {
            writeEncrypted(path, buildXml(properties));
            myDownloadConfigOK = true;
        } catch (IOException e) {
            myDownloadConfigOK = false;
        }
        return myDownloadConfigOK;
    }


    /**
     * Element order is fixed by the code, not by the Properties content. A missing key is written
     * with its default, so the output holds a full set of values except for the duration/distance
     * pairs, where only one of each is written.
     */
    private static final String buildXml(Properties values) {

        String attr1 = "";
        String attr2 = "";
        StringBuffer strBuf = new StringBuffer();


        // The declared UTF-8 encoding matches the getBytes("UTF-8") call in writeEncrypted.
        strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NEWLINE);

        //printing inspections
        attr1 = KEY_VERSION + "=\"" + InspectionProfile.DEFAULT_VERSION + "\"";
        // The root carries DEFAULT_VERSION rather than the stored version, so a saved file passes
        // loadConfig's check for "1".
        strBuf.append(buildOpenTag(KEY_INSPECTIONS, false, attr1) + NEWLINE);
        indentLevel++;

        //printing inspection
        attr1 = KEY_NAME + "=\"" + SafeAttributes.escape(values.getProperty(KEY_NAME, "default")) + "\"";
        // buildOpenTag joins attribute strings with spaces exactly as given, so each must already
        // be in key="value" form and any escaping has to happen here.
        attr2 = KEY_IS_DEFAULT + "=\"" + values.getProperty(KEY_IS_DEFAULT, InspectionProfile.DEFAULT_IS_DEFAULT) + "\"";

        strBuf.append(buildOpenTag(KEY_INSPECTION, false, attr1, attr2) + NEWLINE);
        indentLevel++;

        //Tolerances start
        strBuf.append(buildOpenTag(KEY_TOLERANCES, false) +NEWLINE);
        indentLevel++;

        strBuf.append(buildValueElement(values, KEY_CONTINOUS_DRIVING_TIME, InspectionProfile.DEFAULT_CONTINOUS_TIME) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_CONTINOUS_REST_TIME, InspectionProfile.DEFAULT_CONTINOUS_REST_TIME) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_DAILY_DRIVING_TIME, InspectionProfile.DEFAULT_DAILY_DRIVING_TIME) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_DAILY_REST_TIME, InspectionProfile.DEFAULT_DAILY_REST_TIME) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_WEEKLY_DRIVING_TIME, InspectionProfile.DEFAULT_WEEKLY_DRIVING_TIME) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_DOUBLE_WEEKLY_DRIVING_TIME, InspectionProfile.DEFAULT_DOUBLE_WEEKLY_DRIVING_TIME) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_WEEKLY_REST_TIME, InspectionProfile.DEFAULT_WEEKLY_REST_TIME) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_REPLACEMENT_ACTIVITY, InspectionProfile.DEFAULT_REPLACEMENT_ACTIVITY) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_HANDLE_OUT_OF_SCOPE, InspectionProfile.DEFAULT_HANDLE_OUT_OF_SCOPE) + NEWLINE);

        // use_swiss_mode is the one value element whose text is not required to parse as a long on
        // reload.
        strBuf.append(buildValueElement(values, KEY_USE_SWISS_MODE, InspectionProfile.DEFAULT_USE_SWISS_MODE) + NEWLINE);

        indentLevel--;
        //tolerances end
        strBuf.append(buildOpenTag(KEY_TOLERANCES, true) +NEWLINE);


        //Event thresholds start
        strBuf.append(buildOpenTag(KEY_EVENT_THRESHOLDS, false) +NEWLINE);
        indentLevel++;

        strBuf.append(buildValueElement(values, KEY_SECURITY_BREACH, InspectionProfile.DEFAULT_SECURITY_BREACH) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_POWER_SUPPLY_INTERRUPTION, InspectionProfile.DEFAULT_POWER_SUPPLY) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_DATA_INTEGRITY_ERROR, InspectionProfile.DEFAULT_DATA_INTEGRITY) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_MOTION_DATA_ERROR, InspectionProfile.DEFAULT_MOTION_DATA_ERROR) + NEWLINE);

        strBuf.append(buildValueElement(values, KEY_NO_OF_TIMEADJUSTMENTS, InspectionProfile.DEFAULT_NO_OF_TIMEADJUSTMENTS) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_NO_OF_INTERNAL_FAULT, InspectionProfile.DEFAULT_NO_OF_INTERNAL_FAULT) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_PERIOD_OF_TIMEADJUSTMENTS, InspectionProfile.DEFAULT_PERIOD_OF_TIMEADJUSTMENTS) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_NO_OF_CALIBRATIONS, InspectionProfile.DEFAULT_NO_OF_CALIBRATIONS) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_PERIOD_OF_CALIBRATIONS, InspectionProfile.DEFAULT_PERIOD_OF_CALIBRATIONS) + NEWLINE);

        strBuf.append(buildValueElement(values, KEY_DELTAK, InspectionProfile.DEFAULT_DELTAK) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_DELTAL, InspectionProfile.DEFAULT_DELTAL) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_UNNORMAL_ACCELERATION, InspectionProfile.DEFAULT_UNNORMAL_ACCELERATION) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_THRESHOLD_OVERSPEEDING, InspectionProfile.DEFAULT_THRESHOLD_OVERSPEEDING) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_NO_OF_OVERSPEEDINGS, InspectionProfile.DEFAULT_NO_OF_OVERSPEEDINGS) + NEWLINE);    

        strBuf.append(buildValueElement(values, KEY_PERIOD_EVENTS_FAULTS_REG, InspectionProfile.DEFAULT_PERIOD_EVENTS_FAULTS_REG) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_PERIOD_TYPE_EVENTS_FAULTS_REG, InspectionProfile.DEFAULT_PERIOD_TYPE_REG) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_PERIOD_EVENTS_FAULTS_VDO, InspectionProfile.DEFAULT_PERIOD_EVENTS_FAULTS_VDO) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_PERIOD_TYPE_EVENTS_FAULTS_VDO, InspectionProfile.DEFAULT_PERIOD_TYPE_VDO) + NEWLINE);

        strBuf.append(buildValueElement(values, KEY_PERIODE_EVENT_EIGHT, InspectionProfile.DEFAULT_FIVE) + NEWLINE);

        strBuf.append(buildValueElement(values, KEY_NO_OF_VEHICLE_MOTION, InspectionProfile.DEFAULT_NO_OF_VEHICLE_MOTION) + NEWLINE);
        strBuf.append(buildValueElement(values, KEY_NO_OF_IMS_ERROR, InspectionProfile.DEFAULT_NO_OF_IMS_ERROR) + NEWLINE);


        // Writes duration when it holds text, otherwise distance; the load side removes the other
        // key of each pair, so a file keeps just one. Example: duration "120" yields
        // duration_overspeed_checking with text 120; with duration absent or empty, distance is
        // written, defaulting to "500".
        if (values.getProperty(KEY_DURATION_OVERSPEED_CHECKING, "").length() != 0){

            strBuf.append(buildValueElement(values, KEY_DURATION_OVERSPEED_CHECKING, InspectionProfile.DEFAULT_DURATION_CHECKING) + NEWLINE);
        }
        else{
            strBuf.append(buildValueElement(values, KEY_DISTANCE_OVERSPEED_CHECKING, InspectionProfile.DEFAULT_DISTANCE_CHECKING) + NEWLINE);
        }

        strBuf.append(buildValueElement(values, KEY_ACTIVITY_TYPE, InspectionProfile.DEFAULT_ACTIVITY_TYPE) + NEWLINE);

        // Same choice for the activity-type pair, with distance defaulting to "500".
        if (values.getProperty(KEY_DURATION_ACTIVITY_TYPE_CHECKING, "").length() != 0){ 
            strBuf.append(buildValueElement(values, KEY_DURATION_ACTIVITY_TYPE_CHECKING, InspectionProfile.DEFAULT_DURATION_ACTIVITY) + NEWLINE);
        } else{
            strBuf.append(buildValueElement(values, KEY_DISTANCE_ACTIVITY_TYPE_CHECKING, InspectionProfile.DEFAULT_DISTANCE_ACTIVITY) + NEWLINE);
        }

        // Steps back 3 to 2, then 1, then 0, so each closing tag lines up with its opening tag and
        // the counter ends at 0 for the next call.
        indentLevel--;
        strBuf.append(buildOpenTag(KEY_EVENT_THRESHOLDS, true) +NEWLINE);
        //Event thresholds end

        indentLevel--;
        strBuf.append(buildOpenTag(KEY_INSPECTION, true) +NEWLINE);

        indentLevel--;
        strBuf.append(buildOpenTag(KEY_INSPECTIONS, true) + NEWLINE);

        return strBuf.toString();
    }


    /**
     * closing ignores attrs. With indentLevel 2, ("tolerances", false) yields two tabs then the
     * opening tolerances tag, and ("tolerances", true) yields two tabs then the closing tag.
     */
    private static final String buildOpenTag(String xmlTag, boolean closing, String... attrs) {
        String retVal = "";

        for(int i=0; i<indentLevel; i++) {
            retVal += "\t";
        }
        if (closing) {
            retVal += "</"+xmlTag+">";            
        } else {
            retVal += "<" + xmlTag;
            for(String attr:attrs) {
                retVal += " " + attr;
            }
            retVal += ">";
        }
        return retVal;
    }

    /**
     * Uses the element's own name as the Properties key, falling back to defValueTag. Example: at
     * indentLevel 3 with deltak unset it yields three tabs then a deltak element holding 6; the
     * value passes through SafeAttributes.escape.
     */
    private static final String buildValueElement(Properties values, String xmlTag, String defValueTag) {
        String retVal = "";
        for(int i=0; i<indentLevel; i++) {
            retVal += "\t";
        }
        retVal += "<"+xmlTag+">"+SafeAttributes.escape(values.getProperty(xmlTag, defValueTag))+"</"+xmlTag+">";
        return retVal;
    }


    private static void writeEncrypted(Path path, String data) throws IOException {
        // Creates only the immediate parent directory; Files.createDirectory throws an IOException
        // if the level above is missing too.
        if (!Files.exists(path.toAbsolutePath().getParent())){
            Files.createDirectory(path.toAbsolutePath().getParent());
        }

        // Files saved here are left read-only, so a rewrite first has to clear that flag or
        // Files.write would fail.
        if (Files.exists(path) && !Files.isWritable(path)){
            path.toFile().setWritable(true);
        }



        // 16-byte XOR key
        final byte[] key = {(byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09, (byte) 0x0A, (byte) 0x0B, (byte) 0x0C, (byte) 0x0D, (byte) 0x0E, (byte) 0x0F, (byte) 0x10};
        byte[] plain = data.getBytes("UTF-8");
        byte[] crypted = new byte[plain.length];
        for (int i=0; i<plain.length; i++){
            // Byte i is XORed with key[i % 16], so the key repeats every 16 bytes; byte 17, for
            // example, uses key[1]. Running the same loop again restores the input, which is how
            // loadConfig reads the file.
            crypted[i] = (byte) (plain[i]^key[i % 16]);
        }
        Files.write(path, crypted);

        // Leaves the file read-only; both this method and onEvent's backup step clear the flag
        // before they change the file.
        if (Files.exists(path)){
            path.toFile().setWritable(false);
        }
    }




    /**
     * The caller's Properties object itself, filled in place; the constructor replaces this
     * initializer.
     */
    private Properties profileValues = new Properties();
    /**
     * Name of the element whose text is arriving; set in startElement and cleared in endElement,
     * so text between tags is seen with an empty name or a container name.
     */
    private String currentElement = "";
    /**
     * Version attribute of the last inspections tag; stays empty when no such tag precedes the
     * inspection tag.
     */
    private String version = "";


    /**
     * Private, so handlers exist only inside loadConfig, each bound to the Properties the caller
     * passed.
     */
    private InspectionXmlHandler(Properties properties) {
        this.profileValues = properties;
    }

    /**
     * Returns 0 on success, -3 if the file is absent, -2 if the parsed version is not "1", and -1
     * on any exception, including invalid numbers rejected in characters(). Values stored before a
     * parse fails midway stay in properties.
     */
    public static int loadConfig(Path path, Properties properties) {
        int retVal = 0;
        InspectionXmlHandler handler;
        try {
            handler = new InspectionXmlHandler(properties);
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // Any DOCTYPE makes the parse fail. A parser that does not recognise this feature
            // throws here; both cases end in -1.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final SAXParser saxParser = factory.newSAXParser();

            // 16-byte XOR key
            final byte[] key = {(byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09, (byte) 0x0A, (byte) 0x0B, (byte) 0x0C, (byte) 0x0D, (byte) 0x0E, (byte) 0x0F, (byte) 0x10};
            // Checked after the parser is built, so a parser setup failure reports -1 even when
            // the file is missing.
            if (!Files.exists(path)){
                return -3; //Config Datei existiert nicht
            }

            byte[] crypted = Files.readAllBytes(path);
            byte[] plain = new byte[crypted.length];
            // Same XOR as writeEncrypted: byte i is combined with key[i % 16].
            for (int i=0; i<plain.length; i++){
                plain[i] = (byte) (crypted[i]^key[i % 16]);
            }
            final InputStream xml = new ByteArrayInputStream(plain); 
            saxParser.parse(xml, handler);

            // KEY_VERSION was set by setProfile from the inspections version attribute. A file
            // without an inspection tag leaves whatever the Properties held before.
            if (!properties.getProperty(InspectionProfile.KEY_VERSION, "").equals("1")){
                return -2; //Versionsmismatch
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return retVal;
    }



    @Override
    public void characters(final char ch[], final int start,  final int end) throws SAXException {
        // The third argument, named end here, is the SAX length, so s is exactly the chunk
        // delivered.
        String s = new String(ch, start, end);
        // Text under the container elements is the whitespace between child tags, and
        // use_swiss_mode holds words such as FALSE, so these are exempt. Every other non-empty
        // element name, known or not, must hold a long: a deltak element with text 6 passes, while
        // text 6a throws a SAXException that loadConfig turns into -1.
        if (!currentElement.isEmpty() && !currentElement.equals(KEY_USE_SWISS_MODE) && !currentElement.equals(KEY_INSPECTIONS) 
                && !currentElement.equals(KEY_INSPECTION) && !currentElement.equals(KEY_TOLERANCES) && !currentElement.equals(KEY_EVENT_THRESHOLDS))
            try {
                Long.parseLong(s);
            } catch (Exception ex) {
                System.err.println("The value " + currentElement + "is invalid. Actual value is: " + s);
                throw new SAXException("The value " + currentElement + "is invalid. Actual value is: " + s, ex);            
            } 

        // All cases through use_swiss_mode fall through to one store under the element's own name;
        // unknown names reach default and are dropped.
        switch (currentElement) {
            case KEY_CONTINOUS_DRIVING_TIME:
                
            case KEY_CONTINOUS_REST_TIME:
                
            case KEY_DAILY_DRIVING_TIME:
                
            case KEY_DAILY_REST_TIME:
                
            case KEY_WEEKLY_DRIVING_TIME:
                
            case KEY_DOUBLE_WEEKLY_DRIVING_TIME:
                
            case KEY_WEEKLY_REST_TIME:
                
            case KEY_SECURITY_BREACH:
                
            case KEY_POWER_SUPPLY_INTERRUPTION:
                
            case KEY_DATA_INTEGRITY_ERROR:
                
            case KEY_MOTION_DATA_ERROR:
                
            case KEY_NO_OF_TIMEADJUSTMENTS:
                
            case KEY_PERIOD_OF_TIMEADJUSTMENTS:
                
            case KEY_NO_OF_CALIBRATIONS:
                
            case KEY_PERIOD_OF_CALIBRATIONS:
                
            case KEY_UNNORMAL_ACCELERATION:
                
            case KEY_THRESHOLD_OVERSPEEDING:
                
            case KEY_ACTIVITY_TYPE:
                
            case KEY_REPLACEMENT_ACTIVITY:
                
            case KEY_HANDLE_OUT_OF_SCOPE:
                
            case KEY_DELTAK:
                
            case KEY_NO_OF_OVERSPEEDINGS:
                
            case KEY_PERIOD_EVENTS_FAULTS_REG:
                
            case KEY_PERIOD_TYPE_EVENTS_FAULTS_REG:
                
            case KEY_PERIOD_EVENTS_FAULTS_VDO:
                
            case KEY_PERIOD_TYPE_EVENTS_FAULTS_VDO:
                
            case KEY_DELTAL:
                
            case KEY_PERIODE_EVENT_EIGHT:
                
            case KEY_NO_OF_INTERNAL_FAULT:

            case KEY_NO_OF_VEHICLE_MOTION:

            case KEY_NO_OF_IMS_ERROR:

            case KEY_USE_SWISS_MODE:
                profileValues.setProperty(currentElement, s);
                break;

            // Each overspeed and activity-type checking pair is mutually exclusive. Storing one
            // removes the other, so after a load only the last one read remains, matching
            // buildXml's output of one per pair.
            case KEY_DURATION_OVERSPEED_CHECKING:
                profileValues.remove(KEY_DISTANCE_OVERSPEED_CHECKING);
                profileValues.setProperty(KEY_DURATION_OVERSPEED_CHECKING, s);
                break;
            case KEY_DISTANCE_OVERSPEED_CHECKING:
                profileValues.remove(KEY_DURATION_OVERSPEED_CHECKING);
                profileValues.setProperty(KEY_DISTANCE_OVERSPEED_CHECKING, s);
                break;
            case KEY_DURATION_ACTIVITY_TYPE_CHECKING:
                profileValues.remove(KEY_DISTANCE_ACTIVITY_TYPE_CHECKING);
                profileValues.setProperty(KEY_DURATION_ACTIVITY_TYPE_CHECKING, s);
                break;
            case KEY_DISTANCE_ACTIVITY_TYPE_CHECKING:
                profileValues.remove(KEY_DURATION_ACTIVITY_TYPE_CHECKING);
                profileValues.setProperty(KEY_DISTANCE_ACTIVITY_TYPE_CHECKING, s);
                break;
            default:
                //do nothing;                
        }
    }

    @Override
    public void startElement (final String namespaceURI,final String localName,
            final String qName, final Attributes attrs) throws SAXException
    {
        // Recorded before the attribute handling so characters() knows where the next text
        // belongs.
        currentElement = qName;

        if (qName.equals(KEY_INSPECTIONS)) {
            version = attrs.getValue(InspectionProfile.KEY_VERSION);
            version = version == null ? "1" : version; // a missing version attribute counts as version 1
            
        } else if (qName.equals(KEY_INSPECTION)) {
            String profileName = attrs.getValue(InspectionProfile.KEY_NAME);
            String isDefault = attrs.getValue(InspectionProfile.KEY_IS_DEFAULT);
            isDefault = isDefault == null ? InspectionProfile.DEFAULT_IS_DEFAULT : isDefault.toUpperCase();  // defaults to FALSE
            // Resets the whole profile to defaults before the child elements are read. isDefault
            // is uppercased, so "true" becomes "TRUE".
            InspectionProfile.setProfile(profileValues, profileName, isDefault, version);
        }     
    }

    @Override
    public void endElement(final String namespaceURI, final String localName,
            final String qName) throws SAXException {
        // Clearing the name makes characters() skip the whitespace that follows a closing tag.
        currentElement = "";
    }



}
