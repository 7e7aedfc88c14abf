// Stand-in for the renamed datatransport encoders' ObjectEncoder (outside code, not rebuilt): only the member app.math.ProtoSchema* implement.
package encoding;

public interface ValueEncoder {
    void encode(Object value, Object context);
}
