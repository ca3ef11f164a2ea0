/*
 * Holds the per-step outcomes of a card verification in thirteen int slots, resultStep0 to
 * resultStep12. Each slot starts at STATE_NOT_CHECKED, and CardAuthenticator.recordResult
 * overwrites it with STATE_PASSED or STATE_FAILED. In that writer, steps 0 to 10 are data
 * signature checks, 11 is the CA certificate and 12 is the card certificate. The getters let a
 * reader tell a skipped step from a failed one.
 */
package app.signature;

public class ControlCardResult {
    // --------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------
    public final static int STATE_NOT_CHECKED = -1;
    /**
     * Failed is 0, the default of an int field, so the constructor's explicit -1 is what keeps an
     * unvisited slot from reading as failed.
     */
    public final static int STATE_FAILED      = 0;
    public final static int STATE_PASSED      = 1;    
    
    // --------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------
    private int resultStep0;
    /**
     * Setters and getters pair up by slot number; the order in which the methods are declared
     * below does not follow the numbers.
     */
    private int resultStep1;
    private int resultStep2;
    private int resultStep3;
    private int resultStep4;
    private int resultStep5;
    private int resultStep6;
    private int resultStep7;
    private int resultStep8;
    private int resultStep9;
    private int resultStep10;
    private int resultStep11;
    private int resultStep12;
    
    /**
     * constuctor without parameters
     */
    public ControlCardResult() {
        // All thirteen slots start as not checked, and each keeps -1 until its setter is called.
        this.resultStep0 = STATE_NOT_CHECKED;
        this.resultStep1 = STATE_NOT_CHECKED;
        this.resultStep2 = STATE_NOT_CHECKED;
        this.resultStep3 = STATE_NOT_CHECKED;
        this.resultStep4 = STATE_NOT_CHECKED;
        this.resultStep5 = STATE_NOT_CHECKED;
        this.resultStep6 = STATE_NOT_CHECKED;
        this.resultStep7 = STATE_NOT_CHECKED;
        this.resultStep8 = STATE_NOT_CHECKED;
        this.resultStep9 = STATE_NOT_CHECKED;
        this.resultStep10 = STATE_NOT_CHECKED;
        this.resultStep11 = STATE_NOT_CHECKED;
        this.resultStep12 = STATE_NOT_CHECKED;
    }    
    // --------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------    
    
    public void setResultStep0(int checkingState) {
        // Setters accept any int without a range check; CardAuthenticator passes only 0 or 1.
        synchronized (this) {
            resultStep0 = checkingState;
        }
    }
    
    public void setResultStep1(int checkingState) {
        synchronized (this) {
            resultStep1 = checkingState;
        }
    }
    
    public void setResultStep4(int checkingState) {
        synchronized (this) {
            resultStep4 = checkingState;
        }
    }    
    
    public void setResultStep3(int checkingState) {
        synchronized (this) {
            resultStep3 = checkingState;
        }
    }    
    
    public void setResultStep6(int checkingState) {
        synchronized (this) {
            resultStep6 = checkingState;
        }
    }
    
    public void setResultStep7(int checkingState) {
        synchronized (this) {
            resultStep7 = checkingState;
        }
    }
    
    public void setResultStep8(int checkingState) {
        synchronized (this) {
            resultStep8 = checkingState;
        }
    }
    
    public void setResultStep9(int checkingState) {
        synchronized (this) {
            resultStep9 = checkingState;
        }
    }    
    
    public void setResultStep10(int checkingState) {
        synchronized (this) {
            resultStep10 = checkingState;
        }
    }
    
    public void setResultStep5(int checkingState) {
        synchronized (this) {
            resultStep5 = checkingState;
        }
    }
    
    public void setResultStep2(int checkingState) {
        resultStep2 = checkingState;        
    }
    
    public void setResultStep11(int checkingState) {
        synchronized (this) {
            resultStep11 = checkingState;
        }
    }
    
    public void setResultStep12(int checkingState) {
        synchronized (this) {
            resultStep12 = checkingState;
        }
    } 
    
    /**
     * Getters return the raw code: -1 not checked, 0 failed, 1 passed, or whatever int a setter
     * was given.
     */
    public int getResultStep0() {
        return resultStep0;
    }
    
    public int getResultStep1() {
        return resultStep1;
    }    
    
    public int getResultStep4() {
        return resultStep4;
    } 
    
    public int getResultStep3() {
        return resultStep3;
    }
    
    public int getResultStep6() {
        return resultStep6;
    }

    public int getResultStep7() {
        return resultStep7;
    }
    
    public int getResultStep8() {
        return resultStep8;
    }
    
    public int getResultStep9() {
        return resultStep9;
    }
    
    public int getResultStep10() {
        return resultStep10;
    }

    public int getResultStep5() {
        return resultStep5;
    }
    
    public int getResultStep2() {
        return resultStep2;
    }
    
    
    public int getResultStep11() {
        return resultStep11;
    }
    
    public int getResultStep12() {
        return resultStep12;
    }
}
