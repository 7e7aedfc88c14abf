// Stand-in for androidx.window's embedding.EmbeddingInterfaceCompat (outside code, not rebuilt): only the members this app calls.
package androidx.window.embedding;

public interface EmbeddingInterfaceCompat {
    interface EmbeddingCallbackInterface {
    }
}
