/*
 * Verifies the signatures in a device download and shows the outcome on a workshop panel and in a
 * report with a per-activity list. The constructor runs initChecks. It verifies the member-state
 * certificate against known keys and the VU certificate against that key. With the VU key it then
 * checks the overview block, every record inside the activity blocks (through checkSignatures,
 * findBlockEnd and findNextRecord), and the events-and-faults, detailed-speed and technical-data
 * blocks. Outcomes land in a CheckingStates object as 0 or 1 per check and as OK or NOK per
 * activity block time, with an overall verdict in the inherited state field. fillResults and the
 * table builders turn these into translated texts.
 */
package app.viewer;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.SortedSet;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import app.settings.ComponentId;
import app.settings.RuntimeConfig;
import app.signature.SignatureVerifier;
import app.prideria.AppConfig;
import app.tacho.TachoFile;
import app.vu.VuOverviewBlock;
import app.widgets.ObjectTableModel;
import bytes.ByteUtils;
import certificate.Certificate;
import certificate.RsaPublicKeyCertificate;
import downloadapi.Download;
import downloadapi.DownloadException;
import valrotix.download.DownloadInfo;
import values.FormattedDate;
import valnovia.ValnoViaManager;

public class WorkshopSignatureCheck extends DeviceReport {

	/**
	 * Same object as the inherited panel field, typed so its workshop setters and addEntry can be
	 * called.
	 */
	WorkshopPanel panel2;
	/**
	 * Holds per-check states plus OK or NOK messages keyed by activity block time, all filled
	 * during construction.
	 */
	CheckingStates massMemoryResults = new CheckingStates();
	/**
	 * Sorted activity times captured by fillResults and reused by getActivityTables, which
	 * therefore relies on fillResults having run, as the constructor does.
	 */
	Object[] activityTimes = null;
	/**
	 * Caller-supplied parse outcome, shown only as the parsing text and column.
	 */
	private boolean parsingOK = false;

	/**
	 * Known record tags in ascending order; the trailing Integer.MAX_VALUE ends the search loop in
	 * findNextRecord before the index runs past the array for any tag below it.
	 */
	private static final int[] signatureSids = new int[] { 0x7601, 0x7602, 0x7603, 0x7604, 0x7605, 0x7606, 0x7611, 0x7612,
			0x7613, 0x7614, 0x7615, Integer.MAX_VALUE };

	private Download deviceMaster2;

	public WorkshopSignatureCheck(Download deviceMaster, WorkshopPanel jPanelSignatureChecking, boolean parsingOK) {

		super(deviceMaster);
		panel2 = jPanelSignatureChecking;
		panel = jPanelSignatureChecking;
		this.parsingOK = parsingOK;
		deviceMaster2 = deviceMaster;

		// Checks must finish before fillResults reads their outcomes.
		initChecks();
		fillResults();

	}

