// Stand-in for the window extensions' core.util.function.Consumer (outside code, not rebuilt): only the members this app calls.
package androidx.window.extensions.core.util.function;

public interface Consumer<T> {
    void accept(T value);
}
