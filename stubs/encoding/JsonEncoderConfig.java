// Stand-in for the renamed firebase-encoders JsonDataEncoderBuilder (outside code, not rebuilt): the encoders and options a JsonObjectEncoder is made with.
package encoding;

import java.util.Map;

public final class JsonEncoderConfig {
    /** Encoders that write a value as a JSON object, by class; they add its fields to the context. */
    public final Map<Class<?>, ValueEncoder> objectEncoders;
    /** Encoders that write a value as one JSON value, by class; they encode a plain value on the context. */
    public final Map<Class<?>, ValueEncoder> valueEncoders;
    /** Used for a class that has no encoder; null makes such a class fail with EncodingException. */
    public final ValueEncoder fallbackEncoder;
    public final boolean ignoreNullValues;

    public JsonEncoderConfig(Map<Class<?>, ValueEncoder> objectEncoders, Map<Class<?>, ValueEncoder> valueEncoders,
            ValueEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }
}