	/**
	 * Each record's signed bytes run from its start, past an optional two-byte tag, up to 128
	 * bytes before its end, and those last 128 bytes are its signature. The method returns false
	 * when any record fails, the layout cannot be followed, or a DownloadException occurs.
	 */
	private boolean checkSignatures(SignatureVerifier signature) {

		boolean checkOK = true;

		byte[] data = new byte[0];
		// Reused buffer that receives each record's 128-byte signature.
		byte[] signatureData = new byte[128];

		String checkingResultStr = "";

		try {

			if (deviceMaster2.hasActivities()) {

				VuOverviewBlock[] activities = deviceMaster2.getAllActivities();

				int offset = 0;
				// Every record of every block is checked; a block fails when one of its records
				// fails.
				for (int k = 0; k < activities.length; k++) {
					boolean blockOK = true;
					int startPos = 0;
					int end = 0;
					int len = activities[k].getRawData().length;
					data = activities[k].getRawData();
					// end equals len only when the last record found ends exactly at the block's
					// end; every other stop goes through a break.
					while (!(end == len)) {

						// startPos is -1 when findNextRecord found no valid continuation; that
						// case, or a start too close to the end, marks the block NOK and stops its
						// walk.
						if (startPos < 0 || startPos + 1 >= len) {
							checkOK = false;
							massMemoryResults.putMessage(activities[k].getTimeReal(), "NOK");
							break;
						}
						// A record starting with the bytes 0x76 and 0x02 has a two-byte tag that
						// is left out of the signed data, so parsing starts two bytes later.
						if ((activities[k].getRawData()[startPos] == 0x76) && (activities[k].getRawData()[startPos + 1] == 2)) {
							offset = 2;
						} else {
							offset = 0;
						}
						end = findBlockEnd(activities[k].getRawData(), startPos + offset);
						if (end < 0) {
							checkOK = false;
							massMemoryResults.putMessage(activities[k].getTimeReal(), "NOK");
							break;
						}
						// Example: startPos 0, offset 2 and end 289 give 159 signed bytes at
						// positions 2 to 160 and the signature at 161 to 288; findBlockEnd keeps
						// end at least 142 beyond startPos plus offset, so the length stays
						// positive.
						data = new byte[end - startPos - offset - 128];
						System.arraycopy(activities[k].getRawData(), startPos + offset, data, 0,
								end - startPos - offset - 128);
						System.arraycopy(activities[k].getRawData(), end - 128, signatureData, 0, 128);
						// Within a block blockOK can only drop to false, so after one failing
						// record every later message for the same block time is NOK.
						blockOK = signature.verifySignature(data, signatureData) && blockOK;
						checkOK = checkOK && blockOK;
						checkingResultStr = blockOK ? "OK" : "NOK";
						massMemoryResults.putMessage(activities[k].getTimeReal(), checkingResultStr);
						if (!(end == len)) {
							// The 251-byte grid for the next search is measured from offset, the
							// tag length of the current record, not from startPos.
							startPos = findNextRecord(0 + offset, end, activities[k].getRawData(),
									activities[k].getTimeReal());
						}
					}
				}
			} else {

				checkOK = true;
			}
		} catch (DownloadException err) {
			checkOK = false;

		}

		// With no activities the identity state becomes -1, shown as UNKNOWN, even though the
		// method returns true.
		int checkingResult = -1;

		if (deviceMaster2.hasActivities()) {
			checkingResult = (checkOK) ? 1 : 0;
		}
		massMemoryResults.setIdentityState(checkingResult);
		return checkOK;
	}

	// Returns the offset just behind the 128 byte signature of the block starting at startPos,
	// or -1 if the block does not fit into data.
	private int findBlockEnd(byte[] data, int startPos) {
		// The walk reads four count fields in turn: a 2-byte count of 129-byte items at 7 bytes
		// in, a 2-byte count of 2-byte items, a 1-byte count of 28-byte items (1+6+6+1+7+7), and a
		// 2-byte count of 5-byte items. The 128-byte signature follows, and each count is
		// bounds-checked before it is read.
		int pos = startPos + 7;
		if (!fits(data, pos, 2)) {
			return -1;
		}
		pos += ByteUtils.readInt(data, pos, 2) * (128 + 1) + 2;
		if (!fits(data, pos, 2)) {
			return -1;
		}
		pos += ByteUtils.readInt(data, pos, 2) * 2 + 2;
		if (!fits(data, pos, 1)) {
			return -1;
		}
		pos += ByteUtils.readInt(data, pos, 1) * (1 + 6 + 6 + 1 + 7 + 7) + 1;
		if (!fits(data, pos, 2)) {
			return -1;
		}
		pos += ByteUtils.readInt(data, pos, 2) * 5 + 2;
		// Example: startPos 0 with counts 1, 3, 0 and 2 gives 7+131=138, then 146, 147 and 159,
		// plus 128 makes 287, returned only if data holds at least 287 bytes.
		pos += 128;
		if (!fits(data, startPos, pos - startPos)) {
			return -1;
		}
		return pos;
	}

	/**
	 * Compares pos with data.length - length rather than pos + length with data.length, so a large
	 * length cannot overflow into a false pass.
	 */
	private static boolean fits(byte[] data, int pos, int length) {
		return pos >= 0 && length >= 0 && pos <= data.length - length;
	}

