// Stand-in for the renamed firebase-encoders DataEncoder (outside code, not rebuilt): holds the JsonEncoderConfig it was built from, as target.
package encoding;

public final class DataEncoder {
    public final Object target;

    public DataEncoder(Object target) {
        this.target = target;
    }
}
