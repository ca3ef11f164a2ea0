/*
 * Supplies a single-document JasperReports print job for a list of actions. The compiled report is
 * loaded from the jasper directory of the runtime store. The main data source holds one row with
 * the current date and time. The actions go in as a numbered two-column table under the
 * "actionList" parameter. prepareReport resets the counter that hasNextDocument advances, so each
 * cycle after a reset yields exactly one document.
 */
package app.report;

import app.report3.ReportDocument;
import app.settings.ComponentId;
import app.settings.RuntimeConfig;
import app.prideria.AppConfig;
import app.widgets.ObjectTableModel;
import valrotix.download.DownloadInfo;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Report that prints a numbered list of actions.
 */
public class PrintActionListReport implements ReportDocument {

    private AppConfig locale = AppConfig.getInstance();
    /**
     * Stored by reference, so changes made to the list before getParameters runs appear in the
     * report; it must not be null, since buildActionTableRows calls size() on it.
     */
    private ArrayList actionList = null;

    public PrintActionListReport(ArrayList actionList) {

        this.actionList = actionList;
    }

    /**
     * Builds a two-column table (running number, action) from the action list.
     */
    private ObjectTableModel[] buildActionTableRows() {
        Object[][] values = null;

        final int colSize = 2;
        String[] colHeaders = new String[colSize];
        colHeaders[0] = "id";
        colHeaders[1] = "actionDescription";

        // Rows are sized from the list, so an empty list gives a table with headers and no rows.
        values = new Object[actionList.size()][colSize];

        for ( int i = 0; i < actionList.size(); i++) {
            // Numbers are 1-based strings: the action at index 2 gets "3".
            values[i][0] = Integer.toString(i+1);
            values[i][1] = actionList.get(i);
        }

        ObjectTableModel tvs[] = { new ObjectTableModel (values, colHeaders) };
        return tvs;
    }

    @Override
    public Path getOutputPath() {
        return valnovia.ValnoViaManager
                .getInstance ()
                .getStore (ComponentId.RUNTIME)
                .getPath (RuntimeConfig.JASPER_PATH_KEY)
                .resolve ("BreachPrintActionList.jasper");
    }

    @Override
    public JasperReport loadReport()
            throws JRException {

        // Reads the precompiled report file at getOutputPath; a missing or unreadable file
        // surfaces as JRException.
        return (JasperReport) JRLoader.loadObject (getOutputPath ().toFile());
    }

    @Override
    public DownloadInfo getEquipmentInfo() {

        return null;
    }

    @Override
    public JRDataSource createDataSource() {

        Hashtable printData = new Hashtable();
        // Medium date style with short time style in the AppConfig locale; the single map row
        // exposes the text as field Date.
        DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale.getLocale());
        printData.put("Date", sdf.format(new Date(System.currentTimeMillis())));
        Object[] data = { printData };

        return new JRMapArrayDataSource(data);
    }

    /**
     * -1 means no document has been handed out yet; hasNextDocument moves it to 0, which returns
     * true, then to 1 and beyond, which return false.
     */
    int pageIndex = -1;

    @Override
    public boolean hasNextDocument() {

        // Increments before testing, so the first call after construction or prepareReport returns
        // true and every later call returns false until the next reset.
        pageIndex++;
        return pageIndex < 1;
    }

    @Override
    public boolean shouldShowViewer() {

        return true;
    }

    @Override
    public void prepareReport() {

        pageIndex = -1;
    }

    @Override
    public Map getParameters() {

        // The builder always returns a one-element array, so only tvs[0] is used.
        ObjectTableModel[] tvs = buildActionTableRows();

        // wrap them into a JRTableModelDataSource
        JRTableModelDataSource actionList = new JRTableModelDataSource (tvs[0]);

        // map the report parameters
        Map params = new HashMap();
        params.put("actionList", actionList);

        return params;
    }

    @Override
    public void setBusy(boolean print) {

        /* do nothing */
    }

    @Override
    public void setLoading(boolean export) {

        /* do nothing */
    }

    @Override
    public int getViewerCopies() {

        return 1;
    }
}
