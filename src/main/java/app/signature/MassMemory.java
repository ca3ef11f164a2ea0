package app.signature;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Holds the results for DeviceChecker. Each state is -1 until its step runs, then 0 for failed or
 * 1 for passed. Per-record activity outcomes are kept by generation time.
 */
public class MassMemory {
    // --------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------

    public final static int STATE_NOT_CHECKED = -1;
    
    public final static int STATE_FAILED = 0;
    
    public final static int STATE_PASSED = 1;
        
    // --------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------
    
    private int preambleState = STATE_NOT_CHECKED;
    
    private int hashState = STATE_NOT_CHECKED;
    
    private int certState = STATE_NOT_CHECKED;
    
    private int signatureState = STATE_NOT_CHECKED;

    private int dataState = STATE_NOT_CHECKED;
    
    /**
     * Keys are Long generation times and values are message strings. Hashtable rejects null keys
     * and values, so a null message throws.
     */
    private Hashtable messages = new Hashtable();
    
    private int sectionState = STATE_NOT_CHECKED;
        
    private int finalState = STATE_NOT_CHECKED;    
    
    
    // --------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------

    /**
     * Set the state to represent the results of checking the preamble.
     */
    public void setPreambleState(int checkingState)
    {
        // Writes hold the object lock, while the plain getters read without it.
        synchronized (this)
        {
            preambleState = checkingState;
        }
    }

    /**
     * Set the state to represent the results of checking the hash.
     */
    public void setHashState(int checkingState)
    {
        synchronized (this)
        {
            hashState = checkingState;
        }
    }

    /**
     * Set the certificate state.
     */
    public void setCertState(int checkingState)
    {
        synchronized (this)
        {
            certState = checkingState;
        }
    }    
    
    /**
     * Set the section state.
     */
    public void setSectionState(int checkingState)
    {
        synchronized (this)
        {
            sectionState = checkingState;
        }
    }

    /**
     * Set the final state.
     */
    public void setFinalState(int checkingState)
    {
        synchronized (this)
        {
            finalState = checkingState;
        }
    }
    
    /**
     * Set the signature state.
     */
    public void setSignatureState(int checkingState)
    {
        synchronized (this)
        {
            signatureState = checkingState;
        }
    }

    /**
     * Set the data state.
     */
    public void setDataState(int checkingState)
    {
        synchronized (this)
        {
            dataState = checkingState;
        }
    }
    
    /**
     * Adds message to the hashtable messages in synchronized mode.
     * @param activityDate activity date
     * @param checkingMessage message
     */
    public void putMessage(long activityDate, String checkingMessage)
    {
        // A second message for the same time replaces the first.
        synchronized (this)
        {
            messages.put(new Long(activityDate), checkingMessage);
        }
    }
    
    /**
     * Returns state of preamble.
     * @return preamble state
     */
    public int getPreambleState()
    {
        return this.preambleState;
    }
    
    /**
     * Returns state of section.
     * @return section state
     */
    public int getSectionState()
    {
        return this.sectionState;
    }    
    
    /**
     * Returns final state.
     * @return final state
     */
    public int getFinalState()
    {
        return this.finalState;
    }
    
    /**
     * Returns state of hash.
     * @return hash state
     */ 
    public int getHashState()
    {
        return this.hashState;
    }
    
    /**
     * Returns state of certificate.
     * @return certificate state
     */
    public int getCertState()
    {
        return this.certState;
    }
    
    /**
     * Returns state of signature.
     * @return signature state
     */
    public int getSignatureState()
    {
        return this.signatureState;
    }
    
    /**
     * Returnes state of data.
     * @return data state
     */
    public int getDataState()
    {
        return this.dataState;
    }

    /**
     * Returns message from hashtable.
     * @param activityDate activity date used to identify message
     * @return message (if not written then an empty string)
     */
    public String getMessage(long activityDate)
    {
        // An unknown time returns an empty string, never null.
        String retVal = (String)messages.get(new Long(activityDate));

        if (retVal == null)
        {
            retVal = "";
        }

        return retVal;
    }

    /**
     * Returns the activity dates of all messages in ascending order.
     */
    public SortedSet getSortedTimes()
    {
        // Returns a new set, so later putMessage calls do not change it. The elements are Long
        // values and sort numerically.
        TreeSet sortedList = new TreeSet();

        for (Enumeration enumeration = messages.keys();
             enumeration.hasMoreElements(); )
        {
            sortedList.add(enumeration.nextElement());
        }

        return sortedList;
    }
}
