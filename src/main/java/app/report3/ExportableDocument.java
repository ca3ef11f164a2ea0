/*
 * Lists what ReportExporter needs from a document: a default file name, the compiled template, a
 * data source, extra fill parameters, and the busy and loading flags.
 */
package app.report3;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;

public interface ExportableDocument {
    String getFileName();
    JasperReport loadReport() throws JRException;
    JRDataSource createDataSource();
    void setLoading(boolean loading);
    void setBusy(boolean busy);
    Map getParameters();
}
