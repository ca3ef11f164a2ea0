/*
 * Holds at most one shared viewer, created lazily by isAvailable from the default locale's
 * country: GB or IE yield a MonthlyCalibrationPrint, and any other country leaves none. Until
 * isAvailable has created it, the other calls do nothing and hasDate returns false.
 */
package app.viewer2;

import app.report.gv212.MonthlyCalibrationPrint;

import calibration2.CalibrationState;

import java.util.Locale;

import javax.swing.JFrame;

/**
 * Manages pre-defined viewers.
 */
public class ViewerFacade {
	
	private static AbstractViewer viewer = null;
	
	public static boolean isAvailable() {
		initViewer();
		return viewer != null;
	}
	
	public static void showWindow(JFrame parent) {
		if(viewer != null) {
			viewer.showWindow(parent);
		}
	}

	public static void showCardData(CalibrationState value) {
		if(viewer != null) {
			viewer.showCardData(value);
		}
	}

	public static boolean hasDate(long date) {
		if(viewer != null) {
			return viewer.hasDate(date);
		}
		return false;
	}

	public static void showDate(long date) {
		if(viewer != null) {
			viewer.showDate(date);
		}
	}
	
	/**
	 * Once a viewer exists it is kept; while none exists, each isAvailable call checks the locale
	 * again.
	 */
	private static void initViewer() {
		if(viewer == null) {
			Locale locale = Locale.getDefault();
			switch(locale.getCountry()) {
			case "GB": // no break is intended
			case "IE":
				viewer = new MonthlyCalibrationPrint();
				break;
			default:
				break;
			}
		}
	}
}
