// Stand-in for a renamed tink shaded protobuf helper Y (outside code, not rebuilt): only the members app.math.ProtoSchema* call to build field descriptors.
package com.google.crypto.tink.shaded.protobuf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Y {
    private Y() {
    }

    /** A property map holding one annotation under its type. */
    public static Map<Class<?>, Object> n(Class<?> type, Object annotation) {
        Map<Class<?>, Object> properties = new HashMap<>();
        properties.put(type, annotation);
        return properties;
    }

    /** Freezes a property map into a descriptor's properties. */
    public static Map<Class<?>, Object> B(Map<Class<?>, Object> properties) {
        return Collections.unmodifiableMap(new HashMap<>(properties));
    }
}
