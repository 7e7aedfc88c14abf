// Stand-in for CameraX core's DeferrableSurfaces (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core.impl;

public final class DeferrableSurfaces {
    public static void d(Object future) {
    }
}
