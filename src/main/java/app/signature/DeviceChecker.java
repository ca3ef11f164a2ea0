/*
 * Verifies a downloaded unit's data along a certificate chain and stores per-section outcomes in a
 * MassMemory. The constructor runs verifyOverview, which checks the member-state certificate
 * against known keys and uses its key to check the unit certificate. The unit key then checks the
 * overview block, each activity record (through verifyActivities, findRecordEnd and
 * findNextRecord), events and faults, detailed speed and technical data. checkState starts as
 * PASSED, becomes FAILED on any failed check, or IDLE when no overview is loaded. massMemory
 * carries the details, including one OK/NOK message per activity generation time.
 */
package app.signature;

import downloadapi.Download;
import downloadapi.DownloadException;
import app.tacho.TachoFile;
import app.vu.VuOverviewBlock;
import bytes.ByteUtils;
import certificate.Certificate;
import certificate.RsaPublicKeyCertificate;

/**
 * This class is used as the interface to the engine for the verification of
 * signature contained in activities data old.
 */
public class DeviceChecker extends CheckBase {

    // --------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------

    private final static int STATE_PREAMBLE = 0;
    /**
     * PREAMBLE and VU_CERT tag the two certificate checks; the values 100 to 105 drive the data
     * loop in verifyOverview, with STATE_END as its exclusive bound, and recordResult maps each
     * tag to a MassMemory setter whose name differs from the tag.
     */
    private final static int STATE_VU_CERT = 1;

    private final static int STATE_DATA_START = 100;
    private final static int STATE_VERIFY_DATA = 101;
    private final static int STATE_CARD_CHECK = 102;
    private final static int STATE_BLOCK_LOOP = 103;
    private final static int STATE_SUBBLOCK = 104;
    private final static int STATE_END = 105;

    // --------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------

    /**
     * contains the results of the verification process.
     */
    MassMemory massMemory = new MassMemory();


    /**
     * Sorted ascending and ended by Integer.MAX_VALUE, which stops the scan in findNextRecord
     * because a 2-byte value never reaches it.
     */
    private static final int[] KNOWN_SIDS = { 0x7601, 0x7602, 0x7603, 0x7604, 0x7605, 0x7606, 0x7611, 0x7612,
        0x7613, 0x7614, 0x7615, Integer.MAX_VALUE };
    private Download deviceMaster;

    // --------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------

    /**
     * Constructor session checking of data within the device.
     */
    public DeviceChecker(Download deviceMaster) {
        super();
        this.deviceMaster = deviceMaster;
        // Verification runs entirely here; results are fixed when the constructor returns.
        verifyOverview();
    }

