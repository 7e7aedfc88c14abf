// Stand-in for tink's shaded protobuf array-backed CodedInputStream, renamed j (outside code, not rebuilt): only the members app.crypto.ChaCha20Cipher calls.
package com.google.crypto.tink.shaded.protobuf;

public final class j_2 {
    public final byte[] buffer;
    public final boolean immutable;
    public int pos;
    public int limit;
    public int currentLimit = Integer.MAX_VALUE;

    public j_2(byte[] buffer, int offset, int length, boolean immutable) {
        this.buffer = buffer;
        this.pos = offset;
        this.limit = offset + length;
        this.immutable = immutable;
    }

    /**
     * Pushes a limit byteLimit bytes past the current position and returns the old limit. A
     * negative size, or one past the current limit, throws H.
     */
    public int l(int byteLimit) throws H {
        if (byteLimit < 0) {
            throw new H("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        int newLimit = byteLimit + pos;
        int oldLimit = currentLimit;
        if (newLimit > oldLimit) {
            throw new H("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        }
        // Unlike protobuf's CodedInputStream, which also caps later reads at the new limit, this
        // stub only records currentLimit.
        currentLimit = newLimit;
        return oldLimit;
    }
}
