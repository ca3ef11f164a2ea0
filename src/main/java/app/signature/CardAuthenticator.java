/*
 * Verifies a card's data files along a chain of signatures and reports one overall state plus
 * per-step outcomes. The constructor runs verifyCard at once. The CA certificate read from the
 * card is checked against known keys, and its RSA key then checks the card certificate. The card
 * certificate's key checks up to eleven pairs of signature file and data file. Each outcome goes
 * through recordResult into a ControlCardResult, while the inherited checkState holds IDLE, PASSED
 * or FAILED for getResult and isNotPassed. Everything is filled during construction, so callers
 * only read results afterwards.
 */
package app.signature;

import valrotix.api.CardFileAccess;
import ixtanex.CertificateFile;
import certificate.Certificate;
import certificate.RsaPublicKeyCertificate;

/**
 * All verification happens inside the constructor; verifyCard is private and called only there, so
 * checkState and controlCardResults no longer change once the constructor returns.
 */
public class CardAuthenticator extends CheckBase {
    // --------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------
    public final static int CHECK_ITEM_0  = 0;
    /**
     * recordResult switches on the plain number, so a CHECK_ITEM and a STEP_ITEM with the same
     * value write the same slot; verifyCard passes CHECK_ITEM_11 for the CA certificate and
     * CHECK_ITEM_12 for the card certificate, landing in resultStep11 and resultStep12.
     */
    public final static int CHECK_ITEM_1  = 1;
    public final static int CHECK_ITEM_2  = 2;
    public final static int CHECK_ITEM_3  = 3;
    public final static int CHECK_ITEM_4  = 4;
    public final static int CHECK_ITEM_5  = 5;
    public final static int CHECK_ITEM_6  = 6;
    public final static int CHECK_ITEM_7  = 7;
    public final static int CHECK_ITEM_8  = 8;
    public final static int CHECK_ITEM_9  = 9;
    public final static int CHECK_ITEM_10 = 10;
    public final static int CHECK_ITEM_11 = 11;
    public final static int CHECK_ITEM_12 = 12;
    public final static int CHECK_ITEM_13 = 13;
    public final static int CHECK_ITEM_14 = 14;
    public final static int CHECK_ITEM_15 = 15;
    public final static int CHECK_ITEM_16 = 16;
    public final static int CHECK_ITEM_17 = 17;
    public final static int CHECK_ITEM_18 = 18;
    public final static int CHECK_ITEM_19 = 19;
    public final static int CHECK_ITEM_20 = 20;
    public final static int CHECK_ITEM_21 = 21;
    /**
     * Steps 0 to 10 are the data signature checks run by the loop in verifyCard; STEP_ITEM_11 also
     * serves as that loop's exclusive bound.
     */
    private static final int STEP_ITEM_0 = 0;    
    private static final int STEP_ITEM_1  = 1;
    private static final int STEP_ITEM_2  = 2;
    private static final int STEP_ITEM_3  = 3;
    private static final int STEP_ITEM_4  = 4;
    private static final int STEP_ITEM_5  = 5;
    private static final int STEP_ITEM_6  = 6;
    private static final int STEP_ITEM_7  = 7;
    private static final int STEP_ITEM_8  = 8;
    private static final int STEP_ITEM_9  = 9;
    private static final int STEP_ITEM_10 = 10;
    private static final int STEP_ITEM_11 = 11;
    private static final int STEP_ITEM_12 = 12;
        
    /**
     * Per-step outcomes, each slot starting as ControlCardResult.STATE_NOT_CHECKED and written
     * only through recordResult; slots of skipped steps keep that value.
     */
    private ControlCardResult controlCardResults = new ControlCardResult();

    /**
     * Source of every file and presence flag read by verifyCard.
     */
    private CardFileAccess cardData;

    public CardAuthenticator(CardFileAccess cardDataInterface, boolean parsingOK) {
        // Assigned before verifyCard runs, because every check reads its files from this object.
        this.cardData = cardDataInterface;
        // verification process
        verifyCard();
    }

