/*
 * Verifies the signatures in a card download and shows the results on a panel and in a one-row
 * report table. The constructor runs checkSignatures first. It verifies the CA certificate against
 * known keys and the card certificate against the CA key. It then uses the card key to verify up
 * to eleven signed card files. Each outcome is stored as 0 or 1 in a StatusFlags slot, and the
 * overall verdict goes into the inherited state field. fillPanel, getSignatureTables and the
 * report callbacks all turn those slots into translated OK, NOK or UNKNOWN texts.
 */
package app.viewer;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import app.settings.ComponentId;
import app.settings.RuntimeConfig;
import app.signature.SignatureVerifier;
import app.widgets.ObjectTableModel;
import certificate.Certificate;
import certificate.RsaPublicKeyCertificate;
import ixtanex.CertificateFile;
import valrotix.api.CardFileAccess;
import valrotix.download.DownloadInfo;
import valnovia.ValnoViaManager;

public class CardSignatureCheck extends CardReport {

	public static final int CARD_ENTRY_0 = 0;
	public static final int CARD_ENTRY_1 = 1;
	public static final int CARD_ENTRY_2 = 2;
	public static final int CARD_ENTRY_3 = 3;
	public static final int CARD_ENTRY_4 = 4;
	public static final int CARD_ENTRY_5 = 5;
	public static final int CARD_ENTRY_6 = 6;
	public static final int CARD_ENTRY_7 = 7;
	public static final int CARD_ENTRY_8 = 8;
	public static final int CARD_ENTRY_9 = 9;
	public static final int CARD_ENTRY_10 = 10;
	public static final int CARD_ENTRY_11 = 11;
	public static final int CARD_ENTRY_12 = 12;
	public static final int CARD_ENTRY_13 = 13;
	public static final int CARD_ENTRY_14 = 14;
	public static final int CARD_ENTRY_15 = 15;
	public static final int CARD_ENTRY_16 = 16;
	public static final int CARD_ENTRY_17 = 17;
	public static final int CARD_ENTRY_18 = 18;
	public static final int CARD_ENTRY_19 = 19;
	public static final int CARD_ENTRY_20 = 20;
	public static final int CARD_ENTRY_21 = 21;
	/**
	 * Each CHECK_ value is a slot number for setCheckResult, which sends the result to one
	 * StatusFlags setter; 11 and 12 are the CA certificate and card certificate results.
	 */
	private static final int CHECK_DRIVER = 0;
	private static final int CHECK_VEHICLE = 1;
	private static final int CHECK_CONTROL = 2;
	private static final int CHECK_SIGNING = 3;
	private static final int CHECK_LOCATION = 4;
	private static final int CHECK_TIME = 5;
	private static final int CHECK_TACHO = 6;
	private static final int CHECK_SPEED = 7;
	private static final int CHECK_OVERSPEED = 8;
	private static final int CHECK_DOWNLOAD = 9;
	private static final int CHECK_PRINT = 10;
	private static final int CHECK_CA_CERTIFICATE = 11;
	private static final int CHECK_CARD_CERTIFICATE = 12;

	/**
	 * Same object as the inherited panel field, kept with its concrete type so the per-check label
	 * setters can be called.
	 */
	CardDataPanel cardPanel;

	/**
	 * Written by setCheckResult during construction and read by fillPanel and getSignatureTables;
	 * a check that never runs leaves its slot unwritten.
	 */
	private StatusFlags cardCheckResults = new StatusFlags();
	/**
	 * Same card data that is handed to the superclass; every certificate and signed file is read
	 * from it.
	 */
	private CardFileAccess cardData2;
	/**
	 * Parse outcome supplied by the caller; it is only shown as the parsing row and has no effect
	 * on the signature verdict.
	 */
	private boolean parsingOK = false;

	public CardSignatureCheck(CardFileAccess cardDataInterface, CardDataPanel jPanelSignatureChecking,
			boolean parsingOK) {

		super(cardDataInterface);
		cardData2 = cardDataInterface;
		cardPanel = jPanelSignatureChecking;
		panel = jPanelSignatureChecking;
		this.parsingOK = parsingOK;
		// Results must exist before fillPanel reads them, so checking comes first, and both run
		// synchronously inside the constructor.
		checkSignatures();

		fillPanel();

	}

