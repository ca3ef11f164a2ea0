/*
 * Abstract report base for vehicle unit downloads that builds header values for a JasperReports
 * template from the overview block of a Download and loads the compiled template from
 * getOutputPath. Dates go through the inherited formatting helpers, which use AppConfig's locale
 * and formats.
 */
package app.viewer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import app.report3.ReportDocument;
import app.tacho.TachoFile;
import app.prideria.TachoDescriptions;
import downloadapi.Download;

public abstract class DeviceReport extends BaseViewer implements ReportDocument {

  /**
   * Access to the device data.
   */
  private Download deviceMaster = null;

  /**
   * Constructor for device parser
   * 
   * @param deviceMaster
   */
  public DeviceReport(Download deviceMaster) {
    super();
    this.deviceMaster = deviceMaster;
  }

  public Hashtable<String, String> buildDevicePrintData() {
    Hashtable<String, String> printData = new Hashtable<String, String>();
    // The download must already hold an overview block; a null block makes the reads below throw.
    TachoFile overviewBlock = deviceMaster.getOverview();

    DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, timeFormat.getLocale());
    String dateStr = sdf.format(new Date(System.currentTimeMillis()));

    // Date is the time of report creation, not a time taken from the download.
    printData.put("Date", dateStr);
    printData.put("VrnNation", TachoDescriptions.getNationCode(overviewBlock.getNationCode()));
    printData.put("Vrn", overviewBlock.getVrn());
    printData.put("Vin", overviewBlock.getVin());
    // Overview times are seconds, so each is multiplied by 1000L before formatting; for example
    // 3600 becomes 3600000 ms, one hour after the epoch.
    printData.put("CurrentDateTime", formatDateTime(overviewBlock.getCurrentDateTime() * 1000L));
    printData.put("MinDownloadablePeriod", formatDate(overviewBlock.getMinDownloadablePeriod() * 1000L));
    printData.put("MaxDownloadablePeriod", formatDate(overviewBlock.getMaxDownloadablePeriod() * 1000L));
    printData.put("CompanyName", overviewBlock.getDownloadingCompanyName());
    printData.put("DownloadingTime", formatDateTime(overviewBlock.getDownloadingTime() * 1000L));

    return printData;
  }

  @Override
  public JasperReport loadReport() throws JRException {
    return (JasperReport) JRLoader.loadObject(getOutputPath().toFile());
  }

}
