package json;

import java.io.StringWriter;

public class JsonBuilder extends WriterBase {

    /**
     * Creates a builder that writes into a string.
     */
    public JsonBuilder() {
        // Output collects in memory, and toString reads it back from this writer.
        super(new StringWriter());
    }

    /**
     * Return the string produced by this builder provided it is
     * in 'data' mode.
     * @return A string result or null if not in 'data' mode.
     */
    @Override
    public String toString() {
        if (mode == 'd')
            return writer.toString();
        else
            return null;
    }

}
