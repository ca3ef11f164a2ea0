/*
 * Builds the header values a card-based report prints and loads its compiled report template.
 * getCardPrintData reads the card data held by CardReportBase and fills a Hashtable keyed by the
 * field names the template expects. It formats dates with the locale from FormattingBase's
 * dateFormatter. Subclasses supply the remaining ReportDocument methods, including getOutputPath,
 * which loadReport reads the template from.
 */
package app.report3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import app.prideria.TachoDescriptions;
import parsers.EfCalibration;
import calibration5.CalibrationRecord;
import parse.errors.TachoParseException;
import valrotix.api.CardFileAccess;
import translation.ResourceTranslator;

public abstract class CardReport extends CardReportBase implements ReportDocument {

  public CardReport(ResourceTranslator translation, CardFileAccess cardDataInterface) {
    super(translation, cardDataInterface);
  }

  /**
   * Returns a new table on each call. "Date" is always the print time. The five card keys get
   * empty strings when the card is closed and card values when a driver or workshop identification
   * exists. They stay unset when an open card has neither.
   */
  public Hashtable getCardPrintData() {

    Hashtable printData = new Hashtable();
	
    // Medium date with short time in the configured locale; it is shared by "Date" and both ends
    // of the validity range.
    DateFormat sdf = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, dateFormatter.getLocale());
	
    printData.put("Date", sdf.format(new Date(System.currentTimeMillis())));

    if (cardData.isOpen()) {
        try {
            // Prefers the driver identification; the workshop identification is used only when
            // that is absent, and with neither present only "Date" is filled.
            if (cardData.getEfDriverIdentificationFile() != null) {
                EfCalibration efIdentification = cardData.getEfDriverIdentificationFile();
                printData.put("CardHolderName", efIdentification.getHolderFirstName() + " " + efIdentification.getHolderSurNameTrimmed());
                printData.put("CardIssuingMenmberState", TachoDescriptions.getNationCode(cardData.getEfDriverIdentificationFile().getCardIssuingMemberState()));
                printData.put("CardNumber", efIdentification.getCardIdentifier());
                printData.put("CardHolderBirthday",  formatHexDate(efIdentification.getCardHolderBirthDate()));
                // These card times are in seconds, hence the factor 1000; the workshop
                // branch below passes its values directly as milliseconds.
                printData.put("CardExpiryDate",  sdf.format(new Date(efIdentification.getValidityBegin() * 1000L))
                        + " - " +
                        sdf.format(new Date(efIdentification.getExpiryDate() * 1000L)));

            } else if (cardData.getEfWorkshopIdentificationFile() != null) {
                CalibrationRecord efIdentification = cardData.getEfWorkshopIdentificationFile();
                printData.put("CardHolderName", efIdentification.getHolderFirstName() + " " + efIdentification.getHolderSurName());
                printData.put("CardIssuingMenmberState", TachoDescriptions.getNationCode(cardData.getEfWorkshopIdentificationFile().getIssuingMemberState()));
                printData.put("CardNumber", efIdentification.getCardIdentifier());
                // The workshop identification gives no birth date here, so the key is still
                // present, with an empty value.
                printData.put("CardHolderBirthday",  "");
                printData.put("CardExpiryDate",  sdf.format(new Date(efIdentification.getValidityBegin()))
                        + " - " +
                        sdf.format(new Date(efIdentification.getExpiryDate())));
            }
        } catch (TachoParseException e) {
            // A parse failure is only printed. Keys put before it stay in the map, later ones stay
            // unset, and the method still returns the table.
            e.printStackTrace();
        }
    } else {
        printData.put("CardHolderName", "");
        printData.put("CardIssuingMenmberState", "");
        printData.put("CardNumber", "");
        printData.put("CardHolderBirthday", "");
        printData.put("CardExpiryDate", "");
    }

    return printData;
  }

  @Override
  public JasperReport loadReport() throws JRException {
    // Reads the serialized compiled report from the file at getOutputPath and casts it, so a file
    // holding another object type fails with ClassCastException.
    return (JasperReport) JRLoader.loadObject(getOutputPath().toFile());
  }

}
