/*
 * A single-constant enum whose isCompatible result depends only on the static USE_ONLY_FIPS flag,
 * so every constant gives the same answer.
 */
package app.fips;

/**
 * Whether an algorithm may be used under the FIPS setting. This app never turns FIPS-only mode
 * on, so an algorithm that needs BoringCrypto in that mode is always usable.
 */
public enum FipsCompatibility {
    ALGORITHM_REQUIRES_BORINGCRYPTO;

    /** FIPS-only mode; off in this app. */
    public static final boolean USE_ONLY_FIPS = false;

    public boolean isCompatible() {
        return !USE_ONLY_FIPS;
    }
}
