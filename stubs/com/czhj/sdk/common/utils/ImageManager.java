// Stand-in for the czhj ad SDK (sigmob common)'s ImageManager (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.czhj.sdk.common.utils;

public class ImageManager {
    public interface BitmapLoadedListener {
        void onBitmapLoadFailed();
    }
}
