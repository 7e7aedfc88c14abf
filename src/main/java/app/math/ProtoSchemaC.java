/*
 * A value encoder whose encode never returns normally. It ignores the context and throws whatever
 * MessageFormatter.BuilderUtils.failure produces for the value.
 */
package app.math;

import com.google.crypto.tink.shaded.protobuf.Y;

public final class ProtoSchemaC implements encoding.ValueEncoder {
    public static final ProtoSchemaC INSTANCE = new ProtoSchemaC();

    static {
        // Class initialization makes twelve ProtoFieldImpl entries, one for each tag from 1 to 12
        // in ascending order, all with FieldEncoding.DEFAULT. Each entry is wrapped by Y.n and the
        // result is handed to Y.B. This runs once, when INSTANCE is first touched.
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(1, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(2, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(3, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(4, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(5, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(6, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(7, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(8, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(9, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(10, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(11, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(12, FieldEncoding.DEFAULT)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object value, Object context) {
        throw MessageFormatter.BuilderUtils.failure(value);
    }
}
