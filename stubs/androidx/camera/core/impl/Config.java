// Stand-in for CameraX core's impl.Config (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core.impl;

public interface Config {
    interface Option<T> {
    }

    interface OptionMatcher {
        boolean onOptionMatched(Option<?> option);
    }
}
