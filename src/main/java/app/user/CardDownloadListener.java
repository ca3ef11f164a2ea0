/*
 * Callback set through which CardUserManager reports reader resets, download start, loaded card
 * data, calibration records by position, errors and card removal.
 */
package app.user;

import valrotix.download.DriverCardInfo;
import identification.CardIdentification;
import calibration.CalibrationRecord;

public interface CardDownloadListener {
	void onReaderReset();
	void onDownloadStarted();
	void onCardInfoLoaded(DriverCardInfo cardInfo);	
	void onIdentificationLoaded(CardIdentification identification);	
	void onCalibrationLoaded(CalibrationRecord calibrationRecord, int pos);	
	void onError(String message);
	void onCardRemoved();
}