	/**
	 * The label setter names differ from the getters they show, so the pairing here ties each
	 * check to its label, e.g. getStatusState feeds the CA certificate label and getFlagState the
	 * card certificate label.
	 */
	public void fillPanel() {

		if (cardCheckResults != null) {

			cardPanel.setApplicationId(stateText(cardCheckResults.getDriverState()));
			cardPanel.setDownloadDriver(stateText(cardCheckResults.getVehicleState()));
			cardPanel.setSpecificCond(stateText(cardCheckResults.getPrintState()));
			cardPanel.setCurrentUsage(stateText(cardCheckResults.getTimeState()));
			cardPanel.setDriverActivity(stateText(cardCheckResults.getSigningState()));
			cardPanel.setVehicleUsed(stateText(cardCheckResults.getControlState()));
			cardPanel.setDrivingLicense(stateText(cardCheckResults.getTachoState()));
			cardPanel.setEvents(stateText(cardCheckResults.getSpeedState()));
			cardPanel.setFaults(stateText(cardCheckResults.getOverspeedState()));
			cardPanel.setIdentification(stateText(cardCheckResults.getDownloadState()));
			cardPanel.setPlaces(stateText(cardCheckResults.getLocationState()));
			cardPanel.setCaCertificate(stateText(cardCheckResults.getStatusState()));
			cardPanel.setCardCertificate(stateText(cardCheckResults.getFlagState()));

		} else {

			String text = stateText(-1);

			cardPanel.setApplicationId(text);
			cardPanel.setDownloadDriver(text);
			cardPanel.setSpecificCond(text);
			cardPanel.setCurrentUsage(text);
			cardPanel.setDriverActivity(text);
			cardPanel.setVehicleUsed(text);
			cardPanel.setDrivingLicense(text);
			cardPanel.setEvents(text);
			cardPanel.setFaults(text);
			cardPanel.setIdentification(text);
			cardPanel.setPlaces(text);
			cardPanel.setParsingState(text);
			cardPanel.setCaCertificate(text);
			cardPanel.setCardCertificate(text);

		}
		// Set last so the parsing label always reflects parsingOK, whichever branch ran above.
		if (parsingOK) {
			cardPanel.setParsingState(stateText(1));
		} else {
			cardPanel.setParsingState(stateText(0));
		}
	}

	/**
	 * Maps -1 to the translated UNKNOWN text, 0 to NOK and 1 to OK; any other value yields an
	 * empty string.
	 */
	private String stateText(int state) {
		String retVal = ""; //$NON-NLS-1$

		switch (state) {
		case -1:
			retVal = appSettings.translate("WORKSHOP.CALIBRATION.UNKNOWN"); //$NON-NLS-1$
			break;
		case 0:
			retVal = appSettings.translate("WORKSHOP.CALIBRATION.NOK"); //$NON-NLS-1$
			break;
		case 1:
			retVal = appSettings.translate("WORKSHOP.CALIBRATION.OK"); //$NON-NLS-1$
			break;
		default:
			break;
		}
		return retVal;
	}

