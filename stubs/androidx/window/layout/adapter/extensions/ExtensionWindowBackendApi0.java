// Stand-in for androidx.window's layout.adapter.extensions.ExtensionWindowBackendApi0 (outside code, not rebuilt): only the members this app calls.
package androidx.window.layout.adapter.extensions;

import androidx.core.util.Consumer;

public class ExtensionWindowBackendApi0 {
    public static void a(Consumer consumer) {
    }
}
