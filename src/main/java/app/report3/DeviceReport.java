/*
 * Builds the header values a device-download report prints and loads its compiled report template.
 * getOverviewPrintData reads the overview block of the download held by DeviceBase and formats its
 * times through FormattingBase. Subclasses supply the remaining ReportDocument methods, including
 * getOutputPath, which loadReport reads from.
 */
package app.report3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import app.tacho.TachoFile;
import app.prideria.TachoDescriptions;
import downloadapi.Download;
import translation.ResourceTranslator;

public abstract class DeviceReport extends DeviceBase implements ReportDocument {

  public DeviceReport(ResourceTranslator translation, Download deviceMaster) {
    super(translation, deviceMaster);
    
  }

  /**
   * The overview times are in seconds, so each is multiplied by 1000 before formatting; for
   * example, 86400 becomes 86400000 ms. The two downloadable-period bounds use the short date
   * format and the other times use date and time.
   */
  public Hashtable getOverviewPrintData() {
    Hashtable printData = new Hashtable();
    TachoFile overviewBlock = deviceMaster.getOverview();

    DateFormat sdf = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, dateFormatter.getLocale());
    printData.put("Date", sdf.format(new Date(System.currentTimeMillis())));
    printData.put("VrnNation", TachoDescriptions.getNationCode(overviewBlock.getNationCode()));
    printData.put("Vrn", overviewBlock.getVrn());
    printData.put("Vin", overviewBlock.getVin());
    printData.put("CurrentDateTime", formatDateTime(overviewBlock.getCurrentDateTime() * 1000L));
    printData.put("MinDownloadablePeriod", formatDateShort(overviewBlock.getMinDownloadablePeriod() * 1000L));
    printData.put("MaxDownloadablePeriod", formatDateShort(overviewBlock.getMaxDownloadablePeriod() * 1000L));
    printData.put("CompanyName", overviewBlock.getDownloadingCompanyName());
    printData.put("DownloadingTime", formatDateTime(overviewBlock.getDownloadingTime() * 1000L));
    return printData;
  }



  @Override
  public JasperReport loadReport() throws JRException {
    return (JasperReport) JRLoader.loadObject(getOutputPath().toFile());
  }
  
}