	/**
	 * Builds one row whose column names act as the field names of the report's
	 * SignatureCheckingList data source; the two certificate results come first and parsing last,
	 * an order independent of the panel.
	 */
	public ObjectTableModel[] getSignatureTables() {

		int colSize = 14;
		String[] colHeaders = new String[colSize];
		colHeaders[0] = "caCertificate"; //$NON-NLS-1$
		colHeaders[1] = "cardCertificate"; //$NON-NLS-1$
		colHeaders[2] = "signApplicationIdentification"; //$NON-NLS-1$
		colHeaders[3] = "signDownloadDriver"; //$NON-NLS-1$
		colHeaders[4] = "signSpecificCond"; //$NON-NLS-1$
		colHeaders[5] = "signCurrentUsage"; //$NON-NLS-1$
		colHeaders[6] = "signDriverActivity"; //$NON-NLS-1$
		colHeaders[7] = "signVehicleUsed"; //$NON-NLS-1$
		colHeaders[8] = "signDrivingLicenseInfo"; //$NON-NLS-1$
		colHeaders[9] = "signEventsData"; //$NON-NLS-1$
		colHeaders[10] = "signFaultsData"; //$NON-NLS-1$
		colHeaders[11] = "signIdentification"; //$NON-NLS-1$
		colHeaders[12] = "signPlaces"; //$NON-NLS-1$
		colHeaders[13] = "parsingState"; //$NON-NLS-1$

		Object[][] values = new Object[1][colHeaders.length];

		// clear the data
		for (int i = 0; i < colHeaders.length; i++) {
			values[0][i] = ""; //$NON-NLS-1$
		}

		// Columns 0 to 12 read the same getters as fillPanel, e.g. column 0 and the CA certificate
		// label both come from getStatusState.
		if (cardCheckResults != null) {
			values[0][0] = stateText(cardCheckResults.getStatusState());
			values[0][1] = stateText(cardCheckResults.getFlagState());
			values[0][2] = stateText(cardCheckResults.getDriverState());
			values[0][3] = stateText(cardCheckResults.getVehicleState());
			values[0][4] = stateText(cardCheckResults.getPrintState());
			values[0][5] = stateText(cardCheckResults.getTimeState());
			values[0][6] = stateText(cardCheckResults.getSigningState());
			values[0][7] = stateText(cardCheckResults.getControlState());
			values[0][8] = stateText(cardCheckResults.getTachoState());
			values[0][9] = stateText(cardCheckResults.getSpeedState());
			values[0][10] = stateText(cardCheckResults.getOverspeedState());
			values[0][11] = stateText(cardCheckResults.getDownloadState());
			values[0][12] = stateText(cardCheckResults.getLocationState());
		}
		if (parsingOK) {
			values[0][13] = stateText(1);
		} else {
			values[0][13] = stateText(0);
		}
		ObjectTableModel[] tvs = { new ObjectTableModel(values, colHeaders) };
		return tvs;
	}

