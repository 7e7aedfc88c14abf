// Stand-in for CameraX core's processing.ShaderProvider (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core.processing;

public interface ShaderProvider {
}
