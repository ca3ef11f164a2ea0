/*
 * Fills a card overview panel from the parsed card data held by the base class, in three separate
 * steps: card identification, last card download, and driving licence. Each step sets text fields
 * and visibility flags on the panel. Each step also clears its own fields when its data is absent
 * or fails to parse, so a failure in one step leaves the other two untouched. The constructor runs
 * refresh once, and refresh can be called again to redraw the panel from the current card data.
 */
package overview;

import app.cardinfo.CardInfoPanel;
import app.card.CardNumberFormatter;
import app.report3.CardReportBase;
import app.prideria.TachoDescriptions;
import parsers.EfCalibration;
import parsers.IxtaNexHeader;
import calibration5.CalibrationRecord;
import ixtanex.DriverInfoFile;
import parse.errors.TachoParseException;
import valrotix.api.CardFileAccess;
import translation.ResourceTranslator;

public class OverviewPresenter extends CardReportBase {
	
	/**
	 * The last driver identification, download and licence files read by refresh; each is
	 * overwritten on the next successful read and never cleared.
	 */
	private EfCalibration driverCard=null;
	private IxtaNexHeader cardDownload=null;
	private DriverInfoFile drivingLicence=null;

	private CardInfoPanel overviewData;
	
	public OverviewPresenter(ResourceTranslator translation, 
							 CardFileAccess cardDataInterface, 
							 CardInfoPanel jPanelOverviewCommonData) {
		super(translation, cardDataInterface);

		// Assigned before refresh is called, since refresh writes straight into this panel.
		overviewData = jPanelOverviewCommonData;
		this.refresh();
	}
	