    /**
     * Walks the chain CA certificate, card certificate, data signatures; a failing certificate
     * marks FAILED and skips all later checks, so their slots stay not checked.
     */
    private void verifyCard() {
        // Starting from IDLE means a card with an ID and a valid CA certificate but no card
        // certificate ends as IDLE, since that branch has no else.
        this.checkState = STATE_IDLE;
        try {
            // Without an ID nothing is read or recorded and the state stays IDLE.
            if (cardData.isIdPresent()) {
                CertificateFile efCaCertificateCommon = cardData.getEfCaCertificateFile();
                Certificate caCertificate = new Certificate(efCaCertificateCommon.getCertificateBytes());
                // The CA certificate is checked against keys the Certificate class already holds;
                // this is the first outcome recorded.
                boolean checkOK = caCertificate.verifyWithKnownKeys();
                recordResult(CHECK_ITEM_11, controlCardResults, checkOK);
                if (checkOK) {
                    // Get the public key from the certificate.
                    RsaPublicKeyCertificate rSAPublicKeyCertificate = caCertificate.getRsaPublicKeyCertificate();
                    // When isCertPresent is false, neither slot 12 nor any data step is recorded.
                    if (cardData.isCertPresent()) {
                        Certificate cardCertificate = new Certificate(
                                cardData.getEfCardCertificateFile().getCertificateData());
                        // Check the card certificate 
                        checkOK = cardCertificate.verifySignature(
                                        rSAPublicKeyCertificate.getModulus(),
                                        rSAPublicKeyCertificate.getExponent());
                        // create stub
                        SignatureVerifier signature = new SignatureVerifier(new byte[128], new byte[8]);
                        // Recorded before the outcome is acted on, so slot 12 shows a failed card
                        // certificate even though the data checks are then skipped.
                        recordResult(CHECK_ITEM_12, controlCardResults, checkOK);
                        // create the signature object with the public key from card certificate.
                        rSAPublicKeyCertificate = cardCertificate.getRsaPublicKeyCertificate();
                        // The verifier copies the first 128 bytes of the modulus and 8 of the
                        // exponent; shorter arrays make System.arraycopy throw, which the outer
                        // catch turns into FAILED.
                        signature = new SignatureVerifier(rSAPublicKeyCertificate.getModulus(), rSAPublicKeyCertificate.getExponent());
                        // if everything is ok, we check the signatures.
                        if (checkOK) {
                            byte[] data = new byte[0];
                            byte[] convData = new byte[0];
                            byte[] convSignature = new byte[0];
                            byte[] signatureData = new byte[0];
                            // Current step number; it also serves as the slot index passed to
                            // recordResult.
                            int state = STEP_ITEM_0;
                            boolean dataToCheckExists = false;
                            // Runs steps 0 through 10.
                            while (state < (STEP_ITEM_11) ) {
                                switch (state) {
                                    // Each case reads a signature file and the data file it
                                    // covers, but only when its cardData predicate holds;
                                    // otherwise nothing is assigned, dataToCheckExists stays false
                                    // and the step is neither verified nor recorded.
                                    case STEP_ITEM_0:
                                        if (cardData.isApplicationLoaded()) {
                                            signatureData = cardData.getEfSensorInstall();
                                            // An empty signature file also skips the step, even
                                            // though the data file is still read.
                                            dataToCheckExists = (signatureData.length > 0);
                                            data = cardData.getEfIccData();
                                        }
                                        break;
                                    case STEP_ITEM_1:
                                        if (cardData.isSigned()) {
                                            signatureData = cardData.getEfRoadSide();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfControlActivity();
                                        }
                                        break;
                                    case STEP_ITEM_2:
                                        if (cardData.isStored()) {
                                            signatureData = cardData.getEfCarrier();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfBorderCrossings();
                                        }
                                        break;
                                    case STEP_ITEM_3:
                                        if (cardData.isAvailable()) {
                                            signatureData = cardData.getEfCardInfo();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfAccumulatedGnss();
                                        }
                                        break;
                                    case STEP_ITEM_4:
                                        if (cardData.isRegistered()) {
                                            signatureData = cardData.getEfCompanyLocks();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfVehiclesUsed();
                                        }
                                        break;
                                    case STEP_ITEM_5:
                                        if (cardData.isVerified()) {
                                            signatureData = cardData.getEfRecordSignature();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfGnssCertificate();
                                        }
                                        break;
                                    case STEP_ITEM_6:
                                        if (cardData.isValid()) {
                                            signatureData = cardData.getEfVehicleIdentity();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfGnssPlaces();
                                        }
                                        break;
                                    case STEP_ITEM_7:
                                        if (cardData.isParsed()) {
                                            signatureData = cardData.getEfGeoPoints();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfLoadUnload();
                                        }
                                        break;
                                    case STEP_ITEM_8:
                                        if (cardData.isEmpty()) {
                                            signatureData = cardData.getEfOverSpeeding();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfTrailerRegistration();
                                        }
                                        break;
                                    case STEP_ITEM_9:
                                        if (cardData.isOpen()) {
                                            signatureData = cardData.getEfVehicleSensor();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfCardSignature();
                                        }
                                        break;
                                    case STEP_ITEM_10:
                                        if (cardData.isEnabled()) {
                                            signatureData = cardData.getEfTachoVersion();
                                            dataToCheckExists = signatureData.length > 0;
                                            data = cardData.getEfCertificate();
                                        }
                                        break;
                                } // switch
                                if (dataToCheckExists) {
                                    // Both arrays lose their first 5 bytes before verification;
                                    // for example a 1005-byte data file and a 133-byte signature
                                    // file give 1000 data bytes and a 128-byte signature. A
                                    // signature file of 1 to 5 bytes fails without calling the
                                    // verifier, and a data file under 5 bytes gives a negative
                                    // array size, which ends in the outer catch.
                                    if (signatureData.length > 5) {
                                        convData = new byte[data.length - 5];
                                        convSignature = new byte[signatureData.length - 5];
                                        System.arraycopy(data, 5, convData, 0, convData.length);
                                        System.arraycopy(signatureData, 5, convSignature, 0, convSignature.length);
                                        checkOK = signature.verifySignature(convData, convSignature);
                                    } else {
                                        checkOK = false;
                                    }
                                    // state equals the STEP_ITEM of the case just run, so each
                                    // step fills its own slot.
                                    recordResult(state, controlCardResults, checkOK);
                                }
                                state++;
                                // Cleared so that a following step whose predicate is false is not
                                // verified with the arrays left over from this one.
                                dataToCheckExists = false;
                                // checkOK is this step's result or, for a skipped step, the last
                                // value computed (at first the card certificate result, which had
                                // to be true to get here). FAILED is sticky: if step 2 fails and
                                // step 3 passes, the state stays FAILED.
                                if (checkOK) {
                                    if (this.checkState != STATE_FAILED) {
                                       this.checkState = STATE_PASSED;
                                    }
                                } else {
                                    this.checkState = STATE_FAILED;
                                }
                            } 

                        } else {
                            // The card certificate did not verify under the CA key, so no data is
                            // checked.
                            this.checkState = STATE_FAILED;
                        }
                   }
                } else {
                    // The CA certificate failed, so the card certificate is never read.
                    this.checkState = STATE_FAILED;
                }
            } else {
                this.checkState = STATE_IDLE;
            }
        } catch (Exception ex) {
            // Any exception from parsing, copying or verifying turns the whole result into FAILED,
            // whatever earlier steps recorded.
            ex.printStackTrace();
            this.checkState = STATE_FAILED;
        }
    }