	/**
	 * Verifies the chain top-down and records each step. The field state ends as 1 when the card
	 * certificate and every signed file that was present passed. It ends as 2 on any failure or
	 * exception. It stays 0 when there is no identification or no card certificate.
	 */
	private void checkSignatures() {
		// A run that stops before any verdict therefore reports 0, which isInvalid treats as
		// invalid.
		state = 0;
		boolean checkOK;
		try {

			if (cardData2.isIdPresent()) {
				CertificateFile efCaCertificateCommon = cardData2.getEfCaCertificateFile();

				Certificate caCertificate = new Certificate(efCaCertificateCommon.getCertificateBytes());

				// Only a CA certificate that verifies against the known keys lends its public key
				// to the card certificate check; the outcome goes to slot 11.
				checkOK = caCertificate.verifyWithKnownKeys();
				setCheckResult(11, cardCheckResults, checkOK);

				if (checkOK) {
					RsaPublicKeyCertificate rSAPublicKeyCertificate = caCertificate.getRsaPublicKeyCertificate();
					// Without a card certificate nothing further is checked and state keeps the 0
					// set at the start.
					if (cardData2.isCertPresent()) {
						Certificate cardCertificate = new Certificate(cardData2.getEfCardCertificateFile().getRawData());
						checkOK = cardCertificate.verifySignature(rSAPublicKeyCertificate.getModulus(),
								rSAPublicKeyCertificate.getExponent());
						SignatureVerifier signature = new SignatureVerifier(new byte[128], new byte[8]);
						setCheckResult(12, cardCheckResults, checkOK);

						// From here on every file signature is verified with the card
						// certificate's own key, not the CA key.
						rSAPublicKeyCertificate = cardCertificate.getRsaPublicKeyCertificate();
						signature = new SignatureVerifier(rSAPublicKeyCertificate.getModulus(),
								rSAPublicKeyCertificate.getExponent());

						if (checkOK) {

							byte[] data = new byte[0];
							byte[] convData = new byte[0];
							byte[] convSignature = new byte[0];
							byte[] signatureData = new byte[0];

							// Each step loads one signed card file; the first 5 bytes of data and signature are skipped.
							int state = 0;
							// Set only by a step whose guard holds, and only when that step's
							// signature array is non-empty; cleared after every step.
							boolean dataToCheckExists = false;

							// The local state, which shadows the field, counts 0 to 10 in order
							// however the cases are listed; it doubles as the setCheckResult slot,
							// so step 0 sets the driver state and step 10 the print state.
							while (state < 11) {
								switch (state) {
								// When a guard is false, data and signatureData keep the previous
								// step's arrays, but they are not checked because
								// dataToCheckExists stays false.
								case 4:
									if (cardData2.isRegistered()) {
										signatureData = cardData2.getEfRoadSide();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfEventsData();
									}
									break;
								case 5:
									if (cardData2.isVerified()) {
										signatureData = cardData2.getEfVehicleIdentity();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfGnssCertificate();
									}
									break;
								case 3:
									if (cardData2.isAvailable()) {
										signatureData = cardData2.getEfTachoVersion();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfCertificate();
									}
									break;
								case 10:
									if (cardData2.isEnabled()) {
										signatureData = cardData2.getEfEventRecord();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfCardHolder();
									}
									break;
								case 0:
									if (cardData2.isApplicationLoaded()) {
										signatureData = cardData2.getEfSensorInstall();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfIccData();
									}
									break;
								case 2:
									if (cardData2.isStored()) {
										signatureData = cardData2.getEfTimeData();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfVehiclesUsed();
									}
									break;
								case 1:
									if (cardData2.isSigned()) {
										signatureData = cardData2.getEfOverSpeeding();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfControlActivity();
									}
									break;
								case 8:
									if (cardData2.isEmpty()) {
										signatureData = cardData2.getEfSignature();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfBorderCrossings();
									}
									break;
								case 7:
									if (cardData2.isParsed()) {
										signatureData = cardData2.getEfCardAgent();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfAccumulatedGnss();
									}
									break;
								case 9:
									if (cardData2.isOpen()) {
										signatureData = cardData2.getEfCardInfo();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfCardSignature();
									}
									break;
								case 6:
									if (cardData2.isValid()) {
										signatureData = cardData2.getEfCardIdentity();
										dataToCheckExists = (signatureData.length > 0) ? true : false;
										data = cardData2.getEfSealData();
									}
									break;
								default:
									break;
								}
								if (dataToCheckExists) {
									// A 133-byte signature becomes 128 bytes, and a 5-byte data
									// array becomes empty but is still verified. A signature of 5
									// bytes or fewer, or data shorter than 5 bytes, fails without
									// calling the verifier.
									if (signatureData.length > 5 && data.length >= 5) {
										convData = new byte[data.length - 5];
										convSignature = new byte[signatureData.length - 5];
										System.arraycopy(data, 5, convData, 0, convData.length);
										System.arraycopy(signatureData, 5, convSignature, 0, convSignature.length);
										checkOK = signature.verifySignature(convData, convSignature);
									} else {
										checkOK = false;
									}
									setCheckResult(state, cardCheckResults, checkOK);
								}
								state++;
								dataToCheckExists = false;
								// A step that loaded nothing leaves checkOK as the previous step
								// set it, so the verdict repeats that outcome; once the field is 2
								// it is never raised back to 1.
								if (checkOK) {
									if (this.state != 2) {
										this.state = 1;
									}
								} else {
									this.state = 2;
								}
							}
						} else {
							// The card certificate did not verify against the CA key.
							state = 2;
						}
					}
				} else {
					// The CA certificate did not verify against the known keys.
					state = 2;
				}
			} else {
				// No identification present, so nothing was verified.
				state = 0;
			}
		} catch (Exception ex) {
			// Any exception from parsing or verifying marks the whole check as failed; slots
			// written before it keep their values.
			ex.printStackTrace();
			state = 2;
		}
	}

