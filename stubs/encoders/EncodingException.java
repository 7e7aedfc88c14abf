// Stand-in for the renamed firebase-encoders EncodingException (outside code, not rebuilt): thrown when a value cannot be encoded.
package encoders;

public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