	@SuppressWarnings("deprecation")
	public void refresh() {
		try {
			// A driver identification file takes precedence; the workshop file is consulted only
			// when it is absent, and with neither present all identification fields are blanked.
			if(cardData.getEfDriverIdentificationFile()!=null) {
				driverCard=cardData.getEfDriverIdentificationFile();
				overviewData.setIssuingState(TachoDescriptions.getNationCode(driverCard.getCardIssuingMemberState()));
				overviewData.setIssuingAuthorityName(driverCard.getIssuingAuthorityName());
				
				overviewData.setCardNumber(CardNumberFormatter.formatIdentification(driverCard));				
				overviewData.setCardholderName(driverCard.getHolderSurNameTrimmed()+" "+driverCard.getHolderFirstName());
				overviewData.setCardholderBirthday(formatHexDate(driverCard.getCardHolderBirthDate()));
				// Driver card dates are in seconds and are scaled to milliseconds before
				// formatting, e.g. 1,600,000,000 s becomes 1,600,000,000,000 ms; multiplying by
				// the long literal 1000l makes the product a long.
				overviewData.setExpiryDate(formatDateTime(driverCard.getExpiryDate()*1000l));
				overviewData.setValidityDate(formatDateTime(driverCard.getValidityBegin()*1000l));
				overviewData.setIssueDate(formatDateTime(driverCard.getIssueDate()*1000l));
				overviewData.setPreferredLanguage(driverCard.getHolderPreferredLanguage());
				
				// Only the driver block is made visible, and the workshop text is blanked so
				// workshop values from an earlier refresh are not left behind.
				overviewData.setDriverIdentificationVisible(true);
				overviewData.setWorkshopVisible(false);
				
				overviewData.setWorkshopAddress("");
				overviewData.setWorkshopName("");
				
			} else if(cardData.getEfWorkshopIdentificationFile()!=null) {
				CalibrationRecord efIdentification=cardData.getEfWorkshopIdentificationFile();
				overviewData.setIssuingState(TachoDescriptions.getNationCode(efIdentification.getIssuingMemberState()));
				overviewData.setIssuingAuthorityName(efIdentification.getIssuingAuthorityName());
				
				overviewData.setCardNumber(CardNumberFormatter.formatIdentification(efIdentification));				
				overviewData.setCardholderName(efIdentification.getHolderSurName()+" "+efIdentification.getHolderFirstName());
				overviewData.setCardholderBirthday("");
				// Workshop dates are passed to formatDateTime without the seconds-to-milliseconds
				// scaling used for driver cards.
				overviewData.setExpiryDate(formatDateTime(efIdentification.getExpiryDate()));
				overviewData.setValidityDate(formatDateTime(efIdentification.getValidityBegin()));
				overviewData.setIssueDate(formatDateTime(efIdentification.getIssueDate()));
				overviewData.setPreferredLanguage(efIdentification.getHolderPreferredLanguage());
				
				overviewData.setDriverIdentificationVisible(false);
				overviewData.setWorkshopVisible(true);

				overviewData.setWorkshopAddress(efIdentification.getWorkshopAddress());
				overviewData.setWorkshopName(efIdentification.getWorkshopName());
				// The technician name is built the same way as the cardholder name: surname, one
				// space, first name.
				overviewData.setTechnicianName(efIdentification.getHolderSurName()+" "+efIdentification.getHolderFirstName());
				overviewData.setWorkshopLanguage(efIdentification.getHolderPreferredLanguage());
				
			} else {
				overviewData.setIssuingState("");
				overviewData.setIssuingAuthorityName("");
				
				overviewData.setCardNumber("");
				overviewData.setCardholderName("");
				overviewData.setCardholderBirthday("");
				overviewData.setExpiryDate("");
				overviewData.setValidityDate("");
				overviewData.setIssueDate("");
				overviewData.setPreferredLanguage("");
				
				overviewData.setWorkshopVisible(false);
				overviewData.setWorkshopAddress("");
				overviewData.setWorkshopName("");
				overviewData.setTechnicianName("");
				overviewData.setWorkshopLanguage("");
				
			}
		}
		catch(Exception e) {
			// Any exception in the identification step blanks the identification and workshop text
			// but leaves the visibility flags as they were.
			e.printStackTrace();
			
			overviewData.setIssuingState("");
			overviewData.setIssuingAuthorityName("");			
			
			overviewData.setCardNumber("");
			overviewData.setCardholderName("");
			overviewData.setCardholderBirthday("");
			overviewData.setExpiryDate("");
			overviewData.setValidityDate("");
			overviewData.setIssueDate("");
			overviewData.setPreferredLanguage("");
			
			overviewData.setWorkshopAddress("");
			overviewData.setWorkshopName("");
			overviewData.setTechnicianName("");
			overviewData.setWorkshopLanguage("");
		}

		try {
			
			// The download date is shown only for a signed card with a download file whose
			// timestamp is above zero; a timestamp of zero or below hides it.
			if(cardData.isSigned() && (cardData.getEfDriverCardDownloadFile()!=null)) {
				if(cardData.getEfDriverCardDownloadFile().getLastCardDownload()>0) {
					cardDownload=cardData.getEfDriverCardDownloadFile();
					// Uses the same seconds-to-milliseconds scaling as the driver card dates.
					overviewData.setLastCardDownload(this.formatDateTime(cardDownload.getLastCardDownload()*1000l));
					overviewData.setCardDownloadVisible(true);
				}
				else {
					overviewData.setLastCardDownload("");
					overviewData.setCardDownloadVisible(false);
				}
			}
			else {
				overviewData.setLastCardDownload("");
				overviewData.setCardDownloadVisible(false);
			}
		}
		catch(TachoParseException e) {
			// Only a TachoParseException is caught here; any other exception propagates out of
			// refresh.
			e.printStackTrace();
			overviewData.setLastCardDownload("");
			overviewData.setCardDownloadVisible(false);
		}
		
	    try {
			// An empty licence number hides the licence block, and getEfDrivingLicenceInfoFile() is
			// assumed non-null when isValid() is true.
			if(cardData.isValid() && (cardData.getEfDrivingLicenceInfoFile().getDrivingLicenceNumber().length()>0)) {
				drivingLicence=cardData.getEfDrivingLicenceInfoFile();
				overviewData.setDrivingLicenceAuthority(drivingLicence.getDrivingLicenceIssuingAuthority());
				overviewData.setDrivingLicenceNation(TachoDescriptions.getNationCode(drivingLicence.getDrivingLicenceIssuingNation()));
				overviewData.setDrivingLicenceNumber(drivingLicence.getDrivingLicenceNumber());
				overviewData.setDrivingLicenceVisible(true);
			}
			else {
				overviewData.setDrivingLicenceAuthority("");
				overviewData.setDrivingLicenceNation("");
				overviewData.setDrivingLicenceNumber("");
				overviewData.setDrivingLicenceVisible(false);
			}
		}
		catch(TachoParseException e) {
			e.printStackTrace();
			overviewData.setDrivingLicenceAuthority("");
			overviewData.setDrivingLicenceNation("");
			overviewData.setDrivingLicenceNumber("");
			overviewData.setDrivingLicenceVisible(false);
		}
	}

	public String getTitle() {
		// The title is looked up under the key COMMON_DATA through the inherited translator.
		return translation.translate("COMMON_DATA");
	}

	public String[] defaultValues() {
		// Returns a one-element array holding an empty string.
		String[] retVal={""};
		return retVal;
	}
}