	/**
	 * Stores checkOK as 1 or 0 in the slot picked by the parameter state, which shadows the field;
	 * any slot outside 0 to 12 is ignored.
	 */
	@SuppressWarnings("boxing")
	private void setCheckResult(int state, StatusFlags checkingResultControlCard, boolean checkOK) {

		int checkingState = (checkOK) ? 1 : 0;
		switch (state) {
		case 0:
			checkingResultControlCard.setDriverState(checkingState);
			break;
		case 1:
			checkingResultControlCard.setVehicleState(checkingState);
			break;
		case 2:
			checkingResultControlCard.setControlState(checkingState);
			break;
		case 3:
			checkingResultControlCard.setSigningState(checkingState);
			break;
		case 4:
			checkingResultControlCard.setLocationState(checkingState);
			break;
		case 5:
			checkingResultControlCard.setTimeState(checkingState);
			break;
		case 6:
			checkingResultControlCard.setTachoState(checkingState);
			break;
		case 7:
			checkingResultControlCard.setSpeedState(checkingState);
			break;
		case 8:
			checkingResultControlCard.setOverspeedState(checkingState);
			break;
		case 9:
			checkingResultControlCard.setDownloadState(checkingState);
			break;
		case 10:
			checkingResultControlCard.setPrintState(checkingState);
			break;
		case 11:
			checkingResultControlCard.setStatusState(checkingState);
			break;
		case 12:
			checkingResultControlCard.setFlagState(checkingState);
			break;
		default:
			break;
		}
	}

	/**
	 * Overall verdict: 0 when nothing was decided, 1 when all checks passed, 2 on failure.
	 */
	public int getCheckState() {
		return state;
	}

	@Override
	public boolean isInvalid() {
		// Both 0 and 2 count as invalid.
		return (state != 1);
	}

	@Override
	public Path getOutputPath() {

		// The compiled template is resolved inside the Jasper directory of the runtime store.
		return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY)
				.resolve("ViewerCheckSignatureCard.jasper"); //$NON-NLS-1$
	}

	@Override
	public DownloadInfo getEquipmentInfo() {
		return null;
	}

	@Override
	public JRDataSource createDataSource() {
		// The main data source holds exactly one record, the map from the inherited
		// buildCardPrintData.
		Hashtable printData = buildCardPrintData();
		Object[] data = new Object[] { printData };

		return new JRMapArrayDataSource(data);
	}

	/**
	 * Counts documents handed out since prepareReport; starting at -1 lets the first
	 * hasNextDocument call succeed even without prepareReport.
	 */
	int printCounter = -1;

	@Override
	public boolean hasNextDocument() {
		// After prepareReport the first call moves the counter to 0 and returns true, and the
		// second moves it to 1 and returns false, so exactly one document is produced.
		printCounter++;
		return (printCounter < 1);
	}

	@Override
	public boolean shouldShowViewer() {
		return true;
	}

	@Override
	public void prepareReport() {
		printCounter = -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map getParameters() {

		// Passed under VDO_LOGO_DIR with a trailing file separator appended.
		String jasperReportPath = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME)
				.getPath(RuntimeConfig.JASPER_PATH_KEY).toString();

		// The table is rebuilt from the current results on every call.
		ObjectTableModel tvs = getSignatureTables()[0];

		JRTableModelDataSource signatureChecking = new JRTableModelDataSource(tvs);

		Map params = new HashMap();

		params.put("VDO_LOGO_DIR", jasperReportPath + java.io.File.separator); //$NON-NLS-1$ //$NON-NLS-2$
		params.put("SignatureCheckingList", signatureChecking); //$NON-NLS-1$
		return params;
	}

	/**
	 * Busy and loading notifications are ignored by this report.
	 */
	@Override
	public void setBusy(boolean print) {
	}

	@Override
	public void setLoading(boolean export) {
	}

	@Override
	public int getViewerCopies() {
		return 1;
	}
}
