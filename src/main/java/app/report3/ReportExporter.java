/*
 * Exports a document to an Excel file the user chooses. exportToXls takes a default folder from
 * the WORKSHOPREPORT configuration and lets chooseExportFile pick the target. It asks before
 * overwriting, then fills the document's report with shared locale and format parameters plus the
 * document's own, and writes it with the XLS exporter. Each outcome is reported in a message
 * dialog, and failures are also printed to standard error.
 */
package app.report3;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import app.prideria.AppConfig;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

public class ReportExporter {
  /** C:\WorkshopReport\Export on Windows: the folder at the root of the first drive. */
  private static final String DEFAULT_EXPORT_PATH = File.listRoots()[0] + "WorkshopReport" + File.separator + "Export";


  public static void exportToXls(ExportableDocument document, ResourceTranslator translation) {
    String exportPath =  null;

    // The loading and busy flags are set before any work and are not reset in this method.
    document.setLoading(true);
    document.setBusy(false);

    try {
      Configuration config = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);
      exportPath = config.getStringOrDefault("viewer.export.path", DEFAULT_EXPORT_PATH);
      // A stored empty path is replaced by the default and written back, so later exports start
      // from it.
      if (exportPath.equals("")) {
        exportPath = DEFAULT_EXPORT_PATH;
        config.setString("viewer.export.path", exportPath);
        config.apply();
      }

      File fileDir = new File(exportPath);
      // mkdir creates only the last path level and its result is not checked.
      if (!fileDir.exists()) {
        fileDir.mkdir();
      }

      String locFileName = exportPath + File.separator + document.getFileName();
      // The chooser returns an empty string when cancelled, and the check below turns that into
      // writeFile false.
      locFileName = chooseExportFile(locFileName, translation);

      boolean writeFile = true;
      if (locFileName != null && locFileName.trim().length() > 0) {
        File file = new File(locFileName);
        if (file.exists()) {
          int result = JOptionPane.showConfirmDialog(null,
                  translation.translate("EXPORT_EXISTS_MSG"),
                  translation.translate("EXPORT_EXISTS_TITLE"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.INFORMATION_MESSAGE);
          // Only a Yes answer keeps writeFile true; JOptionPane.OK_OPTION and YES_OPTION share the
          // value 0.
          writeFile = (result == JOptionPane.OK_OPTION);
        }
      } else {
        writeFile = false;
      }


      if (writeFile) {
        Configuration configRuntime = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);
        String jasperReportPath = configRuntime.getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
        JasperReport jasperReport = document.loadReport();
        Map parameters = new HashMap();
        parameters.put("REPORT_RESOURCE_BUNDLE", WorkshopReportBundle.getCurrent());
        parameters.put("REPORT_LOCALE", WorkshopReportBundle.getCurrent().getLocale());
        // Subreport paths in the template are resolved against the configured Jasper folder, which
        // needs the trailing separator.
        parameters.put("SUBREPORT_DIR", jasperReportPath + java.io.File.separator);
        parameters.put("FormatDateTimeShort", AppConfig.getInstance().getLongDateTimeFormat());
        parameters.put("FormatDateTimeMedium", AppConfig.getInstance().getDateTimeFormat());
        parameters.put("FormatDate", AppConfig.getInstance().getDateFormat());
		
		// Document parameters are added last, so they replace shared entries that have the same
		// key.
		parameters.putAll(document.getParameters());

        JasperPrint jasperPrint = JasperFillManager.fillReport(
                jasperReport,
                parameters,
                document.createDataSource());

        // Turns off the white page background in the XLS output.
        jasperPrint.setProperty("net.sf.jasperreports.export.xls.white.page.background", "false");
        String fileName = locFileName;
        JRXlsExporter exporter = new JRXlsExporter();
        exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRXlsExporterParameter.OUTPUT_FILE_NAME, fileName.toString());
        // Each report page becomes its own sheet, and cell type detection turns numeric values
        // into numeric cells.
        exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.TRUE);
        exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);

        try {
          exporter.exportReport();
          JOptionPane.showMessageDialog(null,
                  translation.translate("MSG_EXPORT_SUCCESSFUL"),
                  translation.translate("EXPORT_INFORMATION"),
                  JOptionPane.INFORMATION_MESSAGE);
        } catch (JRException e1) {
          // An exporter failure shows the failure message instead of the success dialog.
          int buttonOption = JOptionPane.OK_OPTION;
          JOptionPane.showMessageDialog(null,
                  translation.translate("MSG_EXPORT_FAILED"),
                  translation.translate("EXPORT_ATTENTION"),
                  buttonOption);

          e1.printStackTrace();
        }
      }


    } catch (Exception e1) {
      // Any other exception, such as a configuration, template-loading or fill error, ends in the
      // same failure dialog.
      int buttonOption = JOptionPane.OK_OPTION;
      JOptionPane.showMessageDialog(null,
              translation.translate("MSG_EXPORT_FAILED"),
              translation.translate("EXPORT_ATTENTION"),
              buttonOption);

      e1.printStackTrace();
    }
  }

  /**
   * Returns the absolute path of the approved selection, or an empty string when the dialog is
   * cancelled or closed. The filename argument only preselects the file.
   */
  private static String chooseExportFile(String filename, ResourceTranslator translation) {
    JFileChooser fc = new JFileChooser();

    String selectedFile = filename;
    int approvedButton = -1;
    String title = translation.translate("EXPORT_DL_FILE_TITLE");
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setMultiSelectionEnabled(false);
    fc.setDialogTitle(title);
    fc.setSelectedFile(new File(selectedFile));

    approvedButton = fc.showDialog(null, translation.translate("EXPORT_DL_FILE_OK"));

    if (approvedButton == JFileChooser.APPROVE_OPTION) {
      selectedFile = fc.getSelectedFile().getAbsolutePath();
    } else {
      selectedFile = "";
    }

    return selectedFile;
  }
}
