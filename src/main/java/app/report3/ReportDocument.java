package app.report3;

import java.nio.file.Path;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import valrotix.download.DownloadInfo;

/**
 * A report that can be filled one or more times and shown, printed or archived; hasNextDocument
 * drives how many fills are merged into one print.
 */
public interface ReportDocument {
    Path getOutputPath();
    JasperReport loadReport() throws JRException;
    DownloadInfo getEquipmentInfo();
    JRDataSource createDataSource();
    boolean hasNextDocument();
    boolean shouldShowViewer();
    void prepareReport();
    void setBusy(boolean busy);
    void setLoading(boolean loading);
	Map getParameters();
    int getViewerCopies();
}
