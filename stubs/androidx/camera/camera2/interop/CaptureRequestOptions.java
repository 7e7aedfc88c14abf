// Stand-in for CameraX camera2-interop's CaptureRequestOptions (outside code, not rebuilt): only the members this app calls.
package androidx.camera.camera2.interop;

import androidx.camera.core.impl.Config;

public class CaptureRequestOptions {
    public static class Builder {
        public static boolean a(Builder builder, Config config, Config.Option<?> option) {
            return false;
        }
    }
}
