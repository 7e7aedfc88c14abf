// Stand-in for CameraX camera2-interop's Camera2CameraControl (outside code, not rebuilt): only the members this app calls.
package androidx.camera.camera2.interop;

public class Camera2CameraControl {
    public static void a(Camera2CameraControl control, boolean flag) {
    }
}
