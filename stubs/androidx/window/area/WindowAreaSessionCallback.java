// Stand-in for androidx.window's area.WindowAreaSessionCallback (outside code, not rebuilt): only the members this app calls.
package androidx.window.area;

public interface WindowAreaSessionCallback {
}
