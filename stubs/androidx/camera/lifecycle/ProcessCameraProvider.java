// Stand-in for CameraX lifecycle's ProcessCameraProvider (outside code, not rebuilt): only the members this app calls.
package androidx.camera.lifecycle;

import androidx.camera.core.CameraX;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public class ProcessCameraProvider {
    public static Object a(ProcessCameraProvider provider, CallbackToFutureAdapter.Completer completer, CameraX cameraX) {
        return null;
    }

    public static void d(ProcessCameraProvider provider) {
    }
}
