/*
 * Holds one workshop address record and moves it between memory and XML files. The SAX callbacks
 * fill the fields while a file is parsed, and the two builders write the same fields back out as a
 * request or license document. readFile creates a handler, removes an encryption layer chosen by
 * the key's algorithm, then parses the result. writeRequestFile builds the XML and adds the
 * matching layer: with RSA the file starts with a 4-byte length and an RSA-wrapped random AES
 * session key, followed by AES ciphertext, and with AES the whole file is ciphertext. Most parsed
 * values are also mirrored into the Properties passed to the constructor.
 */
package app.address;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.locale.Country;

public class AddressDataHandler extends DefaultHandler
{
   /**
    * Text fields start empty because characters() appends each chunk with +=, so parsing into a
    * handler that already holds values appends to the old text instead of replacing it.
    */
   private String sealNumber     = "";
   private String workshopName     = "";
   private String workshopName2     = "";
   private String workshopAddress     = "";
   private String workshopZip     = "";
   private String workshopCity     = "";
   private String workshopAddress2     = "";
   /**
    * Numeric country code. getCountryCode and toString map it to an ISO 3166 alpha-2 code through
    * Country.fromNationNumeric, so they pass 0 there when no countrycode element was read.
    */
   private int countryCode = 0;
   /**
    * Seconds since the epoch, as toString multiplies it by 1000. Long.MIN_VALUE means not set and
    * makes toString leave out the date line.
    */
   private long timestamp = Long.MIN_VALUE;
   private String homepage = "";
   private String type = "";
   

   /**
    * Element names shared by the two builders and by characters(). Changing a tag string here
    * changes both the written format and the accepted format.
    */
   public final static String TAG_REQUEST = "request";
   public final static String TAG_WORKSHOP = "workshop";
   public final static String TAG_SEAL_NUMBER = "sealnumber";
   public final static String TAG_NAME1 = "name1";
   public final static String TAG_NAME2 = "name2";
   public final static String TAG_ADDRESS1 = "address1";
   public final static String TAG_ADDRESS2 = "address2";
   public final static String TAG_ZIP = "zip";
   public final static String TAG_CITY = "city";
   public final static String TAG_COUNTRY_CODE = "countrycode";
   public final static String TAG_HOMEPAGE = "homepagend";
   public final static String TAG_TYPE = "typ";
   public final static String TAG_TIMESTAMP = "timestamp";
   public final static String TAG_LICENSE = "license";
   public final static String TAG_ERROR = "error";
   public final static String TAG_COUNT = "count";
   public final static String TAG_TEXT = "text";

   /**
    * Name of the element whose text is being read. startElement sets it and endElement clears it,
    * so text between a closing tag and the next opening tag matches no case in characters().
    */
   private String currentElement = "";
   /**
    * Shared with the caller: characters() writes workshop.calibration.* keys into this object as
    * values arrive, so the caller sees them without using the getters.
    */
   private Properties properties;
   /**
    * Null or empty means no error. It is set by readFile and writeRequestFile on failure and by
    * setErrorMessage, and when set buildLicenseXml writes it as an error block.
    */
   private String errorMessage = null;
   
   public AddressDataHandler(Properties properties) {
      this.properties = properties;
   }

   /**
    * Writes the license XML as unencrypted UTF-8 and replaces any existing file. Every exception
    * goes to the caller.
    */
   public void writeLicenseFile ( Path path) throws IOException,
      TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException {
      // Conten to write
      String data = buildLicenseXml();
      
      byte[] plain = data.getBytes ( "UTF-8" );
      Files.write( path, plain); 
   }
   
