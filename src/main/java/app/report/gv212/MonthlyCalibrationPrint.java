/*
 * Stores calibration states in Gv212Table and prints a report of them grouped by month for a
 * chosen period. showCardData saves a state, hasDate counts rows before a date and showDate
 * deletes rows before a date. showWindow asks for a period, widens it to whole months in UTC,
 * queries and groups the rows, prints them and ends with a success or error message. The table
 * field is null until init runs.
 */
package app.report.gv212;

import calibration2.CalibrationState;

import translation.ResourceTranslator;

import translation.WorkshopReportBundle;

import app.report3.ReportPrinter;

import app.viewer2.AbstractViewer;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideSwingUtilities;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JFrame;

public class MonthlyCalibrationPrint extends AbstractViewer {

	private ResourceTranslator translator = WorkshopReportBundle.withoutPrefix();
	private Gv212Table table;
	
	@Override
	protected void init() {
		table = Gv212Table.getInstance();
	}
	
	@Override
	public void showCardData(CalibrationState value) {
		try {
			// An SQL error is printed and the state is not saved.
			table.save( value );
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public boolean hasDate(long date) {
		int count = 0;
		try {
			// An SQL error leaves the count at 0, so the method then returns false.
			count += table.countBefore( date );
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return count > 0;
	}

	@Override
	public void showDate(long date) {
		try {
			// Removes every stored row older than the date; SQL errors are printed.
			table.deleteBefore( date );
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void showWindow(JFrame parent) {
		CalibrationDialog dialog = new CalibrationDialog();
		dialog.pack();
		JideSwingUtilities.globalCenterWindow( dialog );
		
		dialog.setVisible( true );
		
		// Only an OK result prints; a cancelled dialog does nothing.
		if( dialog.getDialogResult() == JideOptionPane.OK_OPTION ){
			boolean error = false;
			long begin = dialog.getPeriodBegin();
			long end = dialog.getPeriodEnd();
			// Dates are in seconds: both are cut down to midnight UTC, e.g. 1000000 becomes
			// 950400 (11 whole days of 86400 s).
			begin = begin - begin % 86400;
			end = end - end % 86400;
			Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			
			// The end moves to the 1st of the following month, e.g. a mid-March end becomes 1
			// April 00:00 UTC, so the whole end month is included.
			currentDate.setTimeInMillis( end * 1000L );
			currentDate.set( Calendar.DATE, 1 );
			currentDate.add( Calendar.MONTH, 1 );
			end = currentDate.getTimeInMillis() / 1000L;					

			currentDate.setTimeInMillis( begin * 1000L );
			// The begin moves back to the 1st of its month, so the months counted from it end on
			// the end computed above.
			currentDate.set( Calendar.DATE, 1 );
			begin = currentDate.getTimeInMillis() / 1000L;
			
			Gv212Report printData = new Gv212Report();
			try {
				// The current time in seconds is passed along with the widened period.
				printData.groupByMonth( table.queryRows( begin, end ), 
										System.currentTimeMillis() / 1000L, begin, end );
				ReportPrinter.printToFrame(printData, translator, parent);
			} catch (SQLException e1) {
				e1.printStackTrace();
				error = true;
			}
			
			// The error message is shown when the query failed; otherwise the success message
			// follows the print.
			if( error  ){
				JideOptionPane.showMessageDialog(parent, 
						translator.translate("WORKSHOP.CALIBRATION.GV212.ERROR_MESSAGE"), 
						translator.translate("WORKSHOP.CALIBRATION.GV212.ERROR_TITLE"), 
						JideOptionPane.ERROR_MESSAGE);
			} else {
				JideOptionPane.showMessageDialog(parent, 
						translator.translate("WORKSHOP.CALIBRATION.GV212.OK_MESSAGE"), 
						translator.translate("WORKSHOP.CALIBRATION.GV212.OK_TITLE"), 
						JideOptionPane.INFORMATION_MESSAGE);
				
			}
			
			
		}
	}
}
