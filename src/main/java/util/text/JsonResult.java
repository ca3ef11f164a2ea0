package util.text;

/**
 * describe is expected to return the object's JSON text.
 */
public interface JsonResult {
    
    /**
     * Return a JSON representation of this object.
     */
    public String describe();
}
