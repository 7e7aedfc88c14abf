/*
 * Converts bytes to little-endian 32-bit words and mixes a 16-word state in place. Each pass runs
 * eight quarter rounds, and applyRounds overwrites the array it is given, so a caller that needs
 * the input state afterwards must keep its own copy.
 */
package app.crypto;

/**
 * The ChaCha20 block function pieces that ChaCha20Cipher uses: the 20 rounds over a 16-word state
 * and the little-endian conversion of bytes to words.
 */
public final class ChaChaUtil {
    private ChaChaUtil() {
    }

    /**
     * Reads the bytes as little-endian 32-bit words. A 12-byte nonce gives 3 words.
     */
    public static int[] toIntArray(byte[] input) {
        // Integer division drops trailing bytes: a 13-byte input gives 3 words and ignores the
        // last byte.
        int[] words = new int[input.length / 4];
        for (int i = 0; i < words.length; i++) {
            int j = i * 4;
            // Masking with 0xff stops sign extension, so a byte of -1 adds only 0xff instead of
            // setting every higher bit.
            words[i] = (input[j] & 0xff)
                    | (input[j + 1] & 0xff) << 8
                    | (input[j + 2] & 0xff) << 16
                    | (input[j + 3] & 0xff) << 24;
        }
        return words;
    }

    /**
     * Runs the 20 ChaCha rounds in place: 10 double rounds, each a column round then a diagonal
     * round. The caller adds the input state back afterwards.
     */
    public static void applyRounds(int[] state) {
        for (int i = 0; i < 10; i++) {
            quarterRound(state, 0, 4, 8, 12);
            quarterRound(state, 1, 5, 9, 13);
            quarterRound(state, 2, 6, 10, 14);
            quarterRound(state, 3, 7, 11, 15);
            quarterRound(state, 0, 5, 10, 15);
            quarterRound(state, 1, 6, 11, 12);
            quarterRound(state, 2, 7, 8, 13);
            quarterRound(state, 3, 4, 9, 14);
        }
    }

    static void quarterRound(int[] x, int a, int b, int c, int d) {
        // Every caller passes four distinct indices below 16; the int additions wrap modulo 2^32,
        // which the rounds expect.
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }
}