    /**
     * Converts the boolean into ControlCardResult codes (1 passed, 0 failed), which differ from
     * CheckBase codes, where FAILED is 2, and writes the code to the slot matching state.
     */
    private void recordResult(int state,
                              ControlCardResult checkingResultControlCard,
                              boolean checkOK) {
        int checkingState = checkOK ? ControlCardResult.STATE_PASSED : ControlCardResult.STATE_FAILED;

        // Values outside 0 to 12 match no case and are dropped without notice.
        switch (state) {
        case STEP_ITEM_0  : checkingResultControlCard.setResultStep0(checkingState);
            break;
        case STEP_ITEM_1: checkingResultControlCard.setResultStep1(checkingState);
            break;
        case STEP_ITEM_2: checkingResultControlCard.setResultStep2(checkingState);
            break;
        case STEP_ITEM_3: checkingResultControlCard.setResultStep3(checkingState);
            break;
        case STEP_ITEM_4: checkingResultControlCard.setResultStep4(checkingState);
            break;
        case STEP_ITEM_5: checkingResultControlCard.setResultStep5(checkingState);
            break;
        case STEP_ITEM_6: checkingResultControlCard.setResultStep6(checkingState);
            break;
        case STEP_ITEM_7: checkingResultControlCard.setResultStep7(checkingState);
            break;
        case STEP_ITEM_8: checkingResultControlCard.setResultStep8(checkingState);
            break;
        case STEP_ITEM_9: checkingResultControlCard.setResultStep9(checkingState);
            break;
        case STEP_ITEM_10: checkingResultControlCard.setResultStep10(checkingState);
            break;
        case STEP_ITEM_11: checkingResultControlCard.setResultStep11(checkingState);
            break;
        case STEP_ITEM_12: checkingResultControlCard.setResultStep12(checkingState);
            break;
        }
    }

    /**
     * Returns CheckBase's code: 0 idle, 1 passed, 2 failed, the same value getCheckState gives.
     */
    public int getResult() {
        return this.checkState;
    }

    @Override
    public boolean isNotPassed() {
        // IDLE counts as not passed, so a card without an ID or without a card certificate reports
        // true here.
        return this.checkState != STATE_PASSED;
    }    
}
