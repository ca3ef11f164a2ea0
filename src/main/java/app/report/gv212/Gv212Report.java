/*
 * Prepares the GV212 Jasper report. groupByMonth splits date-sorted rows into one bucket per UTC
 * calendar month. createDataSource turns each bucket into a map holding the print date, the month
 * start and a nested data source of its rows. The compiled GV212.jasper file and the logo
 * directory both come from the runtime store's Jasper path. groupByMonth must run before
 * createDataSource; buckets is only ever appended to, so each call adds to the months already
 * collected.
 */
package app.report.gv212;

import app.settings.ComponentId;
import app.settings.RuntimeConfig;

import valrotix.download.DownloadInfo;

import app.report3.ReportDocument;

import valnovia.ValnoViaManager;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.ListOfArrayDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

public class Gv212Report implements ReportDocument {


    /**
     * Starts at -1, so the first hasNextDocument call moves it to 0 and returns true, and the
     * second moves it to 1 and returns false.
     */
    private int pageNumber = -1;
    

   
    /**
     * Both times are in seconds since the epoch.
     */
    class MonthBucket {
        // Gruppierte Daten 1 Monat
        List rows = null;
        // Periode der Daten
        long printDate;
        long periodStart;
    }
    private ArrayList buckets = new ArrayList();

    /**
     * Gruppiert die Daten nach Monaten (UTC) und legt sie in MonthBucket Objekten ab.
     * @param dataSet Alle Daten vom Start bis Endtermin
     * @param printDate Ausdruckdatum für alle Buckets
     * @param periodBegin die untere Grenze
     * @param periodEnd die obere Grenze
     */
    public void groupByMonth(Object[][] dataSet, long printDate, long periodBegin, long periodEnd) {
        int i = 0;
        // An empty data set creates no buckets, so the data source has no month entries.
        if (dataSet.length > 0) {
            Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Auf den Ersten des Monats setzen
            currentDate.setTimeInMillis(periodBegin * 1000L);
            // Calendar is in UTC, so month borders match the UTC timestamps; the time of day is
            // set to midnight.
            currentDate.set(Calendar.DAY_OF_MONTH, 1);
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
            // For example, a periodBegin in the middle of a month gives begin at midnight UTC on
            // that month's first day and end at midnight UTC on the first of the next month, both
            // in seconds.
            long begin = currentDate.getTimeInMillis() / 1000L;
            currentDate.add(Calendar.MONTH, 1);
            long end = currentDate.getTimeInMillis() / 1000L;
            // A month is kept only when it ends at or before periodEnd, so a partly covered final
            // month gets no bucket.
            while ( end <= periodEnd) {
                MonthBucket bilanData = new MonthBucket();
                bilanData.printDate = printDate;
                bilanData.periodStart = begin;
                bilanData.rows =new ArrayList();
                // Die COLUMN ist das Datum
                for (; i < dataSet.length; i++) {
                    // Index 11 is the DATE position in Gv212Column order; the Date is turned back
                    // into seconds to compare it with the month bounds.
                    long date = ((Date)dataSet[i][11]).getTime() / 1000L;
                    // Each month is half open, so a row exactly at end belongs to the next month.
                    if (date >= end || date < begin) {
                        break;
                    }
                    bilanData.rows.add(dataSet[i]);
                }
                buckets.add(bilanData);
                currentDate.add(Calendar.MONTH, 1);
                // Reusing end as the next begin keeps the months contiguous.
                begin = end;
                end = currentDate.getTimeInMillis() / 1000L;
            }
        }
    }

    @Override
    public Path getOutputPath() {
        return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("GV212.jasper");
    }

    @Override
    public DownloadInfo getEquipmentInfo() {
        return null;
    }

    @Override
    public JRDataSource createDataSource() {
        // Die Top Ebene sind die Monate
        Object[] data = new Object[buckets.size()];
        for (int i = 0; i < buckets.size(); i++) {
            Map ret = new HashMap();
           MonthBucket bilanData = (MonthBucket)buckets.get(i);
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Stored seconds become millisecond Date values for Jasper.
            ret.put("DateOfPrint", new Date(bilanData.printDate * 1000L));
            ret.put("StartPeriod", new Date(bilanData.periodStart * 1000L));
            if (bilanData.rows != null) {
                // The nested source maps array positions to columnNames by index, so both must
                // follow Gv212Column order.
                ListOfArrayDataSource data1 = new ListOfArrayDataSource(bilanData.rows, columnNames);
                ret.put("GV212Data", data1);
            }
            data[i] = ret;
        }
        return new JRMapArrayDataSource(data);
    }
    
    /**
     * Field names for the nested row source, one per Gv212Column and in the same order; the first
     * is GV212ID although the table column is named ID.
     */
    private String[] columnNames = { "GV212ID",
                                     "VIN",
                                     "VEHICLE_TYPE",
                                     "IS_ANALOG",
                                     "EVIDANCE_OF_TAMPERING",
                                     "TCO_TYPE",
                                     "TCO_SERIAL",
                                     "INSPECTION_TYPE",
                                     "INSPECTION_TYPE2",
                                     "W_VALUE",
                                     "L_VALUE",
                                     "DATE",
                                     "TECHNICIAN",
                                     "INVOICE" };

    @Override
    public Map getParameters() {
        Map params = new HashMap();
        // Logo Verzeichnis
        String jasperReportPath = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
        // A trailing separator is added so the report can append file names to the directory.
        params.put("VDO_LOGO_DIR", jasperReportPath + java.io.File.separator);
        return params;
    }

    @Override
    public boolean hasNextDocument() {
        pageNumber++;
        return pageNumber < 1;
    }

    @Override
    public boolean shouldShowViewer() {
        return true;
    }

    @Override
    public void prepareReport() {
        pageNumber = -1;
    }

    @Override
    public JasperReport loadReport() throws JRException {
        // Reads the compiled report from the same path that getOutputPath returns.
        return (JasperReport) JRLoader.loadObject(getOutputPath().toFile());
    }

    @Override
    public void setBusy(boolean print) {
    }

    @Override
    public void setLoading(boolean export) {
    }

    @Override
    public int getViewerCopies() {
        return 1;
    }
}
