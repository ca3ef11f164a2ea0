/*
 * Fills reports and shows them in a printable viewer dialog owned by a frame or a dialog.
 * showReport prepares the document, loads its template and fills it once per hasNextDocument
 * round. It merges all filled pages into the first print and opens a PrintableViewer sized to the
 * screen. When the document has equipment info, a PDF copy is first exported to a temporary file
 * and passed to EquipmentManager, and a confirmation may be needed before the viewer opens. The
 * return value tells whether the viewer was shown.
 */
package app.report3;

import com.jidesoft.dialog.JideOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JRViewer;

import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import app.prideria.AppConfig;
import calibration7.CalibrationReports;
import sync.storage.EquipmentManager;
import valrotix.download.DownloadInfo;
import translation.ResourceTranslator;
import valnovia.ValnoViaManager;
import translation.WorkshopReportBundle;

public class ReportPrinter {

    /**
     * Both entry points call showReport with one owner set; a null owner means no viewer is shown
     * and false is returned.
     */
    public static boolean printToFrame(ReportDocument document, ResourceTranslator translation, JFrame owner)  {
        return showReport(document, translation, owner, null);
    }

    public static boolean printToDialog(ReportDocument document, ResourceTranslator translation, JDialog owner)  {
        return showReport(document, translation, null, owner);
    }

    private static boolean showReport(ReportDocument document, ResourceTranslator translation, JFrame frame, JDialog dialog)  {
        boolean ret = false;
        Component owner = null;

        // A dialog owner wins over a frame for both the confirmation prompt and the viewer.
        if (dialog != null) {
            owner = dialog;
        } else {
            owner = frame;
        }
        try {
            // prepareReport runs before loadReport and before the first hasNextDocument check.
            document.prepareReport();
            document.setBusy(true);
            document.setLoading(false);

            JasperReport jasperReport =  document.loadReport();
            // Fonts are applied using the template's folder, which is the parent of getOutputPath.
            CalibrationReports.applyWindowsFonts(jasperReport, document.getOutputPath().getParent());

            ArrayList<JasperPrint> jrPrintList = new ArrayList<JasperPrint>();

            // Each round builds fresh parameters. Later putAll calls win, so the order is shared
            // defaults, then all WORKSHOPREPORT configuration parameters, then the document's own.
            while (document.hasNextDocument()) {
                Configuration config = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);
                String jasperReportPath = config.getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
                Configuration workshopConfig = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);

                Map parameters = new HashMap();
                parameters.put("REPORT_RESOURCE_BUNDLE", WorkshopReportBundle.getCurrent());
                parameters.put("REPORT_LOCALE", WorkshopReportBundle.getCurrent().getLocale());
                parameters.put("SUBREPORT_DIR", jasperReportPath + java.io.File.separator);
                parameters.put("FormatDateTimeShort", AppConfig.getInstance().getLongDateTimeFormat());
                parameters.put("FormatDateTimeMedium", AppConfig.getInstance().getDateTimeFormat());
                parameters.put("FormatDate", AppConfig.getInstance().getDateFormat());

                parameters.putAll(workshopConfig.getAllParameters());
                parameters.putAll(document.getParameters());

                jrPrintList.add(JasperFillManager.fillReport(
                        jasperReport,
                        parameters,
                        document.createDataSource()));

            }

            // If no round ran, the list is empty and get(0) throws; the catch below then returns
            // false.
            JasperPrint jasperPrint = jrPrintList.get(0);
            // Pages of the later fills are appended to the first print, so the viewer, the PDF and
            // printing all use one combined document.
            for (int i = 1; i < jrPrintList.size(); i++) {
                List<JRPrintPage> pages = jrPrintList.get(i).getPages();
                for (int j = 0; j < pages.size(); j++) {
                    JRPrintPage object = (JRPrintPage) pages.get(j);
                    jasperPrint.addPage(object);
                }
            }

            DownloadInfo equipmentInfo = document.getEquipmentInfo();

            // Without a viewer request or an owner, nothing is shown and false is returned, even
            // though the reports were filled.
            if (document.shouldShowViewer() && (dialog != null || frame != null))  {
                JRViewer jrViewer = new PrintableViewer(DefaultJasperReportsContext.getInstance(), jasperPrint,
                        null, null, document.getViewerCopies());

                JDialog viewer = null;

                if (dialog != null) {
                    viewer = new JDialog(dialog);
                } else  {
                    viewer = new JDialog(frame);
                }

                viewer.add(jrViewer, BorderLayout.CENTER);

                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Dimension screenSize = toolkit.getScreenSize();
                int screenResolution = toolkit.getScreenResolution();
                // Scales the 750 by 550 base size from 72 dpi to the screen resolution. For
                // example, 96 dpi gives a zoom of 1.333, a height of 733 and a width of 1000. Each
                // is capped at the screen size, and the dialog is then centred.
                float zoom = screenResolution / 72f;
                int height = (int)(550 * zoom);
                if (height > screenSize.getHeight()) {
                    height = (int) screenSize.getHeight();
                }

                int width = (int)(750 * zoom);
                if (width > screenSize.getWidth()) {
                    width = (int) screenSize.getWidth();
                }

                Dimension dimension = new Dimension(width, height);
                viewer.setSize(dimension);
                viewer.setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 2);

                if (equipmentInfo != null) {
                    String filename = equipmentInfo.buildFileName(EquipmentManager.getFilenameScheme());
                    // The temporary PDF uses the equipment file name as its prefix with the
                    // default .tmp suffix, and is deleted after the save attempts.
                    Path temp = Files.createTempFile(filename, null);
                    JasperExportManager.exportReportToPdfFile(jasperPrint, temp.toFile().toString());
                    // A true result from the first save, made with false, leads to a Yes/No
                    // prompt. Yes repeats the save with true and opens the viewer; No leaves the
                    // viewer closed, so false is returned.
                    if (EquipmentManager.saveEquipment(equipmentInfo, temp, false)) {
                        int result = JideOptionPane.showConfirmDialog(owner,
                                translation.translate("CALIBRATION_PDF_EXISTS_MSG"),
                                translation.translate("CALIBRATION_PDF_EXISTS_TITLE"),
                                JideOptionPane.YES_NO_OPTION);

                        if (result == JideOptionPane.OK_OPTION) {
                            EquipmentManager.saveEquipment(equipmentInfo, temp, true);

                            viewer.setVisible(true);
                            ret = true;
                        }
                    } else {
                        viewer.setVisible(true);
                        ret = true;
                    }

                    // Skipped when an exception is thrown above, so the temporary file then
                    // remains.
                    Files.delete(temp);
                } else {
                    viewer.setVisible(true);
                    ret = true;
                }
            }
        } catch (Exception e1) {
            // Any failure is only printed, and ret keeps its last value, so an error after the
            // viewer opened still returns true.
            e1.printStackTrace();
        }
        return ret;
    }
}
