/*
 * validateAesKeySize takes bytes, not bits. So 16 passes, 128 throws, and 24 (AES-192) is rejected
 * too.
 */
package app.validation;

import java.security.InvalidAlgorithmParameterException;

public final class KeyValidators {
    private KeyValidators() {
    }

    /**
     * Accepts 16-byte (AES-128) and 32-byte (AES-256) keys and throws for any other size.
     */
    public static void validateAesKeySize(int sizeInBytes) throws InvalidAlgorithmParameterException {
        if (sizeInBytes != 16 && sizeInBytes != 32) {
            throw new InvalidAlgorithmParameterException(
                    "invalid key size " + sizeInBytes + "; only 128-bit and 256-bit AES keys are supported");
        }
    }
}
