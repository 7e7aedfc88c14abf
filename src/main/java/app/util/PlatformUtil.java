package app.util;

/**
 * Read by AesGcmCipher.createGcmParameterSpec only to have this class initialized.
 */
public final class PlatformUtil {
    public static int marker;

    private PlatformUtil() {
    }
}