   public boolean writeRequestFile ( Path path, Key key) throws IOException,
      NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
      IllegalBlockSizeException, ParserConfigurationException,
      TransformerFactoryConfigurationError, TransformerException {
      // Becomes false only when an IOException is thrown inside the try below. Exceptions from
      // directory creation, XML building and cipher setup are thrown to the caller instead.
      boolean myDownloadConfigOK = true;
      
      // Creates only the immediate parent folder; Files.createDirectory throws an IOException if
      // higher levels are missing as well.
      if (! Files.exists(path.toAbsolutePath().getParent())) {
         //config folder does not exist
         Files.createDirectory(path.toAbsolutePath().getParent());
      }
      
      // An existing read-only file is made writable first, so the truncating open below can
      // succeed.
      if (Files.exists(path) 
            && ! Files.isWritable(path)) {
         path.toFile().setWritable(true);
      }
      
      String data = buildRequestXml();

      byte[] plain = data.getBytes("UTF-8");
      // CREATE together with TRUNCATE_EXISTING replaces any old content. out is later swapped for
      // a cipher stream, so a single write-and-close path serves every key case.
      OutputStream out = Files.newOutputStream( path, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
      DataOutputStream dos = new DataOutputStream (out);
      try {
         
         // A null key, or a key whose algorithm is neither RSA nor AES, leaves out as the raw file
         // stream, so the XML is written in plain form.
         if (key != null) {
            // Hybrid scheme: a fresh AES key encrypts the data and the RSA key only wraps that AES
            // key, because an RSA cipher can process just one small block.
            if (key.getAlgorithm().equals("RSA")) {
               KeyGenerator keygen = KeyGenerator.getInstance("AES");

               SecureRandom random = new SecureRandom();
               keygen.init(random);

               SecretKey SessionKye = keygen.generateKey();

               Cipher cipher = Cipher.getInstance("RSA");
               cipher.init(Cipher.WRAP_MODE, key);
               byte[] wrappedKey = cipher.wrap(SessionKye);

               // Big-endian 4-byte length prefix that tells readFile how many wrapped-key bytes
               // come before the ciphertext; for example, a 2048-bit RSA key gives a 256-byte
               // wrapped key.
               dos.writeInt(wrappedKey.length);
               dos.write(wrappedKey);
               
               // The header above goes through dos directly, before the cipher stream is layered
               // on top, so it stays unencrypted.
               cipher = Cipher.getInstance("AES");
               cipher.init(Cipher.ENCRYPT_MODE, SessionKye);
               
               
               CipherOutputStream cos = new CipherOutputStream(dos, cipher);
               out = cos;
               
            } else if (key.getAlgorithm().equals("AES")) {
               Cipher cipher = Cipher.getInstance("AES");
               cipher.init(Cipher.ENCRYPT_MODE, key);
               
               CipherOutputStream cos = new CipherOutputStream(dos, cipher);
               out = cos;
            }
         }
         
         // Closing the cipher stream writes the final padded block and closes the file stream
         // under it; without close the last block of ciphertext would be missing.
         out.write( plain );
         out.close();
         
      } catch (IOException e) {
         // The message is kept for hasError and for the license XML, and false is returned instead
         // of rethrowing.
         errorMessage = e.getMessage();
         myDownloadConfigOK = false;
      }
      
      return myDownloadConfigOK;
   }

   /**
    * Failures caught here do not reach the caller. They come back as the returned handler's
    * errorMessage, and the fields keep whatever was parsed before the failure.
    */
   public static AddressDataHandler readFile(Path path, Properties properties, Key key) {
      AddressDataHandler handler = new AddressDataHandler(properties);
      
      try {
         SAXParserFactory saxFactory = SAXParserFactory.newInstance();
         // no external entities in the address file
         saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser saxParser = saxFactory.newSAXParser();
         
         // A missing file gives a handler whose only change is the error message; every field
         // keeps its default.
         if (! Files.exists(path) ) {
            handler.errorMessage = "File not found!";
            return handler;
         }
         
         DataInputStream dis = new DataInputStream ( new BufferedInputStream( Files.newInputStream(path)));
         InputStream xml = dis;
         
         // The key decides how the bytes are read and must match the key used for writing. RSA
         // expects the length-prefixed wrapped session key, AES expects pure ciphertext, and any
         // other algorithm parses the bytes as XML.
         if (key != null) {
            try {
               if (key.getAlgorithm().equals("RSA")) {
                  // Reads the 4-byte length that writeRequestFile wrote, then that many
                  // wrapped-key bytes, leaving the stream at the start of the AES ciphertext.
                  int length = dis.readInt();
                  byte[] wrappedKey = new byte[length];
                  dis.read(wrappedKey, 0, length);
                  
                  Cipher cipher = Cipher.getInstance("RSA");
                  cipher.init(Cipher.UNWRAP_MODE, key );
                  
                  // Recovers the AES session key, which then decrypts the rest of the file. This
                  // only works with the RSA key that pairs with the one that wrapped it.
                  Key sessionKey = cipher.unwrap( wrappedKey, "AES", Cipher.SECRET_KEY );
                  
                  cipher = Cipher.getInstance("AES");
                  cipher.init(Cipher.DECRYPT_MODE, sessionKey);
                  
                  CipherInputStream cis = new CipherInputStream(dis, cipher);
                  xml = cis;
                  
               } else if (key.getAlgorithm().equals("AES")) {
                  Cipher cipher = Cipher.getInstance("AES");
                  cipher.init(Cipher.DECRYPT_MODE, key);
                  
                  CipherInputStream cis = new CipherInputStream(dis, cipher);
                  xml = cis;
                  
               }
            } catch (Error e) {
               handler.errorMessage = e.getMessage();
               e.printStackTrace();
               return handler;
            }
         }

         // Decryption happens as the parser pulls bytes from the cipher stream, and the handler's
         // callbacks fill the fields during this call.
         saxParser.parse(xml, handler);
         return handler;
      } catch (Exception ex) {
         handler.errorMessage = ex.getMessage();
         ex.printStackTrace();
         return handler;
      }
   }
   
   /**
    * Puts seal number, names, addresses, zip, city and country code under workshop, then adds
    * homepage, type and timestamp as siblings of workshop under request. The order of the appends
    * here is the element order in the file.
    */
   private String buildRequestXml () throws ParserConfigurationException,
      TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.newDocument();
      
      Element request = document.createElement ( TAG_REQUEST );
      Element workshop =  document.createElement ( TAG_WORKSHOP );
      Element element = document.createElement( TAG_SEAL_NUMBER );
      element.setTextContent(sealNumber);
      workshop.appendChild(element);
      
      element = document.createElement( TAG_NAME1 );
      element.setTextContent(workshopName);
      workshop.appendChild(element);

      element = document.createElement( TAG_NAME2 );
      element.setTextContent(workshopName2);
      workshop.appendChild(element);

      element = document.createElement( TAG_ADDRESS1 );
      element.setTextContent(workshopAddress);
      workshop.appendChild(element);

      element = document.createElement( TAG_ADDRESS2 );
      element.setTextContent(workshopAddress2);
      workshop.appendChild(element);

      element = document.createElement( TAG_ZIP );
      element.setTextContent(workshopZip);
      workshop.appendChild(element);

      element = document.createElement( TAG_CITY );
      element.setTextContent(workshopCity);
      workshop.appendChild(element);

      element = document.createElement( TAG_COUNTRY_CODE );
      // Numbers are written as decimal text, which characters() reads back with Integer.parseInt.
      element.setTextContent(countryCode+"");
      workshop.appendChild(element);
      
      request.appendChild(workshop);
      
      element = document.createElement( TAG_HOMEPAGE );
      element.setTextContent(homepage);
      request.appendChild(element);
      
      element = document.createElement( TAG_TYPE );
      element.setTextContent(type);
      request.appendChild(element);
      
      element = document.createElement( TAG_TIMESTAMP );
      // A timestamp that was never set is written as -9223372036854775808, which Long.parseLong
      // reads back as the not-set value.
      element.setTextContent(timestamp+"");
      request.appendChild(element);
      
      document.appendChild(request);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // An identity transformer serialises the DOM into the byte buffer. The bytes are then
      // decoded as UTF-8, the transformer's default output encoding.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      StreamResult streamResult =  new StreamResult( stream);
      transformer.transform(new DOMSource (document), streamResult);
      
      return stream.toString ( "UTF-8" );
   }
   