    /**
     * Checks every record of every activity block with the unit key, ANDs the outcomes, stores an
     * OK/NOK message per block and sets the hash state: not checked without activities, otherwise
     * passed or failed.
     */
    private boolean verifyActivities(SignatureVerifier signature) {
        boolean checkOK = true;
        byte[] data = new byte[0];
        byte[] signatureData = new byte[128];
        String checkingResultStr = "";
        try {
            if (deviceMaster.hasActivities()) {
                VuOverviewBlock[] activities = deviceMaster.getAllActivities();
                int offset = 0;
                for (int k = 0; k < activities.length; k++) {
                    int startPos = 0;
                    int end = 0;
                    int len = activities[k].getContent().length;
                    data = activities[k].getContent();
                    while (end != len) {
                        // A record starting with the bytes 0x76 0x02 has those two bytes skipped
                        // before its signed part.
                        if (activities[k].getContent()[startPos] == (byte) 0x76 && activities[k].getContent()[startPos + 1] == (byte) 0x02) {
                            //activity started with generation
                            offset = 2;
                        } else {
                            offset = 0;
                        }
                        end = findRecordEnd(activities[k].getContent(), startPos + offset);
                        // Signed data runs from the record start (after the optional 2 bytes) to
                        // 128 bytes before end, and those last 128 bytes are the signature; for
                        // example startPos 0, offset 2 and end 400 give 270 data bytes and a
                        // signature at 272 to 399.
                        data = new byte[end - startPos - offset - 128];
                        System.arraycopy(activities[k].getContent(), startPos + offset, data, 0, end - startPos - offset - 128);
                        System.arraycopy(activities[k].getContent(), end - 128, signatureData, 0, 128);
                        boolean recordOK = signature.verifySignature(data, signatureData);
                        // One bad record makes the whole result false, but later records are still
                        // checked.
                        checkOK = checkOK && recordOK;
                        checkingResultStr = recordOK ? "OK" : "NOK";
                        // The key is the block's generation time, so every record of one block
                        // writes the same key and only the last record's result remains.
                        massMemory.putMessage(activities[k].getGenerationTime(), checkingResultStr);
                        //find start of the next record
                        if(end != len) {
                            // The current record's offset is passed as start, which findNextRecord
                            // uses to align on 251-byte steps; a negative result fails the check
                            // and leaves this block's loop for the next block.
                            startPos = findNextRecord(0 + offset, end, activities[k].getContent(), activities[k].getGenerationTime());
                            if (startPos < 0) {
                                checkOK = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                checkOK = true;
            }
        } catch (DownloadException ex) {                    
            checkOK = false;
        }
            
        int checkingResult = MassMemory.STATE_NOT_CHECKED;

         // hasActivities is asked again so that a download without activities leaves the hash
         // state as not checked rather than passed.
         if (deviceMaster.hasActivities()) {
            checkingResult = checkOK ? MassMemory.STATE_PASSED
                                     : MassMemory.STATE_FAILED;
         }

         massMemory.setHashState(checkingResult);

         return checkOK;
    }
    
    /**
     * Skips 7 bytes, then four counted sections of 129, 2, 28 and 5 bytes per entry, each preceded
     * by its count (2, 2, 1 and 2 bytes), then the 128-byte signature; for example start 0 with
     * counts 1, 0, 0, 0 gives 7+129+2 = 138, then 140, 141, 143, and end 271.
     */
    private int findRecordEnd(byte [] data, int startPos) {
        int pos = startPos + 7;
        pos = pos + ByteUtils.readInt(data, pos, 2) * 129 + 2;
        pos = pos + ByteUtils.readInt(data, pos, 2) * 2 + 2;
        pos = pos + ByteUtils.readInt(data, pos, 1) * 28 + 1;
        pos = pos + ByteUtils.readInt(data, pos, 2) * 5 + 2;
        pos = pos + 128;
        return pos;
    }
    
    /*
     * Look if at the current position in data record begins
     * Searches records with the help the GenerationTime field
     * Return position taking into account the start and the length of the record in cycles
     * Input:
     * int start - the position of the start data in the transferred data array
     * int position - current search position
     * byte[] data - searching for the data array
     * long timeReal - date standard genereittime in unix format.
    */ 
    
    private int findNextRecord(int start, int position, byte[] data, long timeReal){
        int retVal = -1;
        // Needs at least 142 bytes from position on; otherwise no record is found and -1 is
        // returned.
        if(data.length >= position + 30+112) {
            long additionalTimeReal = 0;

            //Read crete time
            additionalTimeReal = ByteUtils.readLong(data, position, 4) / (3600 * 24);
            
            
            // Times are compared as whole days, both divided by 86400 seconds, so any time within
            // the block's generation day matches.
            long knownTimeReal = timeReal / (3600*24);
            int nextSid = ByteUtils.readInt(data,position,2);
            // Next multiple of 251 bytes past start beyond position; for example start 2 and
            // position 500 give 500 + 251 - 498 % 251 = 504, and an already aligned position moves
            // a full 251 further.
            int newPosition= position+251-(position-start) % 251;
            boolean found = false;
            // Stops at the first entry larger than nextSid, leaving found true only if the last
            // entry compared equals it; 0x7603 matches, while 0x7607 stops at 0x7611 with found
            // false.
            for(int i=0;nextSid>= KNOWN_SIDS[i];i++){
                found = nextSid==KNOWN_SIDS[i];
            }        
            // A known identifier at position means a record starts right there, with its time 2
            // bytes after the identifier; otherwise the time is read at the aligned position.
            if(found){            
                 additionalTimeReal = ByteUtils.readLong(data, position + 2, 4) / (3600 * 24);
                 if (additionalTimeReal == knownTimeReal){
                    retVal = position;
                 }else{
                    retVal = -1;
                 }
            }else{
                 additionalTimeReal = ByteUtils.readLong(data, newPosition, 4) / (3600 * 24);
                 //Compare against the standard creation time of data
                 if (additionalTimeReal == knownTimeReal) {
                   retVal = newPosition;                
                }else{
                   //wrong record length could not find the beginning
                   retVal = -1;
                }
            } 
        }    
        return retVal;
    }

    /**
     * Each link of the chain gates the next: a failed certificate marks FAILED and skips all data
     * checks.
     */
    private void verifyOverview() {
        // Starting as PASSED means sections with no data leave it passed; only failures change it,
        // and nothing sets it back.
        this.checkState = STATE_PASSED;
        
        if (deviceMaster.isOverviewLoaded()) {
            //create and verify the certificate of Vu
            TachoFile overviewBlock = deviceMaster.getOverview();
            Certificate memberStateCertificate = new Certificate(overviewBlock.getCertificate());
            boolean checkOK;
            checkOK = memberStateCertificate.verifyWithKnownKeys();            
            // The member-state certificate result goes to MassMemory's section state.
            recordResult(STATE_PREAMBLE, massMemory, checkOK);
            if (checkOK) {
                // Get the public key from the certificate.
                RsaPublicKeyCertificate rSAPublicKeyCertificate = memberStateCertificate.getRsaPublicKeyCertificate();
                //create Vu certificate
                Certificate vuCertificate = new Certificate(overviewBlock.getSignature());
                //verify Vu certificate
                checkOK = vuCertificate.verifySignature(rSAPublicKeyCertificate.getModulus(), rSAPublicKeyCertificate.getExponent());
                //create stub 
                SignatureVerifier signature = new SignatureVerifier(new byte[128], new byte[8]);
                // The unit certificate result goes to MassMemory's final state.
                recordResult(STATE_VU_CERT, massMemory, checkOK);
                //create the signature object with the public key from Vu certificate.
                if (checkOK) {
                    rSAPublicKeyCertificate = vuCertificate.getRsaPublicKeyCertificate();
                    signature = new SignatureVerifier(rSAPublicKeyCertificate.getModulus(), rSAPublicKeyCertificate.getExponent());

                    byte[] data = new byte[0];
                    byte[] convData = new byte[0];
                    byte[] signatureData = new byte[0];

                    int state = STATE_DATA_START;
                    // oldState keeps the case just run, because state is already advanced by the
                    // time the result is recorded.
                    int oldState = STATE_PREAMBLE;
                    boolean dataToCheckExists = false;

                    while (state < STATE_END) {
                        oldState = state;
                        switch (state) {
                        case STATE_DATA_START:
                            dataToCheckExists = true;
                            // Copies the overview content from byte 390 into data starting at
                            // index 2; the common check below then skips those 2 bytes and the
                            // last 128, so 1000 content bytes give a 612-byte array and content
                            // bytes 390 to 871 verified against getMainData.
                            data = new byte[overviewBlock.getContent().length - 194 - 194];
                            signatureData = overviewBlock.getMainData();
                            System.arraycopy(overviewBlock.getContent(), 195 + 195, data, 2, data.length - 2);
                            state = STATE_VERIFY_DATA;
                            break;
                        case STATE_VERIFY_DATA:
                            // verifyActivities records to the hash state itself; this case leaves
                            // the flag false, so nothing more is recorded for it.
                            checkOK = verifyActivities(signature);
                            dataToCheckExists = false;
                            if (!checkOK) {
                                checkState = STATE_FAILED;
                            }
                            state = STATE_CARD_CHECK;
                            break;
                        // Events and faults, detailed speed and technical data are each verified
                        // only when loaded, and recorded as data, signature and cert state
                        // respectively.
                        case STATE_CARD_CHECK:
                            if (deviceMaster.isEventsAndFaultsLoaded()) {
                                dataToCheckExists = true;
                                data = deviceMaster.getEventsAndFaults().getContent();
                                signatureData = deviceMaster.getEventsAndFaults().getMainData();
                            }
                            state = STATE_BLOCK_LOOP;
                            break;
                        case STATE_BLOCK_LOOP:
                            if (deviceMaster.isDetailedSpeedLoaded()) {
                                dataToCheckExists = true;
                                data = deviceMaster.getDetailedSpeed().getContent();
                                signatureData = deviceMaster.getDetailedSpeed().getMainData();
                            }
                            state = STATE_SUBBLOCK;
                            break;
                        case STATE_SUBBLOCK:
                            if (deviceMaster.isTechnicalDataLoaded()) {
                                dataToCheckExists = true;
                                data = deviceMaster.getTechnicalData().getContent();
                                signatureData = deviceMaster.getTechnicalData().getMainData();
                            }
                            state = STATE_END;
                            break;
                        default:
                            break;
                        }
                        if (dataToCheckExists) {
                            // Every checked block drops its first 2 bytes and its last 128 bytes;
                            // the signature comes separately from getMainData.
                            convData = new byte[data.length - 2 - 128];
                            System.arraycopy(data, 2, convData, 0, convData.length);
                            checkOK = signature.verifySignature(convData, signatureData);
                            if (!checkOK) {
                                checkState = STATE_FAILED;
                            }
                            // oldState selects the slot: 100 preamble, 102 data, 103 signature,
                            // 104 cert.
                            recordResult(oldState, massMemory, checkOK);
                        }
                        dataToCheckExists = false;
                    }
                } else {
                    // The unit certificate failed, so no data is checked.
                    checkState = STATE_FAILED;
                }
            } else {
                checkState = STATE_FAILED;
            }
        } else {
            // Without an overview nothing is checked and the state becomes IDLE, replacing the
            // initial PASSED.
            checkState = STATE_IDLE;
        }
    }

    private void recordResult(int state,
                              MassMemory checkingResultMassmemory,
                              boolean checkOK)
    {
        // Converts to MassMemory's 1 or 0 and calls the setter matching the tag; tags without a
        // case, such as STATE_VERIFY_DATA, are dropped.
        int checkingState = checkOK ? MassMemory.STATE_PASSED
                                  : MassMemory.STATE_FAILED;

        switch (state)
        {
            case STATE_PREAMBLE     : checkingResultMassmemory.setSectionState(checkingState);
                                      break;
            case STATE_VU_CERT      : checkingResultMassmemory.setFinalState(checkingState);
                                      break;
            case STATE_DATA_START   : checkingResultMassmemory.setPreambleState(checkingState);
                                      break;
            case STATE_CARD_CHECK : checkingResultMassmemory.setDataState(checkingState);
                                      break;
            case STATE_BLOCK_LOOP : checkingResultMassmemory.setSignatureState(checkingState);
                                      break;
            case STATE_SUBBLOCK: checkingResultMassmemory.setCertState(checkingState);
            break;
        }
    }
}
