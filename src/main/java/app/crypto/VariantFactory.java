/*
 * Holds a single int, kind, set at construction and never changed.
 */
package app.crypto;

/**
 * Kept by AesGcmCipher as a static field; kind names the variant it stands for.
 */
public final class VariantFactory {
    public final int kind;

    public VariantFactory(int kind) {
        this.kind = kind;
    }
}
