/*
 * Produces ChaCha20 keystream blocks and XORs them over a buffer, with subclasses supplying the
 * initial state layout and the nonce size. It also holds ZigZag decoders and a factory for j_2
 * objects, and declares abstract read methods that subclasses implement. xorKeystream checks the
 * nonce length, then asks keystreamBlock for one block per 64-byte chunk, starting at
 * initialCounter.
 */
package app.crypto;

import com.google.crypto.tink.shaded.protobuf.H;
import com.google.crypto.tink.shaded.protobuf.h_2;
import com.google.crypto.tink.shaded.protobuf.j_2;

import app.math.ByteOps;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;

public abstract class ChaCha20Cipher {
    /**
     * Reverses ZigZag encoding, mapping 0, 1, 2, 3 to 0, -1, 1, -2; for 3, -(3 & 1) is all ones, 3
     * >>> 1 is 1, and their XOR is -2.
     */
    public static int zigZagDecode32(int i) {
        return -(i & 1) ^ (i >>> 1);
    }

    public static long zigZagDecode64(long i) {
        return -(i & 1L) ^ (i >>> 1);
    }

    public static j_2 newCodedInput(byte[] buf, int offset, int length, boolean bufferIsImmutable) {
        j_2 result = new j_2(buf, offset, length, bufferIsImmutable);
        // The checked H thrown here becomes an unchecked IllegalArgumentException, so callers need
        // not declare it.
        try {
            result.l(length);
        } catch (H ex) {
            throw new IllegalArgumentException(ex);
        }
        return result;
    }

    public Object key;
    /**
     * Block number used for the first 64 bytes in xorKeystream; each later block adds one.
     */
    public int initialCounter;

    public ByteBuffer keystreamBlock(byte[] nonce, int blockCounter) {
        // expandState must return at least 16 words, because only the first 16 are written into
        // the 64-byte block below.
        int[] state = expandState(blockCounter, ChaChaUtil.toIntArray(nonce));
        final int[] workingState = state.clone();
        ChaChaUtil.applyRounds(workingState);
        for (int i = 0; i < state.length; i++) {
            // Adds the original state back into the mixed copy word by word, with int addition
            // wrapping modulo 2^32; without this step the output would be only the round function
            // of the input.
            state[i] += workingState[i];
        }
        // Convert state to ByteBuffer, little endian.
        ByteBuffer keystreamBlock = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        // The int view takes the little-endian order of the buffer, and writing through it leaves
        // the returned buffer's position at 0.
        keystreamBlock.asIntBuffer().put(state, 0, 16);
        return keystreamBlock;
    }

    public void xorKeystream(final byte[] nonce, ByteBuffer out, ByteBuffer in)
            throws GeneralSecurityException {

        if (nonce.length != nonceSizeInBytes()) {
            throw new GeneralSecurityException(
                    "The nonce length (in bytes) must be " + nonceSizeInBytes());
        }

        int size = in.remaining();
        int ctr = initialCounter;
        // For example, with 150 bytes, blocks 0 and 1 xor 64 bytes each and block 2 xors the
        // remaining 22.
        final int fullBlocks = size / 64;

        // The loop runs fullBlocks + 1 times, so for an input of exactly 128 bytes the third block
        // is still generated but XORs 0 bytes.
        for (int i = 0; i <= fullBlocks; i++) {
            ByteBuffer keystream = keystreamBlock(nonce, ctr + i);
            if (i == fullBlocks) {
                ByteOps.xor(out, in, keystream, size % 64);
            } else {
                ByteOps.xor(out, in, keystream, 64);
            }
        }
    }

    public abstract int[] expandState(int counter, int[] nonceWords);

    public abstract boolean isAtEnd();

    public abstract int pushLimit(int i) throws H;

    public abstract void checkRecursionLimit(int i) throws H;

    public abstract int nonceSizeInBytes();

    public abstract void setSizeLimit(int i);

    public abstract double readDouble();

    public abstract float readFloat();

    public abstract long readUInt64();

    public abstract long readInt64();

    public abstract int readUInt32();

    public abstract int readInt32();

    public abstract long readFixed64();

    public abstract int readFixed32();

    public abstract boolean readBool();

    public abstract String readString();

    public abstract String readStringRequireUtf8();

    public abstract int readTag();

    public abstract int readEnum();

    public abstract h_2 readByteString();

    public abstract int readSFixed32();

    public abstract long readSFixed64();

    public abstract int readRawVarint32();

    public abstract long readRawVarint64();

    public abstract int readSInt32();
}