   /**
    * Same layout as buildRequestXml under a license root element, plus an optional error block.
    */
   private String buildLicenseXml () throws TransformerFactoryConfigurationError,
   ParserConfigurationException, TransformerException,
   UnsupportedEncodingException {
   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
   DocumentBuilder builder = factory.newDocumentBuilder();
   Document document = builder.newDocument();
   
   Element license = document.createElement ( TAG_LICENSE );
   Element workshop =  document.createElement ( TAG_WORKSHOP );
   Element element = document.createElement( TAG_SEAL_NUMBER );
   element.setTextContent(sealNumber);
   workshop.appendChild(element);
   
   element = document.createElement( TAG_NAME1 );
   element.setTextContent(workshopName);
   workshop.appendChild(element);

   element = document.createElement( TAG_NAME2 );
   element.setTextContent(workshopName2);
   workshop.appendChild(element);

   element = document.createElement( TAG_ADDRESS1 );
   element.setTextContent(workshopAddress);
   workshop.appendChild(element);
   
   element = document.createElement( TAG_ADDRESS2 );
   element.setTextContent(workshopAddress2);
   workshop.appendChild(element);
   
   element = document.createElement( TAG_ZIP );
   element.setTextContent(workshopZip);
   workshop.appendChild(element);
   
   element = document.createElement( TAG_CITY );
   element.setTextContent(workshopCity);
   workshop.appendChild(element);
   
   element = document.createElement( TAG_COUNTRY_CODE );
   element.setTextContent(countryCode+"");
   workshop.appendChild(element);
   
   license.appendChild(workshop);
   
   element = document.createElement( TAG_HOMEPAGE );
   element.setTextContent(homepage);
   license.appendChild(element);
   
   element = document.createElement( TAG_TYPE );
   element.setTextContent(type);
   license.appendChild(element);
   
   element = document.createElement( TAG_TIMESTAMP );
   element.setTextContent(timestamp+"");
   license.appendChild(element);

   // Uses the same null-or-empty test as hasError. The count element is always 1 because only one
   // message is kept.
   if ( errorMessage != null && !errorMessage.isEmpty()) {
      Element errorElement = document.createElement(TAG_ERROR);
      element = document.createElement(TAG_COUNT);
      element.setTextContent("1");
      errorElement.appendChild(element);
      element = document.createElement(TAG_TEXT);
      element.setTextContent(errorMessage);
      errorElement.appendChild(element);
      license.appendChild(errorElement);
   }
   document.appendChild(license);
   ByteArrayOutputStream stream = new ByteArrayOutputStream();
   Transformer transformer = TransformerFactory.newInstance().newTransformer();
   StreamResult streamResult =  new StreamResult( stream);
   transformer.transform(new DOMSource (document), streamResult);
   
   return stream.toString ( "UTF-8" );
}

