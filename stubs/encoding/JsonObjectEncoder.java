// Stand-in for the renamed firebase-encoders JsonValueObjectEncoderContext (outside code, not rebuilt): writes a value as JSON through gson's JsonWriter.
package encoding;

import com.google.gson.stream.JsonWriter;
import encoders.EncodingException;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * encode picks the JSON form from the value's runtime type and recurses through maps, collections
 * and arrays; map entries go through add, so null values there are dropped when ignoreNullValues
 * is set. An object encoder runs between beginObject and endObject and is handed this encoder as
 * its context, and finish flushes the JsonWriter.
 */
public final class JsonObjectEncoder {
    public final JsonWriter jsonWriter;
    public final Map<Class<?>, ValueEncoder> objectEncoders;
    public final Map<Class<?>, ValueEncoder> valueEncoders;
    public final ValueEncoder fallbackEncoder;
    public final boolean ignoreNullValues;

    public JsonObjectEncoder(Writer writer, Map<Class<?>, ValueEncoder> objectEncoders,
            Map<Class<?>, ValueEncoder> valueEncoders, ValueEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /** Adds one named field to the object being written; a null value is left out when nulls are ignored. */
    public JsonObjectEncoder add(String name, Object value) throws IOException {
        if (value == null && ignoreNullValues) {
            return this;
        }
        jsonWriter.name(name);
        return encode(value);
    }

    /**
     * Writes the value: null, strings, numbers, booleans, enums (by name), maps, collections and
     * arrays directly; other classes through their object or value encoder, else the fallback.
     */
    public JsonObjectEncoder encode(Object value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
        } else if (value instanceof CharSequence) {
            jsonWriter.value(value.toString());
        } else if (value instanceof Boolean) {
            jsonWriter.value((Boolean) value);
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
        } else if (value instanceof Enum) {
            jsonWriter.value(((Enum<?>) value).name());
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object key = entry.getKey();
                if (!(key instanceof String)) {
                    throw new EncodingException("Only String keys are currently supported in maps, got "
                            + (key == null ? "null" : key.getClass()));
                }
                add((String) key, entry.getValue());
            }
            jsonWriter.endObject();
        } else if (value instanceof Collection) {
            jsonWriter.beginArray();
            for (Object item : (Collection<?>) value) {
                encode(item);
            }
            jsonWriter.endArray();
        } else if (value.getClass().isArray()) {
            jsonWriter.beginArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                encode(Array.get(value, i));
            }
            jsonWriter.endArray();
        } else {
            ValueEncoder objectEncoder = objectEncoders == null ? null : objectEncoders.get(value.getClass());
            if (objectEncoder != null) {
                jsonWriter.beginObject();
                objectEncoder.encode(value, this);
                jsonWriter.endObject();
                return this;
            }
            ValueEncoder valueEncoder = valueEncoders == null ? null : valueEncoders.get(value.getClass());
            if (valueEncoder != null) {
                valueEncoder.encode(value, this);
                return this;
            }
            if (fallbackEncoder == null) {
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
            fallbackEncoder.encode(value, this);
        }
        return this;
    }

    /** Ends the document: pushes what was written to the writer. */
    public void finish() throws IOException {
        jsonWriter.flush();
    }
}
