// Stand-in for the Flutter engine (a host not rebuilt here): runs no Dart; holds the messenger, the lifecycle channel,
// the plugins and a texture registry.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel();
    private final PluginRegistry plugins;
    private long nextTextureId;
    /**
     * Each entry here is only an id counted up from 0, and release does nothing, whereas Flutter's
     * renderer backs each entry with a SurfaceTexture that release frees.
     */
    private final TextureRegistry renderer = () -> new TextureRegistry.SurfaceTextureEntry() {
        private final long id = nextTextureId++;

        @Override
        public long id() {
            return id;
        }

        @Override
        public void release() {
        }
    };

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(context, this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    public void destroy() {
        plugins.removeAll();
    }
}
