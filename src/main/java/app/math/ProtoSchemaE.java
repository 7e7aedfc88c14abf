/*
 * A value encoder whose encode ignores the context and always throws the result of
 * MessageFormatter.BuilderUtils.failure(value).
 */
package app.math;

import com.google.crypto.tink.shaded.protobuf.Y;

public final class ProtoSchemaE implements encoding.ValueEncoder {
    public static final ProtoSchemaE INSTANCE = new ProtoSchemaE();

    static {
        // The static block makes DEFAULT-encoded ProtoFieldImpl entries for tags 1 and 2 and
        // passes each one through Y.n, then Y.B.
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(1, FieldEncoding.DEFAULT)));
        Y.B(Y.n(ProtoField.class, new ProtoFieldImpl(2, FieldEncoding.DEFAULT)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object value, Object context) {
        throw MessageFormatter.BuilderUtils.failure(value);
    }
}
