// Stand-in for CameraX core's CameraX (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core;

public class CameraX {
}