   @Override
   public void characters(char[] ch, int start, int end)
         throws SAXException {

      // SAX may split one element's text over several calls, so the string fields append each
      // chunk and the property is rewritten with the text gathered so far.
      String s = new String(ch, start, end);
      switch(currentElement)
      {
         case TAG_SEAL_NUMBER:
            sealNumber += s;
            properties.setProperty("workshop.calibration.sealnumber", sealNumber);
            break;
         case TAG_NAME1:
            workshopName += s;
            properties.setProperty("workshop.calibration.workshopName", workshopName);
            break;
         case TAG_NAME2:
            workshopName2 += s;
            properties.setProperty("workshop.calibration.workshopName2", workshopName2);
            break;
         case TAG_ADDRESS1:
            workshopAddress += s;
            properties.setProperty("workshop.calibration.workshopAddress", workshopAddress);
            break;
         // These three fields are stored on the handler only; no property is written for them.
         case TAG_ADDRESS2:
            workshopAddress2 += s;
            break;
         case TAG_ZIP:
            workshopZip += s;
            properties.setProperty("workshop.calibration.workshopZip", workshopZip);
            break;
         case TAG_CITY:
            workshopCity += s;
            properties.setProperty("workshop.calibration.workshopCity", workshopCity);
            break;
         case TAG_HOMEPAGE:
            homepage += s;
            break;
         case TAG_TYPE:
            type += s;
            break;
         // A non-numeric value, or any exception while mapping the code to a country, stops the
         // parse with a SAXException. readFile turns that into the handler's error message.
         case TAG_COUNTRY_CODE:
            try {
               countryCode = Integer.parseInt(s);
               // The property holds the alpha-2 code, not the number, and loadFile compares this
               // form with the configured nation.
               properties.setProperty("workshop.calibration.workshopCountry", Country.fromNationNumeric(countryCode).getIso3166Alpha2Code());
            }
            catch(Exception ex) {
               System.err.println("The value " + currentElement + "is invalid. Actual value is: " + s);
               throw new SAXException("The value " + currentElement + "is invalid. Actual value is: " + s, ex);
            }
            break;
         case TAG_TIMESTAMP:
            try {
               timestamp = Long.parseLong(s);
            }
            catch(Exception ex) {
               System.err.println("The value " + currentElement + "is invalid. Actual value is: " + s);
               throw new SAXException("The value " + currentElement + "is invalid. Actual value is: " + s, ex);
            }
            break;
      }
   }

