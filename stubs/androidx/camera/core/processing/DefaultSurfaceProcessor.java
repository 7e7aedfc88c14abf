// Stand-in for CameraX core's processing.DefaultSurfaceProcessor (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public class DefaultSurfaceProcessor {
    public static void a() {
    }

    public static Object b(DefaultSurfaceProcessor processor, int first, int second, CallbackToFutureAdapter.Completer completer) {
        return null;
    }

    public static Object g(DefaultSurfaceProcessor processor, DynamicRange range, ShaderProvider provider, CallbackToFutureAdapter.Completer completer) {
        return null;
    }

    public static void i(DefaultSurfaceProcessor processor, DynamicRange range, ShaderProvider provider, CallbackToFutureAdapter.Completer completer) {
    }

    public static void l(DefaultSurfaceProcessor processor, Runnable first, Runnable second) {
    }
}
