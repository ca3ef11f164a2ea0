package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed JSON object: org.json's JSONObject under the names the callers use. A nested object
 * comes back as a JsonObject.
 */
public class JsonObject {

    private final JSONObject object;

    public JsonObject(String source) throws JsonException {
        try {
            // Malformed source text fails with JsonException, which carries org.json's message.
            object = new JSONObject(source);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    private JsonObject(JSONObject object) {
        this.object = object;
    }

    public Object getObject(String key) throws JsonException {
        try {
            Object value = object.get(key);
            // Only nested objects are wrapped. Arrays come back as org.json's JSONArray, and other
            // values come back as org.json returns them.
            return value instanceof JSONObject ? new JsonObject((JSONObject) value) : value;
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public String getString(String key) throws JsonException {
        try {
            // Each getter fails with JsonException when the key is absent or its value does not
            // convert.
            return object.getString(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public int getInt(String key) throws JsonException {
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public long getLong(String key) throws JsonException {
        try {
            return object.getLong(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public boolean getBoolean(String key) throws JsonException {
        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
