// Stand-in for CameraX core's processing.SurfaceProcessorNode (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core.processing;

import java.util.Map;

public class SurfaceProcessorNode {
    public static void a(SurfaceProcessorNode node, SurfaceEdge edge, Map.Entry entry) {
    }
}
