/*
 * Plain constants read from ProtoField.intEncoding, where DEFAULT is the default.
 */
package app.math;

/**
 * How an integer field is written: plain varint, zigzag varint or fixed width.
 */
public enum FieldEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
