// Stand-in for CameraX core's processing.SurfaceEdge (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core.processing;

public class SurfaceEdge {
    public static void d(SurfaceEdge edge, int first, int second) {
    }
}
