package valrotix.api;

/**
 * Objects that can produce a textual summary of themselves.
 */

public interface Describable {

    /**
     * @param subpartUsed tells if the object is described as a sub part
     * @return summary of the object
     */ 
    public String describe(boolean subpartUsed);

}
