/*
 * Copies one stream into another through an 8192-byte buffer until end of stream and returns the
 * byte count; neither stream is flushed or closed here.
 */
package app.math;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamCopier {
    public static final long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int read = inputStream.read(buffer);
        long copied = 0;
        // A negative read marks end of stream, while a zero-length read keeps the loop going.
        while (read >= 0) {
            outputStream.write(buffer, 0, read);
            copied += read;
            read = inputStream.read(buffer);
        }
        return copied;
    }
}
