package json;

import java.io.Writer;

import org.json.JSONException;
import org.json.JSONWriter;

/**
 * org.json's JSONWriter under the names the builders call, each returning this writer so that
 * calls chain, and failing with JsonException.
 */
public class WriterBase extends JSONWriter {

    public WriterBase(Writer writer) {
        super(writer);
    }

    /**
     * Fails with JsonException wherever org.json allows no value, for example inside an object
     * before a key.
     */
    public WriterBase startObject() throws JsonException {
        try {
            object();
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        // Returning WriterBase lets calls chain without casting back from JSONWriter.
        return this;
    }

    public WriterBase beginObject() throws JsonException {
        return startObject();
    }

    @Override
    public WriterBase endObject() throws JsonException {
        try {
            super.endObject();
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    @Override
    public WriterBase key(String key) throws JsonException {
        try {
            super.key(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    /**
     * An int argument picks this overload through widening, before boxing could select
     * value(Object).
     */
    @Override
    public WriterBase value(long value) throws JsonException {
        try {
            super.value(value);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    @Override
    public WriterBase value(Object value) throws JsonException {
        try {
            super.value(value);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }
}
