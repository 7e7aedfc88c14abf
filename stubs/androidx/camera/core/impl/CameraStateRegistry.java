// Stand-in for CameraX core's CameraStateRegistry (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core.impl;

public class CameraStateRegistry {
    public interface OnOpenAvailableListener {
        void onOpenAvailable();
    }

    public interface OnConfigureAvailableListener {
        void onConfigureAvailable();
    }
}
