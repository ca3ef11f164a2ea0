package calibration7;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import translation.ResourceTranslator;

/**
 * The calibration certificate's report files: the build compiles each design into the Jasper
 * folder (RuntimeConfig.JASPER_PATH_KEY) as &lt;name&gt;.jasper, and these methods load them from
 * there.
 */
public final class CalibrationReports {

	/**
	 * Base names of the compiled files; for example, CALIBRATION_EU is loaded from
	 * CalibrationEU.jasper.
	 */
	public static final String CALIBRATION_EU = "CalibrationEU";
	public static final String AGB = "Agb";
	public static final String M1N1_SUBREPORT = "M1N1Subreport";
	public static final String AGB_57D_SUBREPORT = "Agb57dSubreport";

	private CalibrationReports() {
	}

	/**
	 * Returns the compiled report &lt;dir&gt;/&lt;name&gt;.jasper, or null when it is not there.
	 */
	public static File compiledReportFile(String dir, String name) {
		// isFile is false for a missing path and for a directory of that name, so both give null.
		File file = new File(dir, name + ".jasper");
		return file.isFile() ? file : null;
	}

	/**
	 * Nothing is compiled here. The precompiled .jasper file is loaded, and a JRException is
	 * thrown when it is absent.
	 */
	public static JasperReport compileM1N1Report(String dir) throws JRException {
		return load(dir, M1N1_SUBREPORT);
	}

	public static JasperReport compile57dReport(String dir) throws JRException {
		return load(dir, AGB_57D_SUBREPORT);
	}

	/**
	 * The EU certificate. The seal state and the texts reach the template through the calibration's
	 * fields and the resource bundle of the fill, so the loaded report is used as it is.
	 */
	public static JasperReport createCalibrationReport(String dir, boolean sealNumberOK, ResourceTranslator translation)
			throws JRException {
		return load(dir, CALIBRATION_EU);
	}

	/** The certificate of a §57d-only calibration (speed limiter). */
	public static JasperReport createAgbCalibrationReport(String dir, boolean sealNumberOK, ResourceTranslator translation)
			throws JRException {
		return load(dir, AGB);
	}

	/**
	 * Makes the fonts the report names available to Java when their TrueType files lie in the
	 * given folder (the Windows font files shipped beside the reports); fonts Java already knows
	 * are left alone.
	 */
	public static void applyWindowsFonts(JasperReport report, Path dir) {
		// Has no effect for a null report or a folder that is null or not a directory.
		if (report == null || dir == null || !Files.isDirectory(dir)) {
			return;
		}
		// Only font names set on the report's own styles are collected.
		Set<String> wanted = new HashSet<String>();
		if (report.getStyles() != null) {
			for (JRStyle style : report.getStyles()) {
				if (style.getOwnFontName() != null) {
					wanted.add(style.getOwnFontName());
				}
			}
		}
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Families Java already has are dropped, so only fonts still missing are loaded from the
		// folder.
		wanted.removeAll(Arrays.asList(env.getAvailableFontFamilyNames()));
		if (wanted.isEmpty()) {
			return;
		}
		// The glob matches .ttf and .TTF only.
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.{ttf,TTF}")) {
			for (Path file : files) {
				// Every TrueType file is parsed. A failing file ends the whole scan in the catch
				// below, and fonts registered before it stay registered.
				Font font = Font.createFont(Font.TRUETYPE_FONT, file.toFile());
				if (wanted.contains(font.getFamily())) {
					env.registerFont(font);
				}
			}
		} catch (IOException | java.awt.FontFormatException e) {
			e.printStackTrace();
		}
	}

	private static JasperReport load(String dir, String name) throws JRException {
		File file = compiledReportFile(dir, name);
		if (file == null) {
			throw new JRException("Report not found: " + new File(dir, name + ".jasper"));
		}
		// The cast holds only when the file contains a serialized JasperReport.
		return (JasperReport) JRLoader.loadObject(file);
	}
}
