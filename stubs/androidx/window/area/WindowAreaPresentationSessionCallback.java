// Stand-in for androidx.window's area.WindowAreaPresentationSessionCallback (outside code, not rebuilt): only the members this app calls.
package androidx.window.area;

public interface WindowAreaPresentationSessionCallback {
}
