/*
 * Abstract report base for card downloads that gathers header values for a JasperReports template
 * from a CardFileAccess object and loads the compiled template. buildCardPrintData reads the
 * card's identification file, preferring the driver file over the workshop file, and formats
 * holder name, issuing nation, card number, birthday and validity range with the locale from the
 * inherited AppConfig. loadReport deserialises the template from the file given by getOutputPath.
 */
package app.viewer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import app.card.CardNumberFormatter;
import app.report3.ReportDocument;
import calibration5.CalibrationRecord;
import parsers.EfCalibration;
import app.prideria.TachoDescriptions;
import parse.errors.TachoParseException;
import valrotix.api.CardFileAccess;

public abstract class CardReport extends BaseViewer implements ReportDocument {

  /**
   * Access to the card data.
   */
  private CardFileAccess cardData = null;

  /**
   * Constructor for card parser
   * 
   * @param cardDataInterface
   */
  public CardReport(CardFileAccess cardDataInterface) {
    super();
    // The card access is stored as given; buildCardPrintData dereferences it, so it must not be
    // null.
    cardData = cardDataInterface;
  }

  /**
   * Builds the card related print data.
   * 
   * @return
   */
  public Hashtable<String, String> buildCardPrintData() {
    Hashtable<String, String> printData = new Hashtable<String, String>();
    // Medium date with short time in the configured locale; the same formatter serves the print
    // date and the validity range.
    DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, timeFormat.getLocale());
    String dateStr = sdf.format(new Date(System.currentTimeMillis()));
    // Date is set in every case and holds the time of this call, not a time read from the card.
    printData.put("Date", dateStr);

    // If the card is open but has neither identification file, only Date is returned.
    if (cardData.isOpen()) {
      try {
        // The driver identification takes precedence. The workshop identification is used only
        // when it is absent.
        if (cardData.getEfDriverIdentificationFile() != null) {
          // Driver validity times are seconds, so they are multiplied by 1000L into the
          // milliseconds Date expects; for example 86400 becomes 86400000, one day after the
          // epoch.
          EfCalibration efIdentification = cardData.getEfDriverIdentificationFile();
          printData.put("CardHolderName", efIdentification.getHolderFirstName() + " " + efIdentification.getHolderSurNameTrimmed());
          printData.put("CardIssuingMenmberState", TachoDescriptions.getNationCode(cardData.getEfDriverIdentificationFile().getCardIssuingMemberState()));
          printData.put("CardNumber", CardNumberFormatter.formatCardNumber(efIdentification.getCardIdentifier()));
          // The birth date is BCD encoded, so formatBcdDate reads its hex digits as yyyyMMdd; for
          // example 0x19800315 becomes a medium date for 15 March 1980, and an unparsable value
          // comes back as the raw hex string.
          printData.put("CardHolderBirthday", formatBcdDate(efIdentification.getCardHolderBirthDate()));

          // Card Expiry
          printData
              .put("CardExpiryDate", sdf.format(new Date(efIdentification.getValidityBegin() * 1000L)) + " - " + sdf.format(new Date(efIdentification.getExpiryDate() * 1000L)));
        } else if (cardData.getEfWorkshopIdentificationFile() != null) {
          // The workshop branch leaves the birthday empty and passes its validity values to Date
          // unchanged.
          CalibrationRecord efIdentification = cardData.getEfWorkshopIdentificationFile();
          printData.put("CardHolderName", efIdentification.getHolderFirstName() + " " + efIdentification.getHolderSurName());
          printData.put("CardIssuingMenmberState", TachoDescriptions.getNationCode(cardData.getEfWorkshopIdentificationFile().getIssuingMemberState()));
          printData.put("CardNumber", CardNumberFormatter.formatCardNumber(efIdentification.getCardIdentifier()));
          printData.put("CardHolderBirthday", "");

          // Card Expiry
          printData.put("CardExpiryDate", sdf.format(new Date(efIdentification.getValidityBegin())) + " - " + sdf.format(new Date(efIdentification.getExpiryDate())));
        }
      } catch (TachoParseException e) {
        // A parse failure is only printed; the map is returned with whatever keys were stored
        // before the exception.
        e.printStackTrace();
      }
    } else {
      // A closed card still yields every key, as empty strings, so the report receives the same
      // key set.
      printData.put("CardHolderName", "");
      printData.put("CardIssuingMenmberState", "");
      printData.put("CardNumber", "");
      printData.put("CardHolderBirthday", "");
      // Card Expiry
      printData.put("CardExpiryDate", "");
    }
    return printData;
  }

  @Override
  public JasperReport loadReport() throws JRException {
    // JRLoader reads a serialised object from the file; the cast fails with ClassCastException if
    // the file holds anything other than a compiled JasperReport.
    return (JasperReport) JRLoader.loadObject(getOutputPath().toFile());
  }
}
