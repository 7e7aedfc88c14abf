// Stand-in for tink's shaded protobuf InvalidProtocolBufferException, renamed H (outside code, not rebuilt): only what app.crypto.ChaCha20Cipher needs.
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

public class H extends IOException {
    public H(String message) {
        super(message);
    }
}
