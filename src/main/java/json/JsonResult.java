package json;

import org.json.JSONString;

/**
 * toJson returns the object's JSON text, which a JsonBuilder writes unchanged.
 */
public interface JsonResult extends JSONString {
    
    /**
     * Return a JSON representation of this object.
     */
    public String toJson();

    @Override
    default String toJSONString() {
        return toJson();
    }
}
