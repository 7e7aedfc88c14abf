/*
 * Implements the annotation interface by hand, so descriptors can carry field metadata without any
 * annotated member. Both values are fixed at construction.
 */
package app.math;

import java.lang.annotation.Annotation;

/**
 * A ProtoField value made in code, for the ProtoSchema descriptors.
 */
public final class ProtoFieldImpl implements ProtoField {
    private final int tag;
    private final FieldEncoding intEncoding;

    public ProtoFieldImpl(int tag, FieldEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public FieldEncoding intEncoding() {
        return intEncoding;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return ProtoField.class;
    }

    // equals and hashCode follow the Annotation contract, so this equals a real @ProtoField with
    // the same values.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProtoField)) {
            return false;
        }
        ProtoField other = (ProtoField) obj;
        // Compares against any ProtoField, declared or built in code, by both members.
        return tag == other.tag() && intEncoding.equals(other.intEncoding());
    }

    @Override
    public int hashCode() {
        // This follows Annotation.hashCode: each member contributes (127 * name.hashCode()) ^
        // value.hashCode(), where an int's hash is the int itself, and the contributions are
        // summed.
        return (127 * "tag".hashCode() ^ tag) + (127 * "intEncoding".hashCode() ^ intEncoding.hashCode());
    }

    @Override
    public String toString() {
        return "@app.math.ProtoField(tag=" + tag + ", intEncoding=" + intEncoding + ")";
    }
}
