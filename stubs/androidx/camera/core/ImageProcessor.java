// Stand-in for CameraX core's ImageProcessor (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core;

public interface ImageProcessor {
    interface Request {
    }
}
