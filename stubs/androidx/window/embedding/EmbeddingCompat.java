// Stand-in for androidx.window's embedding.EmbeddingCompat (outside code, not rebuilt): only the members this app calls.
package androidx.window.embedding;

import java.util.List;

public class EmbeddingCompat {
    public static void a(EmbeddingInterfaceCompat.EmbeddingCallbackInterface callback, EmbeddingCompat compat, List list) {
    }
}
