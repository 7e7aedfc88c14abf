/*
 * Wraps an AES key for GCM use and builds the GCM parameter spec for a given IV. The constructor
 * first checks that the required FIPS module is available, then checks the key size, and only then
 * stores the key as a SecretKeySpec, so a key is never stored when either check fails.
 */
package app.crypto;

import app.validation.KeyValidators;

import app.fips.FipsCompatibility;

import android.os.Build;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmCipher {
  public static final FipsCompatibility algorithmRequirement =
      FipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO;

  public static final VariantFactory variantFactory =
      new VariantFactory(0);

  public final SecretKeySpec keySpec;

  public final boolean initialized;

  /**
   * The tag length is 16 bytes, so 16 * 8 = 128 bits. Android SDK 19 and lower gets a plain
   * IvParameterSpec instead of a GCMParameterSpec. Other JVMs never take that path, because
   * androidApiLevel stays null there.
   */
  public static AlgorithmParameterSpec createGcmParameterSpec(byte[] iv) {
    int tLen = 16 * 8;
    int ivLength = iv.length;
    // Android is detected through the java.vendor system property, so Build.VERSION is read only
    // on an Android runtime.
    Integer androidApiLevel =
        Objects.equals(System.getProperty("java.vendor"),
            "The Android Project"
        )
            ? Build.VERSION.SDK_INT
            : null;

    return (androidApiLevel != null && androidApiLevel <= Build.VERSION_CODES.KITKAT)
        ? new IvParameterSpec(iv, 0, ivLength)
        : new GCMParameterSpec(tLen, iv, 0, ivLength);
  }

  public AesGcmCipher(final byte[] key) throws GeneralSecurityException {

    // The FIPS check runs before the key size check, so in FIPS mode without BoringCrypto this
    // error is thrown even for a key of an invalid size.
    if (!algorithmRequirement.isCompatible()) {
      throw new GeneralSecurityException(
          "Can not use AES-GCM in FIPS-mode, as BoringCrypto module is not available."
      );
    }

    KeyValidators.validateAesKeySize(key.length);

    this.keySpec = new SecretKeySpec(key, "AES");

    // Any check failing throws before this line, so every constructed instance has initialized set
    // to true.
    this.initialized = true;
  }
}