	/**
	 * Returns where the next record starts behind position, or -1. A record with a known tag counts
	 * if it starts at position, any other only if it starts on the 251-byte grid measured from
	 * start; in both cases its 4-byte time must fall on the same day as timeReal.
	 */
	private int findNextRecord(int start, int position, byte[] data, long timeReal) {

		int retVal = -1;
		// 142 bytes is the smallest record findBlockEnd accepts (7+2+2+1+2 header bytes plus the
		// 128-byte signature); with less room the result stays -1.
		if (data.length >= position + 142) {

			long additionalTimeReal = ByteUtils.readLong(data, position, 4) / (24 * 60 * 60);
			// Times are compared by whole day: 1700000000 and 1700050000 seconds fall on days
			// 19675 and 19676, so they do not match.
			long knownTimeReal = timeReal / (24 * 60 * 60);
			int nextSid = ByteUtils.readInt(data, position, 2);
			// Next grid point strictly after position: with start 2 and position 300, (300-2) %
			// 251 is 47, giving 504, which is 2 + 2*251; a position already on the grid moves a
			// full 251 ahead.
			int newPosition = position + 251 - ((position - start) % 251);
			boolean found = false;

			// Because the tags ascend, the loop stops at the first tag above nextSid, and found
			// ends true only if the last tag compared equals nextSid.
			for (int i = 0; (nextSid >= signatureSids[i]); i++) {
				found = (nextSid == signatureSids[i]);
			}

			if (found) {
				// The tagged record starts at position and its time follows the two-byte tag.
				additionalTimeReal = ByteUtils.readLong(data, position + 2, 4) / (24 * 60 * 60);
				if (additionalTimeReal == knownTimeReal) {
					retVal = position;
				} else {
					retVal = -1;
				}
			} else if (fits(data, newPosition, 4)) {
				additionalTimeReal = ByteUtils.readLong(data, newPosition, 4) / (24 * 60 * 60);
				retVal = (additionalTimeReal == knownTimeReal) ? newPosition : -1;
			} else {
				retVal = -1;
			}
		}
		return retVal;
	}

	private void initChecks() {

		// Starts at 1 and only failures below write 2, so the verdict stays 1 when every check
		// that ran passed; it becomes 0 when no overview is loaded.
		state = 1;
		if (deviceMaster2.isOverviewLoaded()) {

			TachoFile overviewBlock = deviceMaster2.getOverview();

			Certificate memberStateCertificate = new Certificate(overviewBlock.getCertificate());
			boolean checkOK = memberStateCertificate.verifyWithKnownKeys();
			// Slot 28 holds the member-state certificate result, shown as the usage text.
			setCheckResult(28, massMemoryResults, checkOK);
			if (checkOK) {
				RsaPublicKeyCertificate rSAPublicKeyCertificate = memberStateCertificate.getRsaPublicKeyCertificate();

				Certificate vuCertificate = new Certificate(overviewBlock.getSignature());

				checkOK = vuCertificate.verifySignature(rSAPublicKeyCertificate.getModulus(),
						rSAPublicKeyCertificate.getExponent());
				SignatureVerifier signature = new SignatureVerifier(new byte[128], new byte[8]);

				// Slot 29 holds the VU certificate result, shown as the activity text.
				setCheckResult(29, massMemoryResults, checkOK);
				if (checkOK) {
					rSAPublicKeyCertificate = vuCertificate.getRsaPublicKeyCertificate();
					signature = new SignatureVerifier(rSAPublicKeyCertificate.getModulus(),
							rSAPublicKeyCertificate.getExponent());

					byte[] data = new byte[0];
					byte[] convData = new byte[0];
					byte[] signatureData = new byte[0];

					// Each step loads one signed block; the loop ends once all steps are done.
					int state = 100;
					// The step number before the switch advances it; it is the slot passed to
					// setCheckResult.
					int oldState = 0;
					boolean dataToCheckExists = false;

					// Steps run 100, 101, 102, 103 and then 5, which sets 104 and ends the loop.
					while (state < 104) {
						oldState = state;
						switch (state) {
						case 100:

							dataToCheckExists = true;
							// Example: a 1000-byte overview gives a 612-byte array whose first two
							// bytes stay zero and whose rest is raw bytes 390 to 999; the check
							// below then verifies raw bytes 390 to 871. Raw data under 518 bytes
							// leaves fewer than 130 bytes and fails.
							data = new byte[Math.max(overviewBlock.getRawData().length - (97 * 2) - (97 * 2), 0)];
							signatureData = overviewBlock.getMainData();
							if (data.length >= 2) {
								System.arraycopy(overviewBlock.getRawData(), 390, data, 2, data.length - 2);
							}
							state = 101;
							break;
						case 101:
							// The activity walk writes its own identity state, so
							// dataToCheckExists is cleared and no slot is written for step 101.
							checkOK = checkSignatures(signature);
							dataToCheckExists = false;
							if (!checkOK) {
								this.state = 2;
							}
							state = 102;
							break;
						case 102:
							// A block that is not loaded is skipped: no slot is written and the
							// verdict is unchanged.
							if (deviceMaster2.isEventsAndFaultsLoaded()) {
								dataToCheckExists = true;
								data = deviceMaster2.getEventsAndFaults().getRawData();
								signatureData = deviceMaster2.getEventsAndFaults().getMainData();
							}
							state = 103;
							break;
						case 103:
							if (deviceMaster2.isDetailedSpeedLoaded()) {
								dataToCheckExists = true;
								data = deviceMaster2.getDetailedSpeed().getRawData();
								signatureData = deviceMaster2.getDetailedSpeed().getMainData();
							}
							state = 5;
							break;
						case 5:
							if (deviceMaster2.isTechnicalDataLoaded()) {
								dataToCheckExists = true;
								data = deviceMaster2.getTechnicalData().getRawData();
								signatureData = deviceMaster2.getTechnicalData().getMainData();
							}
							state = 104;
							break;
						default:
							break;
						}
						if (dataToCheckExists) {
							// The signed bytes are data without its first 2 and last 128 bytes;
							// signatureData is passed as loaded, and data under 130 bytes fails
							// without calling the verifier.
							if (data.length >= 2 + 128) {
								convData = new byte[data.length - 2 - 128];
								System.arraycopy(data, 2, convData, 0, convData.length);
								checkOK = signature.verifySignature(convData, signatureData);
							} else {
								checkOK = false;
							}
							if (!checkOK)
								this.state = 2;
							setCheckResult(oldState, massMemoryResults, checkOK);

						}
						dataToCheckExists = false;
					}
				} else {
					// The VU certificate did not verify against the member-state key.
					state = 2;
				}

			} else {
				// The member-state certificate did not verify against the known keys.
				state = 2;
			}
		} else {
			// No overview loaded, so nothing was verified.
			state = 0;
		}

	}

