// Stand-in for tink's shaded protobuf ByteString, renamed h (outside code, not rebuilt): only named as a return type by app.crypto.ChaCha20Cipher.
package com.google.crypto.tink.shaded.protobuf;

public abstract class h_2 {
}
