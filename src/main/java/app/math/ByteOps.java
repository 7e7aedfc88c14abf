/*
 * Byte helpers. xor uses relative get and put, so each buffer must have at least len bytes
 * remaining or a buffer exception is thrown.
 */
package app.math;

import java.nio.ByteBuffer;

public final class ByteOps {
    private ByteOps() {
    }

    /**
     * Writes len bytes of x XOR y to output. All three buffers advance by len.
     */
    public static void xor(ByteBuffer output, ByteBuffer x, ByteBuffer y, int len) {
        for (int i = 0; i < len; i++) {
            output.put((byte) (x.get() ^ y.get()));
        }
    }
}