	/**
	 * Slots map as follows: 100 (overview) to signature state, 102 (events and faults) to faults
	 * state, 103 (detailed speed) to events state, 5 (technical data) to places state, and 28 and
	 * 29 to usage and activity state; other slots are ignored.
	 */
	@SuppressWarnings("boxing")
	private void setCheckResult(int state, CheckingStates checkingResultMassmemory, boolean checkOK) {

		int checkingState = (checkOK) ? 1 : 0;
		switch (state) {
		case 100:
			checkingResultMassmemory.setSignatureState(checkingState);
			break;
		case 103:
			checkingResultMassmemory.setEventsState(checkingState);
			break;
		case 102:
			checkingResultMassmemory.setFaultsState(checkingState);
			break;
		case 28:
			checkingResultMassmemory.setUsageState(checkingState);
			break;
		case 29:
			checkingResultMassmemory.setActivityState(checkingState);
			break;
		case 5:
			checkingResultMassmemory.setPlacesState(checkingState);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the panel, then shows each state and adds one line per activity time in ascending
	 * order, passing true only for the last entry.
	 */
	public void fillResults() {

		panel2.reset();
		if (massMemoryResults != null) {
			panel2.setIdentityText(stateText(massMemoryResults.getIdentityState()));
			panel2.setEventsText(stateText(massMemoryResults.getEventsState()));
			panel2.setFaultsText(stateText(massMemoryResults.getFaultsState()));
			panel2.setSignatureText(stateText(massMemoryResults.getSignatureState()));
			panel2.setPlacesText(stateText(massMemoryResults.getPlacesState()));
			panel2.setUsageText(stateText(massMemoryResults.getUsageState()));
			panel2.setActivityText(stateText(massMemoryResults.getActivityState()));

			SortedSet sortedSet = massMemoryResults.getSortedDates();
			activityTimes = sortedSet.toArray();
			for (int i = 0; i < activityTimes.length; i++) {
				// Stored times are seconds, hence the multiplication by 1000; the OK or NOK
				// message is appended to the translation prefix, giving the same keys stateText
				// uses.
				panel2.addEntry(new FormattedDate(new java.util.Date(((Long) activityTimes[i]) * 1000l), 7,
						AppConfig.getInstance().getLocale(), AppConfig.getInstance().getTimeZone()),
						": " + appSettings.translate("WORKSHOP.CALIBRATION." + massMemoryResults.getMessage(((Long) activityTimes[i]))) //$NON-NLS-1$
								+ "\n",
						(((activityTimes.length - 1) == i)));
			}
		} else {
			String text = stateText(-1);
			panel2.setIdentityText(text);
			panel2.setEventsText(text);
			panel2.setFaultsText(text);
			panel2.setSignatureText(text);
			panel2.setPlacesText(text);
		}
		// Set last so the parsing text always reflects parsingOK.
		if (parsingOK) {
			panel2.setParsingText(stateText(1));
		} else {
			panel2.setParsingText(stateText(0));
		}
	}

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
	 * One row for the SignatureCheckingList parameter, with column names serving as report field
	 * names; each column reads the slot its block wrote, e.g. signDetailedSpeed reads the events
	 * state set by step 103.
	 */
	public ObjectTableModel[] getSignatureTables() {

		String[] colHeaders = null;

		int colSize = 8;
		colHeaders = new String[colSize];
		colHeaders[0] = "signDetailedSpeed"; //$NON-NLS-1$
		colHeaders[1] = "signActivities"; //$NON-NLS-1$
		colHeaders[2] = "signOverview"; //$NON-NLS-1$
		colHeaders[3] = "signTechnicalData"; //$NON-NLS-1$
		colHeaders[4] = "signEventsAndFaults"; //$NON-NLS-1$
		colHeaders[5] = "signParsingDate"; //$NON-NLS-1$
		colHeaders[6] = "memberStateCertificate"; //$NON-NLS-1$
		colHeaders[7] = "vuCertificate"; //$NON-NLS-1$

		Object[][] values = new Object[1][colHeaders.length];
		values[0][0] = stateText(massMemoryResults.getEventsState());
		values[0][1] = stateText(massMemoryResults.getIdentityState());
		values[0][2] = stateText(massMemoryResults.getSignatureState());
		values[0][3] = stateText(massMemoryResults.getPlacesState());
		values[0][4] = stateText(massMemoryResults.getFaultsState());
		if (parsingOK) {

			values[0][5] = stateText(1);
		} else {
			values[0][5] = stateText(0);
		}

		values[0][6] = stateText(massMemoryResults.getUsageState());
		values[0][7] = stateText(massMemoryResults.getActivityState());
		ObjectTableModel[] tvs = { new ObjectTableModel(values, colHeaders) };

		return tvs;
	}

	/**
	 * One row per activity time holding a Date and the translated OK or NOK message; activityTimes
	 * must already be filled by fillResults.
	 */
	public ObjectTableModel[] getActivityTables() {
		int colSize = 2;
		String[] colHeaders = new String[colSize];
		colHeaders[0] = "activityDate"; //$NON-NLS-1$
		colHeaders[1] = "activityCheckedMessage"; //$NON-NLS-1$
		Object[][] values = new Object[activityTimes.length][colSize];
		for (int i = 0; i < activityTimes.length; i++) {
			values[i][0] = new java.util.Date(((Long) activityTimes[i]) * 1000l);
			values[i][1] = appSettings.translate("WORKSHOP.CALIBRATION." + massMemoryResults.getMessage(((Long) activityTimes[i]))); //$NON-NLS-1$
		}
		ObjectTableModel[] tvs = { new ObjectTableModel(values, colHeaders) };
		return tvs;
	}

	@Override
	public Path getOutputPath() {
		// The compiled template is resolved inside the Jasper directory of the runtime store.
		return ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY)
				.resolve("ViewerCheckSignatureMass.jasper"); //$NON-NLS-1$
	}

	@Override
	public DownloadInfo getEquipmentInfo() {
		return null;
	}

	@Override
	public JRDataSource createDataSource() {
		// The main data source holds exactly one record, the map from the inherited
		// buildDevicePrintData.
		Hashtable printData = buildDevicePrintData();
		Object[] data = new Object[] { printData };

		return new JRMapArrayDataSource(data);
	}

	int printCounter = -1;

	@Override
	public boolean hasNextDocument() {
		// After prepareReport the first call returns true and the second false, so exactly one
		// document is produced.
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

		String jasperReportPath = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME)
				.getPath(RuntimeConfig.JASPER_PATH_KEY).toString();

		// Both tables are rebuilt from the current results on every call.
		ObjectTableModel tvs = getSignatureTables()[0];
		ObjectTableModel tvsActivities = getActivityTables()[0];

		JRTableModelDataSource signatureChecking = new JRTableModelDataSource(tvs);
		JRTableModelDataSource activities = new JRTableModelDataSource(tvsActivities);

		Map params = new HashMap();

		params.put("VDO_LOGO_DIR", jasperReportPath + java.io.File.separator); //$NON-NLS-1$ //$NON-NLS-2$
		params.put("SignatureCheckingList", signatureChecking); //$NON-NLS-1$
		params.put("ActivitiesList", activities); //$NON-NLS-1$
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