   @Override
   public void startElement(String namespaceURI, String localName,
         String qName, Attributes attrs) throws SAXException {
      // qName is used because the factory is not set to namespace-aware, where localName may be
      // empty.
      currentElement = qName;
   }

   @Override
   public void endElement(String namespaceURI, String localName, String qName)
         throws SAXException {
      // Clearing here keeps the whitespace between a closing tag and the next opening tag out of
      // the fields.
      currentElement = "";  
   }

   /**
    * Seconds since the epoch; toString converts to milliseconds.
    */
   public void setTimestamp ( long timestmap ) {
      this.timestamp = timestmap;
   }
   
   public long getTimestamp () {
      return timestamp;
   }
   
   public String getSealNumber() {
      return sealNumber;
   }

   public String getWorkshopName() {
      return workshopName;
   }

   public String getWorkshopName2() {
      return workshopName2;
   }

   public String getWorkshopAddress() {
      return workshopAddress;
   }

   public String getWorkshopAddress2() {
      return workshopAddress2;
   }

   public String getWorkshopZip() {
      return workshopZip;
   }

   public String getWorkshopCity() {
      return workshopCity;
   }
   
   /**
    * Maps the number on each call. With no countrycode read, 0 is what gets mapped.
    */
   public String getCountryCode() {
      return Country.fromNationNumeric(countryCode).getIso3166Alpha2Code();
   }
   
   @Override
   public String toString() {
      // Formatting in UTC prints the same text for a given timestamp in every time zone.
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      df.setTimeZone(TimeZone.getTimeZone("UTC"));
      StringBuffer sb = new StringBuffer();
      sb.append(sealNumber);
      sb.append("\n");
      
      sb.append(workshopName);
      sb.append("\n");
      
      // An empty second name line or second address line is skipped, so no blank lines appear.
      if (!workshopName2.isEmpty()) {
         sb.append(workshopName2);
         sb.append("\n");
      }
      
      sb.append(workshopAddress);
      sb.append("\n");
      
      if (!workshopAddress2.isEmpty()) {
         sb.append(workshopAddress2);
         sb.append("\n");
      }
      
      // Gives a line of the form code, space, zip, space, city.
      sb.append(Country.fromNationNumeric(countryCode).getIso3166Alpha2Code());
      sb.append(" ");
      sb.append(workshopZip);
      sb.append(" ");
      sb.append(workshopCity);
      sb.append("\n");
      
      if (timestamp != Long.MIN_VALUE) {
         // timestamp*1000 turns seconds into milliseconds; for example, 60 becomes 60000 ms, one
         // minute after the epoch.
         sb.append(df.format( new Date(timestamp*1000) ));
         sb.append("\n");
      }
      
      return sb.toString();
   }
   
   /**
    * Makes a 128-bit AES key by using the 16-byte MD5 digest of the serial's bytes, in the
    * platform default charset, as key material. The same serial therefore always gives the same
    * key.
    */
   public static Key deriveKey(String serial) throws NoSuchAlgorithmException {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(serial.getBytes());
      SecretKey encKey = new SecretKeySpec(md.digest(), "AES");
      return encKey;

   }
   
   public void setErrorMessage(String msg) {
      this.errorMessage = msg;
   }
   
   /**
    * Null and empty both count as no error, the same test buildLicenseXml uses to decide whether
    * to write an error block.
    */
   public boolean hasError() {
      return (errorMessage != null && !errorMessage.isEmpty());
   }
}
