/*
 * Report document that renders a CalibrationState through JasperReports. It picks one of two main
 * templates: Agb when the counter state is 57d without 57b, and CalibrationEU otherwise.
 * getOutputPath and loadReport apply that same test, and getParameters uses it to choose a
 * subreport set. The data source is a single record built from the calibration map. prepareReport
 * resets a loop counter, each hasNextDocument call advances it, and getParameters passes its
 * current value on as LOOP.
 */
package calibration2;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.report3.ReportDocument;
import calibration7.CalibrationReports;
import valrotix.download.DownloadInfo;
import valrotix.download.FileType;
import valrotix.download.PdfInfo;
import translation.ResourceTranslator;
import valnovia.ValnoViaManager;
import app.settings.ComponentId;
import app.settings.RuntimeConfig;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

public class CalibrationReport implements ReportDocument {
	private CalibrationState calibration;
	/**
	 * Resolved once in the constructor from the runtime store's Jasper path and used for every
	 * later template lookup.
	 */
	private String reportDirectory = null;
	private ResourceTranslator translation = null;
	/**
	 * Captured at construction, so changes to the default locale made afterwards do not affect
	 * copies or loop counts.
	 */
	private Locale locale = null;
	
	public CalibrationReport(CalibrationState calibration, ResourceTranslator translation) {
		this.calibration = calibration;
		
		reportDirectory = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
		this.translation = translation;
		locale = Locale.getDefault();
	}
	
	@Override
	public Path getOutputPath() {
		if (!calibration.getCounterState().isCalibration57b() && calibration.getCounterState().isCalibration57d()) {
			return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("Agb.jasper");
		} else {
			return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("CalibrationEU.jasper");
		}		
	}

	@Override
	public DownloadInfo getEquipmentInfo() {
		return new PdfInfo(FileType.REP_PDF, calibration.getOldTimeValue(), calibration.getCounterState().getVin(), calibration.getCounterState().getVrn());
	}

	@Override
	public JRDataSource createDataSource() {
		// A one-element array, so the report gets exactly one record holding every calibration
		// value.
		Object[] data = { calibration.toMap() };
		return new JRMapArrayDataSource(data);
	}

	/**
	 * Starts at -1 so that the first hasNextDocument call moves it to 0.
	 */
	int loopIndex = -1;
	
	@Override
	public boolean hasNextDocument() {
		// With an AT locale, successive calls see loopIndex 0 and 1 (true) and then 2 (false),
		// giving two passes; with any other country only index 0 passes.
		boolean ret = false;
		loopIndex++;
		if (locale.getCountry().equals("AT")) {
			ret = loopIndex < 2;
		} else {
			ret = loopIndex < 1;
		}
		return ret;
	}

	@Override
	public boolean shouldShowViewer() {
		return true;
	}

	@Override
	public void setBusy(boolean print) {
		
		
	}

	@Override
	public void setLoading(boolean export) {
		
	}

	@Override
	public void prepareReport() {
		// Resets the counter so that a new run starts again from index 0.
		loopIndex = -1;		
	}

	@Override
	public Map getParameters() {
		Map params = new HashMap();

		// Covers 57b both alone and together with 57d; the else-if is reached only for 57d without
		// 57b. When neither flag is set, only VDO_LOGO_DIR is put into the map.
		if (calibration.getCounterState().isCalibration57b()) {
			// Each subreport has its own try block, so when one fails to load, its stack trace is
			// printed and the others are still added; the failed subreport is simply missing from
			// the map.
			try {
				File reportTemplate = CalibrationReports.compiledReportFile(reportDirectory, 
						"CalibrationSubreport");
				// A null template file means no entry is added for this subreport.
				if (reportTemplate != null) {
					JasperReport subReport = (JasperReport) JRLoader.loadObject(reportTemplate);
					
					// Paths.get with an empty second part resolves to the report directory itself.
					CalibrationReports.applyWindowsFonts(subReport, Paths.get(reportDirectory, ""));
					
					params.put("SUBREPORT_PARAMETER_CALIBRATION_SUBREPORT", subReport);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (calibration.getCounterState().isM1n1()) {
				try {
					JasperReport subReport = CalibrationReports.compileM1N1Report(reportDirectory);
					
					CalibrationReports.applyWindowsFonts(subReport, Paths.get(reportDirectory, ""));
					
					params.put("SUBREPORT_PARAMETER_M1_N1", subReport);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (calibration.getCounterState().isCalibration57d()) {
				try {
					JasperReport subReport = CalibrationReports.compile57dReport(reportDirectory);
					
					CalibrationReports.applyWindowsFonts(subReport, Paths.get(reportDirectory, ""));
					
					params.put("SUBREPORT_PARAMETER_57d", subReport);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (calibration.isSealed()) {
				try {
					File reportTemplate = CalibrationReports.compiledReportFile(reportDirectory, 
							"Wildcard");
					if (reportTemplate != null) {
						JasperReport subReport = (JasperReport) JRLoader.loadObject(reportTemplate);
						
						CalibrationReports.applyWindowsFonts(subReport, Paths.get(reportDirectory, ""));
						
						params.put("SUBREPORT_PARAMETER_WILDCARD", subReport);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// LOOP carries whichever index the latest hasNextDocument call reached.
			params.put("LOOP", loopIndex);
		} else if (!calibration.getCounterState().isCalibration57b() && calibration.getCounterState().isCalibration57d()) {
			try {
				File reportTemplate = CalibrationReports.compiledReportFile(reportDirectory, 
						"AgbSubreport");
				if (reportTemplate != null) {
					JasperReport subReport = (JasperReport) JRLoader.loadObject(reportTemplate);
					
					CalibrationReports.applyWindowsFonts(subReport, Paths.get(reportDirectory, ""));
					
					params.put("SUBREPORT_PARAMETER_AGB_SUBREPORT", subReport);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (calibration.isSealed()) {
				try {
					File reportTemplate = CalibrationReports.compiledReportFile(reportDirectory, 
							"Wildcard");
					if (reportTemplate != null) {
						JasperReport subReport = (JasperReport) JRLoader.loadObject(reportTemplate);
						
						CalibrationReports.applyWindowsFonts(subReport, Paths.get(reportDirectory, ""));
						
						params.put("SUBREPORT_PARAMETER_WILDCARD", subReport);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			params.put("LOOP", loopIndex);
		}
		String jasperReportPath = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
		// The trailing separator lets the template append logo file names directly.
		params.put("VDO_LOGO_DIR", jasperReportPath + java.io.File.separator);
		return params;
	}

	@Override
	public JasperReport loadReport() throws JRException {
		if (!calibration.getCounterState().isCalibration57b() && calibration.getCounterState().isCalibration57d()) {
			return CalibrationReports.createAgbCalibrationReport(reportDirectory, calibration.isSealNumberOK(), translation);
		} else {
			return CalibrationReports.createCalibrationReport(reportDirectory, calibration.isSealNumberOK(), translation);
		}		
	}

	@Override
	public int getViewerCopies() {
		// Swiss locales get three viewer copies (country code compared case-insensitively); all
		// others get one.
		if (locale.getCountry().equalsIgnoreCase("CH")) {
			return 3;
		}
		return 1;
	}

}
