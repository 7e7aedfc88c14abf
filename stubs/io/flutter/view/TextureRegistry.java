// Stand-in for Flutter's TextureRegistry (the Flutter engine is a host not rebuilt here): hands out texture ids.
package io.flutter.view;

public interface TextureRegistry {
    interface SurfaceTextureEntry {
        long id();

        void release();
    }

    SurfaceTextureEntry createSurfaceTexture();
}
